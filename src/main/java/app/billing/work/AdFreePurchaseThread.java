/*
 * Runs on its own thread once a purchase on adfreeextra goes through. It reads the pending plan
 * key from prefs, saves that key as true, then updates the screen on the UI thread. Last, it posts
 * the order fields as JSON through adfree.post.
 */
package app.billing.work;

import com.android.billingclient.api.Purchase;
import com.zenrozo.procoding.adfree;
import com.zenrozo.procoding.adfreeextra;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

// Unlocks the plan adfreeextra is buying, shows it as bought and reports the order to the server.
public final class AdFreePurchaseThread extends Thread {
    public final adfreeextra activity;
    public final Purchase purchase;

    public AdFreePurchaseThread(adfreeextra activity, Purchase purchase) {
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        // tempkeystring is written by the screen just before it launches the billing flow; when it
        // is missing the key is the empty string.
        final String tempKey = activity.prefs.getString("tempkeystring", "");
        // Saved with commit before any UI or network step, so the unlock stays even if the report
        // below fails.
        PreferenceWriter.saveBoolean(activity.prefs, tempKey, true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views may only be touched on the UI thread, so the marking and the half-price
                // refresh are posted there.
                adfreeextra.markPurchased(activity, tempKey);
                activity.showHalfPrices();
            }
        });
        // Purchase time is in epoch milliseconds; the pattern gives day, abbreviated month name
        // and four-digit year in the device locale.
        String formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date(purchase.getPurchaseTime()));
        try {
            JSONObject json = new JSONObject();
            json.put("SDsfGfsWQ", "YOUR_API_SECRET");
            json.put("orderid", purchase.getOrderId());
            json.put("token", purchase.getPurchaseToken());
            json.put("timel", formattedDate);
            // A purchase with an empty sku list sends the literal "null_return" instead of
            // throwing on get(0).
            json.put("sku_id", purchase.getSkus().size() > 0 ? purchase.getSkus().get(0) : "null_return");
            json.put("product", tempKey);
            adfree.post("https://www.vendor.example/procoding-support/billing3ejsdf.php", json);
        } catch (IOException | JSONException | RuntimeException ignored) {
        }
        currentThread().interrupt();
        super.run();
    }
}
