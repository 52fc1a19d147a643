/*
 * Handles the product-details response from the billing library. For each known product ID, the
 * details are stored on the activity and a price update is posted to the UI thread. Product IDs
 * that match none of the branches are skipped.
 */
package app.billing.work;

import android.graphics.Paint;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenrozo.procoding.adfreelang;

import java.util.List;

public final class SkuDetailsHandler2 implements SkuDetailsResponseListener {
    public final adfreelang adFree;

    public SkuDetailsHandler2(adfreelang activity) {
        adFree = activity;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A failed request or a null list returns before the loop, leaving every stored SkuDetails
        // field unchanged.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) return;
        for (SkuDetails skuDetails : skuDetailsList) {
            // Products are matched by exact ID; an ID that appears more than once overwrites the
            // earlier details.
            String sku = skuDetails.getSku();
            if ("product_100".equals(sku)) {
                adFree.basicSku = skuDetails;
                // The billing callback may arrive off the main thread, so view access is posted
                // with runOnUiThread. The loop variable is effectively final and can be captured.
                adFree.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean fullAdfree = adFree.prefs.getBoolean("full_adfree", false);
                        // the condition is constant false, so the price is never shown
                        if (1 == 0 && !adFree.prefs.getBoolean("basic_full", false)) {
                            adFree.basicButton.setVisibility(View.VISIBLE);
                            adFree.basicPrice.setText(skuDetails.getPrice());
                        }
                    }
                });
            } else if ("full_language".equals(sku)) {
                adFree.fullSku = skuDetails;
                final String price = skuDetails.getPrice();
                adFree.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean fullAdfree = adFree.prefs.getBoolean("full_adfree", false);
                        if (1 == 0) {
                            boolean javaFull = adFree.prefs.getBoolean("java_full", false);
                            boolean javaHalf = adFree.prefs.getBoolean("java_half", false);
                            if (!javaFull && !javaHalf) {
                                adFree.javaButton.setVisibility(View.VISIBLE);
                                adFree.javaPrice.setText(price);
                            }

                            boolean pythonFull = adFree.prefs.getBoolean("python_full", false);
                            boolean pythonHalf = adFree.prefs.getBoolean("python_half", false);
                            if (!pythonFull && !pythonHalf) {
                                adFree.pythonButton.setVisibility(View.VISIBLE);
                                adFree.pythonPrice.setText(price);
                            }

                            boolean cppFull = adFree.prefs.getBoolean("cpp_full", false);
                            boolean cppHalf = adFree.prefs.getBoolean("cpp_half", false);
                            if (!cppFull && !cppHalf) {
                                adFree.cppButton.setVisibility(View.VISIBLE);
                                adFree.cppPrice.setText(price);
                            }

                            boolean jsFull = adFree.prefs.getBoolean("jslang_full", false);
                            boolean jsHalf = adFree.prefs.getBoolean("jslang_half", false);
                            if (!jsFull && !jsHalf) {
                                adFree.jsButton.setVisibility(View.VISIBLE);
                                adFree.jsPrice.setText(price);
                            }

                            boolean cFull = adFree.prefs.getBoolean("clang_full", false);
                            boolean cHalf = adFree.prefs.getBoolean("clang_half", false);
                            if (!cFull && !cHalf) {
                                adFree.cButton.setVisibility(View.VISIBLE);
                                adFree.cPrice.setText(price);
                            }

                            boolean cssFull = adFree.prefs.getBoolean("csslang_full", false);
                            boolean cssHalf = adFree.prefs.getBoolean("csslang_half", false);
                            if (!cssFull && !cssHalf) {
                                adFree.cssButton.setVisibility(View.VISIBLE);
                                adFree.cssPrice.setText(price);
                            }

                            boolean htmlFull = adFree.prefs.getBoolean("htmllang_full", false);
                            boolean htmlHalf = adFree.prefs.getBoolean("htmllang_half", false);
                            if (!htmlFull && !htmlHalf) {
                                adFree.htmlButton.setVisibility(View.VISIBLE);
                                adFree.htmlPrice.setText(price);
                            }
                        }
                    }
                });
            } else if ("half_language".equals(sku)) {
                adFree.halfSku = skuDetails;
                final String priceHalf = skuDetails.getPrice();
                adFree.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean fullAdfree = adFree.prefs.getBoolean("full_adfree", false);
                        if (1 == 0) {
                            boolean javaNotFull = !adFree.prefs.getBoolean("java_full", false);
                            if (javaNotFull && adFree.prefs.getBoolean("java_half", false)) {
                                adFree.javaButton.setVisibility(View.VISIBLE);
                                adFree.javaPrice.setText(priceHalf);
                            }

                            if (!adFree.prefs.getBoolean("python_full", false) && adFree.prefs.getBoolean("python_half", false)) {
                                adFree.pythonButton.setVisibility(View.VISIBLE);
                                adFree.pythonPrice.setText(priceHalf);
                            }

                            if (!adFree.prefs.getBoolean("cpp_full", false) && adFree.prefs.getBoolean("cpp_half", false)) {
                                adFree.cppButton.setVisibility(View.VISIBLE);
                                adFree.cppPrice.setText(priceHalf);
                            }

                            if (!adFree.prefs.getBoolean("jslang_full", false) && adFree.prefs.getBoolean("jslang_half", false)) {
                                adFree.jsButton.setVisibility(View.VISIBLE);
                                adFree.jsPrice.setText(priceHalf);
                            }

                            if (!adFree.prefs.getBoolean("clang_full", false) && adFree.prefs.getBoolean("clang_half", false)) {
                                adFree.cButton.setVisibility(View.VISIBLE);
                                adFree.cPrice.setText(priceHalf);
                            }

                            if (!adFree.prefs.getBoolean("csslang_full", false) && adFree.prefs.getBoolean("csslang_half", false)) {
                                adFree.cssButton.setVisibility(View.VISIBLE);
                                adFree.cssPrice.setText(priceHalf);
                            }

                            if (!adFree.prefs.getBoolean("htmllang_full", false) && adFree.prefs.getBoolean("htmllang_half", false)) {
                                adFree.htmlButton.setVisibility(View.VISIBLE);
                                adFree.htmlPrice.setText(priceHalf);
                            }
                        }
                    }
                });
            } else if ("full_3000".equals(sku)) {
                // Unlike the other products, full_3000 has no field on the activity, so its
                // details are used only inside the posted runnable.
                adFree.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean fullAdfree = adFree.prefs.getBoolean("full_adfree", false);
                        if (1 == 0) {
                            adFree.fullPriceBefore.setText(skuDetails.getPrice());
                            adFree.fullPriceBefore.setPaintFlags(adFree.fullPriceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                });
            } else if ("full_course".equals(sku)) {
                adFree.fullAdfreeSku = skuDetails;
                adFree.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean fullAdfree = adFree.prefs.getBoolean("full_adfree", false);
                        if (1 == 0) {
                            adFree.fullPrice.setText(skuDetails.getPrice());
                            adFree.fullOffButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }
}
