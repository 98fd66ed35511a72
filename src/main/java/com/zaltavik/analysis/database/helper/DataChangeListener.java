package com.zaltavik.analysis.database.helper;

/**
 * 数据变化监听
 *
 */
public interface DataChangeListener {
    /**
     * 数据变化
     * 注：这个回调是写线程，当回调结束时，数据写入结束
     *
     * @param tableName 表名
     */
    void onDataChanged(String tableName);
}
