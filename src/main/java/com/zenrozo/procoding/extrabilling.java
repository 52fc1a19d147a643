/*
 * Connects through BillingActivity's connectBilling, asking for both the full and the half sku of
 * its kind. When the reply arrives it fills in the description and price and only then enables
 * buying. Which sku is used depends on the course's half-price flag. Buying first stores the key
 * to unlock in tempkeystring and then launches the billing flow, while newPurchaseRecorder
 * supplies the thread that records a finished purchase. Subclasses change the layout, the sku
 * kind, the recorder and the leaving offer through four overridable hooks.
 */
package com.zenrozo.procoding;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.billing.work.OpenAdFreeExtraListener;
import app.billing.work.PurchaseUploadTask;

import java.util.List;

/**
 * The main course of the current extra course: its price from billing (half price once "<course>_half"
 * is earned), buy it (unlocks "<course>_full") or refer friends; leaving offers all the courses.
 * langbilling is the same screen for a language course.
 */
public class extrabilling extends BillingActivity {

    /**
     * Null until the matching sku arrives; onBackPressed skips the offer while it is null.
     */
    public SkuDetails skuDetails;
    public TextView descriptionText, priceText, orText;
    public Button buyButton, referButton;
    public String course;

    public SkuDetailsResponseListener skuListener = new SkuDetailsResponseListener() {
        @Override
        public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            // Code 0 is BillingClient's OK. Only one of the two queried skus is used: with
            // "<course>_half" true and kind "extra", only "half_extra" fills the screen.
            if (billingResult.getResponseCode() == 0 && list != null) {
                String sku = (prefs.getBoolean(course + "_half", false) ? "half_" : "full_") + skuKind();
                for (final SkuDetails details : list) {
                    if (sku.equals(details.getSku())) {
                        skuDetails = details;
                        // The view changes are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                descriptionText.setText(details.getDescription());
                                priceText.setText(details.getPrice());
                                buyButton.setEnabled(true);
                            }
                        });
                    }
                }
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(planLayout());
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
        // Read once here; every per-course key below is built from this name.
        course = prefs.getString("course", "");
        descriptionText = (TextView) findViewById(R.id.description);
        priceText = (TextView) findViewById(R.id.price);
        orText = (TextView) findViewById(R.id.or);
        buyButton = (Button) findViewById(R.id.buybut);
        referButton = (Button) findViewById(R.id.referbut);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Once bought the button reads "Start": back to the chapters (or lessons).
                if (prefs.getBoolean(course + "_full", false)) {
                    finish();
                    return;
                }
                // Saved before the flow starts, because the purchase result arrives later in a
                // separate callback.
                prefs.edit().putString("tempkeystring", course + "_full").commit();
                // Launched with the details picked in skuListener, so whichever of half or full
                // was shown is the one bought.
                billingClient.launchBillingFlow(extrabilling.this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
            }
        });
        referButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                startActivity(new Intent(extrabilling.this, refer.class));
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });
        // Both skus are requested because which one applies is decided only in the reply, from the
        // half-price flag.
        connectBilling(skuListener, "full_" + skuKind(), "half_" + skuKind());
    }

    @Override
    public final void onBackPressed() {
        // Leaves at once when the subclass turns the offer off, when prices never arrived, or when
        // the course is already bought.
        if (!offersAllCourses() || skuDetails == null || prefs.getBoolean(course + "_full", false)) {
            super.onBackPressed();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.fulloffer));
        // A null listener here, replaced after show, means a click no longer closes the dialog by
        // itself; OpenAdFreeExtraListener is handed the dialog instead.
        builder.setPositiveButton(getString(R.string.allcourses), null);
        builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the button only after show, hence this order.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OpenAdFreeExtraListener(this, dialog));
    }

    // langbilling overrides these: its layout, its skus ("full_language", "half_language"), its
    // purchase helper, and no all-courses offer on leaving.
    public int planLayout() {
        return R.layout.activity_extrabilling;
    }

    public String skuKind() {
        return "extra";
    }

    @Override
    public Thread newPurchaseRecorder(Purchase purchase) {
        return new PurchaseUploadTask(this, purchase);
    }

    /**
     * false skips the leaving dialog entirely.
     */
    public boolean offersAllCourses() {
        return true;
    }
}
