package com.zaltavik.analysis.strings;

/**
 * Placeholder for the decoder of {@link EncodedStrings}: it decodes nothing. The values that the
 * SDK needs are this project's own, written plainly in {@link AppConstants}.
 */
class StringDecoder {

    static String decode(int[] data, int key) {
        return "";
    }
}
