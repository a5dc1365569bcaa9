// Stand-in for Baidu location's BDLocation (com.baidu.location): one location result.
package com.baidu.location;

import java.util.List;

/**
 * One location result. getLocType says what it is: TypeGpsLocation or TypeNetWorkLocation for a
 * fix, one of the error types otherwise (then the other fields are unset). Address parts are null
 * when the place has no such part.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int locType;
    String time;
    double latitude;
    double longitude;
    float radius;
    float speed;
    int satelliteNumber;
    double altitude;
    float direction;
    String province;
    String city;
    String district;
    String street;
    String addrStr;
    /**
     * LocationClient here never sets operators, locationDescribe or poiList, so they stay 0 or
     * null whatever the option asks, unlike Baidu's client, which can fill them.
     */
    int operators;
    String locationDescribe;
    List<Poi> poiList;

    public int getLocType() {
        return locType;
    }

    /**
     * The time of the fix as "yyyy-MM-dd HH:mm:ss".
     */
    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getDirection() {
        return direction;
    }

    public String getProvince() {
        return province;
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

    /** The full address in one line. */
    public String getAddrStr() {
        return addrStr;
    }

    /** The mobile operator; 0 when unknown. */
    public int getOperators() {
        return operators;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    /** Points of interest near the fix; null when none are known. */
    public List<Poi> getPoiList() {
        return poiList;
    }
}
