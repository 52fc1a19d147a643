/*
 * Handles a dialog click on the learningpage. It marks the page's welldoneKey as true; unless
 * ratingdone is already 2, it builds and shows a rating dialog with four controls wired to
 * listeners. Finally it cancels the dialog that was clicked.
 */
package app.billing.work;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.R;
import com.zenrozo.procoding.learningpage;

public final class RatingPromptListener implements DialogInterface.OnClickListener {
    public final learningpage page;

    public RatingPromptListener(learningpage page) {
        this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences.Editor prefsEditor = page.prefs.edit();
        prefsEditor.putBoolean(page.welldoneKey, true);
        // commit stores the flag synchronously, before the ratingdone check and the new dialog.
        prefsEditor.commit();

        // With the default 0 a user who never answered still sees the dialog; only the value 2,
        // written by the done and rate paths, suppresses it.
        if (page.prefs.getInt("ratingdone", 0) != 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(page);
            // Not cancelable, so back presses do not close it; the later and no-thanks listeners
            // close it by cancelling it.
            builder.setCancelable(false);
            final AlertDialog alertDialog = builder.create();
            View layout = page.getLayoutInflater().inflate(R.layout.activity_rating, null);
            alertDialog.setView(layout);
            Button rateNow = layout.findViewById(R.id.ratenow);
            Button later = layout.findViewById(R.id.later);
            Button noThanks = layout.findViewById(R.id.nothx);
            ImageButton star = layout.findViewById(R.id.fstars);
            star.setOnClickListener(page.newRateListener(alertDialog));
            rateNow.setOnClickListener(page.newRateAltListener(alertDialog));
            later.setOnClickListener(new ResetRatingClickListener(page, alertDialog));
            noThanks.setOnClickListener(new RatingDoneClickListener(page, alertDialog));
            alertDialog.show();
        }

        dialogInterface.cancel();
    }
}
