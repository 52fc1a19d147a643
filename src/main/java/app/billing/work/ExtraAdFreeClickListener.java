/*
 * Opens the ad-free purchase screen from extrahome with the action "full_adfree", the same string
 * ChapterClickListener reads as its global ad-free flag, and then cancels the dialog.
 */
package app.billing.work;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.adfree;
import com.zenrozo.procoding.extrahome;

public final class ExtraAdFreeClickListener implements View.OnClickListener {
    public final extrahome activity;
    public final AlertDialog dialog;

    public ExtraAdFreeClickListener(extrahome activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, adfree.class);
        intent.setAction("full_adfree");
        activity.startActivity(intent);
        dialog.cancel();
    }
}
