package com.zenrozo.procoding;

import android.view.View;

/**
 * Hides the progress indicator once a CourseFetchThread has finished.
 */
public final class HideLoadingAltRunnable implements Runnable {

    public final CourseFetchThread fetchThread;

    public HideLoadingAltRunnable(CourseFetchThread fetchThread) {
        this.fetchThread = fetchThread;
    }

    @Override
    public final void run() {
        // bytesLoadFailed marks a failed fetch or an empty list, so the load layout stays visible
        // then.
        if (fetchThread.listener.home.bytesLoadFailed) {
            fetchThread.listener.home.loadLayout.setVisibility(View.VISIBLE);
        } else {
            fetchThread.listener.home.loadLayout.setVisibility(View.GONE);
        }
        fetchThread.listener.home.loadProgress.setVisibility(View.GONE);
    }
}
