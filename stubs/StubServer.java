// Stand-in for the app's four web servers (catalogue API, files, analytics, announcements), used for runs and tests on loopback.
// Start from the project root: java stubs/StubServer.java   (see stubs/README.md)
import com.sun.net.httpserver.*;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public class StubServer {
    static final Path DIR = Path.of("stubs");
    static final int DEFAULT_PAGE_SIZE = 10;
    record Video(Map<String, Object> fields, long published) {}
    static List<Video> videos = new ArrayList<>();                     // newest published first
    static final Map<String, String> videoQuality = new HashMap<>();    // catalogue file name -> 720p, 480p or 180p
    static Path analyticsLog = Path.of(System.getProperty("stub.analyticsLog", "target/stub-analytics.jsonl"));

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));  // the app turns dates into seconds in this zone
        for (Object o : (List<Object>) new Json(Files.readString(DIR.resolve("data/videos.json"))).parse()) {
            Map<String, Object> v = (Map<String, Object>) o;
            videos.add(new Video(v, fmt.parse((String) v.get("nod_published_date")).getTime() / 1000));
            for (Object name : (List<Object>) new Json((String) v.get("nod_video")).parse())
                if (name instanceof String n && n.matches(".*(720p|480p|180p)\\.mp4")) videoQuality.put(n, n.substring(n.length() - 8, n.length() - 4));
        }
        videos.sort(Comparator.comparingLong(Video::published).reversed());

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("stub.keystore", "stubs/stub-server.p12")))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        int httpPort = Integer.getInteger("stub.httpPort", 80), httpsPort = Integer.getInteger("stub.httpsPort", 443);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("stub: " + videos.size() + " videos; http 127.0.0.1:" + httpPort + ", https 127.0.0.1:" + httpsPort);
    }

    static void handle(HttpExchange ex) throws IOException {
        String host = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "").replaceFirst(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod(), note = "";
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        boolean allowed = host.equals("analytics.example") ? method.equals("POST") : method.equals("GET") || method.equals("HEAD");
        int status;
        try {
            status = !allowed ? send(ex, 405, "text/plain", "method not allowed") : switch (host) {
                case "video-portal.example" -> path.equals("/api") ? api(ex, q) : notFound(ex);
                case "files.videohub.example" -> files(ex, path, q);
                case "analytics.example" -> path.equals("/mobile-visitor") ? analytics(ex) : notFound(ex);
                case "announcements.example" -> announcement(ex, path);
                default -> notFound(ex);
            };
        } catch (RuntimeException e) {  // bad numbers, bad JSON, unknown page token, ".." in names
            note = " (" + e + ")";
            status = send(ex, 400, "text/plain", "bad request: " + e);
        }
        System.out.println(method + (ex instanceof HttpsExchange ? " https://" : " http://") + host + ex.getRequestURI() + " -> " + status + note);
        ex.close();
    }

    static int api(HttpExchange ex, Map<String, String> q) throws IOException {
        List<Video> page;
        String next = "null";
        if (q.containsKey("update_gt")) {
            long after = Long.parseLong(q.get("update_gt"));
            page = videos.stream().filter(v -> v.published() > after).toList();
        } else {
            int from = q.containsKey("page_next") ? Integer.parseInt(q.get("page_next")) : 0;
            int size = q.containsKey("page_size") ? Integer.parseInt(q.get("page_size")) : DEFAULT_PAGE_SIZE;
            if (from < 0 || from > videos.size()) throw new IllegalArgumentException("unknown page_next " + from);
            if (size < 1) throw new IllegalArgumentException("page_size must be positive");
            int to = Math.min(videos.size(), from + size);
            page = videos.subList(from, to);
            if (to < videos.size()) next = String.valueOf(to);
        }
        StringJoiner body = new StringJoiner(",", "{\"page_next\":" + json(next) + ",\"results\":[", "]}");
        page.forEach(v -> body.add(json(v.fields())));
        return send(ex, 200, "application/json; charset=utf-8", body.toString());
    }

    static int files(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.startsWith("/media/image/video/"))
            return sendFile(ex, DIR.resolve("files/image").resolve(safe(path.substring("/media/image/video/".length()))), "image/png");
        boolean download = path.equals("/download");
        String name;
        if (path.startsWith("/media/video/video/")) name = path.substring("/media/video/video/".length());
        else if (download && q.getOrDefault("filename", "").startsWith("/video/video/"))
            name = q.get("filename").substring("/video/video/".length());
        else return notFound(ex);
        Path f = DIR.resolve("files/video").resolve(safe(name));
        if (!Files.isRegularFile(f) && videoQuality.containsKey(name))
            f = DIR.resolve("files/video/placeholder_" + videoQuality.get(name) + ".mp4");
        if (download) ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        return sendFile(ex, f, "video/mp4");
    }

    static int analytics(HttpExchange ex) throws IOException {
        // Raw JSON array text, even though the app labels it application/x-www-form-urlencoded.
        Object body = new Json(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).parse();
        if (!(body instanceof List<?> rows)) throw new IllegalArgumentException("body is not a JSON array");
        List<String> lines = new ArrayList<>();
        for (Object row : rows) {
            if (!(row instanceof Map)) throw new IllegalArgumentException("array element is not an object");
            lines.add(json(row));
        }
        synchronized (StubServer.class) {
            Files.createDirectories(analyticsLog.toAbsolutePath().getParent());
            Files.write(analyticsLog, lines, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        System.out.println("analytics: received " + lines.size() + " rows, logged to " + analyticsLog);
        return send(ex, 200, "text/plain", String.valueOf(lines.size()));
    }

    static int announcement(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/");  // "", ORG, "mobile-version", "android", PKG.json
        if (p.length != 5 || !p[2].equals("mobile-version") || !p[3].equals("android") || !p[4].endsWith(".json"))
            return notFound(ex);
        return sendFile(ex, DIR.resolve("data/announcements").resolve(safe(p[1])).resolve(safe(p[4])), "application/json");
    }

    static String safe(String name) {
        if (name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\"))
            throw new IllegalArgumentException("bad name " + name);
        return name;
    }

    static int notFound(HttpExchange ex) throws IOException {
        return send(ex, 404, "text/plain", "not found");
    }
    static int sendFile(HttpExchange ex, Path f, String type) throws IOException {
        return Files.isRegularFile(f) ? send(ex, 200, type, Files.readAllBytes(f)) : notFound(ex);
    }
    static int send(HttpExchange ex, int status, String type, String body) throws IOException {
        return send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }
    static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {  // the server leaves an explicit Content-Length alone for HEAD
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
        return status;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
                  eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static String json(Object o) {
        if (o instanceof String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray())
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            return b.append('"').toString();
        }
        StringJoiner j;
        if (o instanceof Map<?, ?> m) {
            j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
        } else if (o instanceof List<?> l) {
            j = new StringJoiner(",", "[", "]");
            l.forEach(v -> j.add(json(v)));
        } else return String.valueOf(o);  // BigDecimal, Boolean, null
        return j.toString();
    }

    /** Minimal JSON reader: objects become LinkedHashMap, arrays ArrayList, numbers BigDecimal. */
    static final class Json {
        final String s;
        int i;
        Json(String s) { this.s = s; }
        Object parse() {
            Object v = value();
            if (skip() < s.length()) throw new IllegalArgumentException("trailing text at " + i);
            return v;
        }
        int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i;
        }
        boolean eat(char c) {
            boolean hit = skip() < s.length() && s.charAt(i) == c;
            if (hit) i++;
            return hit;
        }
        void expect(char c) {
            if (!eat(c)) throw new IllegalArgumentException("expected '" + c + "' at " + i);
        }

        Object value() {
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do { String k = string(); expect(':'); m.put(k, value()); } while (eat(','));
                expect('}');
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            if (skip() < s.length() && s.charAt(i) == '"') return string();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            return new BigDecimal(s.substring(start, i));  // NumberFormatException on anything else
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append(switch (e) { case 'b' -> '\b'; case 'f' -> '\f'; case 'n' -> '\n'; case 'r' -> '\r';
                    case 't' -> '\t'; default -> e; });
            }
            return b.toString();
        }
    }
}
