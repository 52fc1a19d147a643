/*
 * Opens a store listing from a dialog button, stores "ratingdone" as 2 only when the listing
 * opens, shows a toast otherwise, and cancels the dialog in both cases.
 */
package app.billing.work;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.R;
import com.zenrozo.procoding.learningpage;

public final class LearningRateAltListener implements View.OnClickListener {
    public final AlertDialog alertDialog;
    public final learningpage activity;

    public LearningRateAltListener(learningpage page, AlertDialog dialog) {
        this.activity = page;
        this.alertDialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.example.courses"));
            // If no installed app can handle the market URI, this throws ActivityNotFoundException
            // and skips the preference write below.
            this.activity.startActivity(intent);
            SharedPreferences.Editor edit = this.activity.prefs.edit();
            edit.putInt("ratingdone", 2);
            edit.apply();
        } catch (ActivityNotFoundException unused) {
            Toast.makeText(this.activity, this.activity.getString(R.string.ratinply), Toast.LENGTH_LONG).show();
        }
        // Placed after the try/catch so the dialog closes on both success and failure.
        this.alertDialog.cancel();
    }
}
