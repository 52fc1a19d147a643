/*
 * Click listener that finishes the given activity, closing that screen from a view inside it.
 */
package app.billing.work;

import android.view.View;

import com.zenrozo.procoding.learningpage2;

public final class FinishActivityClickListener implements View.OnClickListener {

    public final learningpage2 activity;

    public FinishActivityClickListener(learningpage2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
