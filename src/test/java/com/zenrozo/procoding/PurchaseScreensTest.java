/*
 * Robolectric tests that take each purchase screen through the same order of states: locked,
 * priced, pending, then paid. Each screen uses the billing library's real client with no store
 * connection, so the test itself hands SkuDetails and purchases to the screen's listeners. The buy
 * helper opens a screen, feeds it one SKU and two purchases, and checks the unlock flag in the
 * "procoding" preferences, the price text and the row the course server recorded. The restore test
 * then clears the preferences and swaps in the History client, whose purchase history lets
 * adfreeextra recover the plan for a token bought earlier.
 */
package com.zenrozo.procoding;

import static com.zenrozo.procoding.Steps.idle;
import static com.zenrozo.procoding.Steps.serverState;
import static com.zenrozo.procoding.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import app.billing.work.SkuDetailsHandler2;
import app.billing.work.SkuQueryListener;

import com.android.billingclient.api.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Function;

// The purchase screens with the real billing client and no store: only the test hands them Play's answers.
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest {
    /**
     * Response code 0 is the billing library's OK code, so every answer handed to the screens is a
     * success.
     */
    static final BillingResult OK = BillingResult.newBuilder().setResponseCode(0).build();
    final Context ctx = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = ctx.getSharedPreferences("procoding", Context.MODE_PRIVATE);

    @Test
    public void eachScreenStaysLockedUntilAPurchaseUnlocksAndReportsItsPlan() throws Exception {
        // Each call gives the screen, its caller's action, course, SKU, buy button, unlock key,
        // price view and how to reach its SKU listener, which differs by screen: a factory method,
        // a field, or a new handler bound to the screen.
        buy(moderatebilling.class, null, "android", "moderate_all", R.id.buybut, "androidmoderateadfree", R.id.price, a -> ((moderatebilling) a).newSkuListener());
        buy(advancebilling.class, null, "android", "advance_all", R.id.buybut, "androidadvanceadfree", R.id.price, a -> ((advancebilling) a).newSkuListener());
        buy(extrabilling.class, null, "print", "full_extra", R.id.buybut, "print_full", R.id.price, a -> ((extrabilling) a).skuListener);
        buy(langbilling.class, null, "java", "full_language", R.id.buybut, "java_full", R.id.price, a -> ((langbilling) a).skuListener);
        // Only adfree is opened with the "full_adfree" action, the one langhome's offer sends.
        buy(adfree.class, "full_adfree", "android", "full_course", R.id.foffbut, "full_adfree", R.id.price, a -> ((adfree) a).skuListener);
        buy(adfreelang.class, null, "java", "full_language", R.id.javabut, "java_full", R.id.javaprice, a -> new SkuDetailsHandler2((adfreelang) a));
    }

    @Test
    public void adfreeextraRestoresThePlanTheServerRecordedForAToken() throws Exception {
        String token = buy(adfreeextra.class, null, "print", "full_extra", R.id.printbut, "print_full", R.id.printprice, a -> new SkuQueryListener((adfreeextra) a));
        // Clearing the preferences removes the unlock flag, so only the restore can set it again.
        prefs.edit().clear().commit();
        adfreeextra screen = Robolectric.buildActivity(adfreeextra.class).setup().get();
        // History replaces the screen's billing client before the refresh, so the restore sees
        // just the token bought above.
        screen.billingClient = new History(token);
        screen.findViewById(R.id.refreshbut).performClick();
        waitFor(() -> prefs.getBoolean("print_full", false));
        // Idling runs the posted price update once the flag is stored.
        idle();
        assertEquals("Purchased", ((TextView) screen.findViewById(R.id.printprice)).getText().toString());
    }

    // Opens the screen with its caller's Intent (settings, a locked chapter, a "full_adfree" offer), checks it stays locked,
    // hands it the plan's SkuDetails, taps buy and hands it the purchase; returns the purchase token.
    String buy(Class<? extends Activity> cls, String action, String course, String sku, int buyId, String key, int priceId,
               Function<Activity, SkuDetailsResponseListener> skuListener) throws Exception {
        // Clearing first keeps one screen's unlock flag from leaking into the next call.
        prefs.edit().clear().putString("course", course).commit();
        Activity screen = Robolectric.buildActivity(cls, new Intent(ctx, cls).setAction(action)).setup().get();
        idle();
        TextView price = screen.findViewById(priceId);
        View buyButton = screen.findViewById(buyId);
        assertFalse(prefs.getBoolean(key, false));
        assertNotEquals("Purchased", price.getText().toString());
        // Before any price arrives, the buy button must be hidden or disabled; the class name
        // labels a failure.
        assertFalse(cls.getSimpleName(), buyButton.isShown() && buyButton.isEnabled());

        // The price goes through the listener the caller picked, and idling applies it before the
        // buy tap.
        skuListener.apply(screen).onSkuDetailsResponse(OK, List.of(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"$9\"}")));
        idle();
        buyButton.performClick();
        // SKU plus nanoTime keeps the token unique per run.
        String token = sku + System.nanoTime();
        // Every screen must expose a public field named purchaseListener; getField throws
        // NoSuchFieldException otherwise.
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) cls.getField("purchaseListener").get(screen);
        // A pending purchase (state 4) unlocks and reports nothing; the paid one (state 0) does.
        listener.onPurchasesUpdated(OK, List.of(purchase(token + "p", sku, 4)));
        idle();
        assertFalse(cls.getSimpleName(), prefs.getBoolean(key, false));
        listener.onPurchasesUpdated(OK, List.of(purchase(token, sku, 0)));
        // Waiting on the token followed by a tab cannot be satisfied by the pending purchase,
        // whose token is the same text plus "p".
        waitFor(() -> recorded().contains(token + "\t"));
        // The recorded row holds the token, a fixed second field, the SKU and the unlock key,
        // ended by a newline.
        assertTrue(cls.getSimpleName(), recorded().contains(token + "\t14-Nov-2023\t" + sku + "\t" + key + "\n"));
        assertFalse(recorded().contains(token + "p\t"));
        assertTrue(prefs.getBoolean(key, false));
        assertEquals(cls.getSimpleName(), "Purchased", price.getText().toString());
        return token;
    }

    /**
     * Builds a purchase from Play's JSON form with the given state, an order id derived from the
     * token and a fixed purchase time.
     */
    static Purchase purchase(String token, String sku, int state) throws org.json.JSONException {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state
                + ",\"purchaseTime\":1699963200000,\"productId\":\"" + sku + "\"}", "");
    }

    // What the course server kept of the purchase reports it was sent.
    static String recorded() {
        return serverState("purchases.tsv");
    }

    // Play's side of a restore: hands the screen's history listener the one bought token.
    static class History extends BillingClient {
        final String token;
        History(String token) { this.token = token; }
        public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) {
            try {
                // The listener is called at once, on the calling thread, with a single record
                // carrying only the token.
                l.onPurchaseHistoryResponse(OK, List.of(new PurchaseHistoryRecord("{\"purchaseToken\":\"" + token + "\"}", "")));
            } catch (org.json.JSONException e) {
                // The JSON is built right here, so a parse error is turned into an AssertionError
                // that fails the test.
                throw new AssertionError(e);
            }
        }
        /**
         * 2 is the library's CONNECTED state, matching isReady returning true.
         */
        public int getConnectionState() { return 2; }
        public boolean isReady() { return true; }
        public BillingResult isFeatureSupported(String f) { return OK; }
        public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return OK; }
        public Purchase.PurchasesResult queryPurchases(String t) { return null; }
        public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { }
        public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
        public void endConnection() { }
        public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
        public void queryPurchasesAsync(String t, PurchasesResponseListener l) { }
        public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { }
        public void startConnection(BillingClientStateListener l) { }
    }
}
