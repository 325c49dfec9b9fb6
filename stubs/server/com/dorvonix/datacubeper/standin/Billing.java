// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the payment service behind orders (Alipay orders, card recharges, POS fees, paid
 * reports, activation codes): an order is made and stays unpaid. Nothing in the server pays an
 * order; only test code may mark one paid through {@link #markPaid}.
 */
public class Billing {
    /** An order: who owes what for which kind of purchase. */
    public static class Order {
        public final String no, userId, kind, amount;
        boolean paid;

        Order(String no, String userId, String kind, String amount) {
            this.no = no;
            this.userId = userId;
            this.kind = kind;
            this.amount = amount;
        }

        public boolean isPaid() { return paid; }
    }

    private final Map<String, Order> orders = new HashMap<>();
    private int count;

    public synchronized Order newOrder(User user, String kind, String amount) {
        Order order = new Order("NO" + System.currentTimeMillis() + (++count), user.id, kind, amount);
        orders.put(order.no, order);
        return order;
    }

    public synchronized Order order(String no) { return no == null ? null : orders.get(no); }

    /** Only for tests: the payment went through. */
    public synchronized void markPaid(String no) { orders.get(no).paid = true; }
}
