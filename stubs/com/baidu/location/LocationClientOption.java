// Replacement for the Baidu location SDK's options: LocationClient honours openGps, scanSpan and isNeedAddress.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Battery_Saving }

    LocationMode locationMode;
    String coorType;
    int scanSpan;
    boolean openGps;
    boolean isNeedAddress;
    boolean isNeedLocationDescribe;
    boolean ignoreKillProcess;
    boolean openAutoNotifyMode;

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    /**
     * Stored but ignored: fixes stay in Android's WGS84 degrees, whereas the Baidu SDK converts
     * them to the requested type, such as bd09ll.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public void setOpenAutoNotifyMode() {
        this.openAutoNotifyMode = true;
    }
}
