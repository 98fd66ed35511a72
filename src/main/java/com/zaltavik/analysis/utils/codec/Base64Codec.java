/*
 * Encodes bytes to Base64 text and decodes it back, using the standard alphabet with '=' padding
 * and lookup tables filled once in the static initializer. encode walks the input in 3-byte
 * groups, then handles a 1- or 2-byte tail that gets two or one pad characters. decode first
 * removes whitespace in place, requires a multiple of four remaining characters, and lets only the
 * final quartet carry padding. Bad input makes decode return null, and null input makes either
 * method return null. StringCipher uses these methods for its ciphertext body.
 */
package com.zaltavik.analysis.utils.codec;

final class Base64Codec {

    private static final int ALPHABET_SIZE = 64;
    private static final int BYTE_BITS = 8;
    /**
     * Bits left over when the input length is 2 mod 3; this selects the one-pad tail.
     */
    private static final int TWO_BYTE_REMAINDER = 16;

    /**
     * quantum length in Base64 groups
     */
    private static final int QUAD_SIZE = 4;

    private static final char PAD_CHAR = '=';
    private static final int GROUP_BITS = 24;

    private static final int ASCII_SIZE = 128;
    private static final boolean STRICT_MODE = false;
    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for characters outside the alphabet.
     */
    private static final byte[] DECODE_TABLE = new byte[ASCII_SIZE];
    /**
     * Used as a mask to test a byte's sign bit, 0x80.
     */
    private static final int SIGN = -128;
    /**
     * Maps a 6-bit value from 0 to 63 to its alphabet character.
     */
    private static final char[] ENCODE_TABLE = new char[ALPHABET_SIZE];

    private static boolean isBase64Char(char c) {
        // The range test comes first, so characters at or above 128 never index past the table.
        return c < ASCII_SIZE && DECODE_TABLE[c] != -1;
    }

    protected static String encode(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }

        // Works in bits. For example, 5 bytes is 40 bits: one full 24-bit group with 16 bits left,
        // so 2 quartets and 8 output characters.
        int lengthDataBits = binaryData.length * BYTE_BITS;
        if (lengthDataBits == 0) {
            return "";
        }

        int fewerThan24bits = lengthDataBits % GROUP_BITS;
        int numTriplets = lengthDataBits / GROUP_BITS;
        int numQuartet = fewerThan24bits != 0 ? numTriplets + 1 : numTriplets;
        char encodedData[] = new char[numQuartet * 4];

        byte k = 0;
        byte l = 0;

        int dataIndex = 0;
        int encodedIndex = 0;
        int i = 0;
        for (i = 0; i < numTriplets; i++) {
            k = binaryData[dataIndex++];
            l = binaryData[dataIndex++];

            byte val1 = l;

            byte val3 = binaryData[dataIndex++];
            byte val2 = (byte) (k & 3);

            // Java's >> copies the sign bit, so for a negative byte the XOR with 192 clears the
            // two copied-in top bits. For example, byte 0xFF >> 2 is -1, and XOR 192 leaves 63 in
            // the low byte.
            byte val4 = ((k & SIGN) == 0 ? (byte) (k >> 2) : (byte) ((k) >> 2 ^ 192));
            // Same idea with 240 and 252 for shifts of four and six bits, keeping the high nibble
            // of the second byte and the top two bits of the third.
            byte val5 = ((val1 & SIGN) == 0 ? (byte) (val1 >> 4) : (byte) ((val1) >> 4 ^
                    240));
            byte val6 = ((val3 & SIGN) == 0 ? (byte) (val3 >> 6) : (byte) ((val3) >> 6 ^
                    252));
            // k is reused to hold the second byte's low four bits, moved into place for the third
            // character.
            k = (byte) ((val1 & 0xf) << 2);

            encodedData[encodedIndex++] = ENCODE_TABLE[val4];
            encodedData[encodedIndex++] = ENCODE_TABLE[val2 << 4 | val5];
            encodedData[encodedIndex++] = ENCODE_TABLE[k | val6];
            encodedData[encodedIndex++] = ENCODE_TABLE[val3 & 0x3f];
        }

        // With one leftover byte, its six high bits and its two low bits shifted up give two
        // characters, followed by two pads.
        if (fewerThan24bits == BYTE_BITS) {
            k = binaryData[dataIndex];
            l = (byte) (k & 3);

            byte val4 = ((k & SIGN) == 0 ? (byte) (k >> 2) : (byte) ((k) >> 2 ^ 192));
            encodedData[encodedIndex++] = ENCODE_TABLE[val4];
            encodedData[encodedIndex++] = ENCODE_TABLE[l << 4];
            encodedData[encodedIndex++] = PAD_CHAR;
            encodedData[encodedIndex++] = PAD_CHAR;
        } else if (fewerThan24bits == TWO_BYTE_REMAINDER) {
            k = binaryData[dataIndex++];
            l = binaryData[dataIndex];
            byte val1 = (byte) (l & 0xf);
            byte val2 = (byte) (k & 3);
            byte val4 = ((k & SIGN) == 0 ? (byte) (k >> 2) : (byte) ((k) >> 2 ^ 192));
            byte val5 = ((l & SIGN) == 0 ? (byte) (l >> 4) : (byte) ((l) >> 4 ^ 240));

            encodedData[encodedIndex++] = ENCODE_TABLE[val4];
            encodedData[encodedIndex++] = ENCODE_TABLE[val2 << 4 | val5];
            encodedData[encodedIndex++] = ENCODE_TABLE[val1 << 2];
            encodedData[encodedIndex++] = PAD_CHAR;
        }

        return new String(encodedData);
    }

    protected static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }

        char chars[] = encoded.toCharArray();
        // Whitespace is removed in place in the copied char array, so the string itself is
        // untouched and len counts only the kept characters.
        int len = stripWhitespace(chars);

        if (len % QUAD_SIZE != 0) {
            return null;//should be divisible by four
        }

        int numQuadruple = (len / QUAD_SIZE);

        // Empty or all-whitespace input decodes to an empty array.
        if (numQuadruple == 0) {
            return new byte[0];
        }

        byte decodedData[] = null;
        byte b1 = 0;
        byte b2 = 0;
        byte b3 = 0;
        byte b4 = 0;
        char d1 = 0;
        char d2 = 0;
        char d3 = 0;
        char d4 = 0;

        int i = 0;
        int encodedIndex = 0;
        int dataIndex = 0;
        // Sized for full quartets; a padded final quartet leads to a shorter copy instead.
        decodedData = new byte[(numQuadruple) * 3];

        // All quartets but the last must be four alphabet characters, with no padding; the last
        // quartet is handled separately below.
        for (; i < numQuadruple - 1; i++) {
            if (!isBase64Char(d1 = chars[dataIndex++])
                    || !isBase64Char(d2 = chars[dataIndex++])
                    || !isBase64Char(d3 = chars[dataIndex++])
                    || !isBase64Char(d4 = chars[dataIndex++])) {
                return null;//if found "no data" just return null
            }

            b1 = DECODE_TABLE[d1];
            b2 = DECODE_TABLE[d2];
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];
            // Rebuilds three bytes from four 6-bit values. For example, "TWFu" gives 19, 22, 5 and
            // 46, which yield the bytes 77, 97 and 110.
            decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[encodedIndex++] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2) & 0xf);
            decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
        }

        if (!isBase64Char(d1 = chars[dataIndex++]) || !isBase64Char(d2 = chars[dataIndex++])) {
            return null;//if found "no data" just return null
        }

        b1 = DECODE_TABLE[d1];
        b2 = DECODE_TABLE[d2];
        d3 = chars[dataIndex++];
        d4 = chars[dataIndex++];
        if (!isBase64Char(d3) || !isBase64Char(d4)) {
            // Two pads mean the quartet holds one byte; the copy keeps the i*3 full bytes plus
            // that byte.
            if (isPadding(d3) && isPadding(d4)) {
                if ((b2 & 0xf) != 0) {
                    return null;//last 4 bits should be zero
                }

                byte tmp[] = new byte[i * 3 + 1];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
                return tmp;
            }
            // One pad means two bytes, and the third character's two spare bits must be zero.
            if (!isPadding(d3) && isPadding(d4)) {
                b3 = DECODE_TABLE[d3];
                if ((b3 & 3) != 0) {
                    return null;//last 2 bits should be zero
                }

                byte tmp[] = new byte[i * 3 + 2];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                tmp[encodedIndex] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2) & 0xf);
                return tmp;
            } else {
                return null;//found "no data" just return null
            }
        } else {
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];
            decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[encodedIndex++] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2) & 0xf);
            decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
        }

        return decodedData;
    }

    private static int stripWhitespace(char chars[]) {
        if (chars == null) {
            return 0;
        }
        int start = 0;
        int end = chars.length;

        for (int i = start; i < end; i++) {
            // Moves non-whitespace characters to the front in their original order; characters
            // past the returned length are left over and ignored.
            if (!isWhitespace(chars[i])) {
                chars[start++] = chars[i];
            }
        }
        return start;
    }

    static {
        // Every code starts invalid. Then the alphabet ranges are filled: upper-case letters as 0
        // to 25, lower-case as 26 to 51, digits as 52 to 61, and '+' and '/' as 62 and 63.
        for (int i = 0; i < ASCII_SIZE; i++) {
            DECODE_TABLE[i] = -1;
        }

        for (int i = 90; i >= 65; i--) {
            DECODE_TABLE[i] = (byte) (i - 65);
        }

        for (int i = 122; i >= 97; i--) {
            DECODE_TABLE[i] = (byte) ((i - 97) + 26);
        }

        for (int i = 57; i >= 48; i--) {
            DECODE_TABLE[i] = (byte) ((i - 48) + 52);
        }

        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;
        // ENCODE_TABLE is the inverse of the same mapping, so encode and decode agree.
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) (65 + i);
        }

        int j = 26;
        for (int i = 0; j <= 51; i++) {
            ENCODE_TABLE[j] = (char) (97 + i);
            j++;
        }

        j = 52;
        for (int i = 0; j <= 61; i++) {
            ENCODE_TABLE[j] = (char) (48 + i);
            j++;
        }

        ENCODE_TABLE[62] = 43;
        ENCODE_TABLE[63] = 47;
    }

    private static boolean isPadding(char c) {
        return c == PAD_CHAR;
    }

    private static boolean isWhitespace(char c) {
        // Only space, CR, LF and tab are skipped; any other control character makes decode return
        // null.
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

}
