/*
 * Answers two questions about the active network: is it connected, and is it a connected Wi-Fi
 * network. Both answer false when there is no connectivity service or no active network.
 */
package com.mivorio.dev711371.app839063;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the application's connectivity service about the active network.
 */
public final class NetworkChecker {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) MivorioApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    static boolean isAvailable() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected();
    }

    static boolean isWifi() {
        NetworkInfo network = activeNetwork();
        // A connected mobile or other non-Wi-Fi network gives false here but true from
        // isAvailable().
        return network != null && network.isConnected()
                && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
