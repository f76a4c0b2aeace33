/*
 * Runs QRCodeActivity against BackendStub under Robolectric, with a signed-in user whose id is
 * user-42. The tests check that the token is drawn as a QR code at the ImageView's width and that
 * its refresh is scheduled from the token's expiry. They also check that an unreachable backend
 * gives a message and a retry a minute later, and that pausing removes the pending refresh. Each
 * test gets a fresh stub in setUp, which tearDown stops. Time moves by idling the main looper for
 * set durations, while waitFor covers the REST client's worker thread.
 */
package io.dalvimex.snappy.client.main.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.TestSupport;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.user.UserREST;
import io.dalvimex.snappy.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        // Gson's default lenient parsing accepts the unquoted key; only the id is set, and the
        // decoded code's customerId must match it.
        SnappySingleton.setUser(new Gson().fromJson("{id: 'user-42'}", UserREST.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Opens the screen laid out before it resumes, so that the ImageView has its size whenever the
     * token arrives (Robolectric lays a window out only when it is made visible).
     */
    private static ActivityController<QRCodeActivity> open() {
        return Robolectric.buildActivity(QRCodeActivity.class).create().start().postCreate(null).visible().resume();
    }

    private static Bitmap shownBitmap(QRCodeActivity activity) {
        // With no image yet there is no drawable, which this reports as null so that waitFor can
        // poll it.
        BitmapDrawable drawable = (BitmapDrawable) activity.qrCode.getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /**
     * Copies the ARGB pixels row by row, with a stride equal to the width, for ZXing's luminance
     * source; decode throws when no QR code is found, which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    private static String label(QRCodeActivity activity) {
        return activity.qrCodeRefreshLabel.getText().toString();
    }

    @Test
    public void showsTheTokenAndRefreshesItAMinuteBeforeItExpires() throws Exception {
        QRCodeActivity activity = open().get();
        TestSupport.waitFor(() -> shownBitmap(activity) != null);
        Bitmap first = shownBitmap(activity);
        // The code is generated at the ImageView's laid-out width, which is why open() makes the
        // window visible first.
        assertEquals(activity.qrCode.getWidth(), first.getWidth());
        // The payload ends with a 32-hex-digit token and the user id set in setUp.
        assertTrue(decode(first).matches("https://qr\\.example/app/user/[0-9a-f]{32}\\?customerId=user-42"));
        assertEquals(View.GONE, activity.qrCodeProgress.getVisibility());
        // 240 seconds is the time until the refresh, which the test's name places a minute before
        // the token expires.
        assertEquals("This code refreshes in 240 seconds", label(activity));
        assertEquals(activity.getString(R.string.account_qr_code),
                ((android.widget.TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.action_bar_next).getVisibility());

        // After 239 of the 240 seconds, the very same Bitmap object, checked by identity, is still
        // shown, so no refresh has run early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(239));
        assertTrue(first == shownBitmap(activity));
        // The last second makes the refresh due. Its request runs on the REST thread, so waitFor
        // polls for a different bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> shownBitmap(activity) != first);

        activity.findViewById(R.id.action_bar_done).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShortExpiryStillShowsTheCodeForFifteenSeconds() throws Exception {
        // A 70-second expiry less the minute would give 10 seconds, but the label shows 15, the
        // shortest delay the activity uses.
        backend.qrExpirySeconds = 70;
        QRCodeActivity activity = open().get();
        TestSupport.waitFor(() -> shownBitmap(activity) != null);
        assertEquals("This code refreshes in 15 seconds", label(activity));
        Bitmap first = shownBitmap(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TestSupport.waitFor(() -> shownBitmap(activity) != first);
    }

    @Test
    public void withoutTheBackendItSaysSoAndRetriesAfterAMinute() throws Exception {
        // Stopping the stub before opening makes the request fail to connect, so the error path
        // runs.
        backend.stop();
        QRCodeActivity activity = open().get();
        String unavailable = activity.getString(R.string.rewards_qrcode_currently_unavailable);
        TestSupport.waitFor(() -> label(activity).equals(unavailable));
        assertNull(shownBitmap(activity));
        // The retry is already queued on the activity's handler while the message is shown.
        assertTrue(activity.qrCodeRefreshHandler.hasCallbacks(activity.qrCodeRefreshRunnable));

        // startBackend writes the new stub's URL into the setting, so the retry's request reaches
        // it; tearDown then stops this one.
        backend = TestSupport.startBackend();
        // Sixty seconds of looper time makes the queued retry run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.waitFor(() -> shownBitmap(activity) != null);
        assertNotEquals(unavailable, label(activity));
    }

    @Test
    public void pausingDropsTheQueuedRefresh() throws Exception {
        ActivityController<QRCodeActivity> controller = open();
        QRCodeActivity activity = controller.get();
        TestSupport.waitFor(() -> shownBitmap(activity) != null);
        assertTrue(activity.qrCodeRefreshHandler.hasCallbacks(activity.qrCodeRefreshRunnable));
        // pause() must take the runnable off the handler; a runnable left there would still run
        // after the pause.
        controller.pause();
        assertFalse(activity.qrCodeRefreshHandler.hasCallbacks(activity.qrCodeRefreshRunnable));
    }
}
