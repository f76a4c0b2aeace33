/*
 * Builds each GET from the stored base URL and a path, and runs the request on a new thread. A 2xx
 * body is parsed with Gson into the requested class and any other body into an ErrorREST. One
 * runnable is then posted to the main looper that hides the progress view and runs the chosen
 * callback. The three public calls differ only in path, model class and whether they pass a
 * progress view. read drains and closes a stream as UTF-8 text, and readError always ends with
 * some ErrorREST.
 */
package io.dalvimex.snappy.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.dalvimex.snappy.client.model.ErrorREST;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.client.model.user.UserQRCode;
import io.dalvimex.snappy.client.model.user.UserREST;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls the backend, whose base URL is the setting BACKEND_URL_KEY in the PREFERENCES shared
 * preferences. Each call is an asynchronous GET whose JSON answer becomes the model; a non-2xx
 * answer or a failed request becomes an ErrorREST. Both callbacks run on the main thread.
 */
public class SnappyRESTClient {
    /**
     * The preferences file and key that TestSupport also writes the backend's URL to.
     */
    public static final String PREFERENCES = "snappy_settings";
    public static final String BACKEND_URL_KEY = "backend_url";

    /**
     * One Gson instance is shared by all request threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * A fresh rewards QR code token of the signed-in user. The progress view, if any, shows while
     * the request runs.
     */
    public static void getUserQRCode(Context context, View progressView, AsyncTaskCallback<UserQRCode> callback, AsyncTaskCallback<ErrorREST> errorCallback) {
        get(context, "/user/qrcode", UserQRCode.class, progressView, callback, errorCallback);
    }

    public static void getStore(Context context, AsyncTaskCallback<StoreREST> callback, AsyncTaskCallback<ErrorREST> errorCallback) {
        get(context, "/store", StoreREST.class, null, callback, errorCallback);
    }

    public static void getUser(Context context, AsyncTaskCallback<UserREST> callback, AsyncTaskCallback<ErrorREST> errorCallback) {
        get(context, "/user", UserREST.class, null, callback, errorCallback);
    }

    private static <T> void get(Context context, String path, Class<T> type, View progressView,
                                AsyncTaskCallback<T> callback, AsyncTaskCallback<ErrorREST> errorCallback) {
        // Read on the calling thread before the worker starts. With no setting, the URL becomes
        // "null" plus the path, which new URL rejects with an IOException, so the error callback
        // gets an empty ErrorREST.
        String baseUrl = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(BACKEND_URL_KEY, null);
        // Built from the main looper, so results reach the main thread whichever thread called
        // get.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Shown on the calling thread, which must be the main thread whenever a view is passed; it
        // is hidden again in the posted runnable.
        if (progressView != null) progressView.setVisibility(View.VISIBLE);
        new Thread(() -> {
            Runnable outcome;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                // Allows 10000 ms each for connecting and for reading; a timeout throws an
                // IOException and so ends in the error callback.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int status = connection.getResponseCode();
                // Integer division keeps the hundreds digit, so 204 / 100 is 2 and counts as
                // success, while 302 / 100 is 3 and does not.
                if (status / 100 == 2) {
                    T data = GSON.fromJson(read(connection.getInputStream()), type);
                    outcome = () -> callback.onCallback(data);
                } else {
                    // getErrorStream may be null when no body came back, which readError handles.
                    ErrorREST error = readError(connection.getErrorStream());
                    outcome = () -> errorCallback.onCallback(error);
                }
                connection.disconnect();
            } catch (IOException | JsonParseException e) {
                outcome = () -> errorCallback.onCallback(new ErrorREST());
            }
            // Copied into a local that is assigned once, since the lambda below can't capture
            // outcome, which is assigned on more than one path.
            Runnable result = outcome;
            mainHandler.post(() -> {
                // Hidden before the callback runs, so a callback that shows the view again leaves
                // it shown.
                if (progressView != null) progressView.setVisibility(View.GONE);
                result.run();
            });
        }).start();
    }

    /**
     * Returns a non-null ErrorREST for a null stream, an empty or JSON-null body (both of which
     * Gson turns into null) and a body that isn't JSON. An IOException while reading still reaches
     * the catch in get.
     */
    private static ErrorREST readError(InputStream body) throws IOException {
        ErrorREST error = null;
        if (body != null) {
            try {
                error = GSON.fromJson(read(body), ErrorREST.class);
            } catch (JsonParseException e) {
                // not the backend's error body: the caller shows its own text
            }
        }
        return error != null ? error : new ErrorREST();
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the stream even when a read fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // Decodes the whole body at once, so a multi-byte UTF-8 character split across two
            // buffer reads stays intact.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
