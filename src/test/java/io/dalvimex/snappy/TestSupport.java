package io.dalvimex.snappy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.stub.BackendStub;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.SnappyToggleButton;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

public final class TestSupport {

    /** Starts the backend stand-in and points the app's setting at it. */
    public static BackendStub startBackend() throws IOException {
        BackendStub backend = new BackendStub();
        RuntimeEnvironment.getApplication().getSharedPreferences(SnappyRESTClient.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(SnappyRESTClient.BACKEND_URL_KEY, backend.url()).commit();
        return backend;
    }

    /** Runs the main looper until the condition holds: the REST client answers from its own thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The stand-in's store document, as the app reads it. */
    public static StoreREST store() throws IOException {
        return new Gson().fromJson(Files.readString(Paths.get("stubs", "backend", "store.json")), StoreREST.class);
    }

    /** The toggle button whose value or item has the given code. */
    public static SnappyToggleButton<?> button(View root, String code) {
        if (root instanceof SnappyToggleButton && code.equals(new Gson().toJsonTree(((SnappyToggleButton<?>) root).getData()).getAsJsonObject().get("code").getAsString())) {
            return (SnappyToggleButton<?>) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                SnappyToggleButton<?> found = button(((ViewGroup) root).getChildAt(i), code);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The label text of a toggle button. */
    public static String label(SnappyToggleButton<?> button) {
        return ((TextView) ((ViewGroup) button.getChildAt(0)).getChildAt(0)).getText().toString();
    }
}
