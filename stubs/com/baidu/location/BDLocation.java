// Plain stand-in for the Baidu location SDK's location result. The stand-in LocationClient finds
// no fix: it hands over a BDLocation of type TypeServerError with no address and no coordinates.
package com.baidu.location;

public class BDLocation {
    public static final int TypeNone = 0;
    public static final int TypeServerError = 167;

    private int locType = TypeNone;
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String district;

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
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
}
