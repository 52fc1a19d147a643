/*
 * Calls langhome.openNextActivity and then cancels the dialog the listener was built with.
 */
package app.billing.work;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.langhome;

public final class OpenLessonsClickListener implements View.OnClickListener {
    public final langhome home;
    public final AlertDialog dialog;

    public OpenLessonsClickListener(langhome home, AlertDialog dialog) {
        this.home = home;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Navigation is started before the dialog is dismissed.
        home.openNextActivity();
        dialog.cancel();
    }
}
