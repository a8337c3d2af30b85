/*
 * Robolectric tests for the local-notification path. Entries go in as JSON through
 * locaNotificationAdapter.add, and finish() starts LocalNotificationServer. The server arms one
 * AlarmManager alarm with request code 1314 for the earliest entry and keeps the list; repeating
 * entries move on and past ones roll forward or drop. Running the fired alarm's intent starts the
 * service again, which shows a notification and arms the next entry. Other tests cover a list that
 * outlives a service instance, a list handed over through the binder, query and clear, and
 * jobServer starting the service as a fired alarm.
 */
package com.pellalix.nativeaccess.LocalNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;

import com.pellalix.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * One day in seconds; entries are written in seconds while the server, alarms and MyData use
     * milliseconds, so expected values are multiplied by 1000.
     */
    private static final long DAY = 24 * 60 * 60;
    private Application app;
    private long now;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        // Whole seconds, as entries take them; every expected time is built from this one value,
        // so tests do not depend on when the server reads the clock.
        now = System.currentTimeMillis() / 1000;
        locaNotificationAdapter.init();
    }

    /**
     * Built by concatenation, so a title must not contain quotes or backslashes; the body is "body
     * " plus the title, which the notification test checks.
     */
    private String entry(String type, long timeStamp, String title) {
        return "{\"title\":\"" + title + "\",\"body\":\"body " + title + "\",\"type\":\"" + type + "\",\"timeStamp\":" + timeStamp + "}";
    }

    /**
     * Runs create and then onStartCommand with flags 0 and start id 1, and returns the instance so
     * its data can be read.
     */
    private static LocalNotificationServer start(Intent intent) {
        return Robolectric.buildService(LocalNotificationServer.class, intent).create().startCommand(0, 1).get();
    }

    /** finish() as the script calls it, and the service it starts. */
    private LocalNotificationServer finish() {
        // The adapter only records a service start in the shadow application; the service itself
        // is run below from that recorded intent.
        locaNotificationAdapter.finish();
        // getNextStartedService takes the oldest start not read yet; if finish started nothing,
        // the service is built with a null intent.
        return start(shadowOf(app).getNextStartedService());
    }

    /** The one alarm armed and not cancelled since. */
    private ScheduledAlarm armed() {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms whose PendingIntent was cancelled are skipped, so one the server replaced
            // does not count.
            if (!shadowOf(alarm.operation).isCanceled()) {
                alarms.add(alarm);
            }
        }
        // Exactly one live alarm, always under request code 1314.
        assertEquals(1, alarms.size());
        assertEquals(1314, shadowOf(alarms.get(0).operation).getRequestCode());
        return alarms.get(0);
    }

    private static String title(ScheduledAlarm alarm) {
        // The title extra rides on the alarm's intent, and the service reads it when the alarm
        // fires.
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("title");
    }

    private static String listed(List<MyData> data) {
        StringBuilder text = new StringBuilder();
        for (MyData d : data) {
            // Each entry becomes "title@millis " with a trailing space, in list order, so
            // assertions check order as well as times.
            text.append(d.title).append('@').append(d.timestamp).append(' ');
        }
        return text.toString();
    }

    private LocalNotificationServer finishThree() {
        // B is earliest (3600 s ahead), then A (7200 s), then C (10800 s); valid entries make add
        // return true.
        assertTrue(locaNotificationAdapter.add(entry("once", now + 7200, "A")));
        assertTrue(locaNotificationAdapter.add(entry("everyDay", now + 3600, "B")));
        assertTrue(locaNotificationAdapter.add(entry("everyWeek", now + 10800, "C")));
        return finish();
    }

    @Test
    public void finishArmsTheEarliestEntryAndMovesItOn() {
        // Malformed JSON is refused.
        assertFalse(locaNotificationAdapter.add("{not json"));
        // A timeStamp of 0 is refused too.
        assertFalse(locaNotificationAdapter.add(entry("once", 0, "zero")));
        LocalNotificationServer server = finishThree();
        ScheduledAlarm alarm = armed();
        // The alarm is for B, the earliest entry, at its time in milliseconds.
        assertEquals((now + 3600) * 1000, alarm.triggerAtTime);
        assertEquals("B", title(alarm));
        // The list is in time order as added, B at 3600, A at 7200, C at 10800 s; then armed B,
        // being daily, gains 86400 s in place while A and C keep theirs.
        assertEquals("B@" + (now + 3600 + DAY) * 1000 + " A@" + (now + 7200) * 1000 + " C@" + (now + 10800) * 1000 + " ",
                listed(server.data));
    }

    @Test
    public void firedAlarmShowsTheNotificationAndArmsTheNext() {
        finishThree();
        // The saved intent is what the system would deliver when the alarm fires.
        Intent fired = shadowOf(armed().operation).getSavedIntent();
        start(fired);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification shown gets id 100.
        Notification shown = shadowOf(manager).getNotification(100);
        assertEquals("B", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("body B", shown.extras.getString(Notification.EXTRA_TEXT));
        // The small icon is the drawable named app_icon in package com.renmezo, looked up here the
        // same way.
        assertEquals(app.getResources().getIdentifier("app_icon", "drawable", "com.renmezo"), shown.getSmallIcon().getResId());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        ScheduledAlarm next = armed();
        // After B fires, A at now+7200 s is earliest, since B already moved on to now+3600+86400
        // s.
        assertEquals("A", title(next));
        assertEquals((now + 7200) * 1000, next.triggerAtTime);
        start(shadowOf(next.operation).getSavedIntent());
        // The second notification takes id 101 and leaves id 100 showing.
        assertEquals("B", shadowOf(manager).getNotification(100).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A", shadowOf(manager).getNotification(101).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void stateSurvivesANewServiceInstance() {
        String before = listed(finishThree().data);
        // A new instance that is only created, not started, already holds the list, so the list
        // outlives the instance.
        LocalNotificationServer again = Robolectric.buildService(LocalNotificationServer.class).create().get();
        assertEquals(before, listed(again.data));
    }

    @Test
    public void pastEntriesRollForwardOrAreDropped() {
        // A daily entry one hour in the past.
        assertTrue(locaNotificationAdapter.add(entry("everyDay", now - 3600, "daily")));
        LocalNotificationServer server = finish();
        ScheduledAlarm alarm = armed();
        assertEquals("daily", title(alarm));
        // It rolls to the same hour tomorrow: now-3600+86400 s.
        assertEquals((now - 3600 + DAY) * 1000, alarm.triggerAtTime);
        // Being armed, it moves on once more, to now-3600+2*86400 s.
        assertEquals("daily@" + (now - 3600 + 2 * DAY) * 1000 + " ", listed(server.data));

        // A second batch; its finish replaces the stored list, as the first batch's daily entry is
        // gone afterwards.
        locaNotificationAdapter.init();
        assertTrue(locaNotificationAdapter.add(entry("everyDay", now - 7200, "daily")));
        assertTrue(locaNotificationAdapter.add(entry("once", now - 3600, "gone")));
        assertTrue(locaNotificationAdapter.add(entry("once", now + 600, "kept")));
        server = finish();
        // The past once entry "gone" is dropped, and "kept", ten minutes ahead, is the earliest
        // future time.
        assertEquals("kept", title(armed()));
        // "kept", a once entry, leaves the list when armed; the daily one was not armed, so it
        // only rolls to now-7200+86400 s.
        assertEquals("daily@" + (now - 7200 + DAY) * 1000 + " ", listed(server.data));
    }

    @Test
    public void bindServiceHandsTheListThroughTheBinder() {
        assertTrue(locaNotificationAdapter.add(entry("once", now + 5400, "old")));
        finish();
        // The "old" list from the earlier finish is what this instance holds before the bind.
        LocalNotificationServer server = Robolectric.buildService(LocalNotificationServer.class).create().get();
        Intent bind = new Intent(app, LocalNotificationServer.class);
        // The bind to LocalNotificationServer is routed in the shadow to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, LocalNotificationServer.class), server.onBind(bind));
        DataParcelable list = new DataParcelable();
        // MyData takes milliseconds, title, body, type and package, unlike entry(), which takes
        // seconds.
        list.data.add(new MyData((now + 60) * 1000, "soon", "b", "once", "com.renmezo"));
        list.data.add(new MyData((now + 600) * 1000, "later", "b", "everyDay", "com.renmezo"));
        locaNotificationAdapter.bindservice(list);
        // Draining the main looper delivers the connection callback, so the list reaches the
        // server before the alarm is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm alarm = armed();
        // The alarm goes to "later" at now+600 s and not to "soon" at now+60 s.
        assertEquals("later", title(alarm));
        assertEquals((now + 600) * 1000, alarm.triggerAtTime);
        String expected = "soon@" + (now + 60) * 1000 + " later@" + (now + 600 + DAY) * 1000 + " ";
        assertEquals(expected, listed(server.data));
        // "later" moved on a day, "soon" is unchanged, and "old" is gone; a fresh instance reads
        // the same list, so the bound list was stored too.
        assertEquals(expected, listed(Robolectric.buildService(LocalNotificationServer.class).create().get().data));
    }

    @Test
    public void queryListsTheEntriesBeingBuilt() throws Exception {
        locaNotificationAdapter.add(entry("once", now + 60, "A"));
        locaNotificationAdapter.add(entry("everyDay", now + 120, "B"));
        // query returns the entries added since init as JSON strings, in the order added.
        String[] entries = locaNotificationAdapter.query();
        assertEquals(2, entries.length);
        JSONObject second = new JSONObject(entries[1]);
        assertEquals("B", second.getString("title"));
        assertEquals("everyDay", second.getString("type"));
        // The timeStamp given in seconds (now+120) comes back in milliseconds.
        assertEquals((now + 120) * 1000, second.getLong("timeStamp"));
        // After clear, query returns an empty array.
        locaNotificationAdapter.clear();
        assertEquals(0, locaNotificationAdapter.query().length);
    }

    private static JobParameters job(String extra) throws Exception {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(LocalNotificationServer.JobKey, extra);
        // JobParameters has no public constructor, so the declared one taking a PersistableBundle
        // is found by reflection; if several take one, the last found wins, and if none does, the
        // next line throws NullPointerException.
        Constructor<?> constructor = null;
        for (Constructor<?> candidate : JobParameters.class.getDeclaredConstructors()) {
            if (List.of(candidate.getParameterTypes()).contains(PersistableBundle.class)) {
                constructor = candidate;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        // The bundle goes where it is asked for, ints get 0, booleans false, and every other
        // argument stays null.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == PersistableBundle.class) {
                args[i] = extras;
            } else if (types[i] == int.class) {
                args[i] = 0;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            }
        }
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }

    @Test
    public void jobStartsTheServiceAsAFiredAlarm() throws Exception {
        jobServer job = Robolectric.buildService(jobServer.class).create().get();
        // Malformed JSON under JobKey makes onStartJob return false.
        assertFalse(job.onStartJob(job("{bad")));
        // A valid entry, given as MyData.toString(), also returns false: the job is over at once,
        // its work handed to the service started below.
        assertFalse(job.onStartJob(job(new MyData(now * 1000, "T", "B", "once", "com.renmezo").toString())));
        Intent started = shadowOf(app).getNextStartedService();
        // The started intent carries flag 1 with the entry's title and body, the extras the
        // service reads when an alarm fires.
        assertEquals(1, started.getIntExtra("flag", 0));
        assertEquals("T", started.getStringExtra("title"));
        assertEquals("B", started.getStringExtra("body"));
        assertEquals(LocalNotificationServer.class.getName(), started.getComponent().getClassName());
    }
}
