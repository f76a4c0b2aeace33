package io.dalvimex.snappy.client.model.order;

import android.content.Context;
import io.dalvimex.snappy.R;
import io.dalvimex.snappy.util.Utils;

import java.util.List;

/**
 * When an item can be ordered: from startTime until endTime ("HH:mm", store time), for the listed
 * order types (all when none are listed).
 */
public class ScheduleREST implements Utils.GsonParcelable {
    public String startTime;
    public String endTime;
    public List<OrderREST.ORDER_TYPE> orderTypes;

    public static final Creator<ScheduleREST> CREATOR = Utils.gsonCreator(ScheduleREST.class);

    public String getDescription(Context context) {
        return context.getString(R.string.item_schedule_description, startTime, endTime);
    }
}
