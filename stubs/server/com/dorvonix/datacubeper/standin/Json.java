// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Hand-written JSON: the response envelope and a small writer. */
public final class Json {
    private Json() {}

    public static final String OK = "0000";
    public static final String FAIL = "0001";

    /** {"respCode":"0000","respDesc":"成功","respData":respData} */
    public static String ok(Object respData) { return ok(respData, "成功"); }

    public static String ok(Object respData, String desc) {
        return write(obj("respCode", OK, "respDesc", desc, "respData", respData));
    }

    /** {"respCode":"0001","respDesc":desc} */
    public static String err(String desc) { return err(FAIL, desc); }

    public static String err(String code, String desc) {
        return write(obj("respCode", code, "respDesc", desc));
    }

    /** A paged list: the ok envelope plus a top-level "count_page". */
    public static String page(Object respDataArray, int countPage) {
        return write(obj("respCode", OK, "respDesc", "成功", "respData", respDataArray, "count_page", countPage));
    }

    /** The rows of the 1-based page of the given size; none for a page before the first or past the last. */
    public static <T> List<T> slice(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        return page < 1 || from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** How many pages of the given size the rows fill. */
    public static int countPage(int total, int size) { return (total + size - 1) / size; }

    /** An ordered map from alternating keys and values. */
    public static Map<String, Object> obj(Object... keyValues) {
        if (keyValues.length % 2 != 0) throw new IllegalArgumentException("odd number of key/values");
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        return m;
    }

    public static List<Object> list(Object... items) { return new ArrayList<>(Arrays.asList(items)); }

    /** Writes Map, Iterable, array, String, Number, Boolean and null; anything else as its toString(). */
    public static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(v, sb);
        return sb.toString();
    }

    private static void write(Object v, StringBuilder sb) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : v.toString());
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append('}');
        } else if (v instanceof Iterable) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Iterable<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(o, sb);
            }
            sb.append(']');
        } else if (v.getClass().isArray()) {
            sb.append('[');
            for (int i = 0, n = Array.getLength(v); i < n; i++) {
                if (i > 0) sb.append(',');
                write(Array.get(v, i), sb);
            }
            sb.append(']');
        } else {
            quote(v.toString(), sb);
        }
    }

    private static void quote(String s, StringBuilder sb) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}
