/*
 * From a dialog on the extrabilling screen, opens the adfree activity with action "full_adfree"
 * and then cancels the dialog.
 */
package app.billing.work;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.adfree;
import com.zenrozo.procoding.extrabilling;

public final class OpenAdFreeExtraListener implements View.OnClickListener {

    public final extrabilling activity;
    public final AlertDialog dialog;

    public OpenAdFreeExtraListener(extrabilling activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(activity, adfree.class);
        intent.setAction("full_adfree");
        activity.startActivity(intent);
        // The dialog is cancelled only after the launch request, so a click always both opens the
        // screen and closes the dialog.
        dialog.cancel();
    }
}
