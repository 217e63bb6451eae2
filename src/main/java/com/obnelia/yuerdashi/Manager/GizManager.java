package com.obnelia.yuerdashi.Manager;

import android.content.Context;
import android.content.Intent;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.obnelia.yuerdashi.base.CommonApplication;
import com.obnelia.yuerdashi.common.utils.Logs;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;

import java.util.List;
import java.util.Map;

/**
 * Wraps the ear thermometer SDK and reports network setup, device list changes and new readings
 * ("record", "did") to the ear screens by broadcast.
 */
public class GizManager {
    private static final String TAG = "GizManager";

    private static final String ACTION_SUCCESS = "com.yuerdashi.ear.setdevicenetwork.success";
    private static final String ACTION_FAILED = "com.yuerdashi.ear.setdevicenetwork.failde";
    private static final String ACTION_NEW_RECORD = "com.yuerdashi.ear.setdevicenetwork.newtmrrecord";
    private static final String ACTION_NEW_DEVICE = "com.yuerdashi.ear.setdevicenetwork.newdevice";

    /** The data point a thermometer reports its reading in. */
    private static final String DATA_DEGREE = "degree";

    private static final String PREFS = "gizinfo";
    private static final String PREFS_NAME = "name_";
    private static final String DEFAULT_NAME = "温度计";

    public static String BUY_URL = "";
    public static String HELP_URL = "";
    public static String FIRST_GIF_URL = "";
    public static String SECOND_GIF_URL = "";
    public static String FIRST_GIF_DES = "";
    public static String SECOND_GIF_DES = "";
    /** The Wi-Fi network (and its password) the next device is put on; set by WifiSelectActivity. */
    public static String WIFI_NAME = "";
    public static String WIFI_PWD = "";

    private static GizManager instance;

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized GizManager getInstance() {
        if (instance == null) {
            instance = new GizManager();
        }
        // (Re)attach, so the SDK always reports to this manager.
        GizWifiSDK.sharedInstance().setListener(instance.sdkListener);
        return instance;
    }

    private GizManager() {
    }

    /** The known devices; each one reports its data to this manager. */
    public List<GizWifiDevice> getDevices() {
        List<GizWifiDevice> devices = GizWifiSDK.sharedInstance().getDeviceList();
        // listenTo skips a null list, and the list is returned unchanged.
        listenTo(devices);
        return devices;
    }

    /** Puts the device waiting nearby on the Wi-Fi network ssid; ends with the success or failde broadcast. */
    public void setMachineConnect(String ssid, String pwd) {
        GizWifiSDK.sharedInstance().setDeviceOnboarding(ssid, pwd);
    }

    /** Binds the device to the user; the newdevice broadcast follows once it is bound. */
    public void bindDevice(String mac) {
        GizWifiSDK.sharedInstance().bindDevice(mac);
    }

    /** The name the user gave the device, or "温度计". */
    public static String getDeviceName(GizWifiDevice device) {
        Context context = CommonApplication.context;
        if (context == null || device == null || device.getMacAddress() == null) {
            return DEFAULT_NAME;
        }
        // Names are kept per device under "name_" plus its MAC address in the "gizinfo"
        // preferences.
        String name = PreferencesUtils.getPreference(context, PREFS, PREFS_NAME + device.getMacAddress(), "");
        // An empty stored name counts as unnamed, the same as no entry.
        return name == null || name.equals("") ? DEFAULT_NAME : name;
    }

    public static void setDeviceName(GizWifiDevice device, String name) {
        Context context = CommonApplication.context;
        if (context == null || device == null || device.getMacAddress() == null) {
            return;
        }
        PreferencesUtils.setPreferences(context, PREFS, PREFS_NAME + device.getMacAddress(), name);
        // Sends newdevice so device lists pick up the new name. Does nothing when there is no
        // context, device or MAC.
        send(new Intent(ACTION_NEW_DEVICE));
    }

    private void listenTo(List<GizWifiDevice> devices) {
        if (devices == null) {
            return;
        }
        for (GizWifiDevice device : devices) {
            // Every listed device shares the one deviceListener. Readings are told apart by the
            // MAC in the "did" extra.
            device.setListener(deviceListener);
        }
    }

    private static void send(Intent intent) {
        Context context = CommonApplication.context;
        if (context == null) {
            Logs.v(TAG, "no context, not sent: " + intent.getAction());
            return;
        }
        // Only this app's own receivers get it.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private final GizWifiSDKListener sdkListener = new GizWifiSDKListener() {
        @Override
        public void didDiscovered(int result, List<GizWifiDevice> devices) {
            // A failed discovery sends nothing, so screens keep the list they have.
            if (result != GizWifiSDK.RESULT_SUCCESS) {
                return;
            }
            listenTo(devices);
            send(new Intent(ACTION_NEW_DEVICE));
        }

        @Override
        public void didSetDeviceOnboarding(int result, String mac) {
            Logs.v(TAG, "onboarding result=" + result + " mac=" + mac);
            // Every non-success code gives failde, so each onboarding result yields exactly one of
            // the two broadcasts.
            send(new Intent(result == GizWifiSDK.RESULT_SUCCESS ? ACTION_SUCCESS : ACTION_FAILED));
        }

        @Override
        public void didBindDevice(int result, String mac) {
            Logs.v(TAG, "bind result=" + result + " mac=" + mac);
            // A failed bind sends no broadcast at all.
            if (result == GizWifiSDK.RESULT_SUCCESS) {
                send(new Intent(ACTION_NEW_DEVICE));
            }
        }
    };

    private final GizWifiDeviceListener deviceListener = new GizWifiDeviceListener() {
        @Override
        public void didReceiveData(int result, GizWifiDevice device, Map<String, Object> data) {
            if (result != GizWifiSDK.RESULT_SUCCESS || device == null || data == null) {
                return;
            }
            // The reading may arrive as a Number or as text.
            Object degree = data.get(DATA_DEGREE);
            float value;
            if (degree instanceof Number) {
                value = ((Number) degree).floatValue();
            } else {
                try {
                    // A missing key gives String.valueOf(null), which is "null". That fails to
                    // parse and is skipped.
                    value = Float.parseFloat(String.valueOf(degree).trim());
                } catch (NumberFormatException e) {
                    // no reading in this report (or not a number)
                    return;
                }
            }
            // parseFloat accepts "NaN" and "Infinity", so those are rejected here as well.
            if (Float.isNaN(value) || Float.isInfinite(value)) {
                return;
            }
            Intent intent = new Intent(ACTION_NEW_RECORD);
            // The reading is sent as text, e.g. 36.5f becomes "36.5".
            intent.putExtra("record", String.valueOf(value));
            // "did" is the device MAC, the same key getDeviceName uses.
            intent.putExtra("did", device.getMacAddress());
            send(intent);
        }
    };
}
