/*
 * Stores ratingdone as 2 in the page's preferences and cancels the dialog. RatingPromptListener
 * checks that value and no longer shows its rating dialog once it is 2.
 */
package app.billing.work;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.learningpage;

public final class RatingDoneClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final learningpage page;

    public RatingDoneClickListener(learningpage page, AlertDialog alertDialog) {
        this.page = page;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        SharedPreferences.Editor prefsEditor = page.prefs.edit();
        prefsEditor.putInt("ratingdone", 2);
        // apply returns at once and finishes the write in the background.
        prefsEditor.apply();
        dialog.cancel();
    }
}
