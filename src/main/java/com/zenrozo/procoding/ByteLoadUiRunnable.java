/*
 * Puts a downloaded list into the activity's RecyclerView on the UI thread. It sets a horizontal
 * LinearLayoutManager, a DefaultItemAnimator and an ExtrasListAdapter built from three parallel
 * arrays, then sets bytesListLoaded. Index i of names, bitmaps and paths describes one item, and
 * bitmaps may hold null where an image failed.
 */
package com.zenrozo.procoding;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.billing.work.ExtrasListAdapter;

final class ByteLoadUiRunnable implements Runnable {

    final ByteLoadThread thread;
    final String[] names;
    final Bitmap[] bitmaps;
    final String[] paths;

    ByteLoadUiRunnable(ByteLoadThread byteLoadThread, String[] strArr, Bitmap[] bitmapArr, String[] strArr2) {
        this.thread = byteLoadThread;
        this.names = strArr;
        this.bitmaps = bitmapArr;
        this.paths = strArr2;
    }

    @Override
    public void run() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(thread.listener.activity.getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thread.listener.activity.recyclerView.setLayoutManager(linearLayoutManager);
        thread.listener.activity.recyclerView.setItemAnimator(new DefaultItemAnimator());
        thread.listener.activity.recyclerView.setAdapter(new ExtrasListAdapter(thread.listener.activity, names, bitmaps, paths));
        // From here on, a bytes click with an empty cache fetches nothing.
        thread.listener.activity.bytesListLoaded = true;
    }
}
