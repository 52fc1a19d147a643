/*
 * Button listener that cancels the AlertDialog it was created with whenever its view is clicked.
 */
package app.billing.work;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CancelDialogListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public CancelDialogListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.cancel();
    }
}
