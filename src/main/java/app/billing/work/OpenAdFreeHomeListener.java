/*
 * Opens the adfree activity with action "full_adfree" from a dialog on the langhome screen and
 * cancels that dialog.
 */
package app.billing.work;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.adfree;
import com.zenrozo.procoding.langhome;

public final class OpenAdFreeHomeListener implements View.OnClickListener {
    public final langhome home;
    public final AlertDialog dialog;

    public OpenAdFreeHomeListener(langhome home, AlertDialog dialog) {
        this.home = home;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(home, adfree.class);
        intent.setAction("full_adfree");
        home.startActivity(intent);
        // Cancelling comes last, after startActivity has been called with the home screen as
        // context.
        dialog.cancel();
    }
}
