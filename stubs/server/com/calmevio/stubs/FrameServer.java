package com.calmevio.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the photo frames on the LAN (devices that can't be had here), all on 127.0.0.1:
 * - the LAN search: answers SSDP M-SEARCH datagrams on UDP 127.0.0.1 at the port of the system
 *   property smartphoto.upnp.address (which the MediaController stand-in in stubs/lib searches;
 *   set here to 127.0.0.1:a free port when unset), one answer a frame, with LOCATION
 *   http://127.0.0.1:PORT/frame/ID.xml; that device description gives deviceType
 *   urn:schemas-upnp-org:device:P2pServer:VPhoto and friendlyName = the frame's device_id, which
 *   is what ui/SearchDevices.kt matches, and the send takes the frame's IP from the LOCATION;
 * - the transfer: TCP 127.0.0.1:1995 receives what task/P2pSendTask.java sends (a writeUTF JSON
 *   header, then the file bytes until the sender closes) and stores the file as DIR/RECEIVE_ID/FILE_NAME
 *   with its header beside it in FILE_NAME.json (DIR = system property smartphoto.frame.dir, a
 *   temp folder removed at exit). A file appears only once it is complete.
 * The frames are those of the API stand-in: stubs/server/frames.txt (system property
 * smartphoto.api.frames), one "device_id,frame id,name,connection code" a line.
 *
 * Entry points: ensureStarted() (idempotent across Robolectric sandboxes: the servers run in the
 * copy of this class the system class loader holds; smartphoto.frame.dir marks them started),
 * main(args); for tests received(), header(File), clearReceived().
 */
public final class FrameServer {
    public static final String ADDRESS_PROP = "smartphoto.upnp.address", DIR_PROP = "smartphoto.frame.dir";
    public static final int PORT = 1995;
    static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:P2pServer:VPhoto";

    public static String ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperty(DIR_PROP) == null) {
                Class<?> owner = SystemLoader.owner(FrameServer.class);
                if (owner == FrameServer.class) start();
                else SystemLoader.call(owner, "ensureStarted");
            }
            return System.getProperty(ADDRESS_PROP);
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Frame stand-in: search " + ensureStarted() + ", files on 127.0.0.1:" + PORT
                + " stored in " + System.getProperty(DIR_PROP) + ", frames " + frames());
        Thread.currentThread().join();
    }

    /** Files the frames received so far, oldest first. */
    public static List<File> received() {
        List<File> files = new ArrayList<>();
        File[] frames = new File(System.getProperty(DIR_PROP)).listFiles();
        if (frames != null) for (File frame : frames) {
            File[] in = frame.listFiles((d, n) -> !n.endsWith(".json") && !n.startsWith("."));
            if (in != null) for (File f : in) files.add(f);
        }
        files.sort(Comparator.comparingLong(File::lastModified));
        return files;
    }

    /** The JSON header the file came with. */
    public static String header(File received) throws IOException {
        return new String(Files.readAllBytes(Paths.get(received.getPath() + ".json")), StandardCharsets.UTF_8);
    }

    public static void clearReceived() {
        for (File f : received()) {
            new File(f.getPath() + ".json").delete();
            f.delete();
        }
    }

    private static void start() {
        try {
            Map<String, String> frames = frames();
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            String dir = Files.createTempDirectory("frame-stand-in").toString();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                clearReceived();
                File[] frameDirs = new File(dir).listFiles();
                if (frameDirs != null) for (File f : frameDirs) f.delete();
                new File(dir).delete();
            }));

            HttpServer http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
            http.createContext("/frame/", ex -> {
                String id = ex.getRequestURI().getPath().replaceAll(".*/|\\.xml$", "");
                byte[] body = ("<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                        + "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>"
                        + DEVICE_TYPE + "</deviceType><friendlyName>" + id + "</friendlyName><modelName>"
                        + frames.get(id) + "</modelName><UDN>uuid:frame-" + id + "</UDN></device></root>")
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/xml");
                ex.sendResponseHeaders(frames.containsKey(id) ? 200 : 404, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
            http.start();
            String location = "http://127.0.0.1:" + http.getAddress().getPort() + "/frame/";

            String address = System.getProperty(ADDRESS_PROP);
            DatagramSocket udp = new DatagramSocket(new InetSocketAddress(lo,
                    address == null ? 0 : Integer.parseInt(address.substring(address.lastIndexOf(':') + 1))));
            daemon("frame-search", () -> {
                byte[] buf = new byte[2048];
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    udp.receive(p);
                    if (!new String(buf, 0, p.getLength(), StandardCharsets.UTF_8).startsWith("M-SEARCH")) continue;
                    for (String id : frames.keySet()) {
                        byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location + id
                                + ".xml\r\nST: upnp:rootdevice\r\nUSN: uuid:frame-" + id + "::upnp:rootdevice\r\n\r\n")
                                .getBytes(StandardCharsets.UTF_8);
                        udp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                    }
                }
            });

            ServerSocket tcp = new ServerSocket(PORT, 50, lo);
            daemon("frame-receive", () -> {
                while (true) {
                    Socket s = tcp.accept();
                    daemon("frame-file", () -> receive(s, dir));
                }
            });
            System.setProperty(ADDRESS_PROP, "127.0.0.1:" + udp.getLocalPort());
            System.setProperty(DIR_PROP, dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** P2pSendTask's stream: writeUTF(JSON header), then the file bytes until the sender closes. */
    private static void receive(Socket s, String dir) throws IOException {
        try (Socket socket = s; DataInputStream in = new DataInputStream(socket.getInputStream())) {
            String header = in.readUTF();
            File frame = new File(dir, field(header, "\"receive_id\":(-?\\d+)"));
            frame.mkdirs();
            String name = new File(field(header, "\"file_name\":\"([^\"]*)\"")).getName();
            File part = new File(frame, "." + name + ".part");
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.write(Paths.get(frame.getPath(), name + ".json"), header.getBytes(StandardCharsets.UTF_8));
            Files.move(part.toPath(), new File(frame, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static String field(String json, String regex) {
        Matcher m = Pattern.compile(regex).matcher(json);
        return m.find() ? m.group(1) : "unknown";
    }

    /** device_id -> name, from the API stand-in's frames file. */
    private static Map<String, String> frames() throws IOException {
        Map<String, String> frames = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("smartphoto.api.frames", "stubs/server/frames.txt")))) {
            String[] f = line.split(",");
            if (!line.startsWith("#") && f.length > 2) frames.put(f[0].trim(), f[2].trim());
        }
        return frames;
    }

    private interface Loop {
        void run() throws IOException;
    }

    private static void daemon(String name, Loop loop) {
        Thread t = new Thread(() -> {
            try {
                loop.run();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }
}
