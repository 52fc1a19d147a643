/*
 * Runs on its own thread once the advance plan is bought on advancebilling. It saves the pending
 * plan key (tempkeystring) as true and switches the screen to its purchased state on the UI
 * thread. Then it posts the order details as JSON to the billing server with its own
 * HttpURLConnection, and it does not use adfree.post. Any failure in the report is dropped, so the
 * local unlock never depends on the server.
 */
package app.billing.work;

import android.view.View;

import com.android.billingclient.api.Purchase;
import com.zenrozo.procoding.R;
import com.zenrozo.procoding.advancebilling;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"ConstantConditions", "NestedTryStatement", "FieldCanBeLocal"})
public final class AdvancePurchaseThread extends Thread {

	public final advancebilling activity;
	public final Purchase purchase;

	public AdvancePurchaseThread(advancebilling activity, Purchase purchase) {
		this.activity = activity;
		this.purchase = purchase;
	}

	@Override
	public final void run() {
		final String tempKey = activity.prefs.getString("tempkeystring", "");
		// Committed before the UI and network steps, so the plan stays unlocked even when the
		// report fails.
		PreferenceWriter.saveBoolean(activity.prefs, tempKey, true);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hides the description and shows the purchased text; the buy button is re-enabled
				// with the start label, so the same button then opens the course.
				activity.descriptionView.setVisibility(View.GONE);
				activity.priceView.setText(activity.getString(R.string.purchased));
				activity.buyButton.setText(activity.getString(R.string.ostart));
				activity.buyButton.setEnabled(true);
			}
		});
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
		Date date = new Date(purchase.getPurchaseTime());
		// The purchase time in milliseconds is formatted as day, short month name and four-digit
		// year, in the device locale.
		final String formattedDate = sdf.format(date);
		try {
			JSONObject object = new JSONObject();
			object.put("SDsfGfsWQ", "YOUR_BILLING_API_KEY");
			object.put("orderid", purchase.getOrderId());
			object.put("token", purchase.getPurchaseToken());
			object.put("timel", formattedDate);
			// Falls back to the literal "null_return" when the purchase carries no sku.
			object.put("sku_id", purchase.getSkus().size() > 0 ? purchase.getSkus().get(0) : "null_return");
			object.put("product", tempKey);
			String message = object.toString();
			URL url = new URL("https://www.vendor-host.example/support/billing3ejsdf.php");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			byte[] outputInBytes = message.getBytes();
			// Fixed-length streaming needs the exact body size before connecting, which is why the
			// message is turned into bytes first.
			conn.setFixedLengthStreamingMode(outputInBytes.length);
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
			conn.connect();
			OutputStream os = new BufferedOutputStream(conn.getOutputStream());
			os.write(outputInBytes);
			os.flush();
			// Opening the input stream waits for the server's reply; the reply body itself is
			// never read.
			InputStream is = conn.getInputStream();
			os.close();
			is.close();
			conn.disconnect();
		} catch (IOException | JSONException | RuntimeException ignored) {
		}
		Thread.currentThread().interrupt();
		super.run();
	}
}
