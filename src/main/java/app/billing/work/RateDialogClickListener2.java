/*
 * Handles the positive button of a learningpage2 rating dialog. It opens the store listing, and
 * only if that succeeds records ratingdone=2 in the activity's prefs. When no app can open the
 * link, it shows a toast. The dialog is cancelled either way.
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
import com.zenrozo.procoding.learningpage2;

@SuppressWarnings({"ConstantConditions", "FieldCanBeLocal"})
public final class RateDialogClickListener2 implements View.OnClickListener {

	public final AlertDialog dialog;
	public final learningpage2 activity;

	public RateDialogClickListener2(learningpage2 activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.example.app"));
			activity.startActivity(intent);
			// Only reached after startActivity returns normally, so the rating is not marked done
			// when the store cannot open.
			SharedPreferences.Editor sharedPrefsEditor = activity.prefs.edit();
			sharedPrefsEditor.putInt("ratingdone", 2);
			sharedPrefsEditor.apply();
		} catch (ActivityNotFoundException error) {
			Toast.makeText(activity, activity.getString(R.string.ratinply), Toast.LENGTH_LONG).show();
		}
		// Runs after either branch, so the dialog never stays open after a click.
		dialog.cancel();
	}
}
