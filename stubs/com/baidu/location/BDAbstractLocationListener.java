// Stand-in for the Baidu location SDK's listener (com.baidu.location.BDAbstractLocationListener).
// LocationClient calls it on the main thread.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    /** A new fix. */
    public abstract void onReceiveLocation(BDLocation location);

    /** Whether the device is on a mobile hot spot; this stand-in never reports it. */
    public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
    }

    /**
     * Why no fix could be taken (no location permission, providers switched off), with the
     * locType of the failed attempt.
     */
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
