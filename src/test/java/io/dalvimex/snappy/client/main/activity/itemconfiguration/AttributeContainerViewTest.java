/*
 * Builds AttributeContainerView directly from menu attributes, either parsed from inline JSON or
 * read from TestSupport.store(), together with the order attribute that holds the choices. The
 * tests check the header, the validation message and the counts. The listener records every
 * message passed to onValidate, so a test reads the latest at the end of errors, while view.error
 * holds the current one. Clicks go through TestSupport.button, which finds a toggle button by the
 * code in its data.
 */
package io.dalvimex.snappy.client.main.activity.itemconfiguration;

import static io.dalvimex.snappy.TestSupport.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.TestSupport;
import io.dalvimex.snappy.client.model.menu.MenuAttribute;
import io.dalvimex.snappy.client.model.menu.ValueDependency;
import io.dalvimex.snappy.client.model.order.OrderItemAttribute;
import io.dalvimex.snappy.client.model.order.OrderItemAttributeValue;
import io.dalvimex.snappy.client.model.order.OrderREST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttributeContainerViewTest {
    /**
     * Holds every onValidate message in order; a null one means the attribute is valid again.
     */
    private final List<String> errors = new ArrayList<>();

    private AttributeContainerView view(MenuAttribute attribute, OrderItemAttribute chosen) {
        // Every view here is built for a PICKUP order.
        AttributeContainerView view = new AttributeContainerView(RuntimeEnvironment.getApplication(), attribute, chosen, OrderREST.ORDER_TYPE.PICKUP);
        view.listener = new AttributeContainerView.AttributeContainerViewListener() {
            public void onPriceInfluencer(ValueDependency dependency) { }
            public void onValidate(String error) { errors.add(error); }
        };
        return view;
    }

    @Test
    public void anUnmetMinimumAsksForTheRest() {
        // Three values with a minimum of three, so all of them must be chosen and the maximum of
        // five can't be reached.
        MenuAttribute sauces = new Gson().fromJson("{code: 'sauces', name: 'Sauces', minCardinality: 3, maxCardinality: 5,"
                + " values: [{code: 'a', value: 'A'}, {code: 'b', value: 'B'}, {code: 'c', value: 'C'}]}", MenuAttribute.class);
        AttributeContainerView view = view(sauces, new OrderItemAttribute("sauces", "Sauces"));
        assertEquals("Sauces - choose 3 to 5", ((TextView) view.findViewById(R.id.order_configuration_option_set_label)).getText().toString());
        // The listener is set only after construction, so this first message is read from
        // view.error.
        assertEquals("Choose 3 more", view.error);
        button(view, "a").performClick();
        // Three required less one chosen leaves 2.
        assertEquals("Choose 2 more", errors.get(errors.size() - 1));
        assertEquals("Choose 2 more", ((TextView) view.findViewById(R.id.required_indicator)).getText().toString());
        button(view, "b").performClick();
        button(view, "c").performClick();
        // With all three chosen the minimum is met, so the error clears both in the field and in
        // the last message sent.
        assertNull(view.error);
        assertNull(errors.get(errors.size() - 1));
    }

    @Test
    public void multiplierCountsShareTheAttributesMaximum() throws Exception {
        // The third configurable attribute of the store's pizza, whose first two values are garlic
        // and ranch. The checks below need its maximum to be 4.
        MenuAttribute dips = TestSupport.store().getItemByCode("pizza").getAttributes().Configurable.get(2);
        OrderItemAttribute chosen = new OrderItemAttribute("dips", "Dips");
        OrderItemAttributeValue garlic = new OrderItemAttributeValue(dips.values[0]);
        garlic.qty = 3;
        chosen.attrValueList.add(garlic);
        // a stored zero count is dropped, so counting it up lists it once
        OrderItemAttributeValue ranch = new OrderItemAttributeValue(dips.values[1]);
        ranch.qty = 0;
        chosen.attrValueList.add(ranch);
        AttributeContainerView view = view(dips, chosen);
        // Only garlic remains, because ranch's zero count is dropped while the view is built.
        assertEquals(1, chosen.attrValueList.size());
        // The text add control is used while ranch's count is zero; once a count exists, the test
        // checks the add button instead.
        View ranchAdd = button(view, "ranch").findViewById(R.id.add_remove_item_add_text_button);
        assertTrue(ranchAdd.isEnabled());
        ranchAdd.performClick();
        // 3 garlic plus 1 ranch gives 4, the attribute's maximum, so no error remains.
        assertEquals(4, view.cardinality);
        assertNull(view.error);
        // At the maximum nothing remains, so setMultiplierMaxCount caps garlic at the remaining 0
        // and its add button turns off, though its own count is unchanged.
        assertFalse(button(view, "garlic").findViewById(R.id.add_remove_item_add_button).isEnabled());
        // Ranch joins the list again once it is counted up from zero.
        assertEquals(2, chosen.attrValueList.size());

        // stored counts above the maximum are reported
        garlic.qty = 3;
        ranch.qty = 2;
        chosen.attrValueList.clear();
        chosen.attrValueList.add(garlic);
        chosen.attrValueList.add(ranch);
        // A fresh view over the same objects: 3 plus 2 is 5, one past the maximum of 4.
        assertEquals("1 too many chosen", view(dips, chosen).error);
    }

    @Test
    public void anAttributeWithNoMaximumCanReachItsMinimum() {
        // The attribute's maxCardinality of 0 means it has no maximum, while value a allows up to
        // 3 by itself.
        MenuAttribute sauces = new Gson().fromJson("{code: 'sauces', name: 'Sauces', minCardinality: 2, maxCardinality: 0,"
                + " values: [{code: 'a', value: 'A', multiple: true, maxCardinality: 3}, {code: 'b', value: 'B'}]}", MenuAttribute.class);
        AttributeContainerView view = view(sauces, new OrderItemAttribute("sauces", "Sauces"));
        View aAdd = button(view, "a").findViewById(R.id.add_remove_item_add_text_button);
        assertTrue(aAdd.isEnabled());
        aAdd.performClick();
        // After one a, the add button stays on, because a's own limit of 3 is the only limit left
        // and 1 of 3 leaves room.
        assertTrue(button(view, "a").findViewById(R.id.add_remove_item_add_button).isEnabled());
        button(view, "b").performClick();
        // One a plus b gives 2, which meets the minimum.
        assertEquals(2, view.cardinality);
        assertNull(view.error);
        sauces.minCardinality = 0;
        // With no minimum and no maximum, a fresh view still lets a be counted up from zero.
        assertTrue(button(view(sauces, new OrderItemAttribute("sauces", "Sauces")), "a").findViewById(R.id.add_remove_item_add_text_button).isEnabled());
    }
}
