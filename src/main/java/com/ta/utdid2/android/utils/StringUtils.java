/*
 * Small string helpers: null-tolerant conversion of objects to text, a 31-multiplier polynomial
 * hash, and an empty check that treats null as empty.
 */
package com.ta.utdid2.android.utils;

public class StringUtils {
    public static String convertObjectToString(Object o) {
        // Null yields an empty string; boxed numbers are formatted through their primitive values,
        // so a Double of 1 gives "1.0", and any other type falls back to toString.
        return (o != null) ? ((o instanceof  String)
                ? ((String)o).toString() :
                ((o instanceof Integer)
                        ? "" + ((Integer)o).intValue() :
                        ((o instanceof Long)
                                ? "" + ((Long)o).longValue() :
                                ((o instanceof Double)
                                        ? "" + ((Double)o).doubleValue() :
                                        ((o instanceof Float)
                                                ? "" + ((Float)o).floatValue() :
                                                ((o instanceof Short)
                                                        ? "" + ((Short)o).shortValue() :
                                                        ((o instanceof Byte)
                                                                ? "" + ((Byte)o).byteValue() :
                                                                ((o instanceof Boolean)
                                                                        ? ((Boolean)o)
                                                                        .toString() :
                                                                        ((o instanceof Character)
                                                                                ? ((Character)o).toString() :
                                                                                o.toString())))))))))
                :
                "";
    }

    public static int hashCode(String str) {
        int h = 0;
        // h starts at zero, so this branch always runs; a null str throws on length().
        if (h == 0) {
            int off = 0;
            int len = str.length();
            if (len > 0) {
                char[] val = str.toCharArray();

                for (int i = 0; i < len; ++i) {
                    // Each char is added to 31 times the running value, wrapping on int overflow:
                    // "ab" gives 31*97+98 = 3105, and an empty string gives 0.
                    h = 31 * h + val[off++];
                }
            }
        }

        return h;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }
}
