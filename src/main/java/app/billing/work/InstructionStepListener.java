/*
 * Each click raises the page's shared instructionStep counter by one and acts on the new value: 1
 * shows the second picture, 2 shows the third and relabels the button, 3 loads slide 1 and cancels
 * the dialog.
 */
package app.billing.work;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zenrozo.procoding.R;
import com.zenrozo.procoding.learningpage;

/**
 * Steps through the instruction dialog. It relies on instructionStep being 0 when the dialog opens.
 */
public final class InstructionStepListener implements View.OnClickListener {
    public final Button button;
    public final AlertDialog dialog;
    public final ImageView image;
    public final learningpage page;

    public InstructionStepListener(learningpage learningPage, ImageView imageView, Button button, AlertDialog alertDialog) {
        this.page = learningPage;
        this.image = imageView;
        this.button = button;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        // Example: from 0, three clicks give 1, 2 and 3. A fourth click would give 4, which
        // matches no branch, so nothing happens.
        page.instructionStep = page.instructionStep + 1;
        if (page.instructionStep == 1) {
            image.setImageDrawable(ContextCompat.getDrawable(page, R.drawable.instructionb));
        } else if (page.instructionStep == 2) {
            image.setImageDrawable(ContextCompat.getDrawable(page, R.drawable.instructionc));
            // The button text changes only at the last picture, so the final click that closes the
            // dialog is made on the relabelled button.
            button.setText(page.getString(R.string.gotit));
        } else if (page.instructionStep == 3) {
            page.loadSlide(1);
            dialog.cancel();
        }
    }
}
