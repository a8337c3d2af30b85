/*
 * Carries a MyData list as a Parcelable. writeToParcel writes the count and then each entry's five
 * fields, and the Parcel constructor, which CREATOR uses, reads them back in the same order.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The list of notifications handed to LocalNotificationServer, by start intent or by binder.
 */
public class DataParcelable implements Parcelable {
    public ArrayList<MyData> data = new ArrayList<>();

    public DataParcelable() {
    }

    protected DataParcelable(Parcel in) {
        // The count written first tells how many entries follow. With 0 the list stays empty.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so these reads follow the write order:
            // timestamp, title, body, type, pacageName.
            data.add(new MyData(in.readLong(), in.readString(), in.readString(), in.readString(), in.readString()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order or to this set of fields must be made in the Parcel constructor
        // as well.
        dest.writeInt(data.size());
        for (MyData d : data) {
            dest.writeLong(d.timestamp);
            dest.writeString(d.title);
            dest.writeString(d.body);
            dest.writeString(d.type);
            dest.writeString(d.pacageName);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataParcelable> CREATOR = new Creator<DataParcelable>() {
        @Override
        public DataParcelable createFromParcel(Parcel in) {
            return new DataParcelable(in);
        }

        @Override
        public DataParcelable[] newArray(int size) {
            return new DataParcelable[size];
        }
    };
}
