/*
 * Builds the file name of a saved image from the adapter's course, its phase and the row position.
 * For example, course "java", phase 2 and position 5 give extra_imgs/java25.png under the app's
 * files directory. If that file exists it is decoded off the UI thread, and otherwise the bitmap
 * at images[position] is used.
 */
package app.billing.work;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;

// Shows the lesson's image saved by langhome2, or the listed one when it is not saved, then hides
// the progress bar.
public final class ImageLoaderThread extends Thread {
    public final LangListAdapter adapter;
    public final int position;
    public final ProgressBar progressBar;
    public final ImageView imageView;

    public ImageLoaderThread(LangListAdapter adapter, int position, ProgressBar progressBar, ImageView imageView) {
        this.adapter = adapter;
        this.position = position;
        this.progressBar = progressBar;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        try {
            File file = new File(adapter.activity.getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + adapter.course + adapter.phase + position + ".png");
            // decodeFile can return null for an unreadable file, and then the image view is
            // cleared.
            final Bitmap introBmp = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : adapter.images[position];
            adapter.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    imageView.setImageBitmap(introBmp);
                }
            });
        } catch (OutOfMemoryError ignored) {
        }
        // Posted after the try, so the progress bar is hidden even when decoding failed.
        adapter.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
        super.run();
    }
}
