/*
 * Sets the shared procodinghome.adsAllowed flag to true each time the system reports an available
 * network; it never sets the flag back to false.
 */
package com.zenrozo.procoding;

import android.net.ConnectivityManager;
import android.net.Network;

public final class NetworkAvailableCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public final void onAvailable(final Network network) {
        procodinghome.adsAllowed = true;
    }
}
