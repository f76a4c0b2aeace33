package io.dalvimex.snappy.util;

import io.dalvimex.snappy.client.model.menu.MenuConfigurableItem;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.order.OrderConfigurableItem;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.order.ScheduleREST;
import io.dalvimex.snappy.client.model.store.StoreREST;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class OrderUtils {

    /**
     * Whether the item's schedule rules it out now, in the store's time zone, or for the order
     * type. An item without a schedule is always available.
     */
    public static boolean itemScheduleUnavailable(MenuItem item, StoreREST store, OrderREST.ORDER_TYPE orderType) {
        ScheduleREST schedule = item.schedule;
        if (schedule == null) return false;
        if (orderType != null && schedule.orderTypes != null && !schedule.orderTypes.contains(orderType)) return true;
        TimeZone zone = store.timeZone != null ? TimeZone.getTimeZone(store.timeZone) : TimeZone.getDefault();
        Calendar now = Calendar.getInstance(zone);
        String time = String.format(Locale.US, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        return time.compareTo(schedule.startTime) < 0 || time.compareTo(schedule.endTime) >= 0;
    }

    /**
     * Adds to uuids the UUIDs of the items under item that need a configuration screen of their
     * own: chosen items (quantity above 0) inside its relations whose menu item has attributes or
     * relations; item itself too where includeSelf and it is configurable. Where
     * stopAtConfigurable, the search does not go below a configurable item, whose own screen
     * finds its descendants.
     */
    public static void findConfigurableItems(StoreREST store, OrderConfigurableItem item, MenuConfigurableItem menuItem,
                                             List<String> uuids, boolean includeSelf, boolean stopAtConfigurable) {
        if (includeSelf && isConfigurable(menuItem)) {
            uuids.add(item.getUUID());
            if (stopAtConfigurable) return;
        }
        for (OrderItem relationContainer : item.getChildItemList()) {
            for (OrderItem child : relationContainer.getChildItemList()) {
                MenuItem childMenuItem = store.getItemByCode(child.getCode());
                if (child.getQuantity() > 0 && childMenuItem != null) {
                    findConfigurableItems(store, child, childMenuItem, uuids, true, stopAtConfigurable);
                }
            }
        }
    }

    private static boolean isConfigurable(MenuConfigurableItem menuItem) {
        return (menuItem.getAttributes() != null && menuItem.getAttributes().Configurable != null
                && !menuItem.getAttributes().Configurable.isEmpty())
                || (menuItem.getRelations() != null && !menuItem.getRelations().isEmpty());
    }
}
