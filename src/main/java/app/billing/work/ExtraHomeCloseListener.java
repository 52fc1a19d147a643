/*
 * On a click it calls launchExtraHome2 on the extrahome activity and then cancels the dialog,
 * leaving the stored rating preferences untouched.
 */
package app.billing.work;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.extrahome;

public final class ExtraHomeCloseListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final extrahome extrahome;

    public ExtraHomeCloseListener(extrahome extrahome, AlertDialog alertDialog) {
        this.extrahome = extrahome;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        extrahome.launchExtraHome2();
        dialog.cancel();
    }
}
