/*
 * Receives the sku details that adfreeextra queried and keeps them on the activity by sku id. On
 * the UI thread it then reveals buy buttons and prices. It shows nothing when all courses
 * (full_adfree) are already bought. The basic plan shows unless basic_full is set. Each extra
 * course shows at the full_extra price unless its _full or _half flag is set. Then the half prices
 * are refreshed and the all-courses offer appears.
 */
package app.billing.work;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenrozo.procoding.adfreeextra;

import java.util.List;

// Keeps the extra courses' SkuDetails on adfreeextra and shows the price and buy button of each
// plan not bought yet.
public final class SkuQueryListener implements SkuDetailsResponseListener {
    public final adfreeextra activity;

    public SkuQueryListener(adfreeextra activity) {
        this.activity = activity;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        // Code 0 is the billing library's OK; on failure or a null list every button keeps its
        // layout visibility.
        if (billingResult.getResponseCode() != 0 || list == null) {
            return;
        }
        for (SkuDetails details : list) {
            String sku = details.getSku();
            if ("product_100".equals(sku)) {
                // Unknown skus are ignored; a sku missing from the reply leaves its field as it
                // was, possibly null.
                activity.basicSku = details;
            } else if ("full_extra".equals(sku)) {
                activity.fullSku = details;
            } else if ("half_extra".equals(sku)) {
                activity.halfSku = details;
            } else if ("full_course".equals(sku)) {
                activity.fullAdfreeSku = details;
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (activity.prefs.getBoolean("full_adfree", false)) {
                    // Once full_adfree is bought, no plan's button or price is revealed at all.
                    return;
                }
                if (activity.basicSku != null && !activity.prefs.getBoolean("basic_full", false)) {
                    activity.basicButton.setVisibility(View.VISIBLE);
                    activity.basicPrice.setText(activity.basicSku.getPrice());
                }
                // The three arrays are parallel: index i of courses, buttons and prices must name
                // the same course, so they must be changed together.
                String[] courses = {"print", "animation2", "interior", "cmd"};
                Button[] buttons = {activity.printButton, activity.animationButton, activity.interiorButton, activity.commandButton};
                TextView[] prices = {activity.printPrice, activity.animationPrice, activity.interiorPrice, activity.commandPrice};
                for (int i = 0; i < courses.length; i++) {
                    // Example: for "print" the button shows only when neither print_full nor
                    // print_half is true; with print_half set, the half price comes from
                    // showHalfPrices instead.
                    if (activity.fullSku != null && !activity.prefs.getBoolean(courses[i] + "_full", false) && !activity.prefs.getBoolean(courses[i] + "_half", false)) {
                        buttons[i].setVisibility(View.VISIBLE);
                        // Every extra course shows the same full_extra price.
                        prices[i].setText(activity.fullSku.getPrice());
                    }
                }
                activity.showHalfPrices();
                // The all-courses offer appears whenever its details arrived, whatever single
                // courses were bought.
                if (activity.fullAdfreeSku != null) {
                    activity.fullOffButton.setVisibility(View.VISIBLE);
                    activity.fullPrice.setText(activity.fullAdfreeSku.getPrice());
                }
            }
        });
    }
}
