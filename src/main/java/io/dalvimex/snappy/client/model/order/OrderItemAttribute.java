/*
 * Holds an ordered item's chosen values for one attribute, found by value code; removing a value
 * and setting its side option both use that lookup and act on the first match.
 */
package io.dalvimex.snappy.client.model.order;

import java.util.ArrayList;
import java.util.List;

/**
 * The values chosen for one attribute of an ordered item.
 */
public class OrderItemAttribute {
    public String code;
    public String name;
    public List<OrderItemAttributeValue> attrValueList = new ArrayList<>();

    public OrderItemAttribute(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public OrderItemAttributeValue getAttributeValueByCode(String valueCode) {
        for (OrderItemAttributeValue value : attrValueList) {
            if (value.code.equals(valueCode)) return value;
        }
        return null;
    }

    public void removeAttributeByCode(String valueCode) {
        // Where no value has the code, null is passed to remove, which leaves a list without null
        // entries unchanged.
        attrValueList.remove(getAttributeValueByCode(valueCode));
    }

    public void setAttributeValueOption(String valueCode, int option) {
        OrderItemAttributeValue value = getAttributeValueByCode(valueCode);
        if (value != null) value.option = option;
    }
}
