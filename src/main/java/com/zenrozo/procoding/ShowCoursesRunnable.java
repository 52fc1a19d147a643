/*
 * Posted by CourseFetchThread after a damaged cache is downloaded again. On the UI thread it sets
 * a horizontal layout manager and a default animator on the recycler view. It then sets an adapter
 * over the parallel title, bitmap and path arrays.
 */
package com.zenrozo.procoding;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.billing.work.ByteListAdapter;

public final class ShowCoursesRunnable implements Runnable {

    public final CourseFetchThread fetchThread;
    public final String[] titles;
    public final Bitmap[] bitmaps;
    public final String[] paths;

    public ShowCoursesRunnable(CourseFetchThread fetchThread, String[] strings, Bitmap[] bitmaps, String[] strings2) {
        this.fetchThread = fetchThread;
        this.titles = strings;
        this.bitmaps = bitmaps;
        this.paths = strings2;
    }

    @Override
    public final void run() {
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(fetchThread.listener.home.getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fetchThread.listener.home.recyclerView.setLayoutManager(mLayoutManager);
        fetchThread.listener.home.recyclerView.setItemAnimator(new DefaultItemAnimator());
        ByteListAdapter adapter = new ByteListAdapter(fetchThread.listener.home,
                titles, bitmaps, paths);
        fetchThread.listener.home.recyclerView.setAdapter(adapter);
        // This flag stops the click listener from starting CourseFetchBackupThread on a later tap
        // that finds no cache.
        fetchThread.listener.home.bytesListLoaded = true;
    }
}
