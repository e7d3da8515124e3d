/*
 * Reports whether the mobile or Wi-Fi network is connected or still connecting. Any failure,
 * including a null context, yields false.
 */
package com.lorlelor.newyoudriver.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {

    public static boolean isConnected(Context context) {
        // False is also the result for states outside the checks below, such as SUSPENDED or
        // UNKNOWN on both types.
        boolean isConnected = false;
        try {
            ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Check for network connections. A device without a network type, such as one with
            // Wi-Fi only, has no info for it, and that type counts as neither state.
            NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State mobileState = mobile == null ? null : mobile.getState();
            NetworkInfo.State wifiState = wifi == null ? null : wifi.getState();
            // Connecting counts as online, so true can come back before traffic flows. For
            // example, mobile DISCONNECTED with Wi-Fi CONNECTING takes this branch.
            if (mobileState == NetworkInfo.State.CONNECTED ||
                    mobileState == NetworkInfo.State.CONNECTING ||
                    wifiState == NetworkInfo.State.CONNECTING ||
                    wifiState == NetworkInfo.State.CONNECTED) {

                isConnected = true;
            } else if (
                    mobileState == NetworkInfo.State.DISCONNECTED ||
                            wifiState == NetworkInfo.State.DISCONNECTED) {

                isConnected = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }
}
