package com.zenrozo.procoding;

import android.view.View;

public final class RefreshClickListener implements View.OnClickListener {

    // The activity whose chapter list is reloaded.
    public final chapterextra activity;

    public RefreshClickListener(chapterextra activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // A load still running fills the same lists, so no second one starts beside it.
        if (activity.loading) {
            return;
        }
        // Clears loadFailed before starting, since a load only ever sets it to true.
        activity.loadingLayout.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.loadFailed = false;
        ChapterLoadThread t = new ChapterLoadThread(this);
        activity.loading = true;
        t.start();
    }
}
