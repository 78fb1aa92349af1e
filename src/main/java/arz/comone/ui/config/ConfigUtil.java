package arz.comone.ui.config;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.TimeZone;

/**
 * Helpers shared by the three ways of handing the Wi-Fi settings to a device (sound wave, smart
 * config, QR code) and by the AP setting screen.
 * <p>
 * The settings travel as one byte sequence, the "payload": the UTF-8 bytes of ssid, password,
 * random characters and time zone, then the bind flag (1 bind, 0 change Wi-Fi only), with the
 * separator byte 0x7F between each two fields. The check value is CRC-8 (Dallas/Maxim: polynomial
 * x^8+x^5+x^4+1, reflected, initial value 0) over the payload bytes.
 */
public class ConfigUtil {

    /** Separator byte between the fields of the payload. */
    public static final int FIELD_SEPARATOR = 0x7F;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Smart config lengths of the data packets start here, above the fixed guide lengths
     * (1, 6, 11, 16) that go before the data.
     */
    private static final int SMART_CONFIG_LENGTH_BASE = 64;

    /**
     * Number of distinct sequence slots of a smart config packet length; with 16 nibble values
     * each, the longest packet is 64 + 31 * 16 + 15 = 575 bytes.
     */
    private static final int SMART_CONFIG_SEQUENCE_SLOTS = 32;

    /**
     * One byte (the low 8 bits of value) as two lower-case hex digits, e.g. 127 gives "7f", 1 gives
     * "01".
     */
    public static String int2HexStr(int value) {
        int b = value & 0xFF;
        return new String(new char[]{HEX_DIGITS[b >> 4], HEX_DIGITS[b & 0x0F]});
    }

    /**
     * The UTF-8 bytes of str as lower-case hex, two digits per byte, e.g. "Ab" gives "4162". null
     * gives "".
     */
    public static String str2HexStr(String str) {
        if (str == null) {
            return "";
        }
        byte[] bytes = str.getBytes(UTF_8);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * CRC-8 of the payload that the sound wave sends before its check field:
     * ssid, 0x7F, password, 0x7F, random, 0x7F, zone, 0x7F, bind flag.
     */
    public static int makeCRC84Voice(String ssid, String psw, String random, String zone, int bindType) {
        int[] payload = makePayload(ssid, psw, random, zone, bindType);
        return calcrcInts(payload, payload.length);
    }

    /**
     * CRC-8 (Dallas/Maxim) of the low 8 bits of the first len values of data; 0..255.
     */
    public static int calcrcInts(int[] data, int len) {
        int crc = 0;
        int n = Math.min(len, data.length);
        for (int i = 0; i < n; i++) {
            crc = crc8Byte(crc, data[i]);
        }
        return crc;
    }

    private static int crc8Byte(int crc, int value) {
        crc = (crc ^ value) & 0xFF;
        for (int bit = 0; bit < 8; bit++) {
            if ((crc & 0x01) != 0) {
                crc = (crc >> 1) ^ 0x8C;
            } else {
                crc >>= 1;
            }
        }
        return crc & 0xFF;
    }

    /**
     * The payload as byte values (0..255) for smart config.
     *
     * @param withLengthHead true for the multicast channel: the payload length goes first, so a
     *                       receiver that collects the indexed addresses knows when it has them
     *                       all (the caller appends the CRC after the data). The broadcast channel
     *                       passes false, since makeComOneData frames the data itself.
     */
    public static int[] makeSmartConfigPayload(String ssid, String psw, String random, String zone,
                                               int bindType, boolean withLengthHead) {
        int[] payload = makePayload(ssid, psw, random, zone, bindType);
        if (!withLengthHead) {
            return payload;
        }
        int[] out = new int[payload.length + 1];
        out[0] = payload.length & 0xFF;
        System.arraycopy(payload, 0, out, 1, payload.length);
        return out;
    }

    /**
     * Turns byte values into the packet lengths of the broadcast channel. The frame is: the data
     * length, the CRC-8 of the data, then the data. Each frame byte becomes two lengths, high
     * nibble first: 64 + slot * 16 + nibble, where slot is the position of the nibble in the frame
     * modulo 32, so a receiver can tell the nibbles apart and put them in order. All lengths lie
     * in 64..575.
     */
    public static int[] makeComOneData(int[] data) {
        int[] frame = new int[data.length + 2];
        frame[0] = data.length & 0xFF;
        frame[1] = calcrcInts(data, data.length);
        for (int i = 0; i < data.length; i++) {
            frame[i + 2] = data[i] & 0xFF;
        }
        int[] lengths = new int[frame.length * 2];
        for (int i = 0; i < frame.length; i++) {
            int high = (frame[i] >> 4) & 0x0F;
            int low = frame[i] & 0x0F;
            lengths[2 * i] = SMART_CONFIG_LENGTH_BASE + ((2 * i) % SMART_CONFIG_SEQUENCE_SLOTS) * 16 + high;
            lengths[2 * i + 1] = SMART_CONFIG_LENGTH_BASE + ((2 * i + 1) % SMART_CONFIG_SEQUENCE_SLOTS) * 16 + low;
        }
        return lengths;
    }

    /**
     * first followed by second, in a new array.
     */
    public static int[] mergeIntArray(int[] first, int[] second) {
        int[] out = new int[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }

    /**
     * count random characters out of 0-9, a-z, A-Z. The device sends them back with its result,
     * so each configuring attempt can be told from an earlier one.
     */
    public static String createRandomChar(int count) {
        StringBuilder sb = new StringBuilder(Math.max(count, 0));
        for (int i = 0; i < count; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * The phone's current offset from UTC in minutes, daylight saving included, as the device
     * expects it: e.g. 480 for UTC+8, -300 for UTC-5, 330 for UTC+5:30.
     */
    public static int getComOneTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getOffset(System.currentTimeMillis()) / 60000;
    }

    /**
     * ssid, 0x7F, psw, 0x7F, random, 0x7F, zone, 0x7F, bindType as byte values; a null field is
     * empty.
     */
    private static int[] makePayload(String ssid, String psw, String random, String zone, int bindType) {
        byte[][] fields = {bytesOf(ssid), bytesOf(psw), bytesOf(random), bytesOf(zone)};
        int size = 0;
        for (byte[] field : fields) {
            size += field.length + 1;
        }
        int[] out = new int[size + 1];
        int k = 0;
        for (byte[] field : fields) {
            for (byte b : field) {
                out[k++] = b & 0xFF;
            }
            out[k++] = FIELD_SEPARATOR;
        }
        out[k] = bindType & 0xFF;
        return out;
    }

    private static byte[] bytesOf(String s) {
        return s == null ? new byte[0] : s.getBytes(UTF_8);
    }
}
