package org.cybergarage.upnp;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the CyberLink UPnP DeviceList (library not served): the devices a search found. */
public class DeviceList {
    private final List<Device> devices;

    public DeviceList(List<Device> devices) {
        this.devices = new ArrayList<>(devices);
    }

    public int size() {
        return devices.size();
    }

    public Device getDevice(int n) {
        return devices.get(n);
    }
}
