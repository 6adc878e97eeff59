// Stand-in for androidx.multidex.MultiDexApplication (outside code that no registry here serves).
// The JVM that runs the app here needs no secondary dex files, so it is a plain Application.
package androidx.multidex;

import android.app.Application;

/**
 * Unlike androidx, attachBaseContext here does not call MultiDex.install.
 */
public class MultiDexApplication extends Application {
}
