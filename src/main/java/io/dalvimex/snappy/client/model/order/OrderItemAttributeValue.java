package io.dalvimex.snappy.client.model.order;

import io.dalvimex.snappy.client.model.menu.MenuAttributeValue;

/**
 * A chosen attribute value with its quantity and, for a pizza topping, its side: 0 left, 1 whole,
 * 2 right.
 */
public class OrderItemAttributeValue {
    public String code;
    public String value;
    public int qty = 1;
    public int option = 1;

    public OrderItemAttributeValue(MenuAttributeValue menuValue) {
        this.code = menuValue.code;
        this.value = menuValue.value;
    }
}
