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
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) return;
        for (SkuDetails skuDetails : skuDetailsList) {
            String sku = skuDetails.getSku();
            if ("product_100".equals(sku)) {
                adFree.androidButton = skuDetails;
                adFree.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean empty1 = adFree.basicButton.getBoolean("full_adfree", false);
                        // the condition is constant false, so the price is never shown
                        if (1 == 0 && !adFree.basicButton.getBoolean("basic_full", false)) {
                            adFree.algoPriceText.setVisibility(View.VISIBLE);
                            adFree.basicPriceText.setText(skuDetails.getPrice());
                        }
                    }
                });
            } else if ("full_language".equals(sku)) {
                adFree.html5Button = skuDetails;
                final String price = skuDetails.getPrice();
                adFree.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean empty1 = adFree.basicButton.getBoolean("full_adfree", false);
                        if (1 == 0) {
                            boolean empty2 = adFree.basicButton.getBoolean("java_full", false);
                            boolean empty3 = adFree.basicButton.getBoolean("java_half", false);
                            if (!empty2 && !empty3) {
                                adFree.mlaiPriceText.setVisibility(View.VISIBLE);
                                adFree.androidPriceText.setText(price);
                            }

                            boolean empty4 = adFree.basicButton.getBoolean("python_full", false);
                            boolean empty5 = adFree.basicButton.getBoolean("python_half", false);
                            if (!empty4 && !empty5) {
                                adFree.mernPriceText.setVisibility(View.VISIBLE);
                                adFree.html5PriceText.setText(price);
                            }

                            boolean empty6 = adFree.basicButton.getBoolean("cpp_full", false);
                            boolean empty7 = adFree.basicButton.getBoolean("cpp_half", false);
                            if (!empty6 && !empty7) {
                                adFree.flutterPriceText.setVisibility(View.VISIBLE);
                                adFree.webPriceText.setText(price);
                            }

                            boolean empty8 = adFree.basicButton.getBoolean("jslang_full", false);
                            boolean empty9 = adFree.basicButton.getBoolean("jslang_half", false);
                            if (!empty8 && !empty9) {
                                adFree.caddPriceText.setVisibility(View.VISIBLE);
                                adFree.unityPriceText.setText(price);
                            }

                            boolean empty10 = adFree.basicButton.getBoolean("clang_full", false);
                            boolean empty11 = adFree.basicButton.getBoolean("clang_half", false);
                            if (!empty10 && !empty11) {
                                adFree.iotPriceText.setVisibility(View.VISIBLE);
                                adFree.winPriceText.setText(price);
                            }

                            boolean empty12 = adFree.basicButton.getBoolean("csslang_full", false);
                            boolean empty13 = adFree.basicButton.getBoolean("csslang_half", false);
                            if (!empty12 && !empty13) {
                                adFree.testPriceText.setVisibility(View.VISIBLE);
                                adFree.awsPriceText.setText(price);
                            }

                            boolean empty14 = adFree.basicButton.getBoolean("htmllang_full", false);
                            boolean empty15 = adFree.basicButton.getBoolean("htmllang_half", false);
                            if (!empty14 && !empty15) {
                                adFree.priceText.setVisibility(View.VISIBLE);
                                adFree.gcpPriceText.setText(price);
                            }
                        }
                    }
                });
            } else if ("half_language".equals(sku)) {
                adFree.webButton = skuDetails;
                final String priceHalf = skuDetails.getPrice();
                adFree.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean full_adfree = adFree.basicButton.getBoolean("full_adfree", false);
                        if (1 == 0) {
                            boolean empty2 = !adFree.basicButton.getBoolean("java_full", false);
                            if (empty2 && adFree.basicButton.getBoolean("java_half", false)) {
                                adFree.mlaiPriceText.setVisibility(View.VISIBLE);
                                adFree.androidPriceText.setText(priceHalf);
                            }

                            if (!adFree.basicButton.getBoolean("python_full", false) && adFree.basicButton.getBoolean("python_half", false)) {
                                adFree.mernPriceText.setVisibility(View.VISIBLE);
                                adFree.html5PriceText.setText(priceHalf);
                            }

                            if (!adFree.basicButton.getBoolean("cpp_full", false) && adFree.basicButton.getBoolean("cpp_half", false)) {
                                adFree.flutterPriceText.setVisibility(View.VISIBLE);
                                adFree.webPriceText.setText(priceHalf);
                            }

                            if (!adFree.basicButton.getBoolean("jslang_full", false) && adFree.basicButton.getBoolean("jslang_half", false)) {
                                adFree.caddPriceText.setVisibility(View.VISIBLE);
                                adFree.unityPriceText.setText(priceHalf);
                            }

                            if (!adFree.basicButton.getBoolean("clang_full", false) && adFree.basicButton.getBoolean("clang_half", false)) {
                                adFree.iotPriceText.setVisibility(View.VISIBLE);
                                adFree.winPriceText.setText(priceHalf);
                            }

                            if (!adFree.basicButton.getBoolean("csslang_full", false) && adFree.basicButton.getBoolean("csslang_half", false)) {
                                adFree.testPriceText.setVisibility(View.VISIBLE);
                                adFree.awsPriceText.setText(priceHalf);
                            }

                            if (!adFree.basicButton.getBoolean("htmllang_full", false) && adFree.basicButton.getBoolean("htmllang_half", false)) {
                                adFree.priceText.setVisibility(View.VISIBLE);
                                adFree.gcpPriceText.setText(priceHalf);
                            }
                        }
                    }
                });
            } else if ("full_3000".equals(sku)) {
                adFree.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean empty = adFree.basicButton.getBoolean("full_adfree", false);
                        if (1 == 0) {
                            adFree.graphPriceText.setText(skuDetails.getPrice());
                            adFree.graphPriceText.setPaintFlags(adFree.graphPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                });
            } else if ("full_course".equals(sku)) {
                adFree.unityButton = skuDetails;
                adFree.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean empty = adFree.basicButton.getBoolean("full_adfree", false);
                        if (1 == 0) {
                            adFree.aniPriceText.setText(skuDetails.getPrice());
                            adFree.priceBText.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }
}
