// Stand-in for the news site that the app calls (a small working HTTPS server with its data); not the real site.
// Run: java -Djdk.net.hosts.file=stubs/hosts stubs/newssite/NewsSite.java <dataDir> <keystore.p12> <password>
// From tests: NewsSite.start(dataDir, keystore, password), then stop(0) on the returned server.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NewsSite {
    private static final String API = "/tncms/webservice/v1/";
    private static final String JSON = "application/json";
    private static final String[] WINDS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private final Path data;
    private final Map<String, Set<String>> tokens = new HashMap<>();
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, LinkedHashMap<String, Object>> markers = new HashMap<>();

    private NewsSite(Path data) {
        this.data = data.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: NewsSite <dataDir> <keystore.p12> <password>");
            System.exit(2);
        }
        HttpsServer server = start(Path.of(args[0]), Path.of(args[1]), args[2]);
        System.out.println("news site stand-in at https://news-site.example:" + server.getAddress().getPort() + "/");
    }

    public static HttpsServer start(Path dataDir, Path keystoreP12, String password) throws Exception {
        char[] pass = password.toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(keystoreP12)) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // One engine made now, inside the test JVM before Robolectric installs Conscrypt, keeps SunJSSE working.
        ctx.createSSLEngine();
        InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName("news-site.example"), 443);
        HttpsServer server = HttpsServer.create(addr, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "news-site");
            t.setDaemon(true);
            return t;
        }));
        NewsSite site = new NewsSite(dataDir);
        server.createContext("/", site::handle);
        server.start();
        return server;
    }

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    private static Fail notFound() {
        return new Fail(404, "not found");
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = JSON;
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (path.startsWith("/tncms/")) {
                Map<String, List<String>> params = params(ex);
                Object answer;
                synchronized (this) {
                    answer = api(path, params);
                }
                body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
            } else {
                Path www = data.resolve("www");
                Path file = www.resolve(path.substring(1)).normalize();
                if (!file.startsWith(www) || !Files.isRegularFile(file)) {
                    throw notFound();
                }
                String name = file.getFileName().toString();
                type = name.endsWith(".json") ? JSON
                        : name.endsWith(".xml") ? "application/xml" : "application/octet-stream";
                body = Files.readAllBytes(file);
            }
        } catch (Fail f) {
            code = f.code;
            type = JSON;
            body = Json.write(obj("error", f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            type = JSON;
            body = Json.write(obj("error", e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object api(String path, Map<String, List<String>> p) throws IOException {
        if (!path.startsWith(API)) {
            throw notFound();
        }
        switch (path.substring(API.length())) {
            case "app/profile": {
                Map<String, Object> profile = map(read("profile.json"));
                if (!req(p, "id").equals(profile.get("id"))) {
                    throw notFound();
                }
                return profile;
            }
            case "app/notification":
                return notification(p);
            case "app/purchase":
                if (!"verify".equals(req(p, "action"))) {
                    throw new Fail(400, "unknown action");
                }
                return obj("valid", false, "status", "unpaid", "product_id", opt(p, "product_id"));
            case "editorial/get": {
                String id = req(p, "id");
                for (Object a : list(read("assets.json"))) {
                    if (id.equals(map(a).get("id"))) {
                        return a;
                    }
                }
                throw notFound();
            }
            case "editorial/search":
                return search(p);
            case "weather/forecast":
                return weather(p);
            case "user/create": {
                String email = req(p, "email");
                String password = req(p, "password");
                if (users.containsKey(email)) {
                    throw new Fail(409, "user exists");
                }
                int at = email.indexOf('@');
                Map<String, Object> user = obj("id", "u" + (users.size() + 1), "email", email,
                        "screen_name", at < 0 ? email : email.substring(0, at));
                users.put(email, user);
                passwords.put(email, password);
                return user;
            }
            case "user/authenticate": {
                String name = req(p, "user");
                String password = req(p, "password");
                Map<String, Object> user = findUser(name);
                if (user == null || !password.equals(passwords.get(user.get("email")))) {
                    throw new Fail(401, "wrong user or password");
                }
                return user;
            }
            case "user/get":
                return knownUser(req(p, "user"));
            case "user/change_screen_name": {
                String name = req(p, "screen_name");
                Map<String, Object> user = knownUser(req(p, "user"));
                user.put("screen_name", name);
                return user;
            }
            case "user/change_password": {
                String password = req(p, "password");
                passwords.put((String) knownUser(req(p, "user")).get("email"), password);
                return obj("status", "success");
            }
            case "access/rules": {
                Map<String, Object> rules = map(read("access_rules.json"));
                if (!req(p, "type").equals(rules.get("type"))) {
                    throw notFound();
                }
                return rules;
            }
            case "access/user": {
                String who = opt(p, "logged_in_user");
                Map<String, Object> user = who == null || who.isEmpty() ? null : findUser(who);
                return obj("logged_in_user", user != null ? user.get("id") : who == null ? "" : who,
                        "has_access", false, "services", List.of());
            }
            case "eedition/list_publications":
                return map(read("eedition.json")).get("publications");
            case "eedition/list_editions": {
                String pub = req(p, "pub_id");
                List<Object> out = new ArrayList<>();
                for (Object e : list(map(read("eedition.json")).get("editions"))) {
                    if (pub.equals(map(e).get("pub_id"))) {
                        out.add(e);
                    }
                }
                return out;
            }
            case "video/set_marker": {
                String user = present(p, "user_id");
                String asset = req(p, "asset_id");
                long seconds = ((Number) number(req(p, "seconds"))).longValue();
                LinkedHashMap<String, Object> m = markers.computeIfAbsent(user, k -> new LinkedHashMap<>());
                m.remove(asset);
                m.put(asset, seconds);
                return obj("status", "success");
            }
            case "video/get_recent_markers": {
                List<Object> out = new ArrayList<>();
                markers.getOrDefault(present(p, "user_id"), new LinkedHashMap<>())
                        .forEach((asset, seconds) -> out.add(0, obj("asset_id", asset, "seconds", seconds)));
                return obj("markers", out);
            }
            default:
                throw notFound();
        }
    }

    private Object notification(Map<String, List<String>> p) {
        String action = req(p, "action");
        switch (action) {
            case "register": {
                String token = req(p, "token");
                tokens.putIfAbsent(token, new LinkedHashSet<>());
                return obj("status", "success", "token", token);
            }
            case "token_refresh": {
                String old = req(p, "old_token");
                String fresh = req(p, "new_token");
                Set<String> topics = topicsOf(old);
                tokens.remove(old);
                tokens.put(fresh, topics);
                return obj("status", "success", "token", fresh);
            }
            case "subscribe":
            case "unsubscribe": {
                Set<String> topics = topicsOf(req(p, "token"));
                String topic = req(p, "topic");
                if (action.equals("subscribe")) {
                    topics.add(topic);
                } else {
                    topics.remove(topic);
                }
                return obj("status", "success", "topics", topicList(topics));
            }
            case "list":
                return obj("topics", topicList(topicsOf(req(p, "token"))));
            default:
                throw new Fail(400, "unknown action: " + action);
        }
    }

    private Set<String> topicsOf(String token) {
        Set<String> topics = tokens.get(token);
        if (topics == null) {
            throw notFound();
        }
        return topics;
    }

    private static List<Object> topicList(Set<String> topics) {
        List<Object> out = new ArrayList<>();
        topics.forEach(t -> out.add(obj("id", t)));
        return out;
    }

    private Object search(Map<String, List<String>> p) throws IOException {
        String q = opt(p, "q");
        q = q == null ? "" : q.toLowerCase();
        Set<String> keys = split(opt(p, "k"));
        Set<String> types = split(opt(p, "t"));
        List<String> sections = new ArrayList<>(p.getOrDefault("c[]", List.of()));
        sections.removeIf(String::isEmpty);
        int offset = Math.max(0, num(p, "o", 0));
        int limit = Math.max(0, num(p, "l", 10));
        List<Object> hits = new ArrayList<>();
        for (Object o : list(read("assets.json"))) {
            Map<String, Object> a = map(o);
            String text = (a.get("title") + "\n" + a.get("summary")).toLowerCase();
            String section = String.valueOf(a.get("section"));
            Map<String, Object> tags = map(a.get("tags"));
            List<Object> words = tags == null ? null : list(tags.get("keyword"));
            if (!q.isEmpty() && !text.contains(q)
                    || !keys.isEmpty() && (words == null
                        || words.stream().noneMatch(w -> keys.contains(String.valueOf(w).toLowerCase())))
                    || !sections.isEmpty() && sections.stream()
                        .noneMatch(c -> section.equals(c) || section.startsWith(c + "/"))
                    || !types.isEmpty() && !types.contains(String.valueOf(a.get("type")).toLowerCase())) {
                continue;
            }
            hits.add(a);
        }
        int from = Math.min(offset, hits.size());
        int to = (int) Math.min((long) from + limit, hits.size());
        return obj("total", hits.size(), "items", hits.subList(from, to));
    }

    private Object weather(Map<String, List<String>> p) throws IOException {
        String type = req(p, "type");
        boolean daily = type.equals("daily");
        if (!daily && !type.equals("hourly")) {
            throw new Fail(400, "unknown type: " + type);
        }
        String zip = req(p, "zipcode");
        Map<String, Object> place = map(map(read("weather.json")).get(zip));
        if (place == null) {
            throw notFound();
        }
        int period = Math.max(0, Math.min(num(p, "period", daily ? 7 : 24), 240));
        List<Object> conditions = list(place.get("conditions"));
        int base = ((Number) place.get("base_temp")).intValue();
        // Forecasts in this stub are computed rather than observed, unlike a real weather service.
        // Each value comes from a hash of the zip code, the place's base temperature, the day or
        // hour index and the current clock, so a given zip repeats the same pattern on every run.
        int seed = Math.floorMod(zip.hashCode(), 1000);
        long now = System.currentTimeMillis() / 1000;
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < period; i++) {
            int h = (seed * 31 + i * 17) % 97;
            if (daily) {
                int high = base + h % 9 - 4;
                out.add(obj("date", now - now % 86400 + i * 86400L, "city", place.get("city"),
                        "state", place.get("state"), "conditions", conditions.get((seed + i) % conditions.size()),
                        "high_temp", high, "low_temp", high - 8 - h % 6,
                        "sunrise", String.format("7:%02d AM", h % 60), "sunset", String.format("4:%02d PM", h * 7 % 60),
                        "precip_chance", h * 3 % 100, "humidity", 40 + h % 50, "wind_direction", WINDS[h % 8],
                        "wind_speed", 3 + h % 15, "uv_index", String.valueOf(1 + h % 8)));
            } else {
                long time = now - now % 3600 + i * 3600L;
                int hour = (int) (time / 3600 % 24);
                out.add(obj("time", time, "conditions", conditions.get((seed + i / 6) % conditions.size()),
                        "temperature", base + (12 - Math.abs(hour - 14)) / 2 + h % 3));
            }
        }
        return out;
    }

    private Map<String, Object> findUser(String key) {
        Map<String, Object> user = users.get(key);
        if (user == null) {
            user = users.values().stream().filter(u -> key.equals(u.get("id"))).findFirst().orElse(null);
        }
        return user;
    }

    private Map<String, Object> knownUser(String key) {
        Map<String, Object> user = findUser(key);
        if (user == null) {
            throw notFound();
        }
        return user;
    }

    private Object read(String name) throws IOException {
        return Json.parse(Files.readString(data.resolve(name)));
    }

    private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
        Map<String, List<String>> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, List<String>> p) {
        if (s == null) {
            return;
        }
        try {
            for (String pair : s.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    p.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                }
            }
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "bad encoding");
        }
    }

    private static String opt(Map<String, List<String>> p, String key) {
        List<String> values = p.get(key);
        return values == null ? null : values.get(0);
    }

    private static String present(Map<String, List<String>> p, String key) {
        String value = opt(p, key);
        if (value == null) {
            throw new Fail(400, "missing parameter: " + key);
        }
        return value;
    }

    private static String req(Map<String, List<String>> p, String key) {
        String value = present(p, key);
        if (value.isEmpty()) {
            throw new Fail(400, "missing parameter: " + key);
        }
        return value;
    }

    private static int num(Map<String, List<String>> p, String key, int fallback) {
        String value = opt(p, key);
        try {
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "not a number: " + key);
        }
    }

    private static Object number(String s) {
        try {
            return s.matches("-?\\d+") ? (Object) Long.valueOf(s) : Double.valueOf(s);
        } catch (NumberFormatException e) {
            throw new Fail(400, "not a number: " + s);
        }
    }

    private static Set<String> split(String s) {
        Set<String> out = new LinkedHashSet<>();
        if (s != null) {
            for (String part : s.split(",")) {
                if (!part.isBlank()) {
                    out.add(part.trim().toLowerCase());
                }
            }
        }
        return out;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : List.of();
    }

    /** Minimal JSON: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            if (j.i < s.length()) {
                throw j.error();
            }
            return v;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at offset " + i);
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean skip(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!skip(c)) {
                throw error();
            }
        }

        private Object value() {
            ws();
            if (skip('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (skip('}')) {
                    return m;
                }
                do {
                    String key = string();
                    expect(':');
                    m.put(key, value());
                } while (skip(','));
                expect('}');
                return m;
            }
            if (skip('[')) {
                List<Object> l = new ArrayList<>();
                if (skip(']')) {
                    return l;
                }
                do {
                    l.add(value());
                } while (skip(','));
                expect(']');
                return l;
            }
            if (i < s.length() && s.charAt(i) == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            if (start == i) {
                throw error();
            }
            String n = s.substring(start, i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c != '\\' || i >= s.length()) {
                    b.append(c);
                    continue;
                }
                c = s.charAt(i++);
                switch (c) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: b.append(c);
                }
            }
            throw error();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map<?, ?> m) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    b.append(sep);
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof Collection<?> c) {
                b.append('[');
                String sep = "";
                for (Object o : c) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String str) {
                quote(str, b);
            } else {
                b.append(v);
            }
        }

        private static void quote(String str, StringBuilder b) {
            b.append('"');
            for (char c : str.toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }
}
