/*
 * Builds the toggle buttons for one slot of a relation and keeps the relation container's child at
 * that slot's position in step with the choice. The constructor reads the current child to
 * preselect its button. After that, the group's select and deselect callbacks replace, add or
 * remove that child, and then validate recomputes the error. The container's child list is shared
 * by all slots of the relation, so each slot finds its child only by position, and any change to
 * the list's length moves the positions of later children.
 */
package io.dalvimex.snappy.client.main.activity.itemconfiguration;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.menu.ConfigurableRelation;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.util.OrderUtils;
import io.dalvimex.snappy.util.SnappyToggleButton;
import io.dalvimex.snappy.util.SnappyToggleGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One slot of a relation: the relation container's child at index, chosen from the relation's
 * applicable items. A slot with set data is required, and its error stays until an item is chosen
 * (a child with a quantity above 0); an optional slot adds its child when chosen and removes it
 * when deselected.
 */
public class RelationContainerView extends LinearLayout implements SnappyToggleGroup.SnappyToggleGroupListener<MenuItem> {

    final OrderItem relationContainer;
    final int index;
    final boolean required;
    final TextView requiredIndicator;

    /**
     * The required message while a required slot has no chosen child, otherwise null; recomputed
     * on every validate.
     */
    String error;

    /**
     * Null while the constructor runs, so the first validate reports to no one; later validations
     * pass the error on once it is set.
     */
    AttributeContainerView.AttributeContainerViewListener listener;

    public RelationContainerView(Context context, ConfigurableRelation relation, StoreREST store, OrderItem relationContainer,
                                 int index, String langCode, boolean setData, OrderREST.ORDER_TYPE orderType) {
        super(context);
        this.relationContainer = relationContainer;
        this.index = index;
        this.required = setData;

        inflate(getContext(), R.layout.order_configuration_option_set, this);

        TextView title = findViewById(R.id.order_configuration_option_set_label);
        String name = relation.getName(langCode);
        // Numbers the title only when the relation allows several slots: with maxCardinality 3,
        // the slot at index 1 reads "Name 2", while with maxCardinality 1 it reads just "Name".
        title.setText(relation.getMaxCardinality() > 1 ? name + " " + (index + 1) : name);
        title.setTextColor(ContextCompat.getColor(context, R.color.SnappyDefaultThemePrimary));
        requiredIndicator = findViewById(R.id.required_indicator);

        LinearLayout buttonContainer = findViewById(R.id.order_configuration_option_set_group);
        // A button is preselected only for a child whose quantity is above 0, so a quantity-0
        // placeholder leaves every button unselected.
        OrderItem child = getChild();
        List<SnappyToggleButton<MenuItem>> buttons = new ArrayList<>();
        // getItemCodes keeps only codes the store's menu holds, so the lookup below finds an item
        // for each code.
        for (String code : relation.getItemCodes(store)) {
            MenuItem item = store.getItemByCode(code);
            // An item that is sold out or ruled out by its schedule for this order type still gets
            // a button, with a suffix naming why; sold out wins when both apply.
            boolean unavailable = item.outOfStock || OrderUtils.itemScheduleUnavailable(item, store, orderType);
            SnappyToggleButton<MenuItem> button = new SnappyToggleButton<>(context,
                    unavailable ? item.name + " - " + context.getString(item.outOfStock ? R.string.sold_out : R.string.item_unavailable) : item.name,
                    item.name, null, false, false, !required, unavailable);
            button.setData(item);
            if (child != null && child.getQuantity() > 0 && child.getCode().equals(code)) button.setSelected(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int marginSize = (int) getResources().getDimension(R.dimen.padding);
            params.setMargins(marginSize, marginSize, marginSize, marginSize);
            buttonContainer.addView(button, params);
            buttons.add(button);
        }
        new SnappyToggleGroup<>(false, buttons).setListener(this);
        // Run once here so that a required slot without a chosen child shows its error as soon as
        // it is built.
        validate();
    }

    private OrderItem getChild() {
        List<OrderItem> children = relationContainer.getChildItemList();
        // With two children, slots 0 and 1 find theirs and slot 2 gets null.
        return index < children.size() ? children.get(index) : null;
    }

    @Override
    public void onButtonSelected(SnappyToggleButton<MenuItem> button) {
        MenuItem item = button.getData();
        OrderItem child = getChild();
        List<OrderItem> children = relationContainer.getChildItemList();
        // A matching code revives the existing child, such as a quantity-0 placeholder, keeping
        // its UUID and attributes. Another code replaces it with a fresh item. With no child, a
        // new one is appended, which lands at this slot's index only when index equals the list
        // size.
        if (child != null && child.getCode().equals(item.code)) {
            child.setQuantity(1);
        } else if (child != null) {
            children.set(index, new OrderItem(item, 1));
        } else {
            children.add(new OrderItem(item, 1));
        }
        validate();
    }

    @Override
    public void onButtonDeselected(SnappyToggleButton<MenuItem> button) {
        // only optional slots can be deselected
        if (getChild() != null) relationContainer.getChildItemList().remove(index);
        validate();
    }

    private void validate() {
        OrderItem child = getChild();
        // An optional slot never has an error; a required one fails with no child or a child of
        // quantity 0 or less.
        error = (required && (child == null || child.getQuantity() <= 0)) ? getContext().getString(R.string.required) : null;
        // Without an error the indicator gets the attention text and turns INVISIBLE, so it keeps
        // its space in the layout.
        requiredIndicator.setText(error != null ? error : getContext().getString(R.string.attention));
        requiredIndicator.setVisibility(error != null ? View.VISIBLE : View.INVISIBLE);
        requiredIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), error != null ? R.color.SnappyDefaultThemeError : R.color.ok_color));
        if (listener != null) listener.onValidate(error);
    }
}
