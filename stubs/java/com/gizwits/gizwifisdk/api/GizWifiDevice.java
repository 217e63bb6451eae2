/* Stand-in for the Gizwits device SDK's device. Written from this app's calls: its MAC address,
 * network state and whether it is bound to the user. Tests create devices with the public constructor
 * and give them to GizWifiSDK.testSetDevices. */
package com.gizwits.gizwifisdk.api;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

public class GizWifiDevice {

    private final String macAddress;
    private volatile GizWifiDeviceNetStatus netStatus;
    private volatile boolean bind;
    private volatile GizWifiDeviceListener listener;

    public GizWifiDevice(String macAddress, GizWifiDeviceNetStatus netStatus, boolean bind) {
        this.macAddress = macAddress;
        this.netStatus = netStatus;
        this.bind = bind;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public GizWifiDeviceNetStatus getNetStatus() {
        return netStatus;
    }

    public boolean isBind() {
        return bind;
    }

    /** The listener that gets the data this device reports. */
    public void setListener(GizWifiDeviceListener listener) {
        this.listener = listener;
    }

    GizWifiDeviceListener getListener() {
        return listener;
    }

    void setBind(boolean bind) {
        this.bind = bind;
        if (bind && netStatus == GizWifiDeviceNetStatus.GizDeviceOnline) {
            netStatus = GizWifiDeviceNetStatus.GizDeviceControlled;
        }
    }
}
