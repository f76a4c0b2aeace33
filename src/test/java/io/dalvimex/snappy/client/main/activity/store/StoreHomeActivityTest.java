/*
 * Runs the store home screen against a BackendStub HTTP server, which TestSupport.startBackend
 * starts before each test and tearDown stops. Store and user are cleared in SnappySingleton first,
 * so the screen has to load both. The first test waits for both, follows pickup into the menu, the
 * configuration screen and back, then presses the rewards button. The second test stops the server
 * first and checks the error toast.
 */
package io.dalvimex.snappy.client.main.activity.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.TestSupport;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.activity.account.QRCodeActivity;
import io.dalvimex.snappy.client.main.activity.itemconfiguration.OrderItemConfigurationActivity;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreHomeActivityTest {
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        // Both start as null, so the wait in the first test only ends after the screen has loaded
        // them.
        SnappySingleton.setStore(null);
        SnappySingleton.setUser(null);
    }

    @After
    public void tearDown() {
        // Stops the server so it does not outlive its test.
        backend.stop();
    }

    @Test
    public void startLoadsTheStoreAndLeadsToTheMenuAndRewards() throws Exception {
        StoreHomeActivity activity = Robolectric.buildActivity(StoreHomeActivity.class).setup().get();
        // Loading finishes asynchronously, so the test polls until SnappySingleton holds both the
        // store and the user before reading any view.
        TestSupport.waitFor(() -> SnappySingleton.getStore() != null && SnappySingleton.getUser() != null);
        assertEquals("Snappy Downtown", ((TextView) activity.findViewById(R.id.store_home_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.dining_mode_dine_in).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dining_mode_delivery).getVisibility());

        activity.findViewById(R.id.dining_mode_pickup).performClick();
        ListView menu = activity.findViewById(R.id.store_home_menu_list);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(6, menu.getAdapter().getCount());
        // Row 0 of the six-row menu opens configuration for the pizza, checked through the started
        // intent below.
        menu.performItemClick(null, 0, 0);
        Intent configure = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OrderItemConfigurationActivity.class.getName(), configure.getComponent().getClassName());
        OrderItem item = configure.getParcelableExtra(OrderItemConfigurationActivity.INTENT_ORDER_ITEM_KEY);
        assertEquals("pizza", item.getCode());

        item.setQuantity(2);
        // Returns the item with quantity 2, as if configuration had accepted it; the toast is
        // built from that quantity and the item's name.
        shadowOf(activity).receiveResult(configure, Activity.RESULT_OK,
                new Intent().putExtra(OrderItemConfigurationActivity.INTENT_ORDER_ITEM_KEY, item));
        assertEquals("Added 2 × Build your own pizza", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.store_home_rewards_button).performClick();
        assertEquals(QRCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLoadShowsTheError() throws Exception {
        // Stopping the server before the screen is built makes the load fail, and the screen
        // reports that with a toast.
        backend.stop();
        Robolectric.buildActivity(StoreHomeActivity.class).setup();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
