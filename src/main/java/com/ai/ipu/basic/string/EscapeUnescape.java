package com.ai.ipu.basic.string;

public class EscapeUnescape {

    /**
     * Undoes the browser's escape(): %XX is one character and %uXXXX a UTF-16 unit; anything else
     * is kept as it stands.
     */
    public static String unescape(String src) {
        if (src == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(src.length());
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            boolean unicode = c == '%' && i + 5 < src.length() && src.charAt(i + 1) == 'u';
            int start = unicode ? i + 2 : i + 1;
            int end = unicode ? start + 4 : start + 2;
            if (c == '%' && end <= src.length()) {
                try {
                    out.append((char) Integer.parseInt(src.substring(start, end), 16));
                    i = end;
                    continue;
                }
                catch (NumberFormatException e) {
                    // not an escape: the % is kept as it stands
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }
}
