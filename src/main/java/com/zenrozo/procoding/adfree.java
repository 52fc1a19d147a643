/*
 * connectBilling queries product_100, full_3000 and full_course, and the listener shows the basic
 * and all-courses prices. A buy button saves its plan key as tempkeystring and launches the flow.
 * On success reportPurchase saves the key, marks the views and posts the order. The refresh button
 * restores plans from purchase history. post is the blocking JSON helper that the other screens
 * reuse.
 */
package com.zenrozo.procoding;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.billing.work.PreferenceWriter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The general purchase screen (settings for the standard courses, and every "full_adfree" offer):
 * the basic plan (product_100, unlocks "basic_full") and all the courses (full_course, unlocks
 * "full_adfree", beside the struck full_3000 price); buy, report to the server, restore.
 */
public class adfree extends BillingActivity {

    public TextView basicPrice, fullPrice, fullPriceBefore;
    public Button basicButton, fullOffButton;
    /**
     * Null until the sku query answers; the buy buttons stay hidden until then, so they are never
     * tapped with null details.
     */
    public SkuDetails basicSku, fullAdfreeSku;

    public SkuDetailsResponseListener skuListener = new SkuDetailsResponseListener() {
        @Override
        public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            // If full_adfree is already bought, the whole reply is ignored and no price or button
            // appears.
            if (billingResult.getResponseCode() != 0 || list == null || prefs.getBoolean("full_adfree", false)) {
                return;
            }
            for (final SkuDetails details : list) {
                final String sku = details.getSku();
                if ("product_100".equals(sku)) {
                    // Stored on the billing callback thread; the matching views are updated on the
                    // UI thread below.
                    basicSku = details;
                } else if ("full_course".equals(sku)) {
                    fullAdfreeSku = details;
                }
                runOnUiThread(new Runnable() {
                    public final void run() {
                        // Example: with basic_full true, the product_100 entry stores basicSku but
                        // its button stays hidden.
                        if ("product_100".equals(sku) && !prefs.getBoolean("basic_full", false)) {
                            basicButton.setVisibility(View.VISIBLE);
                            basicPrice.setText(details.getPrice());
                        } else if ("full_3000".equals(sku)) {
                            // full_3000 only supplies the struck-out reference price beside the
                            // all-courses offer.
                            fullPriceBefore.setText(details.getPrice());
                            fullPriceBefore.setPaintFlags(fullPriceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else if ("full_course".equals(sku)) {
                            fullOffButton.setVisibility(View.VISIBLE);
                            fullPrice.setText(details.getPrice());
                        }
                    }
                });
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adfree);
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
        basicPrice = (TextView) findViewById(R.id.basicprice);
        fullPrice = (TextView) findViewById(R.id.price);
        fullPriceBefore = (TextView) findViewById(R.id.oldprice);
        basicButton = (Button) findViewById(R.id.basicbut);
        fullOffButton = (Button) findViewById(R.id.foffbut);
        basicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The plan key is committed before the flow launches, because reportPurchase reads
                // it back when the purchase arrives.
                prefs.edit().putString("tempkeystring", "basic_full").commit();
                billingClient.launchBillingFlow(adfree.this, BillingFlowParams.newBuilder().setSkuDetails(basicSku).build());
            }
        });
        fullOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                prefs.edit().putString("tempkeystring", "full_adfree").commit();
                billingClient.launchBillingFlow(adfree.this, BillingFlowParams.newBuilder().setSkuDetails(fullAdfreeSku).build());
            }
        });
        findViewById(R.id.refreshbut).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Purchase history covers in-app skus even after they were consumed; each record
                // is checked against the server.
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                    @Override
                    public final void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                        if (billingResult.getResponseCode() == 0 && list != null) {
                            for (final PurchaseHistoryRecord record : list) {
                                // One thread per record, because restorePurchase blocks on the
                                // network.
                                new Thread() {
                                    public final void run() {
                                        restorePurchase(record.getPurchaseToken());
                                    }
                                }.start();
                            }
                        }
                    }
                });
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        // The sku query is also what creates billingClient, so the buttons above depend on this
        // call.
        connectBilling(skuListener, "product_100", "full_3000", "full_course");
    }

    @Override
    public Thread newPurchaseRecorder(final Purchase purchase) {
        // The recorder thread only calls reportPurchase, which does its network work off the UI
        // thread.
        return new Thread() {
            public final void run() {
                reportPurchase(purchase);
            }
        };
    }

    /**
     * full_adfree covers the basic plan too, so it also marks the basic views; example:
     * "full_adfree" hides both buttons and shows purchased twice, while "basic_full" touches only
     * the basic views.
     */
    public static void markPurchased(final adfree mypage, String productId) {
        if (productId.equals("basic_full") || productId.equals("full_adfree")) {
            mypage.basicButton.setVisibility(View.GONE);
            mypage.basicPrice.setText(mypage.getString(R.string.purchased));
        }
        if (productId.equals("full_adfree")) {
            mypage.fullOffButton.setVisibility(View.GONE);
            mypage.fullPriceBefore.setVisibility(View.GONE);
            mypage.fullPrice.setText(mypage.getString(R.string.purchased));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (prefs.getBoolean("basic_full", false)) {
            markPurchased(this, "basic_full");
        }
        if (prefs.getBoolean("full_adfree", false)) {
            markPurchased(this, "full_adfree");
        }
    }

    // Unlocks the plan being bought (tempkeystring), shows it and reports the order to the server.
    public final void reportPurchase(Purchase purchase) {
        final String tempKey = prefs.getString("tempkeystring", "");
        // Committed before the report, so the plan stays unlocked if the post fails.
        PreferenceWriter.saveBoolean(prefs, tempKey, true);
        runOnUiThread(new Runnable() {
            public final void run() {
                markPurchased(adfree.this, tempKey);
            }
        });
        try {
            JSONObject json = new JSONObject();
            json.put("SDsfGfsWQ", "YOUR_API_SECRET");
            json.put("orderid", purchase.getOrderId());
            json.put("token", purchase.getPurchaseToken());
            json.put("timel", new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date(purchase.getPurchaseTime())));
            // "null_return" is sent when the purchase has no sku.
            json.put("sku_id", purchase.getSkus().size() > 0 ? purchase.getSkus().get(0) : "null_return");
            json.put("product", tempKey);
            post("https://www.vendor.example/procoding-support/billing3ejsdf.php", json);
        } catch (IOException | JSONException | RuntimeException ignored) {
        }
    }

    // Asks the server which plan a bought token unlocks, and unlocks it.
    public final void restorePurchase(String token) {
        try {
            JSONObject json = new JSONObject();
            json.put("SDsaSFAfFg", "YOUR_API_SECRET");
            json.put("wkgEggqW", token);
            // post blocks, so restorePurchase is only called from background threads.
            JSONObject readObject = new JSONObject(post("https://www.vendor.example/app-support/rcbillwr351f.php", json));
            final String productKey = readObject.getString("jASsF").trim();
            // matches("") is true only for the empty string, so any non-empty trimmed key is
            // accepted and saved as a boolean preference.
            if (token.equals(readObject.getString("jHYGsdfGu")) && !productKey.matches("")) {
                PreferenceWriter.saveBoolean(prefs, productKey, true);
                runOnUiThread(new Runnable() {
                    public final void run() {
                        markPurchased(adfree.this, productKey);
                        Toast.makeText(adfree.this, getString(R.string.activated), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (IOException | JSONException | RuntimeException ignored) {
        }
    }

    // Posts json to address and returns the trimmed reply; the purchase screens, help and backservice send through it.
    public static String post(String address, JSONObject json) throws IOException {
        // getBytes uses the platform default charset; the byte count sets the fixed-length body
        // size.
        byte[] message = json.toString().getBytes();
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(10000);
        // Fixed-length streaming must be set before connect and must equal the bytes written.
        conn.setFixedLengthStreamingMode(message.length);
        conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
        conn.connect();
        OutputStream os = new BufferedOutputStream(conn.getOutputStream());
        os.write(message);
        os.flush();
        // readLine strips line breaks, so a reply split over several lines comes back joined with
        // no separators.
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuilder reply = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            reply.append(line);
        }
        os.close();
        reader.close();
        conn.disconnect();
        // The reply is trimmed, so callers parse it without surrounding whitespace.
        return reply.toString().trim();
    }
}
