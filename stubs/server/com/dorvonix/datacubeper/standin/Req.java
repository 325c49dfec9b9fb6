// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request: its decoded path, its fields (query string, url-encoded form, or multipart text parts)
 * and its uploaded files (multipart file parts).
 */
public class Req {
    private final StandInServer server;
    private final String method;
    private final String path;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final byte[] body;

    Req(StandInServer server, String method, String path, String rawQuery, String contentType, byte[] body) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.body = body;
        parseForm(rawQuery);
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/")) {
            parseMultipart(body, param(contentType, "boundary"));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    public StandInServer server() { return server; }

    public String method() { return method; }

    /** The decoded relative path, e.g. "API_PSNL/user/login". */
    public String path() { return path; }

    /** The raw request body (e.g. a JSON document). */
    public byte[] body() { return body; }

    /** The named field, or null if absent. */
    public String field(String name) { return fields.get(name); }

    public Map<String, String> fields() { return Collections.unmodifiableMap(fields); }

    /** The named file part, or null if absent. */
    public Upload upload(String name) { return uploads.get(name); }

    public Map<String, Upload> uploads() { return Collections.unmodifiableMap(uploads); }

    /** The user named by the "user_id" field whose "key" field matches; null otherwise. */
    public User user() {
        User u = server.users().byId(field("user_id"));
        String key = field("key");
        return u != null && key != null && key.equals(u.key) ? u : null;
    }

    /** Like {@link #user()}, but refuses the request with "请先登录" when there is none. */
    public User requireUser() {
        User u = user();
        if (u == null) throw new Refusal("请先登录");
        return u;
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        if (boundary == null) return;
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes match
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (s.startsWith("--", start)) break;                 // closing delimiter
            start = s.indexOf("\r\n", start) + 2;
            int next = s.indexOf("\r\n" + delim, start);
            int headEnd = s.indexOf("\r\n\r\n", start);
            if (start < 2 || next < 0 || headEnd < 0 || headEnd > next) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = param(headers, "name"), filename = param(headers, "filename");
            if (name != null) {
                if (filename != null) uploads.put(name, new Upload(filename, content));
                else fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    /** A header parameter such as name="x" or boundary=y. */
    private static String param(String header, String name) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }
}
