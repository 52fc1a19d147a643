/*
 * Final UI step of ByteReloadThread. It shows the retry layout when bytesLoadFailed is set and
 * hides it otherwise, then hides the progress spinner in both cases.
 */
package com.zenrozo.procoding;

import android.view.View;

final class ByteReloadDoneRunnable implements Runnable {

    final ByteReloadThread thread;

    ByteReloadDoneRunnable(ByteReloadThread byteReloadThread) {
        this.thread = byteReloadThread;
    }

    @Override
    public void run() {
        if (thread.listener.activity.bytesLoadFailed) {
            thread.listener.activity.loadLayout.setVisibility(View.VISIBLE);
        } else {
            thread.listener.activity.loadLayout.setVisibility(View.GONE);
        }
        thread.listener.activity.loadProgress.setVisibility(View.GONE);
    }
}
