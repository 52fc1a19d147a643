/*
 * Last UI step of CareerFetchThread. It shows the retry layout if bytesLoadFailed is set and hides
 * it otherwise, and hides the spinner in both cases.
 */
package com.zenrozo.procoding;

import android.view.View;

final class CareerFetchDoneRunnable implements Runnable {

    final CareerFetchThread thread;

    CareerFetchDoneRunnable(CareerFetchThread careerFetchThread) {
        this.thread = careerFetchThread;
    }

    @Override
    public void run() {
        if (thread.listener.activity.bytesLoadFailed) {
            thread.listener.activity.loadLayout.setVisibility(View.VISIBLE);
        } else {
            thread.listener.activity.loadLayout.setVisibility(View.GONE);
        }
        thread.listener.activity.loadProgress.setVisibility(View.GONE);
    }
}
