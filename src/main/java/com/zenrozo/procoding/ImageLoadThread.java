/*
 * Decodes the photo at the activity's imageUri off the main thread and shows it on cameraButton,
 * hiding progressCamera. Any exception or OutOfMemoryError only hides the progress. The activity's
 * imageUri must be set before start() is called.
 */
package com.zenrozo.procoding;

import android.provider.MediaStore;
import android.view.View;

public final class ImageLoadThread extends Thread {
    public final com.zenrozo.procoding.CameraResultListener holder;

    public ImageLoadThread(com.zenrozo.procoding.CameraResultListener holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        try {
            // Decoding a full-size photo can run out of memory, so OutOfMemoryError is caught
            // alongside Exception below.
            holder.activity.pendingBitmap = MediaStore.Images.Media.getBitmap(holder.activity.getContentResolver(), holder.activity.imageUri);
            if (holder.activity.pendingBitmap != null) {
                // Views may only be changed on the UI thread, so the update is posted there.
                holder.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        holder.activity.cameraButton.setImageBitmap(holder.activity.pendingBitmap);
                        holder.activity.progressCamera.setVisibility(View.GONE);
                    }
                });
            }

        } catch (Exception | OutOfMemoryError e) {
            // A photo that cannot be read leaves the button's image as it was and hides the
            // progress.
            holder.activity.runOnUiThread(new Runnable() {
                public final void run() {
                    holder.activity.progressCamera.setVisibility(View.GONE);
                }
            });
        }

        Thread.currentThread().interrupt();
        super.run();
    }
}
