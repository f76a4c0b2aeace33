package io.dalvimex.snappy.client.model.menu;

import java.util.Collection;
import java.util.List;

/**
 * What a menu offers to configure on an item: its attributes and its relations to other items.
 */
public abstract class MenuConfigurableItem {
    public String code;
    public String name;
    Attributes attributes;
    List<ConfigurableRelation> relations;

    public static class Attributes {
        public List<MenuAttribute> Configurable;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public Collection<ConfigurableRelation> getRelations() {
        return relations;
    }
}
