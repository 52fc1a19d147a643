package com.zenrozo.procoding;

import e2.b_2;

/**
 * Empty implementation. onCreate passes it where no follow-up action is needed.
 */
public final class NoOpCallback implements b_2 {
    @Override
    public final void a() {
    }
}
