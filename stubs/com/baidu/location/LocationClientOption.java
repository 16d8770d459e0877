// Plain stand-in for the Baidu location SDK's request options; the stand-in client keeps them but
// finds no fix whatever they say.
package com.baidu.location;

public class LocationClientOption {
    private String coorType = "gcj02";
    private String addrType;
    private int scanSpan;
    private boolean openGps;
    private boolean needAddress;
    private boolean locationNotify;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }
}
