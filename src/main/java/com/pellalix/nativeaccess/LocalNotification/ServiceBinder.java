/*
 * Lets a bound client hand LocalNotificationServer a new list. Any transaction, whatever its code,
 * reads one DataParcelable, replaces the server's list, schedules from it through recivedData and
 * saves.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.os.Binder;
import android.os.Parcel;
import android.util.Log;

public class ServiceBinder extends Binder {

    private LocalNotificationServer server;
    public ServiceBinder(LocalNotificationServer server) {
        this.server = server;
    }
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        {
            Log.d("localnoti", "onTransact");
            DataParcelable data2=data.readParcelable(DataParcelable.class.getClassLoader());
            server.data=data2.data;
            server.recivedData();
            server.saveAllData();

            return true;
        }

}
