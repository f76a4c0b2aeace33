/*
 * A store menu entry that adds a description, an image URL, stock and orderability flags and a
 * schedule to the configurable data.
 */
package io.dalvimex.snappy.client.model.menu;

import io.dalvimex.snappy.client.model.order.ScheduleREST;

/**
 * An item of the store's menu.
 */
public class MenuItem extends MenuConfigurableItem {
    public String description;
    public String imageURL;
    public boolean outOfStock;
    boolean nonOrderable;
    public ScheduleREST schedule;

    public boolean isNonOrderable() {
        return nonOrderable;
    }
}
