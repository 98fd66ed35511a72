package com.zaltavik.analysis.database.order;

import android.database.sqlite.SQLiteDatabase;

import com.zaltavik.analysis.database.queue.CursorReader;

/**
 * DbOrder的回调通道, 回调线程是写线程
 *
 */
public interface OrderCallback {
    /**
     * 非查询操作的结果通知
     *
     * @param order   任务对象
     * @param succeed true成功 false 失败
     */
    void onExecResult(DbOrder order, boolean succeed);

    /**
     * 查询的结果通知, 请关注cursorReader 不要移到作用域外使用，不要析构(不能调用close方法)，不要记录其引用
     *
     * @param order        任务对象
     * @param cursorReader 查询出的结果 不要移到作用域外使用，不要析构(不能调用close方法)，不要记录其引用
     */
    void onQueryResult(DbOrder order, CursorReader cursorReader);

    /**
     * 直接调用的结果通知
     *
     * @param order    任务对象
     * @param database 数据库
     */
    void onVoidCall(DbOrder order, SQLiteDatabase database);
}
