/*
 * Worker thread run after a purchase: it marks the product key held in the "tempkeystring"
 * preference as true, switches the purchase screen to its purchased state on the UI thread, then
 * posts the order details to a billing server. The local flag and the UI change happen before the
 * upload, so a failed upload never undoes them, and every upload error is swallowed.
 */
package app.billing.work;

import android.view.View;

import com.android.billingclient.api.Purchase;
import com.zenrozo.procoding.R;
import com.zenrozo.procoding.extrabilling;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseUploadTask extends Thread {
    public final extrabilling activity;
    public final Purchase purchase;

    public PurchaseUploadTask(final extrabilling activity, final Purchase purchase) {
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    public final void run() {
        // Names the product being bought; the same value is sent as "product" below.
        String tempkeystring = activity.prefs.getString("tempkeystring", "");
        PreferenceWriter.saveBoolean(activity.prefs, tempkeystring, true);

        // UI changes are posted to the main thread because this runs on a worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                activity.descriptionText.setVisibility(View.GONE);
                activity.priceText.setText(activity.getString(R.string.purchased));
                activity.buyButton.setText(activity.getString(R.string.ostart));
                activity.buyButton.setEnabled(true);
                activity.referButton.setVisibility(View.GONE);
                activity.orText.setVisibility(View.GONE);
            }
        });

        // The month is abbreviated in the device locale, so the text sent varies with language
        // settings.
        final DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        long time = purchase.getPurchaseTime();
        String formattedDate = formatter.format(new Date(time));

        try {
            JSONObject oDetails = new JSONObject();
            oDetails.put("SDsfGfsWQ", "BILLING_SECRET_PLACEHOLDER");
            oDetails.put("orderid", purchase.getOrderId());
            oDetails.put("token", purchase.getPurchaseToken());
            oDetails.put("timel", formattedDate);
            // Sends only the first SKU, or "null_return" when the purchase lists none.
            oDetails.put("sku_id", (purchase.getSkus().size() > 0) ? purchase.getSkus().get(0) : "null_return");
            oDetails.put("product", tempkeystring);

            String jsonData = oDetails.toString();

            URL url = new URL("https://www.billing.example/support/billing3ejsdf.php");
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestMethod("POST");
            httpConn.setReadTimeout(10000);
            httpConn.setConnectTimeout(10000);
            // The length comes from the same getBytes() used for the write, keeping the two equal.
            httpConn.setFixedLengthStreamingMode(jsonData.getBytes().length);
            httpConn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            httpConn.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            httpConn.connect();

            OutputStream os = new BufferedOutputStream(httpConn.getOutputStream());
            os.write(jsonData.getBytes());
            os.flush();

            // Opening the input stream completes the exchange; its body is not read, and an error
            // status throws IOException into the catch.
            InputStream inputStream = httpConn.getInputStream();
            os.close();
            inputStream.close();
            httpConn.disconnect();
        } catch (IOException | JSONException |RuntimeException e) {
            // Do nothing
        }

        Thread.currentThread().interrupt();
        super.run();
    }
}
