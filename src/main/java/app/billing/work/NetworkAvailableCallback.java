/*
 * Sets the shared procodinghome.adsAllowed flag to true whenever the system reports an available
 * network; nothing here sets it back to false.
 */
package app.billing.work;

import android.net.ConnectivityManager;
import android.net.Network;

import com.zenrozo.procoding.procodinghome;

public final class NetworkAvailableCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public void onAvailable(Network network) {
        procodinghome.adsAllowed = true;
    }
}
