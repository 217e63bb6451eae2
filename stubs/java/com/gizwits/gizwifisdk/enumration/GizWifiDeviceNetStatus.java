/* Stand-in for the Gizwits device SDK's device network state. Written from this app's calls
 * (only GizDeviceControlled is compared; the others stand for a device that cannot be used now). */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiDeviceNetStatus {
    GizDeviceOffline,
    GizDeviceOnline,
    GizDeviceControlled
}
