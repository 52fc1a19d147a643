/*
 * Dialog-button listener that cancels whichever dialog delivered the click; it keeps no state of
 * its own.
 */
package app.billing.work;

import android.content.DialogInterface;

public final class DismissDialogListener2 implements DialogInterface.OnClickListener {
    public DismissDialogListener2() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
