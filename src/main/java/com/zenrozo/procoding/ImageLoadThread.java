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
            holder.activity.pendingBitmap = MediaStore.Images.Media.getBitmap(holder.activity.getContentResolver(), holder.activity.imageUri);
            if (holder.activity.pendingBitmap != null) {
                holder.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        holder.activity.cameraButton.setImageBitmap(holder.activity.pendingBitmap);
                        holder.activity.progressCamera.setVisibility(View.GONE);
                    }
                });
            }

        } catch (Exception e) {

        }

        Thread.currentThread().interrupt();
        super.run();
    }
}
