/*
 * A plain holder of six string ids that is filled through setters and read through getters. Its
 * field names become the JSON keys of the stored record, as the JSON written in DeviceToolTest
 * shows (imei, androidid, UUIDNoPer, oaid).
 */
package com.pellalix.Bean;

/**
 * The device's ids, stored as JSON by DeviceTool on the first run.
 */
public class AllDeviceInfo {
    private String cid;
    private String imei;
    private String mac;
    private String androidid;
    /**
     * The field name is used as the JSON key, so renaming it would change the stored record's
     * format.
     */
    private String UUIDNoPer;
    private String oaid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public String getUUIDNoPer() {
        return UUIDNoPer;
    }

    public void setUUIDNoPer(String UUIDNoPer) {
        this.UUIDNoPer = UUIDNoPer;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
