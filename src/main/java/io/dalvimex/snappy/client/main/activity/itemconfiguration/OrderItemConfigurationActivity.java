/*
 * Walks the user through configuring one order item tree across a chain of screens, each showing
 * one node of that tree. The intent carries the root item and, on nested screens, a list of child
 * UUIDs; the first UUID picks the node this screen edits and the rest wait for later screens.
 * onCreate finds or creates an order entry for each configurable attribute and each scope
 * relation, then adds a container view for each. Those views call back through onValidate and
 * onPriceInfluencer, which recompute the action button's label and enabled state. Next starts
 * another instance of this activity with the updated root, and a final OK result is relayed back
 * up the chain to the first caller.
 */
package io.dalvimex.snappy.client.main.activity.itemconfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.ClientApplication;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.view.AddRemoveItemView;
import io.dalvimex.snappy.client.model.menu.CatalogItem;
import io.dalvimex.snappy.client.model.menu.ConfigurableRelation;
import io.dalvimex.snappy.client.model.menu.MenuAttribute;
import io.dalvimex.snappy.client.model.menu.MenuConfigurableItem;
import io.dalvimex.snappy.client.model.menu.MenuItem;
import io.dalvimex.snappy.client.model.menu.RelationType;
import io.dalvimex.snappy.client.model.menu.ValueDependency;
import io.dalvimex.snappy.client.model.order.OrderConfigurableItem;
import io.dalvimex.snappy.client.model.order.OrderItem;
import io.dalvimex.snappy.client.model.order.OrderItemAttribute;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.order.ScheduleREST;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.util.ImageLoader;
import io.dalvimex.snappy.util.OrderUtils;
import io.dalvimex.snappy.util.SnappyActionBarController;
import io.dalvimex.snappy.util.UIUtils;
import io.dalvimex.snappy.util.ui.AppBarStateChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrderItemConfigurationActivity extends AppCompatActivity implements AttributeContainerView.AttributeContainerViewListener {
    /**
     * Public because the caller reads the finished root order item from the result intent under
     * this key; the same key carries the root into every screen of the chain.
     */
    public static final String INTENT_ORDER_ITEM_KEY = "orderItem";
    private static final String INTENT_MENU_ITEM_KEY = "menuItem";
    /**
     * When present, this extra marks a nested screen; getCreateIntent never sets it, so the screen
     * it builds is the top level.
     */
    private static final String INTENT_CONFIGURE_IDS_KEY = "configIds";
    private static final String INTENT_EDIT = "edit";
    private static final String INTENT_ORDER_TYPE = "orderType";
    private static final String INTENT_OUT_OF_STOCK = "outOfStock";
    private static final String INTENT_ALLOW_MULTIPLE = "allowMultiple";
    private static final String INTENT_ITEM_DESCRIPTION = "description";
    private static final String INTENT_ITEM_SCHEDULE = "schedule";
    private static final String INTENT_ITEM_IMAGE_URL = "imageURL";


    SnappyActionBarController actionBarController;
    ClientApplication app;

    StoreREST store;
    String langCode;

    /**
     * The whole tree that travels between screens and is returned from onDone.
     */
    OrderConfigurableItem rootOrderItem;
    /**
     * The node this screen edits: the root itself at the top level, or the child found by the
     * first config UUID on a nested screen.
     */
    OrderConfigurableItem localOrderItem;

    /**
     * UUIDs left for later screens after this one's own, or null at the top level; many visibility
     * choices in onCreate test this for null.
     */
    ArrayList<String> configUUIDs = null;
    /**
     * UUIDs of configurable items under localOrderItem, rebuilt by every updateActivityTree call
     * and put first in the list handed to the next screen.
     */
    ArrayList<String> localConfigUUIDs = null;
    NestedScrollView scrollView;

    /**
     * Filled in creation order, which is also the order onValidate and scrollToFirstError search
     * for errors.
     */
    List<AttributeContainerView> attributeViews = new ArrayList<>();
    List<RelationContainerView> relationViews = new ArrayList<>();

    TextView specialRequest;
    Button actionButton;
    View scrollViewRoot;
    /**
     * Gate for Next and Done; when false the action button still takes taps, but they only scroll
     * to the first error.
     */
    boolean canNextOrDone = true;
    /**
     * These three flags are set only when the menu item is looked up from the store, so they stay
     * false when a menu item comes in the intent.
     */
    boolean outOfStock = false;
    boolean nonOrderable = false;
    boolean itemUnavailable = false;
    MenuConfigurableItem menuItem;

    /* Lifecycle */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intent extras arrive as separate objects, so this screen works on its own copy of the
        // tree and passes that copy on.
        rootOrderItem = getIntent().getParcelableExtra(INTENT_ORDER_ITEM_KEY);
        configUUIDs = getIntent().getStringArrayListExtra(INTENT_CONFIGURE_IDS_KEY);
        // On a nested screen the list has at least one entry, because onNext runs only when the
        // button reads Next, which needs a positive config count.
        if (configUUIDs != null) {
            // Find our local item
            localOrderItem = rootOrderItem.findChildByUUID(configUUIDs.get(0));
            if (localOrderItem == null) {
                Log.e("Order Config", "Couldn't find child order item under root order item with the given uuid");
                // Returning here happens before setContentView, so no layout, listener or later
                // field is set up for this screen.
                return;
            } else {
                // Set the rest of the configUUIDs, leaving the intent's list whole for a recreated screen
                configUUIDs = new ArrayList<>(configUUIDs.subList(1, configUUIDs.size()));
            }
        } else {
            // Top level item
            localOrderItem = rootOrderItem;
        }


        setContentView(R.layout.activity_order_configuration_main);
        app = (ClientApplication) getApplicationContext();

        // set scrollview
        scrollView = findViewById(R.id.order_configuration_scroll_view);
        // set actionButton
        actionButton = findViewById(R.id.order_configuration_action_button);
        // One handler for the button; onAction picks Next or Done from the label
        // updateActivityTree last set.
        actionButton.setOnClickListener(v -> onAction());

        // We want the status bar to be completely transparent. Set up window colors for this
        Window window = this.getWindow();
        // let the window draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // lay the content out behind the status bar
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.transparent_dark_black));

        // Hide the default action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) { actionBar.hide(); }

        scrollViewRoot = findViewById(R.id.order_configuration_root);
        // Returning false lets the touch go on to the views below, so hiding the keyboard does not
        // swallow taps or scrolling.
        scrollViewRoot.setOnTouchListener((v, event) -> {
            // Hide any keyboards that may still be showing
            UIUtils.hideKeyboard(OrderItemConfigurationActivity.this);
            return false;
        });

        ImageView toolBarCancel = findViewById(R.id.tool_bar_cancel);
        ImageView toolBarPrevious = findViewById(R.id.tool_bar_previous);
        TextView toolBarTitle = findViewById(R.id.tool_bar_title);
        AppBarLayout appbar = findViewById(R.id.app_bar);
        Toolbar toolBar = findViewById(R.id.tool_bar);
        ConstraintLayout floatingButtonContainer = findViewById(R.id.floating_button_container);
        ImageView floatingCancel = findViewById(R.id.close_button);
        ImageView floatingPrevious = findViewById(R.id.back_button);
        ImageView itemImage = findViewById(R.id.order_configuration_item_image);
        TextView itemName = findViewById(R.id.order_configuration_item_name);
        TextView itemSchedule = findViewById(R.id.order_configuration_item_schedule);
        TextView itemDescription = findViewById(R.id.order_configuration_item_description);

        String description = getIntent().getStringExtra(INTENT_ITEM_DESCRIPTION);
        ScheduleREST itemScheduleInfo = getIntent().getParcelableExtra(INTENT_ITEM_SCHEDULE);
        String imageUrl = getIntent().getStringExtra(INTENT_ITEM_IMAGE_URL);

        toolBarCancel.setOnClickListener(v -> onCancel());
        // The top level shows cancel and nested screens show previous, which calls onPrev like
        // the floating one.
        toolBarCancel.setVisibility(configUUIDs == null ? View.VISIBLE : View.GONE);
        toolBarPrevious.setOnClickListener(v -> onPrev());
        toolBarPrevious.setVisibility(configUUIDs != null ? View.VISIBLE : View.GONE);
        toolBarTitle.setText(localOrderItem.getName());
        // The toolbar and the floating container carry the same cancel and previous actions; only
        // one set is visible at a time, swapped as the app bar collapses or expands.
        appbar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.COLLAPSED) {
                    // Collapsed
                    toolBar.setVisibility(View.VISIBLE);
                    floatingButtonContainer.setVisibility(View.GONE);
                } else {
                    // Expanded
                    toolBar.setVisibility(View.GONE);
                    floatingButtonContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // The content is laid out behind the status bar, so the toolbar is pushed down by the
        // status bar height to keep its buttons uncovered.
        ViewGroup.MarginLayoutParams toolBarLp = (ViewGroup.MarginLayoutParams) toolBar.getLayoutParams();
        toolBarLp.setMargins(toolBarLp.leftMargin, UIUtils.getStatusBarHeight(this),
                toolBarLp.rightMargin, toolBarLp.bottomMargin);
        floatingCancel.setOnClickListener(v -> onCancel());
        floatingCancel.setVisibility(configUUIDs == null ? View.VISIBLE : View.GONE);
        // Floating buttons sit below the status bar plus a small padding, since they overlay the
        // expanded header.
        ViewGroup.MarginLayoutParams floatingCancelLp = (ViewGroup.MarginLayoutParams) floatingCancel.getLayoutParams();
        floatingCancelLp.setMargins(floatingCancelLp.leftMargin,
                UIUtils.getStatusBarHeight(this) + getResources().getDimensionPixelOffset(R.dimen.small_padding),
                floatingCancelLp.rightMargin, floatingCancelLp.bottomMargin);
        floatingPrevious.setOnClickListener(v -> onPrev());
        floatingPrevious.setVisibility(configUUIDs != null ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams floatingPreviousLp = (ViewGroup.MarginLayoutParams) floatingPrevious.getLayoutParams();
        floatingPreviousLp.setMargins(floatingPreviousLp.leftMargin,
                UIUtils.getStatusBarHeight(this) + getResources().getDimensionPixelOffset(R.dimen.small_padding),
                floatingPreviousLp.rightMargin, floatingPreviousLp.bottomMargin);

        itemName.setText(localOrderItem.getName());
        // Description and schedule views are made visible only when their extras hold something.
        if (!TextUtils.isEmpty(description)) {
            itemDescription.setVisibility(View.VISIBLE);
            itemDescription.setText(description);
        }
        if (itemScheduleInfo != null) {
            itemSchedule.setVisibility(View.VISIBLE);
            // Display an item schedule as long as it was provided
            itemSchedule.setText(itemScheduleInfo.getDescription(this));
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            itemImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(this, itemImage, imageUrl, R.drawable.food_no_image);
        } else {
            itemImage.setVisibility(View.GONE);
            // Item image is hidden. Fix its info container's top margin
            ConstraintLayout infoContainer = findViewById(R.id.order_configuration_item_info_container);
            ViewGroup.MarginLayoutParams infoContainerLp = (ViewGroup.MarginLayoutParams) infoContainer.getLayoutParams();
            // setMargins takes pixels, so the top margin is the status bar height plus the large
            // padding plus a fixed 50 pixels.
            infoContainerLp.setMargins(infoContainerLp.leftMargin, UIUtils.getStatusBarHeight(this) +
                    getResources().getDimensionPixelOffset(R.dimen.large_padding) + 50,
                    infoContainerLp.rightMargin, infoContainerLp.bottomMargin);
        }

        // Add the quantity picker view if applicable. It is applicable when there are no
        // configuration UUIDs and we're allowed to allow multiple of this item
        View qtyContainer = findViewById(R.id.order_configuration_qty_container);
        // A missing allow-multiple extra counts as true, so only an explicit false hides the
        // picker on the top level.
        if (configUUIDs == null && getIntent().getBooleanExtra(INTENT_ALLOW_MULTIPLE, true)) {
            // Add the qty container (only add on top level)
            qtyContainer.setVisibility(View.VISIBLE);
            AddRemoveItemView addRemoveWidget = findViewById(R.id.order_configuration_add_remove_view);
            addRemoveWidget.setCount(localOrderItem.getQuantity());
            addRemoveWidget.setMinCount(1);
            // Each handler changes localOrderItem first and then shows the model's value, so the
            // widget always mirrors the stored quantity.
            addRemoveWidget.setAddRemoveListener(new AddRemoveItemView.AddRemoveItemListener() {
                @Override
                public void onAdd(AddRemoveItemView widget) {
                    // Increase the quantity of the item
                    localOrderItem.setQuantity(localOrderItem.getQuantity() + 1);
                    widget.setCount(localOrderItem.getQuantity());
                }

                @Override
                public void onRemove(AddRemoveItemView widget) {
                    // Decrease the quantity of the item
                    localOrderItem.setQuantity(localOrderItem.getQuantity() - 1);
                    widget.setCount(localOrderItem.getQuantity());
                }
            });
        } else {
            qtyContainer.setVisibility(View.GONE);
        }

        TextView additionalRequestsLabel = findViewById(R.id.order_configuration_additional_requests_label);
        specialRequest = findViewById(R.id.order_configuration_additional_requests_text);
        // Prefills any special request saved earlier, for example when editing an item already in
        // the basket or coming back to this screen.
        specialRequest.setText(localOrderItem.getSpecialRequest());

        // Container for the attribute and relation views
        LinearLayout childContainerLL = findViewById(R.id.order_configuration_place_holder_ll);

        store = SnappySingleton.getStore();
        if (store == null) {
            // Store has not been loaded
            Log.e("Order Configuration", "Unexpected error, store is null");
            Toast.makeText(this, R.string.error_general, Toast.LENGTH_LONG).show();
            // With canNextOrDone false, a tap on the action button only calls scrollToFirstError,
            // and no attribute or relation views exist yet.
            setActionButtonEnabled(false);
            return;
        }

        // Hide the special request views depending on store configuration
        additionalRequestsLabel.setVisibility(store.settings.orderSettings.disableSpecialRequestforItem ? View.GONE : View.VISIBLE);
        specialRequest.setVisibility(store.settings.orderSettings.disableSpecialRequestforItem ? View.GONE : View.VISIBLE);

        // The language code is used below to name new relation entries and is handed to every
        // relation view.
        langCode = SnappySingleton.getLanguageCodeForStore(this, store.getStoreId(), true);

        // A menu item passed in the intent is used as it is; otherwise it is looked up by the
        // local item's code, which also yields stock, orderability and schedule availability.
        CatalogItem menuChoice = getIntent().getParcelableExtra(INTENT_MENU_ITEM_KEY);
        if (menuChoice == null) {
            // No menu item was passed in, look it up in the store
            MenuItem storeItem = store.getItemByCode(localOrderItem.getCode());
            if (storeItem == null) {
                Log.e("Order Configuration", "Unexpected error, item code wasn't found");
                setActionButtonEnabled(false);
                return;
            } else {
                menuItem = storeItem;
                outOfStock = storeItem.outOfStock;
                nonOrderable = storeItem.isNonOrderable();
                OrderREST.ORDER_TYPE orderType = getIntent().getParcelableExtra(INTENT_ORDER_TYPE);
                // Read with getParcelableExtra, matching the Parcelable overload that
                // getCreateIntent uses to store it.
                itemUnavailable = OrderUtils.itemScheduleUnavailable(storeItem, store, orderType);
            }
        } else {
            menuItem = menuChoice;
        }

        // Add all sub menu items
        if (menuItem.getAttributes() != null && menuItem.getAttributes().Configurable != null) {
            for (MenuAttribute currentItem : menuItem.getAttributes().Configurable) {
                // Reusing an attribute already found by code keeps earlier choices when editing or
                // revisiting, and only a missing code gets a new entry.
                OrderItemAttribute orderItemAttribute = localOrderItem.findAttributeByCode(currentItem.code);
                if (orderItemAttribute == null) {
                    // Add it as a new member of localOrderItem
                    orderItemAttribute = new OrderItemAttribute(currentItem.code, currentItem.name);
                    localOrderItem.addAttribute(orderItemAttribute);
                }

                // Now add the container views for the attribute
                addAttributeContainerView(currentItem, orderItemAttribute, childContainerLL);

            }
        }

        // Next we must add all modifiers
        Collection<ConfigurableRelation> modifiers = menuItem.getRelations();
        if (modifiers != null) {
            for (ConfigurableRelation relation : modifiers) {
                // Only Scope relations get an order entry and views here; other relation types are
                // passed over.
                if (relation.getType() == RelationType.Scope) {
                    // Same find-or-create step as for attributes: an existing relation entry keeps
                    // its children, and a new one is added to the tree before its views are built.
                    OrderItem localOrderRelation = localOrderItem.findRelationByCode(relation.getCode());
                    if (localOrderRelation == null) {
                        // We need to add the relation item before continuing
                        localOrderRelation = new OrderItem(relation.getCode(), relation.getName(langCode), true);
                        // Add it to our order item tree
                        localOrderItem.addChild(localOrderRelation);
                    }
                    // Now process the container for the relation
                    processRelationContainer(relation, localOrderRelation, childContainerLL);
                }
            }
        }

        // Now simulate a first pass of onValidate just to set the initial UI. Pass in null indicating no error
        onValidate(null);

        // Recomputes localConfigUUIDs and the label now that every attribute and relation entry
        // exists in localOrderItem.
        updateActivityTree();
    }

    @Override
    public void onPause() {
        // Leaving the screen, for example for the next one in the chain, also closes any open
        // keyboard.
        super.onPause();

        // Hide any keyboards that may still be showing
        UIUtils.hideKeyboard(OrderItemConfigurationActivity.this);
    }

    /**
     * Chooses the label in priority order: sold out, then unavailable, then Next if anything is
     * left to configure, then Done when editing or Add to cart otherwise.
     */
    private void updateActivityTree() {
        localConfigUUIDs = new ArrayList<>();
        // Fills the fresh list in place with UUIDs found under localOrderItem for the current menu
        // item.
        OrderUtils.findConfigurableItems(store, localOrderItem, menuItem, localConfigUUIDs, false, true);

        int totalConfigCount = localConfigUUIDs.size();
        // For example, two configurable children here plus one UUID left from earlier screens
        // gives 3, so the label becomes Next.
        totalConfigCount += (configUUIDs == null ? 0 : configUUIDs.size());

        if (outOfStock) {
            actionButton.setText(R.string.sold_out);
        } else if (itemUnavailable) {
            actionButton.setText(R.string.item_unavailable);
        } else if (totalConfigCount > 0) {
            actionButton.setText(R.string.next);
        } else {
            if (getIntent().getBooleanExtra(INTENT_EDIT, false)) {
                actionButton.setText(R.string.done);
            } else {
                actionButton.setText(R.string.add_to_cart);
            }
        }
    }

    /**
     * Only the special request text is copied into the model here; it runs before every screen
     * change so the text goes out with rootOrderItem.
     */
    private void doSave() {
        localOrderItem.setSpecialRequest(specialRequest.getText().toString());
    }

    /* Button Actions */

    private void onCancel() {
        // Finishing without setResult hands the caller RESULT_CANCELED and no data; this button is
        // only visible on the top level.
        finish();
    }

    private void onAction() {
        // The label is the state: any text other than Next, including sold out or unavailable,
        // goes to onDone, which is blocked by canNextOrDone in those cases.
        if (actionButton.getText().toString().equals(getString(R.string.next))) {
            onNext();
        } else {
            onDone();
        }
    }

    private void onNext() {
        // Save changes made and re-direct to the next configuration screen but DON'T call finish...
        if (!canNextOrDone) {
            scrollToFirstError();
        } else {
            doSave();
            // Example: the top screen finds [a, b] and sends [a, b]; that screen edits a and keeps
            // [b], finds [c] under a and sends [c, b], so nested items come before their siblings.
            Intent nextScreenIntent = new Intent(this, OrderItemConfigurationActivity.class);
            nextScreenIntent.putExtra(INTENT_ORDER_ITEM_KEY, rootOrderItem);
            nextScreenIntent.putExtra(INTENT_EDIT, getIntent().getBooleanExtra(INTENT_EDIT, false));
            ArrayList<String> subUUIDs = new ArrayList<>(localConfigUUIDs);
            if (configUUIDs != null) {
                subUUIDs.addAll(configUUIDs);
            }
            nextScreenIntent.putStringArrayListExtra(INTENT_CONFIGURE_IDS_KEY, subUUIDs);
            // Request code 26 is the one onActivityResult checks for.
            startActivityForResult(nextScreenIntent, 26);
        }
    }

    private void onPrev() {
        doSave();
        // Return back and finish
        Intent intent = new Intent();
        // The empty but non-null intent tells the earlier screen's onActivityResult to stay open;
        // a finish with no data would close it as well.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /* Method to respond to AttributeContainerView user activity, AND to trigger UI updates NOT necessarily in respond to AttributeContainerView user actions */
    @Override
    public void onValidate(String error) {
        // Update the activity layout state here, including the actionbar state
        updateActivityTree();

        // The checks run in priority order, so stock and schedule states override validation
        // errors and keep their own label on the button.
        if (outOfStock) {
            setActionButtonOutOfStock();
            return;
        }

        if (itemUnavailable) {
            setActionButtonUnavailable();
            return;
        }

        if (nonOrderable) {
            setActionButtonEnabled(false);
            return;
        }

        // An error from the calling view disables at once; otherwise every view is rechecked, so
        // fixing one view does not re-enable the button while another still has an error.
        if (error != null) {
            setActionButtonEnabled(false);
        } else {
            boolean validInputs = true;
            for (AttributeContainerView view : attributeViews) {
                if (view.error != null) {
                    validInputs = false;
                    break;
                }
            }
            for (RelationContainerView view : relationViews) {
                if (view.error != null) {
                    validInputs = false;
                    break;
                }
            }
            setActionButtonEnabled(validInputs);
        }
    }

    /**
     * Only attribute views get the price influencer; relation views are not told.
     */
    @Override
    public void onPriceInfluencer(ValueDependency influencer) {
        // Notify all our views of this influencer so they can update prices as needed
        for (AttributeContainerView currentView : attributeViews) {
            currentView.updatePrices(influencer);
        }
    }

    /* Helper methods for updating UI interface */
    private void setActionButtonEnabled(boolean enabled) {
        // Only the flag and colour change here; the button stays clickable, and taps are routed
        // through canNextOrDone.
        canNextOrDone = enabled;
        if (enabled) {
            actionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar_background));
        } else {
            actionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.disabled_color));
        }
    }

    /**
     * Sets the label again because it is called straight after updateActivityTree and must win
     * over any later label logic in onValidate.
     */
    private void setActionButtonOutOfStock() {
        canNextOrDone = false;
        actionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.disabled_color));
        actionButton.setText(R.string.sold_out);
    }

    private void setActionButtonUnavailable() {
        canNextOrDone = false;
        actionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.disabled_color));
        actionButton.setText(R.string.item_unavailable);
    }

    /**
     * Scrolls to the first attribute view in error, then the first relation view; when none has an
     * error, as when blocked only by stock or schedule, nothing happens.
     */
    private void scrollToFirstError() {
        for (AttributeContainerView view : attributeViews) {
            if (view.error != null) {
                // The target is taken now, and the scroll itself is posted to the current thread's
                // message queue so it runs after the present event finishes.
                final int scrollPosition = view.getTop();
                // Scroll to the view
                new Handler().post(() -> scrollView.smoothScrollTo(0, scrollPosition));
                return;
            }
        }
        for (RelationContainerView view : relationViews) {
            if (view.error != null) {
                final int scrollPosition = view.getTop();
                new Handler().post(() -> scrollView.smoothScrollTo(0, scrollPosition));
                return;
            }
        }
    }

    /**
     * Hands the root tree back under the public key, which every earlier screen passes on
     * unchanged through onActivityResult.
     */
    private void onDone() {
        // Save changes made and return back to basket screen
        if (!canNextOrDone) {
            scrollToFirstError();
        } else {
            doSave();

            Intent intent = new Intent();
            intent.putExtra(INTENT_ORDER_ITEM_KEY, rootOrderItem);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The view gets this activity as listener, so its changes come back through onValidate and
     * onPriceInfluencer; the order type is read from the intent on every call.
     */
    private View addAttributeContainerView(MenuAttribute menuChoices, OrderItemAttribute orderChoices, ViewGroup parent) {
        OrderREST.ORDER_TYPE orderType = getIntent().getParcelableExtra(INTENT_ORDER_TYPE);

        AttributeContainerView containerView = new AttributeContainerView(this, menuChoices, orderChoices, orderType);
        containerView.listener = this;

        parent.addView(containerView);
        attributeViews.add(containerView);
        return containerView;
    }

    /**
     * Adds placeholder children so a required relation has entries, then builds one view per slot
     * up to the maximum cardinality.
     */
    private void processRelationContainer(ConfigurableRelation menuRelation, OrderItem relationContainer, LinearLayout childContainerLL) {
        List<OrderItem> childItems = relationContainer.getChildItemList();
        List<String> applicableCodes = menuRelation.getItemCodes(store);
        // Placeholders are added only when the minimum is at least the number of applicable codes
        // and not enough children exist; for example min 1 with codes [A] and no children adds one
        // child, while min 1 with codes [A, B, C] adds none.
        if (menuRelation.getMinCardinality() >= applicableCodes.size() && childItems.size() < menuRelation.getMinCardinality()) {
            // Add new placeholder children to suit the cardinality that is required
            // First it might be wise to find the missing item's code
            if (applicableCodes.isEmpty()) {
                Toast.makeText(this, "Relation has no applicable targets: " + relationContainer.getCode(), Toast.LENGTH_LONG).show();
                return;
            }

            // This local menuItem shadows the field of the same name for the rest of the block.
            MenuItem menuItem = store.getItemByCode(applicableCodes.get(0));
            if (menuItem == null) {
                Toast.makeText(this, "Unable to find menu item of code " + menuRelation.getItemCodes(store).get(0), Toast.LENGTH_LONG).show();
                return;
            }
            // Example: min 2 with one child already stored gives one more placeholder built from
            // the first applicable item.
            int childrenCount = (menuRelation.getMinCardinality() - childItems.size());
            for (int i = 0; i < childrenCount; i++) {
                // add a new child item
                relationContainer.addChild(new OrderItem(menuItem, 0));
            }

        }

        // Now create the views for any stored order relation
        for (int i = 0; i < menuRelation.getMaxCardinality(); i++) {
            // Slots below the minimum are built with their data set; with min 1 and max 3, slot 0
            // gets true and slots 1 and 2 get false.
            boolean hasSetData = i < menuRelation.getMinCardinality();
            addRelationContainerView(i, menuRelation, relationContainer, childContainerLL, hasSetData);
        }
    }

    private View addRelationContainerView(int index, ConfigurableRelation menuRelation, OrderItem orderRelations, ViewGroup parent, boolean setData) {
        OrderREST.ORDER_TYPE orderType = getIntent().getParcelableExtra(INTENT_ORDER_TYPE);

        // Each slot view shares the same relation entry and knows its own index within it.
        RelationContainerView containerView = new RelationContainerView(this, menuRelation, store, orderRelations, index, langCode, setData, orderType);
        containerView.listener = this;

        parent.addView(containerView);
        relationViews.add(containerView);

        return containerView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result carries the final root tree up, and this screen finishes too, so the whole
        // chain closes back to the first caller.
        if (requestCode == 26) {
            if (resultCode == RESULT_OK) {
                // Return back
                setResult(RESULT_OK, data);
                finish();
            } else if (data == null) {
                // No data means the next screen was closed rather than left with "Prev". Close this one too
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* Static methods */
    public static Intent getCreateIntent(Context context, OrderConfigurableItem orderChoices,
                                         boolean edit, CatalogItem menuChoice, OrderREST.ORDER_TYPE orderType,
                                         boolean allowMultiple, String description, ScheduleREST scheduleInfo,
                                         String imageURL) {
        // Builds a top-level start: no config UUIDs are set, so the new screen edits the root
        // itself and may show the quantity picker.
        Intent intent = new Intent(context, OrderItemConfigurationActivity.class);
        intent.putExtra(INTENT_ORDER_ITEM_KEY, orderChoices);
        intent.putExtra(INTENT_EDIT, edit);
        intent.putExtra(INTENT_MENU_ITEM_KEY, menuChoice);
        // The cast picks the Parcelable overload of putExtra so that getParcelableExtra can read
        // the order type back.
        intent.putExtra(INTENT_ORDER_TYPE, (Parcelable) orderType);
        intent.putExtra(INTENT_ALLOW_MULTIPLE, allowMultiple);
        intent.putExtra(INTENT_ITEM_DESCRIPTION, description);
        intent.putExtra(INTENT_ITEM_SCHEDULE, scheduleInfo);
        intent.putExtra(INTENT_ITEM_IMAGE_URL, imageURL);
        return intent;
    }
}
