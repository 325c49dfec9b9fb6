// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Repayment plans: a plan computed from the request (the total split over the chosen days, each
 * repayment followed by the consumptions that bring its money back), its confirm and its
 * recharge-confirm (a payment through the billing stand-in), the operations of executed plans
 * (today's and all, paged), closed trades and their restart, merchants, delete and POS mark, and
 * the opening of automatic planning.
 */
public final class PlanRoutes {
    private PlanRoutes() {}

    private static final AtomicInteger IDS = new AtomicInteger(5000);
    private static final long DAY = 86400_000L;
    /** is_pos of the kinds of plan: automatic (DesignSureActivity), POS (manual swipe), others. */
    public static final String AUTO = "10", POS = "11";

    /** One operation of a plan: a repayment ("huankuan") or a consumption ("xiaofei"). */
    public static class Op {
        public final String id = String.valueOf(IDS.incrementAndGet());
        public String cardId, doneType, amount, isPos = AUTO, operation = "0", business;
        /** Seconds. */
        public long time;
    }

    /** A generated plan, kept until it is executed. */
    public static class Plan {
        public final String no = "P" + IDS.incrementAndGet();
        public String cardId, orderNo;
        public final List<Op> ops = new ArrayList<>();
        public BigDecimal shouldBalance = BigDecimal.ZERO;
        public boolean confirmed, executed;
    }

    /** The user's card (kept by CardRoutes) as a plan reads it: id, num, bank, repay (seconds). */
    static Map<String, Object> card(User u, String id) {
        for (CardRoutes.Card c : CardRoutes.cards(u)) {
            if (c.id.equals(id)) return Json.obj("id", c.id, "num", c.num, "bank", c.bank, "repay", repayDate(c) / 1000, "card", c);
        }
        throw new Refusal("卡片不存在");
    }

    /** The card's next repay day after today (ms, at 00:00). */
    private static long repayDate(CardRoutes.Card c) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dayStart(System.currentTimeMillis()));
        for (int i = 0; i < 62; i++) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            if (cal.get(Calendar.DAY_OF_MONTH) == c.repayDay) return cal.getTimeInMillis();
        }
        throw new Refusal("该卡未设置还款日");
    }

    /** The operations of the user's executed plans. */
    @SuppressWarnings("unchecked")
    public static List<Op> ops(User u) {
        return (List<Op>) u.data.computeIfAbsent("plan_ops", k -> new ArrayList<Op>());
    }

    /** The user's generated plans, by number. */
    @SuppressWarnings("unchecked")
    public static Map<String, Plan> plans(User u) {
        return (Map<String, Plan>) u.data.computeIfAbsent("plan_plans", k -> new LinkedHashMap<String, Plan>());
    }

    public static void register(StandInServer server) {
        server.route("API_PSNL/planning/generate_planning", req -> {
            User u = req.requireUser();
            Map<String, Object> card = card(u, req.field("bankcard_id"));
            return Json.ok(planJson(generate(u, card, req.field("repay_dates"),
                    req.field("repay_total_money"), req.field("repay_total_count"))), "规划成功");
        });
        server.route("API_PSNL/planning/confirm_planning", req -> {
            User u = req.requireUser();
            Plan p = plan(u, req);
            p.confirmed = true;
            BigDecimal largest = BigDecimal.ZERO;
            for (Op op : p.ops) if (op.doneType.equals("huankuan")) largest = largest.max(new BigDecimal(op.amount));
            // The wallet must hold the largest repayment before the plan can run.
            p.shouldBalance = largest.subtract(u.balance).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
            return Json.ok(Json.obj("planning_no", p.no, "planning_additional",
                    Json.obj("hlb_should_balance", p.shouldBalance.toPlainString(), "hlb_balance", u.balance.setScale(2).toPlainString())), "提交成功");
        });
        server.route("API_PSNL/planning/confirm_recharge_planning", req -> {
            User u = req.requireUser();
            Plan p = plan(u, req);
            if (!p.confirmed) throw new Refusal("请先提交规划");
            if (p.shouldBalance.signum() > 0) {
                if (p.orderNo == null) p.orderNo = server.billing().newOrder(u, "plan_recharge", p.shouldBalance.toPlainString()).no;
                if (!server.billing().order(p.orderNo).isPaid()) throw new Refusal("充值未完成，请先完成充值");
                u.balance = u.balance.add(p.shouldBalance);
                p.shouldBalance = BigDecimal.ZERO;
            }
            p.executed = true;
            ops(u).addAll(p.ops);
            return Json.ok(Json.obj("planning_no", p.no), "规划已执行");
        });
        server.route("API_PSNL/planning/today_list", req -> opsPage(req, true));
        server.route("API_PSNL/planning/planning_list", req -> opsPage(req, false));
        server.route("API_PSNL/planning/del_planning", req -> {
            User u = req.requireUser();
            Op op = op(u, req.field("auto_planning_id"));
            if (!op.operation.equals("0")) throw new Refusal("已执行的计划不能删除");
            ops(u).remove(op);
            return Json.ok(Json.list(), "删除成功");
        });
        server.route("API_PSNL/planning/do_huankuan_pos", req -> {
            Op op = op(req.requireUser(), req.field("auto_planning_id"));
            if (!op.doneType.equals("huankuan") || !op.isPos.equals(POS) || !op.operation.equals("0")) {
                throw new Refusal("该笔交易不能标记");
            }
            op.operation = "1";
            return Json.ok(Json.obj("id", op.id), "标记成功");
        });
        server.route("API_PSNL/planning/check_fail_card", req -> {
            User u = req.requireUser();
            List<Object> list = new ArrayList<>();
            for (String id : closedCards(u)) {
                Map<String, Object> c = card(u, id);
                list.add(Json.obj("id", id, "bankcard_name", c.get("bank"), "bankcard_num", c.get("num"),
                        "is_replanning", "1", "is_restart", "1", "fail_money_count", unpaid(u, id).toPlainString()));
            }
            return Json.ok(list);
        });
        server.route("API_PSNL/planning/check_fail_detail", req -> {
            User u = req.requireUser();
            String id = req.field("bankcard_id");
            Map<String, Object> c = card(u, id);
            int closed = 0;
            List<Object> rows = new ArrayList<>();
            for (Op op : cardOps(u, id)) {
                if (op.operation.equals("7")) closed++;
                rows.add(failJson(c, op, op.time));
            }
            if (closed == 0) throw new Refusal("该卡没有关闭的交易");
            return Json.ok(Json.obj("question", "有" + closed + "笔交易被关闭，未还金额" + unpaid(u, id).toPlainString() + "元",
                    "deal", "可激活规划，未完成的交易从明天起重新执行；或重新规划", "autoplanning", rows));
        });
        server.route("API_PSNL/planning/check_fail_restart", req -> {
            User u = req.requireUser();
            String id = req.field("bankcard_id");
            Map<String, Object> c = card(u, id);
            if (!closedCards(u).contains(id)) throw new Refusal("该卡没有关闭的交易");
            List<Op> left = new ArrayList<>();
            for (Op op : cardOps(u, id)) if (op.operation.equals("0") || op.operation.equals("7")) left.add(op);
            // The unfinished operations move, in their order and spacing, to start tomorrow.
            long shift = (dayStart(System.currentTimeMillis()) + DAY - dayStart(left.get(0).time * 1000)) / 1000;
            List<Object> rows = new ArrayList<>();
            for (Op op : left) rows.add(failJson(c, op, op.time + shift));
            long end = left.get(left.size() - 1).time + shift;
            if ("1".equals(req.field("restart"))) {
                for (Op op : left) {
                    op.time += shift;
                    op.operation = "0";
                }
                return Json.ok(Json.obj("bankcard_id", id), "激活成功");
            }
            return Json.ok(Json.obj("repay_total_money", unpaid(u, id).toPlainString(),
                    "execute_period_begin", day(left.get(0).time + shift), "execute_period_end", day(end),
                    "is_warming", end * 1000 >= dayStart(((Number) c.get("repay")).longValue() * 1000) + DAY ? "1" : "0",
                    "new_plannings", rows));
        });
        server.route("API_PSNL/planning/cnb_business", req -> {
            req.requireUser();
            String province = req.field("area_province"), city = req.field("area_city"), type = req.field("bussiness_type");
            String label = "YB".equals(type) ? "一般" : "MS".equals(type) ? "民生" : "CY".equals(type) ? "餐娱" : null;
            if (province == null || city == null || label == null) throw new Refusal("请选择地区和商户类型");
            // Each city has its own merchants of each type, numbered by the city's name.
            int count = 20 + Math.abs((province + city).hashCode() % 25);
            List<Object> all = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                String no = String.format("%s%04d", type, i);
                all.add(Json.obj("cnb_id", city + no, "cnb_name", city + label + i + "号店", "cnb_channel_number", "CH" + no,
                        "cnb_number", "M" + Math.abs(city.hashCode()) + no, "cnb_channel_terminal_number", "T" + no,
                        "cnb_bussiness_type", type));
            }
            return page(all, req.field("pageSize"), req.field("page"));
        });
        server.route("API_PSNL/planning/open_auto_planning", req -> {
            User u = req.requireUser();
            Map<String, Object> c = card(u, req.field("userbankcard_id"));
            String cvv2 = AccountRoutes.trim(req.field("cvv2")), tel = AccountRoutes.trim(req.field("bankcard_tel"));
            if (!cvv2.matches("\\d{3}")) throw new Refusal("cvv2格式不正确");
            long expiry = Long.parseLong(AccountRoutes.trim(req.field("expiry_date")).isEmpty() ? "0" : req.field("expiry_date"));
            if (expiry * 1000 < dayStart(System.currentTimeMillis()) - 31 * DAY) throw new Refusal("卡片已过有效期");
            if (!server.checkCode(tel, req.field("bind_code"))) throw new Refusal("验证码错误");
            CardRoutes.Card card = (CardRoutes.Card) c.get("card");
            card.cvv2 = cvv2;
            card.expiry = expiry;
            card.tel = tel;
            return Json.ok(Json.obj("userbankcard_id", c.get("id")), "开通成功");
        });
    }

    /** The plan: money split in cents over count repayments, spread over the days in order. */
    static Plan generate(User u, Map<String, Object> card, String dates, String money, String count) {
        if (dates == null || dates.trim().isEmpty()) throw new Refusal("请选择还款日期");
        BigDecimal total;
        int n;
        try {
            total = new BigDecimal(money.trim());
        } catch (RuntimeException e) {
            throw new Refusal("请输入正确的还款金额");
        }
        try {
            n = Integer.parseInt(count.trim());
        } catch (RuntimeException e) {
            throw new Refusal("请输入正确的还款笔数");
        }
        if (total.signum() <= 0 || total.scale() > 2) throw new Refusal("请输入正确的还款金额");
        if (n <= 0) throw new Refusal("请输入正确的还款笔数");
        String[] days = dates.split(",");
        if (n < days.length) throw new Refusal("还款笔数不能少于还款天数");
        long first = dayStart(System.currentTimeMillis()) + DAY;
        long last = dayStart(((Number) card.get("repay")).longValue() * 1000);
        long[] starts = new long[days.length];
        for (int i = 0; i < days.length; i++) {
            try {
                starts[i] = new SimpleDateFormat("yyyy-MM-dd").parse(days[i].trim()).getTime();
            } catch (ParseException e) {
                throw new Refusal("还款日期格式不正确");
            }
            if (starts[i] < first || starts[i] > last) throw new Refusal("还款日期须在明天至还款日之间");
        }
        long cents = total.movePointRight(2).longValueExact();
        if (cents < n * 2L) throw new Refusal("还款金额过小");
        Plan p = new Plan();
        p.cardId = (String) card.get("id");
        int made = 0;
        for (int d = 0; d < days.length; d++) {
            int perDay = n / days.length + (d < n % days.length ? 1 : 0);
            for (int k = 0; k < perDay; k++, made++) {
                long repayCents = cents / n + (made < cents % n ? 1 : 0);
                // Repayments from 09:00, spread over twelve hours; two consumptions follow each.
                long at = starts[d] / 1000 + 9 * 3600 + k * (12 * 3600 / perDay);
                long firstHalf = repayCents / 2;
                p.ops.add(op(p.cardId, "huankuan", repayCents, at));
                p.ops.add(op(p.cardId, "xiaofei", firstHalf, at + 1200));
                p.ops.add(op(p.cardId, "xiaofei", repayCents - firstHalf, at + 2400));
            }
        }
        plans(u).put(p.no, p);
        return p;
    }

    private static Op op(String cardId, String type, long cents, long time) {
        Op op = new Op();
        op.cardId = cardId;
        op.doneType = type;
        op.amount = BigDecimal.valueOf(cents, 2).toPlainString();
        op.time = time;
        return op;
    }

    private static Object planJson(Plan p) {
        List<Object> list = new ArrayList<>();
        Map<String, Object> day = null;
        List<Object> details = null;
        Map<String, Object> detail = null;
        for (Op op : p.ops) {
            if (op.doneType.equals("huankuan")) {
                if (day == null || !day.get("date").equals(day(op.time))) {
                    details = new ArrayList<>();
                    day = Json.obj("date", day(op.time), "details", details);
                    list.add(day);
                }
                detail = Json.obj("repayment", Json.obj("time", op.time, "money", op.amount), "consumption", new ArrayList<>());
                details.add(detail);
            } else {
                ((List<Object>) detail.get("consumption")).add(Json.obj("time", op.time, "money", op.amount));
            }
        }
        return Json.obj("planning_no", p.no, "bankcard_id", p.cardId, "planning_list", list);
    }

    /** The plan named by "planning_no" inside the planning_datas the app sends back. */
    private static Plan plan(User u, Req req) {
        Matcher m = Pattern.compile("\"planning_no\"\\s*:\\s*\"([^\"]+)\"").matcher(String.valueOf(req.field("planning_datas")));
        Plan p = m.find() ? plans(u).get(m.group(1)) : null;
        if (p == null || !p.cardId.equals(req.field("bankcard_id"))) throw new Refusal("规划不存在，请重新规划");
        if (p.executed) throw new Refusal("该规划已执行");
        return p;
    }

    private static String opsPage(Req req, boolean today) {
        User u = req.requireUser();
        String isPos = req.field("is_pos");
        long from = dayStart(System.currentTimeMillis());
        List<Op> sorted = new ArrayList<>(ops(u));
        sorted.sort((a, b) -> Long.compare(a.time, b.time));
        List<Object> rows = new ArrayList<>();
        for (Op op : sorted) {
            if (today && (op.time * 1000 < from || op.time * 1000 >= from + DAY)) continue;
            boolean others = !op.isPos.equals(AUTO) && !op.isPos.equals(POS);
            if (isPos != null && !(isPos.equals("Others") ? others : isPos.equals(op.isPos))) continue;
            Map<String, Object> c = card(u, op.cardId);
            rows.add(Json.obj("id", op.id, "add_time", op.time, "bcard_num", tail(c), "bankcard_name", c.get("bank"),
                    "b_name", u.trueName, "operation", op.operation, "plan_type", op.isPos.equals(POS) ? "pos" : "auto",
                    "update_time", op.time, "done_type", op.doneType, "done_msg", op.doneType.equals("huankuan") ? "还款" : "消费",
                    "amount", op.amount, "is_pos", op.isPos,
                    "business", op.business == null ? null : Json.obj("cnb_id", "", "cnb_name", op.business)));
        }
        return page(rows, req.field("num"), req.field("page"));
    }

    private static String page(List<Object> all, String size, String page) {
        int n = parse(size, 20), p = parse(page, 1);
        return Json.page(Json.slice(all, p, n), Json.countPage(all.size(), n));
    }

    private static int parse(String s, int def) {
        try {
            return Math.max(1, Integer.parseInt(s));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Op op(User u, String id) {
        for (Op op : ops(u)) if (op.id.equals(id)) return op;
        throw new Refusal("计划不存在");
    }

    private static List<Op> cardOps(User u, String cardId) {
        List<Op> list = new ArrayList<>();
        for (Op op : ops(u)) if (op.cardId.equals(cardId)) list.add(op);
        list.sort((a, b) -> Long.compare(a.time, b.time));
        return list;
    }

    /** Cards with a closed ("7") operation, in the order their operations were made. */
    private static List<String> closedCards(User u) {
        List<String> ids = new ArrayList<>();
        for (Op op : ops(u)) if (op.operation.equals("7") && !ids.contains(op.cardId)) ids.add(op.cardId);
        return ids;
    }

    /** The repayments of the card not yet done (planned or closed). */
    private static BigDecimal unpaid(User u, String cardId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Op op : cardOps(u, cardId)) {
            if (op.doneType.equals("huankuan") && (op.operation.equals("0") || op.operation.equals("7"))) {
                sum = sum.add(new BigDecimal(op.amount));
            }
        }
        return sum;
    }

    private static Object failJson(Map<String, Object> c, Op op, long time) {
        boolean repay = op.doneType.equals("huankuan");
        return Json.obj("id", op.id, "date", time, "xiaofei", repay ? "0.00" : op.amount, "huankuan", repay ? op.amount : "0.00",
                "bcard_num", tail(c), "bankcard_name", c.get("bank"), "operation", op.operation);
    }

    private static String tail(Map<String, Object> c) {
        String num = String.valueOf(c.get("num"));
        return "***" + (num.length() <= 4 ? num : num.substring(num.length() - 4));
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(seconds * 1000);
    }

    static long dayStart(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
