/*
 * Collects device identifiers into an AllDeviceInfo record and reduces that record to a single id
 * string, and separately keeps the last reported battery percentage. getUUID reads a stored JSON
 * record through NirvanaSQLiteHelper. On first use it builds the record with getAllDeviceInfo and
 * saves it, then returns the first non-empty identifier in a fixed priority order. Loading the
 * class runs a static initializer that registers a battery broadcast receiver against
 * MainActivity.Get(). batteryLevel is shared with that receiver and stays 0 until the first
 * broadcast arrives.
 */
package com.pellalix.nativeaccess;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.Stack;
import com.google.gson.Gson;
import com.pellalix.Bean.AllDeviceInfo;
import com.pellalix.MainActivity;
import com.pellalix.utility.Helper;
import com.pellalix.utility.NirvanaSQLiteHelper;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;

public final class DeviceTool {

    /**
     * Stores the value with a "insetTop_" prefix, so 12 is kept as "insetTop_12"; the getter
     * returns "" until this is first called.
     */
    public static void set_insetLeft(int _insetLeft) {
        DeviceTool._insetLeft = "insetTop_" + _insetLeft;
    }
    public static String get_insetLeft() {
        return _insetLeft;
    }
    private static String _insetLeft = "" ;

    /**
     * Each identifier is gathered by its own helper, so a failure in one leaves that field empty
     * or "0" rather than aborting the others; the oaid is stored exactly as passed.
     */
    public static AllDeviceInfo getAllDeviceInfo(Context context,String _oaid){
        AllDeviceInfo allDeviceInfo = new AllDeviceInfo();
        allDeviceInfo.setCid(getCID(context));
        allDeviceInfo.setImei(getIMEI(context));
        allDeviceInfo.setMac(DeviceTool.getNewMac());
        allDeviceInfo.setAndroidid(getAndroidId(context));
        allDeviceInfo.setUUIDNoPer(getUUIDNoPer(context));
        allDeviceInfo.setOaid(_oaid);
        return allDeviceInfo;
    }
    /**
     * Exceptions from Stack.getDeviceId are printed and leave the result as "", but a null context
     * or telephony service fails before the try and propagates.
     */
    public static String getIMEI(Context context){
        String imei = "";
        TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
        try {
            imei = Stack.getDeviceId(telephonyManager);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Normalizing null to "" lets getUUID call equals on the saved field without a null check.
        if (imei == null || imei.equals("")){
            imei = "";
        }
        Log.d("DeviceTool：IMEI",imei);
        return imei;
    }

    public static String getUUID(){
        return getUUID(MainActivity.Get());
    }
    /**
     * A null activity only changes the Context used for collection, which falls back to
     * MainActivity.Get(); the helper still receives the activity as given.
     */
    public static String getUUID(Activity activity){
        NirvanaSQLiteHelper nirvanaSQLiteHelper = new NirvanaSQLiteHelper(activity);
        Context context = (activity != null ? activity : MainActivity.Get()).getBaseContext();
        String uuidStr = nirvanaSQLiteHelper.queryUUID(activity);
        AllDeviceInfo allDeviceInfo;
        String uuid = "";
        Gson gson = new Gson();
        // A non-empty stored record is reused as-is, so identifiers are collected only when
        // nothing is saved; records built here always carry an empty OAID.
        if (!uuidStr.equals("")) {//取出 对象
            allDeviceInfo = gson.fromJson(uuidStr,AllDeviceInfo.class);
        }else{
            allDeviceInfo = getAllDeviceInfo(context,"");
            nirvanaSQLiteHelper.saveDeviceID(activity,gson.toJson(allDeviceInfo));
        }
        // Priority is IMEI, then OAID, then the permissionless hash, then MAC, then cell id; for
        // example, with empty IMEI and OAID the hash wins. A record built here always has a
        // non-empty cell id ("0" at worst), but a stored record can still yield "".
        if (!allDeviceInfo.getImei().equals("")){
            uuid = allDeviceInfo.getImei();
        }else if (!allDeviceInfo.getOaid().equals("")){
            uuid = allDeviceInfo.getOaid();
        }else if (!allDeviceInfo.getUUIDNoPer().equals("")){
            uuid = allDeviceInfo.getUUIDNoPer();
        }else if (!allDeviceInfo.getMac().equals("")){
            uuid = allDeviceInfo.getMac();
        }else if (!allDeviceInfo.getCid().equals("")){
            uuid = allDeviceInfo.getCid();
        }
        Log.d("DeviceTool：getUUID",uuid);
        return uuid;
    }
    /*
    <p>针对兼容性处理，自定义uuid算法：<br/>
    编码生成 imei1 的值 <cpu_id + mac + adroid_id>的一个hash值
    </p>
    */
    private static  String getUUIDNoPer(Context context)
    {
        // Builds "35" followed by 13 digits, one per Build field, each the field's length mod 10;
        // BRAND "google" (length 6) contributes "6". The string depends only on build properties.
        String s = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
        String androidId;
        try {
            // Any exception falls back to the literal "serial", so the low half of the UUID below
            // is then the same on every device.
            androidId = Stack.secureGetString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = "serial";
        }
        // The two int hash codes are widened to long for the high and low 64 bits, so a negative
        // hash fills its half's upper 32 bits with ones.
        String uuid = new UUID(s.hashCode(), androidId.hashCode()).toString();
        Log.d("DeviceTool 获取无权限uuid:",uuid);
        // The wlan0 MAC (possibly "") is appended before hashing through Helper.getNewMd5, so the
        // result changes whenever that address or its availability changes.
        uuid = uuid+getNewMac();
        return Helper.getNewMd5(uuid);
    }

    /**
     * Only the interface named wlan0 counts; each byte becomes two uppercase hex digits joined by
     * colons, e.g. {0x02,0x00,0x00,0x00,0x00,0x1A} gives "02:00:00:00:00:1A". No wlan0, a null
     * address or any exception gives "".
     */
    private static String getNewMac()
    {
        try
        {
            Iterator<NetworkInterface> iterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
            while (iterator.hasNext())
            {
                NetworkInterface networkInterface = iterator.next();
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] hardwareAddress = networkInterface.getHardwareAddress();
                if (hardwareAddress == null) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < hardwareAddress.length; i++) {
                    builder.append(String.format("%02X:", hardwareAddress[i]));
                }
                // Drops the trailing colon; the length check skips an empty address array.
                if (builder.length() != 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                return builder.toString();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike getUUIDNoPer, an exception here is not caught and reaches getAllDeviceInfo's caller.
     */
    public static String getAndroidId(Context context){
        return Stack.secureGetString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Needs both fine and coarse location granted; otherwise, or with no cell location, the result
     * is "0". CDMA phones report the base station id and all other phone types are cast to GSM and
     * report the cell id.
     */
    private static String getCID(Context context)
    {
        int baseStationId = 0;
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
        {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cellLocation = telephonyManager.getCellLocation();
            if (cellLocation != null)
            {
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    baseStationId = ((CdmaCellLocation)cellLocation).getBaseStationId();
                } else {
                    baseStationId = ((GsmCellLocation)cellLocation).getCid();
                }
            }
        }
        Log.d("DeviceTool：Cid",baseStationId+"");
        return baseStationId+"";
    }
    /**
     * Percentage from 0 to 100 written by the receiver; it reads 0 before any broadcast.
     */
    private static int batteryLevel;
    public static int getBatteryLevel(){
        return batteryLevel;
    }
    static {
        // Any first use of DeviceTool, including getUUID, triggers this registration against
        // whatever MainActivity.Get() returns at that moment.
        Initialize(MainActivity.Get());
    }
    public static void  Initialize(Activity activity) {
        try {
            // The null check means the receiver is registered at most once. Any failure, such as a
            // missing activity, is printed and clears the receiver, so a later call registers it.
            if (batteryReceiver == null) {
                batteryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Percent is level * 100 / scale, so level 45 with scale 50 gives 90;
                        // missing extras (-1) or a zero scale leave the previous value and avoid
                        // division by zero.
                        int _level = intent.getIntExtra("level",-1);
                        int _scale = intent.getIntExtra("scale",-1);
                        if (_level >=0 && _scale > 0) {
                            batteryLevel = _level * 100 / _scale;
                        }
                    }
                };
                activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } catch (Exception e) {
            e.printStackTrace();
            batteryReceiver = null;
        }
    }
    /**
     * Public and mutable; Initialize uses null to mean "not yet registered".
     */
    static public BroadcastReceiver batteryReceiver;
}
