/*
 * Holds ten accessors that each rebuild one string at call time by passing a fixed int array and
 * an int key to StringDecoder.decode and returning what it produces. Each method pairs its own
 * array literal with its own key, and the arrays differ in length. None of the methods keeps the
 * result in a field, so every call runs the decoder again and builds a new array.
 */
package com.zaltavik.analysis.strings;

class EncodedStrings {

    /**
     * The array and key come only from this method's literals, so the call depends on no earlier
     * call or shared state.
     */
    static String value1() {
        return StringDecoder.decode(new int[]{73132206, 13811101, 8186696, 95229720, 14443291, 73874464, 59345520}, 275);
    }

    static String value2() {
        return StringDecoder.decode(new int[]{76092210, 73563345, 59858656, 9038808, 51733327, 48593333, 21778944, 18465485,
                91787686, 55174432, 64832202}, 48);
    }

    static String value3() {
        return StringDecoder.decode(new int[]{40335495, 40031111, 59694436, 96694184, 43785520, 56168888, 9233324, 39939873,
                64948368, 15223291, 73034440, 72448776, 5826648, 32782242, 35003345, 55665525, 68263345, 7153138,
                27887679, 85253297, 48857812, 47724420, 34847777, 76625550, 11885230, 44858544, 28026414, 88682172,
                36879657, 10813201, 72219621, 24227665, 19994292, 88502136, 9049855, 27332134, 40785360, 20642130,
                40951078, 85143213, 61855345}, 189);
    }

    static String value4() {
        return StringDecoder.decode(new int[]{23483297, 59007777, 51248872, 43517322, 29051104, 4227777, 52155540, 51259873,
                77532092, 86643291, 90206660, 13044388, 55024432, 82313363, 32808920, 25042210, 93824460, 47349414,
                33917707, 75191120, 67732232, 62604456, 29952194, 17603138, 19028544, 39309621, 63538688, 78018584,
                85699603, 89244276, 82495475, 56838584, 53396408}, 568);
    }

    static String value5() {
        return StringDecoder.decode(new int[]{21746690, 44267819, 71865495, 74689891, 55126606, 50428920, 36824460}, 245);
    }

    static String value6() {
        return StringDecoder.decode(new int[]{16366612, 13713291, 73014420, 98068864}, 477);
    }

    static String value7() {
        return StringDecoder.decode(new int[]{57816594, 46497777, 74499990, 53685510, 31036630, 28674412, 54506570, 59678944,
                92307707, 7875570}, 421);
    }

    static String value8() {
        return StringDecoder.decode(new int[]{76284428, 42331101, 98362242, 84148920}, 344);
    }

    static String value9() {
        return StringDecoder.decode(new int[]{24368888, 72963336, 54738808, 2601110}, 49);
    }

    /**
     * Like the accessors above, this one is package-private, so only code in this package can
     * reach the decoded text.
     */
    static String value10() {
        return StringDecoder.decode(new int[]{90299891, 30847728, 63028776, 43506660, 91038880, 33525505, 30075540, 55814336,
                66543291, 32422196, 81707756, 32234404}, 323);
    }
}
