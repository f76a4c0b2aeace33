package io.dalvimex.snappy.client.model.menu;

import io.dalvimex.snappy.client.model.order.OrderREST;

import java.util.List;

/**
 * One value of a menu attribute. A multiple value is chosen with a quantity between
 * minCardinality and maxCardinality.
 */
public class MenuAttributeValue {
    public String code;
    public String value;
    public List<String> tags;
    public boolean outOfStock;
    public boolean selected;
    public int minCardinality;
    public int maxCardinality;
    boolean multiple;
    List<Charge> charges;

    /**
     * A price, and the member price if there is one, that applies to one order type (or all when
     * null) and only while another attribute has the given value (or always when null).
     */
    public static class Charge {
        Double price;
        Double memberPrice;
        OrderREST.ORDER_TYPE orderType;
        ValueDependency dependency;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public Double[] getPrice(boolean isMember, OrderREST.ORDER_TYPE orderType) {
        return getApplicableCharge(isMember, orderType, null);
    }

    /**
     * The most specific charge that applies: one for the dependency wins over one for the order
     * type, which wins over a general one. Returns {price, null}, or {member price, price} for a
     * member where a member price is set; null where no charge applies.
     */
    public Double[] getApplicableCharge(boolean isMember, OrderREST.ORDER_TYPE orderType, ValueDependency dependency) {
        Charge best = null;
        int bestScore = -1;
        if (charges != null) {
            for (Charge charge : charges) {
                if (charge.orderType != null && charge.orderType != orderType) continue;
                if (charge.dependency != null && !charge.dependency.equals(dependency)) continue;
                int score = (charge.dependency != null ? 2 : 0) + (charge.orderType != null ? 1 : 0);
                if (score > bestScore) {
                    best = charge;
                    bestScore = score;
                }
            }
        }
        if (best == null) return null;
        if (isMember && best.memberPrice != null) return new Double[]{best.memberPrice, best.price};
        return new Double[]{best.price, null};
    }
}
