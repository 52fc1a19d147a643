/*
 * Click handler that closes the given dialog through cancel, so any cancel listener set on that
 * dialog also runs.
 */
package app.billing.work;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogDismissListener implements View.OnClickListener {
    public final AlertDialog alertDialog;
    public DialogDismissListener(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        this.alertDialog.cancel();
    }
}
