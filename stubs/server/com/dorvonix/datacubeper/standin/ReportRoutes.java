// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Credit-card evaluation reports ("卡·测评"): the price, a paid order for a report, the check of that
 * order, and the user's report records. A report is a paid service: its order stays unpaid (see
 * {@link Billing}); only a paid order gives a record. The evaluation itself (a third-party data
 * service) is stood in for by values computed from the card number.
 */
public final class ReportRoutes {
    private ReportRoutes() {}

    static final String KIND = "report";
    private static final String PRODUCT = "apistore-a12", PRICE = "25.00";

    public static void register(StandInServer server) {
        server.route("API_PSNL/report/api_price", req -> {
            req.requireUser();
            if (!PRODUCT.equals(req.field("api_name_code"))) throw new Refusal("没有该测评产品");
            return Json.ok(PRICE);
        });
        server.route("API_PSNL/report/comsuption_report", req -> {
            User u = req.requireUser();
            String[] keys = {"bankcard_num", "cardholder", "identify_ID", "bankcard_tel"};
            for (String k : keys) if (AccountRoutes.trim(req.field(k)).isEmpty()) throw new Refusal("请填写完整的卡片信息");
            if (!"alipay".equals(req.field("paymentCode"))) throw new Refusal("不支持该支付方式");
            Billing.Order order = server.billing().newOrder(u, KIND, PRICE);
            Map<String, Object> send = Json.obj();
            for (String k : keys) send.put(k, req.field(k).trim());
            records(u).add(Json.obj("order", order, "apr_id", String.valueOf(100000 + records(u).size() + 1),
                    "create_time", System.currentTimeMillis() / 1000, "send", send));
            String orderInfo = "out_trade_no=" + order.no + "&total_amount=" + PRICE + "&subject=卡·测评&user_id=" + u.id;
            return Json.ok(Json.obj("order_info", orderInfo, "out_trade_no", order.no), "订单已创建");
        });
        server.route("API_PSNL/payment/check_report_order", req -> {
            User u = req.requireUser();
            for (Map<String, Object> r : records(u)) {
                Billing.Order order = (Billing.Order) r.get("order");
                if (order.no.equals(req.field("out_trade_no"))) {
                    if (!order.isPaid()) throw new Refusal("订单未支付");
                    return Json.ok(record(r), "测评完成");
                }
            }
            throw new Refusal("订单不存在");
        });
        server.route("API_PSNL/report/record_list", req -> {
            User u = req.requireUser();
            String num = req.field("bankcard_num");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> r : records(u)) {
                Map<?, ?> send = (Map<?, ?>) r.get("send");
                if (((Billing.Order) r.get("order")).isPaid() && (num == null || num.equals(send.get("bankcard_num")))) {
                    list.add(0, record(r));
                }
            }
            return Json.ok(list);
        });
        server.route("API_PSNL/report/record_detail", req -> {
            User u = req.requireUser();
            for (Map<String, Object> r : records(u)) {
                if (((Billing.Order) r.get("order")).isPaid() && r.get("apr_id").equals(req.field("apr_id"))) {
                    return Json.ok(record(r));
                }
            }
            throw new Refusal("报告不存在");
        });
    }

    /** The user's report orders, oldest first: order, apr_id, create_time (s), send (the card data). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> records(User u) {
        return (List<Map<String, Object>>) u.data.computeIfAbsent("reports", k -> new ArrayList<>());
    }

    /**
     * The report of a paid order, as QueryBean reads it. A card number of 16 to 19 digits and an ID
     * number of 18 characters give a result; otherwise the evaluation failed.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> record(Map<String, Object> r) {
        Map<String, Object> send = Json.obj();
        send.putAll((Map<String, Object>) r.get("send"));
        String num = (String) send.get("bankcard_num");
        boolean ok = num.matches("\\d{16,19}") && ((String) send.get("identify_ID")).length() == 18;
        if (ok) {
            int sum = 0;
            for (char c : num.toCharArray()) sum += c - '0';
            String[] banks = {"招商银行", "建设银行", "中国银行", "工商银行"};
            send.put("bank_name", banks[sum % banks.length]);
            send.put("card_name", "信用卡");
            send.put("card_brand", num.startsWith("4") ? "VISA" : num.startsWith("5") ? "MasterCard" : "银联");
            send.put("card_level", sum % 2 == 0 ? "金卡" : "普卡");
            send.put("card_crowd_sign", String.valueOf(1 + sum % 3));
            send.put("card_active", String.valueOf(1 + sum % 4));
            send.put("card_high_end", sum % 5 == 0 ? "1" : "0");
        }
        return Json.obj("apr_id", r.get("apr_id"), "create_time", r.get("create_time"), "apr_query_result", ok ? "1" : "0",
                "other_datas", ok ? "卡片状态正常" : "卡片信息无法核验", "apr_send_datas", send);
    }
}
