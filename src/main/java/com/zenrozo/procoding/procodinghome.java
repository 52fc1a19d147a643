/*
 * Routes every course pick through one path: the button's listener bumps a persistent counter,
 * stores the course and its kind, then shows either the rating dialog or the course's home via
 * openCourseActivity. When pendingNavigation is set, onResume finishes that path after a trip to
 * the store. Separately, onCreate connects to billing and, on success, hands the details of two
 * SKUs to HomeSkuDetailsHandler. purchaseListener records and consumes each completed purchase,
 * whatever button started it.
 */
package com.zenrozo.procoding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.billing.work.AdFreeClickListener;
import app.billing.work.HomeRateListener;
import app.billing.work.HomeSkuDetailsHandler;
import app.billing.work.ProceedClickListener;
import app.billing.work.PurchaseRecorder;

/**
 * Home screen. Picking a course stores it as "course" with its kind in "cofcourse" ("course",
 * "extra" or "lang") and opens that kind's home, after the rating prompt once the picks counted in
 * "ratingcount" reach five. It also offers the full course (SKU full_course) for purchase.
 */
public class procodinghome extends AppCompatActivity {
    public static boolean adsAllowed = false, pendingAdFlag = false, adsDisplayedFlag = false, adsLoadedFlag = false;
    public static String savedCourse = "";
    public static Bitmap cachedBitmap = null;
    public static int pendingAdCount = 0, postActionAdCount = 0;
    public SharedPreferences prefs;
    public int ratingCount = 0;
    /**
     * Set when the user left for the store to rate; onResume then opens the picked course.
     */
    public boolean pendingNavigation = false;
    public Button fullOfferButton;
    public TextView priceBeforeText, priceText;
    public String oldPrice = "", newPrice = "";
    /**
     * This stays null until set outside this class; the offer button passes it to the billing flow
     * as it is.
     */
    public SkuDetails fullSku = null;
    public BillingClient billingClient;

    /**
     * Button ids and the course keys they pick: 16 standard courses, 4 extra courses, then the
     * languages.
     */
    public final int[] courseButtons = {R.id.andbut, R.id.ht5but, R.id.webbut, R.id.unibut, R.id.winbut, R.id.awsbut,
            R.id.gcpbut, R.id.anibut, R.id.graphbut, R.id.algobut, R.id.mlaibut, R.id.mernbut, R.id.flutbut, R.id.caddbut,
            R.id.iotbut, R.id.testbut, R.id.prtbut, R.id.ani2but, R.id.intbut, R.id.cmdbut, R.id.javabut, R.id.pythonbut,
            R.id.cppbut, R.id.jsbut, R.id.cbut, R.id.cssbut, R.id.htmlbut};
    /**
     * This array must match courseButtons index by index (27 entries each); the loop reads
     * courseKeys at each button's index. Indices 0 to 15 are standard courses, 16 to 19 extra ones
     * (for example "animation2" at 17), and 20 to 26 languages (for example "java" at 20).
     */
    public final String[] courseKeys = {"android", "html5", "website", "unity", "windows", "aws", "gcp", "animation",
            "graphic", "algorithm", "mlai", "mern", "flutter", "cadd", "iot", "test", "print", "animation2", "interior",
            "cmd", "java", "python", "cpp", "jslang", "clang", "csslang", "htmllang"};

    public PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            // Response code 0 is OK. A null list or any error code skips everything.
            if (billingResult.getResponseCode() == 0 && list != null) {
                for (Purchase purchase : list) {
                    // State 1 is PURCHASED; pending purchases (state 2) are neither recorded nor
                    // consumed.
                    if (purchase.getPurchaseState() == 1) {
                        // The recorder thread and consumeAsync both run asynchronously, so which
                        // finishes first is not fixed. Consuming lets the same item be bought
                        // again.
                        new PurchaseRecorder(procodinghome.this, purchase).start();
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.consumeAsync(consumeParams, new NoopConsumeListener());
                    }
                }
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_procodinghome);
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
        fullOfferButton = (Button) findViewById(R.id.foffbut);
        priceBeforeText = (TextView) findViewById(R.id.priceb);
        priceText = (TextView) findViewById(R.id.price);

        for (int i = 0; i < courseButtons.length; i++) {
            final String course = courseKeys[i];
            // The first 16 keys are standard courses, the next 4 extra courses, the rest languages.
            final String kind = i < 16 ? "course" : i < 20 ? "extra" : "lang";
            findViewById(courseButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is read back from preferences rather than from the field, so it
                    // keeps growing across launches.
                    ratingCount = prefs.getInt("ratingcount", 0) + 1;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("course", course);
                    editor.putString("cofcourse", kind);
                    editor.putInt("ratingcount", ratingCount);
                    // commit is synchronous, so openCourseActivity reads the new "cofcourse"
                    // immediately after.
                    editor.commit();
                    // From the fifth pick on, every pick shows the dialog until "ratingdone" holds
                    // 2. For example, with a stored count of 4 the next pick makes it 5 and shows
                    // the dialog.
                    if (ratingCount >= 5 && prefs.getInt("ratingdone", 0) != 2) {
                        showRating();
                    } else {
                        openCourseActivity();
                    }
                }
            });
        }

        fullOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This marks the purchase as "full_adfree" before the flow starts, in the same key
                // moderatebilling uses for its plans.
                prefs.edit().putString("tempkeystring", "full_adfree").commit();
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(fullSku).build();
                billingClient.launchBillingFlow(procodinghome.this, params);
            }
        });

        // The billing library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this).setListener(purchaseListener).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any code other than 0 nothing is queried, and fullSku stays null. A
                // disconnect is ignored and there is no reconnect.
                if (billingResult.getResponseCode() == 0) {
                    ArrayList<String> skusToQuery = new ArrayList<String>(Arrays.asList("full_3000", "full_course"));
                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skusToQuery).setType(BillingClient.SkuType.INAPP).build();
                    billingClient.querySkuDetailsAsync(params, new HomeSkuDetailsHandler(procodinghome.this));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * The rating prompt shown before a course opens: rate, go on to the course, or buy ad-free.
     */
    public final void showRating() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through one of its three buttons.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        View layout = getLayoutInflater().inflate(R.layout.homerate, null);
        dialog.setView(layout);
        layout.findViewById(R.id.ratenow).setOnClickListener(new HomeRateListener(this, dialog));
        layout.findViewById(R.id.later).setOnClickListener(new ProceedClickListener(this, dialog));
        layout.findViewById(R.id.foffbut).setOnClickListener(new AdFreeClickListener(this, dialog));
        dialog.show();
    }

    public void openCourseActivity() {
        // Any other value, including "course" or an empty string, opens home2.
        String kind = prefs.getString("cofcourse", "");
        Intent intent;
        if (kind.equals("extra")) {
            intent = new Intent(this, extrahome.class);
        } else if (kind.equals("lang")) {
            intent = new Intent(this, langhome.class);
        } else {
            intent = new Intent(this, home2.class);
        }
        startActivity(intent);
    }

    @Override
    public final void onResume() {
        // The flag is cleared before navigating, so a later resume does not open the course again.
        // onResume also runs on first start, when the flag is still false.
        if (pendingNavigation) {
            pendingNavigation = false;
            openCourseActivity();
        }
        super.onResume();
    }
}
