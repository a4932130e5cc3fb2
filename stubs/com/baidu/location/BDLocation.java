// Replacement for the Baidu location SDK's fix: an Android fix with the address that Geocoder found.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    /** The address lookup failed or found nothing. */
    public static final int TypeServerError = 167;

    int locType;
    double latitude;
    double longitude;
    float radius;
    String province;
    String city;
    String addrStr;
    final Address address = new Address();

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
