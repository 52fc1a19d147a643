/*
 * Runs the purchase screen for one plan. onCreate derives the plan's preference key, wires the
 * buy, refer and back buttons, then asks BillingActivity's connectBilling to query three SKUs with
 * the listener from newSkuListener. This class never assigns skuDetails, strikePrice or offerPrice
 * itself: the buy button depends on skuDetails being filled before it is tapped, and onBackPressed
 * on the full-course price. All plan-specific parts come from the overridable methods at the end,
 * so a subclass changes the layout, key, SKU and helpers only through them.
 */
package com.zenrozo.procoding;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.billing.work.OpenAdFreeModerateListener;
import app.billing.work.PurchaseRecordThread;
import app.billing.work.SkuDetailsListener3;

/**
 * The moderate plan of the current course (opened by a locked chapter): its price from billing,
 * buy it (unlocks "<course>moderateadfree") or refer friends; leaving offers all the courses.
 * advancebilling is the same screen for the advanced plan.
 */
public class moderatebilling extends BillingActivity {

    /**
     * This is null until set from outside this class; the buy button passes it to
     * BillingFlowParams as it stands.
     */
    public SkuDetails skuDetails;
    public ConstraintLayout loadingLayout;
    public TextView titleView, descriptionView, priceView, orView;
    public Button buyButton, referButton;
    /**
     * strikePrice is shown in parentheses in the exit offer, and offerPrice is what
     * fullCoursePrice returns here.
     */
    public String strikePrice, offerPrice, planKey;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // planLayout is a virtual call, so a subclass's layout is used even though onCreate is
        // final.
        setContentView(planLayout());
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
        // For course "java" the key is "javamoderateadfree"; the buy button, onBackPressed and the
        // unlock all test this one key.
        planKey = prefs.getString("course", "") + planName() + "adfree";
        loadingLayout = (ConstraintLayout) findViewById(R.id.rvload);
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description);
        priceView = (TextView) findViewById(R.id.price);
        orView = (TextView) findViewById(R.id.or);
        buyButton = (Button) findViewById(R.id.buybut);
        referButton = (Button) findViewById(R.id.referbut);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Once bought the button reads "Start": back to the chapters.
                if (prefs.getBoolean(planKey, false)) {
                    finish();
                    return;
                }
                // commit writes synchronously, so the key the purchase should unlock is stored
                // before the billing flow starts.
                prefs.edit().putString("tempkeystring", planKey).commit();
                billingClient.launchBillingFlow(moderatebilling.this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
            }
        });
        referButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                startActivity(new Intent(moderatebilling.this, refer.class));
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The on-screen back button goes through onBackPressed, so it shows the same
                // full-course offer.
                onBackPressed();
            }
        });
        // The three SKUs queried are the plan's own (for example "moderate_all"), "full_3000" and
        // "full_course".
        connectBilling(newSkuListener(), planName() + "_all", "full_3000", "full_course");
    }

    @Override
    public final void onBackPressed() {
        // The offer is skipped while no full-course price is known or once this plan is owned.
        if (fullCoursePrice() == null || prefs.getBoolean(planKey, false)) {
            super.onBackPressed();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.fulloffer) + " " + fullCoursePrice() + " (" + strikePrice + ")");
        // A null listener is set here and replaced after show, because the dialog's buttons exist
        // only then. Setting the click listener directly also stops the dialog from closing by
        // itself on tap.
        builder.setPositiveButton(getString(R.string.allcourses), null);
        builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(newOfferListener(dialog));
    }

    // advancebilling overrides these: its layout, its plan ("advance": "<course>advanceadfree",
    // sku "advance_all"), the field its AdvanceSkuListener writes the full-course price to, and
    // its own helpers for the prices, the purchase and the all-courses offer.
    public int planLayout() {
        return R.layout.activity_moderatebilling;
    }

    public String planName() {
        return "moderate";
    }

    public String fullCoursePrice() {
        return offerPrice;
    }

    public SkuDetailsResponseListener newSkuListener() {
        return new SkuDetailsListener3(this);
    }

    /**
     * This overrides BillingActivity's factory, so purchases made here are recorded by this plan's
     * thread.
     */
    @Override
    public Thread newPurchaseRecorder(Purchase purchase) {
        return new PurchaseRecordThread(this, purchase);
    }

    public View.OnClickListener newOfferListener(AlertDialog dialog) {
        return new OpenAdFreeModerateListener(this, dialog);
    }
}
