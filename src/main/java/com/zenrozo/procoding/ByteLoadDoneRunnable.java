/*
 * Runs on the UI thread as the last step of ByteLoadThread. It shows the retry layout when
 * bytesLoadFailed is set and hides it otherwise. The progress spinner is hidden in both cases.
 */
package com.zenrozo.procoding;

import android.view.View;

final class ByteLoadDoneRunnable implements Runnable {

    final ByteLoadThread thread;

    ByteLoadDoneRunnable(ByteLoadThread byteLoadThread) {
        this.thread = byteLoadThread;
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
