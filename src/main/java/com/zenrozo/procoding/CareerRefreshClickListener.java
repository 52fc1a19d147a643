/*
 * Retry action for a failed bytes load. It hides the retry layout, shows the spinner, clears
 * bytesLoadFailed and starts CareerFetchThread. The flag is cleared before the thread starts
 * because the thread's done runnable reads it to choose what to show.
 */
package com.zenrozo.procoding;

import android.view.View;

final class CareerRefreshClickListener implements View.OnClickListener {

    final extrahome2 activity;

    CareerRefreshClickListener(extrahome2 procodingp) {
        this.activity = procodingp;
    }

    @Override
    public void onClick(View view) {
        activity.loadLayout.setVisibility(View.GONE);
        activity.loadProgress.setVisibility(View.VISIBLE);
        activity.bytesLoadFailed = false;
        new CareerFetchThread(this).start();
    }
}
