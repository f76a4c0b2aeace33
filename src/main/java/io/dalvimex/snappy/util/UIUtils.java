package io.dalvimex.snappy.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import io.dalvimex.snappy.client.model.ErrorREST;

import java.text.NumberFormat;

public class UIUtils {

    /**
     * False once the activity is finishing or destroyed, when it must not be drawn to any more.
     */
    public static boolean isActivityStillValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The bitmap scaled to the given size, unfiltered so that sharp edges stay sharp.
     */
    public static Bitmap BITMAP_RESIZER(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    /**
     * Shows the error's message, or the fallback string where it has none.
     */
    public static void showToastError(Context context, ErrorREST error, int fallbackRes) {
        String message = (error != null && !TextUtils.isEmpty(error.message)) ? error.message : context.getString(fallbackRes);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The prefix and the price of prices[0]; where prices[1] is set, it follows struck through,
     * as the price that the first replaces.
     */
    public static CharSequence getFormattedPriceString(String prefix, Double[] prices) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        SpannableStringBuilder text = new SpannableStringBuilder(prefix).append(format.format(prices[0]));
        if (prices[1] != null) {
            text.append(" ");
            int start = text.length();
            text.append(format.format(prices[1]));
            text.setSpan(new StrikethroughSpan(), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Tints the drawable with the colour resource.
     */
    public static void setDrawableFilterColor(Context context, int colorRes, Drawable drawable) {
        drawable.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_ATOP);
    }
}
