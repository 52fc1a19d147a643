/*
 * Dialog button listener that cancels whichever dialog it is attached to.
 */
package app.billing.work;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
