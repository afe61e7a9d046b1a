package com.calmevio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor's REST API server (replaces http://api.vendor.example/apiv2/, which
 * http/RetrofitManager.kt names and which can't be had here). A JDK HttpServer on 127.0.0.1 that
 * does the work of every endpoint an http/service/* interface declares and a job calls, from
 * state kept in memory; pre-signed uploads point back at it (PUT/GET /s3/KEY).
 *
 * Device secrets: User.getDeviceSecret() RSA-encrypts the phone's UUID with a public key whose
 * private half is not in the project, so this server can't read a UUID out of user_secret and
 * can't tell phones apart: every secret is taken to be this one test phone (one account).
 * Frames can't be had either: the server knows the frames listed in stubs/server/frames.txt.
 *
 * Every API request must carry the `sign` header RetrofitManager computes (MD5, upper-case hex, of
 * the sorted non-empty form fields plus timestamp as key+value, then user_secret for the two UUID
 * endpoints, else with user_id = the user_id header and the access token signinByUuid issued).
 * Replies: HTTP 200, body {"status","data","userData"} as HttpObserver reads it. Statuses:
 * 200 ok, 410 already registered (counts as success), 901 wrong sign, 404 unknown user, frame,
 * code or message, 327 device not bound to the user, 421 device takes no new users,
 * 405 wrong current password, 406 wrong e-mail code.
 *
 * Entry points: ensureStarted() (idempotent across Robolectric sandboxes: the server and its state
 * live in the copy of this class the system class loader holds, and the system property
 * smartphoto.api.started marks it started), main(args) ([port]), reset(), and for tests users(),
 * frames(), bindings(), history(), uploads() (live state, JDK types), addUser(), bind().
 * System properties: smartphoto.api.url (set here, read by RetrofitManager), smartphoto.api.port
 * (fixed port, default a free one), smartphoto.api.frames (frames file, default
 * stubs/server/frames.txt).
 */
@SuppressWarnings("unchecked")
public final class ApiServer {
    public static final String URL_PROP = "smartphoto.api.url", PORT_PROP = "smartphoto.api.port",
            FRAMES_PROP = "smartphoto.api.frames", STARTED = "smartphoto.api.started";
    private static final int OK = 200, REGISTERED = 410, BAD_SIGN = 901, NOT_FOUND = 404, NOT_BOUND = 327,
            NO_NEW_USERS = 421, BAD_PASSWORD = 405, BAD_CODE = 406;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Map<String, Object> S;
    private static String base;

    public static String ensureStarted() {
        synchronized (System.getProperties()) {
            String url = System.getProperty(STARTED);
            if (url == null) {
                Class<?> owner = SystemLoader.owner(ApiServer.class);
                url = owner == ApiServer.class ? start(Integer.getInteger(PORT_PROP, 0)) : (String) SystemLoader.call(owner, "ensureStarted");
            }
            System.setProperty(URL_PROP, url);
            return url;
        }
    }

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty(PORT_PROP, args[0]);
        System.out.println("API stand-in: " + ensureStarted());
    }

    private static String start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.createContext("/", ApiServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty(STARTED, base + "apiv2/");
            return base + "apiv2/";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- state (JDK types only, so that tests in any class loader can read it) ----

    public static synchronized Map<String, Object> state() {
        if (S != null) return S;
        Class<?> owner = SystemLoader.owner(ApiServer.class);
        if (owner != ApiServer.class) return (Map<String, Object>) SystemLoader.call(owner, "state");
        S = new HashMap<>();
        reset();
        return S;
    }

    /** Forgets all users, bindings, history and uploads and reloads the frames file. */
    public static void reset() {
        Map<String, Object> s = state();
        synchronized (s) {
            s.clear();
            s.put("users", new LinkedHashMap<Integer, Map<String, Object>>());
            s.put("bindings", new ArrayList<Map<String, Object>>());
            s.put("history", new ArrayList<Map<String, Object>>());
            s.put("uploads", new LinkedHashMap<String, byte[]>());
            s.put("pending", new HashMap<String, Map<String, Object>>());
            s.put("emailCodes", new HashMap<String, String>());
            s.put("seq", new AtomicLong(1000));
            Map<Integer, Map<String, Object>> frames = new LinkedHashMap<>();
            try {
                for (String line : Files.readAllLines(Paths.get(System.getProperty(FRAMES_PROP, "stubs/server/frames.txt")))) {
                    String[] f = line.split(",");
                    if (line.startsWith("#") || f.length < 4) continue;
                    int id = Integer.parseInt(f[0].trim());
                    frames.put(id, m("id", id, "token", f[1].trim(), "name", f[2].trim(), "code", f[3].trim(),
                            "isAcceptNewUsers", "1", "deviceFlow", 1024.0));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            s.put("frames", frames);
        }
    }

    public static Map<Integer, Map<String, Object>> users() { return (Map<Integer, Map<String, Object>>) state().get("users"); }
    public static Map<Integer, Map<String, Object>> frames() { return (Map<Integer, Map<String, Object>>) state().get("frames"); }
    /** One row a user and device: user_id, device_id, isAdmin, isAccepted, name (the user's name for it), email, remark. */
    public static List<Map<String, Object>> bindings() { return (List<Map<String, Object>>) state().get("bindings"); }
    /** Send-history rows, in the fields user/upload_history returns, plus user_id. */
    public static List<Map<String, Object>> history() { return (List<Map<String, Object>>) state().get("history"); }
    /** Bytes PUT to pre-signed URLs, by key. */
    public static Map<String, byte[]> uploads() { return (Map<String, byte[]>) state().get("uploads"); }

    /** Another phone's account (only the one test phone talks to this server). Returns its id. */
    public static int addUser(String nickname) {
        synchronized (state()) {
            return (Integer) newUser(nickname, "", false).get("id");
        }
    }

    /** Binds a user to a frame, pending ("2") when the frame has accepted users already; null when the frame takes no new users. */
    public static Map<String, Object> bind(int userId, int deviceId, String type, String name, String email) {
        synchronized (state()) {
            Map<String, Object> b = binding(userId, deviceId, false), frame = frames().get(deviceId);
            if (b != null) return b;
            if ("2".equals(frame.get("isAcceptNewUsers"))) return null;
            boolean members = false;
            for (Map<String, Object> o : bindings()) members |= o.get("device_id").equals(deviceId) && "1".equals(o.get("isAccepted"));
            b = m("user_id", userId, "device_id", deviceId, "isAdmin", type, "isAccepted", members ? "2" : "1",
                    "name", name.isEmpty() ? frame.get("name") : name, "email", email, "remark", "");
            bindings().add(b);
            return b;
        }
    }

    private static Map<String, Object> newUser(String nickname, String avatar, boolean phone) {
        int id = (int) seq();
        Map<String, Object> u = m("id", id, "account", 100000 + id, "user_name", "u" + (100000 + id), "nickname", nickname,
                "avatar", avatar, "email", "", "password", null, "access_token", "", "system_token", hex(16),
                "im_username", "u" + (100000 + id), "im_password", hex(8), "im_type", "video", "phone", phone);
        users().put(id, u);
        return u;
    }

    private static Map<String, Object> binding(int userId, int deviceId, boolean accepted) {
        for (Map<String, Object> b : bindings())
            if (b.get("user_id").equals(userId) && b.get("device_id").equals(deviceId) && (!accepted || "1".equals(b.get("isAccepted")))) return b;
        return null;
    }

    private static long seq() { return ((AtomicLong) state().get("seq")).incrementAndGet(); }

    // ---- HTTP ----

    private static void handle(HttpExchange x) throws IOException {
        byte[] body = x.getRequestBody().readAllBytes(), out;
        String path = x.getRequestURI().getPath(), type = "application/json";
        int code = 200;
        try {
            synchronized (state()) {
                if (path.startsWith("/s3/")) {
                    String key = path.substring(4);
                    type = "application/octet-stream";
                    // An S3 pre-signed URL carries a signature and an expiry that S3 checks on the
                    // PUT. The URLs signature() builds here carry neither, and this branch stores
                    // the bytes of any PUT to /s3/KEY.
                    if (x.getRequestMethod().equals("PUT")) {
                        stored(key, body);
                        out = new byte[0];
                    } else {
                        out = uploads().get(key);
                        if (out == null) { out = new byte[0]; code = 404; }
                    }
                } else {
                    out = api(x, path.substring(path.indexOf("/apiv2/") + 7), body).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            code = 500;
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    private static String api(HttpExchange x, String endpoint, byte[] body) {
        Map<String, String> f = new HashMap<>();
        TreeMap<String, String> signed = new TreeMap<>();
        String contentType = x.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
            parse(new String(body, StandardCharsets.UTF_8), f, signed);
        if (x.getRequestURI().getRawQuery() != null) parse(x.getRequestURI().getRawQuery(), f, null);

        // the sign header, computed as RetrofitManager computes it
        String secret, hu = String.valueOf(x.getRequestHeaders().getFirst("user_id"));
        signed.put("timestamp", String.valueOf(x.getRequestHeaders().getFirst("timestamp")));
        if (endpoint.contains("user/userRegisterByUuid") || endpoint.contains("user/signinByUuid")) {
            secret = signed.containsKey("user_secret") ? signed.get("user_secret") : "";
        } else {
            signed.put("user_id", hu);
            Map<String, Object> u = users().get(toInt(hu));
            secret = u == null ? "" : (String) u.get("access_token");
        }
        StringBuilder pre = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) pre.append(e.getKey()).append(e.getValue());
        if (!md5(pre.append(secret).toString()).equalsIgnoreCase(String.valueOf(x.getRequestHeaders().getFirst("sign"))))
            return env(BAD_SIGN, null, null);

        int requester = toInt(hu), uid = f.containsKey("user_id") ? toInt(f.get("user_id")) : f.containsKey("userId") ? toInt(f.get("userId")) : requester;
        int did = toInt(f.get("device_id"));
        Map<String, Object> u = users().get(uid), frame = frames().get(did), b;
        switch (endpoint) {
            case "user/userRegisterByUuid": {
                Map<String, Object> phone = null;
                for (Map<String, Object> o : users().values()) if (Boolean.TRUE.equals(o.get("phone"))) phone = o;
                if (phone != null && !get(f, "nickname").isEmpty()) phone.put("nickname", get(f, "nickname"));
                if (phone == null) u = newUser(get(f, "nickname"), get(f, "profile_image"), true);
                else u = phone;
                return env(phone == null ? OK : REGISTERED, m("user_id", u.get("id"), "user_account", u.get("account"),
                        "user_name", u.get("user_name"), "user_nickname", enc(u.get("nickname"))), null);
            }
            case "user/signinByUuid": {
                for (Map<String, Object> o : users().values()) {
                    if (!Boolean.TRUE.equals(o.get("phone"))) continue;
                    o.put("access_token", hex(16));
                    return env(OK, m("user_id", o.get("id"), "user_account", o.get("account"), "userEmail", o.get("email"),
                            "user_name", o.get("user_name"), "user_nickname", enc(o.get("nickname")),
                            "user_system_token", o.get("system_token"), "access_token", o.get("access_token"),
                            "userVideocallType", o.get("im_type"), "userVideoCallUsername", o.get("im_username"),
                            "userVideoCallPassword", shift(o.get("im_password"))), null);
                }
                return env(NOT_FOUND, null, null);
            }
            case "user/userRegister":
            case "user/userResetPassword": {
                String email = get(f, "userEmail");
                if (!get(f, "userEmailCode").equals(((Map<String, String>) state().get("emailCodes")).get(email)))
                    return env(BAD_CODE, null, null);
                u = null;
                for (Map<String, Object> o : users().values()) if (email.equals(o.get("email"))) u = o;
                if (endpoint.equals("user/userResetPassword") && u == null) return env(NOT_FOUND, null, null);
                if (endpoint.equals("user/userRegister")) {
                    if (u != null) return env(REGISTERED, null, null);
                    u = newUser(get(f, "userName"), "", false);
                    u.put("email", email);
                }
                u.put("password", get(f, "userPassword"));
                return env(OK, m("user_id", u.get("id"), "user_account", u.get("account"), "user_name", u.get("user_name"),
                        "userEmail", email), null);
            }
            case "iot/registDevice": {
                u = users().get(toInt(f.get("id")));
                if (u == null) return env(NOT_FOUND, m("fcm_token", ""), null);
                if (u.get("iot") == null)
                    u.put("iot", "HostName=127.0.0.1;DeviceId=phone-" + u.get("id") + ";SharedAccessKey="
                            + Base64.getEncoder().encodeToString(hex(16).getBytes(StandardCharsets.UTF_8)));
                return env(OK, m("fcm_token", enc(u.get("iot"))), null);
            }
        }
        if (u == null) return env(NOT_FOUND, null, null);
        switch (endpoint) {
            case "user/user_device": {
                List<Map<String, Object>> devices = new ArrayList<>();
                for (Map<String, Object> o : bindings()) if (o.get("user_id").equals(uid)) devices.add(device(o));
                return env(OK, devices, Collections.singletonList(m("user_id", uid, "user_videocall_password", shift(u.get("im_password")),
                        "user_videocall_username", u.get("im_username"), "user_videocall_type", u.get("im_type"))));
            }
            case "user/bindByDeviceConnectionCode":
            case "device/bind": {
                String key = endpoint.equals("device/bind") ? "token" : "code", value = get(f, key.equals("token") ? "device_token" : "device_connection_code");
                frame = null;
                for (Map<String, Object> o : frames().values()) if (o.get(key).equals(value)) frame = o;
                if (frame == null) return env(NOT_FOUND, null, null);
                did = (Integer) frame.get("id");
                boolean own = "mydevice".equals(f.get("type"));
                b = bind(uid, did, own ? "mydevice" : "bounddevice", get(f, "deviceUserName"), own ? get(f, "device_name") : "");
                if (b == null) return env(NO_NEW_USERS, null, null);
                return env(OK, key.equals("token") ? device(b) : deviceUsers(did), null);
            }
            case "user/userGetDeviceConnectionCode":
                if (binding(requester, did, true) == null) return env(NOT_BOUND, null, null);
                if ("2".equals(frame.get("isAcceptNewUsers"))) return env(NO_NEW_USERS, null, null);
                return env(OK, m("deviceTokenTemp", frame.get("token"), "deviceConnectionCode", frame.get("code")), null);
            case "user/modUserDeviceName":
                if ((b = binding(uid, did, false)) == null) return env(NOT_BOUND, null, null);
                b.put("name", get(f, "rename_name"));
                return env(OK, null, null);
            case "user/status":
                if ((b = binding(uid, did, false)) == null) return env(NOT_BOUND, null, null);
                if ("unbind".equals(f.get("status"))) bindings().remove(b);
                return env(OK, null, null);
            case "upload/presignedUrl":
                return env(OK, signature("avatar-" + uid + "-" + seq() + ".jpg"), null);
            case "upload/presignedUrlZip":
            case "upload/presignedUrlVideo": {
                boolean zip = endpoint.endsWith("Zip");
                List<Integer> ids = new ArrayList<>();
                for (Matcher mt = Pattern.compile("\\d+").matcher(get(f, zip ? "image_data" : "video_data")); mt.find(); ) {
                    ids.add(Integer.parseInt(mt.group()));
                    if (binding(uid, ids.get(ids.size() - 1), true) == null) return env(NOT_BOUND, null, null);
                }
                long uploadId = seq();
                String key = uploadId + (zip ? ".zip" : "." + get(f, "suffix"));
                ((Map<String, Object>) state().get("pending")).put(key, m("user_id", uid, "upload_id", uploadId, "tag", zip ? 1 : 2,
                        "devices", ids, "description", descriptions(get(f, "desc")), "data", get(f, "data").isEmpty() ? "" :
                                Base64.getEncoder().encodeToString(enc(get(f, "data")).getBytes(StandardCharsets.UTF_8))));
                return env(OK, signature(key), null);
            }
            case "user/upload_history": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> o : history()) if (o.get("user_id").equals(uid)) rows.add(o);
                return env(OK, enc(json(rows)), null);
            }
            case "user/reload":
            case "user/revoke":
                for (Map<String, Object> o : history())
                    if (o.get("user_id").equals(uid) && String.valueOf(o.get("id")).equals(f.get("id"))) {
                        o.put("receiveProgress", endpoint.equals("user/reload") ? -1 : -5);
                        return env(OK, null, null);
                    }
                return env(NOT_FOUND, null, null);
            case "user/update_profile":
                u.put("nickname", get(f, "user_nickname"));
                return env(OK, null, null);
            case "user/updateFcmToken":
                u.put("fcm_token", get(f, "newFcmToken"));
                return env(OK, null, null);
            case "user/userModUserImage2":
                u.put("avatar", get(f, "profileImage"));
                return env(OK, m("message", "Profile image changed", "profileImageUrl", u.get("avatar")), null);
            case "user/userModPassword":
                if (u.get("password") != null && !u.get("password").equals(f.get("userPassword"))) return env(BAD_PASSWORD, null, null);
                u.put("password", get(f, "userNewPassword"));
                return env(OK, null, null);
            case "email/emailVerificationCode":
                ((Map<String, String>) state().get("emailCodes")).put(get(f, "userEmail"), String.valueOf(100000 + RANDOM.nextInt(900000)));
                return env(OK, null, null);
            case "user/userModUserEmail": {
                String code = get(f, "userEmailCode");
                if (!code.equals(((Map<String, String>) state().get("emailCodes")).get(get(f, "userNewEmail"))))
                    return env(BAD_CODE, null, null);
                u.put("email", get(f, "userNewEmail"));
                return env(OK, null, null);
            }
        }
        // the device endpoints: the requester must be an accepted user of the device
        if (frame == null || binding(requester, did, true) == null) return env(NOT_BOUND, null, null);
        switch (endpoint) {
            case "device/device_user":
                return env(OK, deviceUsers(did), null);
            case "device/updateDeviceAcceptUser":
                frame.put("isAcceptNewUsers", get(f, "ifAccept"));
                return env(OK, null, null);
            case "device/acceptBind":
            case "device/status":
                if ((b = binding(uid, did, false)) == null) return env(NOT_FOUND, null, null);
                String what = endpoint.equals("device/acceptBind") ? get(f, "acceptBind") : get(f, "status");
                if (what.equals("yes")) b.put("isAccepted", "1");
                else if (what.equals("rename")) b.put("remark", get(f, "rename_name"));
                else bindings().remove(b);
                return env(OK, null, null);
        }
        return env(NOT_FOUND, null, null);
    }

    /** The PUT to a pre-signed URL: keeps the bytes and records a photo or video send in the history. */
    private static void stored(String key, byte[] bytes) {
        uploads().put(key, bytes);
        Map<String, Object> p = ((Map<String, Map<String, Object>>) state().get("pending")).remove(key);
        if (p == null) return;
        long now = System.currentTimeMillis();
        for (Integer did : (List<Integer>) p.get("devices")) {
            Map<String, Object> b = binding((Integer) p.get("user_id"), did, false), frame = frames().get(did);
            history().add(m("id", seq(), "tag", p.get("tag"), "milliseconds", now, "zipName", String.valueOf(p.get("upload_id")),
                    "sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)), "receiveProgress", -1,
                    "device", b == null ? frame.get("name") : b.get("name"), "soft_feature", frame.get("token"), "device_id", did,
                    "description", p.get("description"), "data", p.get("data"), "user_id", p.get("user_id")));
        }
    }

    private static Map<String, Object> signature(String key) {
        return m("preSignedUrl", base + "s3/" + key, "url", base + "s3/" + key, "key", key);
    }

    private static Map<String, Object> device(Map<String, Object> b) {
        Map<String, Object> frame = frames().get(b.get("device_id"));
        return m("device_id", frame.get("id"), "device_token", frame.get("token"), "device_fcm_token", "frame-" + frame.get("id"),
                "device_name", enc(b.get("name")), "device_email", b.get("email"), "deviceFlow", frame.get("deviceFlow"),
                "isAcceptNewUsers", frame.get("isAcceptNewUsers"), "isAccepted", b.get("isAccepted"), "isAdmin", b.get("isAdmin"),
                "isUnlimitedData", "0", "deviceVideocallType", "video", "deviceVideoCallUsername", "frame" + frame.get("id"));
    }

    private static Map<String, Object> deviceUsers(int did) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map<String, Object> b : bindings()) {
            if (!b.get("device_id").equals(did)) continue;
            Map<String, Object> u = users().get(b.get("user_id"));
            users.add(m("id", u.get("id"), "account", u.get("account"), "name", enc(u.get("nickname")), "remarkname", enc(b.get("remark")),
                    "avatar", u.get("avatar"), "isAdmin", b.get("isAdmin"), "isAccepted", b.get("isAccepted")));
        }
        return m("isAcceptNewUsers", frames().get(did).get("isAcceptNewUsers"), "users", users);
    }

    /** The texts of a desc field ({"IMG_1.jpg":{"desc":"text"},...}), one a line. */
    private static String descriptions(String desc) {
        StringJoiner j = new StringJoiner("\n");
        for (Matcher mt = Pattern.compile("\"desc\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(desc); mt.find(); ) {
            String s = mt.group(1);
            StringBuilder t = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '\\' && s.charAt(i + 1) == 'u') { t.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16)); i += 5; }
                else if (c == '\\') { c = s.charAt(++i); t.append(c == 'n' ? '\n' : c == 't' ? '\t' : c); }
                else t.append(c);
            }
            j.add(t);
        }
        return j.toString();
    }

    // ---- helpers ----

    /** name=value pairs; values decoded as utilcode's EncodeUtils.urlDecode does (a literal '+' stays '+'). */
    private static void parse(String s, Map<String, String> into, Map<String, String> signed) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(k, dec(v));
            if (signed != null && !v.isEmpty()) signed.put(k, dec(v));
        }
    }

    private static String dec(String v) {
        try {
            return java.net.URLDecoder.decode(v.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replaceAll("\\+", "%2B"), "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Percent-encoding whose space is %20, so that EncodeUtils.urlDecode and URLDecoder both read it back. */
    private static String enc(Object v) {
        try {
            return URLEncoder.encode(String.valueOf(v), "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String md5(String s) {
        try { // String.getBytes() as utilcode's EncryptUtils.encryptMD5ToString uses it
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String env(int status, Object data, Object userData) {
        Map<String, Object> r = m("status", status);
        if (data != null) r.put("data", data);
        if (userData != null) r.put("userData", userData);
        return json(r);
    }

    private static String json(Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(json(String.valueOf(e.getKey())) + ":" + json(e.getValue()));
            return j.toString();
        }
        if (o instanceof Collection) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object e : (Collection<?>) o) j.add(json(e));
            return j.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static String get(Map<String, String> f, String k) { return f.containsKey(k) ? f.get(k) : ""; }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The IM password as the server sends it: every character one up (the app shifts it back). */
    private static String shift(Object s) {
        char[] c = String.valueOf(s).toCharArray();
        for (int i = 0; i < c.length; i++) c[i]++;
        return new String(c);
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
    }
}
