/*
 * Builds a ChapterAdapter on the UI thread from the arrays that a ChapterLoadThread copied out of
 * the activity's lists, then installs it on the activity's chapter list. The thread posts it
 * through runOnUiThread once its download has filled those lists. run then restores the saved
 * scroll position, makes the list visible and sets the activity's loaded flag, which lets a later
 * onResume rebuild the list from memory.
 */
package com.zenrozo.procoding;

import android.view.View;

import app.billing.work.ChapterAdapter;

// Shows the chapters loaded by a ChapterLoadThread on the UI thread.
public final class AdapterUpdater implements Runnable {

    /**
     * Used only to reach the activity through its listener; every view, preference and image array
     * that run touches comes from there.
     */
    public final ChapterLoadThread loadThread;

    /**
     * Index i of this array and of each array below describes the same chapter, because the thread
     * filled them in one loop.
     */
    public final Integer[] chapterNumbers;

    public final String doneKey;

    /**
     * The preference key course + phase + "finaldone", which holds the stored progress the
     * statuses were computed from.
     */
    public final String finalDoneKey;

    // SharedPreferences key for the scroll position of the chapter list.
    public final String scrollKey;

    public final Integer[] progressValues;

    public final Boolean[] completedFlags;

    public final Boolean[] activeFlags;

    public final String[] chapterNames;

    public AdapterUpdater(
            ChapterLoadThread loadThread,
            Integer[] chapterNumbers,
            String doneKey,
            String finalDoneKey,
            String scrollKey,
            Integer[] progressValues,
            Boolean[] completedFlags,
            Boolean[] activeFlags,
            String[] chapterNames
    ) {
        this.loadThread = loadThread;
        this.chapterNumbers = chapterNumbers;
        this.doneKey = doneKey;
        this.finalDoneKey = finalDoneKey;
        this.scrollKey = scrollKey;
        this.progressValues = progressValues;
        this.completedFlags = completedFlags;
        this.activeFlags = activeFlags;
        this.chapterNames = chapterNames;
    }

    @Override
    public final void run() {
        ChapterAdapter adapter = new ChapterAdapter(
                loadThread.listener.activity,
                chapterNumbers,
                loadThread.listener.activity.course,
                loadThread.listener.activity.phase,
                doneKey,
                finalDoneKey,
                scrollKey,
                progressValues,
                completedFlags,
                activeFlags,
                chapterNames,
                loadThread.listener.activity.chapterImages
        );
        loadThread.listener.activity.chapterList.setAdapter(adapter);
        // The position is read when run executes, and is 0 when nothing has been stored yet.
        loadThread.listener.activity.chapterList.scrollToPosition(loadThread.listener.activity.prefs.getInt(scrollKey, 0));
        loadThread.listener.activity.chapterList.setVisibility(View.VISIBLE);
        loadThread.listener.activity.loaded = true;
    }
}
