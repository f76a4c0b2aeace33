package io.dalvimex.snappy.client.model.order;

import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.util.Utils;

/**
 * An item of an order, or the container of the items chosen for one of its relations.
 */
public class OrderItem extends OrderConfigurableItem {

    public static final Creator<OrderItem> CREATOR = Utils.gsonCreator(OrderItem.class);

    public OrderItem(String code, String name, boolean relation) {
        this.code = code;
        this.name = name;
        this.relation = relation;
        this.quantity = 1;
    }

    /**
     * An item of the menu in the given quantity; a quantity of 0 holds a place that is not chosen
     * yet.
     */
    public OrderItem(MenuItem menuItem, int quantity) {
        this(menuItem.code, menuItem.name, false);
        this.quantity = quantity;
    }
}
