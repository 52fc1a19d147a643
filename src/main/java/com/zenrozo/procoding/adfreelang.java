package com.zenrozo.procoding;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import app.billing.work.PreferenceWriter;
import app.billing.work.PurchaseReportThread;
import app.billing.work.SkuDetailsHandler2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * adfreeextra's page for the languages: the basic plan (product_100), each language (full_language,
 * or half_language once "<language>_half" is earned) and all the courses (full_course); buy, restore.
 * basicButton holds the preferences; androidButton, html5Button, webButton and unityButton hold the
 * SkuDetails of product_100, full_language, half_language and full_course.
 */
public class adfreelang extends AppCompatActivity {

    public static final String[] PLANS = {"basic_full", "java_full", "python_full", "cpp_full", "jslang_full", "clang_full", "csslang_full", "htmllang_full", "full_adfree"};

    //BILLING
    public BillingClient billingClient;
    public SharedPreferences basicButton;
    public SkuDetails androidButton, html5Button, webButton, unityButton;
    public TextView algoPriceText, basicPriceText, mlaiPriceText, androidPriceText, mernPriceText, html5PriceText, flutterPriceText, webPriceText, caddPriceText,
            unityPriceText, iotPriceText, winPriceText, testPriceText, awsPriceText, priceText, gcpPriceText, graphPriceText, aniPriceText, priceBText;
    public TextView[] buyViews, priceViews;

    public PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() == 0 && list != null) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == 1) {
                        new PurchaseReportThread(adfreelang.this, purchase).start();
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.consumeAsync(consumeParams, new NoopConsumeListener());
                    }
                }
            } else if (billingResult.getResponseCode() == 1) {
                Toast.makeText(adfreelang.this, getString(R.string.canceled), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adfreelang);
        basicButton = getSharedPreferences("procoding", MODE_PRIVATE);
        algoPriceText = (TextView) findViewById(R.id.basicbut);
        basicPriceText = (TextView) findViewById(R.id.basicprice);
        mlaiPriceText = (TextView) findViewById(R.id.javabut);
        androidPriceText = (TextView) findViewById(R.id.javaprice);
        mernPriceText = (TextView) findViewById(R.id.pythonbut);
        html5PriceText = (TextView) findViewById(R.id.pythonprice);
        flutterPriceText = (TextView) findViewById(R.id.cppbut);
        webPriceText = (TextView) findViewById(R.id.cppprice);
        caddPriceText = (TextView) findViewById(R.id.jsbut);
        unityPriceText = (TextView) findViewById(R.id.jsprice);
        iotPriceText = (TextView) findViewById(R.id.cbut);
        winPriceText = (TextView) findViewById(R.id.cprice);
        testPriceText = (TextView) findViewById(R.id.cssbut);
        awsPriceText = (TextView) findViewById(R.id.cssprice);
        priceText = (TextView) findViewById(R.id.htmlbut);
        gcpPriceText = (TextView) findViewById(R.id.htmlprice);
        graphPriceText = (TextView) findViewById(R.id.oldprice);
        aniPriceText = (TextView) findViewById(R.id.price);
        priceBText = (TextView) findViewById(R.id.foffbut);
        buyViews = new TextView[]{algoPriceText, mlaiPriceText, mernPriceText, flutterPriceText, caddPriceText, iotPriceText, testPriceText, priceText, priceBText};
        priceViews = new TextView[]{basicPriceText, androidPriceText, html5PriceText, webPriceText, unityPriceText, winPriceText, awsPriceText, gcpPriceText, aniPriceText};
        for (int i = 0; i < PLANS.length; i++) {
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
        billingClient = BillingClient.newBuilder(this).setListener(purchaseListener).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public final void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    ArrayList<String> skusToQuery = new ArrayList<String>();
                    skusToQuery.add("product_100");
                    skusToQuery.add("full_language");
                    skusToQuery.add("half_language");
                    skusToQuery.add("full_3000");
                    skusToQuery.add("full_course");
                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skusToQuery).setType(BillingClient.SkuType.INAPP).build();
                    billingClient.querySkuDetailsAsync(params, new SkuDetailsHandler2(adfreelang.this));
                }
            }

            @Override
            public final void onBillingServiceDisconnected() {
                Toast.makeText(adfreelang.this, getString(R.string.slowconn), Toast.LENGTH_LONG).show();
            }
        });
    }

    public final void startPurchase(String plan) {
        SkuDetails sku = html5Button;
        if (plan.equals("basic_full")) {
            sku = androidButton;
        } else if (plan.equals("full_adfree")) {
            sku = unityButton;
        } else if (basicButton.getBoolean(plan.replace("_full", "_half"), false)) {
            sku = webButton;
        }
        basicButton.edit().putString("tempkeystring", plan).commit();
        billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(sku).build());
    }

    public static void markPurchased(final adfreelang mypage, String productId) {
        for (int i = 0; i < PLANS.length; i++) {
            if (productId.equals(PLANS[i]) || productId.equals("full_adfree")) {
                mypage.buyViews[i].setVisibility(View.GONE);
                mypage.priceViews[i].setText(mypage.getString(R.string.purchased));
            }
        }
        if (productId.equals("full_adfree")) {
            mypage.graphPriceText.setVisibility(View.GONE);
        }
    }

    // Shows every plan bought so far as purchased.
    public final void refreshPrices() {
        for (String plan : PLANS) {
            if (basicButton.getBoolean(plan, false)) {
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
            if (token.equals(readObject.getString("jHYGsdfGu")) && !productKey.matches("")) {
                PreferenceWriter.saveBoolean(basicButton, productKey, true);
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
