/*
 * Stand-in for the Baidu location SDK (no registry serves it): one location fix as the app reads it.
 */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String addrStr;
    private final String time;

    BDLocation(double latitude, double longitude, String addrStr, String time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getTime() {
        return time;
    }
}
