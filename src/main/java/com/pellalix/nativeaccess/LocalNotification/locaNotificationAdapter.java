/*
 * Static front end that collects entries from JSON strings into one DataParcelable and delivers it
 * to LocalNotificationServer, either by start intent in finish or by binding in bindservice. init
 * must run first, since add, query, finish and bindservice use the list and context it sets. The
 * list keeps growing across finish calls until clear empties it.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.pellalix.MainActivity;
import com.pellalix.utility.Debugger;

import java.util.ArrayList;

import org.json.JSONObject;

public class locaNotificationAdapter {
    public static final String intentParcelName="DataParcelable";
    private static DataParcelable listData;
    private static Context context;
    private static AlarmManager alarmManager;
    private static MyServiceConnection connection;
    public static void init(){
        Log.d("localnoti", "init");
        listData= new DataParcelable();
        context=MainActivity.Get().getApplicationContext();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Appends one entry and returns true. Bad JSON or a zero timeStamp returns false and adds
     * nothing.
     */
    public static boolean add(String parm) {
        Log.e("localnoti","add"+parm);

        String title,body,type,pacageName;
        long timeStamp;
        try {
            JSONObject obj=new JSONObject(parm);
            title=obj.getString("title");
            body=obj.getString("body");
            type=obj.getString("type");
            timeStamp=obj.getLong("timeStamp");
        } catch (Exception ex) {
            Log.d("localnoti", "json failed");
            return false;
        }
        pacageName=MainActivity.Get().getPackageName();
        if(timeStamp==0||body==null||title==null||type==null)return false;
        // timeStamp arrives in seconds and is stored in ms: 60 becomes 60,000.
        MyData data=new MyData(timeStamp*1000,title,body,type,pacageName);
        listData.data.add(data);
        return true;
    }

    public static void clear(){
        if(listData!=null&&listData.data!=null)
            listData.data.clear();
    }

    /**
     * The entries of the list being built, each as its MyData JSON.
     */
    public static String[] query(){
        String[] entries=new String[listData.data.size()];
        for(int i=0;i<entries.length;i++)entries[i]=listData.data.get(i).toString();
        return entries;
    }
    /**
     * The connection keeps data, and BIND_AUTO_CREATE creates the service if it is not running.
     */
    public static void bindservice(DataParcelable data) {
        Intent intent=new Intent(context,LocalNotificationServer.class);
        connection=new MyServiceConnection();
        connection.data=data;
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
    public static void finish(){
        Log.d("localnoti", "finish");
        Intent intent=new Intent(context,LocalNotificationServer.class);
        // Sends the list as a parcel; the server's getParceData replaces its own list with it.
        intent.putExtra(intentParcelName,listData);
        LocalNotificationServer.serverIntent=intent;

        context.startService(intent);
    }

    /**
     * Spaces the entries two minutes apart from now: the first at now + 120,000 ms, the second at
     * now + 240,000.
     */
    private static void test2(DataParcelable listData2) {
        ArrayList<MyData> listData=listData2.data;
        long r=System.currentTimeMillis();
        for(int i=0;i<listData.size();i++){
            listData.get(i).timestamp = r + (i + 1) * 2 * 60*1000;
        }

    }
    /**
     * Arms one test notification 60,000 ms ahead with request code 1001, so it does not cancel the
     * server's 1314 alarm.
     */
    private static void test()
    {
        Intent i=new Intent(MainActivity.Get(), LocalNotificationServer.class);
        i.putExtra("title","title");
        i.putExtra("body","body");
        i.putExtra("type","test");
        i.putExtra("id",1001);
        i.putExtra("flag",1);
        i.putExtra("timeStamp","timeStamp");
        String pacageName=MainActivity.Get().getPackageName();
        Debugger.LogD("packagename="+pacageName);
        i.putExtra("package",pacageName);
        long r=System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getService(context, 1001, i, PendingIntent.FLAG_CANCEL_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC, r+60*1000, pendingIntent);
        }
        else
            alarmManager.set(AlarmManager.RTC, r+60*1000, pendingIntent);
    }
}
