// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Share and upgrade: the share figures and invite code, the members a user referred (by level, in
 * pages), activation codes, the VIP price, Alipay orders and their notify, the upgrade (proxy/OEM)
 * application. Orders stay unpaid unless test code marks them paid through the billing stand-in;
 * activation codes are bought, so codes are made only while the user has some left (a count only
 * test code raises, {@link #CODES}) and every code is refused at upgrade.
 */
public final class ShareRoutes {
    /** User.data key: how many activation codes the user may still make (an Integer). */
    public static final String CODES = "activationCodeCount";
    /** User.data key: the pending upgrade application (a map of its fields). */
    public static final String APPLY = "upgradeApply";
    /** User.data key: when the user joined, in seconds (kept on first listing). */
    static final String JOINED = "joinedAt";
    static final String VIP_PRICE = "198.00";

    private ShareRoutes() {}

    public static void register(StandInServer server) {
        server.route("API_PSNL/share/share_info", req -> {
            User u = req.requireUser();
            return Json.ok(Json.obj("userCommissions", u.commission.toPlainString(),
                    "userFenruns", u.fenruns.toPlainString(),
                    "userActivationCodeCount", codes(u),
                    "userRecommendCode", u.uniqueCode,
                    "commonMemberCount", members(server, u, false).size(),
                    "VipMemberCount", members(server, u, true).size()));
        });
        server.route("API_PSNL/share/activation", req -> {
            User u = req.requireUser();
            int left = codes(u);
            if (left <= 0) throw new Refusal("激活码数量不足，请先购买");
            u.data.put(CODES, left - 1);
            return Json.ok(String.format("%s%06d", u.uniqueCode, (int) (Math.random() * 1_000_000)), "生成成功");
        });
        server.route("API_PSNL/share/get_member_list", req -> {
            User u = req.requireUser();
            List<User> all = members(server, u, "VIP".equals(req.field("member_type")));
            int size = Math.max(1, parseInt(req.field("pageSize"), 20)), page = Math.max(1, parseInt(req.field("page"), 1));
            List<Object> rows = new ArrayList<>();
            for (User m : Json.slice(all, page, size)) {
                rows.add(Json.obj("username", m.mobile, "nickname", m.nickname, "truename", m.trueName,
                        "tel", m.mobile, "created_at", m.data.computeIfAbsent(JOINED, k -> System.currentTimeMillis() / 1000)));
            }
            return Json.ok(Json.obj("totalPages", Json.countPage(all.size(), size), "memberList", rows));
        });
        server.route("API_PSNL/user/upgrade_detail", req -> {
            User u = req.requireUser();
            return Json.ok(Json.obj("vip_status", u.vip ? 1 : 0, "upgrade_vip_price", VIP_PRICE,
                    "payment", Json.list(Json.obj("payment_code", "alipay"))));
        });
        server.route("API_PSNL/payment/create_order", req -> {
            User u = req.requireUser();
            String amount = AccountRoutes.trim(req.field("amount")), kind = AccountRoutes.trim(req.field("trade_type"));
            if (!"alipay".equals(req.field("payment_code"))) throw new Refusal("不支持的支付方式");
            if (kind.isEmpty() || amount.isEmpty()) throw new Refusal("订单信息不全");
            Billing.Order o = server.billing().newOrder(u, kind, amount);
            String info = "out_trade_no=" + o.no + "&amp;total_amount=" + amount + "&amp;subject=" + kind;
            return Json.ok(Json.obj("order_info", info, "out_trade_no", o.no));
        });
        server.route("API_PSNL/payment/order_notify", req -> {
            User u = req.requireUser();
            Billing.Order o = server.billing().order(req.field("out_trade_no"));
            if (o == null || !o.userId.equals(u.id)) throw new Refusal("订单不存在");
            if (!o.isPaid()) throw new Refusal("订单未支付");
            if ("upgrade".equals(o.kind)) u.vip = true;
            return Json.ok(null, "支付成功");
        });
        server.route("API_PSNL/payment/active_code_to_vip", req -> {
            req.requireUser();
            throw new Refusal("激活码无效");
        });
        server.route("API_PSNL/share/check_nickname", req -> {
            req.requireUser();
            return Json.ok(Json.list(Json.obj("key", "3", "value", "代理商")));
        });
        server.route("API_PSNL/share/upgrade_apply_state", req -> {
            if (req.requireUser().data.containsKey(APPLY)) throw new Refusal("您的申请正在审核中");
            return Json.ok(null);
        });
        server.route("API_PSNL/share/upgrade_apply", req -> {
            User u = req.requireUser();
            for (String f : new String[]{"apply_type", "username", "tel", "province", "city"}) {
                if (AccountRoutes.trim(req.field(f)).isEmpty()) throw new Refusal("尚有信息没有填写");
            }
            if (u.data.containsKey(APPLY)) throw new Refusal("您的申请正在审核中");
            u.data.put(APPLY, Map.copyOf(req.fields()));
            return Json.ok(null, "申请已提交，请等待审核");
        });
    }

    static int codes(User u) { return (Integer) u.data.getOrDefault(CODES, 0); }

    /** The users this user referred, VIP or not, in sign-up order. */
    static List<User> members(StandInServer server, User u, boolean vip) {
        List<User> list = new ArrayList<>();
        for (User m : server.users().all()) {
            if (m != u && u.uniqueCode.equals(m.referrer) && m.vip == vip) list.add(m);
        }
        return list;
    }

    static int parseInt(String s, int orElse) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return orElse;
        }
    }
}
