package com.norvaza.printerservice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device last connected through ConnectDeviceActivity, as the JSON of a DeviceScanBean.
 */
public class SharePreferecnceUtils {

    private static final String PREF_NAME = "bpservice";
    private static final String KEY_CONNECT_DEVICE = "connectDevice";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved JSON, or "" when no device is saved.
     */
    public static String getConnectDevice(Context context) {
        return prefs(context).getString(KEY_CONNECT_DEVICE, "");
    }

    public static void setConnectDevicee(Context context, String json) {
        prefs(context).edit().putString(KEY_CONNECT_DEVICE, json).apply();
    }

    /**
     * Forgets the saved device. The second argument is not used; callers pass "".
     */
    public static void clearDevice(Context context, String unused) {
        prefs(context).edit().remove(KEY_CONNECT_DEVICE).apply();
    }
}
