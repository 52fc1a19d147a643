// Plain stand-in for com.PinkiePie, which stands where an interstitial's load or show was.
// It never shows an ad: both methods do nothing.
package com;

public final class PinkiePie {

    private PinkiePie() {
    }

    public static void DianePie() {
    }

    public static void DianePieNull() {
    }
}
