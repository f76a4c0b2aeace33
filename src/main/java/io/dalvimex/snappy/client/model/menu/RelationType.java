package io.dalvimex.snappy.client.model.menu;

/**
 * Kinds of relation between menu items. A Scope relation holds the items chosen as part of its
 * parent, such as the side of a combo.
 */
public enum RelationType {
    Scope
}
