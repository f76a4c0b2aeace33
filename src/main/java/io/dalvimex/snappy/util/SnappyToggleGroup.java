package io.dalvimex.snappy.util;

import java.util.List;

/**
 * Selects and deselects its buttons on click and tells the listener. With multiple off, a new
 * selection replaces the old one without a deselection call. A button that is not deselectable
 * stays selected when clicked again; multiple-choice buttons count instead of taking clicks.
 */
public class SnappyToggleGroup<T> {

    public interface SnappyToggleGroupListener<T> {
        void onButtonSelected(SnappyToggleButton<T> button);
        void onButtonDeselected(SnappyToggleButton<T> button);
    }

    private final boolean multiple;
    private final List<SnappyToggleButton<T>> buttons;
    private SnappyToggleGroupListener<T> listener;

    public SnappyToggleGroup(boolean multiple, List<SnappyToggleButton<T>> buttons) {
        this.multiple = multiple;
        this.buttons = buttons;
        for (SnappyToggleButton<T> button : buttons) {
            if (!button.isMultiple()) button.setOnClickListener(v -> onClick(button));
        }
    }

    public void setListener(SnappyToggleGroupListener<T> listener) {
        this.listener = listener;
    }

    private void onClick(SnappyToggleButton<T> button) {
        if (button.isSelected()) {
            if (!button.isDeselectable()) return;
            button.setSelected(false);
            if (listener != null) listener.onButtonDeselected(button);
        } else if (button.canBeSelected()) {
            if (!multiple) {
                for (SnappyToggleButton<T> other : buttons) {
                    if (other != button) other.setSelected(false);
                }
            }
            button.setSelected(true);
            if (listener != null) listener.onButtonSelected(button);
        }
    }
}
