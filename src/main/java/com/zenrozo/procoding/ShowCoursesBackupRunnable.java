package com.zenrozo.procoding;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.billing.work.ByteListAdapter;

/**
 * Posted to the UI thread by CourseFetchBackupThread once the list is parsed; Android views may
 * only be changed on that thread.
 */
public final class ShowCoursesBackupRunnable implements Runnable {

    public final CourseFetchBackupThread fetchThread;
    public final String[] val$titles;
    public final Bitmap[] val$bitmaps;
    public final String[] val$paths;

    public ShowCoursesBackupRunnable(CourseFetchBackupThread fetchThread, String[] strings, Bitmap[] bitmaps, String[] strings2) {
        this.fetchThread = fetchThread;
        val$titles = strings;
        val$bitmaps = bitmaps;
        this.val$paths = strings2;
    }

    @Override
    public final void run() {
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(fetchThread.listener.home.getApplicationContext());
        mLayoutManager.setOrientation(0);
        fetchThread.listener.home.recyclerView.setLayoutManager(mLayoutManager);
        fetchThread.listener.home.recyclerView.setItemAnimator(new DefaultItemAnimator());
        ByteListAdapter adapter = new ByteListAdapter(fetchThread.listener.home,
                val$titles, val$bitmaps, val$paths);
        fetchThread.listener.home.recyclerView.setAdapter(adapter);
        // A later click with no cached list checks this flag and skips starting another backup
        // fetch once a list is shown.
        fetchThread.listener.home.bytesListLoaded = true;
    }
}
