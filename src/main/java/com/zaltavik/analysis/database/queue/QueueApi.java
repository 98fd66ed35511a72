package com.zaltavik.analysis.database.queue;

import android.content.Context;

import com.zaltavik.analysis.database.helper.DataChangeListener;
import com.zaltavik.analysis.database.order.DbOrder;

/**
 * DbOrder 队列
 * DbOrder的接口
 *
 */
public interface QueueApi {
    /**
     * 打开数据库
     *
     * @param ctx         上下文
     * @param dbName      数据库名
     * @param dbVersion   数据库版本
     */
    void open(Context ctx, String dbName, int dbVersion);

    /**
     * 记录任务
     *
     * @param order 任务对象
     */
    void enqueue(DbOrder order);

    /**
     * 注册数据变化处理，一个专门的写线程来处理变化的回调，回调时数据写入事务已经结束
     *
     * @param tableName 表名
     * @param callback  回调
     */
    void registerCallback(String tableName, DataChangeListener callback);
}
