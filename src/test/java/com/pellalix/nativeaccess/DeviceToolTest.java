/*
 * Tests DeviceTool against Robolectric shadows. Each test sets a known ANDROID_ID and starts
 * MainActivity, then sets the IMEI through the TelephonyManager shadow or writes the stored record
 * directly. For getUUID, a stored record wins over the current ids; when there is none, the id is
 * built once from the IMEI or as a 32-character hex hash and then saved. The battery level is
 * taken from ACTION_BATTERY_CHANGED broadcasts.
 */
package com.pellalix.nativeaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pellalix.Bean.AllDeviceInfo;
import com.pellalix.MainActivity;
import com.pellalix.utility.NirvanaSQLiteHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceToolTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void setImei(String imei) {
        // The shadow sets what TelephonyManager.getDeviceId returns, which is the value DeviceTool
        // reads. A null value means there is no IMEI.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    @Test
    public void uuidIsBuiltOnceAndThenReadFromTheStoredRecord() throws Exception {
        setImei("356938035643809");
        assertEquals("356938035643809", DeviceTool.getUUID());
        // The first call stores a JSON record whose imei and androidid keys hold the current ids.
        JSONObject stored = new JSONObject(new NirvanaSQLiteHelper(activity).queryUUID(activity));
        assertEquals("356938035643809", stored.getString("imei"));
        assertEquals("a1b2c3", stored.getString("androidid"));
        setImei("490154203237518");
        // Changing the IMEI afterwards does not change the answer, because the stored record is
        // read, through the getUUID(activity) overload as well.
        assertEquals("356938035643809", DeviceTool.getUUID(activity));
    }

    @Test
    public void uuidWithoutImeiIsTheDeviceHash() {
        setImei(null);
        String uuid = DeviceTool.getUUID();
        // With no IMEI the id is 32 lower-case hex characters, the format Helper.getNewMd5
        // produces. A second call returns the same value.
        assertTrue(uuid, uuid.matches("[0-9a-f]{32}"));
        assertEquals(uuid, DeviceTool.getUUID());
    }

    @Test
    public void storedOaidComesBeforeTheOtherIds() {
        // Writing the record directly skips the build step. imei is empty in both records, so the
        // stored oaid wins in the first record and mac wins in the second, where oaid and
        // UUIDNoPer are empty.
        new NirvanaSQLiteHelper(activity).saveDeviceID(activity,
                "{\"cid\":\"7\",\"imei\":\"\",\"mac\":\"02:AB\",\"androidid\":\"x\",\"UUIDNoPer\":\"u1\",\"oaid\":\"oa-1\"}");
        assertEquals("oa-1", DeviceTool.getUUID());
        new NirvanaSQLiteHelper(activity).saveDeviceID(activity,
                "{\"cid\":\"7\",\"imei\":\"\",\"mac\":\"02:AB\",\"androidid\":\"x\",\"UUIDNoPer\":\"\",\"oaid\":\"\"}");
        assertEquals("02:AB", DeviceTool.getUUID());
    }

    @Test
    public void deviceIdsAndInsets() {
        setImei("356938035643809");
        assertEquals("a1b2c3", DeviceTool.getAndroidId(activity));
        assertEquals("356938035643809", DeviceTool.getIMEI(activity));
        // getAllDeviceInfo takes the oaid as an argument, and in this test it fills cid with "0".
        AllDeviceInfo info = DeviceTool.getAllDeviceInfo(activity, "oa-2");
        assertEquals("oa-2", info.getOaid());
        assertEquals("356938035643809", info.getImei());
        assertEquals("0", info.getCid());
        setImei(null);
        // A null IMEI becomes an empty string, not null.
        assertEquals("", DeviceTool.getIMEI(activity));
        DeviceTool.set_insetLeft(12);
        // The setter's value comes back as a string with the insetTop_ prefix: 12 gives
        // insetTop_12.
        assertEquals("insetTop_12", DeviceTool.get_insetLeft());
    }

    @Test
    public void batteryLevelFollowsTheBroadcasts() {
        // The receiver is registered once per class load; this test's activity needs its own.
        DeviceTool.batteryReceiver = null;
        // Registers the receiver on this activity, so the broadcasts below reach it.
        DeviceTool.Initialize(activity);
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        shadowOf(Looper.getMainLooper()).idle();
        // A level of 45 on a scale of 50 gives 45 * 100 / 50 = 90.
        assertEquals(90, DeviceTool.getBatteryLevel());
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10));
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("scale", 0).putExtra("level", 3));
        shadowOf(Looper.getMainLooper()).idle();
        // A broadcast without a scale, or with a scale of 0, is ignored, and the level stays at
        // 90.
        assertEquals(90, DeviceTool.getBatteryLevel());
    }
}
