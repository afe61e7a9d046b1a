package org.cybergarage.upnp.std.av.renderer;

/** Stand-in for the UPnP library (not served) ConnectionInfo class: a media renderer's connection record (renderer ConnectionInfoList element); nothing of it is called. */
public class ConnectionInfo {
}
