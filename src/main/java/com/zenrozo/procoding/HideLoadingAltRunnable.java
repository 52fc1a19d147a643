package com.zenrozo.procoding;

import android.view.View;

/**
 * Hides the progress indicator once a CourseDownloadThread has finished.
 */
public final class HideLoadingAltRunnable implements Runnable {

    public final CourseDownloadThread fetchThread;

    public HideLoadingAltRunnable(CourseDownloadThread fetchThread) {
        this.fetchThread = fetchThread;
    }

    @Override
    public final void run() {
        // spareFlagE marks a failed fetch or an empty list, so the load layout stays visible then.
        if (fetchThread.owner.home.spareFlagE) {
            fetchThread.owner.home.loadLayout.setVisibility(View.VISIBLE);
        } else {
            fetchThread.owner.home.loadLayout.setVisibility(View.GONE);
        }
        fetchThread.owner.home.loadProgress.setVisibility(View.GONE);
    }
}
