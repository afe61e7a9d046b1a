package org.cybergarage.upnp.std.av.server.object;

/** Stand-in for the UPnP media-server content node (library not served): its name, as ContentNodeList looks nodes up by it. */
public class ContentNode {
    protected String name;

    public String getName() {
        return name;
    }
}
