/*
 * Builds the app's custom views directly with the application context and checks how each reacts
 * to setters and clicks. AddRemoveItemView enables its buttons by min and max count, forwards
 * clicks to its listener, hides its counter at zero and shows sold out. Its layout comes from a
 * viewType attribute or from a colored flag. PizzaToppingView tints the chosen side and reports
 * its index. StoreDiningModeView shows only the buttons for the store's features, places them
 * three to a row between guide lines, and hides itself when there are no features.
 */
package io.dalvimex.snappy.client.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.TestSupport;
import io.dalvimex.snappy.client.model.store.StoreREST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Robolectric's application context, which is enough to build these views without an activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addRemoveItemViewFollowsItsLimitsAndTellsItsListener() {
        AddRemoveItemView view = new AddRemoveItemView(context);
        Button add = view.findViewById(R.id.add_remove_item_add_button);
        Button remove = view.findViewById(R.id.add_remove_item_remove_button);
        Button addText = view.findViewById(R.id.add_remove_item_add_text_button);
        List<String> calls = new ArrayList<>();
        view.setAddRemoveListener(new AddRemoveItemView.AddRemoveItemListener() {
            public void onAdd(AddRemoveItemView v) { calls.add("add"); }
            public void onRemove(AddRemoveItemView v) { calls.add("remove"); }
        });
        // The default constructor gives the view a background, unlike the colored variant checked
        // in the next test.
        assertTrue(view.getBackground() != null);

        view.setMinCount(1);
        view.setMaxCount(3);
        // At the minimum count of 1 remove is disabled; at 3, the maximum, add is disabled
        // instead.
        view.setCount(1);
        assertFalse(remove.isEnabled());
        assertTrue(add.isEnabled());
        view.setCount(3);
        assertTrue(remove.isEnabled());
        assertFalse(add.isEnabled());
        assertEquals("3", ((TextView) view.findViewById(R.id.add_remove_item_count_label)).getText().toString());
        add.performClick();
        remove.performClick();
        assertEquals(List.of("add", "remove"), calls);
        // The count stays at 3 because the clicks only reach the listener, which records them
        // without calling setCount.
        assertEquals(3, view.getCount());

        view.setHideOnZero(true);
        // With hideOnZero set, a count of zero makes the counter container invisible and shows the
        // add-text button in its place.
        view.setCount(0);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.multi_add_container).getVisibility());
        assertEquals(View.VISIBLE, addText.getVisibility());
        // Sold out replaces the add-text button's label and greys its text.
        view.setSoldOut(true);
        assertEquals(context.getString(R.string.sold_out), addText.getText().toString());
        assertEquals(context.getColor(R.color.disabled_color), addText.getCurrentTextColor());
    }

    @Test
    public void addRemoveItemViewTakesItsLayoutFromTheAttributeOrTheColoredFlag() {
        AddRemoveItemView large = new AddRemoveItemView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.viewType, "large").build());
        AddRemoveItemView regular = new AddRemoveItemView(context);
        float largeText = ((TextView) large.findViewById(R.id.add_remove_item_count_label)).getTextSize();
        float regularText = ((TextView) regular.findViewById(R.id.add_remove_item_count_label)).getTextSize();
        // The viewType value "large" selects a layout with a bigger count label than the default
        // one.
        assertTrue(largeText > regularText);
        assertTrue(large.getBackground() != null);

        AddRemoveItemView colored = new AddRemoveItemView(context, true);
        // The colored constructor leaves the view itself without a background and paints the
        // counter container in the action bar color instead.
        assertNull(colored.getBackground());
        assertEquals(context.getColor(R.color.action_bar_background),
                ((ColorDrawable) colored.findViewById(R.id.multi_add_container).getBackground()).getColor());
    }

    @Test
    public void pizzaToppingViewTintsTheChosenSideAndTellsItsListener() {
        PizzaToppingView view = new PizzaToppingView(context);
        Button left = view.findViewById(R.id.button_left);
        Button whole = view.findViewById(R.id.button_center);
        Button right = view.findViewById(R.id.button_right);
        // Before any click the center button is tinted black and the sides gray, so the whole
        // pizza is the starting choice.
        assertEquals(tint(R.color.black), whole.getBackground().getColorFilter());
        assertEquals(tint(R.color.gray), left.getBackground().getColorFilter());

        List<Integer> chosen = new ArrayList<>();
        view.setListener(chosen::add);
        left.performClick();
        right.performClick();
        // The listener gets 0 for left and 2 for right, and after the right click only right keeps
        // the black tint.
        assertEquals(List.of(0, 2), chosen);
        assertEquals(tint(R.color.black), right.getBackground().getColorFilter());
        assertEquals(tint(R.color.gray), left.getBackground().getColorFilter());
        assertEquals(tint(R.color.gray), whole.getBackground().getColorFilter());
    }

    /**
     * Builds the filter each button is expected to carry, compared with assertEquals against its
     * background's filter.
     */
    private PorterDuffColorFilter tint(int colorRes) {
        return new PorterDuffColorFilter(context.getColor(colorRes), PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void storeDiningModeViewShowsTheStoresModesInAGridOfThree() throws Exception {
        StoreDiningModeView view = new StoreDiningModeView(context);
        view.setStore(TestSupport.store());

        // the stand-in store: pickup, delivery, rewards and gift card, in that order
        for (int id : new int[]{R.id.dining_mode_pickup, R.id.dining_mode_delivery, R.id.store_home_rewards_button, R.id.store_home_giftcard_button}) {
            assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.dining_mode_dine_in, R.id.store_home_reservation_button, R.id.store_home_membership_button,
                R.id.store_home_bagels_button, R.id.store_home_catering_button}) {
            assertEquals(View.GONE, view.findViewById(id).getVisibility());
        }
        // Delivery sits between the two guide lines as the middle cell and rewards sits past
        // guide_line2; gift card, the fourth visible button, wraps under pickup at the parent's
        // start.
        ConstraintLayout.LayoutParams delivery = params(view, R.id.dining_mode_delivery);
        assertEquals(R.id.guide_line1, delivery.startToEnd);
        assertEquals(R.id.guide_line2, delivery.endToStart);
        ConstraintLayout.LayoutParams rewards = params(view, R.id.store_home_rewards_button);
        assertEquals(R.id.guide_line2, rewards.startToEnd);
        ConstraintLayout.LayoutParams giftCard = params(view, R.id.store_home_giftcard_button);
        assertEquals(R.id.dining_mode_pickup, giftCard.topToBottom);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, giftCard.startToStart);

        List<String> clicks = new ArrayList<>();
        view.setListener(new StoreDiningModeView.DiningModeViewListener() {
            public void onDineIn() { clicks.add("dineIn"); }
            public void onPickup() { clicks.add("pickup"); }
            public void onDelivery() { clicks.add("delivery"); }
            public void onReservation() { clicks.add("reservation"); }
            public void onRewards() { clicks.add("rewards"); }
            public void onGiftCard() { clicks.add("giftCard"); }
            public void onMembership() { clicks.add("membership"); }
            public void onBagels() { clicks.add("bagels"); }
            public void onCatering() { clicks.add("catering"); }
        });
        view.findViewById(R.id.dining_mode_pickup).performClick();
        view.findViewById(R.id.store_home_giftcard_button).performClick();
        // Each click reaches only its own listener method, in click order.
        assertEquals(List.of("pickup", "giftCard"), clicks);

        // A store with an empty features object shows no buttons, so the whole view is set to
        // GONE.
        view.setStore(new Gson().fromJson("{features: {}}", StoreREST.class));
        assertEquals(View.GONE, view.getVisibility());
    }

    /**
     * The cast requires each looked-up button to sit directly inside a ConstraintLayout.
     */
    private static ConstraintLayout.LayoutParams params(View view, int id) {
        return (ConstraintLayout.LayoutParams) view.findViewById(id).getLayoutParams();
    }
}
