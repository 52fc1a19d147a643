/*
 * Returns true for every touch, consuming it before the view's own touch handling runs.
 */
package com.zenrozo.procoding;

import android.view.MotionEvent;
import android.view.View;

public final class TouchBlocker implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
