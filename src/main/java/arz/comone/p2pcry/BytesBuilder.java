package arz.comone.p2pcry;

import java.nio.charset.Charset;

/**
 * Builds the binary payload of a device command. Every int is written as 4 bytes, low byte first
 * (little endian), which is the order the device reads and BufferIn / BufferOut use.
 */
public class BytesBuilder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private BytesBuilder() {
    }

    /**
     * 4 bytes, low byte first. For example 14 gives {14, 0, 0, 0}.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value & 0xff);
        bytes[1] = (byte) ((value >> 8) & 0xff);
        bytes[2] = (byte) ((value >> 16) & 0xff);
        bytes[3] = (byte) ((value >> 24) & 0xff);
        return bytes;
    }

    /**
     * Reads the 4 bytes at offset, low byte first; the reverse of intToBytes.
     */
    public static int bytesToInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff)
                | ((bytes[offset + 1] & 0xff) << 8)
                | ((bytes[offset + 2] & 0xff) << 16)
                | ((bytes[offset + 3] & 0xff) << 24);
    }

    /**
     * The UTF-8 bytes of the string, without a terminator. A null string gives an empty array.
     */
    public static byte[] strToBytes(String str) {
        if (str == null) {
            return new byte[0];
        }
        return str.getBytes(UTF_8);
    }

    /**
     * A new array holding first followed by second. A null part counts as empty.
     */
    public static byte[] add(byte[] first, byte[] second) {
        int len1 = first == null ? 0 : first.length;
        int len2 = second == null ? 0 : second.length;
        byte[] result = new byte[len1 + len2];
        if (len1 > 0) {
            System.arraycopy(first, 0, result, 0, len1);
        }
        if (len2 > 0) {
            System.arraycopy(second, 0, result, len1, len2);
        }
        return result;
    }
}
