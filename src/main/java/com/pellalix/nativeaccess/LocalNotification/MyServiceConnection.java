/*
 * Set data before binding. When the service connects, the list is written into a Parcel and sent
 * in one FIRST_CALL_TRANSACTION with no reply Parcel.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

/**
 * Sends data to LocalNotificationServer's binder (ServiceBinder) once connected.
 */
public class MyServiceConnection implements ServiceConnection {
    public DataParcelable data;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Parcel parcel = Parcel.obtain();
        try {
            // writeParcelable writes the class name before the contents, so the receiving binder
            // reads this with readParcelable.
            parcel.writeParcelable(data, 0);
            // Flag 0 makes the call wait for the other side to return. A remote failure is only
            // logged.
            service.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, null, 0);
        } catch (RemoteException e) {
            Log.d("localnoti", "transact failed" + e.getMessage());
        } finally {
            // The Parcel is recycled on every path, including failure.
            parcel.recycle();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
