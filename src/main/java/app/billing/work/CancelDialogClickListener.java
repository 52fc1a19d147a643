/*
 * Click handler that cancels whichever dialog delivered the click, ignoring the button pressed.
 */
package app.billing.work;

import android.content.DialogInterface;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
