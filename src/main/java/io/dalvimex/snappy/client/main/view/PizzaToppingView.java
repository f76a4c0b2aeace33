/*
 * A three-way selector for where a topping goes: left half, whole, or right half. The choice is
 * shown as three buttons whose backgrounds are tinted black for the chosen one and gray for the
 * others. Button clicks and outside calls both go through setSelected, which retints the buttons
 * and reports the index to the listener.
 */
package io.dalvimex.snappy.client.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.util.UIUtils;

public class PizzaToppingView extends ConstraintLayout {

    public interface OnSelectListener {
        void onSelect(int index);
    }

    private Button leftBtn;
    private Button rightBtn;
    private Button wholeBtn;
    private OnSelectListener listener;
    /**
     * Kept so setSelected can resolve colour resources through UIUtils.
     */
    private Context context;

    public PizzaToppingView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PizzaToppingView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PizzaToppingView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void init(Context context, AttributeSet attrs, int defStyle){

        this.context = context;
        inflate(context, R.layout.view_pizza_topping_view, this);


        this.leftBtn = findViewById(R.id.button_left);
        this.wholeBtn = findViewById(R.id.button_center);
        this.rightBtn = findViewById(R.id.button_right);

        // Indices map 0 to left, 1 to whole and 2 to right, the same values passed on to the
        // listener.
        this.leftBtn.setOnClickListener(v-> setSelected(0));
        this.wholeBtn.setOnClickListener(v-> setSelected(1));
        this.rightBtn.setOnClickListener(v-> setSelected(2));

        // default to whole
        this.setSelected(1);
    }

    /**
     * Any value other than 0 or 2 highlights the whole button, yet the listener still receives the
     * value unchanged; for example, 5 tints the centre but reports 5.
     */
    public void setSelected(int section) {
        if(section == 0) {
            UIUtils.setDrawableFilterColor(context, R.color.black, this.leftBtn.getBackground());
            UIUtils.setDrawableFilterColor(context, R.color.gray, this.wholeBtn.getBackground());
            UIUtils.setDrawableFilterColor(context, R.color.gray, this.rightBtn.getBackground());
        } else if (section == 2) {
            UIUtils.setDrawableFilterColor(context, R.color.gray, this.leftBtn.getBackground());
            UIUtils.setDrawableFilterColor(context, R.color.gray, this.wholeBtn.getBackground());
            UIUtils.setDrawableFilterColor(context, R.color.black, this.rightBtn.getBackground());
        } else {
            UIUtils.setDrawableFilterColor(context, R.color.gray, this.leftBtn.getBackground());
            UIUtils.setDrawableFilterColor(context, R.color.black, this.wholeBtn.getBackground());
            UIUtils.setDrawableFilterColor(context, R.color.gray, this.rightBtn.getBackground());
        }

        // During init the listener is still null, so the default selection is applied without a
        // callback; a listener set later hears only later selections.
        if(this.listener != null) {
            this.listener.onSelect(section);
        }
    }

}
