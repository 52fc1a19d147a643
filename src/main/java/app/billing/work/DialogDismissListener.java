package app.billing.work;

import android.view.View;

import androidx.appcompat.app.b_2;

public final class DialogDismissListener implements View.OnClickListener {
    public final b_2 alertDialog;
    public DialogDismissListener(b_2 alertDialog) {
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        this.alertDialog.cancel();
    }
}
