/*
 * Hides refer's loadLayout; it touches a view, so it has to run on the UI thread.
 */
package app.billing.work;

import android.view.View;

import com.zenrozo.procoding.refer;

public final class HideViewRunnable implements Runnable {

    public final refer screen;

    public HideViewRunnable(refer activity) {
        screen = activity;
    }

    @Override
    public void run() {
        screen.loadLayout.setVisibility(View.GONE);
    }
}
