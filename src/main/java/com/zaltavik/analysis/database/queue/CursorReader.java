package com.zaltavik.analysis.database.queue;

import android.database.Cursor;

/**
 * 游标的读取类
 *
 */
public class CursorReader {

    private Cursor cursor;

    public void setCursor(Cursor c) {
        cursor = c;
    }

    public int getCount(){
        // Zero both without a cursor and after it is closed.
        return (cursor != null)?(cursor.isClosed() ? 0: cursor.getCount()):0;
    }

    /**
     * 结果集的列数
     *
     * @return 列数
     */
    public int getColumnCount() {
        return cursor != null ? cursor.getColumnCount() : 0;
    }

    /**
     * 指向最后一条结果之前，就还有下一条
     *
     * @return 是否还有下一条
     */
    public boolean hasNext() {
        try {
            // False when no cursor is set or it is closed, including after close().
            return cursor != null && !cursor.isClosed() && !cursor.isAfterLast();
        } catch (Throwable throwable) {
            // Any cursor error closes the reader before rethrowing unchecked, so later getters
            // return their defaults.
            close();
            throw new RuntimeException(throwable);
        }
    }

    /**
     * 开始定位到第一行
     */
    public void moveToFirst() {
        // A fresh cursor sits before the first row, so call this before reading any column.
        if (cursor != null) {
            cursor.moveToFirst();
        }
    }

    /**
     * 指向下一条结果
     */
    public void moveToNext() {
        if (cursor != null) {
            cursor.moveToNext();
        }
    }

    /**
     * 获得指定列的字符串
     *
     * @param columnIndex 该列的下标，从0开始
     * @return 该列对应的字符串
     */
    public String getStringAt(int columnIndex) {
        // Null for an out-of-range index or no cursor, the same as a SQL NULL cell.
        return (cursor == null
                || columnIndex < 0 || columnIndex >= cursor.getColumnCount()) ? null
                : cursor.getString(columnIndex);
    }

    /**
     * 获取该列对应的字符串
     *
     * @param columnName 该列的名称
     * @return 该列对应的字符串
     */
    public String getStringByName(String columnName) {
        String value = null;
        if (cursor != null && columnName != null) {
            int index = cursor.getColumnIndex(columnName);
            // getColumnIndex gives -1 for an unknown name, which leaves null here.
            if (index >= 0) {
                value = cursor.getString(index);
            }
        }

        return value;
    }

    /**
     * 获得指定列的整数
     *
     * @param columnIndex 该列的下标，从0开始
     * @return 该列对应的整数
     */
    public int getInt(int columnIndex) {
        // The -1 default cannot be told apart from a stored -1; getIntOrDefault lets the caller
        // choose another.
        return getIntOrDefault(columnIndex, -1);
    }

    /**
     * 获得指定列的整数
     *
     * @param columnIndex  该列的下标，从0开始
     * @param defaultValue 默认返回值
     * @return 该列对应的整数
     */
    public int getIntOrDefault(int columnIndex, int defaultValue) {
        return (cursor == null
                || columnIndex < 0 || columnIndex >= cursor.getColumnCount()) ? defaultValue
                : cursor.getInt(columnIndex);
    }

    /**
     * 获取该列对应的整数
     *
     * @param columnName 该列的名称
     * @return 该列对应的整数
     */
    public int getIntByName(String columnName) {
        return getIntByNameOrDefault(columnName, -1);
    }

    /**
     * 获取该列对应的整数
     *
     * @param columnName   该列的名称
     * @param defaultValue 默认返回值
     * @return 该列对应的整数
     */
    public int getIntByNameOrDefault(String columnName, int defaultValue) {
        int value = defaultValue;
        if (cursor != null && columnName != null) {
            int index = cursor.getColumnIndex(columnName);
            if (index >= 0) {
                value = cursor.getInt(index);
            }
        }

        return value;
    }

    /**
     * 获取该列对应的长整数
     *
     * @param columnName   该列的名称
     * @param defaultValue 默认返回值
     * @return 该列对应的长整数
     */
    public long getLongByName(String columnName, long defaultValue) {
        long value = defaultValue;
        if (cursor != null && columnName != null) {
            int index = cursor.getColumnIndex(columnName);
            if (index >= 0) {
                value = cursor.getLong(index);
            }
        }
        return value;
    }

    /**
     * 关闭查询，释放结果内存
     */
    public void close() {
        // Can be called repeatedly; close errors are ignored and the cursor is dropped either way,
        // so getters then return defaults.
        if (cursor != null) {
            try {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception ignore) {
            } finally {
                cursor = null;
            }
        }
    }
}
