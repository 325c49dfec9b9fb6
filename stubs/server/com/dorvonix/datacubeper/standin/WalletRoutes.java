// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wallet: the money records of each user (pd_log_list), the Alipay account, withdrawals of
 * commission (to Alipay) and profit share (to the debit card) with their fee, card recharge as an
 * unpaid order, and the withdrawal and trading-record lists.
 */
public final class WalletRoutes {
    private WalletRoutes() {}

    /** Fee of one withdrawal, taken out of the amount withdrawn. */
    public static final BigDecimal FEE = new BigDecimal("2.00");
    private static final String LOGS = "wallet.logs", TRADES = "wallet.trades", ALIPAY = "wallet.alipay";

    public static void register(StandInServer server) {
        server.route("API_PSNL/planning/pd_log_list", req -> {
            User u = req.requireUser();
            List<Map<String, Object>> rows = new ArrayList<>();
            String type = AccountRoutes.trim(req.field("check_type"));
            String begin = AccountRoutes.trim(req.field("begin_time")), end = AccountRoutes.trim(req.field("end_time"));
            for (Map<String, Object> log : logs(u)) {
                long t = (Long) log.get("lg_add_time");
                boolean ofType = type.equals(log.get("account")) || type.equals(log.get("lg_type"))
                        || type.equals("user_wallet") && "wallet".equals(log.get("account"));
                if (ofType && (begin.isEmpty() || t >= Long.parseLong(begin)) && (end.isEmpty() || t <= Long.parseLong(end))) {
                    rows.add(log);
                }
            }
            rows.sort((a, b) -> Long.compare((Long) b.get("lg_add_time"), (Long) a.get("lg_add_time")));
            return page(rows, req.field("page"), req.field("pageSize"));
        });
        server.route("API_PSNL/user/alipay_info", req -> {
            Map<String, Object> alipay = alipay(req.requireUser());
            if (alipay == null) throw new Refusal("尚未绑定支付宝");
            return Json.ok(alipay);
        });
        server.route("API_PSNL/user/bind_user_alipay", req -> {
            User u = req.requireUser();
            String account = AccountRoutes.trim(req.field("account")), name = AccountRoutes.trim(req.field("realName"));
            if (account.isEmpty() || name.isEmpty()) throw new Refusal("请填写支付宝账号和真实姓名");
            if (alipay(u) != null) throw new Refusal("已绑定支付宝，请先解绑");
            u.data.put(ALIPAY, Json.obj("account", account, "realName", name));
            return Json.ok(null, "绑定成功");
        });
        server.route("API_PSNL/user/delete_alipay", req -> {
            User u = req.requireUser();
            if (u.data.remove(ALIPAY) == null) throw new Refusal("尚未绑定支付宝");
            return Json.ok(null, "解绑成功");
        });
        server.route("API_PSNL/user/hlb_withdraw_merchant", req -> withdraw(req));
        server.route("API_PSNL/user/hlb_recharge", req -> {
            User u = req.requireUser();
            BigDecimal amount = amount(req.field("rechargeAmount"));
            CardRoutes.Card card = null;
            for (CardRoutes.Card c : CardRoutes.cards(u)) if (c.id.equals(req.field("bankcard_id"))) card = c;
            if (card == null) throw new Refusal("请选择信用卡");
            if (amount.compareTo(new BigDecimal("0.50")) < 0) throw new Refusal("充值金额不能少于0.50元");
            Billing.Order order = server.billing().newOrder(u, "recharge", amount.toPlainString());
            trade(u, "账户充值", "recharge", amount, BigDecimal.ZERO, "信用卡尾号" + tail(card.num), order.no);
            return Json.ok(Json.obj("out_trade_no", order.no), "充值订单已提交，待支付");
        });
        server.route("API_PSNL/user/withdraw_list", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> t : trades(req.requireUser())) {
                if (!"hlb_withdraw_commission".equals(t.get("pdType"))) continue;
                rows.add(Json.obj("pdw_id", t.get("id"), "pdw_sn", t.get("pd_sn"), "pdw_amount", t.get("amount"),
                        "pdw_pay_account", t.get("account"), "pdw_real_name", t.get("realName"),
                        "pdw_add_time", t.get("add_time"), "pdw_payment_state", "1"));
            }
            return page(rows, req.field("page"), null);
        });
        server.route("API_PSNL/trade/trading_records", req -> {
            String type = AccountRoutes.trim(req.field("pdType")), id = req.field("pd_id");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> t : trades(req.requireUser())) {
                if ((type.equals("all") || type.equals(t.get("pdType"))) && (id == null || id.equals(t.get("id")))) {
                    Billing.Order order = req.server().billing().order((String) t.get("orderNo"));
                    boolean paid = order != null && order.isPaid();
                    Map<String, Object> row = Json.obj("id", t.get("id"), "pd_sn", t.get("pd_sn"), "user_id", t.get("user_id"),
                            "subject", t.get("subject"), "amount", t.get("amount"), "poundage", t.get("poundage"),
                            "add_time", String.valueOf(t.get("add_time")), "add_time_text", t.get("add_time_text"),
                            "payment_state", order == null ? "1" : paid ? "1" : "0",
                            "payment_state_text", order == null ? "处理中" : paid ? "已支付" : "待支付",
                            "remarks", t.get("remarks"));
                    rows.add(row);
                }
            }
            return page(rows, req.field("page"), req.field("pageSize"));
        });
        server.route("API_PSNL/trade/trading_records_all", req -> {
            User u = req.requireUser();
            String type = AccountRoutes.trim(req.field("check_type"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> log : logs(u)) if (type.equals(log.get("account"))) rows.add(log);
            return Json.ok(rows);
        });
    }

    /** Adds a money record: account is "wallet", "commission" or "fenruns"; amount is signed. */
    public static void record(User u, String account, String type, BigDecimal amount, long seconds, String desc) {
        List<Map<String, Object>> logs = logs(u);
        String sign = amount.signum() > 0 ? "+" : "";
        logs.add(Json.obj("lg_order_sn", "LG" + u.id + "_" + (logs.size() + 1), "lg_type", type,
                "lg_amount", sign + amount.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                "lg_add_time", seconds, "lg_desc", desc, "account", account));
    }

    /** "00": commission to the bound Alipay account; otherwise profit share to the card bankcard_id. */
    private static String withdraw(Req req) {
        User u = req.requireUser();
        boolean alipay = "00".equals(req.field("withdrawType"));
        Map<String, Object> account = alipay(u);
        CardRoutes.Card debit = (CardRoutes.Card) u.data.get("debit");
        if (alipay && account == null) throw new Refusal("尚未绑定支付宝");
        if (!alipay && (debit == null || !debit.id.equals(req.field("bankcard_id")))) throw new Refusal("尚未绑定储蓄卡");
        BigDecimal amount = amount(req.field("withdrawAmount"));
        BigDecimal from = alipay ? u.commission : u.fenruns;
        if (amount.compareTo(FEE) <= 0) throw new Refusal("提现金额须大于手续费" + FEE + "元");
        if (amount.compareTo(from) > 0) throw new Refusal("提现金额超出可提现余额" + from.setScale(2, RoundingMode.HALF_UP) + "元");
        String to = alipay ? "支付宝" + account.get("account") : "储蓄卡尾号" + tail(debit.num);
        if ("01".equals(req.field("isQueryPoundage"))) {
            return Json.ok(null, "提现" + amount + "元至" + to + "，手续费" + FEE + "元，实际到账" + amount.subtract(FEE) + "元");
        }
        if (alipay) u.commission = u.commission.subtract(amount);
        else u.fenruns = u.fenruns.subtract(amount);
        String subject = alipay ? "分佣提现" : "分润提现";
        record(u, alipay ? "commission" : "fenruns", alipay ? "alipay_withdraw" : "withdraw_fenruns", amount.negate(),
                System.currentTimeMillis() / 1000, subject + "至" + to);
        Map<String, Object> t = trade(u, subject, alipay ? "hlb_withdraw_commission" : "withdraw_fenruns", amount, FEE, to, null);
        if (alipay) {
            t.put("account", account.get("account"));
            t.put("realName", account.get("realName"));
        }
        return Json.ok(null, "提现申请已提交，实际到账" + amount.subtract(FEE) + "元");
    }

    private static Map<String, Object> trade(User u, String subject, String pdType, BigDecimal amount, BigDecimal fee,
                                             String remarks, String orderNo) {
        List<Map<String, Object>> trades = trades(u);
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> t = Json.obj("id", String.valueOf(trades.size() + 1), "pd_sn", "PD" + u.id + "_" + (trades.size() + 1),
                "user_id", u.id, "subject", subject, "pdType", pdType, "amount", amount.toPlainString(),
                "poundage", fee.toPlainString(), "add_time", now,
                "add_time_text", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(now * 1000)),
                "remarks", remarks, "orderNo", orderNo);
        trades.add(0, t);
        return t;
    }

    /** The rows of page "page" (from 1) of pageSize rows (20 when not given), with count_page. */
    private static String page(List<Map<String, Object>> rows, String page, String pageSize) {
        int size = pageSize == null || pageSize.isEmpty() ? 20 : Integer.parseInt(pageSize);
        int p = page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
        return Json.page(Json.slice(rows, p, size), Json.countPage(rows.size(), size));
    }

    private static String tail(String num) { return num.substring(Math.max(0, num.length() - 4)); }

    private static BigDecimal amount(String s) {
        try {
            return new BigDecimal(AccountRoutes.trim(s)).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw new Refusal("金额有误");
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> alipay(User u) { return (Map<String, Object>) u.data.get(ALIPAY); }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> logs(User u) {
        return (List<Map<String, Object>>) u.data.computeIfAbsent(LOGS, k -> new ArrayList<Map<String, Object>>());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> trades(User u) {
        return (List<Map<String, Object>>) u.data.computeIfAbsent(TRADES, k -> new ArrayList<Map<String, Object>>());
    }
}
