package org.cybergarage.upnp.std.av.server.object;

/** Stand-in for the UPnP media-server sort capability (library not served): SortCapList finds one by type. */
public interface SortCap {
    String getType();
}
