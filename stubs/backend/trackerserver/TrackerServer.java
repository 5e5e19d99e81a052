/*
 * Stand-in for the tracker service: the REST server that the app's ApiSchematic declares, which
 * commands GPS trackers. No tracker exists here, so what each tracker would have reported (its
 * fixes and alerts) comes from a seed. Everything else (users, keys, devices, zones, assignments,
 * tokens) is kept in memory and every answer is computed from that state and the request.
 *
 * It listens on 127.0.0.1; all paths are under url(), "http://127.0.0.1:<port>/api/v1/".
 * Times are UTC in the form yyyy-MM-dd'T'HH:mm:ss.
 *
 * Seed (a JSON object; both parts optional; loading more than once adds to what is there):
 * {
 *   "users": [
 *     {"email": "ann@example.com", "password": "secret", "first": "Ann", "last": "Lee"}
 *   ],
 *   "trackers": {
 *     "ABCD-EFGH-IJKL": {
 *       "attrs": {"hardware_rev": "5.31", "color": "#ff8800"},
 *       "fixes": [
 *         {"minutes_ago": 30, "lat": 37.77, "lng": -122.41, "accu": 5, "alt": 12,
 *          "battery": 80, "heading": 90, "nsats": 7, "ptl_elapsed": 0, "speed": 1.5,
 *          "temperature": 21},
 *         {"fix_time": "2030-01-01T10:00:00", "record_time": "2030-01-01T10:00:05",
 *          "lat": 37.78, "lng": -122.40}
 *       ],
 *       "alerts": [
 *         {"minutes_ago": 20, "kind": "battery", "message": "Battery low", "zone_id": 0}
 *       ]
 *     }
 *   }
 * }
 * A user signs in with "username" if given, else with "email" (a registered user with the email).
 * A tracker is keyed by its ident as the app sends it, four characters, dash, four, dash, four;
 * dashes and case do not matter. "attrs" overrides the defaults a device gets when added (name,
 * armed "off", battery_save "off", color, marker, rate, sound, hardware_rev; all strings). A fix
 * gives its time as "fix_time", or as "minutes_ago", counted back from when the seed is loaded;
 * "record_time" defaults to the fix time; missing numbers are 0. An alert gives "created" or
 * "minutes_ago" the same way, "kind" (battery, movement, entered, exited, message), "message" and
 * "zone_id" (default 0). A tracker's fixes and alerts are a user's once the user adds its ident.
 *
 * Run as a process: TrackerServer <port> [seed file]  (port 0 takes a free port).
 */
package trackerserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

public class TrackerServer {

    private static final String BASE = "/api/v1/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] FIX_NUMBERS = {"lat", "lng", "accu", "alt", "battery", "heading",
            "nsats", "ptl_elapsed", "speed", "temperature"};

    private final Gson gson = new Gson();
    private final int requestedPort;
    private HttpServer server;

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Tracker> trackers = new HashMap<>();
    private final Map<Integer, Device> devices = new TreeMap<>();
    private final Map<Integer, Zone> zones = new TreeMap<>();
    private int nextDeviceId = 1;
    private int nextZoneId = 1;
    private int nextAlertId = 1;

    private static class User {
        String username, password, first, last, key;
        Map<String, String[]> tokens = new LinkedHashMap<>();
    }

    private static class Fix {
        LocalDateTime time;
        JsonObject json;
    }

    private static class TrackerAlert {
        int id;
        LocalDateTime created;
        String kind, message;
        int zoneId;
    }

    private static class Tracker {
        Map<String, String> attrs = new LinkedHashMap<>();
        List<Fix> fixes = new ArrayList<>();
        List<TrackerAlert> alerts = new ArrayList<>();
    }

    private static class Device {
        int id;
        String owner, ident;
        Map<String, String> attrs = new LinkedHashMap<>();
        TreeSet<Integer> zoneIds = new TreeSet<>();
    }

    private static class Zone {
        int id;
        String owner, name;
        JsonArray definition;
    }

    public TrackerServer(int port) {
        this.requestedPort = port;
    }

    public synchronized TrackerServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's Retrofit client takes, ending in "/api/v1/". */
    public String url() {
        return "http://127.0.0.1:" + port() + BASE;
    }

    /** Adds the users and trackers of a seed (shape at the top of this file). */
    public synchronized void loadSeed(String json) {
        JsonObject seed = gson.fromJson(json, JsonObject.class);
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
        if (seed.has("users")) {
            for (JsonElement e : seed.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                User user = new User();
                user.username = u.has("username") ? u.get("username").getAsString() : u.get("email").getAsString();
                user.password = u.get("password").getAsString();
                user.first = string(u, "first", "");
                user.last = string(u, "last", "");
                users.put(user.username, user);
            }
        }
        if (seed.has("trackers")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("trackers").entrySet()) {
                Tracker tracker = trackers.computeIfAbsent(ident(e.getKey()), k -> new Tracker());
                JsonObject t = e.getValue().getAsJsonObject();
                if (t.has("attrs")) {
                    for (Map.Entry<String, JsonElement> a : t.getAsJsonObject("attrs").entrySet()) {
                        tracker.attrs.put(a.getKey(), a.getValue().getAsString());
                    }
                }
                if (t.has("fixes")) {
                    for (JsonElement f : t.getAsJsonArray("fixes")) {
                        tracker.fixes.add(fix(f.getAsJsonObject(), now));
                    }
                }
                if (t.has("alerts")) {
                    for (JsonElement a : t.getAsJsonArray("alerts")) {
                        JsonObject o = a.getAsJsonObject();
                        TrackerAlert alert = new TrackerAlert();
                        alert.id = nextAlertId++;
                        alert.created = time(o, "created", now);
                        alert.kind = o.get("kind").getAsString();
                        alert.message = string(o, "message", "");
                        alert.zoneId = o.has("zone_id") ? o.get("zone_id").getAsInt() : 0;
                        tracker.alerts.add(alert);
                    }
                }
            }
        }
    }

    /** The notification tokens a user has registered and not removed, in order. */
    public synchronized List<String> tokens(String username) {
        return new ArrayList<>(users.get(username).tokens.keySet());
    }

    public static void main(String[] args) throws IOException {
        TrackerServer trackerServer = new TrackerServer(Integer.parseInt(args[0]));
        if (args.length > 1) {
            trackerServer.loadSeed(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        }
        trackerServer.start();
        System.out.println("TrackerServer listening on " + trackerServer.url());
    }

    // Requests

    private static class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(exchange);
            }
        } catch (RuntimeException e) {
            reply = error(400, String.valueOf(e.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if (reply.code == 204) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            byte[] bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply.code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(BASE)) return error(404, "not found");
        String[] parts = path.substring(BASE.length()).split("/");
        String resource = parts[0];
        String id = parts.length > 1 ? parts[1] : null;
        if (parts.length > 2) return error(404, "not found");
        String method = exchange.getRequestMethod();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());

        if (resource.equals("login") && id == null && method.equals("POST")) {
            return login(form(body(exchange)));
        }
        if (resource.equals("register") && id == null && method.equals("POST")) {
            return register(form(body(exchange)));
        }
        String route = method + " " + resource + (id == null ? "" : "/id");
        switch (route) {
            case "GET device": case "POST device": case "POST device/id": case "DELETE device/id":
            case "GET data/id": case "GET zone": case "POST zone": case "DELETE zone/id":
            case "POST devicezone/id": case "GET devicezone/id": case "GET alert": case "GET locate/id":
            case "GET subscription": case "POST token": case "DELETE token/id":
                break;
            default:
                return error(404, "not found");
        }
        User user = users.get(query.get("username"));
        if (user == null || user.key == null || !user.key.equals(query.get("api_key"))) {
            return error(401, "invalid username or api_key");
        }
        switch (route) {
            case "GET device":
                return listDevices(user);
            case "POST device":
                return addDevice(user, form(body(exchange)));
            case "GET alert":
                return alerts(user);
            case "GET zone":
                return listZones(user, query);
            case "POST zone":
                return addZone(user, gson.fromJson(body(exchange), JsonObject.class));
            case "GET subscription":
                return subscription(user);
            case "POST token":
                return addToken(user, form(body(exchange)));
            case "DELETE token/id":
                return user.tokens.remove(id) == null ? error(404, "no such token") : new Reply(204, null);
            case "DELETE zone/id":
                return deleteZone(user, id);
            default:
                break;
        }
        Device device = device(user, id);
        if (device == null) return error(404, "no such device");
        switch (route) {
            case "POST device/id":
                for (Map.Entry<String, String> field : form(body(exchange)).entrySet()) {
                    device.attrs.put(field.getKey(), field.getValue());
                }
                return new Reply(200, deviceJson(device));
            case "DELETE device/id":
                devices.remove(device.id);
                return new Reply(204, null);
            case "GET data/id":
                return history(device, query);
            case "POST devicezone/id":
                return assign(user, device, form(body(exchange)));
            case "GET devicezone/id":
                return new Reply(200, deviceZones(device));
            default:
                JsonObject status = new JsonObject();
                status.addProperty("status", trackers.get(device.ident).fixes.isEmpty()
                        ? "responded_but_no_location" : "located");
                return new Reply(200, status);
        }
    }

    private Reply login(Map<String, String> form) {
        User user = users.get(form.get("username"));
        if (user == null || !user.password.equals(form.get("password"))) {
            return error(401, "invalid username or password");
        }
        if (user.key == null) user.key = UUID.randomUUID().toString().replace("-", "");
        JsonObject reply = new JsonObject();
        reply.addProperty("key", user.key);
        return new Reply(200, reply);
    }

    private Reply register(Map<String, String> form) {
        for (String field : new String[]{"first", "last", "email", "password"}) {
            if (form.get(field) == null || form.get(field).trim().isEmpty()) {
                return error(400, "missing " + field);
            }
        }
        if (users.containsKey(form.get("email"))) return error(400, "email already registered");
        User user = new User();
        user.username = form.get("email");
        user.password = form.get("password");
        user.first = form.get("first");
        user.last = form.get("last");
        users.put(user.username, user);
        JsonObject reply = new JsonObject();
        reply.addProperty("username", user.username);
        return new Reply(200, reply);
    }

    private Reply listDevices(User user) {
        JsonArray objects = new JsonArray();
        for (Device device : devices.values()) {
            if (device.owner.equals(user.username)) objects.add(deviceJson(device));
        }
        return new Reply(200, page(objects.size(), objects));
    }

    private Reply addDevice(User user, Map<String, String> form) {
        String ident = form.get("ident") == null ? null : ident(form.get("ident"));
        if (ident == null || !trackers.containsKey(ident)) return error(400, "unknown tracker ident");
        for (Device device : devices.values()) {
            if (device.owner.equals(user.username) && device.ident.equals(ident)) {
                return error(400, "tracker already added");
            }
        }
        Device device = new Device();
        device.id = nextDeviceId++;
        device.owner = user.username;
        device.ident = ident;
        device.attrs.put("name", "");
        device.attrs.put("armed", "off");
        device.attrs.put("battery_save", "off");
        device.attrs.put("color", "#2196f3");
        device.attrs.put("marker", "24");
        device.attrs.put("rate", "900");
        device.attrs.put("sound", "default");
        device.attrs.put("hardware_rev", "5.31");
        device.attrs.putAll(trackers.get(ident).attrs);
        if (form.get("name") != null) device.attrs.put("name", form.get("name"));
        devices.put(device.id, device);
        return new Reply(200, deviceJson(device));
    }

    private Reply history(Device device, Map<String, String> query) {
        LocalDateTime after = query.get("fix_time__gt") == null ? null : LocalDateTime.parse(query.get("fix_time__gt"));
        List<Fix> fixes = new ArrayList<>();
        for (Fix fix : trackers.get(device.ident).fixes) {
            if (after == null || fix.time.isAfter(after)) fixes.add(fix);
        }
        fixes.sort(Comparator.comparing((Fix f) -> f.time).reversed());
        int limit = limit(query, fixes.size());
        JsonArray objects = new JsonArray();
        for (Fix fix : fixes.subList(0, limit)) objects.add(fix.json);
        return new Reply(200, page(fixes.size(), objects));
    }

    private Reply alerts(User user) {
        List<JsonObject> found = new ArrayList<>();
        for (Device device : devices.values()) {
            if (!device.owner.equals(user.username)) continue;
            for (TrackerAlert alert : trackers.get(device.ident).alerts) {
                JsonObject o = new JsonObject();
                o.addProperty("id", alert.id);
                o.addProperty("created", TIME.format(alert.created));
                o.addProperty("kind", alert.kind);
                o.addProperty("message", alert.message);
                o.addProperty("device_id", device.id);
                o.addProperty("zone_id", alert.zoneId);
                found.add(o);
            }
        }
        // Newest first; the time format sorts as text.
        found.sort(Comparator.comparing((JsonObject o) -> o.get("created").getAsString()).reversed());
        JsonArray objects = new JsonArray();
        for (JsonObject o : found) objects.add(o);
        return new Reply(200, page(objects.size(), objects));
    }

    private Reply listZones(User user, Map<String, String> query) {
        List<Zone> mine = new ArrayList<>();
        for (Zone zone : zones.values()) {
            if (zone.owner.equals(user.username)) mine.add(zone);
        }
        JsonArray objects = new JsonArray();
        for (Zone zone : mine.subList(0, limit(query, mine.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", zone.id);
            o.addProperty("name", zone.name);
            o.add("definition", zone.definition);
            o.addProperty("on_device_id", 0);
            objects.add(o);
        }
        return new Reply(200, page(mine.size(), objects));
    }

    private Reply addZone(User user, JsonObject body) {
        if (body == null || !body.has("name") || !body.has("definition")) return error(400, "name and definition required");
        String name = body.get("name").getAsString();
        for (Zone zone : zones.values()) {
            if (zone.owner.equals(user.username) && zone.name.equals(name)) return error(400, "zone name already used");
        }
        JsonArray definition = body.getAsJsonArray("definition");
        if (definition.size() != 2 || definition.get(0).getAsJsonArray().size() != 2
                || definition.get(1).getAsJsonArray().size() != 2) {
            return error(400, "definition must be [[lng, lat], [lng, lat]]");
        }
        Zone zone = new Zone();
        zone.id = nextZoneId++;
        zone.owner = user.username;
        zone.name = name;
        zone.definition = definition;
        zones.put(zone.id, zone);
        JsonObject reply = new JsonObject();
        reply.addProperty("created", zone.id);
        return new Reply(200, reply);
    }

    private Reply deleteZone(User user, String id) {
        Zone zone = zone(user, id);
        if (zone == null) return error(404, "no such zone");
        zones.remove(zone.id);
        for (Device device : devices.values()) device.zoneIds.remove(zone.id);
        return new Reply(204, null);
    }

    private Reply assign(User user, Device device, Map<String, String> form) {
        boolean add = form.containsKey("add");
        if (!add && !form.containsKey("rm")) return error(400, "add or rm required");
        Zone zone = zone(user, form.get(add ? "add" : "rm"));
        if (zone == null) return error(404, "no such zone");
        if (add) device.zoneIds.add(zone.id);
        else device.zoneIds.remove(zone.id);
        return new Reply(200, deviceZones(device));
    }

    /** The billing check: this stand-in has no billing, so every user is unpaid. */
    private Reply subscription(User user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "No active subscription for " + user.username
                + ". Activate one to see your scouts on the map.");
        reply.addProperty("url", "https://billing.example/activate");
        return new Reply(200, reply);
    }

    private Reply addToken(User user, Map<String, String> form) {
        String token = form.get("token");
        if (token == null || token.isEmpty()) return error(400, "token required");
        user.tokens.put(token, new String[]{form.get("info"), form.get("type")});
        JsonObject reply = new JsonObject();
        reply.addProperty("token", token);
        return new Reply(200, reply);
    }

    // Helpers

    private Device device(User user, String id) {
        Device device = devices.get(number(id));
        return device != null && device.owner.equals(user.username) ? device : null;
    }

    private Zone zone(User user, String id) {
        Zone zone = zones.get(number(id));
        return zone != null && zone.owner.equals(user.username) ? zone : null;
    }

    private static Integer number(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int limit(Map<String, String> query, int size) {
        Integer limit = number(query.get("limit"));
        return limit == null || limit <= 0 ? size : Math.min(limit, size);
    }

    private static JsonObject deviceJson(Device device) {
        JsonObject o = new JsonObject();
        o.addProperty("id", device.id);
        o.addProperty("name", device.attrs.get("name"));
        JsonObject attrs = new JsonObject();
        for (Map.Entry<String, String> a : device.attrs.entrySet()) attrs.addProperty(a.getKey(), a.getValue());
        o.add("attrs", attrs);
        return o;
    }

    private static JsonObject deviceZones(Device device) {
        JsonArray objects = new JsonArray();
        for (int zoneId : device.zoneIds) {
            JsonObject o = new JsonObject();
            o.addProperty("id", zoneId);
            objects.add(o);
        }
        return page(objects.size(), objects);
    }

    private static JsonObject page(int total, JsonArray objects) {
        JsonObject meta = new JsonObject();
        meta.addProperty("total_count", total);
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        o.add("objects", objects);
        return o;
    }

    private static Reply error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Reply(code, o);
    }

    private static Fix fix(JsonObject seed, LocalDateTime now) {
        Fix fix = new Fix();
        fix.time = time(seed, "fix_time", now);
        fix.json = new JsonObject();
        for (String field : FIX_NUMBERS) {
            fix.json.add(field, seed.has(field) ? seed.get(field) : new JsonPrimitive(0));
        }
        fix.json.addProperty("fix_time", TIME.format(fix.time));
        fix.json.addProperty("record_time", seed.has("record_time")
                ? TIME.format(LocalDateTime.parse(seed.get("record_time").getAsString())) : TIME.format(fix.time));
        return fix;
    }

    /** The absolute time in the given field, else "minutes_ago" counted back from now. */
    private static LocalDateTime time(JsonObject seed, String field, LocalDateTime now) {
        if (seed.has(field)) return LocalDateTime.parse(seed.get(field).getAsString());
        return now.minusMinutes(seed.has("minutes_ago") ? seed.get("minutes_ago").getAsLong() : 0);
    }

    private static String string(JsonObject o, String field, String fallback) {
        return o.has(field) ? o.get(field).getAsString() : fallback;
    }

    private static String ident(String ident) {
        return ident.replace("-", "").toUpperCase();
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
