package io.dalvimex.snappy.client.main;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.client.model.user.UserREST;

/**
 * The store and the signed-in user that the store home loaded, for the screens after it.
 */
public class SnappySingleton {
    private static StoreREST store;
    private static UserREST user;

    public static StoreREST getStore() {
        return store;
    }

    public static void setStore(StoreREST store) {
        SnappySingleton.store = store;
    }

    public static UserREST getUser() {
        return user;
    }

    public static void setUser(UserREST user) {
        SnappySingleton.user = user;
    }

    /**
     * The device's language. Where the loaded store with that id lists its languages and lacks it,
     * its first language instead, if useStoreDefault.
     */
    public static String getLanguageCodeForStore(Context context, String storeId, boolean useStoreDefault) {
        String language = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getLanguage();
        if (useStoreDefault && store != null && store.getStoreId().equals(storeId)
                && store.languages != null && !store.languages.isEmpty() && !store.languages.contains(language)) {
            return store.languages.get(0);
        }
        return language;
    }
}
