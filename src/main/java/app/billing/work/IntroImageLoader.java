/*
 * Background thread for extrahome2 that makes sure the intro image is in the app's extra_imgs
 * folder. When the file is missing, it downloads the image and saves it through the activity, then
 * shows it from that file on the UI thread. The mini flag picks introm.png or intro.png, each
 * prefixed with the activity's assetPrefix. The thread must be started with start(), since Android
 * rejects network reads on the main thread. An I/O failure or out-of-memory error skips the image,
 * and the progress bar is hidden after both success and those failures.
 */
package app.billing.work;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenrozo.procoding.extrahome2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// Downloads the intro image if it is not stored yet, then shows it.
public final class IntroImageLoader extends Thread {
    public final extrahome2 activity;
    public final boolean mini;
    public final ImageView imageView;
    public final ProgressBar progressBar;

    public IntroImageLoader(extrahome2 activity, boolean mini, ImageView imageView, ProgressBar progressBar) {
        this.activity = activity;
        this.mini = mini;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @Override
    public final void run() {
        try {
            if (mini) {
                File file = new File(this.activity.getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + this.activity.assetPrefix + "introm.png");
                // A stored file is reused, so the download happens only while the file is absent.
                if (!file.exists()) {
                    URL imageUrl = new URL("https://www.content-host.example/app/extras/extra_imgs/" + this.activity.assetPrefix + "introm.png");
                    InputStream in = imageUrl.openConnection().getInputStream();
                    Bitmap downloadedBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    this.activity.saveBitmap(downloadedBitmap, this.activity.assetPrefix + "introm.png");
                }
            } else {
                File file2 = new File(this.activity.getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + this.activity.assetPrefix + "intro.png");
                if (!file2.exists()) {
                    URL imageUrl2 = new URL("https://www.content-host.example/app/extras/extra_imgs/" + this.activity.assetPrefix + "intro.png");
                    InputStream in2 = imageUrl2.openConnection().getInputStream();
                    Bitmap downloadedBitmap2 = BitmapFactory.decodeStream(in2);
                    in2.close();
                    this.activity.saveBitmap(downloadedBitmap2, this.activity.assetPrefix + "intro.png");
                }
            }
            // The file is decoded again on the UI thread rather than reusing the downloaded
            // bitmap, so the cached and downloaded cases share one path.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    String imageName;
                    if (IntroImageLoader.this.mini) {
                        imageName = "introm.png";
                    } else {
                        imageName = "intro.png";
                    }
                    File file = new File(IntroImageLoader.this.activity.getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + IntroImageLoader.this.activity.assetPrefix + imageName);
                    // If saving did not produce the file, the image view keeps whatever it showed
                    // before.
                    if (file.exists()) {
                        Bitmap introBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                        IntroImageLoader.this.imageView.setImageBitmap(introBmp);
                    }
                }
            });
        } catch (IOException ignored) {
        } catch (OutOfMemoryError ignored) {
        }
        // Placed after the try block, so the spinner is hidden whether loading succeeded or a
        // caught error occurred.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                IntroImageLoader.this.progressBar.setVisibility(View.GONE);
            }
        });
        super.run();
    }
}
