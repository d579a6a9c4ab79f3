/*
 * StubServer: a stand-in for this app's backend. It is NOT the real server.
 *
 * It is for development and tests only and listens on 127.0.0.1 alone. Every answer is computed
 * from its data file (read once at start, default stubs/server/data/backend.json) and from what
 * the request sends (path, ?l= language, body). There are no canned replies. Ratings posted to
 * classp are kept in memory only, and the data file is never written.
 *
 * The API is what the app's callers expect (GeoAsyncTask and the screens that read its answers).
 * Each JSON call is answered with HTTP 200 and {"status":1,"result":...} or
 * {"status":0,"error":{"code":N,"extra":...}}. Paths come after /api/, any method:
 *   appdata/syncbasic/?l=LANG            {"spot":{"p_<id>":n},"regs":[..],"wpois":[..],"wlovs":[..]}
 *                                         (a language it does not hold, or no l, gives error code 3
 *                                         with extra = JSON array of the held language codes)
 *   appdata/langs/                       [{"c":code,"l":label}]
 *   appdata/<id>/wcellar/?l=LANG         one wine cellar
 *   appdata/<id>/classp/  body {"v":1..5} records a rating; result {"ucc":count,"uct":total}
 *   appdata/<id>/wlposts/?l=LANG         a wine lover's posts
 *   appdata/<id>/wlpost/?l=LANG          one post
 * On the non-sync calls an unknown language falls back to "en". Error codes: 3 unknown language
 * (sync only), 400 bad request (rating), 404 unknown id or path; extra is then a string.
 * A cellar with no ratings has "ucc" and "uct" null.
 * Pictures (plain GET, Picasso): /api/appdata/<id>/wcellarthumb/, /api/appdata/<id>/wloverthumb/
 * and every media path named in "ps" and "th" give a 64x48 PNG with one solid shape in a colour
 * of its own; anything else there is HTTP 404.
 * JSON bodies are pure ASCII (non-ASCII characters go out as JSON u-escapes), so any client charset reads them.
 *
 * Run: java -cp <classes> pt.cytafen.winetravel.stubserver.StubServer [port=8089] [data file]
 * Tests: StubServer s = StubServer.start(0); ... s.port() ... s.stop();
 */
package pt.cytafen.winetravel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    public static final String DEFAULT_DATA = "stubs/server/data/backend.json";
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer http;
    private final ExecutorService pool;
    private volatile boolean verbose;

    private final List<Map<String, Object>> langs, regions;
    private final Map<Long, Map<String, Object>> cellars = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> lovers = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> posts = new LinkedHashMap<>();
    /** cellar id -> {count, total}; starts from the data file, grows with each rating. */
    private final Map<Long, long[]> ratings = new HashMap<>();
    /** normalised picture path -> index (picks colour and shape); png bytes made on demand. */
    private final Map<String, Integer> pictures = new LinkedHashMap<>();
    private final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();

    /** Starts on 127.0.0.1:port (0 = any free port) with the default data file, relative to the working dir. */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_DATA));
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        return new StubServer(port, dataFile);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
        StubServer s = start(port, data);
        s.verbose = true;
        System.out.println("StubServer (stand-in backend) on http://127.0.0.1:" + s.port() + " with " + data.toAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private StubServer(int port, Path dataFile) throws IOException {
        Map<String, Object> data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        langs = (List<Map<String, Object>>) (Object) list(data.get("langs"));
        regions = (List<Map<String, Object>>) (Object) list(data.get("regions"));
        for (Object o : list(data.get("cellars"))) {
            Map<String, Object> c = (Map<String, Object>) o;
            long id = num(c.get("i"));
            cellars.put(id, c);
            ratings.put(id, new long[]{c.get("ucc") == null ? 0 : num(c.get("ucc")), c.get("uct") == null ? 0 : num(c.get("uct"))});
            picture("/api/appdata/" + id + "/wcellarthumb");
            for (Object p : list(c.get("ps"))) picture((String) p);
        }
        for (Object o : list(data.get("lovers"))) {
            Map<String, Object> l = (Map<String, Object>) o;
            lovers.put(num(l.get("i")), l);
            picture("/api/appdata/" + num(l.get("i")) + "/wloverthumb");
            for (Object po : list(l.get("posts"))) {
                Map<String, Object> p = (Map<String, Object>) po;
                posts.put(num(p.get("i")), p);
                if (p.get("th") != null) picture((String) p.get("th"));
            }
        }
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    private void picture(String path) { pictures.putIfAbsent(normalise(path), pictures.size()); }

    private static String normalise(String path) {
        List<String> segs = segments(path);
        return "/" + String.join("/", segs);
    }

    private static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            List<String> segs = segments(path);
            if (!segs.isEmpty() && segs.get(0).equals("api") && !isPicturePath(segs)) {
                String json;
                try {
                    Object result = api(segs.subList(1, segs.size()), query(ex.getRequestURI().getRawQuery()),
                            new String(body, StandardCharsets.UTF_8));
                    json = Json.write(map("status", 1, "result", result));
                } catch (ApiError e) {
                    json = Json.write(map("status", 0, "error", map("code", e.code, "extra", e.extra)));
                }
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.US_ASCII));
            } else {
                String picture = normalise(path);
                Integer idx = pictures.get(picture);
                if (idx == null) {
                    code = 404;
                    send(ex, 404, "text/plain; charset=utf-8", ("no picture at " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/png", pngCache.computeIfAbsent(picture, k -> png(idx)));
                }
            }
        } catch (RuntimeException e) {
            code = 500;
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
            ex.close();
        }
    }

    private static boolean isPicturePath(List<String> segs) {
        return segs.size() == 4 && (segs.get(3).equals("wcellarthumb") || segs.get(3).equals("wloverthumb"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---------------------------------------------------------------- API

    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        final Object extra;
        ApiError(int code, Object extra) { super(String.valueOf(extra), null, false, false); this.code = code; this.extra = extra; }
    }

    private Object api(List<String> s, Map<String, String> q, String body) throws ApiError {
        String where = "/api/" + String.join("/", s) + "/";
        if (s.size() == 2 && s.get(0).equals("appdata") && s.get(1).equals("syncbasic")) return sync(q.get("l"));
        if (s.size() == 2 && s.get(0).equals("appdata") && s.get(1).equals("langs")) return langsList();
        if (s.size() != 3 || !s.get(0).equals("appdata")) throw new ApiError(404, "unknown path " + where);
        long id;
        try {
            id = Long.parseLong(s.get(1));
        } catch (NumberFormatException e) {
            throw new ApiError(404, "not an id: '" + s.get(1) + "' in " + where);
        }
        String lang = heldLang(q.get("l")) ? q.get("l") : "en";
        switch (s.get(2)) {
            case "wcellar": return cellar(id, lang);
            case "classp": return rate(id, body);
            case "wlposts": return loverPosts(id, lang);
            case "wlpost": return post(id, lang);
            default: throw new ApiError(404, "unknown path " + where);
        }
    }

    private boolean heldLang(String l) {
        for (Map<String, Object> m : langs) if (m.get("c").equals(l)) return true;
        return false;
    }

    private List<Object> langsList() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : langs) out.add(map("c", m.get("c"), "l", m.get("l")));
        return out;
    }

    private Object sync(String lang) throws ApiError {
        if (lang == null || !heldLang(lang)) {
            List<Object> codes = new ArrayList<>();
            for (Map<String, Object> m : langs) codes.add(m.get("c"));
            throw new ApiError(3, codes);
        }
        Map<String, Object> spot = new LinkedHashMap<>();
        List<Object> regs = new ArrayList<>(), wpois = new ArrayList<>(), wlovs = new ArrayList<>();
        for (Map<String, Object> r : regions) regs.add(map("i", r.get("i"), "t", tx(r.get("t"), lang), "c", r.get("c")));
        for (Map.Entry<Long, Map<String, Object>> e : cellars.entrySet()) {
            Map<String, Object> c = e.getValue();
            if (c.get("spot") != null) spot.put("p_" + e.getKey(), c.get("spot"));
            Map<String, Object> w = map("i", e.getKey(), "t", tx(c.get("t"), lang), "lat", c.get("lat"), "lon", c.get("lon"),
                    "reg", c.get("reg"), "a", tx(c.get("a"), lang));
            w.putAll(ratingOf(e.getKey()));
            wpois.add(w);
        }
        for (Map<String, Object> l : lovers.values()) wlovs.add(map("i", l.get("i"), "t", tx(l.get("t"), lang), "p", l.get("p")));
        return map("spot", spot, "regs", regs, "wpois", wpois, "wlovs", wlovs);
    }

    private Map<String, Object> ratingOf(long cellarId) {
        synchronized (ratings) {
            long[] r = ratings.get(cellarId);
            return r[0] == 0 ? map("ucc", null, "uct", null) : map("ucc", r[0], "uct", r[1]);
        }
    }

    private Object cellar(long id, String lang) throws ApiError {
        Map<String, Object> c = cellars.get(id);
        if (c == null) throw new ApiError(404, "no wine cellar with id " + id);
        List<Object> cts = new ArrayList<>();
        for (Object o : list(c.get("cts"))) {
            Map<?, ?> ct = (Map<?, ?>) o;
            cts.add(map("type", ct.get("type"), "value", ct.get("value")));
        }
        Map<String, Object> out = map("t", tx(c.get("t"), lang), "a", tx(c.get("a"), lang), "d", tx(c.get("d"), lang));
        out.putAll(ratingOf(id));
        out.putAll(map("lat", c.get("lat"), "lon", c.get("lon"), "cts", cts));
        out.putAll(links(c, lang));
        out.put("ps", new ArrayList<>(list(c.get("ps"))));
        return out;
    }

    private Map<String, Object> links(Map<String, Object> src, String lang) {
        List<Object> eas = new ArrayList<>();
        for (Object o : list(src.get("eas"))) {
            Map<?, ?> e = (Map<?, ?>) o;
            eas.add(map("u", e.get("u"), "t", tx(e.get("t"), lang)));
        }
        return map("lws", src.get("lws"), "lfb", src.get("lfb"), "lig", src.get("lig"), "eas", eas);
    }

    private Object rate(long id, String body) throws ApiError {
        if (!cellars.containsKey(id)) throw new ApiError(404, "no wine cellar with id " + id);
        Object parsed;
        try {
            parsed = Json.parse(body);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "body is not JSON: " + e.getMessage());
        }
        Object v = parsed instanceof Map ? ((Map<?, ?>) parsed).get("v") : null;
        if (!(v instanceof Long) || (Long) v < 1 || (Long) v > 5)
            throw new ApiError(400, "expected a body {\"v\":n} with n an integer from 1 to 5, got " + body);
        synchronized (ratings) {
            long[] r = ratings.get(id);
            r[0] += 1;
            r[1] += (Long) v;
        }
        return ratingOf(id);
    }

    private Object loverPosts(long id, String lang) throws ApiError {
        Map<String, Object> l = lovers.get(id);
        if (l == null) throw new ApiError(404, "no wine lover with id " + id);
        List<Object> out = new ArrayList<>();
        for (Object o : list(l.get("posts"))) {
            Map<?, ?> p = (Map<?, ?>) o;
            out.add(map("i", p.get("i"), "t", tx(p.get("t"), lang), "a", tx(p.get("a"), lang),
                    "dhs", p.get("dhs"), "dhe", p.get("dhe"), "th", p.get("th")));
        }
        return out;
    }

    private Object post(long id, String lang) throws ApiError {
        Map<String, Object> p = posts.get(id);
        if (p == null) throw new ApiError(404, "no post with id " + id);
        Map<String, Object> out = map("t", tx(p.get("t"), lang), "b", tx(p.get("b"), lang), "dhs", p.get("dhs"), "dhe", p.get("dhe"));
        out.putAll(links(p, lang));
        out.put("th", p.get("th"));
        return out;
    }

    /** A text in the data is a plain string or {lang: text}; missing languages fall back to "en". */
    private static Object tx(Object v, String lang) {
        if (!(v instanceof Map)) return v;
        Map<?, ?> m = (Map<?, ?>) v;
        return m.containsKey(lang) ? m.get(lang) : m.get("en");
    }

    // ---------------------------------------------------------------- small helpers

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<?> list(Object o) { return o == null ? new ArrayList<>() : (List<?>) o; }

    private static long num(Object o) { return ((Number) o).longValue(); }

    /** 64x48 PNG, light background and one solid shape; colour and shape come from the picture's index. */
    private static byte[] png(int index) {
        int w = 64, h = 48, colour = Color.HSBtoRGB((index * 0.618034f) % 1f, 0.75f, (index / 3) % 2 == 0 ? 0.85f : 0.6f) & 0xFFFFFF;
        int shape = index % 3;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = (x - 31.5) / 24, dy = (y - 23.5) / 18;
                boolean in = shape == 0 ? dx * dx + dy * dy <= 1
                        : shape == 1 ? Math.abs(dx) <= 1 && Math.abs(dy) <= 1
                        : dy >= -1 && dy <= 1 && Math.abs(dx) <= (dy + 1) / 2;
                img.setRGB(x, y, in ? colour : 0xF4F1EC);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Minimal JSON: parse gives Map (LinkedHashMap), List, String, Long, Double, Boolean, null. */
    static final class Json {
        private final String s;
        private int p;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.p != text.length()) throw j.err("trailing characters");
            return v;
        }

        private IllegalArgumentException err(String what) { return new IllegalArgumentException(what + " at " + p); }

        /**
         * Whitespace here is anything Character.isWhitespace accepts, which includes form feed and
         * vertical tab; strict JSON allows only space, tab, line feed and carriage return between
         * tokens.
         */
        private void ws() { while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++; }

        private boolean eat(char c) {
            ws();
            if (p < s.length() && s.charAt(p) == c) { p++; return true; }
            return false;
        }

        private void expect(char c) { if (!eat(c)) throw err("expected '" + c + "'"); }

        private Object value() {
            ws();
            if (p >= s.length()) throw err("unexpected end");
            char c = s.charAt(p);
            if (c == '{') {
                p++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do {
                    ws();
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (eat(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                p++;
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String lit : Arrays.asList("true", "false", "null"))
                if (s.startsWith(lit, p)) { p += lit.length(); return lit.equals("null") ? null : Boolean.valueOf(lit); }
            int start = p;
            while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) p++;
            String n = s.substring(start, p);
            if (n.isEmpty()) throw err("unexpected '" + c + "'");
            try {
                // A leading zero or plus sign still parses here, unlike in strict JSON, which
                // rejects both. For example, "007" matches the integer pattern and gives Long 7,
                // and "+1" falls through to Double.valueOf and gives 1.0.
                return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
            } catch (NumberFormatException e) {
                throw err("bad number '" + n + "'");
            }
        }

        private String string() {
            if (p >= s.length() || s.charAt(p) != '"') throw err("expected a string");
            p++;
            StringBuilder b = new StringBuilder();
            while (true) {
                if (p >= s.length()) throw err("unterminated string");
                char c = s.charAt(p++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                if (p >= s.length()) throw err("unterminated string");
                char e = s.charAt(p++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (p + 4 > s.length()) throw err("bad \\u escape");
                        b.append((char) Integer.parseInt(s.substring(p, p + 4), 16));
                        p += 4;
                        break;
                    // An escape letter not listed above passes through as itself, so "\q" reads as
                    // "q"; strict JSON accepts only the escapes after a backslash that are shown
                    // here.
                    default: b.append(e); // \" \\ \/
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20 || c > 0x7E) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof Collection) {
                b.append('[');
                boolean first = true;
                for (Object o : (Collection<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(o, b);
                }
                b.append(']');
            } else {
                b.append(v); // null, Boolean, Long, Integer, Double
            }
        }
    }
}
