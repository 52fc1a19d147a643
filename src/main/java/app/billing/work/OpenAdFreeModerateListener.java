/*
 * When tapped in a dialog on moderatebilling, opens the adfree screen with "full_adfree" as the
 * intent action, then cancels the dialog.
 */
package app.billing.work;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.adfree;
import com.zenrozo.procoding.moderatebilling;

public final class OpenAdFreeModerateListener implements View.OnClickListener {
    public final moderatebilling activity;
    public final AlertDialog dialog;

    public OpenAdFreeModerateListener(moderatebilling activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, adfree.class);
        intent.setAction("full_adfree");
        activity.startActivity(intent);
        // Cancelled after startActivity, so the dialog does not stay over the moderatebilling
        // screen.
        dialog.cancel();
    }
}
