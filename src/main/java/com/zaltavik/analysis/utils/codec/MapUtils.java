package com.zaltavik.analysis.utils.codec;

import java.util.Map;

/**
 * Map text for the logs.
 */
public class MapUtils {

    public static String mapToString(Map map) {
        return map == null ? "null" : map.toString();
    }
}
