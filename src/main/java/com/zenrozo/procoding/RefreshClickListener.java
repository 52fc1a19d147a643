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
        // Clears loadFailed before starting, since a load only ever sets it to true.
        activity.loadingLayout.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.loadFailed = false;
        ChapterLoadThread t = new ChapterLoadThread(this);
        t.start();
    }
}
