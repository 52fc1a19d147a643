/*
 * Opens the store listing for a fixed package with an ACTION_VIEW intent. When that starts, it
 * records ratingdone as 2, resets ratingCount and sets pendingInterstitial on the extrahome
 * activity; when no activity can handle the URI, it shows a toast and calls launchExtraHome2. The
 * dialog is cancelled on both paths.
 */
package app.billing.work;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.R;
import com.zenrozo.procoding.extrahome;

public final class MarketRateClickListener implements View.OnClickListener {
    public final extrahome activity;
    public final AlertDialog dialog;

    public MarketRateClickListener(extrahome extrahome, AlertDialog alertDialog) {
        this.activity = extrahome;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.example.lessons"));
            // startActivity throws ActivityNotFoundException when nothing handles the URI, so the
            // writes below run only after the listing has been opened.
            activity.startActivity(intent);

            SharedPreferences.Editor prefsEditor = activity.preferences.edit();
            prefsEditor.putInt("ratingdone", 2);
            prefsEditor.apply();

            activity.ratingCount = 0;
            activity.pendingInterstitial = true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.ratinply), Toast.LENGTH_LONG).show();
            activity.launchExtraHome2();
        }
        dialog.cancel();
    }
}
