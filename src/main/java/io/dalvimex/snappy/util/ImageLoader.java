package io.dalvimex.snappy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

    /**
     * Shows the placeholder, then the image downloaded from the URL once it arrives. Where the
     * download fails, the placeholder stays.
     */
    public static void loadImage(Context context, ImageView imageView, String url, int placeholderRes) {
        imageView.setImageResource(placeholderRes);
        Handler mainHandler = new Handler(context.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) mainHandler.post(() -> imageView.setImageBitmap(bitmap));
            } catch (IOException e) {
                // keep the placeholder
            }
        }).start();
    }
}
