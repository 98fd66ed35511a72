/*
 * A mutable record of one queued database task, filled by OrderFactory.
 */
package com.zaltavik.analysis.database.order;

/**
 * 数据库操作对象
 *
 */

public class DbOrder {
    public String table;
    public OrderType orderType;
    public OrderCallback callback;

    public Object obj;

    public String sql;
}
