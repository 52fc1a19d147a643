/*
 * Opens the adfree screen from the home activity with the action "full_adfree", then cancels the
 * dialog whose button carries this listener.
 */
package app.billing.work;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.adfree;
import com.zenrozo.procoding.procodinghome;

public final class AdFreeClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final procodinghome home;

    public AdFreeClickListener(procodinghome home, AlertDialog dialog) {
        this.home = home;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        Intent intentAdFree = new Intent(home, adfree.class);
        intentAdFree.setAction("full_adfree");
        home.startActivity(intentAdFree);
        // The dialog is cancelled only after startActivity, so it is closed rather than left over
        // the home screen when the user comes back.
        dialog.cancel();
    }
}
