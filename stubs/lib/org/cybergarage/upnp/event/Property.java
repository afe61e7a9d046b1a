package org.cybergarage.upnp.event;

/** Stand-in for the UPnP library (not served) Property class: an evented state-variable property (PropertyList element); nothing of it is called. */
public class Property {
}
