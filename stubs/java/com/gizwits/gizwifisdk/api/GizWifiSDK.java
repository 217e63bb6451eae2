/* Stand-in for the Gizwits device SDK. Written for this app's device manager. There is no radio here:
 * the SDK holds the devices a test gives it (testSetDevices), puts on the network only the device a
 * test has made ready (testSetOnboardingDevice), and passes on the data a test sends for a device
 * (testSendData). Listeners are told on the main looper. */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;

import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GizWifiSDK {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = -1;

    private static final GizWifiSDK INSTANCE = new GizWifiSDK();

    private final List<GizWifiDevice> devices = new ArrayList<GizWifiDevice>();
    private volatile GizWifiSDKListener listener;
    private volatile GizWifiDevice onboardingDevice;

    private GizWifiSDK() {
    }

    public static GizWifiSDK sharedInstance() {
        return INSTANCE;
    }

    public void setListener(GizWifiSDKListener listener) {
        this.listener = listener;
    }

    /** A copy of the devices known now. */
    public List<GizWifiDevice> getDeviceList() {
        synchronized (devices) {
            return new ArrayList<GizWifiDevice>(devices);
        }
    }

    /**
     * Puts a device nearby on the Wi-Fi network ssid. Ends with didSetDeviceOnboarding: success with the
     * device's MAC (and didDiscovered with the longer list) when a device is ready, else RESULT_FAILED.
     */
    public void setDeviceOnboarding(String ssid, String password) {
        final GizWifiDevice device = onboardingDevice;
        onboardingDevice = null;
        if (device == null || ssid == null || ssid.length() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    GizWifiSDKListener l = listener;
                    if (l != null) {
                        l.didSetDeviceOnboarding(RESULT_FAILED, null);
                    }
                }
            });
            return;
        }
        synchronized (devices) {
            removeMac(device.getMacAddress());
            devices.add(device);
        }
        post(new Runnable() {
            @Override
            public void run() {
                GizWifiSDKListener l = listener;
                if (l != null) {
                    l.didSetDeviceOnboarding(RESULT_SUCCESS, device.getMacAddress());
                }
            }
        });
        announce();
    }

    /** Binds the device with this MAC to the user; didBindDevice tells how it went. */
    public void bindDevice(final String mac) {
        GizWifiDevice device = find(mac);
        if (device != null) {
            device.setBind(true);
        }
        final int result = device != null ? RESULT_SUCCESS : RESULT_FAILED;
        post(new Runnable() {
            @Override
            public void run() {
                GizWifiSDKListener l = listener;
                if (l != null) {
                    l.didBindDevice(result, mac);
                }
            }
        });
    }

    /** Test hook: replaces the known devices (null: none) and tells the listener (didDiscovered). */
    public static void testSetDevices(List<GizWifiDevice> newDevices) {
        synchronized (INSTANCE.devices) {
            INSTANCE.devices.clear();
            if (newDevices != null) {
                INSTANCE.devices.addAll(newDevices);
            }
        }
        INSTANCE.announce();
    }

    /** Test hook: the device the next setDeviceOnboarding puts on the network; null makes it fail. */
    public static void testSetOnboardingDevice(GizWifiDevice device) {
        INSTANCE.onboardingDevice = device;
    }

    /** Test hook: the known device with this MAC reports data to its listener; false if there is no such device. */
    public static boolean testSendData(String mac, Map<String, Object> data) {
        final GizWifiDevice device = INSTANCE.find(mac);
        if (device == null) {
            return false;
        }
        final Map<String, Object> copy = data == null ? Collections.<String, Object>emptyMap() : data;
        INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                GizWifiDeviceListener l = device.getListener();
                if (l != null) {
                    l.didReceiveData(RESULT_SUCCESS, device, copy);
                }
            }
        });
        return true;
    }

    /** Test hook: forgets devices, listener and the ready device. */
    public static void testReset() {
        synchronized (INSTANCE.devices) {
            INSTANCE.devices.clear();
        }
        INSTANCE.listener = null;
        INSTANCE.onboardingDevice = null;
    }

    private void announce() {
        final List<GizWifiDevice> list = getDeviceList();
        post(new Runnable() {
            @Override
            public void run() {
                GizWifiSDKListener l = listener;
                if (l != null) {
                    l.didDiscovered(RESULT_SUCCESS, list);
                }
            }
        });
    }

    private GizWifiDevice find(String mac) {
        synchronized (devices) {
            for (GizWifiDevice d : devices) {
                if (d.getMacAddress() != null && d.getMacAddress().equals(mac)) {
                    return d;
                }
            }
        }
        return null;
    }

    private void removeMac(String mac) {
        for (int i = devices.size() - 1; i >= 0; i--) {
            String m = devices.get(i).getMacAddress();
            if (m != null && m.equals(mac)) {
                devices.remove(i);
            }
        }
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
