// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small working replacement of the app's server: routes decoded relative paths
 * ("API_PSNL/user/login") to {@link Route}s registered by one module per area, keeps all state
 * in memory, and serves uploaded files back under "files/...". Requests are handled one at a time.
 */
public class StandInServer {
    private static final String FILES = "files/";

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Users users = new Users();
    private final Billing billing = new Billing();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int fileCount;

    public StandInServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::exchange);
        // One line per area module:
        AccountRoutes.register(this);
        CardRoutes.register(this);
        ReportRoutes.register(this);
        WalletRoutes.register(this);
        HomeRoutes.register(this);
        PlanRoutes.register(this);
        ShareRoutes.register(this);
        PosRoutes.register(this);
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("Stand-in server at " + s.baseUri());
        Thread.currentThread().join();
    }

    public void start() { http.start(); }

    public void stop() { http.stop(0); }

    public int getPort() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:<port>/" */
    public String baseUri() { return "http://127.0.0.1:" + getPort() + "/"; }

    /** Registers a handler for a decoded relative path such as "API_PSNL/user/login". */
    public synchronized void route(String path, Route r) {
        if (routes.put(path, r) != null) throw new IllegalStateException("route registered twice: " + path);
    }

    public Users users() { return users; }

    /** The payment stand-in: orders stay unpaid. */
    public Billing billing() { return billing; }

    /** Keeps an uploaded file and returns its relative path ("files/3_avatar.jpg"), served at baseUri()+path. */
    public synchronized String keep(Upload u) {
        String name = u.filename == null || u.filename.isEmpty() ? "upload.jpg" : u.filename;
        String path = FILES + (++fileCount) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, u.bytes);
        return path;
    }

    /** "Sends" an SMS code: keeps a random 6-digit code for the phone, prints it, returns it. */
    public synchronized String sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, code);
        System.out.println("[SMS] " + mobile + " " + code);
        return code;
    }

    /** The last code sent to the phone, or null. */
    public synchronized String lastCode(String mobile) { return codes.get(mobile); }

    /** Whether the code is the last one sent to the phone (it stays valid for later calls). */
    public synchronized boolean checkCode(String mobile, String code) {
        return code != null && code.equals(codes.get(mobile));
    }

    private synchronized void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();             // decoded: %2F becomes "/"
            path = path.startsWith("/") ? path.substring(1) : path;
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith(FILES)) {
                serveFile(ex, path);
                return;
            }
            String body;
            Req req = null;
            try {
                req = new Req(this, ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
                Route r = routes.get(path);
                body = r == null ? Json.err("9999", "未知接口: " + path) : r.handle(req);
            } catch (Refusal e) {
                body = Json.err(e.code, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                body = Json.err("9998", "服务器错误: " + e);
            }
            log(ex.getRequestMethod() + " " + path + " " + (req == null ? "" : req.fields().toString())
                    + (req == null || req.uploads().isEmpty() ? "" : " files" + req.uploads().keySet())
                    + " -> " + body);
            send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes = files.get(path);
        log("GET " + path + " -> " + (bytes == null ? "404" : bytes.length + " bytes"));
        if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, contentType(path), bytes);
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        if (p.endsWith(".bmp")) return "image/bmp";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        return "image/jpeg";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void log(String line) {
        line = line.replace('\n', ' ');
        System.out.println("[stand-in] " + (line.length() > 200 ? line.substring(0, 200) + "…" : line));
    }
}
