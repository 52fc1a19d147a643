package app.billing.work;

import com.zenrozo.procoding.refer;

public final class UpdateLabelsRunnable implements Runnable {

    public final refer screen;
    public final String title;
    public final String message;
    public final int mode;

    public UpdateLabelsRunnable(refer activity, String title, String message, int mode) {
        screen = activity;
        this.title = title;
        this.message = message;
        this.mode = mode;
    }

    @Override
    public void run() {
        screen.remainingText.setText(title);
        screen.usedText.setText(message);
        if (mode >= 1) {
            screen.enableAllButtons();
        } else {
            screen.disableAllButtons();
        }
        screen.updateActivatedButtons();
    }
}
