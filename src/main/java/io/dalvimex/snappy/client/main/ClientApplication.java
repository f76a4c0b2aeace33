package io.dalvimex.snappy.client.main;

import android.app.Application;

/**
 * The app's application object, named in the manifest; the configuration screen reaches it
 * through getApplicationContext().
 */
public class ClientApplication extends Application {
}
