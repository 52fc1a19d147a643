package com.zenrozo.procoding;

import android.view.View;

/**
 * Registering this listener makes the overlay clickable, so taps on it are consumed.
 */
public final class LoadLangClickListener implements View.OnClickListener {
    // Consumes clicks while the loading overlay is shown
    @Override
    public final void onClick(View view) {}
}
