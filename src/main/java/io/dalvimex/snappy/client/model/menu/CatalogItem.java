package io.dalvimex.snappy.client.model.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import io.dalvimex.snappy.util.Utils;

/**
 * A configurable choice handed to the configuration screen in place of a store item.
 */
public class CatalogItem extends MenuConfigurableItem implements Parcelable {

    public static final Creator<CatalogItem> CREATOR = Utils.gsonCreator(CatalogItem.class);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }
}
