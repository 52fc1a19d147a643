/*
 * Empty completion listener for MobileAds.initialize, used where the initialization status needs
 * no handling.
 */
package com.zenrozo.procoding;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class NoOpCallback implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
