/*
 * Drives the item configuration screen under Robolectric against the store from
 * TestSupport.store(), which is installed in SnappySingleton with no user before each test. open()
 * builds the create intent for a pickup order item of quantity one. It then passes that intent
 * through roundTrip(), so the activity reads a parcel copy rather than the test's own objects.
 * Tests click option buttons found by code through TestSupport.button, then read the returned item
 * through result(), which also requires RESULT_OK. The combo test links a parent screen to a
 * nested one by feeding the started intent and the nested screen's result back through
 * receiveResult, and the last test checks that a whole OrderItem tree comes back from a parcel.
 */
package io.dalvimex.snappy.client.main.activity.itemconfiguration;

import static io.dalvimex.snappy.TestSupport.button;
import static io.dalvimex.snappy.TestSupport.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.TestSupport;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.order.OrderConfigurableItem;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderItemAttribute;
import io.dalvimex.snappy.client.model.order.OrderItemAttributeValue;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.store.StoreREST;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OrderItemConfigurationActivityTest {
    /**
     * Reassigned in setUp before each test and used both by open() and by the parcel test to look
     * up items by code.
     */
    private StoreREST store;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.store();
        // Set before any screen is built, so code reading SnappySingleton sees this store; the
        // user is cleared so nothing a previous test set carries over.
        SnappySingleton.setStore(store);
        SnappySingleton.setUser(null);
    }

    private OrderItemConfigurationActivity open(String code) {
        // The item starts at quantity one, which is why the first test expects two after a single
        // click on the screen's add button.
        Intent intent = OrderItemConfigurationActivity.getCreateIntent(RuntimeEnvironment.getApplication(),
                new OrderItem(store.getItemByCode(code), 1), false, null, OrderREST.ORDER_TYPE.PICKUP, true, null, null, null);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and clickable; it receives the round-tripped copy, not the intent built above.
        return Robolectric.buildActivity(OrderItemConfigurationActivity.class, roundTrip(intent)).setup().get();
    }

    /** What a parcel gives back, as between two screens of different processes. */
    private static <T extends Parcelable> T roundTrip(T value) {
        Parcel parcel = Parcel.obtain();
        // writeParcelable records the class name with the data, so readParcelable can rebuild the
        // same type through the loader passed below.
        parcel.writeParcelable(value, 0);
        // Rewinds to the start of the written bytes; without this the read would begin at the end
        // of the parcel.
        parcel.setDataPosition(0);
        T copy = parcel.readParcelable(OrderItem.class.getClassLoader());
        parcel.recycle();
        // An Intent read back from a parcel keeps its extras packed, and setting this loader lets
        // getParcelableExtra later rebuild OrderItem and its subclasses.
        if (copy instanceof Intent) ((Intent) copy).setExtrasClassLoader(OrderItem.class.getClassLoader());
        return copy;
    }

    private static OrderConfigurableItem result(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Checking RESULT_OK here makes any caller fail at once if the screen finished without
        // accepting, before the extra is read.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getParcelableExtra(OrderItemConfigurationActivity.INTENT_ORDER_ITEM_KEY);
    }

    @Test
    public void configuresAnItemAndReturnsIt() {
        OrderItemConfigurationActivity activity = open("pizza");
        assertEquals("Build your own pizza", ((TextView) activity.findViewById(R.id.order_configuration_item_name)).getText().toString());
        assertEquals("Add to cart", activity.actionButton.getText().toString());
        // collapsing the app bar swaps the floating buttons for the toolbar
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floating_button_container).getVisibility());
        ((AppBarLayout) activity.findViewById(R.id.app_bar)).setExpanded(false, false);
        // Runs the work that the collapse posted to the main looper, so the toolbar swap has been
        // applied before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tool_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.floating_button_container).getVisibility());

        button(activity.scrollView, "pepperoni").performClick();
        // The left-side button of the pepperoni topping view sets option 0, which the assertions
        // at the end check.
        button(activity.scrollView, "pepperoni").findViewById(R.id.button_left).performClick();
        // Adding the garlic dip through its add-text button gives it qty 1.
        button(activity.scrollView, "garlic").findViewById(R.id.add_remove_item_add_text_button).performClick();
        // The screen-level add button raises the item's quantity from the one set in open() to
        // two.
        activity.findViewById(R.id.order_configuration_add_remove_view).findViewById(R.id.add_remove_item_add_button).performClick();
        ((TextView) activity.findViewById(R.id.order_configuration_additional_requests_text)).setText("Well done");
        activity.actionButton.performClick();

        assertTrue(activity.isFinishing());
        OrderConfigurableItem pizza = result(activity);
        assertEquals(2, pizza.getQuantity());
        assertEquals("Well done", pizza.getSpecialRequest());
        // size_m was never clicked, so it is the size already chosen when the screen opens.
        assertEquals("size_m", pizza.findAttributeByCode("size").attrValueList.get(0).code);
        OrderItemAttributeValue pepperoni = pizza.findAttributeByCode("toppings").getAttributeValueByCode("pepperoni");
        assertEquals(0, pepperoni.option);
        assertEquals(1, pizza.findAttributeByCode("dips").getAttributeValueByCode("garlic").qty);
    }

    @Test
    public void aNewSingleChoiceReplacesTheOldAndChangesDependentPrices() {
        OrderItemConfigurationActivity activity = open("pizza");
        // one topping is free: prices show once it is chosen
        assertEquals("Mushrooms", label(button(activity.scrollView, "mushrooms")));
        // Choosing pepperoni uses up the free topping, so mushrooms now shows a price.
        button(activity.scrollView, "pepperoni").performClick();
        assertEquals("Mushrooms - $1.00", label(button(activity.scrollView, "mushrooms")));

        // Picking the large size replaces size_m in the attribute's single-entry value list, and
        // the mushrooms price follows it from 1.00 to 1.75.
        button(activity.scrollView, "size_l").performClick();
        OrderItemAttribute size = activity.localOrderItem.findAttributeByCode("size");
        assertEquals(1, size.attrValueList.size());
        assertEquals("size_l", size.attrValueList.get(0).code);
        assertFalse(button(activity.scrollView, "size_m").isSelected());
        assertEquals("Mushrooms - $1.75", label(button(activity.scrollView, "mushrooms")));
        // an exactly-one choice stays chosen when clicked again
        button(activity.scrollView, "size_l").performClick();
        assertEquals(1, size.attrValueList.size());
    }

    @Test
    public void aConfigurableRelationItemGetsItsOwnScreenBeforeDone() {
        OrderItemConfigurationActivity combo = open("combo");
        // Pressing the action button before the required choices are made leaves the screen open.
        combo.actionButton.performClick();
        assertFalse(combo.isFinishing());
        button(combo.scrollView, "cola").performClick();
        button(combo.scrollView, "fries").performClick();
        // Once cola and fries are chosen the button reads Next, and pressing it starts a nested
        // screen for a result instead of finishing.
        assertEquals("Next", combo.actionButton.getText().toString());
        combo.actionButton.performClick();

        Intent next = shadowOf(combo).getNextStartedActivityForResult().intent;
        // Holds one UUID, later matched with findChildByUUID to find the fries child in the
        // combo's returned tree.
        ArrayList<String> configIds = next.getStringArrayListExtra("configIds");
        assertEquals(1, configIds.size());
        // the collapsed toolbar's previous button goes back one screen only
        OrderItemConfigurationActivity back = Robolectric.buildActivity(OrderItemConfigurationActivity.class, roundTrip(next)).setup().get();
        back.findViewById(R.id.tool_bar_previous).performClick();
        // The nested screen's result code and intent from the previous button are passed back
        // unchanged, and the combo screen stays open.
        shadowOf(combo).receiveResult(next, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertFalse(combo.isFinishing());
        // recreated, as on rotation, a nested screen still edits its own item
        OrderItemConfigurationActivity fries = Robolectric.buildActivity(OrderItemConfigurationActivity.class, roundTrip(next)).setup().recreate().get();
        assertEquals("Fries", ((TextView) fries.findViewById(R.id.tool_bar_title)).getText().toString());
        button(fries.scrollView, "fries_l").performClick();
        fries.actionButton.performClick();
        // Read only so that result() requires RESULT_OK; root is reassigned from the combo's own
        // result below.
        OrderConfigurableItem root = result(fries);

        // The nested result is round-tripped as well, so the parent receives a parcel copy of the
        // fries item.
        shadowOf(combo).receiveResult(next, Activity.RESULT_OK, roundTrip(shadowOf(fries).getResultIntent()));
        assertTrue(combo.isFinishing());
        root = result(combo);
        assertEquals("combo", root.getCode());
        // Found by the UUID from configIds, which shows that the fries_l choice made on the nested
        // screen reached the parent's tree.
        OrderConfigurableItem chosen = root.findChildByUUID(configIds.get(0));
        assertEquals("fries", chosen.getCode());
        assertEquals("fries_l", chosen.findAttributeByCode("fries_size").attrValueList.get(0).code);
    }

    @Test
    public void aSoldOutItemCannotBeAdded() {
        OrderItemConfigurationActivity activity = open("soup");
        assertEquals("Sold out", activity.actionButton.getText().toString());
        // A sold out item's action button does nothing, so the screen stays open.
        activity.actionButton.performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aConfiguredTreeSurvivesTheParcel() {
        OrderItem root = new OrderItem(store.getItemByCode("combo"), 3);
        root.setSpecialRequest("No ice");
        OrderItemAttribute toppings = new OrderItemAttribute("toppings", "Toppings");
        // Index 1 and value 2 pick the pizza's olives value, as the lookup by code "olives" after
        // the round trip confirms.
        OrderItemAttributeValue olives = new OrderItemAttributeValue(store.getItemByCode("pizza").getAttributes().Configurable.get(1).values[2]);
        olives.qty = 2;
        olives.option = 2;
        toppings.attrValueList.add(olives);
        root.addAttribute(toppings);
        // A relation node with code "side" that holds fries as its child; findRelationByCode finds
        // it by that code after the round trip.
        OrderItem side = new OrderItem("side", "Side", true);
        OrderItem fries = new OrderItem(store.getItemByCode("fries"), 1);
        side.addChild(fries);
        root.addChild(side);

        // Only the root is written, so its quantity, request, attributes and nested children must
        // all travel inside its parcel for these checks to pass.
        OrderItem copy = roundTrip(root);
        assertEquals(3, copy.getQuantity());
        assertEquals("No ice", copy.getSpecialRequest());
        OrderItemAttributeValue value = copy.findAttributeByCode("toppings").getAttributeValueByCode("olives");
        assertEquals(2, value.qty);
        assertEquals(2, value.option);
        assertEquals("fries", copy.findRelationByCode("side").getChildItemList().get(0).getCode());
        // The fries UUID survives the parcel, which lets screens match children by UUID.
        assertEquals("fries", copy.findChildByUUID(fries.getUUID()).getCode());
    }
}
