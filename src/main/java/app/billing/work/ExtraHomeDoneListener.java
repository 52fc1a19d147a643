/*
 * Handles a button in a dialog owned by extrahome. It stores ratingdone as 2, resets the
 * activity's ratingCount to 0, calls launchExtraHome2 and cancels the dialog.
 */
package app.billing.work;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.extrahome;

public final class ExtraHomeDoneListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final extrahome extrahome;

    public ExtraHomeDoneListener(extrahome extrahome, AlertDialog alertDialog) {
        this.extrahome = extrahome;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        SharedPreferences.Editor prefsEditor = extrahome.preferences.edit();
        prefsEditor.putInt("ratingdone", 2);
        // apply returns at once and writes the value in the background, so launchExtraHome2 may
        // run before it reaches disk.
        prefsEditor.apply();

        extrahome.ratingCount = 0;
        extrahome.launchExtraHome2();
        dialog.cancel();
    }
}
