/*
 * Static checks on the device's active network. Both public methods hand isConnected the link type
 * they require.
 */
package au.com.garvavo.asian.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the active network is connected, and over which kind of link.
 */
public class Connectivity {

    public static boolean isConnectedWifi(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Returns false when there is no active network, when it is not connected, or when its type
     * differs. A connected link that is not the active one also reports false.
     */
    private static boolean isConnected(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }
}
