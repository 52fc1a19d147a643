package app.billing.work;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenrozo.procoding.home2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import strings.KeyBuilder;

public final class IntroImageLoader2 extends Thread {
    /**
     * Selects the introm.png file instead of intro.png.
     */
    public final boolean isMiniImage;
    public final ProgressBar progressBar;
    public final ImageView imageView;
    public final home2 activity;
    public IntroImageLoader2(home2 home, boolean isMini, ImageView imageView, ProgressBar progressBar) {
        this.activity = home;
        this.isMiniImage = isMini;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @Override
    public final void run() {
        try {
            if(isMiniImage) {
                StringBuilder sb = new StringBuilder();
                sb.append(this.activity.getFilesDir().getAbsolutePath());
                sb.append(File.separator);
                sb.append("extra_imgs");
                sb.append(File.separator);
                sb.append(this.activity.coursePrefix);
                sb.append("introm.png");
                File file = new File(sb.toString());
                // An existing file skips the download entirely.
                if (!file.exists()) {
                    URLConnection connection = new URL("https://cdn.example/extra_imgs/" + this.activity.coursePrefix + "introm.png").openConnection();
                    InputStream in = connection.getInputStream();
                    // decodeStream returns null when the downloaded bytes are not a readable
                    // image.
                    this.activity.saveBitmap( BitmapFactory.decodeStream(in),this.activity.coursePrefix + "introm.png");
                    in.close();
                }
            }
            else {
                StringBuilder sb = new StringBuilder();
                sb.append(this.activity.getFilesDir().getAbsolutePath());
                sb.append(File.separator);
                sb.append("extra_imgs");
                sb.append(File.separator);
                sb.append(this.activity.coursePrefix);
                sb.append("intro.png");
                File file = new File(sb.toString());
                if (!file.exists()) {
                    URLConnection connection = new URL("https://cdn.example/extra_imgs/" + this.activity.coursePrefix + "intro.png").openConnection();
                    InputStream in = connection.getInputStream();
                    this.activity.saveBitmap( BitmapFactory.decodeStream(in),this.activity.coursePrefix + "intro.png");
                    in.close();
                }
            }

            // Posted only after the download step finishes without an exception; the view is set
            // only if the file now exists.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    String imageName = "intro.png";
                    if (isMiniImage) {
                        imageName = "introm.png";
                    }
                    // The path is assembled from the files directory, extra_imgs, coursePrefix and
                    // the chosen image name through KeyBuilder.concat.
                    File file = new File(KeyBuilder.concat(new StringBuilder().append(activity.getFilesDir().getAbsolutePath()).append(File.separator).append("extra_imgs").append(File.separator),activity.coursePrefix, imageName));
                    if (file.exists()) {
                        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    }
                }
            });
        } catch (IOException | OutOfMemoryError unused) {
        }
        // This sits outside the try, so the spinner is hidden even after an IOException or
        // OutOfMemoryError.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
        super.run();
    }
}
