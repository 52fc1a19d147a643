/*
 * Returns true for every touch on the career panel, so touches there stop at the panel and do not
 * reach the views beneath it.
 */
package com.zenrozo.procoding;

import android.view.MotionEvent;
import android.view.View;

final class CareerTouchConsumer implements View.OnTouchListener {
    CareerTouchConsumer() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
