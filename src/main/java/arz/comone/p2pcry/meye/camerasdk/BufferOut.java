package arz.comone.p2pcry.meye.camerasdk;

/**
 * Writes fields, in order, into a byte buffer handed to the native layer. Numbers are little
 * endian, as BufferIn reads them.
 */
public class BufferOut {

    /** The bytes written so far, from index 0. */
    public byte[] m_pBuffer;
    private int position = 0;

    public BufferOut(int size) {
        m_pBuffer = new byte[size];
    }

    public void SetIntToByteBuffer(int value) {
        m_pBuffer[position] = (byte) (value & 0xff);
        m_pBuffer[position + 1] = (byte) ((value >> 8) & 0xff);
        m_pBuffer[position + 2] = (byte) ((value >> 16) & 0xff);
        m_pBuffer[position + 3] = (byte) ((value >> 24) & 0xff);
        position += 4;
    }
}
