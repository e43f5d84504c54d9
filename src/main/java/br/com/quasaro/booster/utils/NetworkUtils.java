package br.com.quasaro.booster.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi and mobile data state for the info screen.
 */
public class NetworkUtils {

    private static WifiManager getWifiManager(Context context) {
        // The application context avoids the Wi-Fi manager holding an activity before Android 7
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        return getWifiManager(context).isWifiEnabled();
    }

    /**
     * From Android 6 on the system hides the real address and reports 02:00:00:00:00:00.
     */
    public static String getMacAddress(Context context) {
        return getWifiManager(context).getConnectionInfo().getMacAddress();
    }

    /**
     * WifiInfo gives the address as an int with the first byte lowest, e.g. 0x0101A8C0 is
     * 192.168.1.1.
     */
    public static String getIpAddress(Context context) {
        int ip = getWifiManager(context).getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /**
     * The network name without the quotes the system puts around it.
     */
    public static String getSsid(Context context) {
        return getWifiManager(context).getConnectionInfo().getSSID().replace("\"", "");
    }

    /**
     * True while the active connection is a connected mobile network.
     */
    public static boolean isMobileDataEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected();
    }
}
