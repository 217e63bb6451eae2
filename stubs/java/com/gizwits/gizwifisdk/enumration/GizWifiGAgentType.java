/* Stand-in for the Gizwits device SDK's Wi-Fi module kinds used when putting a device on a network.
 * The app only names the type. */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiGAgentType {
}
