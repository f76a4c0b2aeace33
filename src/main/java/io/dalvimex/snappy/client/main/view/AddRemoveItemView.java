/*
 * A counter widget with add and remove buttons, a count label, and a separate text button that can
 * stand in for the counter when the count is zero. Construction picks a layout from the type,
 * binds the child views and forwards clicks to a listener. The widget never changes its own count,
 * so the listener must call setCount to move it. The count, limit and hideOnZero setters store
 * their value and then call updateView, which recomputes the label, enabled states and visibility
 * from all stored fields together.
 */
package io.dalvimex.snappy.client.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import io.dalvimex.snappy.R;

public class AddRemoveItemView extends ConstraintLayout {

    /**
     * Selects which layout init inflates; REGULAR and LARGE also get the border background,
     * COLORED does not.
     */
    enum Type {
        REGULAR,
        LARGE,
        COLORED
    }

    public interface AddRemoveItemListener {
        void onAdd(AddRemoveItemView view);
        void onRemove(AddRemoveItemView view);
    }

    private AddRemoveItemListener listener;
    private Button addBtn;
    private Button removeBtn;
    private Button addTextBtn;
    private TextView countLabel;
    private View multiAddContainer;

    private int minCount = 0;
    /**
     * A value of zero or below leaves the add button enabled at any count, so the default of -1
     * means no upper limit.
     */
    private int maxCount = -1;
    private boolean hideOnZero = false;
    private int currentCount = 0;
    /**
     * updateView reads this only for the COLORED type, where it disables the text button while the
     * count is zero.
     */
    private boolean soldOut = false;
    private Type type = Type.REGULAR;

    public AddRemoveItemView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AddRemoveItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AddRemoveItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * The type is set before init so that init inflates the colored layout; init only replaces it
     * if a viewType attribute reads "colored" or "large".
     */
    public AddRemoveItemView(Context context, boolean isColoredVersion) {
        super(context);
        if(isColoredVersion) {
            this.type = Type.COLORED;
        }
        init(context, null, 0);
    }

    public void setAddRemoveListener(AddRemoveItemListener listener) {
        this.listener = listener;
    }

    public void setMinCount(int count) {
        this.minCount = count;
        updateView();
    }

    public void setMaxCount(int count) {
        this.maxCount = count;
        updateView();
    }

    public void setCount(int count) {
        this.currentCount = count;
        updateView();
    }

    public int getCount() {
        return this.currentCount;
    }

    public void setHideOnZero(boolean hideOnZero) {
        this.hideOnZero = hideOnZero;
        updateView();
    }

    /**
     * Only the text and colour change here; the text button's enabled state is recomputed on the
     * next updateView call, which one of the other setters triggers.
     */
    public void setSoldOut(boolean soldOut) {
        this.soldOut = soldOut;
        if(soldOut) {
            this.addTextBtn.setText(getContext().getString(R.string.sold_out));
            this.addTextBtn.setTextColor(ContextCompat.getColor(this.getContext(), R.color.disabled_color));
        } else {
            this.addTextBtn.setText(getContext().getString(R.string.add));
            if(this.type == Type.COLORED) {
                this.addTextBtn.setTextColor(getContext().getResources().getColor(R.color.action_bar_foreground) );
            } else {
                this.addTextBtn.setTextColor(getContext().getResources().getColorStateList(R.color.add_delete_button_text_selector));
            }
        }
    }

    private void updateView() {
        this.countLabel.setText(Integer.toString(this.currentCount));

        // With minCount 0, a count of 0 disables remove and a count of 1 enables it.
        this.removeBtn.setEnabled(this.currentCount > this.minCount);
        // With maxCount 3, a count of 3 disables add and a count of 2 enables it; maxCount -1
        // keeps it enabled.
        this.addBtn.setEnabled(this.maxCount <= 0 || this.currentCount < this.maxCount);

        // INVISIBLE rather than GONE keeps the counter's space reserved in the layout while the
        // text button is shown instead.
        if(this.hideOnZero && this.currentCount <= 0) {
            this.multiAddContainer.setVisibility(View.INVISIBLE);
            this.addTextBtn.setVisibility(View.VISIBLE);
            if(this.soldOut && this.type == Type.COLORED) {
                this.addTextBtn.setEnabled(false);
            } else {
                // maxCount 0 disables the text button even though the rule above keeps addBtn
                // enabled for that value.
                this.addTextBtn.setEnabled(this.maxCount != 0);
            }
        } else {
            this.multiAddContainer.setVisibility(View.VISIBLE);
            this.addTextBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // if the properties are supplied, then set the properties
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddRemoveItemView, defStyle, 0);

        // load the styling values
        if(TextUtils.equals(typedArray.getString(R.styleable.AddRemoveItemView_viewType), "colored")) {
            this.type = Type.COLORED;
        } else if(TextUtils.equals(typedArray.getString(R.styleable.AddRemoveItemView_viewType), "large")) {
            this.type = Type.LARGE;
        }
        // The array is not read after this point, so it is returned here before any inflation.
        typedArray.recycle();

        if(this.type == Type.REGULAR) {
            inflate(context, R.layout.view_add_remove_item_view, this);
            this.setBackgroundResource(R.drawable.add_remove_border);
        } else if(this.type == Type.LARGE) {
            inflate(context, R.layout.view_add_remove_item_view_large, this);
            this.setBackgroundResource(R.drawable.add_remove_border);
        } else {
            inflate(context, R.layout.view_add_remove_item_colored_view, this);
        }

        // Each of the three layouts must provide these ids, since they are dereferenced without
        // null checks here and in updateView.
        this.addBtn = findViewById(R.id.add_remove_item_add_button);
        this.countLabel = findViewById(R.id.add_remove_item_count_label);
        this.removeBtn = findViewById(R.id.add_remove_item_remove_button);
        this.addTextBtn = findViewById(R.id.add_remove_item_add_text_button);
        this.multiAddContainer = findViewById(R.id.multi_add_container);

        // Both add buttons report onAdd, so the listener cannot tell which one was tapped; clicks
        // with no listener set are dropped.
        this.addBtn.setOnClickListener((v) -> {
            if(this.listener != null) {
                this.listener.onAdd(this);
            }
        });

        this.addTextBtn.setOnClickListener((v) -> {
            if(this.listener != null) {
                this.listener.onAdd(this);
            }
        });

        this.removeBtn.setOnClickListener((v)-> {
            if(this.listener != null) {
                this.listener.onRemove(this);
            }
        });
    }
}
