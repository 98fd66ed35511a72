/*
 * Builds DbOrder objects for the three kinds of work DatabaseQueue handles: queries, void calls
 * and executed SQL.
 */
package com.zaltavik.analysis.database.order;

/**
 * DbOrder 构建工厂
 *
 */
public class OrderFactory {
    public static DbOrder createQueryOrder(String sql, String table, OrderCallback callback) {
        DbOrder order = new DbOrder();
        order.table = table;
        order.sql = sql;
        order.orderType = OrderType.ALYDBOrderTypeQueryData;
        order.callback = callback;
        return order;
    }

    /**
     * Leaves sql and table unset; the callback gets obj back from the order it receives in
     * onVoidCall.
     */
    public static DbOrder createVoidCall(OrderCallback callback, Object obj) {
        DbOrder order = new DbOrder();
        order.orderType = OrderType.ALYDBOrderTypeExeVoidCall;
        order.callback = callback;
        order.obj = obj;
        return order;
    }

    /**
     * No callback or table is set, so the outcome is not reported and, for insert types, no
     * listener is notified.
     */
    public static DbOrder createExecOrder(String sql, OrderType type) {
        DbOrder order = new DbOrder();
        order.sql = sql;
        order.orderType = type;
        return order;
    }
}
