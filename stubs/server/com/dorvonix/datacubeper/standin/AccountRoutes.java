// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Accounts: sign up and log in, SMS codes, passwords, the bound phone, the profile and avatar,
 * real-name verification, the organisation's customer-service contacts, and the ID-card OCR
 * service (an outside service in the real app; here a plain stand-in at {@link #OCR_PATH}).
 */
public final class AccountRoutes {
    /** Path of the OCR stand-in (the app's string ocr_path). */
    public static final String OCR_PATH = "ocr/idcard";
    private static final Map<StandInServer, Map<String, List<Object>>> CONTACTS =
            Collections.synchronizedMap(new IdentityHashMap<>());

    private AccountRoutes() {}

    public static void register(StandInServer server) {
        Map<String, List<Object>> contacts = contacts(server);
        contacts.get("tel").add(Json.obj("tel", "4008001234", "name", "客服小王"));
        contacts.get("qq").add(Json.obj("qq", "800012345", "name", "在线客服"));
        contacts.get("wechat").add(Json.obj("wechat", server.keep(new Upload("wechat.png", qrPicture("wechat"))), "name", "客服微信"));
        server.route("API_PSNL/user/signup", req -> {
            String mobile = trim(req.field("user_mobile")), password = req.field("user_password");
            if (mobile.isEmpty()) throw new Refusal("请输入手机号");
            if (password == null || password.isEmpty()) throw new Refusal("请输入密码");
            if (server.users().byMobile(mobile) != null) throw new Refusal("该手机号已注册");
            User u = server.users().add(mobile, password, trim(req.field("user_nickname")), req.field("org_number"));
            u.referrer = trim(req.field("user_unique_code"));
            return Json.ok(session(u), "注册成功");
        });
        server.route("API_PSNL/user/login", req -> {
            User u = server.users().byMobile(trim(req.field("user_mobile")));
            if (u == null) throw new Refusal("该手机号未注册");
            if (!u.password.equals(req.field("user_password"))) throw new Refusal("密码错误");
            u.newKey();
            return Json.ok(session(u), "登录成功");
        });
        server.route("API_PSNL/user/sent_code", req -> {
            server.sendCode(mobile(req));
            return Json.ok(null, "验证码已发送");
        });
        // The forgotten-password code: the app compares it itself, so it comes back in respData.
        server.route("API_PSNL/user/getmobliecode", req -> {
            String mobile = mobile(req);
            if (server.users().byMobile(mobile) == null) throw new Refusal("该手机号未注册");
            return Json.ok(server.sendCode(mobile), "验证码已发送");
        });
        server.route("API_PSNL/user/check_phone_code", req -> {
            String mobile = mobile(req);
            if (!server.checkCode(mobile, req.field("user_mobile_code"))) throw new Refusal("验证码错误");
            if ("register".equals(req.field("doAction")) && server.users().byMobile(mobile) != null) {
                throw new Refusal("该手机号已注册");
            }
            return Json.ok(null, "验证成功");
        });
        server.route("API_PSNL/upload/setnewpsw_logout", req -> {
            User u = server.users().byMobile(mobile(req));
            if (u == null) throw new Refusal("该手机号未注册");
            u.password = password(req.field("password"));
            return Json.ok(null, "密码重置成功");
        });
        server.route("API_PSNL/user/setnewpsw", req -> {
            User u = req.requireUser();
            if (!u.password.equals(req.field("old_password"))) throw new Refusal("原密码错误");
            u.password = password(req.field("password"));
            return Json.ok(null, "密码修改成功");
        });
        server.route("API_PSNL/user/remobile_save", req -> {
            User u = req.requireUser();
            String mobile = trim(req.field("new_mobile"));
            if (mobile.isEmpty()) throw new Refusal("请输入手机号");
            if (server.users().byMobile(mobile) != null) throw new Refusal("该手机号已注册");
            u.mobile = mobile;
            return Json.ok(null, "绑定成功");
        });
        server.route("API_PSNL/user/info", req -> {
            User u = req.requireUser();
            User parent = null;
            for (User o : server.users().all()) if (!u.referrer.isEmpty() && u.referrer.equals(o.uniqueCode)) parent = o;
            if (!u.data.containsKey("qrcode")) u.data.put("qrcode", server.keep(new Upload("qr.png", qrPicture(u.uniqueCode))));
            return Json.ok(Json.obj("nickname", u.nickname, "user_mobil", u.mobile, "user_unique_code", u.uniqueCode,
                    "parent_name", parent == null ? null : parent.nickname, "avatar", url(server, u.avatar),
                    "user_role", u.vip ? "8" : "9", "user_qrcode_img", url(server, (String) u.data.get("qrcode")),
                    "VIP_status", u.vip ? "1" : "0", "identify_status", u.verified ? "1" : "0"));
        });
        server.route("API_PSNL/upload/upload_avatar", req -> {
            User u = req.requireUser();
            u.avatar = server.keep(upload(req, "avatar"));
            return Json.ok(url(server, u.avatar), "上传成功");
        });
        server.route("API_PSNL/upload/upload_identify", req -> {
            User u = req.requireUser();
            if (u.verified) throw new Refusal("已实名认证");
            Upload front = upload(req, "card_front"), back = upload(req, "card_back");
            u.data.put("identify_front_img", server.keep(front));
            u.data.put("identify_back_img", server.keep(back));
            return Json.ok(null, "上传成功");
        });
        server.route("API_PSNL/user/certification", req -> {
            User u = req.requireUser();
            if (!u.mobile.equals(req.field("user_mobile"))) throw new Refusal("手机号与账号不符");
            if (!server.checkCode(u.mobile, req.field("user_mobile_code"))) throw new Refusal("验证码错误");
            return certify(u, req);
        });
        server.route("API_PSNL/user/certification_v2", req -> certify(req.requireUser(), req));
        server.route("API_PSNL/user/identify", req -> {
            User u = req.requireUser();
            return Json.ok(Json.obj("status", u.verified ? 1 : 0, "truename", u.trueName, "id_card", u.idCard,
                    "identify_front_img", url(server, (String) u.data.get("identify_front_img")),
                    "identify_back_img", url(server, (String) u.data.get("identify_back_img"))));
        });
        server.route("API_PSNL/user/get_org_cs_contacts", req -> {
            req.requireUser();
            Map<String, Object> data = new LinkedHashMap<>();
            for (Map.Entry<String, List<Object>> e : contacts(server).entrySet()) {
                if (!e.getValue().isEmpty()) data.put(e.getKey(), e.getValue());
            }
            return Json.ok(data);
        });
        // The ID-card OCR service: a JSON body whose first "dataValue" is a base64 picture of the
        // card's face. It cannot read the picture: it answers fixed card fields with a number
        // derived from the picture's bytes, and refuses anything that is not a JPEG or PNG.
        server.route(OCR_PATH, req -> {
            Matcher m = Pattern.compile("\"dataValue\"\\s*:\\s*\"([^\"]*)\"").matcher(new String(req.body(), StandardCharsets.UTF_8));
            byte[] image;
            try {
                image = m.find() ? Base64.getMimeDecoder().decode(m.group(1).replace("\\n", "\n")) : new byte[0];
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            boolean jpeg = image.length > 2 && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8;
            boolean png = image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
            if (!jpeg && !png) throw new Refusal("图片无法识别");
            String num = String.format("1101011990010%05d", Math.floorMod(java.util.Arrays.hashCode(image), 100000));
            String card = Json.write(Json.obj("name", "张三", "sex", "男", "nationality", "汉", "birth", "19900101",
                    "address", "北京市东城区", "num", num));
            return Json.write(Json.obj("outputs", Json.list(Json.obj("outputValue", Json.obj("dataType", 50, "dataValue", card)))));
        });
    }

    /** The organisation's customer-service contacts by channel ("tel", "qq", "wechat"); each entry holds its value under the channel's key and a "name"; one of each from the start. */
    public static Map<String, List<Object>> contacts(StandInServer server) {
        return CONTACTS.computeIfAbsent(server, s -> {
            Map<String, List<Object>> m = Collections.synchronizedMap(new LinkedHashMap<>());
            for (String k : new String[]{"tel", "qq", "wechat"}) m.put(k, Collections.synchronizedList(new ArrayList<>()));
            return m;
        });
    }

    private static String certify(User u, Req req) {
        if (u.verified) throw new Refusal("已实名认证");
        String name = trim(req.field("true_name")), idCard = trim(req.field("id_card"));
        if (name.isEmpty()) throw new Refusal("请输入真实姓名");
        if (!idCard.matches("\\d{17}[\\dXx]")) throw new Refusal("身份证号格式错误");
        if (!u.data.containsKey("identify_front_img")) throw new Refusal("请先上传身份证照片");
        u.trueName = name;
        u.idCard = idCard;
        u.verified = true;
        return Json.ok(null, "认证成功");
    }

    static Object session(User u) {
        return Json.obj("user_id", u.id, "key", u.key, "user_mobile", u.mobile);
    }

    static String trim(String s) { return s == null ? "" : s.trim(); }

    private static String mobile(Req req) {
        String mobile = trim(req.field("user_mobile"));
        if (mobile.isEmpty()) throw new Refusal("请输入手机号");
        return mobile;
    }

    private static String password(String p) {
        if (p == null || p.isEmpty()) throw new Refusal("请输入密码");
        return p;
    }

    private static Upload upload(Req req, String name) {
        Upload u = req.upload(name);
        if (u == null || u.bytes.length == 0) throw new Refusal("请选择图片");
        return u;
    }

    /** The absolute address of a kept file, "" for none. */
    static String url(StandInServer server, String path) {
        return path == null || path.isEmpty() ? "" : server.baseUri() + path;
    }

    /**
     * A 25x25 black-and-white picture standing in for the QR code of the invite code: three
     * corner squares and cells from the code's SHA-256. It is a picture, not a scannable code.
     */
    static byte[] qrPicture(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            int n = 25, scale = 8;
            BufferedImage img = new BufferedImage((n + 2) * scale, (n + 2) * scale, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.setColor(Color.BLACK);
            for (int y = 0; y < n; y++) {
                for (int x = 0; x < n; x++) {
                    int fx = x < 7 ? x : x >= n - 7 ? x - (n - 7) : -1, fy = y < 7 ? y : y >= n - 7 ? y - (n - 7) : -1;
                    boolean on;
                    if (fx >= 0 && fy >= 0 && !(x >= n - 7 && y >= n - 7)) {
                        on = fx == 0 || fx == 6 || fy == 0 || fy == 6 || (fx >= 2 && fx <= 4 && fy >= 2 && fy <= 4);
                    } else {
                        int bit = (y * n + x) % (hash.length * 8);
                        on = (hash[bit / 8] >> (bit % 8) & 1) == 1;
                    }
                    if (on) g.fillRect((x + 1) * scale, (y + 1) * scale, scale, scale);
                }
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
