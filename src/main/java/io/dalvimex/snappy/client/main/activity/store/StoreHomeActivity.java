/*
 * Sends the store and user requests as soon as the screen is created. The store answer is saved in
 * SnappySingleton and fills the name, the dining modes and the menu list; the user answer is only
 * saved. Choosing dine-in, pickup or delivery records the order type and shows the list. Tapping
 * an item opens the configuration screen for a new order item of quantity 1, and an OK answer from
 * that screen brings a toast with the quantity and name.
 */
package io.dalvimex.snappy.client.main.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.activity.account.QRCodeActivity;
import io.dalvimex.snappy.client.main.activity.itemconfiguration.OrderItemConfigurationActivity;
import io.dalvimex.snappy.client.main.view.StoreDiningModeView;
import io.dalvimex.snappy.client.model.ErrorREST;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.order.OrderConfigurableItem;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.util.SnappyActivity;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: loads the store and the signed-in user, shows the store's dining modes, and for
 * dine-in, pickup or delivery lists the menu, whose items open the configuration screen. Rewards
 * opens the QR code screen; the other modes have no screen here.
 */
public class StoreHomeActivity extends SnappyActivity implements StoreDiningModeView.DiningModeViewListener {
    /**
     * Lets onActivityResult tell the configuration screen's answer apart from others.
     */
    private static final int CONFIGURE_ITEM_REQUEST = 1;

    TextView storeName;
    StoreDiningModeView diningModes;
    ListView menuList;
    /**
     * Null until one of the three dining modes is chosen; openItem passes it on as it stands.
     */
    OrderREST.ORDER_TYPE orderType;

    public StoreHomeActivity() {
        super(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_home);

        storeName = findViewById(R.id.store_home_name);
        diningModes = findViewById(R.id.store_home_dining_modes);
        menuList = findViewById(R.id.store_home_menu_list);
        diningModes.setListener(this);
        // The position indexes store.items directly, which holds because the adapter lists the
        // names in that same order.
        menuList.setOnItemClickListener((parent, view, position, id) -> openItem(SnappySingleton.getStore().items.get(position)));

        SnappyRESTClient.getStore(this, store -> {
            // The answer can arrive after the screen has gone, so nothing is written when UIUtils
            // reports the activity no longer valid.
            if (!UIUtils.isActivityStillValid(this)) return;
            // Saved before the list is filled, so a tap, which reads the store from
            // SnappySingleton, finds it.
            SnappySingleton.setStore(store);
            storeName.setText(store.name);
            diningModes.setStore(store);
            List<String> names = new ArrayList<>();
            for (MenuItem item : store.items) names.add(item.name);
            menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        }, this::showError);
        // Runs alongside the store request; neither waits for the other.
        SnappyRESTClient.getUser(this, SnappySingleton::setUser, this::showError);
    }

    private void showError(ErrorREST error) {
        // Both requests report their failures here; nothing is shown once the activity is no
        // longer valid.
        if (UIUtils.isActivityStillValid(this)) UIUtils.showToastError(this, error, R.string.error_general);
    }

    private void showMenu(OrderREST.ORDER_TYPE type) {
        orderType = type;
        menuList.setVisibility(View.VISIBLE);
    }

    private void openItem(MenuItem item) {
        // no menu item is passed, so the configuration screen looks it up and checks its stock and schedule
        Intent intent = OrderItemConfigurationActivity.getCreateIntent(this, new OrderItem(item, 1), false, null,
                orderType, true, item.description, item.schedule, item.imageURL);
        startActivityForResult(intent, CONFIGURE_ITEM_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or an answer without data brings no toast.
        if (requestCode == CONFIGURE_ITEM_REQUEST && resultCode == RESULT_OK && data != null) {
            OrderConfigurableItem item = data.getParcelableExtra(OrderItemConfigurationActivity.INTENT_ORDER_ITEM_KEY);
            Toast.makeText(this, getString(R.string.store_home_added, item.getQuantity(), item.getName()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDineIn() {
        showMenu(OrderREST.ORDER_TYPE.DINE_IN);
    }

    @Override
    public void onPickup() {
        showMenu(OrderREST.ORDER_TYPE.PICKUP);
    }

    @Override
    public void onDelivery() {
        showMenu(OrderREST.ORDER_TYPE.DELIVERY);
    }

    @Override
    public void onRewards() {
        // Opening rewards leaves the chosen order type and the menu list as they are.
        startActivity(new Intent(this, QRCodeActivity.class));
    }

    @Override
    public void onReservation() {
    }

    @Override
    public void onGiftCard() {
    }

    @Override
    public void onMembership() {
    }

    @Override
    public void onBagels() {
    }

    @Override
    public void onCatering() {
    }
}
