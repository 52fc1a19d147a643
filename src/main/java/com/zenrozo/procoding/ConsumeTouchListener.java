/*
 * Touch listener that consumes every touch, so views underneath never receive it.
 */
package com.zenrozo.procoding;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
