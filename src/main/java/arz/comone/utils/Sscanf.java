package arz.comone.utils;

/**
 * A small sscanf: reads values out of a string by a C-style pattern.
 * <p>
 * Conversions: %d (decimal int), %i (int in decimal, or hex with 0x, or octal with a leading 0),
 * %x (hex int), %f (double), %s (text up to the next white space) and %% (a literal '%'). A
 * white-space character in the pattern skips any white space in the input; every other character
 * must match itself.
 * <p>
 * The params give one value per conversion and fix its type: an Integer param yields an Integer,
 * a Long a Long, a Double or Float a Double or Float, anything else a String. Scanning stops at the
 * first mismatch; the values not read then are 0 (or "" for text), whatever the param held.
 * The result always has params.length elements.
 */
public class Sscanf {

    public static Object[] scan(String source, String format, Object... params) {
        Object[] result = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            result[i] = zeroOf(params[i]);
        }
        if (source == null || format == null) {
            return result;
        }
        int si = 0;
        int fi = 0;
        int vi = 0;
        while (fi < format.length()) {
            char fc = format.charAt(fi);
            if (Character.isWhitespace(fc)) {
                while (si < source.length() && Character.isWhitespace(source.charAt(si))) {
                    si++;
                }
                fi++;
                continue;
            }
            if (fc != '%' || fi + 1 >= format.length()) {
                if (si >= source.length() || source.charAt(si) != fc) {
                    break;
                }
                si++;
                fi++;
                continue;
            }
            char conv = format.charAt(fi + 1);
            fi += 2;
            if (conv == '%') {
                if (si >= source.length() || source.charAt(si) != '%') {
                    break;
                }
                si++;
                continue;
            }
            // Every conversion but a literal skips leading white space, as C does.
            while (si < source.length() && Character.isWhitespace(source.charAt(si))) {
                si++;
            }
            int start = si;
            String token;
            if (conv == 's') {
                while (si < source.length() && !Character.isWhitespace(source.charAt(si))) {
                    si++;
                }
                token = source.substring(start, si);
                if (token.length() == 0) {
                    break;
                }
            } else {
                si = numberEnd(source, si, conv);
                token = source.substring(start, si);
                if (token.length() == 0 || "-".equals(token) || "+".equals(token)) {
                    break;
                }
            }
            if (vi >= params.length) {
                break;
            }
            try {
                result[vi] = convert(token, conv, params[vi]);
            } catch (NumberFormatException e) {
                break;
            }
            vi++;
        }
        return result;
    }

    /** Index just after the number that starts at index from. */
    private static int numberEnd(String s, int from, char conv) {
        int i = from;
        if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
            i++;
        }
        boolean hex = conv == 'x';
        if ((conv == 'i' || hex) && i + 1 < s.length() && s.charAt(i) == '0'
                && (s.charAt(i + 1) == 'x' || s.charAt(i + 1) == 'X')) {
            hex = true;
            i += 2;
        }
        while (i < s.length()) {
            char c = s.charAt(i);
            boolean ok;
            if (conv == 'f') {
                ok = Character.isDigit(c) || c == '.' || c == 'e' || c == 'E'
                        || ((c == '-' || c == '+') && (s.charAt(i - 1) == 'e' || s.charAt(i - 1) == 'E'));
            } else if (hex) {
                ok = Character.digit(c, 16) >= 0;
            } else {
                ok = Character.isDigit(c);
            }
            if (!ok) {
                break;
            }
            i++;
        }
        return i;
    }

    private static Object convert(String token, char conv, Object param) {
        if (conv == 's') {
            return token;
        }
        if (conv == 'f') {
            double d = Double.parseDouble(token);
            if (param instanceof Float) {
                return (float) d;
            }
            if (param instanceof Integer) {
                return (int) d;
            }
            if (param instanceof Long) {
                return (long) d;
            }
            return d;
        }
        long value = parseLong(token, conv);
        if (param instanceof Long) {
            return value;
        }
        if (param instanceof Double) {
            return (double) value;
        }
        if (param instanceof Float) {
            return (float) value;
        }
        if (param instanceof String) {
            return token;
        }
        return (int) value;
    }

    private static long parseLong(String token, char conv) {
        boolean negative = token.startsWith("-");
        String digits = (token.startsWith("-") || token.startsWith("+")) ? token.substring(1) : token;
        int radix = 10;
        if (digits.startsWith("0x") || digits.startsWith("0X")) {
            digits = digits.substring(2);
            radix = 16;
        } else if (conv == 'x') {
            radix = 16;
        } else if (conv == 'i' && digits.length() > 1 && digits.startsWith("0")) {
            radix = 8;
        }
        long v = Long.parseLong(digits, radix);
        return negative ? -v : v;
    }

    private static Object zeroOf(Object param) {
        if (param instanceof Long) {
            return 0L;
        }
        if (param instanceof Double) {
            return 0.0d;
        }
        if (param instanceof Float) {
            return 0.0f;
        }
        if (param instanceof Number) {
            return 0;
        }
        return "";
    }
}
