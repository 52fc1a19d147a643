/*
 * Resets the stored ratingcount to 0 and cancels the dialog, leaving ratingdone unchanged so the
 * rating dialog can still be offered later.
 */
package app.billing.work;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.learningpage;

public final class ResetRatingClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final learningpage page;

    public ResetRatingClickListener(learningpage page, AlertDialog alertDialog) {
        this.page = page;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        SharedPreferences.Editor prefsEditor = page.prefs.edit();
        prefsEditor.putInt("ratingcount", 0);
        // commit writes synchronously before the dialog closes.
        prefsEditor.commit();
        dialog.cancel();
    }
}
