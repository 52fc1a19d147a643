/*
 * Installs the list fetched by CareerFetchThread on the UI thread. It sets a horizontal
 * LinearLayoutManager, a DefaultItemAnimator and an ExtrasListAdapter over the parallel names,
 * bitmaps and paths arrays, where a null bitmap marks a failed image. It then sets
 * bytesListLoaded.
 */
package com.zenrozo.procoding;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.billing.work.ExtrasListAdapter;

final class CareerFetchUiRunnable implements Runnable {

    final CareerFetchThread thread;
    final String[] names;
    final Bitmap[] bitmaps;
    final String[] paths;

    CareerFetchUiRunnable(CareerFetchThread careerFetchThread, String[] strArr, Bitmap[] bitmapArr, String[] strArr2) {
        this.thread = careerFetchThread;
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
        // With this set, a later bytes click on an empty cache shows the panel without fetching.
        thread.listener.activity.bytesListLoaded = true;
    }
}
