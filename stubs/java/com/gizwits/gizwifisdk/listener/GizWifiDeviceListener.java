/* Stand-in for the Gizwits device SDK's per-device listener. Written for the app's device manager:
 * runs on the main looper. */
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;

import java.util.Map;

public abstract class GizWifiDeviceListener {

    /** The device reported data: its data points by name (e.g. a measured value). */
    public void didReceiveData(int result, GizWifiDevice device, Map<String, Object> data) {
    }
}
