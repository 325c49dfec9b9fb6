// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Cards and bills: the user's credit cards and debit card, the bank name of a card number, the
 * bind SMS code, each card's bill cycle and records (added one at a time as single plannings),
 * instalments, the repaid mark, and the bank-login bill import ("spider").
 */
public final class CardRoutes {
    private CardRoutes() {}

    private static final AtomicInteger IDS = new AtomicInteger(100);
    /** Card-number prefix (BIN) to bank, the stand-in's own small table. */
    private static final String[][] BINS = {
            {"621661", "中国银行"}, {"456351", "中国银行"}, {"622588", "招商银行"}, {"621483", "招商银行"},
            {"622661", "光大银行"}, {"436742", "建设银行"}, {"621700", "建设银行"}, {"622622", "民生银行"},
            {"622155", "平安银行"}, {"622521", "浦发银行"}, {"622909", "兴业银行"}, {"622696", "中信银行"},
            {"622202", "工商银行"}, {"622848", "农业银行"}};

    /** One card of a user; credit cards carry a bill cycle, the debit card only its number. */
    public static class Card {
        public final String id = String.valueOf(IDS.incrementAndGet());
        public String num, bank, tel, holder, cvv2 = "";
        public long expiry;
        public int billDay, repayDay;
        public boolean repaid;
        /** Bill records: trade_date (seconds), trade_type, trade_money, pos_name, summary, request_no. */
        public final List<Map<String, Object>> records = new ArrayList<>();
        /** Instalments (分期) and card loans (卡贷), as the bank reports them: fields without prefix. */
        public final List<Map<String, Object>> fenqi = new ArrayList<>(), kadai = new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    public static List<Card> cards(User u) {
        return (List<Card>) u.data.computeIfAbsent("cards", k -> new ArrayList<Card>());
    }

    /** Adds a credit card to the user, as addcard does. */
    public static Card addCard(User u, String num, String bank, String holder, String tel,
                               int billDay, int repayDay, String cvv2, long expiry) {
        Card c = new Card();
        c.num = num;
        c.bank = bank;
        c.holder = holder;
        c.tel = tel;
        c.billDay = billDay;
        c.repayDay = repayDay;
        c.cvv2 = cvv2;
        c.expiry = expiry;
        cards(u).add(c);
        return c;
    }

    public static void register(StandInServer server) {
        server.route("API_PSNL/userbankcard/card_list", req -> {
            List<Object> list = new ArrayList<>();
            for (Card c : cards(req.requireUser())) list.add(cardJson(req.user(), c));
            return Json.ok(list);
        });
        server.route("API_PSNL/userbankcard/checkcard", req -> Json.ok(Json.obj("bank_name", bankOf(req.field("bankcard_num")))));
        server.route("API_PSNL/payment/bindcard_msg", req -> {
            req.requireUser();
            bankOf(req.field("bankcard_num"));
            String tel = AccountRoutes.trim(req.field("bankcard_tel"));
            if (!tel.matches("1\\d{10}")) throw new Refusal("请输入正确的手机号");
            server.sendCode(tel);
            return Json.ok(null, "验证码已发送");
        });
        server.route("API_PSNL/userbankcard/addcard", req -> {
            User u = req.requireUser();
            String num = AccountRoutes.trim(req.field("bankcard_num"));
            checkBind(server, req, num);
            for (Card c : cards(u)) if (c.num.equals(num)) throw new Refusal("该卡片已添加");
            addCard(u, num, bankOf(num), AccountRoutes.trim(req.field("cardholder")), req.field("bankcard_tel"),
                    day(req.field("bill_day")), day(req.field("repay_day_date")), AccountRoutes.trim(req.field("cvv2")),
                    Long.parseLong(req.field("expiry_date")));
            return Json.ok(null, "添加成功");
        });
        server.route("API_PSNL/userbankcard/editcard", req -> {
            Card c = null;
            for (Card each : cards(req.requireUser())) if (each.num.equals(req.field("bankcard_num"))) c = each;
            if (c == null) throw new Refusal("卡片不存在");
            c.cvv2 = AccountRoutes.trim(req.field("cvv2"));
            c.billDay = day(req.field("bill_day"));
            c.repayDay = day(req.field("repay_day_date"));
            c.expiry = Long.parseLong(req.field("expiry_date"));
            return Json.ok(null, "修改成功");
        });
        server.route("API_PSNL/userbankcard/bind_deposit_card", req -> {
            User u = req.requireUser();
            String num = AccountRoutes.trim(req.field("bankcard_num"));
            checkBind(server, req, num);
            if (u.data.get("debit") != null) throw new Refusal("已绑定储蓄卡");
            Card c = new Card();
            c.num = num;
            c.bank = bankOf(num);
            c.tel = req.field("bankcard_tel");
            c.holder = u.trueName;
            u.data.put("debit", c);
            return Json.ok(null, "绑定成功");
        });
        server.route("API_PSNL/userbankcard/debit_card", req -> {
            Card c = (Card) req.requireUser().data.get("debit");
            if (c == null) throw new Refusal("尚未绑定储蓄卡");
            return Json.ok(Json.obj("id", c.id, "bankcard_num", c.num, "bankcard_name", c.bank,
                    "cardholder", c.holder, "bankcard_tel", c.tel));
        });
        server.route("API_PSNL/userbankcard/delete_card", req -> {
            User u = req.requireUser();
            Card debit = (Card) u.data.get("debit");
            if (debit != null && debit.id.equals(req.field("bankcard_id"))) u.data.remove("debit");
            else cards(u).remove(card(req));
            return Json.ok(null, "删除成功");
        });
        server.route("API_PSNL/planning/today_count", req -> {
            User u = req.requireUser();
            int today = 0, repaid = 0;
            long start = PlanRoutes.dayStart(System.currentTimeMillis()) / 1000;
            for (Card c : cards(u)) if (c.repaid) repaid++;
            // Today's operations of the plans (PlanRoutes), the list that the counter opens.
            for (PlanRoutes.Op op : PlanRoutes.ops(u)) if (op.time >= start && op.time < start + 86400) today++;
            return Json.ok(Json.obj("today_planing_count", String.valueOf(today), "card_count", String.valueOf(cards(u).size()),
                    "huangqing_count", String.valueOf(repaid), "truename", u.trueName,
                    "avatar", AccountRoutes.url(server, u.avatar)));
        });
        server.route("API_PSNL/userbankcard/bill_top", req -> {
            Card c = card(req);
            Map<String, Object> j = cardJson(req.user(), c);
            Calendar repay = Calendar.getInstance();
            repay.setTimeInMillis((Long) j.get("repay_day_date") * 1000);
            j.put("repay_day_date", String.format("%tF", repay));
            j.put("is_repayed", c.repaid ? "1" : "0");
            j.put("is_over_repay", String.valueOf(j.get("is_over_repay")));
            return Json.ok(j);
        });
        server.route("API_PSNL/userbankcard/bill", req -> {
            Card c = card(req);
            long billDate = billDate(c) / 1000;
            List<Object> unout = new ArrayList<>(), out = new ArrayList<>();
            for (Map<String, Object> r : c.records) ((Long) r.get("trade_date") >= billDate ? unout : out).add(r);
            return Json.ok(Json.obj("bill_unout", unout, "bill_out", out));
        });
        server.route("API_PSNL/userbankcard/fenqi", req -> {
            Card c = card(req);
            return Json.write(Json.obj("respCode", Json.OK, "respDesc", "成功", "fenqi_list", prefixed(req.user(), c, c.fenqi, "fq_"),
                    "kadai_list", prefixed(req.user(), c, c.kadai, "kd_")));
        });
        server.route("API_PSNL/userbankcard/mark_repayed", req -> {
            card(req).repaid = "1".equals(req.field("is_repayed"));
            return Json.ok(null, "1".equals(req.field("is_repayed")) ? "已标记为已还清" : "已标记为未还清");
        });
        server.route("API_PSNL/planning/create_single_planning", req -> {
            Card c = card(req);
            String type = req.field("planning_type"), no = AccountRoutes.trim(req.field("request_no"));
            if (!"1".equals(type) && !"2".equals(type)) throw new Refusal("请选择记录类型");
            BigDecimal money = new BigDecimal(req.field("planning_money")).setScale(2, BigDecimal.ROUND_HALF_UP);
            if (money.signum() <= 0) throw new Refusal("请输入正确的金额");
            for (Card each : cards(req.user()))
                for (Map<String, Object> r : each.records) if (no.equals(r.get("request_no"))) throw new Refusal("请勿重复提交");
            c.records.add(Json.obj("trade_date", Long.parseLong(req.field("planning_timestamp")), "trade_type", Integer.parseInt(type),
                    "trade_money", money.toPlainString(), "pos_name", "手动添加", "summary", AccountRoutes.trim(req.field("remarks")),
                    "request_no", no));
            return Json.ok(null, "添加成功");
        });
        SpiderRoutes.register(server);
    }

    /** The bank of a card number by its first six digits; refuses numbers it does not know. */
    static String bankOf(String num) {
        num = AccountRoutes.trim(num);
        if (num.matches("\\d{10,19}"))
            for (String[] bin : BINS) if (num.startsWith(bin[0])) return bin[1];
        throw new Refusal("无法识别该卡号");
    }

    /** The bind code must be the last one sent to the card's phone. */
    private static void checkBind(StandInServer server, Req req, String num) {
        bankOf(num);
        if (!server.checkCode(req.field("bankcard_tel"), req.field("bind_code"))) throw new Refusal("验证码错误");
    }

    /** The logged-in user's credit card named by bankcard_id. */
    static Card card(Req req) {
        for (Card c : cards(req.requireUser())) if (c.id.equals(req.field("bankcard_id"))) return c;
        throw new Refusal("卡片不存在");
    }

    private static int day(String s) {
        int d = Integer.parseInt(s);
        if (d < 1 || d > 30) throw new Refusal("请选择1到30日");
        return d;
    }


    /** The latest bill date (ms) on or before today. */
    private static long billDate(Card c) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(PlanRoutes.dayStart(System.currentTimeMillis()));
        if (cal.get(Calendar.DAY_OF_MONTH) < c.billDay) cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, Math.min(c.billDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return cal.getTimeInMillis();
    }

    /** The card as the list and the bill header read it (CardBean.trans keys). */
    private static Map<String, Object> cardJson(User u, Card c) {
        long bill = billDate(c), now = System.currentTimeMillis();
        Calendar repay = Calendar.getInstance();
        repay.setTimeInMillis(bill);
        if (c.repayDay <= c.billDay) repay.add(Calendar.MONTH, 1);
        repay.set(Calendar.DAY_OF_MONTH, c.repayDay);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(bill);
        next.add(Calendar.MONTH, 1);
        boolean over = now >= repay.getTimeInMillis() + 86400_000L;
        long target = over ? next.getTimeInMillis() : repay.getTimeInMillis();
        // The statement due is the spending before the latest bill date; repayments after it lower what is left.
        BigDecimal due = BigDecimal.ZERO, back = BigDecimal.ZERO;
        for (Map<String, Object> r : c.records) {
            BigDecimal money = new BigDecimal((String) r.get("trade_money"));
            boolean before = (Long) r.get("trade_date") * 1000 < bill;
            if (before && (Integer) r.get("trade_type") == 1) due = due.add(money);
            if (!before && (Integer) r.get("trade_type") == 2) back = back.add(money);
        }
        BigDecimal left = c.repaid ? BigDecimal.ZERO : due.subtract(back).max(BigDecimal.ZERO);
        Map<String, Object> j = new LinkedHashMap<>(Json.obj("id", c.id, "user_id", u.id, "bankcard_num", c.num,
                "bankcard_name", c.bank, "bankcard_tel", c.tel, "cardholder", c.holder, "balance", "0.00",
                "thissholdrepay", due.setScale(2).toPlainString(), "surplusrepay", left.setScale(2).toPlainString(),
                "fix_line", null, "tmp_line", null, "tmp_line_day", "", "bill_day", String.valueOf(c.billDay),
                "repay_day_date", repay.getTimeInMillis() / 1000, "bill_day_date", bill / 1000,
                "repay_status", c.repaid ? 1 : 0, "can_planning", !c.repaid && !c.cvv2.isEmpty() && c.expiry > 0 ? 1 : 0,
                "cvv2", c.cvv2, "expiry_date", c.expiry, "is_over_repay", over ? 1 : 0,
                "distance_day", String.valueOf((PlanRoutes.dayStart(target) - PlanRoutes.dayStart(now)) / 86400_000L)));
        return j;
    }

    private static List<Object> prefixed(User u, Card c, List<Map<String, Object>> items, String prefix) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put(prefix + "user_id", u.id);
            j.put(prefix + "userbankcard_id", c.id);
            for (Map.Entry<String, Object> e : item.entrySet())
                j.put("created_at".equals(e.getKey()) ? e.getKey() : prefix + e.getKey(), e.getValue());
            list.add(j);
        }
        return list;
    }
}
