/*
 * Stand-in for the app's cloud service (not the real service, which cannot be reached here): a small HTTPS server on
 * 127.0.0.1 that answers what the app's network layer calls, with the request and response fields of the app's PDU
 * classes (datastructure/pdu, agent/*, request/SignHttpRequest, util2/VideoRatingUtils):
 *   location-share host   POST /locationshare/<name>.do      JSON (net/HttpsUtils.post)
 *   message-dispatch host POST /messagedispatch/<name>.do    JSON
 *   agreement TMS         POST /agreementservice/user        form nsp_svc=as.user.sign&access_token=..&request=<json>
 *   video rating list     POST /videorating                  form deviceType=..&i18n=..&packageName=..
 * It keeps what the app sends (tokens, bind requests, bindings, strategies, pushes and messages to a child, location
 * requests, unbind replies, sign records) and answers from that. What only the child's phone or the content catalogue
 * would supply is handed in at run time by its caller (registerChild, putChildInfo, putAppList, putStatistics,
 * putLocation, addStudentMessage, answerBind, putAppIcon, putVideoRatings). Nothing is canned.
 *
 * Start: CloudStandIn.start() (idempotent: returns the running instance, so many tests in one JVM may call it), or
 *   java -cp gson-2.10.1.jar:<classes> cloudstandin.CloudStandIn
 * Port: system property standin.cloud.port (default 18443). Certificate: made on first start with the JDK's keytool,
 * never fetched: self-signed RSA 2048 for 127.0.0.1/localhost in the PKCS12 file named by standin.cloud.keystore
 * (default ${java.io.tmpdir}/parentcontrol-cloud-standin.p12, password "standin", alias "cloud"); clients trust it.
 * Result codes: 0 success; 401 no user id in the request; 8 binding one's own account; 60001 unknown QR code or child;
 * 200003 already bound; 200004 parent already has two children; 200005 no such parent-child relation (the codes
 * the app's clients and screens check). 400 (bad or missing field) and 404 (no such icon) are this stand-in's own.
 */
package cloudstandin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CloudStandIn {
    public static final String KEYSTORE_PASSWORD = "standin";
    public static final String KEY_ALIAS = "cloud";
    public static final int OK = 0, SAME_ACCOUNT = 8, BAD_REQUEST = 400, NOT_SIGNED_IN = 401, NOT_FOUND = 404,
            UNKNOWN_CHILD = 60001, ALREADY_BOUND = 200003, RELATION_FULL = 200004, NOT_BOUND = 200005;
    private static final int MAX_CHILDREN = 2;
    private static final Set<String> STRATEGY_TYPES = new HashSet<>(Arrays.asList("availableDuration", "sleepTimes",
            "appLimit", "blackUrls", "switch", "geoFence", "noOperation", "restReminder", "antiScam", "locationAlert",
            "screenSwitchStatus"));
    private static final Set<String> LOCATION_SHARE_ENDPOINTS = new HashSet<>(Arrays.asList("registDeviceToken.do", "getBindStudentInfo.do",
            "chkQrCode.do", "bindParentStudentRelation.do", "unbindParentStudentRelation.do", "replyUnbindRequest.do",
            "getLocationInfo.do", "getStudenLocationInfo.do", "queryAppInstalledList.do", "queryStatisticsInfo.do",
            "generateStrategyService.do", "queryStrategyService.do", "commonPushService.do"));
    private static final Set<String> MESSAGE_DISPATCH_ENDPOINTS = new HashSet<>(Arrays.asList("queryMessage.do", "sendMessage.do",
            "queryIcon.do"));
    /** Strategy versions and message ids only grow, across reset() and restarts, as the app caches them. */
    private static final AtomicInteger STRATEGY_VERSION = new AtomicInteger(), MESSAGE_ID = new AtomicInteger();
    private static CloudStandIn running;

    /** A child as its phone reported it: StudentInfo fields plus what it uploads. */
    private static final class Child {
        final String id;
        String deviceId;
        final JsonObject info; // StudentInfo: userId, userName, extendInfo{nickName, appVersion, statusKey, ...}
        JsonArray apps = new JsonArray(), uninstalledApps = new JsonArray();
        final List<JsonObject> statistics = new ArrayList<>();
        JsonObject location;

        Child(String id) {
            this.id = id;
            info = obj("userId", id, "extendInfo", new JsonObject());
        }

        JsonObject ext() { return info.getAsJsonObject("extendInfo"); }
    }

    private final HttpsServer server;
    private final ExecutorService pool;
    private final Map<String, Child> children = new HashMap<>();
    private final Map<String, String> qrCodes = new HashMap<>();
    private final Map<String, JsonObject> registrations = new HashMap<>();
    private final Map<String, Set<String>> bindings = new HashMap<>(), bindRequests = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> strategies = new HashMap<>();
    private final Map<String, List<JsonObject>> pushes = new HashMap<>();
    private final Map<String, List<String>> locationRequests = new HashMap<>();
    private final List<JsonObject> sentMessages = new ArrayList<>(), studentMessages = new ArrayList<>(),
            unbindReplies = new ArrayList<>(), signRecords = new ArrayList<>(), videoRatingQueries = new ArrayList<>();
    private final Map<String, JsonObject> icons = new HashMap<>();
    private final Map<String, Object[]> faults = new HashMap<>();
    private JsonArray videoRatings = new JsonArray();

    private CloudStandIn(int port) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ensureKeystore())) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true); // tests' JVMs may exit while it runs; main() keeps the process up by the dispatcher
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on standin.cloud.port (default 18443), or returns the one already running. */
    public static synchronized CloudStandIn start() {
        if (running == null) {
            try {
                running = new CloudStandIn(Integer.getInteger("standin.cloud.port", 18443));
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("cloud stand-in did not start: " + e, e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    public static void main(String[] args) {
        System.out.println("cloud stand-in on https://127.0.0.1:" + start().port() + "/ , keystore " + keystoreFile());
    }

    public int port() { return server.getAddress().getPort(); }

    public static File keystoreFile() {
        return new File(System.getProperty("standin.cloud.keystore",
                new File(System.getProperty("java.io.tmpdir"), "parentcontrol-cloud-standin.p12").getPath()));
    }

    /** Makes the keystore with the JDK's keytool if the file does not exist yet; returns it. */
    public static synchronized File ensureKeystore() throws IOException {
        File ks = keystoreFile().getAbsoluteFile();
        if (ks.isFile() && ks.length() > 0) { return ks; }
        ks.getParentFile().mkdirs();
        File tmp = new File(ks.getParentFile(), ks.getName() + "." + ProcessHandle.current().pid() + ".tmp");
        Files.deleteIfExists(tmp.toPath());
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", KEY_ALIAS, "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", tmp.getPath(), "-storepass", KEYSTORE_PASSWORD, "-noprompt")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0 || !tmp.isFile()) { throw new IOException("keytool failed: " + out); }
            try {
                Files.createLink(ks.toPath(), tmp.toPath()); // fails if another process made the file meanwhile
            } catch (FileAlreadyExistsException e) {
                return ks; // keep the one the other process made
            } catch (IOException | UnsupportedOperationException e) { // no hard links here
                Files.move(tmp.toPath(), ks.toPath(), StandardCopyOption.ATOMIC_MOVE);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running keytool", e);
        } finally {
            Files.deleteIfExists(tmp.toPath());
        }
        return ks;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Object[] fault = takeFault(endpoint);
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "");
            } else if (fault != null) {
                send(ex, (Integer) fault[0], (String) fault[1]);
            } else if ((path.startsWith("/locationshare/") && LOCATION_SHARE_ENDPOINTS.contains(endpoint))
                    || (path.startsWith("/messagedispatch/") && MESSAGE_DISPATCH_ENDPOINTS.contains(endpoint))) {
                JsonObject req = parseObject(body);
                if (req == null) { send(ex, 400, ""); return; }
                String traceId = ex.getRequestHeaders().getFirst("traceId");
                JsonObject rsp = traceId == null ? new JsonObject() : obj("traceId", traceId);
                rsp.addProperty("resultCode", answer(endpoint, str(req, "userId"), req, rsp));
                send(ex, 200, rsp.toString());
            } else if (path.equals("/agreementservice/user")) {
                send(ex, 200, sign(form(body)));
            } else if (path.equals("/videorating")) {
                send(ex, 200, videoRatings(form(body)));
            } else {
                send(ex, 404, "");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "");
        }
    }

    private synchronized Object[] takeFault(String endpoint) { return faults.remove(endpoint); }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers one JSON endpoint for parent {@code user}: fills {@code rsp}, returns the resultCode. */
    private synchronized int answer(String endpoint, String user, JsonObject req, JsonObject rsp) {
        if (user.isEmpty()) { return NOT_SIGNED_IN; }
        String kid = str(req, endpoint.equals("commonPushService.do") ? "toUserId"
                : req.has("dstUserId") ? "dstUserId" : "studentId");
        Child child = children.get(kid);
        switch (endpoint) {
            case "registDeviceToken.do":
                if (str(req, "deviceToken").isEmpty()) { return BAD_REQUEST; }
                registrations.put(user, req.deepCopy());
                return OK;
            case "getBindStudentInfo.do": {
                JsonArray users = new JsonArray();
                bindings.getOrDefault(user, new HashSet<>()).forEach(id -> users.add(children.get(id).info.deepCopy()));
                rsp.add("users", users);
                return users.size() == 0 ? NOT_BOUND : OK;
            }
            case "chkQrCode.do": {
                Child c = children.get(qrCodes.get(str(req, "qrCode")));
                if (c == null) { return UNKNOWN_CHILD; }
                merge(rsp, obj("resultDesc", "success", "userId", c.id, "userName", c.info.get("userName"),
                        "nickName", c.ext().get("nickName"), "portrait", c.ext().get("portrait"),
                        "virtualDevId", c.deviceId));
                return OK;
            }
            case "bindParentStudentRelation.do": {
                String dev = str(req, "studentVirtualDevId");
                if (kid.isEmpty()) { return BAD_REQUEST; }
                if (kid.equals(user)) { return SAME_ACCOUNT; }
                if (child == null || (!dev.isEmpty() && !dev.equals(child.deviceId))) { return UNKNOWN_CHILD; }
                if (isBound(user, kid)) { return ALREADY_BOUND; }
                if (bindings.getOrDefault(user, new HashSet<>()).size() >= MAX_CHILDREN) { return RELATION_FULL; }
                bindRequests.computeIfAbsent(user, k -> new LinkedHashSet<>()).add(kid);
                return OK;
            }
            case "unbindParentStudentRelation.do":
                return bindings.getOrDefault(user, new HashSet<>()).remove(kid) ? OK : NOT_BOUND;
            case "queryIcon.do": {
                JsonObject icon = icons.get(req.has("packageName") ? str(req, "packageName") : str(req, "package"));
                merge(rsp, obj("resultDesc", icon == null ? "no icon for this package" : "success", "appIcon", icon));
                return icon == null ? NOT_FOUND : OK;
            }
            default:
                break;
        }
        // Every other endpoint names a child, which must be bound to this parent.
        if (kid.isEmpty() || !isBound(user, kid)) { return kid.isEmpty() ? BAD_REQUEST : NOT_BOUND; }
        switch (endpoint) {
            case "replyUnbindRequest.do": {
                int agree = intOf(req, "isAgree", 0);
                if (agree != 1 && agree != 2) { return BAD_REQUEST; }
                unbindReplies.add(obj("userId", user, "studentId", kid, "isAgree", agree,
                        "time", System.currentTimeMillis()));
                if (agree == 1) { bindings.get(user).remove(kid); }
                return OK;
            }
            case "getLocationInfo.do": {
                rsp.add("locations", new JsonArray());
                if (child.location != null) { rsp.getAsJsonArray("locations").add(child.location.deepCopy()); }
                return OK;
            }
            case "getStudenLocationInfo.do":
                locationRequests.computeIfAbsent(kid, k -> new ArrayList<>()).add(user);
                return OK;
            case "queryAppInstalledList.do": {
                int position = intOf(req, "position", 0), limit = intOf(req, "limit", 0);
                merge(rsp, obj("resultDesc", "success", "appListInfo", page(child.apps, position, limit),
                        "uninstalledAppListInfo", page(child.uninstalledApps, position, limit)));
                return OK;
            }
            case "queryStatisticsInfo.do":
                merge(rsp, obj("resultDesc", "success", "statistics", statistics(child, req)));
                return OK;
            case "generateStrategyService.do": {
                String type = str(req, "strategyType");
                JsonElement s = req.get("strategy");
                if (!STRATEGY_TYPES.contains(type) || s == null || !s.isJsonObject()) { return BAD_REQUEST; }
                JsonElement payload = s.getAsJsonObject().has(type) ? s.getAsJsonObject().get(type) : s;
                strategies.computeIfAbsent(kid, k -> new LinkedHashMap<>()).put(type, obj("reviser", user,
                        "version", String.valueOf(STRATEGY_VERSION.incrementAndGet()), "strategyType", type,
                        "deviceId", child.deviceId, "content", payload.toString())); // StrategyInfo
                return OK;
            }
            case "queryStrategyService.do": {
                JsonArray list = new JsonArray();
                Map<String, JsonObject> kept = strategies.getOrDefault(kid, new HashMap<>());
                Arrays.stream(str(req, "strategyType").split("\\|")).filter(kept::containsKey)
                        .forEach(type -> list.add(kept.get(type).deepCopy()));
                merge(rsp, obj("resultDesc", "success", "strategyList", list));
                return OK;
            }
            case "commonPushService.do":
                if (!(req.get("message") instanceof JsonObject)) { return BAD_REQUEST; }
                pushes.computeIfAbsent(kid, k -> new ArrayList<>()).add(req.getAsJsonObject("message").deepCopy());
                return OK;
            case "queryMessage.do": {
                JsonArray list = new JsonArray();
                for (JsonObject m : studentMessages) {
                    if (kid.equals(str(m, "fromUserId")) && user.equals(str(m, "toUserId"))
                            && intOf(m, "messageId", 0) > intOf(req, "messageId", 0)) {
                        list.add(m.deepCopy());
                    }
                }
                rsp.add("messageList", list);
                return OK;
            }
            case "sendMessage.do":
                if (str(req, "message").isEmpty()) { return BAD_REQUEST; }
                sentMessages.add(obj("fromUserId", user, "studentId", kid, "message", str(req, "message"),
                        "sendTime", System.currentTimeMillis()));
                return OK;
            default:
                return BAD_REQUEST;
        }
    }

    /** The child's StatisticsInfo entries that match the requested granularity, time window and dimensions. */
    private static JsonArray statistics(Child child, JsonObject req) {
        Set<String> dims = new HashSet<>(Arrays.asList(str(req, "dimension").split("\\|")));
        int granularity = intOf(req, "granularity", 0);
        long begin = longOf(req, "beginTime", 0L), end = longOf(req, "endTime", Long.MAX_VALUE);
        JsonArray out = new JsonArray();
        for (JsonObject s : child.statistics) {
            int g = intOf(s, "granularity", 0);
            long cycle = longOf(s, "cycleTime", 0L);
            if ((granularity != 0 && g != 0 && g != granularity) || (cycle > 0 && (cycle < begin || cycle > end))) {
                continue;
            }
            JsonObject one = s.deepCopy(), content = new JsonObject();
            if (s.get("content") instanceof JsonObject) {
                s.getAsJsonObject("content").entrySet().stream().filter(e -> dims.contains(e.getKey()))
                        .forEach(e -> content.add(e.getKey(), e.getValue().deepCopy()));
            }
            one.add("content", content);
            if (!dims.contains("extendInfo")) { one.remove("extendInfo"); }
            if (content.size() > 0 || one.has("extendInfo")) { out.add(one); }
        }
        return out;
    }

    /** Pages each AppInstalledInfo's appList by position and limit (limit 0: all). */
    private static JsonArray page(JsonArray entries, int position, int limit) {
        JsonArray out = new JsonArray();
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject().deepCopy();
            if (entry.get("appList") instanceof JsonArray) {
                JsonArray all = entry.getAsJsonArray("appList"), part = new JsonArray();
                for (int i = Math.max(position, 0); i < all.size() && (limit <= 0 || part.size() < limit); i++) {
                    part.add(all.get(i));
                }
                entry.add("appList", part);
            }
            out.add(entry);
        }
        return out;
    }

    /** Agreement signing (SignHttpRequest): keeps each signInfo entry with the access token it came with. */
    private synchronized String sign(Map<String, String> form) {
        String token = form.getOrDefault("access_token", "");
        JsonObject request = parseObject(form.getOrDefault("request", ""));
        JsonElement signInfo = request == null ? null : request.get("signInfo");
        int code = !"as.user.sign".equals(form.get("nsp_svc")) || !(signInfo instanceof JsonArray)
                || signInfo.getAsJsonArray().size() == 0 ? BAD_REQUEST
                : token.isEmpty() || token.equals("null") ? NOT_SIGNED_IN : OK;
        if (code == OK) {
            for (JsonElement e : signInfo.getAsJsonArray()) {
                JsonObject record = e instanceof JsonObject ? e.getAsJsonObject().deepCopy() : new JsonObject();
                signRecords.add(merge(record, obj("accessToken", token, "time", System.currentTimeMillis())));
            }
        }
        return obj("errorCode", code, "errorMessage", code == OK ? "success" : "rejected").toString();
    }

    /** Video rating list (VideoRatingUtils): keeps the query, answers the catalogue handed in by putVideoRatings. */
    private synchronized String videoRatings(Map<String, String> form) {
        if (form.getOrDefault("i18n", "").isEmpty() || form.getOrDefault("packageName", "").isEmpty()) {
            return obj("resultCode", BAD_REQUEST).toString();
        }
        JsonObject query = new JsonObject();
        form.forEach(query::addProperty);
        videoRatingQueries.add(query);
        return obj("resultCode", OK, "videoRatings", videoRatings.deepCopy()).toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /** A JSON object from key, value pairs (String, Number, Boolean or JsonElement values; nulls are left out). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) {
                o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number
                        ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                        : new JsonPrimitive(v.toString()));
            }
        }
        return o;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        from.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e instanceof JsonObject ? (JsonObject) e : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static int intOf(JsonObject o, String key, int fallback) {
        long v = longOf(o, key, fallback);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : fallback;
    }

    private static long longOf(JsonObject o, String key, long fallback) {
        try {
            return Long.parseLong(str(o, key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private boolean isBound(String parentId, String childId) {
        return bindings.getOrDefault(parentId, new HashSet<>()).contains(childId);
    }

    private Child child(String childId) {
        return Objects.requireNonNull(children.get(childId), () -> "no child registered as " + childId);
    }

    // ---- run-time input: what only the child's phone (or the content catalogue) would report ----

    /** A child's phone shows QR code {@code qrId}; chkQrCode.do resolves it to this child. */
    public synchronized void registerChild(String qrId, String childUserId, String deviceId, String nickname) {
        Child c = children.computeIfAbsent(childUserId, Child::new);
        c.deviceId = deviceId;
        c.ext().addProperty("nickName", nickname);
        qrCodes.put(qrId, childUserId);
    }

    /** More StudentInfo fields: "userName" at the top, the rest (appVersion, statusKey, deviceName..) in extendInfo. */
    public synchronized void putChildInfo(String childId, JsonObject fields) {
        Child c = child(childId);
        fields.entrySet().forEach(e -> (e.getKey().equals("userName") ? c.info : c.ext())
                .add(e.getKey(), e.getValue().deepCopy()));
    }

    /** The child's installed apps as AppInstalledInfo objects ({deviceId, deviceName, appList:[AppInfoTable]}). */
    public void putAppList(String childId, JsonArray installed) {
        putAppList(childId, installed, new JsonArray());
    }

    public synchronized void putAppList(String childId, JsonArray installed, JsonArray uninstalled) {
        child(childId).apps = installed.deepCopy();
        child(childId).uninstalledApps = uninstalled.deepCopy();
    }

    /** One StatisticsInfo entry ({cycleTime, granularity, deviceId, content:{phoneUsage, appUsage}, extendInfo}). */
    public synchronized void putStatistics(String childId, JsonObject statisticsInfo) {
        JsonObject s = merge(obj("deviceId", child(childId).deviceId), statisticsInfo.deepCopy());
        child(childId).statistics.add(s);
    }

    /** The child's last reported location (LocationsInfo). */
    public synchronized void putLocation(String childId, double latitude, double longitude, long updateTime) {
        Child c = child(childId);
        c.location = obj("userId", childId, "deviceId", c.deviceId, "latitude", latitude, "longitude", longitude,
                "updateTime", updateTime, "userName", c.info.get("userName"));
    }

    /** A message the child sends to a parent (MessageInfo.message, e.g. a DispatchedMessage JSON); returns its id. */
    public synchronized int addStudentMessage(String childId, String parentId, String message) {
        int id = MESSAGE_ID.incrementAndGet();
        studentMessages.add(obj("fromUserId", childId, "toUserId", parentId, "instanceId", id, "messageId", id,
                "sendTime", System.currentTimeMillis(), "message", message));
        return id;
    }

    /** Same, with the message built as DispatchedMessage {command, data}. */
    public int addStudentMessage(String childId, String parentId, int command, String data) {
        return addStudentMessage(childId, parentId, obj("command", command, "data", data).toString());
    }

    /** The child's answer to a pending bind request; returns the push 1002 (PushMessageInfo) relayed to the parent. */
    public synchronized JsonObject answerBind(String childId, String parentId, boolean agree) {
        if (!bindRequests.getOrDefault(parentId, new HashSet<>()).remove(childId)) {
            throw new IllegalStateException("no bind request from " + parentId + " to " + childId);
        }
        if (agree) { bindings.computeIfAbsent(parentId, k -> new LinkedHashSet<>()).add(childId); }
        Child c = child(childId);
        return obj("command", "1002", "isAgree", agree ? "1" : "0", "errorCode", "0", "fromUserId", childId,
                "fromUserName", c.info.get("userName"), "fromNickName", c.ext().get("nickName"),
                "toUserId", parentId, "timeStamp", System.currentTimeMillis());
    }

    /** An icon that queryIcon.do hands out (AppIconInfo: icon, packageName, updateTime). */
    public synchronized void putAppIcon(String packageName, String icon, long updateTime) {
        icons.put(packageName, obj("icon", icon, "packageName", packageName, "updateTime", updateTime));
    }

    /** The rating catalogue (array of {ratingLabel, ratingHint, ratingDesc}) that /videorating answers. */
    public synchronized void putVideoRatings(JsonArray ratings) {
        videoRatings = ratings.deepCopy();
    }

    /** The next request to {@code endpoint} ("queryStatisticsInfo.do", "user", "videorating"...) gets this answer. */
    public synchronized void injectNext(String endpoint, int httpStatus, String body) {
        faults.put(endpoint, new Object[] {httpStatus, body});
    }

    // ---- what was kept (for tests) ----

    public synchronized String tokenOf(String parentId) {
        return registrations.containsKey(parentId) ? str(registrations.get(parentId), "deviceToken") : null;
    }

    public synchronized List<String> boundChildren(String parentId) {
        return new ArrayList<>(bindings.getOrDefault(parentId, new HashSet<>()));
    }

    public synchronized List<String> bindRequests(String parentId) {
        return new ArrayList<>(bindRequests.getOrDefault(parentId, new HashSet<>()));
    }

    /** The kept StrategyInfo (reviser, version, strategyType, deviceId, content = the payload's JSON), or null. */
    public synchronized JsonObject strategy(String childId, String type) {
        JsonObject s = strategies.getOrDefault(childId, new HashMap<>()).get(type);
        return s == null ? null : s.deepCopy();
    }

    /** PushMessageInfo objects relayed to the child through commonPushService.do, oldest first. */
    public synchronized List<JsonObject> pushesTo(String childId) {
        return copies(pushes.getOrDefault(childId, new ArrayList<>()));
    }

    /** Messages sent to the child through sendMessage.do ({fromUserId, studentId, message, sendTime}). */
    public synchronized List<JsonObject> messagesTo(String childId) {
        return copies(sentMessages.stream().filter(m -> childId.equals(str(m, "studentId")))
                .collect(Collectors.toList()));
    }

    /** Parents that asked for the child's live position (getStudenLocationInfo.do). */
    public synchronized List<String> locationRequests(String childId) {
        return new ArrayList<>(locationRequests.getOrDefault(childId, new ArrayList<>()));
    }

    public synchronized List<JsonObject> unbindReplies() { return copies(unbindReplies); }
    public synchronized List<JsonObject> signRecords() { return copies(signRecords); }
    public synchronized List<JsonObject> videoRatingQueries() { return copies(videoRatingQueries); }

    /** Forgets everything kept and everything handed in (ids and versions keep growing). */
    public synchronized void reset() {
        Stream.of(children, qrCodes, registrations, bindings, bindRequests, strategies, pushes, locationRequests,
                icons, faults).forEach(Map::clear);
        Stream.of(sentMessages, studentMessages, unbindReplies, signRecords, videoRatingQueries).forEach(List::clear);
        videoRatings = new JsonArray();
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        return list.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }
}
