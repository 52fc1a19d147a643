package app.billing.work;

import android.view.View;

public final class CancelViewClickListener implements View.OnClickListener {

    public final androidx.appcompat.app.AlertDialog dialog;

    public CancelViewClickListener(final androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.cancel();
    }
}
