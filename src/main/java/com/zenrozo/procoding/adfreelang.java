/*
 * PLANS, buyViews and priceViews share indices, so each plan key is tied to its buy view and price
 * view. Each buy view calls startPurchase with its plan, which picks the details to launch and
 * saves the key as tempkeystring. After a purchase, PurchaseReportThread takes over. onResume and
 * markPurchased mark bought plans. The refresh button restores plans from history through the
 * server, the same way adfree does.
 */
package com.zenrozo.procoding;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;

import app.billing.work.PreferenceWriter;
import app.billing.work.PurchaseReportThread;
import app.billing.work.SkuDetailsHandler2;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * adfreeextra's page for the languages: the basic plan (product_100), each language (full_language,
 * or half_language once "<language>_half" is earned) and all the courses (full_course); buy, restore.
 */
public class adfreelang extends BillingActivity {

    /**
     * The order must match buyViews and priceViews; markPurchased uses index i in all three.
     */
    public static final String[] PLANS = {"basic_full", "java_full", "python_full", "cpp_full", "jslang_full", "clang_full", "csslang_full", "htmllang_full", "full_adfree"};

    public SkuDetails basicSku, fullSku, halfSku, fullAdfreeSku;
    public TextView basicButton, basicPrice, javaButton, javaPrice, pythonButton, pythonPrice, cppButton, cppPrice, jsButton,
            jsPrice, cButton, cPrice, cssButton, cssPrice, htmlButton, htmlPrice, fullPriceBefore, fullPrice, fullOffButton;
    public TextView[] buyViews, priceViews;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adfreelang);
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
        basicButton = (TextView) findViewById(R.id.basicbut);
        basicPrice = (TextView) findViewById(R.id.basicprice);
        javaButton = (TextView) findViewById(R.id.javabut);
        javaPrice = (TextView) findViewById(R.id.javaprice);
        pythonButton = (TextView) findViewById(R.id.pythonbut);
        pythonPrice = (TextView) findViewById(R.id.pythonprice);
        cppButton = (TextView) findViewById(R.id.cppbut);
        cppPrice = (TextView) findViewById(R.id.cppprice);
        jsButton = (TextView) findViewById(R.id.jsbut);
        jsPrice = (TextView) findViewById(R.id.jsprice);
        cButton = (TextView) findViewById(R.id.cbut);
        cPrice = (TextView) findViewById(R.id.cprice);
        cssButton = (TextView) findViewById(R.id.cssbut);
        cssPrice = (TextView) findViewById(R.id.cssprice);
        htmlButton = (TextView) findViewById(R.id.htmlbut);
        htmlPrice = (TextView) findViewById(R.id.htmlprice);
        fullPriceBefore = (TextView) findViewById(R.id.oldprice);
        fullPrice = (TextView) findViewById(R.id.price);
        fullOffButton = (TextView) findViewById(R.id.foffbut);
        // Both arrays are built after every findViewById call, so no entry is null when a listener
        // fires.
        buyViews = new TextView[]{basicButton, javaButton, pythonButton, cppButton, jsButton, cButton, cssButton, htmlButton, fullOffButton};
        priceViews = new TextView[]{basicPrice, javaPrice, pythonPrice, cppPrice, jsPrice, cPrice, cssPrice, htmlPrice, fullPrice};
        for (int i = 0; i < PLANS.length; i++) {
            // Final copy per iteration so each click listener keeps its own plan key.
            final String plan = PLANS[i];
            buyViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    startPurchase(plan);
                }
            });
        }
        findViewById(R.id.refreshbut).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                    @Override
                    public final void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                        if (billingResult.getResponseCode() == 0 && list != null) {
                            for (final PurchaseHistoryRecord record : list) {
                                // One thread per history record, because the server check blocks.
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
        // The query result goes to SkuDetailsHandler2, which fills basicSku, fullSku, halfSku and
        // fullAdfreeSku for startPurchase.
        connectBilling(new SkuDetailsHandler2(this), "product_100", "full_language", "half_language", "full_3000", "full_course");
    }

    @Override
    public Thread newPurchaseRecorder(Purchase purchase) {
        return new PurchaseReportThread(this, purchase);
    }

    public final void startPurchase(String plan) {
        // Any language plan defaults to the full_language details.
        SkuDetails sku = fullSku;
        if (plan.equals("basic_full")) {
            sku = basicSku;
        } else if (plan.equals("full_adfree")) {
            sku = fullAdfreeSku;
        } else if (prefs.getBoolean(plan.replace("_full", "_half"), false)) {
            sku = halfSku;
        }
        // Committed before launching, since the purchase thread reads this key to know which plan
        // to unlock.
        prefs.edit().putString("tempkeystring", plan).commit();
        billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(sku).build());
    }

    public static void markPurchased(final adfreelang mypage, String productId) {
        for (int i = 0; i < PLANS.length; i++) {
            // full_adfree matches every index, basic included, so it marks all nine plans as
            // purchased.
            if (productId.equals(PLANS[i]) || productId.equals("full_adfree")) {
                mypage.buyViews[i].setVisibility(View.GONE);
                mypage.priceViews[i].setText(mypage.getString(R.string.purchased));
            }
        }
        if (productId.equals("full_adfree")) {
            // The struck-out reference price is hidden only when all courses are bought.
            mypage.fullPriceBefore.setVisibility(View.GONE);
        }
    }

    // Shows every plan bought so far as purchased.
    public final void refreshPrices() {
        // Calls markPurchased for each flag that is true; a single full_adfree flag marks every
        // row.
        for (String plan : PLANS) {
            if (prefs.getBoolean(plan, false)) {
                markPurchased(this, plan);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshPrices();
    }

    // Asks the server which plan a bought token unlocks, and unlocks it.
    public final void restorePurchase(String token) {
        try {
            JSONObject dataPost = new JSONObject();
            dataPost.put("SDsaSFAfFg", "YOUR_API_SECRET");
            dataPost.put("wkgEggqW", token);
            JSONObject readObject = new JSONObject(adfree.post("https://www.vendor.example/app-support/rcbillwr351f.php", dataPost));
            final String productKey = readObject.getString("jASsF").trim();
            // Accepted only when the reply echoes the same token and names a non-empty plan key;
            // the key is saved as given, even if it is not in PLANS.
            if (token.equals(readObject.getString("jHYGsdfGu")) && !productKey.matches("")) {
                PreferenceWriter.saveBoolean(prefs, productKey, true);
                runOnUiThread(new Runnable() {
                    public final void run() {
                        markPurchased(adfreelang.this, productKey);
                        Toast.makeText(adfreelang.this, getString(R.string.activated), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (IOException | JSONException | RuntimeException ignored) {
        }
    }
}
