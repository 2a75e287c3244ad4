package com.norteno.wsdyx.legend.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

/**
 * App-wide log switch and device identifiers.
 */
public final class BaseSDKUtils {
    public static final String TAG = "legend";
    private static boolean log = true;

    private BaseSDKUtils() {
    }

    /**
     * Turns logD on or off.
     */
    public static void isLog(boolean enabled) {
        log = enabled;
    }

    public static void logD(String tag, String msg) {
        if (log) {
            Log.d(tag, msg);
        }
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Wi-Fi MAC address that WifiManager reports.
     */
    public static String getLocalMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }
}
