// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation). LocationClient fills
// it from an android.location.Location and the platform Geocoder.
package com.baidu.location;

import java.util.List;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int locType;
    String locTypeDescription;
    String time;
    double latitude;
    double longitude;
    float radius;
    boolean hasAltitude;
    double altitude;
    float speed;
    float direction = -1;
    int satelliteNumber;
    int gpsAccuracyStatus;
    String countryCode;
    String country;
    String city;
    String district;
    String street;
    String addrStr;
    String locationDescribe;
    List<Poi> poiList;

    BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    /** Time of the fix, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    public boolean hasAltitude() {
        return hasAltitude;
    }

    /** Metres above sea level. */
    public double getAltitude() {
        return altitude;
    }

    /** km/h. */
    public float getSpeed() {
        return speed;
    }

    /** Direction of travel in degrees, -1 when unknown. */
    public float getDirection() {
        return direction;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    /** 1 good, 2 medium, 3 bad, 0 unknown (not a GPS fix). */
    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }

    /** Indoor/outdoor guess; the platform gives none, so always -1 (unknown). */
    public int getUserIndoorState() {
        return -1;
    }

    /** Mobile operator of the network fix; the platform gives none, so always 0 (unknown). */
    public int getOperators() {
        return 0;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return country;
    }

    /** The SDK's own city code; the platform Geocoder has none, so null. */
    public String getCityCode() {
        return null;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    /** Full address line, null when the address was not asked for or could not be looked up. */
    public String getAddrStr() {
        return addrStr;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
