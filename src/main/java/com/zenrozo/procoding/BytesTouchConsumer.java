/*
 * Consumes every touch on the bytes panel by returning true, so touches there do not reach the
 * home screen beneath it.
 */
package com.zenrozo.procoding;

import android.view.MotionEvent;
import android.view.View;

final class BytesTouchConsumer implements View.OnTouchListener {
    BytesTouchConsumer() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
