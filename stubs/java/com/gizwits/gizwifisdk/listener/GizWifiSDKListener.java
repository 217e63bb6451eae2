/* Stand-in for the Gizwits device SDK's listener. Written for the app's device manager: all methods
 * run on the main looper, result 0 means success (GizWifiSDK.RESULT_SUCCESS). */
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;

import java.util.List;

public abstract class GizWifiSDKListener {

    /** The device list changed; devices is the whole new list. */
    public void didDiscovered(int result, List<GizWifiDevice> devices) {
    }

    /** The end of setDeviceOnboarding: on success, mac is the device that joined the network. */
    public void didSetDeviceOnboarding(int result, String mac) {
    }

    public void didBindDevice(int result, String mac) {
    }
}
