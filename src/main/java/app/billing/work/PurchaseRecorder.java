package app.billing.work;

import android.view.View;

import com.android.billingclient.api.Purchase;
import com.zenrozo.procoding.R;
import com.zenrozo.procoding.procodinghome;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseRecorder extends Thread {
    public final Purchase purchase;
    public final procodinghome activity;

    public PurchaseRecorder(procodinghome home, Purchase purchase) {
        this.activity = home;
        this.purchase = purchase;
    }

    @Override
    public final void run() {
        String productKey = this.activity.prefs.getString("tempkeystring", "");
        PreferenceWriter.saveBoolean(this.activity.prefs, productKey, true);
        // UI changes go through runOnUiThread because this code runs off the main thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (productKey.equals("full_adfree")) {
                    PurchaseRecorder.this.activity.fullOfferButton.setVisibility(View.GONE);
                    PurchaseRecorder.this.activity.priceBeforeText.setVisibility(View.GONE);
                    PurchaseRecorder.this.activity.priceText.setText(PurchaseRecorder.this.activity.getString(R.string.purchased));
                }
            }
        });
        // Purchase time in milliseconds, formatted as a two-digit day, short month name and
        // four-digit year in the device locale.
        String purchaseDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date(this.purchase.getPurchaseTime()));
        try {
            JSONObject json = new JSONObject();
            json.put("SDsfGfsWQ","YOUR_API_SECRET");
            json.put("orderid", this.purchase.getOrderId());
            json.put("token", this.purchase.getPurchaseToken());
            json.put("timel", purchaseDate);
            List<String> skus = this.purchase.getSkus();
            String sku = "null_return";
            // An empty SKU list sends the marker null_return instead.
            if (skus.size() > 0) {
                sku = skus.get(0);
            }
            json.put("sku_id", sku);
            json.put("product", productKey);
            String body = json.toString();
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL("https://billing.example/support/purchase.php").openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            // Connect and read each give up after 10 seconds, raising an IOException caught below.
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(10000);
            // The declared length and the written bytes both come from the same getBytes call, so
            // the declared size matches the body.
            httpURLConnection.setFixedLengthStreamingMode(body.getBytes().length);
            httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            httpURLConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            httpURLConnection.connect();
            OutputStream bufferedOutputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
            bufferedOutputStream.write(body.getBytes());
            bufferedOutputStream.flush();
            // Opening the input stream waits for the server's response; its contents are not read.
            InputStream inputStream = httpURLConnection.getInputStream();
            bufferedOutputStream.close();
            inputStream.close();
            httpURLConnection.disconnect();
        } catch (IOException | JSONException | RuntimeException unused) {
        }
        Thread.currentThread().interrupt();
        super.run();
    }
}
