package com.zaltavik.analysis.event;

import android.text.TextUtils;

import com.zaltavik.analysis.database.order.DbOrder;
import com.zaltavik.analysis.database.order.OrderType;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.utils.AppUtil;
import com.zaltavik.analysis.utils.codec.StringCipher;

import java.util.List;
import java.util.Map;

public class EventEncoder {

    private static final String PREFIX_SEPARATOR = "\u0001";
    private static final String SUFFIX_SEPARATOR = ";";

    public static String encodeLimited(String value) {
        if (value.length() > 32*1024)
            return null;
        return StringCipher.encode(value);
    }

    public static String serializeMap(Map<String, String> pairs) {
        if (pairs == null || pairs.isEmpty())
            return null;
        String mapString = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            for (Map.Entry<String, String> entry : pairs.entrySet()) {
                String key = entry.getKey();
                String value = escapeValue(entry.getValue(), 2);
                sb.append(key).append(':').append(value).append('`');
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append(']');
            mapString = encodeLimited(sb.toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapString;
    }

    /**
     * A null list gives null; a list with no entries in its maps gives "" (the caller drops it).
     */
    public static String serializeList(List<Map<String, String>> mapList) {
        if (mapList == null)
            return null;
        StringBuilder bld = new StringBuilder();
        bld.append('[');
        for (Map<String, String> map : mapList) {
            if (map == null || map.isEmpty())
                continue;
            StringBuilder mapSb = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = escapeValue(entry.getValue(), 2);
                mapSb.append(key).append(':').append(value).append('`');
            }
            mapSb.deleteCharAt(mapSb.length() - 1);
            bld.append(mapSb.toString()).append('^');
        }
        if (bld.length() == 1)
            return "";
        bld.append(']');
        return encodeLimited(bld.toString().trim());
    }

    /**
     * 替换会破坏序列化格式的分隔字符
     */
    private static String escapeValue(String value, int escapeMode) {
        if (TextUtils.isEmpty(value))
            return "";
        try {
            if (escapeMode == 1 || escapeMode == 4) {
                return value.replace(' ', '_')
                        .replace(',', '_')
                        .replace('\'', '_')
                        .replace('"', '_');
            }
            return value.replace(' ', '_')
                    .replace('^', '_')
                    .replace('`', '_')
                    .replace('[', '_')
                    .replace(']', '_')
                    .replace(',', '_')
                    .replace(':', '_')
                    .replace(';', '_')
                    .replace('\'', '_')
                    .replace('"', '_');
        } catch (Throwable ignored) {}
        return "";
    }

    private static int levelToInt(EventLevel level) {
        if (level == EventLevel.ALYEventLevel_Low_Prority)
            return 1;
        else if (level == EventLevel.ALYEventLevel_Mid_Prority)
            return 2;
        return 3;
    }

    /**
     * 版本、事件类型、事件时间、事件名、key-value参数、扩展字段、设备id
     */
    private static String buildEventLine(int version, int eventType, long timestamp, String eventName, String param, String extra, String deviceId) {
        StringBuilder sb = new StringBuilder();
        if (param == null)
            param = "";
        if (extra == null)
            extra = "";

        sb.append(String.valueOf(version));
        sb.append(PREFIX_SEPARATOR);
        sb.append(String.valueOf(eventType));
        sb.append(PREFIX_SEPARATOR);
        sb.append(String.valueOf(timestamp));
        sb.append(PREFIX_SEPARATOR);
        sb.append(eventName);
        sb.append(PREFIX_SEPARATOR);
        sb.append(param);
        sb.append(PREFIX_SEPARATOR);
        sb.append(extra);

        if (deviceId != null) {
            sb.append(PREFIX_SEPARATOR);
            sb.append(deviceId);
        }

        sb.append(SUFFIX_SEPARATOR);
        return sb.toString();
    }

    public static EventRecord createRecord(String event, int eventType, EventLevel priority, String param) {
        EventRecord record = new EventRecord();
        int version = AppUtil.getVersionCode(AnalysisController.getInstance().getContext());

        String extra = null;
        if (AnalysisController.getInstance().getConfig() != null)
            extra = serializeMap(AnalysisController.getInstance().getConfig().extraMap);

        String deviceId = AppUtil.getDeviceId();
        record.deviceId = deviceId;
        record.eventName = event;
        record.value = buildEventLine(version, eventType, System.currentTimeMillis(), event, param, extra, deviceId);
        record.status = 1;
        record.level = levelToInt(priority);
        record.time = System.currentTimeMillis();
        return record;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static DbOrder toDbOrder(EventRecord record) {
        DbOrder order = new DbOrder();
        order.orderType = OrderType.ALYDBOrderTypeInsertData;
        if (record.deviceId == null)
            record.deviceId = "";
        if (record.status != 1)
            record.status = 1;
        if (record.time == 0)
            record.time = System.currentTimeMillis();
        order.sql = AppConstants.SQL_INSERT_INTO + AppConstants.TABLE_EVENT + AppConstants.SQL_EVENT_VALUES + escapeSql(record.eventName) + "',"
                + record.status + ",'" + escapeSql(record.value) + "','" + escapeSql(record.deviceId) + "',"
                + record.level + "," + record.time + ")";
        order.table = AppConstants.TABLE_EVENT;
        return order;
    }
}
