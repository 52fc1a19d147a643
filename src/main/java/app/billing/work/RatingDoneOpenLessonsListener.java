/*
 * On a rating-dialog button in langhome, stores ratingdone as 2, resets the in-memory rating
 * count, opens the next screen and cancels the dialog.
 */
package app.billing.work;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.langhome;

public final class RatingDoneOpenLessonsListener implements View.OnClickListener {
    public final langhome home;
    public final AlertDialog dialog;

    public RatingDoneOpenLessonsListener(langhome home, AlertDialog dialog) {
        this.home = home;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = home.prefs.edit();
        editor.putInt("ratingdone", 2);
        // apply writes in the background; the in-memory prefs show the new value at once.
        editor.apply();
        // Resets the counter on the activity as well as the stored flag.
        home.ratingCount = 0;
        home.openNextActivity();
        dialog.cancel();
    }
}
