/*
 * Mirrors extrahome for language courses: Start increments the stored rating count and either
 * shows the rating dialog or opens langhome2. A billing connection queries two in-app skus and
 * passes the reply to SkuDetailsListener. Its purchase listener is empty, so purchase updates are
 * not handled on this screen. The offer and rating dialogs hand their buttons to helper listeners
 * given this activity and the dialog, and the connection is ended in onDestroy.
 */
package com.zenrozo.procoding;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import app.billing.work.OpenAdFreeHomeListener;
import app.billing.work.OpenLessonsClickListener;
import app.billing.work.RatingCountResetListener;
import app.billing.work.RatingDoneOpenLessonsListener;
import app.billing.work.SkuDetailsListener;

/**
 * Front screen of the language course stored under "course". It shows the full-course offer once
 * billing gives its prices (SkuDetailsListener); the offer button asks to buy (adfree) or go on.
 * Start opens the lesson list (langhome2), asking for a rating first on every fifth start until
 * the user rated or declined ("ratingdone" 2).
 */
public class langhome extends AppCompatActivity {
    public SharedPreferences prefs;
    public int ratingCount = 0;
    /**
     * Filled by SkuDetailsListener; empty until billing answers, so an early offer shows only the
     * message text.
     */
    public String priceString = "", discountPriceString = "";
    public TextView priceBaseText, priceText;
    public Button adFreeButton;
    public BillingClient billingClient;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_langhome);
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
        priceBaseText = findViewById(R.id.priceb);
        priceText = findViewById(R.id.price);
        adFreeButton = findViewById(R.id.foffbut);
        Button startButton = findViewById(R.id.next);
        adFreeButton.setOnClickListener(v -> showOffer());
        startButton.setOnClickListener(v -> {
            // A stored 4 becomes 5 and reaches the threshold; from then on every start prompts
            // until the count is reset or ratingdone is 2.
            ratingCount = prefs.getInt("ratingcount", 0) + 1;
            prefs.edit().putInt("ratingcount", ratingCount).commit();
            if (prefs.getInt("ratingdone", 0) != 2 && ratingCount >= 5) {
                showRating();
            } else {
                openNextActivity();
            }
        });

        // An empty listener: any purchase update arriving here is ignored, though BillingClient
        // still needs one to build.
        billingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            }
        }).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Skus are queried only on a successful setup, with no retry on failure or
                // disconnect.
                if (billingResult.getResponseCode() == 0) {
                    ArrayList<String> skus = new ArrayList<String>();
                    skus.add("full_3000");
                    skus.add("full_course");
                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
                    billingClient.querySkuDetailsAsync(params, new SkuDetailsListener(langhome.this));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void openNextActivity() {
        startActivity(new Intent(this, langhome2.class));
    }

    // The full-course offer: buy opens adfree, continue opens the lessons.
    public void showOffer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.langoffer) + " " + discountPriceString);
        // Null listeners are replaced after show, so the helpers, which get the dialog, decide
        // when it closes.
        builder.setPositiveButton(getString(R.string.buy), null);
        builder.setNegativeButton(getString(R.string.conti), null);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OpenAdFreeHomeListener(this, dialog));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new OpenLessonsClickListener(this, dialog));
    }

    public void showRating() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        View layout = getLayoutInflater().inflate(R.layout.activity_rating, null);
        dialog.setView(layout);
        // Shared by the rate-now and star buttons. It opens the store page, or shows a toast if no
        // app handles market links, then runs the same action as the no-thanks button.
        View.OnClickListener rateListener = v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.ratinply), Toast.LENGTH_LONG).show();
            }
            // Called directly with the clicked view, so both paths end the same way whether or not
            // the store opened.
            new RatingDoneOpenLessonsListener(this, dialog).onClick(v);
        };
        layout.findViewById(R.id.ratenow).setOnClickListener(rateListener);
        layout.findViewById(R.id.fstars).setOnClickListener(rateListener);
        // Later goes to RatingCountResetListener, unlike no-thanks, which shares the rating path's
        // ending.
        layout.findViewById(R.id.later).setOnClickListener(new RatingCountResetListener(this, dialog));
        layout.findViewById(R.id.nothx).setOnClickListener(new RatingDoneOpenLessonsListener(this, dialog));
        dialog.show();
    }

    @Override
    public final void onDestroy() {
        // Pairs with startConnection in onCreate.
        billingClient.endConnection();
        super.onDestroy();
    }
}
