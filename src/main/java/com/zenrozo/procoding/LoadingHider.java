package com.zenrozo.procoding;

import android.view.View;

/**
 * Ends a refresh on the UI thread. The loading layout shows only on failure; the progress bar
 * always hides, and the activity may start its next load.
 */
public final class LoadingHider implements Runnable {

    public final ChapterLoadThread loadThread;

    public LoadingHider(ChapterLoadThread loadThread) {
        this.loadThread = loadThread;
    }

    @Override
    public final void run() {
        if (loadThread.listener.activity.loadFailed) {
            loadThread.listener.activity.loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadThread.listener.activity.loadingLayout.setVisibility(View.GONE);
        }
        loadThread.listener.activity.progressBar.setVisibility(View.GONE);
        loadThread.listener.activity.loading = false;
    }
}
