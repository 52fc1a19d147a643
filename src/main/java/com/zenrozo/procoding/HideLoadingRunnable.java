package com.zenrozo.procoding;

import android.view.View;

/**
 * Posted by CourseFetchThread after any list post, so the UI queue runs it after the adapter is
 * set.
 */
public final class HideLoadingRunnable implements Runnable {

    public final CourseFetchThread fetchThread;

    public HideLoadingRunnable(CourseFetchThread fetchThread) {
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
