/*
 * Screen for buying and restoring in-app products: the basic, print, animation2, interior and cmd
 * courses and a full ad-free bundle. onCreate binds the views, wires each buy button to a Play
 * Billing flow, connects billing and queries SKU details through SkuQueryListener. Ownership lives
 * in the SharedPreferences file "procoding" as booleans keyed by product id, such as "print_full"
 * or "print_half". The key "tempkeystring" holds the id of the flow just launched. onResume
 * repaints from those flags and checks each owned purchase with a server, and the refresh button
 * does the same over purchase history. markPurchased and showHalfPrices turn the flags into
 * visible state.
 */
package com.zenrozo.procoding;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import app.billing.work.AdFreePurchaseThread;
import app.billing.work.DismissDialogListener2;
import app.billing.work.SkuQueryListener;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views, SKU details and prefs are public fields and the helpers are static methods taking the
 * activity. Any class handed the activity, as SkuQueryListener and AdFreePurchaseThread are, can
 * therefore read and change them.
 */
public class adfreeextra extends AppCompatActivity {

    //BILLING
    public BillingClient billingClient;
    /**
     * Each price label pairs with one buy button below; markPurchased and onResume hide the button
     * and set its label to the purchased text together.
     */
    public TextView basicPrice, printPrice, animationPrice, interiorPrice, commandPrice, fullPrice, fullPriceBadge;
    public Button basicButton, printButton, animationButton, interiorButton, commandButton, fullOffButton;
    /**
     * None of these is assigned in this class; they are read when a flow launches. basicSku serves
     * basic, fullSku and halfSku serve the four courses through startPurchase, and fullAdfreeSku
     * serves the bundle. halfSku starts null, and showHalfPrices does nothing until it is set.
     */
    public SkuDetails basicSku, fullSku, halfSku = null, fullAdfreeSku;
    /**
     * Opened in onCreate as the private file "procoding". Every ownership flag and the
     * tempkeystring value are stored here and written with commit, which writes synchronously.
     */
    public SharedPreferences prefs;
    /**
     * Only purchase state 1, the library's PURCHASED state, is acted on, so pending purchases are
     * left alone. A completed purchase starts AdFreePurchaseThread and then has its token consumed
     * so the product can be bought again. Once consumed, the purchase no longer comes back from
     * queryPurchasesAsync.
     */
    public static void handlePurchase(final adfreeextra page, Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            (new AdFreePurchaseThread(page, purchase)).start();
            final String token = purchase.getPurchaseToken();
            // A null token throws here. When called from the background thread in onResume, the
            // RuntimeException handler catches it; when called from purchaseListener, it
            // propagates out of the billing callback.
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
            final NoopConsumeListener listener = new NoopConsumeListener();
            page.billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Buys a course given its prefix: "print" gives the keys "print_full" and "print_half". The
     * full key is saved as tempkeystring even when no flow launches. With print_half true and
     * print_full false, the flow uses halfSku; with both false, it uses fullSku; once print_full
     * is true, nothing is launched. fullSku and halfSku are shared by every course, so the flags
     * alone decide which price applies.
     */
    public static void startPurchase(final adfreeextra page, String courseName) {
        final String full = courseName + "_full";
        final String half = courseName + "_half";
        page.prefs.edit().putString("tempkeystring", full).commit();
        final BillingFlowParams params;
        if (!page.prefs.getBoolean(full, false) && page.prefs.getBoolean(half, false)) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(page.halfSku);
            params = builder.build();
            page.billingClient.launchBillingFlow(page, params);
        } else if (!page.prefs.getBoolean(full, false) && !page.prefs.getBoolean(half, false)) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(page.fullSku);
            params = builder.build();
            page.billingClient.launchBillingFlow(page, params);
        }
    }

    /**
     * Receives the results of flows launched from this screen. Code 0 (OK) with a list hands every
     * purchase to handlePurchase. Code 1 (user canceled) shows a toast, posted with runOnUiThread
     * so it works from whatever thread calls back. All other codes are ignored.
     */
    public PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(final BillingResult billingResult, List<Purchase> list) {
            final int responseCode = billingResult.getResponseCode();
            if (responseCode == 0 && list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(adfreeextra.this, purchase);
                }
            } else if (responseCode == 1) {
                runOnUiThread(new Runnable() {
                    public final void run() {
                        Toast.makeText(adfreeextra.this, getString(R.string.canceled), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adfreeextra);
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
        basicPrice = (TextView) findViewById(R.id.basicprice);
        printPrice = (TextView) findViewById(R.id.printprice);
        animationPrice = (TextView) findViewById(R.id.aniprice);
        interiorPrice = (TextView) findViewById(R.id.intprice);
        commandPrice = (TextView) findViewById(R.id.cmdprice);
        fullPrice = (TextView) findViewById(R.id.price);
        fullPriceBadge = (TextView) findViewById(R.id.priceb);
        basicButton = (Button) findViewById(R.id.basicbut);
        printButton = (Button) findViewById(R.id.printbut);
        animationButton = (Button) findViewById(R.id.anibut);
        interiorButton = (Button) findViewById(R.id.intbut);
        commandButton = (Button) findViewById(R.id.cmdbut);
        fullOffButton = (Button) findViewById(R.id.foffbut);
        // Hidden when the refresh button is pressed, before purchase history is queried.
        final ConstraintLayout alreadyLayout = (ConstraintLayout) findViewById(R.id.already);
        View refreshButton = findViewById(R.id.refreshbut);
        View.OnClickListener basicListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Basic has no half-price path, so it bypasses startPurchase and always launches
                // basicSku with tempkeystring set to "basic_full".
                prefs.edit().putString("tempkeystring", "basic_full").commit();
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(basicSku);
                BillingFlowParams params = builder.build();
                billingClient.launchBillingFlow(adfreeextra.this, params);
            }
        };
        basicButton.setOnClickListener(basicListener);
        View.OnClickListener printListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The prefixes passed to startPurchase must match the flag names used by
                // markPurchased, onResume and showHalfPrices, e.g. "animation2" for
                // "animation2_full".
                startPurchase(adfreeextra.this, "print");
            }
        };
        printButton.setOnClickListener(printListener);
        View.OnClickListener animationListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                startPurchase(adfreeextra.this, "animation2");
            }
        };
        animationButton.setOnClickListener(animationListener);
        View.OnClickListener interiorListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                startPurchase(adfreeextra.this, "interior");
            }
        };
        interiorButton.setOnClickListener(interiorListener);
        View.OnClickListener commandListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                startPurchase(adfreeextra.this, "cmd");
            }
        };
        commandButton.setOnClickListener(commandListener);
        View.OnClickListener fullOffListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // "full_adfree" is the key that markPurchased and onResume treat as owning every
                // product on this screen.
                prefs.edit().putString("tempkeystring", "full_adfree").commit();
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(fullAdfreeSku);
                BillingFlowParams params = builder.build();
                billingClient.launchBillingFlow(adfreeextra.this, params);
            }
        };
        fullOffButton.setOnClickListener(fullOffListener);
        View.OnClickListener alreadyListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                alreadyLayout.setVisibility(View.INVISIBLE);
                // Purchase history includes purchases that were already consumed, which
                // queryPurchasesAsync in onResume no longer returns. This lets products bought
                // earlier be restored even after their prefs flags are gone.
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                    @Override
                    public final void onPurchaseHistoryResponse(BillingResult billingResult, final List<PurchaseHistoryRecord> list) {
                        final int responseCode = billingResult.getResponseCode();
                        // Only code 0 with a list proceeds; any other result does nothing and
                        // shows no message.
                        if (responseCode == 0 && list != null) {
                            for (final PurchaseHistoryRecord record : list) {
                                // One thread per record, because the HTTP request may not run on
                                // the main thread. Records are checked in parallel, in no fixed
                                // order.
                                Thread checkActThread = new Thread() {
                                    public final void run() {
                                        try {
                                            // The JSON body carries two fields: a fixed value and
                                            // this record's purchase token.
                                            final JSONObject dataPost = new JSONObject();
                                            ///DATA TO be SENT
                                            String postone = "SDsaSFAfFg";
                                            String posttwo = "wkgEggqW";
                                            String lineone = "YOUR_API_SECRET";
                                            String linetwo = record.getPurchaseToken();

                                            dataPost.put(postone, lineone);
                                            dataPost.put(posttwo, linetwo);
                                            String message = dataPost.toString();
                                            URL urltosend = new URL("https://www.vendor.example/app-support/rcbillwr351f.php");
                                            HttpURLConnection conn = (HttpURLConnection) urltosend.openConnection();
                                            conn.setDoOutput(true);
                                            conn.setDoInput(true);
                                            conn.setUseCaches(false);
                                            conn.setRequestMethod("POST");
                                            // Both timeouts are 10000 ms, so an unresponsive
                                            // server makes each phase give up after about 10
                                            // seconds. The resulting IOException is caught below.
                                            conn.setReadTimeout(10000);
                                            conn.setConnectTimeout(10000);
                                            // Fixed-length mode requires exactly this many bytes
                                            // to be written. The write below encodes the same
                                            // string with the same default charset, so the counts
                                            // agree.
                                            conn.setFixedLengthStreamingMode(message.getBytes().length);
                                            //make some HTTP header nicety
                                            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                                            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                                            conn.connect();
                                            //open
                                            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                                            //setup send
                                            os.write(message.getBytes());
                                            os.flush();
                                            // An error status of 400 or above makes getInputStream
                                            // throw an IOException, which is caught below.
                                            InputStream instream = conn.getInputStream();
                                            BufferedReader datain = new BufferedReader(new InputStreamReader(instream));
                                            StringBuilder readbuild = new StringBuilder();
                                            String responsearray;
                                            // Lines are joined without separators and the whole
                                            // reply is parsed as one JSON object; an empty or
                                            // non-JSON reply throws JSONException.
                                            while ((responsearray = datain.readLine()) != null) {
                                                readbuild.append(responsearray);
                                            }
                                            responsearray = readbuild.toString().trim();
                                            JSONObject readObject = new JSONObject(responsearray);
                                            os.close();
                                            instream.close();
                                            conn.disconnect();

                                            // The reply must echo this record's token. getString
                                            // throws JSONException if that field or the product
                                            // field is missing, so only a complete, matching reply
                                            // changes anything.
                                            if (record.getPurchaseToken().equals(readObject.getString("jHYGsdfGu"))) {
                                                // The product field names a prefs key such as
                                                // "print_full" or "full_adfree". It is trimmed so it
                                                // equals the ids that markPurchased compares
                                                // against.
                                                final String productKey = (readObject.getString("jASsF")).trim();
                                                runOnUiThread(new Runnable() {
                                                    public final void run() {
                                                        if (productKey != null) {
                                                            // An empty product key is skipped, so no flag is
                                                            // written.
                                                            if (!productKey.matches("")) {
                                                                // The flag is stored before markPurchased and
                                                                // showHalfPrices run, since showHalfPrices reads the
                                                                // full flags from prefs to decide which buttons to
                                                                // re-show.
                                                                prefs.edit().putBoolean(productKey, true).commit();
                                                                markPurchased(adfreeextra.this, productKey);
                                                                showHalfPrices();
                                                                Toast.makeText(adfreeextra.this, getString(R.string.activated), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (IOException | JSONException | RuntimeException e) {

                                        }
                                        Thread.currentThread().interrupt();
                                        super.run();
                                    }
                                };
                                checkActThread.start();
                            }
                        }
                    }
                });
            }
        };
        refreshButton.setOnClickListener(alreadyListener);
        View backButton = findViewById(R.id.back);
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        };
        backButton.setOnClickListener(backListener);
        // purchaseListener receives the results of every flow launched here, and the library
        // requires enablePendingPurchases before build. onResume runs after onCreate and calls
        // billingClient, so building it here makes it available there.
        billingClient = BillingClient.newBuilder(this).setListener(purchaseListener).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public final void onBillingSetupFinished(BillingResult billingResult) {
                final int responseCode = billingResult.getResponseCode();
                // Prices are queried only after a successful setup. These five ids are requested
                // together as one-time (INAPP) products, and the results go to SkuQueryListener,
                // which is given the activity.
                if (responseCode == 0) {
                    ArrayList<String> skusToQuery = new ArrayList<String>();
                    skusToQuery.add("product_100");
                    skusToQuery.add("half_extra");
                    skusToQuery.add("full_extra");
                    skusToQuery.add("full_3000");
                    skusToQuery.add("full_course");

                    SkuQueryListener queryResponse = new SkuQueryListener(adfreeextra.this);
                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skusToQuery).setType(BillingClient.SkuType.INAPP).build();
                    billingClient.querySkuDetailsAsync(params, queryResponse);
                }
            }

            @Override
            public final void onBillingServiceDisconnected() {
                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(adfreeextra.this);
                    alert.setCancelable(false);
                    alert.setPositiveButton(getString(R.string.ok), new DismissDialogListener2());
                    AlertDialog dialog = alert.create();
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.imgtxtalert, null);
                    dialog.setView(dialogLayout);
                    ImageView alertImage = (ImageView) dialogLayout.findViewById(R.id.img);
                    TextView alertText = (TextView) dialogLayout.findViewById(R.id.txt);
                    alertImage.setImageDrawable(ContextCompat.getDrawable(adfreeextra.this, R.drawable.wifiico));
                    alertText.setText(getString(R.string.slowconn));
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                }
            }
        });

    }

    /**
     * Shows a product id as owned: its buy button is hidden and its price label reads purchased.
     * "full_adfree" marks every course plus the bundle, and unknown ids change nothing. It only
     * touches views, so callers write the prefs flag themselves and must call it on the UI thread.
     */
    public static void markPurchased(final adfreeextra mypage, String productId) {
        if (productId.equals("basic_full")) {
            mypage.basicButton.setVisibility(View.GONE);
            mypage.basicPrice.setText(mypage.getString(R.string.purchased));
        } else if (productId.equals("print_full")) {
            mypage.printButton.setVisibility(View.GONE);
            mypage.printPrice.setText(mypage.getString(R.string.purchased));
        } else if (productId.equals("animation2_full")) {
            mypage.animationButton.setVisibility(View.GONE);
            mypage.animationPrice.setText(mypage.getString(R.string.purchased));
        } else if (productId.equals("interior_full")) {
            mypage.interiorButton.setVisibility(View.GONE);
            mypage.interiorPrice.setText(mypage.getString(R.string.purchased));
        } else if (productId.equals("cmd_full") || productId.equals("full_adfree")) {
            if (productId.equals("cmd_full")) {
                mypage.commandButton.setVisibility(View.GONE);
                mypage.commandPrice.setText(mypage.getString(R.string.purchased));
            }

            if (productId.equals("full_adfree")) {
                mypage.fullOffButton.setVisibility(View.GONE);
                mypage.fullPriceBadge.setVisibility(View.GONE);
                mypage.fullPrice.setText(mypage.getString(R.string.purchased));
                mypage.basicButton.setVisibility(View.GONE);
                mypage.basicPrice.setText(mypage.getString(R.string.purchased));
                mypage.printButton.setVisibility(View.GONE);
                mypage.printPrice.setText(mypage.getString(R.string.purchased));
                mypage.animationButton.setVisibility(View.GONE);
                mypage.animationPrice.setText(mypage.getString(R.string.purchased));
                mypage.interiorButton.setVisibility(View.GONE);
                mypage.interiorPrice.setText(mypage.getString(R.string.purchased));
                mypage.commandButton.setVisibility(View.GONE);
                mypage.commandPrice.setText(mypage.getString(R.string.purchased));
            }
        }
    }

    @Override
    public final void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Repaints ownership from prefs first, so the screen is right before any network reply
     * arrives. It then asks the billing client for owned purchases and checks each with the
     * server. showHalfPrices runs after the full-flag checks and only re-shows courses whose full
     * flag is false.
     */
    @Override
    public final void onResume() {
        if (prefs.getBoolean("basic_full", false)) {
            basicButton.setVisibility(View.GONE);
            basicPrice.setText(getString(R.string.purchased));
        }
        if (prefs.getBoolean("print_full", false)) {
            printButton.setVisibility(View.GONE);
            printPrice.setText(getString(R.string.purchased));
        }
        if (prefs.getBoolean("animation2_full", false)) {
            animationButton.setVisibility(View.GONE);
            animationPrice.setText(getString(R.string.purchased));
        }
        if (prefs.getBoolean("interior_full", false)) {
            interiorButton.setVisibility(View.GONE);
            interiorPrice.setText(getString(R.string.purchased));
        }
        if (prefs.getBoolean("cmd_full", false)) {
            commandButton.setVisibility(View.GONE);
            commandPrice.setText(getString(R.string.purchased));
        }
        // The bundle flag overrides the per-course flags: when it is true, every buy button is
        // hidden.
        final boolean fullpurchased = prefs.getBoolean("full_adfree", false);

        if (fullpurchased == true) {
            fullOffButton.setVisibility(View.GONE);
            fullPriceBadge.setVisibility(View.GONE);
            fullPrice.setText(getString(R.string.purchased));
            basicButton.setVisibility(View.GONE);
            basicPrice.setText(getString(R.string.purchased));
            printButton.setVisibility(View.GONE);
            printPrice.setText(getString(R.string.purchased));
            animationButton.setVisibility(View.GONE);
            animationPrice.setText(getString(R.string.purchased));
            interiorButton.setVisibility(View.GONE);
            interiorPrice.setText(getString(R.string.purchased));
            commandButton.setVisibility(View.GONE);
            commandPrice.setText(getString(R.string.purchased));
        }
        // halfSku is null until assigned, so this may do nothing on the first resume; each
        // activation below calls it again.
        showHalfPrices();
        // Returns purchases that are still owned and not consumed. Code 0 with a list checks each
        // one, code 1 shows the canceled toast, and other results are ignored.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public final void onQueryPurchasesResponse(BillingResult billingResult, final List<Purchase> list) {
                final int responseCode = billingResult.getResponseCode();
                if (responseCode == 0 && list != null) {
                    for (final Purchase purchase : list) {
                        // Same server check as the refresh button, but here a match also consumes
                        // the purchase, and a mismatch falls back to handlePurchase.
                        Thread checkActThread = new Thread() {
                            public final void run() {
                                try {
                                    final JSONObject dataPost = new JSONObject();
                                    ///DATA TO be SENT
                                    String postone = "SDsaSFAfFg";
                                    String posttwo = "wkgEggqW";
                                    String lineone = "YOUR_API_SECRET";
                                    String linetwo = purchase.getPurchaseToken();

                                    dataPost.put(postone, lineone);
                                    dataPost.put(posttwo, linetwo);
                                    String message = dataPost.toString();
                                    URL urltosend = new URL("https://www.vendor.example/app-support/rcbillwr351f.php");
                                    HttpURLConnection conn = (HttpURLConnection) urltosend.openConnection();
                                    conn.setDoOutput(true);
                                    conn.setDoInput(true);
                                    conn.setUseCaches(false);
                                    conn.setRequestMethod("POST");
                                    conn.setReadTimeout(10000);
                                    conn.setConnectTimeout(10000);
                                    conn.setFixedLengthStreamingMode(message.getBytes().length);
                                    //make some HTTP header nicety
                                    conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                                    conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                                    conn.connect();
                                    //open
                                    OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                                    //setup send
                                    os.write(message.getBytes());
                                    os.flush();
                                    InputStream instream = conn.getInputStream();
                                    BufferedReader datain = new BufferedReader(new InputStreamReader(instream));
                                    StringBuilder readbuild = new StringBuilder();
                                    String responsearray;
                                    while ((responsearray = datain.readLine()) != null) {
                                        readbuild.append(responsearray);
                                    }
                                    responsearray = readbuild.toString().trim();
                                    JSONObject readObject = new JSONObject(responsearray);
                                    os.close();
                                    instream.close();
                                    conn.disconnect();

                                    if (purchase.getPurchaseToken().equals(readObject.getString("jHYGsdfGu"))) {
                                        final String productKey = (readObject.getString("jASsF")).trim();
                                        if (productKey != null) {
                                            if (!productKey.matches("")) {
                                                // The flag is written on this background thread
                                                // before the UI update is posted, so showHalfPrices
                                                // sees the new value.
                                                prefs.edit().putBoolean(productKey, true).commit();
                                                runOnUiThread(new Runnable() {
                                                    public final void run() {

                                                        markPurchased(adfreeextra.this, productKey);
                                                        showHalfPrices();
                                                    }
                                                });
                                                // Consuming only after the flag is committed means
                                                // that once the purchase leaves the owned list, the
                                                // prefs flag is the only record of it.
                                                final String token = purchase.getPurchaseToken();
                                                if (token == null) {
                                                    throw new IllegalArgumentException("Purchase token must be set");
                                                }
                                                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
                                                NoopConsumeListener listener = new NoopConsumeListener();
                                                billingClient.consumeAsync(consumeParams, listener);
                                            }
                                        }
                                    } else {
                                        // A reply for a different token falls back to
                                        // handlePurchase. That acts only on purchase state 1,
                                        // starting AdFreePurchaseThread and consuming the
                                        // purchase.
                                        handlePurchase(adfreeextra.this, purchase);
                                    }
                                } catch (IOException | JSONException | RuntimeException e) {

                                }
                                Thread.currentThread().interrupt();
                                super.run();
                            }
                        };
                        checkActThread.start();
                    }
                } else if (responseCode == 1) {
                    runOnUiThread(new Runnable() {
                        public final void run() {
                            Toast.makeText(adfreeextra.this, getString(R.string.canceled), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        super.onResume();
    }

    /**
     * Re-shows the buy button, priced from halfSku, for each course whose half flag is true and
     * full flag false. Example: print_half true and print_full false make printButton visible and
     * set printPrice to halfSku.getPrice(); startPurchase then launches halfSku for print. Basic
     * has no half flag and is never touched here, and nothing happens while halfSku is null.
     */
    public final void showHalfPrices() {
        if (halfSku != null) {
            String halfprice = halfSku.getPrice();
            if (!prefs.getBoolean("print_full", false) && prefs.getBoolean("print_half", false)) {
                printButton.setVisibility(View.VISIBLE);
                printPrice.setText(halfprice);
            }
            if (!prefs.getBoolean("animation2_full", false) && prefs.getBoolean("animation2_half", false)) {
                animationButton.setVisibility(View.VISIBLE);
                animationPrice.setText(halfprice);
            }
            if (!prefs.getBoolean("interior_full", false) && prefs.getBoolean("interior_half", false)) {
                interiorButton.setVisibility(View.VISIBLE);
                interiorPrice.setText(halfprice);
            }
            if (!prefs.getBoolean("cmd_full", false) && prefs.getBoolean("cmd_half", false)) {
                commandButton.setVisibility(View.VISIBLE);
                commandPrice.setText(halfprice);
            }
        }
    }

}
