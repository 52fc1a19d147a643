/*
 * View click handler that cancels the AlertDialog it was built with.
 */
package app.billing.work;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CancelViewClickListener implements View.OnClickListener {

    /**
     * Every click cancels this same instance, which is fixed at construction.
     */
    public final AlertDialog dialog;

    public CancelViewClickListener(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.cancel();
    }
}
