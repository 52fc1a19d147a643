package com.zenrozo.procoding;

import android.view.View;

/**
 * Posted by CourseFetchBackupThread after any list post, so the UI queue runs it after the adapter
 * is set.
 */
public final class HideLoadingBackupRunnable implements Runnable {

    public final CourseFetchBackupThread fetchThread;

    public HideLoadingBackupRunnable(CourseFetchBackupThread fetchThread) {
        this.fetchThread = fetchThread;
    }

    @Override
    public final void run() {
        // bytesLoadFailed marks a failed fetch or an empty list, so the load layout stays visible
        // in those cases.
        if (fetchThread.listener.home.bytesLoadFailed) {
            fetchThread.listener.home.loadLayout.setVisibility(View.VISIBLE);
        } else {
            fetchThread.listener.home.loadLayout.setVisibility(View.GONE);
        }
        fetchThread.listener.home.loadProgress.setVisibility(View.GONE);
    }
}
