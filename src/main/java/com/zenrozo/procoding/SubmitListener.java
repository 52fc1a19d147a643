package com.zenrozo.procoding;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

/**
 * Handles Submit: it requires a non-empty name and starts the upload. Once the upload has finished,
 * UploadThread calls onClick again with no view on the UI thread, and that call records the
 * submission for this course in preferences and switches the screen to the submitted state, or
 * shows the retry message if the upload failed.
 */
public final class SubmitListener implements View.OnClickListener {

    public final certificate activity;

    public SubmitListener(certificate owner) {
        activity = owner;
    }

    @Override
    public final void onClick(View view) {
        certificate screen;
        int message;
        // An empty name shows the "enter name" message and starts nothing.
        if (view == null || !activity.name_input.getText().toString().matches("")) {
            if (view != null) {
                // Submit stays disabled while the upload runs, and only a failed upload enables it
                // again.
                Toast.makeText(activity, activity.getString(R.string.plzwt), Toast.LENGTH_LONG).show();
                activity.submit_button.setEnabled(false);
                activity.uploadFailed = false;
                new UploadThread(this).start();
                return;
            }
            screen = activity;
            if (!screen.uploadFailed) {
                SharedPreferences.Editor edit = screen.prefs.edit();
                // Submitting clears both approved and declined, so onResume shows neither state
                // until one is set again.
                edit.putBoolean(activity.certi_sub_key, true);
                edit.putBoolean(activity.certi_approved_key, false);
                edit.putBoolean(activity.certi_decline_key, false);
                edit.putString(activity.certi_name_key, activity.name_input.getText().toString());
                // Stores the whole date label text, which is later shown unchanged.
                edit.putString(activity.certi_date_key, activity.date_text.getText().toString());
                edit.commit();
                activity.submit_button.setVisibility(View.INVISIBLE);
                activity.submitted_text.setVisibility(View.VISIBLE);
                activity.camera_layout.setVisibility(View.INVISIBLE);
                activity.name_text.setText(activity.prefs.getString(activity.certi_name_key, ""));
                activity.name_text.setVisibility(View.VISIBLE);
                activity.name_input.setVisibility(View.INVISIBLE);
                activity.name_missing_text.setVisibility(View.INVISIBLE);
                activity.only_text_b.setVisibility(View.INVISIBLE);
                return;
            }
            screen.submit_button.setEnabled(true);
            message = R.string.rettry;
        } else {
            screen = activity;
            message = R.string.entnam;
        }
        Toast.makeText(screen, screen.getString(message), Toast.LENGTH_LONG).show();
    }
}
