package io.dalvimex.snappy.client.model.menu;

import io.dalvimex.snappy.util.Utils;

/**
 * A configurable choice handed to the configuration screen in place of a store item.
 */
public class CatalogItem extends MenuConfigurableItem implements Utils.GsonParcelable {

    public static final Creator<CatalogItem> CREATOR = Utils.gsonCreator(CatalogItem.class);
}
