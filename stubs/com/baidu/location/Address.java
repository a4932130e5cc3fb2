// Replacement for the Baidu location SDK's address parts, filled by LocationClient from Android's Geocoder.
package com.baidu.location;

public class Address {
    public String district;
    public String street;
}
