/*
 * Records a completed purchase on a background thread. It marks the product as bought in
 * preferences, switches the billing screen to its purchased state on the UI thread, then posts the
 * order details to a server as JSON. The product name comes from the "tempkeystring" preference,
 * which must be stored before this thread starts. Network and JSON failures are dropped, so the
 * local purchase flag and the UI stay set even when the post fails.
 */
package app.billing.work;

import android.view.View;

import com.android.billingclient.api.Purchase;
import com.zenrozo.procoding.R;
import com.zenrozo.procoding.langbilling;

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

public final class PurchaseSaveThread extends Thread {

    public final langbilling activity;
    public final Purchase purchase;
    public PurchaseSaveThread(langbilling activity, Purchase purchase) {
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        String productName = activity.prefs.getString("tempkeystring", "");
        // The flag is saved before any network work, so the purchase counts locally whether or not
        // the server is reached.
        PreferenceWriter.saveBoolean(activity.prefs, productName, true);
        // Views are touched only on the UI thread; the buy button is re-enabled and relabelled as
        // a start button.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.descriptionText.setVisibility(View.GONE);
                activity.priceText.setText(activity.getString(R.string.purchased));
                activity.buyButton.setText(activity.getString(R.string.ostart));
                activity.buyButton.setEnabled(true);
                activity.referButton.setVisibility(View.GONE);
                activity.orText.setVisibility(View.GONE);
            }
        });
        // getPurchaseTime is in milliseconds since the epoch; it is formatted as day, abbreviated
        // month and year, with the month name in the device locale.
        String formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date(purchase.getPurchaseTime()));
        try {
            JSONObject orderDetails = new JSONObject();
            orderDetails.put("SDsfGfsWQ","YOUR_BILLING_SECRET");
            orderDetails.put("orderid", purchase.getOrderId());
            orderDetails.put("token", purchase.getPurchaseToken());
            orderDetails.put("timel", formattedDate);
            // Only the first SKU of the purchase is sent; an empty list sends "null_return"
            // instead.
            if (purchase.getSkus().size() > 0) {
                orderDetails.put("sku_id", purchase.getSkus().get(0));
            }
            else {
                orderDetails.put("sku_id", "null_return");
            }
            orderDetails.put("product", productName);
            String requestJsonString = orderDetails.toString();

            String targetUrl = "https://www.support.example/billing3ejsdf.php";
            URL url = new URL(targetUrl);
            HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
            httpCon.setDoOutput(true);
            httpCon.setDoInput(true);
            httpCon.setUseCaches(false);
            httpCon.setRequestMethod("POST");
            httpCon.setReadTimeout(10 * 1000);
            httpCon.setConnectTimeout(10 * 1000);
            // The declared length and the written bytes both come from getBytes() in the default
            // charset, so the two match exactly.
            httpCon.setFixedLengthStreamingMode(requestJsonString.getBytes().length);
            //make some HTTP header nicety
            httpCon.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            httpCon.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            //open
            httpCon.connect();
            //setup send
            OutputStream os = new BufferedOutputStream(httpCon.getOutputStream());
            os.write(requestJsonString.getBytes());
            //clean up
            os.flush();
            // Asking for the input stream makes the connection complete the request and take the
            // response; the body itself is never read.
            InputStream inputStream = httpCon.getInputStream();
            os.close();
            inputStream.close();
            httpCon.disconnect();
        }
        catch (IOException e) {
        }
        catch (JSONException e) {
        }
        catch (RuntimeException e) {
        }
        Thread.currentThread().interrupt();
        super.run();
    }
}
