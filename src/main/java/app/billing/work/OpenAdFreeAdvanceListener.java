/*
 * Starts the adfree activity with action "full_adfree" from a dialog on the advancebilling screen,
 * then cancels that dialog.
 */
package app.billing.work;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.adfree;
import com.zenrozo.procoding.advancebilling;

public final class OpenAdFreeAdvanceListener implements View.OnClickListener {

    public final advancebilling activity;
    public final AlertDialog dialog;

    public OpenAdFreeAdvanceListener(advancebilling activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, adfree.class);
        intent.setAction("full_adfree");
        activity.startActivity(intent);
        // Cancelling after startActivity lets the dialog close while the new screen opens; the
        // intent carries nothing besides its action.
        dialog.cancel();
    }
}
