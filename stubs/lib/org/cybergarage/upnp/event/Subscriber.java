package org.cybergarage.upnp.event;

/** Stand-in for the UPnP library (not served) Subscriber class: an event subscriber (SubscriberList element); nothing of it is called. */
public class Subscriber {
}
