package app.billing.work;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.R;
import com.zenrozo.procoding.chapters;
import com.zenrozo.procoding.home2;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public final class HomeNextClickListener implements View.OnClickListener {
    /**
     * Chooses the exit screen: true opens the learning page, false starts the chapters activity.
     */
    public final boolean isLast;
    public final TextView textView;
    public final ArrayList texts;
    public final home2 home;
    public final ImageView imageView;
    public final AlertDialog alertDialog;
    public final ArrayList drawables;
    public HomeNextClickListener(home2 home, ArrayList texts, boolean isLast, AlertDialog dialog, TextView textView, ImageView imageView, ArrayList drawables) {
        this.home = home;
        this.texts = texts;
        this.isLast = isLast;
        this.alertDialog = dialog;
        this.textView = textView;
        this.imageView = imageView;
        this.drawables = drawables;
    }

    @Override
    public final void onClick(View view) {
        // Advances an intro dialog one step per click, using the activity's shared introStep
        // counter to pick what the dialog shows. Step 2 shows the connection notice, and later
        // steps walk the texts and drawables lists in parallel. Once the counter passes the last
        // entry, the dialog closes and the next screen opens.
        this.home.introStep++;
        // Three texts give steps 3, 4 and 5 at indexes 0, 1 and 2; step 6 exceeds 3 + 2 and ends
        // the intro.
        if (this.home.introStep > (this.texts.size() + 2)) {
            if (this.isLast) {
                this.home.openLearningPage();
            }
            else {
                Intent intent = new Intent(this.home, chapters.class);
                this.home.startActivity(intent);
            }
            this.alertDialog.cancel();
        } else if (this.home.introStep == 2) {
            this.textView.setText(this.home.getString(R.string.intconnect));
            this.imageView.setImageDrawable(ContextCompat.getDrawable(this.home, R.drawable.internet));
        } else if (this.home.introStep >= 3) {
            // Both lists are read at the same index, so drawables needs an entry for every text.
            this.textView.setText((CharSequence) this.texts.get(this.home.introStep - 3));
            this.imageView.setImageDrawable((Drawable) this.drawables.get(this.home.introStep - 3));
        }
    }
}
