package io.dalvimex.snappy.client.model.menu;

import io.dalvimex.snappy.client.model.store.StoreREST;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A relation of a menu item to other items, of which between minCardinality and maxCardinality
 * are chosen. Names are given per language code.
 */
public class ConfigurableRelation {
    RelationType type;
    String code;
    Map<String, String> names;
    List<String> itemCodes;
    int minCardinality;
    int maxCardinality;

    public RelationType getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    /**
     * The name in the given language, else the first name given, else the code.
     */
    public String getName(String langCode) {
        if (names == null || names.isEmpty()) return code;
        String name = names.get(langCode);
        return name != null ? name : names.values().iterator().next();
    }

    /**
     * The codes of the related items that the store's menu holds, in the relation's order.
     */
    public List<String> getItemCodes(StoreREST store) {
        List<String> codes = new ArrayList<>();
        if (itemCodes != null) {
            for (String itemCode : itemCodes) {
                if (store.getItemByCode(itemCode) != null) codes.add(itemCode);
            }
        }
        return codes;
    }

    public int getMinCardinality() {
        return minCardinality;
    }

    public int getMaxCardinality() {
        return maxCardinality;
    }
}
