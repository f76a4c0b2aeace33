/*
 * Declares the order types and makes each Parcelable, so that one can be written to a Parcel and
 * put in an intent.
 */
package io.dalvimex.snappy.client.model.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An order as the backend knows it; here only its types.
 */
public class OrderREST {

    public enum ORDER_TYPE implements Parcelable {
        DINE_IN,
        PICKUP,
        DELIVERY;

        public static final Creator<ORDER_TYPE> CREATOR = new Creator<ORDER_TYPE>() {
            @Override
            public ORDER_TYPE createFromParcel(Parcel in) {
                // Each type is written as its name and read back with valueOf, so renaming a
                // constant makes a parcel written under the old name throw when read.
                return ORDER_TYPE.valueOf(in.readString());
            }

            @Override
            public ORDER_TYPE[] newArray(int size) {
                return new ORDER_TYPE[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name());
        }
    }
}
