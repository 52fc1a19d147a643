/*
 * Handles the positive button of the extrahome rating dialog. It opens the store listing, records
 * that rating was done, resets the activity's rating counter and sets pendingInterstitial. If no
 * app can open the link, it shows a toast and calls launchExtraHome2 instead. The dialog is
 * cancelled on both paths.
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

@SuppressWarnings({"ConstantConditions", "FieldCanBeLocal"})
public final class ExtraRateDialogClickListener implements View.OnClickListener {

	public final AlertDialog dialog;
	public final extrahome activity;

	public ExtraRateDialogClickListener(extrahome activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.example.app"));
			activity.startActivity(intent);
			// Reached only when startActivity did not throw, so ratingdone=2 and the counter reset
			// happen only after the store link actually opened.
			SharedPreferences.Editor sharedPrefsEditor = activity.preferences.edit();
			sharedPrefsEditor.putInt("ratingdone", 2);
			sharedPrefsEditor.apply();
			activity.ratingCount = 0;
			activity.pendingInterstitial = true;
		} catch (ActivityNotFoundException error) {
			Toast.makeText(activity, activity.getString(R.string.ratinply), Toast.LENGTH_LONG).show();
			activity.launchExtraHome2();
		}
		// This call is outside the try, so the dialog closes even after the fallback path.
		dialog.cancel();
	}
}
