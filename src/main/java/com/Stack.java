/*
 * Static pass-throughs for two platform reads, TelephonyManager.getDeviceId and
 * Settings.Secure.getString with the given resolver and key, each returning the platform's value
 * unchanged.
 */
package com;

import android.content.ContentResolver;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The guarded device reads that DeviceTool routes through one place.
 */
public class Stack {

    public static String getDeviceId(TelephonyManager telephonyManager) {
        return telephonyManager.getDeviceId();
    }

    public static String secureGetString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }
}
