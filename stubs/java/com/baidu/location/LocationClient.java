/* Stand-in for the Baidu location SDK's client. Written from this app's calls. There is no positioning
 * here: start() and requestLocation() (while started) deliver, on the main looper, the fix a test gave
 * with testSetLocation, or else a failed fix (latitude and longitude Double.MIN_VALUE, which the app's
 * LocationService reads as a failure), as the app expects a callback either way. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static volatile BDLocation testLocation;

    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option;
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    /** Test hook: the fix every client delivers from now on; null means no fix (the default). */
    public static void testSetLocation(BDLocation location) {
        testLocation = location;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (!started) {
            started = true;
            deliver();
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started) {
            deliver();
        }
    }

    private static BDLocation failedFix() {
        BDLocation failed = new BDLocation();
        failed.setLatitude(Double.MIN_VALUE);
        failed.setLongitude(Double.MIN_VALUE);
        return failed;
    }

    private void deliver() {
        final BDLocation location = testLocation != null ? testLocation : failedFix();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : listeners) {
                    if (!started) {
                        return;
                    }
                    l.onReceiveLocation(location);
                }
            }
        });
    }
}
