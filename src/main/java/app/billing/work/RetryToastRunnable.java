/*
 * Shows a long toast with the retry string on refer. It has to run on the UI thread.
 */
package app.billing.work;

import android.widget.Toast;

import com.zenrozo.procoding.R;
import com.zenrozo.procoding.refer;

public final class RetryToastRunnable implements Runnable {

    public final refer screen;

    public RetryToastRunnable(refer activity) {
        screen = activity;
    }

    @Override
    public void run() {
        Toast.makeText(screen, screen.getString(R.string.retry), Toast.LENGTH_LONG).show();
    }
}
