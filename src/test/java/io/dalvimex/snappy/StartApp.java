/*
 * Starts BackendStub, builds the store home activity through its full setup and waits until the
 * store document has been loaded into SnappySingleton. It then lets a second of main-looper time
 * pass so that posted work can draw. The decor view is drawn into a bitmap, written as a PNG under
 * target, and the stub is stopped.
 */
package io.dalvimex.snappy;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.activity.store.StoreHomeActivity;
import io.dalvimex.snappy.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): runs the backend stand-in, launches the store home under Robolectric and
 * saves a picture of its screen. Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub backend = TestSupport.startBackend();
        // setup() runs create, start, postCreate, resume and visible, so the window is laid out
        // before the wait.
        StoreHomeActivity activity = Robolectric.buildActivity(StoreHomeActivity.class).setup().get();
        // Polls in 10 ms steps, up to 500 of them, idling the main looper so that the REST
        // callback on it can store the result.
        TestSupport.waitFor(() -> SnappySingleton.getStore() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, which comes from the screen that the class's
        // qualifiers configure.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "store-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The store home is shown in " + png.getAbsolutePath());
        backend.stop();
    }
}
