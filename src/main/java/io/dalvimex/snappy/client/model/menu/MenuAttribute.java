package io.dalvimex.snappy.client.model.menu;

/**
 * An attribute of a menu item with the values to choose from. Between minCardinality and
 * maxCardinality values are chosen (a maxCardinality of 0 or less sets no upper limit), the first
 * numFree of them free of charge.
 */
public class MenuAttribute {
    public String code;
    public String name;
    public String description;
    public Integer numFree;
    public MenuAttributeValue[] values;
    public boolean priceable;
    public int minCardinality;
    public int maxCardinality;
    boolean pizzaTopping;
    boolean priceInfluencer;

    public boolean isMandatory() {
        return minCardinality > 0;
    }

    public boolean isPizzaTopping() {
        return pizzaTopping;
    }

    public boolean isSelectExactlyOne() {
        return minCardinality == 1 && maxCardinality == 1;
    }

    /**
     * Whether more than one value may be chosen.
     */
    public boolean isMultiple() {
        return maxCardinality != 1;
    }

    /**
     * Whether the value chosen here decides the charges of other attributes' values.
     */
    public boolean isPriceInfluencer() {
        return priceInfluencer;
    }
}
