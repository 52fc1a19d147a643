/*
 * Click listener that finishes the learningpage activity it holds, closing that screen.
 */
package app.billing.work;

import android.view.View;

import com.zenrozo.procoding.learningpage;

public final class FinishActivityListener implements View.OnClickListener {
    public final learningpage page;

    public FinishActivityListener(learningpage learningPage) {
        this.page = learningPage;
    }

    @Override
    public final void onClick(View view) {
        page.finish();
    }
}
