/*
 * Dialog button listener that cancels its dialog, whichever button fired.
 */
package app.billing.work;

import android.content.DialogInterface;

// Cancels the dialog on click.
public final class DialogCancelListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
