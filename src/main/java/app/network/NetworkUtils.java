/*
 * Reports whether the active network is metered, using the given ConnectivityManager.
 */
package app.network;

import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

public final class NetworkUtils {
    public static boolean isMetered(@NonNull ConnectivityManager cm) {
        return cm.isActiveNetworkMetered();
    }
}
