/*
 * Looks up the action bar's title and four buttons once, from the activity's view tree, and then
 * only sets their visibility, the title text and the done button's click listener. It must be
 * built after the activity's content view is set, because findViewById returns null before that
 * and each setter would then throw a NullPointerException.
 */
package io.dalvimex.snappy.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import io.dalvimex.snappy.R;

/**
 * Drives the action bar that a screen's layout holds: its title and its previous, next, cancel
 * and done buttons.
 */
public class SnappyActionBarController {
    private final View previous;
    private final View next;
    private final View cancel;
    private final View done;
    private final TextView title;

    /**
     * Each field keeps whatever the lookup found, so a layout without one of these ids leaves only
     * the setter for that view failing.
     */
    public SnappyActionBarController(Activity activity) {
        this.previous = activity.findViewById(R.id.action_bar_previous);
        this.next = activity.findViewById(R.id.action_bar_next);
        this.cancel = activity.findViewById(R.id.action_bar_cancel);
        this.done = activity.findViewById(R.id.action_bar_done);
        this.title = activity.findViewById(R.id.action_bar_title);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE, as the other visibility
     * setters do.
     */
    public void setPreviousVisibility(int visibility) {
        previous.setVisibility(visibility);
    }

    public void setNextVisibility(int visibility) {
        next.setVisibility(visibility);
    }

    public void setCancelVisibility(int visibility) {
        cancel.setVisibility(visibility);
    }

    public void setDoneVisibility(int visibility) {
        done.setVisibility(visibility);
    }

    public void setTitle(int titleRes) {
        title.setText(titleRes);
    }

    public void setDoneClickListener(View.OnClickListener listener) {
        done.setOnClickListener(listener);
    }
}
