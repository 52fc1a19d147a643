/*
 * Shows a non-cancellable intro dialog when a row's button is tapped. An ImageLoaderThread fills
 * the dialog's image while a slide-in animation runs, and the dialog's next button hands control
 * to OpenPageClickListener. If building the dialog runs out of memory, the row's page is opened
 * directly instead.
 */
package app.billing.work;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.zenrozo.procoding.R;

public final class IntroClickListener implements View.OnClickListener {
    public final LangListAdapter adapter;
    public final int position;
    public IntroClickListener(LangListAdapter adapterArg,int pos) {
        adapter=adapterArg;
        position=pos;
    }
    @Override
    public void onClick(View v) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
                // dialog cannot be cancelled
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();
                LayoutInflater inflater = adapter.activity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.langintro, null);
                dialog.setView(layout);
                final ImageView progImage = layout.findViewById(R.id.img);
                final Button next = layout.findViewById(R.id.next);
                final ProgressBar progressBar = layout.findViewById(R.id.probar);
                // The image loads on its own thread, given this layout's progress bar and image
                // view, so the dialog is shown without waiting for the load.
                Thread introThread = new ImageLoaderThread(adapter,position,progressBar,progImage);
                introThread.start();
                // With cancelling disabled, neither back nor an outside tap closes the dialog; the
                // dialog is passed so the next button's listener can act on it.
                next.setOnClickListener(new OpenPageClickListener(adapter,position,dialog));
                dialog.show();
                Animation intro = AnimationUtils.loadAnimation(adapter.activity, R.anim.mrtol);
                // The animation starts after show() so it runs on a visible view, and its length
                // is fixed here at 1.6 seconds.
                intro.setDuration(1600);
                progImage.startAnimation(intro);
            } catch (OutOfMemoryError e) {
                // Fallback: the intro is skipped and the lesson page opens for the same position.
                adapter.openPage(position);
            }
    }
}
