/*
 * Applies new remaining and used labels to the screen, and enables or disables its buttons
 * according to the remaining count; as a Runnable, it can be posted to the UI thread.
 */
package app.billing.work;

import com.zenrozo.procoding.refer;

public final class UpdateLabelsRunnable implements Runnable {

    public final refer screen;
    public final String remainingLabel;
    public final String usedLabel;
    public final int remainingCount;

    public UpdateLabelsRunnable(refer activity, String remainingLabel, String usedLabel, int remainingCount) {
        screen = activity;
        this.remainingLabel = remainingLabel;
        this.usedLabel = usedLabel;
        this.remainingCount = remainingCount;
    }

    @Override
    public void run() {
        screen.remainingText.setText(remainingLabel);
        screen.usedText.setText(usedLabel);
        // A count of one or more enables all buttons, while zero or a negative count disables
        // them; updateActivatedButtons runs afterwards in both cases.
        if (remainingCount >= 1) {
            screen.enableAllButtons();
        } else {
            screen.disableAllButtons();
        }
        screen.updateActivatedButtons();
    }
}
