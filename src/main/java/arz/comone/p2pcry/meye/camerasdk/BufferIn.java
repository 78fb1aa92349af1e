package arz.comone.p2pcry.meye.camerasdk;

import arz.comone.p2pcry.BytesBuilder;

import java.nio.charset.Charset;

/**
 * Reads fixed-width fields, in order, from a byte buffer the native layer has filled. Numbers are
 * little endian, as BytesBuilder and BufferOut write them.
 */
public class BufferIn {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** The buffer the native calls fill; read from the start after Reset. */
    public byte[] m_pBuffer;
    private int position = 0;

    public BufferIn(int size) {
        m_pBuffer = new byte[size];
    }

    /**
     * Rewinds the read position to the start of the buffer.
     */
    public void Reset() {
        position = 0;
    }

    public short GetShortFromByteBuffer() {
        int value = (m_pBuffer[position] & 0xff) | ((m_pBuffer[position + 1] & 0xff) << 8);
        position += 2;
        return (short) value;
    }

    public int GetIntFromByteBuffer() {
        int value = BytesBuilder.bytesToInt(m_pBuffer, position);
        position += 4;
        return value;
    }

    /**
     * Reads a text field of exactly length bytes: UTF-8, ended by the first zero byte or by the
     * field's end. The read position always moves by length.
     */
    public String GetStringFromByteBuffer(int length) {
        int end = position;
        int limit = position + length;
        while (end < limit && m_pBuffer[end] != 0) {
            end++;
        }
        String str = new String(m_pBuffer, position, end - position, UTF_8);
        position = limit;
        return str;
    }
}
