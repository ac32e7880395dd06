/*
 * Stand-in for the app's backend server: a small HTTP server on the JDK's com.sun.net.httpserver.
 * It answers POST/GET /api/index/<name> (and /index/<name>) through Api, and serves the files its
 * data names: placeholder PNGs, game APKs (with Range support), uploaded avatars and H5 game pages.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class BackendServer {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        api = new Api("http://127.0.0.1:" + http.getAddress().getPort());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this phone for this type (reg/update/bind/unbind), or null. */
    public String smsCode(String phone, String type) {
        return api.lastSms(phone, type);
    }

    /** A game's download counter (click_num, down_num or install_num), by id or game_ver_id. */
    public int counter(String game, String name) {
        return api.counter(game, name);
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in running at " + server.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher m = Pattern.compile("^(?:/api)?/index/([A-Za-z0-9_]+)/?$").matcher(path);
            if (m.matches()) {
                apiCall(ex, m.group(1));
            } else if (path.matches("/files/img/[\\w.-]+\\.png")) {
                send(ex, png(path.substring(path.lastIndexOf('/') + 1)), "image/png");
            } else if (path.startsWith("/files/apk/") || path.equals("/files/update.apk")) {
                int size = api.apkSize(path);
                if (size < 0) {
                    text(ex, 404, "text/plain", "not found");
                } else {
                    send(ex, bytes(path, size), "application/vnd.android.package-archive");
                }
            } else if (path.startsWith("/files/face/")) {
                byte[] face = api.face(path.substring("/files/face/".length()));
                if (face == null) {
                    text(ex, 404, "text/plain", "not found");
                } else {
                    send(ex, face, "image/png");
                }
            } else if (path.startsWith("/files/h5/")) {
                String page = api.h5Page(path);
                text(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "not found" : page);
            } else {
                text(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            text(ex, 500, "text/plain", "server error");
        } finally {
            ex.close();
        }
    }

    private void apiCall(HttpExchange ex, String name) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        form(p, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type, p, files);
        } else if (type.toLowerCase().contains("json") && body.length > 0) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                    .getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            form(p, new String(body, StandardCharsets.UTF_8));
        }
        String token = ex.getRequestHeaders().getFirst("TOKEN");
        if (token == null || token.isEmpty()) {
            token = p.get("token");
        }
        JsonObject out = new JsonObject();
        int status = 200;
        try {
            JsonElement data = api.call(name, p, files, token);
            if (data == null) {
                status = 404;
                throw new Api.Fail("接口不存在：" + name);
            }
            out.addProperty("code", 1);
            out.addProperty("info", "ok");
            out.add("data", api.abs(data));
        } catch (Api.Fail f) {
            out.addProperty("code", 0);
            out.addProperty("info", f.getMessage());
            out.addProperty("data", "");
        }
        text(ex, status, "application/json; charset=utf-8", GSON.toJson(out));
    }

    private static void form(Map<String, String> p, String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            if (!k.isEmpty()) {
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    /** Parses multipart/form-data: text parts go to p, parts with a filename to files. */
    private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) {
            return;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher n = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers);
            if (!n.find()) {
                continue;
            }
            byte[] raw = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.toLowerCase().contains("filename=")) {
                files.put(n.group(1), raw);
            } else {
                p.put(n.group(1), new String(raw, StandardCharsets.UTF_8));
            }
        }
    }

    private static void text(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Sends a whole file, or the part a "Range: bytes=a-b" header asks for (206). */
    private static void send(HttpExchange ex, byte[] data, String type) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Accept-Ranges", "bytes");
        int len = data.length;
        int from = 0;
        int to = len - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    from = Math.max(0, len - (int) Math.min(len, Long.parseLong(m.group(2))));
                } else {
                    from = (int) Math.min(Long.parseLong(m.group(1)), len);
                    if (!m.group(2).isEmpty()) {
                        to = (int) Math.min(Long.parseLong(m.group(2)), len - 1);
                    }
                }
                if (from >= len || from > to) {
                    h.set("Content-Range", "bytes */" + len);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
            }
        }
        int count = to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            h.set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, count);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data, from, count);
        }
    }

    /** A solid-colour PNG; the colour comes from the file name, the shape from its kind. */
    private byte[] png(String name) {
        return pngs.computeIfAbsent(name, n -> {
            int w = 96;
            int hgt = 96;
            if (n.contains("banner") || n.startsWith("ad_") || n.startsWith("eject")) {
                w = 360;
                hgt = 180;
            } else if (n.matches(".*_s\\d+\\.png")) {
                w = 180;
                hgt = 320;
            }
            float hue = (n.hashCode() & 0xffff) / 65536f;
            BufferedImage img = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(hue, 0.55f, 0.85f);
            for (int y = 0; y < hgt; y++) {
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            return encode(img);
        });
    }

    static byte[] encode(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Deterministic APK bytes: a zip-like "PK" head, then a pattern seeded by the path. */
    private static byte[] bytes(String path, int size) {
        byte[] b = new byte[size];
        int x = path.hashCode();
        for (int i = 0; i < size; i++) {
            x = x * 1103515245 + 12345;
            b[i] = (byte) (x >>> 16);
        }
        if (size >= 2) {
            b[0] = 'P';
            b[1] = 'K';
        }
        return b;
    }
}
