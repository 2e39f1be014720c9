package com.galsario.remote.tracking;

/**
 * The device and, for USB redirection, the redirected device. toString() writes "t=7" and then each value as key=value.
 */
public class SystemEntry extends BaseEntry {
    private Integer connType;
    private String streamerOsVersion;
    private String streamerUid;
    private String streamerVersion;
    private Integer cpuArch;
    private Float schemaVersion;
    private Integer deviceClass;
    private Integer deviceSubclass;
    private String serial;
    private String productName;
    private Integer configurations;
    private Integer interfaces;
    private Integer usbVersion;
    private Integer protocol;
    private Integer result;

    public SystemEntry() {
        super(false);
    }

    public SystemEntry setConnType(Integer value) {
        this.connType = value;
        return this;
    }

    public SystemEntry setStreamerOsVersion(String value) {
        this.streamerOsVersion = value;
        return this;
    }

    public SystemEntry setStreamerUid(String value) {
        this.streamerUid = value;
        return this;
    }

    public SystemEntry setStreamerVersion(String value) {
        this.streamerVersion = value;
        return this;
    }

    public SystemEntry setCpuArch(Integer value) {
        this.cpuArch = value;
        return this;
    }

    public SystemEntry setSchemaVersion(Float value) {
        this.schemaVersion = value;
        return this;
    }

    public SystemEntry setDeviceClass(Integer value) {
        this.deviceClass = value;
        return this;
    }

    public SystemEntry setDeviceSubclass(Integer value) {
        this.deviceSubclass = value;
        return this;
    }

    public SystemEntry setSerial(String value) {
        this.serial = value;
        return this;
    }

    public SystemEntry setProductName(String value) {
        this.productName = value;
        return this;
    }

    public SystemEntry setConfigurations(Integer value) {
        this.configurations = value;
        return this;
    }

    public SystemEntry setInterfaces(Integer value) {
        this.interfaces = value;
        return this;
    }

    public SystemEntry setUsbVersion(Integer value) {
        this.usbVersion = value;
        return this;
    }

    public SystemEntry setProtocol(Integer value) {
        this.protocol = value;
        return this;
    }

    public SystemEntry setResult(Integer value) {
        this.result = value;
        return this;
    }

    @Override
    public String toString() {
        return "t=7"
                + ",ct=" + TrackingUtil.format(connType)
                + ",so=" + TrackingUtil.format(streamerOsVersion)
                + ",sid=" + TrackingUtil.format(streamerUid)
                + ",sv=" + TrackingUtil.format(streamerVersion)
                + ",cpu=" + TrackingUtil.format(cpuArch)
                + ",ver=" + TrackingUtil.format(schemaVersion)
                + ",dc=" + TrackingUtil.format(deviceClass)
                + ",dsc=" + TrackingUtil.format(deviceSubclass)
                + ",sn=" + TrackingUtil.format(serial)
                + ",pd=" + TrackingUtil.format(productName)
                + ",cfg=" + TrackingUtil.format(configurations)
                + ",itf=" + TrackingUtil.format(interfaces)
                + ",usb=" + TrackingUtil.format(usbVersion)
                + ",pr=" + TrackingUtil.format(protocol)
                + ",s=" + TrackingUtil.format(result)
                + super.toString();
    }
}
