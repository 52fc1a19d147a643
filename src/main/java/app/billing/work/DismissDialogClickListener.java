/*
 * Cancels a fixed AlertDialog when the view it is set on is clicked; the dialog is bound once in
 * the constructor.
 */
package app.billing.work;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
