/*
 * Records a completed purchase locally and then reports it to a server on a background thread. The
 * purchased key is stored as true in preferences first, and the UI is updated on the main thread,
 * so the local unlock neither waits for nor depends on the network request. The report is a JSON
 * POST, and any failure in it is ignored.
 */
package app.billing.work;

import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.zenrozo.procoding.R;
import com.zenrozo.procoding.adfreelang;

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

public final class PurchaseReportThread extends Thread {

    public final adfreelang activity;
    public final Purchase purchase;

    public PurchaseReportThread(adfreelang activity, Purchase purchase) {
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        // The value stored under "tempkeystring" is itself used as the preference key; if nothing
        // was stored, the empty string is used.
        final String tempKey = activity.prefs.getString("tempkeystring", "");
        PreferenceWriter.saveBoolean(activity.prefs, tempKey, true);
        // Toasts and view updates must run on the main thread, so they are posted from this worker
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, activity.getString(R.string.plzwt), Toast.LENGTH_LONG).show();
                adfreelang.markPurchased(activity, tempKey);
                activity.refreshPrices();
            }
        });

        String format = "dd-MMM-yyyy";
        // The purchase time is in epoch milliseconds; it is formatted as the day, the abbreviated
        // month name in the device locale, and a four-digit year.
        String formattedDate = new SimpleDateFormat(format, Locale.getDefault()).format(new Date(purchase.getPurchaseTime()));
        try {
            JSONObject json = new JSONObject();
            json.put("SDsfGfsWQ", "YOUR_API_SECRET");
            json.put("orderid", purchase.getOrderId());
            json.put("token", purchase.getPurchaseToken());
            json.put("timel", formattedDate);
            // An empty SKU list sends "null_return" instead of throwing on get(0).
            json.put("sku_id", purchase.getSkus().size() > 0 ? purchase.getSkus().get(0) : "null_return");
            json.put("product", tempKey);
            String jsonStr = json.toString();
            URL url = new URL("https://www.vendor.example/procoding-support/billing3ejsdf.php");
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            // Fixed-length mode needs the exact byte count. This call and the later write both use
            // the same getBytes() encoding, so the lengths match.
            urlConnection.setFixedLengthStreamingMode(jsonStr.getBytes().length);
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            urlConnection.connect();
            OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
            outputStream.write(jsonStr.getBytes());
            outputStream.flush();
            // Opening the response stream waits for the server's answer; the response body is
            // never read.
            InputStream responseStream = urlConnection.getInputStream();
            outputStream.close();
            responseStream.close();
            urlConnection.disconnect();
        } catch (IOException ignored) {
        } catch (JSONException ignored) {
        } catch (RuntimeException ignored) {
        }
        currentThread().interrupt();
        super.run();
    }
}
