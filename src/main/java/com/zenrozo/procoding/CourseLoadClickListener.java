/*
 * Retries the bytes fetch on home2: it hides the retry layout, shows the progress bar and starts a
 * new CourseFetchThread.
 */
package com.zenrozo.procoding;

import android.view.View;

/**
 * Refresh for the bytes list after a failed load.
 */
public class CourseLoadClickListener implements View.OnClickListener {
    public final home2 home;

    public CourseLoadClickListener(home2 home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        // Clears the failure flag before starting, so HideLoadingRunnable reflects only this
        // attempt.
        home.loadLayout.setVisibility(View.GONE);
        home.loadProgress.setVisibility(View.VISIBLE);
        home.bytesLoadFailed = false;
        // The fetch runs on its own thread; CourseClickListener is passed to it with the same
        // home2.
        new CourseFetchThread(new CourseClickListener(home)).start();
    }
}
