// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POS terminal: one application record per user (its forms, its photo slots, its status), the
 * POS fee as an unpaid order, the uploaded photos, a small table of bank branches, the terminal
 * record of an opened POS and its changes, and the lead form of another version.
 * <p>
 * Status ({@code tua_status}): -1 not a VIP; 0 filling in; 1 submitted, in audit; 2 passed;
 * 3 failed; 5 POS mailed; 6 POS-holding photo submitted; 7 opened; 62 photo refused. Only the
 * user's requests move it from 0 (or 3) to 1 and to 6; the audit itself is the staff's, so tests
 * set the other values on the record ({@link #record(User)}).
 */
public final class PosRoutes {
    private PosRoutes() {}

    private static final String RECORD = "pos.record", FEE = "pos.fee", LEAD = "pos.lead", SETTLE = "pos.settle_change";
    /** The POS application fee in yuan. */
    public static final String PRICE = "99.00";
    /** Every key the screens read from check_apply_info; absent ones are answered as null. */
    private static final String[] KEYS = {"recive_name", "recive_phone", "recive_addr", "faren_name",
            "faren_certificate_number", "faren_phone", "recive_province", "recive_city", "recive_manage_addr",
            "nonsupport_area_str", "account_number", "account_bank_name", "deposit_bank", "deposit_province",
            "deposit_city", "tua_cnaps", "identity_card_img", "bank_card_img", "pos_img", "audit_failure_note",
            "tua_content", "kd_company", "kd_number", "email"};
    /** Bank branches: bank, province, city, branch name, cnaps code. */
    private static final String[][] BRANCHES = {
            {"中国银行", "广东省", "广州市", "中国银行广州天河支行", "104581003041"},
            {"中国银行", "广东省", "广州市", "中国银行广州越秀支行", "104581003067"},
            {"中国银行", "广东省", "深圳市", "中国银行深圳福田支行", "104584000183"},
            {"招商银行", "广东省", "广州市", "招商银行广州天河城支行", "308581002086"},
            {"建设银行", "北京市", "北京市", "建设银行北京西单支行", "105100000017"},
            {"工商银行", "广东省", "广州市", "工商银行广州第一支行", "102581000013"}};

    public static void register(StandInServer s) {
        s.route("API_PSNL/pos/check_apply_status", req -> {
            User u = req.requireUser();
            Map<String, Object> r = record(u);
            return Json.ok(Json.obj("tua_status", u.vip ? r.get("tua_status") : -1, "VIP_status", u.vip ? "1" : "0",
                    "identify_status", u.verified ? "1" : "0", "truename", u.trueName, "tua_content", r.get("tua_content")));
        });
        s.route("API_PSNL/pos/check_apply_info", req -> {
            Map<String, Object> r = record(req.requireUser()), data = new LinkedHashMap<>();
            for (String k : KEYS) data.put(k, r.get(k));
            return Json.ok(data);
        });
        s.route("API_PSNL/pos/apply_info_mail", req -> save(req, "recive_name", "recive_phone", "recive_addr"));
        s.route("API_PSNL/pos/apply_info_terminal", req -> {
            String[] region = AccountRoutes.trim(req.field("region")).split("-");
            if (region.length != 2 || region[0].isEmpty() || region[1].isEmpty() || region[0].equals("null")) {
                throw new Refusal("请选择商户所在地区");
            }
            String answer = save(req, "faren_name", "faren_certificate_number", "faren_phone", "manage_addr");
            Map<String, Object> r = record(req.user());
            r.put("recive_manage_addr", r.remove("manage_addr"));
            r.put("recive_province", region[0]);
            r.put("recive_city", region[1]);
            return answer;
        });
        s.route("API_PSNL/pos/apply_info_deposit", req -> save(req, "account_number", "account_bank_name",
                "deposit_bank", "deposit_province", "deposit_city", "tua_cnaps"));
        s.route("API_PSNL/pos/apply_info_idcard", req -> photos(req, "identity_card_img", 0, "front", "back"));
        s.route("API_PSNL/pos/apply_info_holding_idcard", req -> photos(req, "identity_card_img", 2, "front"));
        s.route("API_PSNL/pos/apply_info_bcard", req -> photos(req, "bank_card_img", 0, "front", "back"));
        s.route("API_PSNL/pos/apply_info_holding_bcard", req -> photos(req, "bank_card_img", 2, "front", "back"));
        s.route("API_PSNL/pos/holding_pos", req -> {
            String answer = save(req, "pos_img");
            record(req.user()).put("tua_status", 6);
            return answer;
        });
        s.route("API_PSNL/upload/tua_upload_file", req -> {
            req.requireUser();
            Upload file = req.upload("upload_file");
            if (file == null || file.bytes.length == 0) throw new Refusal("请选择上传的图片");
            return Json.ok(Json.obj("url", req.server().keep(file)), "上传成功");
        });
        s.route("API_PSNL/pos/change_apply_status", req -> {
            Map<String, Object> r = record(req.requireUser());
            int status = (Integer) r.get("tua_status");
            if (status != 0 && status != 3) throw new Refusal("申请已提交");
            for (String k : new String[]{"recive_name", "recive_phone", "recive_addr", "faren_name",
                    "faren_certificate_number", "faren_phone", "recive_province", "recive_city", "recive_manage_addr",
                    "account_number", "deposit_bank", "tua_cnaps"}) {
                if (r.get(k) == null) throw new Refusal("资料尚未填写完整");
            }
            List<String> ids = slots(r, "identity_card_img"), banks = slots(r, "bank_card_img");
            if (ids.get(0).isEmpty() || ids.get(1).isEmpty() || ids.get(2).isEmpty() || banks.get(0).isEmpty() || banks.get(1).isEmpty()) {
                throw new Refusal("照片尚未上传完整");
            }
            r.put("tua_status", 1);
            return Json.ok(null, "提交成功");
        });
        s.route("API_PSNL/pos/deduct_apply_price", req -> {
            User u = req.requireUser();
            Billing.Order order = req.server().billing().order((String) u.data.get(FEE));
            if (order == null) {
                order = req.server().billing().newOrder(u, "pos_fee", PRICE);
                u.data.put(FEE, order.no);
            }
            if (!order.isPaid()) throw new Refusal("0002", "余额不足");
            return Json.ok(null, "支付成功");
        });
        s.route("API_PSNL/pos/kd_info", req -> {
            Map<String, Object> r = record(req.requireUser());
            return Json.ok(Json.obj("kd_company", r.get("kd_company"), "kd_number", r.get("kd_number")));
        });
        s.route("API_PSNL/pos/bank_branch", req -> {
            String bank = req.field("bank_name"), province = req.field("deposit_province"), city = req.field("deposit_city");
            List<Object> rows = new ArrayList<>();
            for (String[] b : BRANCHES) {
                if (b[0].equals(bank) && b[1].equals(province) && b[2].equals(city)) {
                    rows.add(Json.obj("bank_name", b[3], "bank_cnaps", b[4]));
                }
            }
            if (rows.isEmpty()) throw new Refusal("该地区暂无此银行的支行");
            return Json.ok(rows);
        });
        s.route("API_PSNL/pos/pos_info", req -> Json.ok(posInfo(req.requireUser())));
        s.route("API_PSNL/pos/change_phone", req -> change(req, "faren_phone"));
        s.route("API_PSNL/pos/change_email", req -> change(req, "email"));
        s.route("API_PSNL/pos/change_settle", req -> {
            User u = req.requireUser();
            if (!opened(record(u))) throw new Refusal("尚未开通终端");
            Map<String, Object> change = new LinkedHashMap<>();
            for (String k : new String[]{"account_number", "account_bank_name", "deposit_bank", "deposit_province",
                    "deposit_city", "tua_cnaps", "bank_card_img", "holding_bcard_img"}) {
                String v = AccountRoutes.trim(req.field(k));
                if (v.isEmpty() || v.startsWith(",") || v.endsWith(",")) throw new Refusal("尚有信息没有填写");
                change.put(k, v);
            }
            u.data.put(SETTLE, change);
            return Json.ok(null, "提交成功，请等待审核");
        });
        s.route("API_PSNL/pos/check_terminal", req -> {
            if (req.requireUser().data.containsKey(LEAD)) throw new Refusal("您已提交过申请，请等待联系");
            return Json.ok(null, "可以申请");
        });
        s.route("API_PSNL/pos/terminal_apply", req -> {
            User u = req.requireUser();
            Map<String, Object> lead = new LinkedHashMap<>();
            for (String k : new String[]{"contactsName", "contactsTel", "contactsProvince", "contactsCity", "contactsWechat", "remarks"}) {
                String v = AccountRoutes.trim(req.field(k));
                if (v.isEmpty() && k.startsWith("contacts") && !k.equals("contactsWechat")) throw new Refusal("尚有信息没有填写");
                if (!v.isEmpty()) lead.put(k, v);
            }
            u.data.put(LEAD, lead);
            return Json.ok(null, "申请成功，我们会尽快联系您");
        });
    }

    /** The user's application record (made on first use, status 0). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> record(User u) {
        return (Map<String, Object>) u.data.computeIfAbsent(RECORD, k -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("tua_status", 0);
            return r;
        });
    }

    /** Stores the named non-empty fields on the record; refuses when one is missing. */
    private static String save(Req req, String... names) {
        Map<String, Object> r = record(req.requireUser());
        for (String n : names) {
            if (AccountRoutes.trim(req.field(n)).isEmpty()) throw new Refusal("尚有信息没有填写");
        }
        for (String n : names) r.put(n, req.field(n).trim());
        return Json.ok(null, "保存成功");
    }

    /** Puts the named photo paths into the comma list of four slots, from the given slot on. */
    private static String photos(Req req, String key, int from, String... names) {
        Map<String, Object> r = record(req.requireUser());
        List<String> slots = slots(r, key);
        for (String n : names) {
            if (AccountRoutes.trim(req.field(n)).isEmpty()) throw new Refusal("请先上传照片");
        }
        for (int i = 0; i < names.length; i++) slots.set(from + i, req.field(names[i]).trim());
        r.put(key, String.join(",", slots));
        return Json.ok(null, "保存成功");
    }

    private static List<String> slots(Map<String, Object> r, String key) {
        List<String> slots = new ArrayList<>(Arrays.asList("", "", "", ""));
        Object v = r.get(key);
        if (v != null) {
            String[] parts = ((String) v).split(",", -1);
            for (int i = 0; i < parts.length && i < 4; i++) slots.set(i, parts[i]);
        }
        return slots;
    }

    private static boolean opened(Map<String, Object> r) {
        Object status = r.get("tua_status");
        return Integer.valueOf(7).equals(status) || Integer.valueOf(61).equals(status);
    }

    /** The terminal record: numbers exist once the POS is opened; the rest comes from the application. */
    private static Map<String, Object> posInfo(User u) {
        Map<String, Object> r = record(u);
        boolean open = opened(r);
        String no = String.format("%08d", Integer.parseInt(u.id));
        return Json.obj("terminal_number", open ? "M" + no : null, "terminal_number_lias", open ? "T" + no : null,
                "faren_name", r.get("faren_name"), "faren_certificate_type", "身份证",
                "faren_certificate_number", r.get("faren_certificate_number"), "faren_phone", r.get("faren_phone"),
                "tua_province", r.get("recive_province"), "tua_city", r.get("recive_city"),
                "tua_manage_addr", r.get("recive_manage_addr"), "account_name", u.trueName,
                "account_number", r.get("account_number"), "tu_bank", r.get("account_bank_name"),
                "deposit_province", r.get("deposit_province"), "deposit_city", r.get("deposit_city"),
                "deposit_bank", r.get("deposit_bank"), "cnaps", r.get("tua_cnaps"), "email", r.get("email"));
    }

    private static String change(Req req, String name) {
        Map<String, Object> r = record(req.requireUser());
        if (!opened(r)) throw new Refusal("尚未开通终端");
        String answer = save(req, name);
        return answer.replace("保存成功", "变更成功");
    }
}
