package com.zaltavik.analysis.database.order;

/**
 * 数据库排队任务类型
 *
 */

public enum OrderType {
    /**
     * 插入数据
     */
    ALYDBOrderTypeInsertData,
    /**
     * 查询数据
     */
    ALYDBOrderTypeQueryData,
    /**
     * 执行sql语言
     */
    ALYDBOrderTypeExeSql,
    /**
     * 删除数据
     */
    ALYDBOrderTypeDeleteData,
    /**
     * 执行回调
     */
    ALYDBOrderTypeExeVoidCall,
    /**
     * 重置发送状态
     */
    ALYDBOrderTypeResetSendState
}
