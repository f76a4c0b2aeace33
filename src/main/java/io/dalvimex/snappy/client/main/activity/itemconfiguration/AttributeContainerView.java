/*
 * Builds one toggle button per value of a menu attribute and keeps the order item's attribute
 * value list and a running selection count in step with what the user picks. The constructor lays
 * out the buttons and joins them in a SnappyToggleGroup with this view as its listener. It then
 * restores the item's earlier choices and replaces the item's value list with the cleaned
 * selection. Toggle callbacks and the multiplier add and remove handlers each change the list and
 * the count, then call validate. validate checks the attribute's minimum and maximum, limits the
 * buttons, shows or hides prices around the free choices and reports to the listener.
 * Price-influencing attributes pass a ValueDependency to the listener, and updatePrices relabels
 * the buttons for such a dependency.
 */
package io.dalvimex.snappy.client.main.activity.itemconfiguration;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.view.AddRemoveItemView;
import io.dalvimex.snappy.client.model.menu.MenuAttribute;
import io.dalvimex.snappy.client.model.menu.MenuAttributeValue;
import io.dalvimex.snappy.client.model.menu.ValueDependency;
import io.dalvimex.snappy.client.model.order.OrderItemAttribute;
import io.dalvimex.snappy.client.model.order.OrderItemAttributeValue;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.util.SnappyToggleButton;
import io.dalvimex.snappy.util.SnappyToggleGroup;
import io.dalvimex.snappy.util.UIUtils;
import io.dalvimex.snappy.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AttributeContainerView extends LinearLayout implements SnappyToggleGroup.SnappyToggleGroupListener<MenuAttributeValue> {

    Context context;
    MenuAttribute attribute;
    /**
     * The order-side record for this attribute; its attrValueList is written directly by the
     * constructor, the toggle callbacks and the multiplier handlers.
     */
    OrderItemAttribute itemAttribute;
    OrderREST.ORDER_TYPE orderType;

    TextView requiredIndicator;
    /**
     * Running count of selected units: the multiplier quantity for multiple values and one per
     * selected toggle otherwise. Out-of-stock values are left out when the count is seeded in the
     * constructor.
     */
    int cardinality = 0;
    /**
     * Number of choices that are free; a null numFree on the attribute becomes 0. While it is
     * above the count, prices stay hidden.
     */
    int numFree = 0;

    /**
     * One button per attribute value, in menu order; updateButtons, showPrices, hidePrices and
     * updatePrices all walk this list.
     */
    final List<SnappyToggleButton<MenuAttributeValue>> buttonList;

    /**
     * Last validation message, or null when the selection passes; updateRequiredIndicator reads
     * it.
     */
    String error;

    /**
     * May be null; every call site checks for that first.
     */
    AttributeContainerViewListener listener;

    public AttributeContainerView(Context context, final MenuAttribute attribute, OrderItemAttribute itemAttribute, OrderREST.ORDER_TYPE orderType) {
        super(context);
        this.context = context;
        this.attribute = attribute;
        this.itemAttribute = itemAttribute;
        this.orderType = orderType;
        this.numFree =  (attribute.numFree == null) ? 0 : attribute.numFree.intValue();

        inflate(getContext(), R.layout.order_configuration_option_set, this);

        TextView title = findViewById(R.id.order_configuration_option_set_label);
        title.setText(getTitle());

        requiredIndicator = findViewById(R.id.required_indicator);
        // Optional attributes use INVISIBLE rather than GONE, so the indicator keeps its space and
        // can show an error later without shifting the layout.
        if(attribute.isMandatory())
            requiredIndicator.setVisibility(View.VISIBLE);
        else {
            requiredIndicator.setText(context.getString(R.string.attention));
            requiredIndicator.setVisibility(View.INVISIBLE);
        }

        LinearLayout buttonContainer = findViewById(R.id.order_configuration_option_set_group);

        buttonList = new ArrayList<>();

        for(int x=0; x<attribute.values.length; x++){

            final MenuAttributeValue attributeVal = attribute.values[x];

            // The label starts as the value text. For priceable attributes, " - " and then either
            // the sold-out text or a formatted price is added.
            CharSequence price = attributeVal.value;
            if(attribute.priceable){

                final Double[] prices = attributeVal.getPrice(Utils.isMember(context), orderType);

                // if the item is out of stock, append sold out label
                if (attributeVal.outOfStock) {
                    price = price + " - " + getContext().getString(R.string.sold_out);
                } else {
                    // A null price array is shown as a zero price through the same formatter.
                    if(prices == null){
                        // the item has no price - default to 0
                        price = UIUtils.getFormattedPriceString(price + " - ", new Double[] {0.0,null});
                    } else {
                        price = UIUtils.getFormattedPriceString(price + " - ", prices);
                    }
                }
            }

            final SnappyToggleButton<MenuAttributeValue> button =
                    new SnappyToggleButton<>(getContext(), price, attributeVal.value, attributeVal.tags, attributeVal.isMultiple(), attribute.isPizzaTopping(), !attribute.isSelectExactlyOne(), attributeVal.outOfStock);

            button.setData(attributeVal);

            // With free choices, buttons start without prices; validate shows them once the free
            // choices are used up.
            if(numFree > 0)
                button.hidePrice();

            if(attribute.isPizzaTopping()){
                // The topping option picked on the button is stored on the order value with the
                // same code.
                button.setPizzaViewListener(option -> {
                    MenuAttributeValue menuAttributeValue = button.getData();
                    if(menuAttributeValue != null)
                        itemAttribute.setAttributeValueOption(menuAttributeValue.code, option);
                });
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int marginSize = (int) getResources().getDimension(R.dimen.padding);
            params.setMargins(marginSize,marginSize,marginSize,marginSize);
            buttonContainer.addView(button, params);

            buttonList.add(button);
        }

        // The listener is set before the restore loop, so the clicks made there can reach
        // onButtonSelected and update the item's list and the count.
        SnappyToggleGroup<MenuAttributeValue> toggleGroup = new SnappyToggleGroup<>(attribute.isMultiple(), buttonList);
        toggleGroup.setListener(this);

        // Collects the values to keep. After the loop it replaces attrValueList, which drops
        // zero-quantity and out-of-stock entries.
        final List<OrderItemAttributeValue> selectedAttributes = new ArrayList<>();

        for(final SnappyToggleButton<MenuAttributeValue> button : buttonList){
            final MenuAttributeValue dataAttrVal = button.getData();
            if (dataAttrVal == null)
                continue;

            OrderItemAttributeValue orderAttrVal = itemAttribute.getAttributeValueByCode(dataAttrVal.code);

            if(dataAttrVal.isMultiple()){
                // A multiple value with no order entry gets a new one set to the value's
                // minCardinality. Example: min 1 gives qty 1, which is kept. Min 0 gives qty 0,
                // which is not kept but is still wired to the multiplier, so onAdd can insert it
                // later.
                if(orderAttrVal == null) {
                    orderAttrVal = new OrderItemAttributeValue(dataAttrVal);
                    orderAttrVal.qty = dataAttrVal.minCardinality;

                    // if the item is out of stock, dont let them add it to the cart
                    if (orderAttrVal.qty > 0 && !dataAttrVal.outOfStock)
                        selectedAttributes.add(orderAttrVal);
                } else {

                    // if the item has a count and is NOT out of stock, add it to the array of selected items
                    if (orderAttrVal.qty > 0 && !dataAttrVal.outOfStock)
                        selectedAttributes.add(orderAttrVal);
                }

                // The button's limits come from the value's own bounds and the attribute's overall
                // maximum.
                button.setMultiplierMinCount(dataAttrVal.minCardinality);
                // An attribute maxCardinality of 0 or less sets no upper limit (-1).
                button.setMultiplierMaxCount(dataAttrVal.maxCardinality, attribute.maxCardinality > 0 ? attribute.maxCardinality : -1);
                button.setMultiplierCount(orderAttrVal.qty);

                // if the item is NOT out of stock, add it to the num selected attributes count
                if (!dataAttrVal.outOfStock)
                    this.cardinality += orderAttrVal.qty;

                // The closures below share this one object, so the quantity they change is the
                // same entry they add to or remove from attrValueList.
                final OrderItemAttributeValue finalOrderAttrValue = orderAttrVal;

                button.setMultiplierListener(new AddRemoveItemView.AddRemoveItemListener() {
                    @Override
                    public void onAdd(AddRemoveItemView view) {
                        // Only the step from 0 to 1 adds the entry, so repeated adds raise qty
                        // without duplicating it. Each unit still raises the count: three taps
                        // from 0 give qty 3 and add 3 to the count.
                        finalOrderAttrValue.qty++;
                        button.setMultiplierCount(finalOrderAttrValue.qty);
                        if(finalOrderAttrValue.qty==1)
                            itemAttribute.attrValueList.add(finalOrderAttrValue);
                        AttributeContainerView.this.cardinality++;
                        validate();
                    }

                    @Override
                    public void onRemove(AddRemoveItemView view) {
                        // Reaching 0 takes the entry out of the item's list; the count falls by
                        // one for each tap.
                        finalOrderAttrValue.qty--;
                        button.setMultiplierCount(finalOrderAttrValue.qty);
                        if(finalOrderAttrValue.qty==0)
                            itemAttribute.attrValueList.remove(finalOrderAttrValue);
                        AttributeContainerView.this.cardinality--;
                        validate();
                    }
                });
            } else {

                // A single value with a positive order quantity is selected again through a real
                // click, so the group's one-choice display and onButtonSelected both run.
                if (orderAttrVal != null && orderAttrVal.qty > 0) {
                    //because visually only 1 option can be selected
                    button.callOnClick();

                    // if the item is NOT out of stock, add it to the array of selected items
                    if (!dataAttrVal.outOfStock)
                        selectedAttributes.add(orderAttrVal);

                } else if (dataAttrVal.selected && itemAttribute.attrValueList.isEmpty()){
                    //because visually only 1 option can be selected
                    button.callOnClick();

                    // if the item is NOT out of stock, add the value that onButtonSelected created
                    if (!dataAttrVal.outOfStock)
                        selectedAttributes.add(itemAttribute.getAttributeValueByCode(dataAttrVal.code));
                }
            }
            // Restores the saved topping option on the button when an order entry exists.
            if(attribute.isPizzaTopping()&&orderAttrVal!=null){
                button.setPizzaTopping(orderAttrVal.option);
            }
        }

        // replace the item's values with the collected selection
        this.itemAttribute.attrValueList.clear();
        this.itemAttribute.attrValueList.addAll(selectedAttributes);

        // Run once after restoring, so the indicator, the button limits and the listener match the
        // restored selection.
        validate();
    }

    @Override
    public void onButtonSelected(SnappyToggleButton<MenuAttributeValue> button ) {

        MenuAttributeValue dataAttrValue = button.getData();
        if (dataAttrValue == null) return;

        // For multi-select attributes the value is added only if its code is missing, and the
        // count goes up by one. For single-select the list is cleared and the count set to 1,
        // since one value replaces any other.
        if(attribute.isMultiple()){
            if(this.itemAttribute.getAttributeValueByCode(dataAttrValue.code) == null){
                this.itemAttribute.attrValueList.add(new OrderItemAttributeValue(dataAttrValue));
            }
            this.cardinality++;
        } else {
            this.itemAttribute.attrValueList.clear();
            this.itemAttribute.attrValueList.add(new OrderItemAttributeValue(dataAttrValue));
            this.cardinality = 1;
        }

        // if this value has a dependency on a price we will notify our listener (so it can do calculations on the prices of our values)
        if (attribute.isPriceInfluencer()) {
            // Built from the attribute code and the chosen value text; updatePrices takes this
            // kind of object to work out dependent charges.
            ValueDependency currentDependency = new ValueDependency(attribute.code, dataAttrValue.value);

            if (this.listener != null)
                this.listener.onPriceInfluencer(currentDependency);
        }

        this.validate();
    }

    @Override
    public void onButtonDeselected(SnappyToggleButton<MenuAttributeValue> button ) {
        MenuAttributeValue dataAttrValue = button.getData();
        if (dataAttrValue == null) return;

        // Removes the entry by code and lowers the count. A price-influencing attribute then
        // passes null to the listener instead of a dependency.
        this.itemAttribute.removeAttributeByCode(dataAttrValue.code);
        this.cardinality--;

        if (attribute.isPriceInfluencer()) {
            if (this.listener != null)
                this.listener.onPriceInfluencer(null);
        }

        this.validate();
    }

    private void updateRequiredIndicator(){
        // An error takes priority and is shown on the error color. Otherwise the indicator returns
        // to the required or attention text of the constructor, on the ok color.
        if(error != null){
            requiredIndicator.setVisibility(View.VISIBLE);
            requiredIndicator.setText(error);
            requiredIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.SnappyDefaultThemeError));
        } else {
            if(attribute.isMandatory()) {
                requiredIndicator.setText(getContext().getString(R.string.required));
                requiredIndicator.setVisibility(View.VISIBLE);
            } else {
                requiredIndicator.setText(getContext().getString(R.string.attention));
                requiredIndicator.setVisibility(View.INVISIBLE);
            }
            requiredIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ok_color));
        }
    }

    /**
     * Checks run in order: minimum, then maximum, then free-choice pricing. The first two return
     * early on failure, so prices change only when the selection passes. Each path ends by calling
     * onValidate with the error or null.
     */
    public void validate(){

        // if the minimum is not met yet..
        if(attribute.minCardinality > 0 && cardinality < attribute.minCardinality){

            // Example: min 2 with a count of 0 reports 2 options left to pick; a min of exactly 1
            // just says required.
            if(attribute.minCardinality == 1)
                error = getContext().getString(R.string.required);
            else {
                int numOptionsLeftToPick = attribute.minCardinality - cardinality;
                error = getContext().getString(R.string.order_item_attribute_min_not_met, numOptionsLeftToPick);
            }

            // Button limits are refreshed on this path too, so they track the count even while the
            // minimum is not met.
            updateButtons();
            updateRequiredIndicator();
            if(listener != null)
                listener.onValidate(error);

            return;
        }

        // A maxCardinality of 0 or less means no maximum, and this check is skipped. Example: max
        // 3 with a count of 5 gives maxRemaining -2 and reports 2 over.
        if(attribute.maxCardinality>0) {
            updateButtons();

            int maxRemaining = attribute.maxCardinality - cardinality;
            if(maxRemaining < 0){
                error = getContext().getString(R.string.order_item_attribute_max_exceeded, -maxRemaining);
                updateRequiredIndicator();
                if(listener != null)
                    listener.onValidate(error);

                return;
            }
        }

        // once all free choices have been selected, show the prices
        if(numFree == cardinality && numFree != 0){
            showPrices();
        // while free choices remain, keep the prices hidden
        } else if(numFree > cardinality){
            hidePrices();
        }

        // Reached only when the minimum and maximum both pass.
        error = null;
        updateRequiredIndicator();
        if(listener != null)
            listener.onValidate(null);
    }

    private void updateButtons(){

        // Negative or meaningless when the attribute has no maximum; it is used only when
        // maxCardinality is above 0.
        int maxRemaining = attribute.maxCardinality - cardinality;

        for(final SnappyToggleButton<MenuAttributeValue> button : buttonList){
            if(button.isMultiple()) {

                // A multiplier may rise to its current count plus what the attribute still allows:
                // maxCardinality 5, cardinality 3 and a count of 1 give an upper bound of 3. With no
                // attribute maximum, only the value's own applies.
                button.setMultiplierMaxCount(button.getData().maxCardinality, attribute.maxCardinality > 0 ? button.getMultiplierCount() + maxRemaining : -1);

            } else if(attribute.isMultiple()) {

                // A maxCardinality of 0 or less leaves single buttons always selectable.
                if(attribute.maxCardinality <= 0){
                    button.setCanSelect(true);
                } else {
                    // In a multi-select attribute with a maximum, single buttons stop accepting
                    // selection once no units remain.
                    button.setCanSelect(maxRemaining > 0);
                }
            }
        }
    }

    /**
     * Builds the header text: the category name in the primary color, then " - " and a requirement
     * in light gray.
     */
    private Spannable getTitle(){

        String requirement = null;
        String categoryName;
        String rule;

        // A description overrides the generated text. Otherwise, for multi-select: min 2 and max 2
        // say select exactly 2, min 1 and max 3 give a range, min 1 and no max give a minimum. Min
        // 0 gives unlimited or up to the maximum. Single-select without a description gets no
        // requirement.
        if (!TextUtils.isEmpty(attribute.description)){
            requirement = attribute.description;
        } else if(attribute.minCardinality>0 && attribute.isMultiple()) {
            if(attribute.minCardinality == attribute.maxCardinality){
                requirement = String.format(getContext().getString(R.string.order_config_select_exact), attribute.minCardinality);
            } else if(attribute.maxCardinality > 0){
                requirement = String.format(getContext().getString(R.string.order_config_select_range), attribute.minCardinality, attribute.maxCardinality);
            } else {
                requirement = String.format(getContext().getString(R.string.order_config_select_minimum), attribute.minCardinality);
            }
        } else {
            if(attribute.isMultiple()) {
                if( attribute.maxCardinality <= 0) {
                    requirement = getContext().getString(R.string.order_config_select_unlimited);
                } else {
                    requirement = String.format(getContext().getString(R.string.order_config_select_up_to), attribute.maxCardinality);
                }
            }
        }

        categoryName = attribute.name;

        // The free count is added to the category name, so it takes the primary color.
        if(numFree > 0){
            categoryName += " " + getContext().getString(R.string.order_config_select_free, numFree);
        }

        rule = categoryName;

        Spannable title;
        if(requirement != null) {
            rule += " - " + requirement;
            title = new SpannableString(rule);
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.SnappyDefaultThemePrimary)), 0, categoryName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The offset of 3 skips the " - " separator. Example: with "Sauce", primary covers 0
            // to 5 and gray starts at 8.
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.SnappyDefaultThemeLightGray)), categoryName.length() + 3, rule.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            title = new SpannableString(rule);
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.SnappyDefaultThemePrimary)), 0, rule.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return title;
    }

    private void showPrices(){
        for(final SnappyToggleButton<MenuAttributeValue> button : buttonList){
            button.showPrice();
        }
    }

    private void hidePrices(){
        for(final SnappyToggleButton<MenuAttributeValue> button : buttonList){
            button.hidePrice();
        }
    }

    /**
     * Same labeling as the constructor, except that charges come from getApplicableCharge with the
     * given dependency, which may be null. Only button titles are set here.
     */
    public void updatePrices(ValueDependency currentDependency) {

        // loop through all buttons and their values and see if there is any price sensitivity based
        // on the currentDependency
        for (final SnappyToggleButton<MenuAttributeValue> button : buttonList) {

            if (button.getData() == null)
                continue;

            MenuAttributeValue attributeVal = button.getData();

            CharSequence price = attributeVal.value;
            if (attribute.priceable) {
                final Double[] prices = attributeVal.getApplicableCharge(Utils.isMember(context), orderType, currentDependency);

                // if the item is out of stock, append sold out label
                if (attributeVal.outOfStock) {
                    price = price + " - " + getContext().getString(R.string.sold_out);
                } else {
                    if (prices == null) {
                        // the item has no price - default to 0
                        price = UIUtils.getFormattedPriceString(price + " - ", new Double[]{0.0, null});
                    } else {
                        price = UIUtils.getFormattedPriceString(price + " - ", prices);
                    }
                }
            }

            button.setTitle(price);
        }
    }

    /**
     * onPriceInfluencer gets the chosen value's dependency, or null on deselect. onValidate gets
     * the error message, or null when valid, after each validate.
     */
    interface AttributeContainerViewListener {
        void onPriceInfluencer(ValueDependency dependencyInfluencer);
        void onValidate(String error);
    }

}
