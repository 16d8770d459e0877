// Stand-in for the app's backend (not available): a small HTTP server speaking the protocol of
// com.valdadex.android.core.MscHttp / core.http.HttpRequests. POST .../api.php with the form field
// "p" = {"m":{"<api_name>":{params},...},"uid":..,"session":..} answers
// {"<api_name>":{"error":0,"msg":"","data":...}} for each name; GET .../app/api/<file>.json answers
// the static files the app fetches; /upload/... stores and serves files; /img/... serves a small
// generated picture for the images that the seed data names. Every answer comes from the Store.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {
    /** API name to handler; each area class adds its names in register(). */
    public final Map<String, Api> apis = new HashMap<>();
    /** Static file name under app/api/ to the API name that keys its answer. */
    public final Map<String, String> statics = new HashMap<>();
    public final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private int uploads;

    private StubServer(Store store, int port) throws IOException {
        this.store = store;
        AppApis.register(this);
        RecipeApis.register(this);
        PaiApis.register(this);
        UserApis.register(this);
        MenuApis.register(this);
        MessageApis.register(this);
        UploadApis.register(this);
        SolvalorApis.register(this);
        SolvalorUserApis.register(this);
        SolvalorPaiApis.register(this);
        SolvalorShopApis.register(this);
        SolvalorUploadApis.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the port (0 for a free one) with a fresh store loaded from seed.json. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(Store.loadSeed(), port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(server.url());
        System.out.println("push port " + PushServer.start(server.store, 0).port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.endsWith("/app/index.php")) {
                Form form = new Form(ex);
                Map<String, String> urls = new HashMap<>();
                for (Map.Entry<String, byte[]> f : form.fileParts.entrySet()) urls.put(f.getKey(), save(form.fileNames.get(f.getKey()), f.getValue()));
                String xml;
                synchronized (store) { xml = JallafenApis.answer(store, form.fields, urls, host(ex)); }
                reply(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/api.php")) {
                Form form = new Form(ex);
                reply(ex, 200, "application/json", answer(form, host(ex), ex.getRemoteAddress().getAddress().getHostAddress()).getBytes(StandardCharsets.UTF_8));
            } else if (path.contains("/app/api/") && path.endsWith(".json")) {
                String file = path.substring(path.lastIndexOf('/') + 1);
                String key = statics.get(file);
                if (key == null) {
                    reply(ex, 404, "text/plain", bytes("no such file"));
                } else {
                    Api api = apis.containsKey(file) ? apis.get(file) : apis.get(key);
                    JSONObject out = new JSONObject(true);
                    out.put(key, run(key, api, new Call(store, null, null, new HashMap<>())));
                    reply(ex, 200, "application/json", absolute(out, host(ex)).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/upload/") && !method.equals("GET")) {
                Form form = new Form(ex);
                byte[] data = form.fileParts.isEmpty() ? form.body : form.fileParts.values().iterator().next();
                String stored = path.length() > "/upload/".length() ? path : save("file", data);
                store.files.put(stored, data);
                reply(ex, 200, "text/plain", bytes(host(ex) + stored));
            } else if (store.files.containsKey(path) || store.files.containsKey("/upload" + path)) {
                // A file sent to /upload/<key> is also served at /<key>, the path of the cloud URL the app builds.
                byte[] data = store.files.containsKey(path) ? store.files.get(path) : store.files.get("/upload" + path);
                reply(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
            } else if (path.startsWith("/img/")) {
                reply(ex, 200, "image/png", picture(path));
            } else {
                reply(ex, 404, "text/plain", bytes("not found"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", bytes(String.valueOf(e)));
        }
    }

    /** Answers every API name of "m", asked from the address from. */
    String answer(Form form, String host, String from) {
        JSONObject p = JSON.parseObject(form.fields.getOrDefault("p", "{}"));
        Map<String, String> fileUrls = new HashMap<>();
        for (Map.Entry<String, byte[]> f : form.fileParts.entrySet()) {
            String stored = save(form.fileNames.get(f.getKey()), f.getValue());
            fileUrls.put(f.getKey(), stored);
        }
        JSONObject m = p.getJSONObject("m");
        JSONObject out = new JSONObject(true);
        if (m != null) {
            for (String name : m.keySet()) {
                Object params = m.get(name);
                Call c = new Call(store, params instanceof JSONObject ? (JSONObject) params : null, p, fileUrls);
                c.from = from;
                out.put(name, run(name, apis.get(name), c));
            }
        }
        return absolute(out, host);
    }

    private JSONObject run(String name, Api api, Call c) {
        JSONObject r = new JSONObject(true);
        try {
            if (api == null) {
                System.err.println("stubserver: no handler for " + name);
                throw new Api.ApiError(-3, "未知接口");
            }
            Object data;
            synchronized (store) {
                data = api.call(c);
            }
            r.put("error", 0);
            r.put("msg", "");
            r.put("data", data);
        } catch (Api.ApiError e) {
            r.put("error", e.code);
            r.put("msg", e.getMessage());
        }
        return r;
    }

    private synchronized String save(String name, byte[] data) {
        String clean = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/upload/" + (++uploads) + "_" + clean;
        store.files.put(path, data);
        return path;
    }

    /** Stored paths ("/img/...", "/upload/...") go out as URLs of this server. */
    private static String absolute(JSONObject out, String host) {
        String json = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect);
        return json.replace("\"/img/", "\"" + host + "/img/").replace("\"/upload/", "\"" + host + "/upload/");
    }

    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (h == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : h);
    }

    /** A solid 64x64 PNG whose colour follows the name, so that pictures tell apart. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The form of a request: query string, urlencoded body or multipart parts. */
    static class Form {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, byte[]> fileParts = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final byte[] body;

        Form(HttpExchange ex) throws IOException {
            body = Store.readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            urlencoded(ex.getRequestURI().getRawQuery());
            if (type.startsWith("multipart/")) {
                multipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                urlencoded(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void urlencoded(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) fields.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }

        private void multipart(String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, sep, 0);
            while (at >= 0) {
                int start = at + sep.length + 2; // after the CRLF
                int next = indexOf(body, sep, start);
                if (next < 0 || start >= body.length) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attr(head, "name");
                String fileName = attr(head, "filename");
                if (fileName != null) {
                    fileParts.put(name, content);
                    fileNames.put(name, fileName);
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }

        private static String attr(String head, String key) {
            int i = head.indexOf(" " + key + "=\"");
            if (i < 0) i = head.indexOf(";" + key + "=\"");
            if (i < 0) return null;
            int from = i + key.length() + 3;
            return head.substring(from, head.indexOf('"', from));
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
