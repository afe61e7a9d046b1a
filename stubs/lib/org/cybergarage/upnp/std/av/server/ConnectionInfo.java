package org.cybergarage.upnp.std.av.server;

/** Stand-in for the UPnP library (not served) ConnectionInfo class: a media server's connection record (server ConnectionInfoList element); nothing of it is called. */
public class ConnectionInfo {
}
