/*
 * Background thread run after a moderate-plan purchase. It first stores a true flag under the key
 * held in "tempkeystring", which records the purchase locally before any network work. It then
 * switches the billing screen to its purchased state on the UI thread. Last, it posts the order
 * details as JSON to the billing server. Network, JSON and runtime errors are swallowed, so a
 * failed report leaves the local record in place.
 */
package app.billing.work;

import android.view.View;

import com.android.billingclient.api.Purchase;
import com.zenrozo.procoding.R;
import com.zenrozo.procoding.moderatebilling;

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

// Stores the purchase locally, updates the UI and reports the order to the server.
public final class PurchaseRecordThread extends Thread {
    public final moderatebilling activity;
    public final Purchase purchase;

    public PurchaseRecordThread(moderatebilling activity, Purchase purchase) {
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    public final void run() {
        // The same key is stored locally and sent as the product field of the report.
        String plan = this.activity.prefs.getString("tempkeystring", "");
        PreferenceWriter.saveBoolean(this.activity.prefs, plan, true);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                PurchaseRecordThread.this.activity.descriptionView.setVisibility(View.GONE);
                PurchaseRecordThread.this.activity.priceView.setText(PurchaseRecordThread.this.activity.getString(R.string.purchased));
                // The buy button becomes an enabled start button, so the user can continue from
                // this screen.
                PurchaseRecordThread.this.activity.buyButton.setText(PurchaseRecordThread.this.activity.getString(R.string.ostart));
                PurchaseRecordThread.this.activity.buyButton.setEnabled(true);
                PurchaseRecordThread.this.activity.referButton.setVisibility(View.GONE);
                PurchaseRecordThread.this.activity.orView.setVisibility(View.GONE);
            }
        });
        // The purchase time is in epoch milliseconds and is sent as a dd-MMM-yyyy string, with the
        // month abbreviation in the device locale.
        String formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date(this.purchase.getPurchaseTime()));
        try {
            JSONObject data = new JSONObject();
            data.put("SDsfGfsWQ", "YOUR_API_SECRET");
            data.put("orderid", this.purchase.getOrderId());
            data.put("token", this.purchase.getPurchaseToken());
            data.put("timel", formattedDate);
            // Only the first SKU is reported; a purchase with none sends "null_return".
            data.put("sku_id", this.purchase.getSkus().size() > 0 ? this.purchase.getSkus().get(0) : "null_return");
            data.put("product", plan);
            String message = data.toString();
            URL myurl = new URL("https://www.billing-host.example/support/billing3ejsdf.php");
            HttpURLConnection c = (HttpURLConnection) myurl.openConnection();
            c.setDoOutput(true);
            c.setDoInput(true);
            c.setUseCaches(false);
            c.setRequestMethod("POST");
            c.setReadTimeout(10000);
            c.setConnectTimeout(10000);
            // Fixed-length mode needs the exact body size. This length and the write both use
            // message.getBytes(), so they match.
            c.setFixedLengthStreamingMode(message.getBytes().length);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            c.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            c.connect();
            OutputStream os = new BufferedOutputStream(c.getOutputStream());
            os.write(message.getBytes());
            os.flush();
            // Opening the input stream waits for the server's response, completing the request;
            // the response body is not read.
            InputStream is = c.getInputStream();
            os.close();
            is.close();
            c.disconnect();
        } catch (IOException ignored) {
        } catch (JSONException ignored) {
        } catch (RuntimeException ignored) {
        }
        Thread.currentThread().interrupt();
        super.run();
    }
}
