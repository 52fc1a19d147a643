/*
 * Resets both the stored ratingcount and the activity's ratingCount to 0, then calls
 * launchExtraHome2 and cancels the dialog; ratingdone is left as it was.
 */
package app.billing.work;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.extrahome;

public final class ExtraHomeLaterListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final extrahome extrahome;

    public ExtraHomeLaterListener(extrahome extrahome, AlertDialog alertDialog) {
        this.extrahome = extrahome;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        SharedPreferences.Editor prefsEditor = extrahome.preferences.edit();
        prefsEditor.putInt("ratingcount", 0);
        // commit writes synchronously on the calling thread, so the reset is stored before
        // launchExtraHome2 runs.
        prefsEditor.commit();

        extrahome.ratingCount = 0;
        extrahome.launchExtraHome2();
        dialog.cancel();
    }
}
