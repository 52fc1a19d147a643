/*
 * Counts starts in preferences to decide between showing the rating dialog and opening extrahome2.
 * It also opens its own billing connection, queries two in-app skus and hands the reply to
 * SkuDetailsResponseHandler. Every purchase reported to purchaseListener is passed to
 * ExtraPurchaseReportThread and then consumed. The dialogs delegate their buttons to helper
 * listeners that receive this activity and the dialog, and pendingInterstitial lets one of them
 * ask for extrahome2 to open once the user returns. The connection is ended in onDestroy.
 */
package com.zenrozo.procoding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import app.billing.work.ExtraAdFreeClickListener;
import app.billing.work.ExtraHomeCloseListener;
import app.billing.work.ExtraHomeDoneListener;
import app.billing.work.ExtraHomeLaterListener;
import app.billing.work.ExtraPurchaseReportThread;
import app.billing.work.ExtraRateDialogClickListener;
import app.billing.work.MarketRateClickListener;
import app.billing.work.SkuDetailsResponseHandler;

/**
 * Front screen of the extra course stored under "course". It shows the full-course offer once
 * billing gives its prices (SkuDetailsResponseHandler); the offer button asks to buy (adfree) or go
 * on. Start opens the course home (extrahome2), asking for a rating first on every fifth start until
 * the user rated or declined ("ratingdone" 2).
 */
public class extrahome extends AppCompatActivity {
    public SharedPreferences preferences;
    /**
     * Mirrors the "ratingcount" preference as of the last Start click.
     */
    public int ratingCount = 0;
    // Set once the store listing opened from the rating dialog; returning here moves on.
    public boolean pendingInterstitial = false;
    public Button buyAdFreeButton;
    public TextView boldPriceText, priceText;
    /**
     * Filled by the sku handler; empty until then, so an early offer shows no price.
     */
    public String originalPrice = "", discountedPrice = "";
    public BillingClient billingClient;

    public PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            // Code 0 is OK; any other result, a cancelled flow included, is ignored.
            if (billingResult.getResponseCode() == 0 && list != null) {
                for (Purchase purchase : list) {
                    // State 1 is PURCHASED; pending purchases are skipped here.
                    if (purchase.getPurchaseState() == 1) {
                        new ExtraPurchaseReportThread(extrahome.this, purchase).start();
                        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        // Consuming lets the same sku be bought again; the report thread is
                        // started first and runs alongside the consume.
                        billingClient.consumeAsync(params, new NoopConsumeListener());
                    }
                }
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extrahome);
        preferences = getSharedPreferences("procoding", MODE_PRIVATE);
        boldPriceText = findViewById(R.id.priceb);
        priceText = findViewById(R.id.price);
        buyAdFreeButton = findViewById(R.id.foffbut);
        Button startButton = findViewById(R.id.next);

        buyAdFreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOffer();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every start adds one, so after four earlier starts this one makes 5. From then
                // on the dialog shows on each start until something resets the count or sets
                // ratingdone to 2.
                ratingCount = preferences.getInt("ratingcount", 0) + 1;
                preferences.edit().putInt("ratingcount", ratingCount).commit();
                // Only ratingdone 2 turns the prompt off; any other value, including the default
                // 0, keeps it.
                if (preferences.getInt("ratingdone", 0) != 2 && ratingCount >= 5) {
                    showRating();
                } else {
                    launchExtraHome2();
                }
            }
        });

        // BillingClient requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this).setListener(purchaseListener).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Skus are queried only after a successful setup; on failure the prices simply
                // never appear.
                if (billingResult.getResponseCode() == 0) {
                    ArrayList<String> skus = new ArrayList<String>();
                    skus.add("full_3000");
                    skus.add("full_course");
                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
                    billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseHandler(extrahome.this));
                }
            }

            // No reconnection is attempted.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public final void onResume() {
        // Cleared before the next screen opens, so a later resume does not open it twice.
        if (pendingInterstitial) {
            pendingInterstitial = false;
            launchExtraHome2();
        }
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        // Ends the connection opened in onCreate, which always builds billingClient.
        billingClient.endConnection();
        super.onDestroy();
    }

    public void launchExtraHome2() {
        startActivity(new Intent(this, extrahome2.class));
    }

    // The full-course offer: buy opens adfree, continue opens the course home.
    public void showOffer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // discountedPrice may still be empty if billing has not answered yet.
        builder.setMessage(getString(R.string.extraoffer) + " " + discountedPrice);
        builder.setPositiveButton(getString(R.string.ok), null);
        // Both buttons get null listeners and are replaced after show, so neither closes the
        // dialog unless its helper does.
        builder.setNegativeButton(getString(R.string.conti), null);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ExtraAdFreeClickListener(this, dialog));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new ExtraHomeCloseListener(this, dialog));
    }

    public void showRating() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must pick one of the four buttons.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // Inflated with no parent, so the root's layout parameters from activity_rating are not
        // applied.
        View layout = getLayoutInflater().inflate(R.layout.activity_rating, null);
        dialog.setView(layout);
        layout.findViewById(R.id.fstars).setOnClickListener(new MarketRateClickListener(this, dialog));
        layout.findViewById(R.id.ratenow).setOnClickListener(new ExtraRateDialogClickListener(this, dialog));
        layout.findViewById(R.id.later).setOnClickListener(new ExtraHomeLaterListener(this, dialog));
        layout.findViewById(R.id.nothx).setOnClickListener(new ExtraHomeDoneListener(this, dialog));
        dialog.show();
    }
}
