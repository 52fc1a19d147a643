/*
 * Hides the two loading layouts of the given screen; as a Runnable, it can be posted to the UI
 * thread or run after a delay.
 */
package app.billing.work;

import android.view.View;

import com.zenrozo.procoding.refer;

public final class HideViewsRunnable implements Runnable {

    public final refer screen;

    public HideViewsRunnable(refer activity) {
        screen = activity;
    }

    @Override
    public void run() {
        screen.loadExtraLayout.setVisibility(View.GONE);
        screen.loadLangLayout.setVisibility(View.GONE);
    }
}
