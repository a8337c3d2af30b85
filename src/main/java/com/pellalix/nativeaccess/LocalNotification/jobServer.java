/*
 * Runs the job scheduled by LocalNotificationServer.setJobInfo. It parses the entry JSON stored
 * under JobKey and starts that service with the same flag 1 extras an alarm carries, so the
 * service shows the notification.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

public class jobServer extends JobService {
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public boolean onStartJob(JobParameters params) {
        String data = params.getExtras().getString(LocalNotificationServer.JobKey);
        String title,body,type;
        try {
            JSONObject obj=new JSONObject(data);
            title=obj.getString("title");
            body=obj.getString("body");
            type=obj.getString("type");
            // Only checks that timeStamp exists as a number; a missing one fails the job just as
            // bad JSON does.
            obj.getLong("timeStamp");
        } catch (Exception ex) {
            Log.d("localnoti", "json failed"+ex.getMessage());
            return false;
        }
        Intent i=new Intent(getApplicationContext(), LocalNotificationServer.class);
        i.putExtra("title", title);
        i.putExtra("body", body);
        i.putExtra("type",type);
        // Fixed id 100, so notifications from this path replace one another.
        i.putExtra("id", 100);
        i.putExtra("flag", 1);
        i.putExtra("package",getApplicationContext().getPackageName());
        getApplicationContext().startService(i);
        // The work is done once the service is started, so the job is not kept running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // true asks the scheduler to retry the job if it is stopped early.
        return true;
    }

}
