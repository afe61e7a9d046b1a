package org.cybergarage.upnp;

/**
 * Stand-in for the CyberLink UPnP Device (library not served): a device found by the
 * MediaController stand-in's search, with the fields its device description gives and the
 * LOCATION its search answer named.
 */
public class Device {
    private final String location;
    private final String deviceType;
    private final String friendlyName;

    public Device(String location, String deviceType, String friendlyName) {
        this.location = location;
        this.deviceType = deviceType;
        this.friendlyName = friendlyName;
    }

    public String getLocation() {
        return location;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
