package io.dalvimex.snappy.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.view.AddRemoveItemView;
import io.dalvimex.snappy.client.main.view.PizzaToppingView;

import java.util.List;

/**
 * A choice that a SnappyToggleGroup selects on click. Its label is the title (with its price) or,
 * while the price is hidden, the plain value. A multiple choice is chosen by count, through an
 * AddRemoveItemView inside it, and takes no clicks; a pizza topping shows a PizzaToppingView while
 * selected. An out-of-stock choice can't be selected.
 */
public class SnappyToggleButton<T> extends LinearLayout {
    private final TextView label;
    private final String value;
    private final boolean multiple;
    private final boolean deselectable;
    private final boolean outOfStock;
    private CharSequence title;
    private boolean priceHidden;
    private boolean canSelect = true;
    private T data;
    private AddRemoveItemView multiplier;
    private PizzaToppingView pizzaView;

    public SnappyToggleButton(Context context, CharSequence title, String value, List<String> tags, boolean multiple,
                              boolean pizzaTopping, boolean deselectable, boolean outOfStock) {
        super(context);
        this.title = title;
        this.value = value;
        this.multiple = multiple;
        this.deselectable = deselectable;
        this.outOfStock = outOfStock;
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelOffset(R.dimen.small_padding);
        setPadding(padding, padding, padding, padding);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        label = new TextView(context);
        row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row);
        if (tags != null && !tags.isEmpty()) {
            TextView tagLabel = new TextView(context);
            tagLabel.setText(TextUtils.join(", ", tags));
            tagLabel.setTextColor(ContextCompat.getColor(context, R.color.SnappyDefaultThemeLightGray));
            addView(tagLabel);
        }
        if (multiple) {
            multiplier = new AddRemoveItemView(context);
            multiplier.setHideOnZero(true);
            multiplier.setSoldOut(outOfStock);
            row.addView(multiplier);
        }
        if (pizzaTopping) {
            pizzaView = new PizzaToppingView(context);
            pizzaView.setVisibility(GONE);
            addView(pizzaView);
        }
        updateLabel();
        updateState();
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void hidePrice() {
        priceHidden = true;
        updateLabel();
    }

    public void showPrice() {
        priceHidden = false;
        updateLabel();
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        updateLabel();
    }

    /**
     * Whether an unselected choice may be selected now; a selected one stays deselectable.
     */
    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
        updateState();
    }

    boolean canBeSelected() {
        return canSelect && !outOfStock;
    }

    boolean isDeselectable() {
        return deselectable;
    }

    public boolean isMultiple() {
        return multiple;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (pizzaView != null) {
            // a topping chosen again starts on the whole pizza, as its new order value does
            if (!selected) pizzaView.setSelected(1);
            pizzaView.setVisibility(selected ? VISIBLE : GONE);
        }
        updateState();
    }

    public void setMultiplierMinCount(int count) {
        multiplier.setMinCount(count);
    }

    /**
     * Limits the count to the value's own maximum (none where 0 or less) and to what the
     * attribute still allows (none where negative).
     */
    public void setMultiplierMaxCount(int valueMax, int remaining) {
        int max = valueMax > 0 ? valueMax : -1;
        if (remaining >= 0 && (max < 0 || remaining < max)) max = remaining;
        multiplier.setMaxCount(max);
    }

    public void setMultiplierCount(int count) {
        multiplier.setCount(count);
        setSelected(count > 0);
    }

    public int getMultiplierCount() {
        return multiplier.getCount();
    }

    public void setMultiplierListener(AddRemoveItemView.AddRemoveItemListener listener) {
        // an out-of-stock value can't be counted up
        if (!outOfStock) multiplier.setAddRemoveListener(listener);
    }

    public void setPizzaViewListener(PizzaToppingView.OnSelectListener listener) {
        pizzaView.setListener(listener);
    }

    public void setPizzaTopping(int option) {
        pizzaView.setSelected(option);
    }

    private void updateLabel() {
        label.setText(priceHidden ? value : title);
    }

    private void updateState() {
        boolean selected = isSelected();
        setBackgroundColor(ContextCompat.getColor(getContext(), selected ? R.color.SnappyDefaultThemePrimary : R.color.white));
        int textColor = selected ? R.color.white : (canBeSelected() || multiple ? R.color.black : R.color.disabled_color);
        label.setTextColor(ContextCompat.getColor(getContext(), textColor));
    }
}
