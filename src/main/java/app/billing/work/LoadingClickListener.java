/*
 * Advances an intro dialog on extrahome2 by one step per tap. The step count is kept in the
 * activity's introStep, so it persists between clicks. Step 2 shows the internet notice. Steps
 * from 3 show messages and images in parallel, and the step after the last message ends the intro.
 * A step of 1 or lower changes nothing.
 */
package app.billing.work;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zenrozo.procoding.R;
import com.zenrozo.procoding.chapterextra;
import com.zenrozo.procoding.extrahome2;

import java.util.ArrayList;

public final class LoadingClickListener implements View.OnClickListener {
    public final extrahome2 activity;
    public final ArrayList messages;
    public final boolean isLast;
    public final AlertDialog dialog;
    public final TextView messageView;
    public final ImageView imageView;
    public final ArrayList images;

    public LoadingClickListener(extrahome2 activity, ArrayList messages, boolean isLast, AlertDialog dialog, TextView messageView, ImageView imageView, ArrayList images) {
        this.activity = activity;
        this.messages = messages;
        this.isLast = isLast;
        this.dialog = dialog;
        this.messageView = messageView;
        this.imageView = imageView;
        this.images = images;
    }

    @Override
    public final void onClick(View view) {
        this.activity.introStep++;
        // Example with 2 messages: taps that bring introStep to 3 and 4 show entries 0 and 1, and
        // reaching 5 exceeds 2 + 2 and finishes. The images list needs at least as many entries as
        // messages.
        if (this.activity.introStep > this.messages.size() + 2) {
            // All done.
            if (isLast) {
                // isLast chooses between opening the learning page directly and opening
                // chapterextra. The dialog is cancelled either way.
                this.activity.openLearningPage();
            }
            else {
                activity.startActivity(new Intent(activity, chapterextra.class));
            }
            dialog.cancel();
        }
        else if (this.activity.introStep == 2) {
            // Internet connection notice.
            this.messageView.setText(this.activity.getString(R.string.intconnect));
            this.imageView.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.internet));
        }
        else if (this.activity.introStep >= 3) {
            // Some instructions and informative images.
            this.messageView.setText((CharSequence) this.messages.get(this.activity.introStep - 3));
            this.imageView.setImageDrawable((Drawable) this.images.get(this.activity.introStep - 3));
        }
    }
}
