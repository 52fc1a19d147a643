package app.billing.work;

import android.view.View;

public final class CancelViewClickListener implements View.OnClickListener {

    public final androidx.appcompat.app.b_2 dialog;

    public CancelViewClickListener(final androidx.appcompat.app.b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.cancel();
    }
}
