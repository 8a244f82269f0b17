// Stand-in for the Baidu location SDK's request options (com.baidu.location.LocationClientOption),
// read by LocationClient.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** GPS and network. */
        Hight_Accuracy,
        /** Network only. */
        Battery_Saving,
        /** GPS only. */
        Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean openGps;
    boolean needAddress;
    boolean needLocationDescribe;
    boolean needPoiList;
    boolean needAltitude;
    boolean locationNotify;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /** "wgs84" (as the platform reports), "gcj02" or "bd09ll". */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; below 1000 means one fix per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }

    public void setIsNeedLocationPoiList(boolean needPoiList) {
        this.needPoiList = needPoiList;
    }

    public void setIsNeedAltitude(boolean needAltitude) {
        this.needAltitude = needAltitude;
    }

    /** With true, GPS fixes keep coming once a second even when scanSpan asks for one fix. */
    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    /** Compass direction: no sensor is read here; getDirection reports the direction of travel. */
    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    /** The SDK's own service process: this stand-in runs in the app's process, nothing to keep. */
    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    /** The SDK's fix cache: this stand-in keeps none. */
    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }
}
