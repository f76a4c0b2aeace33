/*
 * Holds the store as read from the backend: its id, languages, time zone, order settings, feature
 * flags and menu items. Looking up an item by code scans the items in order and returns the first
 * match, or null. The dining-mode checks read the feature flags and do not use the Context they
 * take.
 */
package io.dalvimex.snappy.client.model.store;

import android.content.Context;

import io.dalvimex.snappy.client.model.menu.MenuItem;

import java.util.List;

/**
 * The store document: its settings, the features it offers and its menu.
 */
public class StoreREST {
    String storeId;
    public String name;
    public List<String> languages;
    /**
     * An id for TimeZone.getTimeZone; where it is null, schedule checks use the device's default
     * zone.
     */
    public String timeZone;
    public Settings settings;
    Features features;
    public List<MenuItem> items;

    public static class Settings {
        public OrderSettings orderSettings;
    }

    public static class OrderSettings {
        public boolean disableSpecialRequestforItem;
    }

    public static class Features {
        boolean dineInSupported;
        boolean pickupSupported;
        boolean deliverySupported;
        boolean cpReservationSupported;
        boolean pointsRewardsSupported;
        boolean stampRewardsSupported;
        public boolean selfcareGiftcardSupported;
        public boolean selfcareMembershipDepositSupported;

        public boolean isCpReservationSupported() {
            return cpReservationSupported;
        }

        /**
         * True when the store supports either kind of rewards, points or stamps.
         */
        public boolean hasAnyTypeOfRewards() {
            return pointsRewardsSupported || stampRewardsSupported;
        }
    }

    public String getStoreId() {
        return storeId;
    }

    public Features getFeatures() {
        return features;
    }

    public MenuItem getItemByCode(String code) {
        // Needs items to be set; each lookup walks the whole menu in the worst case.
        for (MenuItem item : items) {
            if (item.code.equals(code)) return item;
        }
        return null;
    }

    public boolean isDineInSupported(Context context) {
        // Needs features to be set; the context is not used.
        return features.dineInSupported;
    }

    public boolean isPickupSupported(Context context) {
        return features.pickupSupported;
    }

    public boolean isDeliverySupported(Context context) {
        return features.deliverySupported;
    }
}
