package org.cybergarage.upnp.std.av.controller;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.w3c.dom.Document;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the CyberLink UPnP MediaController (library not served): the control point the LAN
 * send starts, polls and stops. start() sends one SSDP M-SEARCH over UDP to the discovery address
 * in the system property "smartphoto.upnp.address" (host:port; default the standard multicast
 * group 239.255.255.250:1900), then reads the answers on that socket; for each new LOCATION it
 * fetches the device description (XML over HTTP) and keeps a Device with its deviceType and
 * friendlyName. stop() closes the socket.
 */
public class MediaController {
    public static final String ADDRESS_PROPERTY = "smartphoto.upnp.address";

    private final List<Device> devices = new CopyOnWriteArrayList<>();
    private volatile DatagramSocket socket;

    public boolean start() {
        stop();
        devices.clear();
        String address = System.getProperty(ADDRESS_PROPERTY, "239.255.255.250:1900");
        int colon = address.lastIndexOf(':');
        try {
            DatagramSocket s = new DatagramSocket();
            byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address + "\r\nMAN: \"ssdp:discover\"\r\n"
                    + "MX: 3\r\nST: upnp:rootdevice\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            s.send(new DatagramPacket(search, search.length, InetAddress.getByName(address.substring(0, colon)),
                    Integer.parseInt(address.substring(colon + 1))));
            socket = s;
            Thread reader = new Thread(() -> receive(s), "upnp-search");
            reader.setDaemon(true);
            reader.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean stop() {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) s.close();
        return true;
    }

    public DeviceList getDeviceList() {
        return new DeviceList(devices);
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[2048];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (Exception e) {
                return;
            }
            String location = null;
            for (String line : new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\r\n")) {
                if (line.regionMatches(true, 0, "LOCATION:", 0, 9)) location = line.substring(9).trim();
            }
            if (location == null || known(location)) continue;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(location).openConnection();
                c.setConnectTimeout(3000);
                c.setReadTimeout(3000);
                Document d;
                try (InputStream in = c.getInputStream()) {
                    d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                }
                devices.add(new Device(location, text(d, "deviceType"), text(d, "friendlyName")));
            } catch (Exception e) {
                // an unreadable description: the device is left out, as if it had not answered
            }
        }
    }

    private boolean known(String location) {
        for (Device d : devices) if (d.getLocation().equals(location)) return true;
        return false;
    }

    private static String text(Document d, String tag) {
        return d.getElementsByTagName(tag).getLength() == 0 ? null : d.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
