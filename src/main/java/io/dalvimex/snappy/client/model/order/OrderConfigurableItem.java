package io.dalvimex.snappy.client.model.order;

import io.dalvimex.snappy.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An ordered item with its chosen attributes and its children. A child is either a relation
 * container, named after its relation, or an item chosen inside one. Each item has a UUID, so
 * that a screen can find its item in a tree that was parcelled whole.
 */
public abstract class OrderConfigurableItem implements Utils.GsonParcelable {
    String uuid = UUID.randomUUID().toString();
    String code;
    String name;
    boolean relation;
    int quantity;
    String specialRequest;
    List<OrderItemAttribute> attributes = new ArrayList<>();
    List<OrderItem> children = new ArrayList<>();

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSpecialRequest() {
        return specialRequest;
    }

    public void setSpecialRequest(String specialRequest) {
        this.specialRequest = specialRequest;
    }

    public List<OrderItemAttribute> getAttributes() {
        return attributes;
    }

    public OrderItemAttribute findAttributeByCode(String attributeCode) {
        for (OrderItemAttribute attribute : attributes) {
            if (attribute.code.equals(attributeCode)) return attribute;
        }
        return null;
    }

    public void addAttribute(OrderItemAttribute attribute) {
        attributes.add(attribute);
    }

    /**
     * The relation container child of the given relation code.
     */
    public OrderItem findRelationByCode(String relationCode) {
        for (OrderItem child : children) {
            if (child.relation && child.code.equals(relationCode)) return child;
        }
        return null;
    }

    public List<OrderItem> getChildItemList() {
        return children;
    }

    public void addChild(OrderItem child) {
        children.add(child);
    }

    /**
     * This item or the descendant with the given UUID, or null.
     */
    public OrderConfigurableItem findChildByUUID(String childUUID) {
        if (uuid.equals(childUUID)) return this;
        for (OrderItem child : children) {
            OrderConfigurableItem found = child.findChildByUUID(childUUID);
            if (found != null) return found;
        }
        return null;
    }
}
