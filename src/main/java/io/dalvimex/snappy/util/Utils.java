package io.dalvimex.snappy.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.user.UserREST;

import java.lang.reflect.Array;

public class Utils {

    /**
     * Whether the signed-in user is a member, who is charged member prices.
     */
    public static boolean isMember(Context context) {
        UserREST user = SnappySingleton.getUser();
        return user != null && user.member;
    }

    /**
     * A Parcelable model that writes itself to the parcel as its JSON, which gsonCreator reads back.
     */
    public interface GsonParcelable extends Parcelable {
        @Override
        default int describeContents() {
            return 0;
        }

        @Override
        default void writeToParcel(Parcel dest, int flags) {
            dest.writeString(new Gson().toJson(this));
        }
    }

    /**
     * A Parcelable creator for a model that writes itself to the parcel as its JSON.
     */
    public static <T> Parcelable.Creator<T> gsonCreator(Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                return new Gson().fromJson(in.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
