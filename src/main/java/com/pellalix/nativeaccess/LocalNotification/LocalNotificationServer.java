/*
 * Keeps a time-sorted list of scheduled notifications in private files and arms one alarm at a
 * time for the earliest due entry. A new list arrives in one of two ways: as a parcel in a start
 * intent, or through ServiceBinder, which replaces data and calls recivedData. Either way the list
 * is sorted and its head is pushed. When an alarm fires it restarts this service with flag 1,
 * which shows the notification and then tries to arm the new head. code, data and
 * lastSchedTimestamp are shared by these paths and saved after each start command and on destroy.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.util.ArrayList;

public class LocalNotificationServer extends Service {
    /**
     * Used for the foreground notification here and by InnerService, which cancels the same id.
     */
    public static final int NOTIFICATION_ID = 17;
    private static final String CHANNEL_ID_LOCATION = "NotificationServer";
    /**
     * Fixed job id, so each schedule call in setJobInfo replaces the job scheduled before it.
     */
    public static final int JOB_ID=1;
    /**
     * Id given to the next notification fired by the alarm; each armed alarm takes one and moves
     * it on. It is restored from the codename file and starts at 100 when that file is missing.
     */
    private int code=100;
    /**
     * Extras key under which setJobInfo stores an entry's string form and jobServer reads it back
     * as JSON.
     */
    public static final String JobKey="jobData";

    /**
     * Pending entries, sorted by timestamp before each push. It is null when no saved list could
     * be read and none has arrived.
     */
    public ArrayList<MyData> data;
    /**
     * Names of files in the app's private storage. In order they hold the serialized list, the
     * next id as text and the last armed time as text.
     */
    private final String filename="localNotificatonObj";
    private final String codename="codename";
    private final String LSTname="LSTname";

    private NotificationManager am;
    private Context context;
    private AlarmManager alarmManager;
    /**
     * Held only while onStartCommand handles one intent.
     */
    private PowerManager.WakeLock wakeLock;


    /**
     * Epoch ms of the last armed alarm; sendPendingIntentRepead arms nothing at or before it. It
     * is reset to 0 whenever a new list arrives, so the new list's head can be armed even if it is
     * earlier.
     */
    private long lastSchedTimestamp=0;

    /**
     * Last intent built by locaNotificationAdapter.finish.
     */
    public static Intent serverIntent;

    /**
     * Last alarm intent built by sendPendingIntentRepead.
     */
    public static Intent serverLIntent;
    @Override
    public void onCreate() {
        Log.d("localnoti", "service oncrate");
        context=getApplicationContext();
        // Restoring first lets code and lastSchedTimestamp continue from their saved values before
        // anything is scheduled.
        readAllData();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PowerManager powerManager=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "LocalNotificationServer");
        am = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        initChannel();
    }

    /**
     * Creates the channel on Android O and later, then enters the foreground with an empty
     * notification under NOTIFICATION_ID. showNotification posts on the same channel.
     */
    private void initChannel() {
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID_LOCATION);
            am.createNotificationChannel(new NotificationChannel(CHANNEL_ID_LOCATION, "LocalNotificationServer", NotificationManager.IMPORTANCE_DEFAULT));
        }
        startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * Schedules a job that later hands d to jobServer. On N and later, time is a minimum delay in
     * ms; on earlier releases it is used as a period, so the job repeats.
     */
    private void setJobInfo(long time, MyData d) {
        JobInfo.Builder builder=new JobInfo.Builder(JOB_ID,new ComponentName(context,jobServer.class));
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            builder.setMinimumLatency(time);
        }else{
            builder.setPeriodic(time);
        }
        PersistableBundle extras=new PersistableBundle();
        String value=d.toString();
        extras.putString(JobKey,value);
        builder.setExtras(extras);
        JobScheduler js = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if(js!=null) {
            js.schedule(builder.build());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("localnoti", "service onbind");
        // The binder takes a list in one transaction, as a start intent does.
        return new ServiceBinder(this);
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("localnoti", "service onstartCommand");
        wakeLock.acquire();
        if(intent!=null){
            getParceData(intent);
            getNotificationData(intent);
            // Persists the list, code and lastSchedTimestamp, any of which the two steps above may
            // have changed.
            saveAllData();
        }
        wakeLock.release();
        // START_STICKY asks the system to recreate the service after it is killed. That restart
        // may come with a null intent, which the check above skips.
        return START_STICKY;
    }

    /**
     * Handles a list sent by locaNotificationAdapter.finish: it replaces data, sorts it and pushes
     * the head, without the five-minute window that recivedData uses. An intent without the parcel
     * changes nothing.
     */
    private void getParceData(Intent intent) {
        DataParcelable data=intent.getParcelableExtra(locaNotificationAdapter.intentParcelName);
        if(data!=null){
            lastSchedTimestamp=0;//锁定以便允许再次定位闹铃
            // A parcel with no list still leaves lastSchedTimestamp cleared.
            if(data.data==null)return;
            this.data=data.data;
            sort(data.data);
            if(this.data.size()>=1) {
                pushNext(this.data.get(0));
            }
        }
    }

    /**
     * Handles the intent of a fired alarm or of jobServer, marked by flag 1.
     */
    private void getNotificationData(Intent intent) {

        int flag = intent.getIntExtra("flag", 0);
        if (flag == 1) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            String type = intent.getStringExtra("type");
            int id = intent.getIntExtra("id", 0);
            String pacageName = intent.getStringExtra("package");

            // If any extra is missing or id is 0, nothing is shown and no next alarm is pushed.
            if (title == null || body == null || type == null || id == 0 || pacageName == null) return;
            showNotification(title, body, type, pacageName, id);
            // The fired entry was already advanced or removed when its alarm was armed. Another
            // entry whose time equals the one just fired is at or before lastSchedTimestamp, so it
            // gets advanced or removed without an alarm.
            sort(data);
            if(data.size()>=1) {
                pushNext(this.data.get(0));
            }

        } else {

            // Reached by start intents that carry no alarm, such as list deliveries.
            test_show("flag!=1");
        }
    }

    /**
     * Arms only the first entry more than 300,000 ms (5 minutes) ahead; nearer entries are
     * skipped. If no entry is that far ahead, nothing is armed. As with a start intent's list,
     * lastSchedTimestamp is cleared first, so the old list's last armed time refuses nothing.
     */
    public void recivedData() {
        lastSchedTimestamp=0;
        if(data==null)return;
        sort(data);
        long currenTime=System.currentTimeMillis();
        // schedule the first entry that is more than 5 minutes ahead
        for(int i=0;i<data.size();i++){
            // Example: with now = 1,000,000, an entry at 1,300,000 is exactly 300,000 ahead and is
            // skipped, while one at 1,300,001 is pushed.
            if(data.get(i).timestamp>currenTime+5*60*1000){
                if(data.size()>=1) {
                    pushNext(this.data.get(i));
                }
                break;
            }
        }
    }

    /**
     * Each write replaces its file; failures are only logged.
     */
    public void saveAllData() {
        writeFileList(filename,data);
        writefile(codename,String.valueOf(code));
        writefile(LSTname,String.valueOf(lastSchedTimestamp));
    }
    /**
     * A missing or unreadable list file leaves data null. Missing number files keep the defaults
     * 100 and 0.
     */
    public void readAllData() {
        data =readFile(filename);
        String codeString=readfile(codename,context);
        if(codeString!=null) {
            code=Integer.valueOf(codeString);
        }
        String lastSchedString=readfile(LSTname,context);
        if(lastSchedString!=null) {
            lastSchedTimestamp=Long.valueOf(lastSchedString);
        }
    }

    /**
     * Arms d, then moves d to its next occurrence. everyDay adds 86,400,000 ms, everyWeek adds
     * 604,800,000 ms (this still fits in an int) and test adds 600,000 ms. once and unknown types
     * are removed. The advance happens even when the alarm was refused, but not when d was past:
     * sendPendingIntentRepead has then rolled or dropped it and pushed the new head instead.
     */
    private void pushNext(MyData d) {
        if(d==null)return;
        if(!sendPendingIntentRepead(d))return;

        // Example: an everyDay entry armed for T is stored as T + 86,400,000, which is armed once
        // the alarm at T fires.
        switch (d.type){
            case "everyDay":
                d.timestamp+=24*60*60*1000;
                break;
            case "everyWeek":
                d.timestamp+=7*24*60*60*1000;
                break;
            case "test":
                d.timestamp+=10*60*1000;
                break;
            case "once":
                data.remove(d);
                break;
            default:
                data.remove(d);
                break;
        }
    }


    /**
     * A time already past rolls forward to the first occurrence after now, and the new head is
     * tried again. Past one-shot entries are dropped. Returns false in that case, true otherwise.
     */
    private boolean sendPendingIntentRepead(MyData d) {
        // An entry at or before the last armed time gets no alarm. Returning true still lets
        // pushNext advance or remove it.
        if(d.timestamp<=lastSchedTimestamp) {
            test_show("d.timestamp <= lastSchedTimestamp");
            return true;
        }//if timestamp is <= the last alarm do nothing.
        long currenTime =System.currentTimeMillis();
        if(d.timestamp<=currenTime) {//timestamp has already passed
            test_show("timestamp<=nowtime");
            if(d.type.equals("everyDay")){
                // Whole days elapsed plus one puts the time after now. Example: 90,000,000 ms late
                // gives s = 1 + 1 = 2, so the time moves 172,800,000 ms and lands 82,800,000 ms
                // ahead.
                int s=(int)((currenTime-d.timestamp)/(24*60*60*1000))+1;
                test_show("s="+s);
                // The long literal keeps the day length times s in long arithmetic.
                d.timestamp+=24L*60*60*1000*s;
            }
            else if(d.type.equals("everyWeek")){
                int s=(int)((currenTime-d.timestamp)/(7*24*60*60*1000))+1;
                d.timestamp+=7L*24*60*60*1000*s;
            }else{
                test_show("once <=nowtime");
                // Any type other than everyDay and everyWeek is dropped once past.
                data.remove(d);
            }
            // The rolled entry may no longer be first, so the list is sorted before pushing the
            // head. That push can recurse through further past entries, each of which is rolled
            // ahead or removed.
            sort(data);
            if(data.size()>=1) {
                pushNext(data.get(0));
            }
            // false tells pushNext not to advance d, since it was already rolled or dropped here.
            return false;
        }

        Intent i = new Intent(context, LocalNotificationServer.class);
        i.putExtra("title", d.title);
        i.putExtra("body", d.body);
        i.putExtra("type", d.type);
        // Post-increment: this alarm carries the current code and the next one gets one more. The
        // value becomes the notification id and the content intent's request code.
        i.putExtra("id", code++);
        i.putExtra("flag", 1);
        i.putExtra("package",d.pacageName);
        serverLIntent=i;
        // Extras are ignored when matching PendingIntents, so the fixed request code 1314 with
        // FLAG_CANCEL_CURRENT cancels the one made for the previous alarm, which then can no
        // longer start the service.
        PendingIntent pendingIntent = PendingIntent.getService(context, 1314, i, PendingIntent.FLAG_CANCEL_CURRENT);
        // Each API band uses a different call: setExact with RTC from M on, an alarm clock on
        // Lollipop, setExact with RTC_WAKEUP on KitKat, and plain set before that. RTC does not
        // wake the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            alarmManager.setExact(AlarmManager.RTC,d.timestamp, pendingIntent);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(d.timestamp, pendingIntent);
            alarmManager.setAlarmClock(ac, pendingIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,d.timestamp, pendingIntent);
        else
            alarmManager.set(AlarmManager.RTC,d.timestamp, pendingIntent);
        // Recorded only after arming, so refused and past entries leave it unchanged.
        lastSchedTimestamp=d.timestamp;
        return true;
    }
    @Override
    public void onDestroy() {
        Log.d("localnoti", "service ondestroy");
        // Saves the list so an entry advanced by pushNext is kept when the service is created
        // again.
        saveAllData();
    }

    /**
     * In-place bubble sort, ascending by timestamp. Each outer pass moves the largest remaining
     * time to position i-1. Only strictly greater neighbours swap, so entries with equal times
     * keep their order.
     */
    private void sort(ArrayList<MyData> d) {
        if(d==null)return;
        for(int i=d.size();i>1;i--) {
            for(int j=0;j<i-1;j++) {
                if(d.get(j).timestamp>d.get(j+1).timestamp) {
                    MyData d1=d.get(j);
                    d.set(j,d.get(j+1));
                    d.set(j+1,d1);
                }
            }
        }
    }

    /**
     * Posts one notification under id; a later post with the same id replaces it. Tapping it opens
     * the launch activity of packagename.
     */
    private void showNotification(final String title, String body, String type, String packagename, int id) {

        //Set Intent to start Main activity
        Intent notificationIntent=context.getPackageManager().getLaunchIntentForPackage(packagename);
        // Request code id keeps each notification's content intent separate, and FLAG_ONE_SHOT
        // lets it be sent only once.
        PendingIntent pendingIntent =PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        final Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setTicker(body);
        builder.setAutoCancel(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID_LOCATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }
        builder.setDefaults(Notification.DEFAULT_SOUND);
        Resources res=context.getResources();
        // Looks up a drawable named app_icon in packagename through this context's resources. A
        // result of 0 means none, and the package's own icon is used instead.
        int bigicon=res.getIdentifier("app_icon", "drawable", packagename);
        if(bigicon!=0) {
            builder.setSmallIcon(bigicon);
            builder.setLargeIcon(BitmapFactory.decodeResource(res, bigicon));
        }
        else
        try {
            // The cast fails for icons that are not bitmaps, such as adaptive icons, and for
            // unknown packages. The catch then sets the system default icon and no large icon.
            Bitmap b=((BitmapDrawable)context.getPackageManager().getApplicationIcon(packagename)).getBitmap();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setSmallIcon(Icon.createWithBitmap(b));
            }
            else {
                // Before M a small icon cannot be built from a Bitmap, so the default icon is used
                // and the bitmap serves only as the large icon.
                builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
            }
            builder.setLargeIcon(b);
        } catch (Exception e) {
            builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(Color.RED);
        }
        // build() exists from Jelly Bean on; earlier releases use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            am.notify(id, builder.build());
        } else {
            am.notify(id, builder.getNotification());
        }
    }


    /**
     * Deserializes the list saved by writeFileList. Any failure, a missing file included, returns
     * null.
     */
    private ArrayList<MyData> readFile(String _key) {
        try (FileInputStream fis = context.openFileInput(_key);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            return (ArrayList<MyData>)  ois.readObject();
        } catch (Exception e) {
            Log.d("localnoti", "service read file faild");
            return null;
        }
    }

    /**
     * Serializes the whole list, null included, over the previous file.
     */
    private void writeFileList(String _key, ArrayList<MyData> data) {
        try {
            FileOutputStream fos = context.openFileOutput(_key,Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            oos.close();
        } catch (Exception e) {
            Log.d("localnoti", "service save file faild" + e.getMessage());
        }
    }

    /**
     * Reads the whole file as text with the default charset. Any failure returns null, which
     * readAllData takes as no saved value.
     */
    public String readfile(String filename, Context con) {
        String result = "";
        try (FileInputStream fis = con.openFileInput(filename);
             Reader isr = new InputStreamReader(fis)) {
            char[] input = new char[1024];
            int read;
            StringBuilder sb=new StringBuilder();
            // read returns -1 at end of file, which ends the loop.
            while ((read = isr.read(input,0,1024)) >= 0) {
                sb.append(input,0,read);
            }
            result = sb.toString();
            return result;
        } catch (Exception e) {
            Log.d("localnoti", "service read file faild2" + e.getMessage());
            return null;
        }
    }

    /**
     * Replaces the file with content's bytes in the default charset. It returns false and logs on
     * failure.
     */
    public boolean writefile(String name, String content) {
        try {
            FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
            fos.write(content.getBytes());
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            Log.d("localnoti", "write failed msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * Logs at error level under the localnoti tag.
     */
    private void test_show(String msgString) {
        Log.e("localnoti", msgString);
    }

    /**
     * Enters the foreground with an empty notification under NOTIFICATION_ID, then after 100 ms
     * leaves it, cancels that id and stops itself.
     */
    public static class InnerService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();

            startForeground(NOTIFICATION_ID, new Notification.Builder(this).build());
            // The Handler is bound to the thread running onCreate, so run executes on that same
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                    NotificationManager nm= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(NOTIFICATION_ID);
                    stopSelf();
                }
            },100);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

}
