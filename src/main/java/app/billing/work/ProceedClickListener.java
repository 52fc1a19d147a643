/*
 * Handles the dialog button on the home screen: it asks the home activity to open the course
 * screen, then cancels the dialog that owns the button.
 */
package app.billing.work;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.procodinghome;

public final class  ProceedClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final procodinghome home;

    public ProceedClickListener(procodinghome home, AlertDialog dialog) {
        this.home = home;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        home.openCourseActivity();
        dialog.cancel();
    }
}
