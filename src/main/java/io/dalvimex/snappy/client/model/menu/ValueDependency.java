package io.dalvimex.snappy.client.model.menu;

import java.util.Objects;

/**
 * A value chosen for another attribute, on which a charge of an attribute value depends.
 */
public class ValueDependency {
    public String attributeCode;
    public String value;

    public ValueDependency(String attributeCode, String value) {
        this.attributeCode = attributeCode;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ValueDependency)) return false;
        ValueDependency other = (ValueDependency) o;
        return Objects.equals(attributeCode, other.attributeCode) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(attributeCode, value);
    }
}
