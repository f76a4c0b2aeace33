/*
 * A panel of store action buttons (dining modes, reservation, rewards, gift card, membership and
 * others) that forwards each tap to one listener. After construction, setStore decides which
 * buttons a given store shows and hides the rest. It hides the whole panel when none remain, and
 * otherwise rebuilds the constraints so the visible buttons fill a three-column grid in a fixed
 * order. Two guidelines in the layout mark the column borders. Click handling and layout are
 * independent, so hidden buttons simply receive no taps.
 */
package io.dalvimex.snappy.client.main.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.store.StoreREST;

import java.util.ArrayList;
import java.util.List;

public class StoreDiningModeView extends ConstraintLayout {

    public interface DiningModeViewListener {
        void onDineIn();
        void onPickup();
        void onDelivery();
        void onReservation();
        void onRewards();
        void onGiftCard();
        void onMembership();
        void onBagels();
        void onCatering();
    }

    /**
     * These are the column borders: column 0 ends at guideline1, column 1 spans between the two,
     * and column 2 starts at guideline2.
     */
    Guideline guideline1;
    Guideline guideline2;
    Button dineInBtn;
    Button deliveryBtn;
    Button pickupBtn;
    Button reservationBtn;
    Button rewardsBtn;
    Button giftCardBtn;
    Button membershipBtn;
    Button bagelsBtn;
    Button cateringBtn;

    /**
     * Package-private and may be null; every click handler checks it, so taps before setListener
     * are ignored.
     */
    DiningModeViewListener listener;

    public StoreDiningModeView(Context context) {
        super(context);
        this.init(context);
    }

    public StoreDiningModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public StoreDiningModeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    /**
     * Attributes and defStyle are not read, so all three constructors build the same panel.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_store_dining_mode, this);

        this.guideline1 = findViewById(R.id.guide_line1);
        this.guideline2 = findViewById(R.id.guide_line2);
        this.dineInBtn = findViewById(R.id.dining_mode_dine_in);
        this.deliveryBtn = findViewById(R.id.dining_mode_delivery);
        this.pickupBtn = findViewById(R.id.dining_mode_pickup);
        this.reservationBtn = findViewById(R.id.store_home_reservation_button);
        this.rewardsBtn = findViewById(R.id.store_home_rewards_button);
        this.giftCardBtn = findViewById(R.id.store_home_giftcard_button);
        this.membershipBtn = findViewById(R.id.store_home_membership_button);
        this.bagelsBtn = findViewById(R.id.store_home_bagels_button);
        this.cateringBtn = findViewById(R.id.store_home_catering_button);

        this.dineInBtn.setOnClickListener((v)-> {
            if(this.listener != null) this.listener.onDineIn();
        });
        this.deliveryBtn.setOnClickListener((v)-> {
            if(this.listener != null) this.listener.onDelivery();
        });
        this.pickupBtn.setOnClickListener((v)-> {
            if(this.listener != null) this.listener.onPickup();
        });
        this.reservationBtn.setOnClickListener((v)-> {
            if(this.listener != null) this.listener.onReservation();
        });
        this.rewardsBtn.setOnClickListener((v)-> {
            if(this.listener != null) this.listener.onRewards();
        });

        // The gift card and membership buttons are guarded because the layout may omit them; every
        // other button is assumed present.
        if(this.giftCardBtn != null) this.giftCardBtn.setOnClickListener((v)-> {
            if(this.listener != null) this.listener.onGiftCard();
        });

        if(this.membershipBtn != null) this.membershipBtn.setOnClickListener((v)-> {
            if(this.listener != null) this.listener.onMembership();
        });
        
        this.bagelsBtn.setOnClickListener((v)-> {
            if(this.listener != null) this.listener.onBagels();
        });
        this.cateringBtn.setOnClickListener((v)-> {
            if(this.listener != null) this.listener.onCatering();
        });

    }

    public void setListener(DiningModeViewListener listener) {
        this.listener = listener;
    }

    /**
     * The order of the checks below is the grid order: dine-in, pickup, delivery, reservation,
     * rewards, gift card, membership. A button whose feature is off becomes GONE and stays out of
     * the list, so it takes no grid cell.
     */
    public void setStore(StoreREST store) {
        List<Button> buttonList = new ArrayList<>();
        if(store.isDineInSupported(this.getContext())) {
            buttonList.add(this.dineInBtn);
            this.dineInBtn.setVisibility(View.VISIBLE);
        } else {
            this.dineInBtn.setVisibility(View.GONE);
        }

        if(store.isPickupSupported(this.getContext())) {
            buttonList.add(this.pickupBtn);
            this.pickupBtn.setVisibility(View.VISIBLE);
        } else {
            this.pickupBtn.setVisibility(View.GONE);
        }

        if(store.isDeliverySupported(this.getContext())) {
            buttonList.add(this.deliveryBtn);
            this.deliveryBtn.setVisibility(View.VISIBLE);
        } else {
            this.deliveryBtn.setVisibility(View.GONE);
        }

        if(store.getFeatures().isCpReservationSupported()) {
            buttonList.add(this.reservationBtn);
            this.reservationBtn.setVisibility(View.VISIBLE);
        } else {
            this.reservationBtn.setVisibility(View.GONE);
        }

        if(store.getFeatures().hasAnyTypeOfRewards()) {
            buttonList.add(this.rewardsBtn);
            this.rewardsBtn.setVisibility(View.VISIBLE);
        } else {
            this.rewardsBtn.setVisibility(View.GONE);
        }

        // When the layout lacks this button, its feature flag is not read at all.
        if(giftCardBtn != null) {
            if(store.getFeatures().selfcareGiftcardSupported) {
                buttonList.add(this.giftCardBtn);
                this.giftCardBtn.setVisibility(View.VISIBLE);
            } else {
                this.giftCardBtn.setVisibility(View.GONE);
            }
        }

        if(membershipBtn != null) {
            if(store.getFeatures().selfcareMembershipDepositSupported) {
                buttonList.add(this.membershipBtn);
                this.membershipBtn.setVisibility(View.VISIBLE);
            } else {
                this.membershipBtn.setVisibility(View.GONE);
            }
        }
        
        // Bagels and catering are hidden for every store and never join the grid, so their click
        // handlers cannot fire after setStore.
        this.bagelsBtn.setVisibility(View.GONE);
        this.cateringBtn.setVisibility(View.GONE);

        // When no feature is supported the whole panel is hidden and the constraint pass is
        // skipped.
        if(buttonList.isEmpty()) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            // The two constant strings differ, so the grid layout runs whenever at least one
            // button is visible.
            if (!TextUtils.equals("alphafood", "betafood")) {
                // lay the visible buttons out in a grid of three columns
                ConstraintSet constraintSet = new ConstraintSet();
                // Cloning the current constraints keeps every other connection in the layout,
                // including those of hidden buttons, and only the connections set below are
                // overridden.
                constraintSet.clone(this);

                for(int index = 0; index < buttonList.size(); index++) {

                    // With five visible buttons, index 4 gives row 1 and column 1.
                    int row = index / 3;
                    int col = index % 3;

                    Button current = buttonList.get(index);

                    if(row == 0) {
                        constraintSet.connect(current.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                    } else {
                        // A lower row hangs from the first button of the row above; for example,
                        // index 4 attaches its top to the bottom of index 0.
                        Button above = buttonList.get((row - 1) * 3);
                        constraintSet.connect(current.getId(), ConstraintSet.TOP, above.getId(), ConstraintSet.BOTTOM);
                    }

                    // Both start and end are set so the button sits inside its column, between the
                    // parent edge or a guideline.
                    if(col == 0) {
                        constraintSet.connect(current.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                        constraintSet.connect(current.getId(), ConstraintSet.END, this.guideline1.getId(), ConstraintSet.START);

                    } else if (col == 1) {
                        constraintSet.connect(current.getId(), ConstraintSet.START, this.guideline1.getId(), ConstraintSet.END);
                        constraintSet.connect(current.getId(), ConstraintSet.END, this.guideline2.getId(), ConstraintSet.START);
                    } else {
                        constraintSet.connect(current.getId(), ConstraintSet.START, this.guideline2.getId(), ConstraintSet.END);
                        constraintSet.connect(current.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                    }
                }
                // Nothing changes on screen until applyTo runs; calling setStore again rebuilds
                // the grid from a fresh clone.
                constraintSet.applyTo(this);
            }
        }
    }
}
