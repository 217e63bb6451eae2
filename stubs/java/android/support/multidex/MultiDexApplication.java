/*
 * Stand-in for the multidex support library's MultiDexApplication: an Application that calls
 * MultiDex.install when its base context is attached. Written from this app's calls.
 */
package android.support.multidex;

import android.app.Application;
import android.content.Context;

public class MultiDexApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
