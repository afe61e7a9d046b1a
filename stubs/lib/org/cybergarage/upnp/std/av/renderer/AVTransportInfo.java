package org.cybergarage.upnp.std.av.renderer;

/** Stand-in for the UPnP library (not served) AVTransportInfo class: a renderer's AV transport record (AVTransportInfoList element); nothing of it is called. */
public class AVTransportInfo {
}
