package arz.comone.player;

/**
 * G.711 A-law codec (ITU-T G.711). PCM is 16-bit signed little endian, two bytes per sample; each
 * sample is coded into one A-law byte, so encode halves the length and decode doubles it.
 */
public class AudioDecoderG711A {

    private static final int SEG_SHIFT = 4;
    private static final int QUANT_MASK = 0x0f;
    private static final int SEG_MASK = 0x70;
    private static final int SIGN_BIT = 0x80;

    /** Upper bounds of the 8 segments for the 13-bit magnitude (sample >> 3). */
    private static final int[] SEG_END = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};

    private static final short[] DECODE_TABLE = new short[256];

    static {
        for (int i = 0; i < 256; i++) {
            DECODE_TABLE[i] = alaw2linear((byte) i);
        }
    }

    /**
     * Encodes len bytes of PCM starting at offset into A-law bytes written from the start of out.
     * An odd last byte is ignored.
     *
     * @return the number of A-law bytes written (len / 2)
     */
    public int encode(byte[] pcm, int offset, int len, byte[] out) {
        int samples = len / 2;
        for (int i = 0; i < samples; i++) {
            int lo = pcm[offset + 2 * i] & 0xff;
            int hi = pcm[offset + 2 * i + 1];
            short sample = (short) ((hi << 8) | lo);
            out[i] = linear2alaw(sample);
        }
        return samples;
    }

    /**
     * Decodes len A-law bytes starting at offset into PCM written from the start of out.
     *
     * @return the number of PCM bytes written (len * 2)
     */
    public int decode(byte[] alaw, int offset, int len, byte[] out) {
        for (int i = 0; i < len; i++) {
            short sample = DECODE_TABLE[alaw[offset + i] & 0xff];
            out[2 * i] = (byte) (sample & 0xff);
            out[2 * i + 1] = (byte) ((sample >> 8) & 0xff);
        }
        return len * 2;
    }

    private static int search(int val) {
        for (int i = 0; i < SEG_END.length; i++) {
            if (val <= SEG_END[i]) {
                return i;
            }
        }
        return SEG_END.length;
    }

    /**
     * One 16-bit sample to A-law: 13-bit magnitude, segment (exponent) and 4-bit mantissa, with
     * the even bits inverted (XOR 0x55).
     */
    static byte linear2alaw(short pcmVal) {
        int val = pcmVal >> 3;
        int mask;
        if (val >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            val = -val - 1;
        }
        int seg = search(val);
        int aval;
        if (seg >= 8) {
            aval = 0x7F ^ mask;
        } else {
            aval = seg << SEG_SHIFT;
            if (seg < 2) {
                aval |= (val >> 1) & QUANT_MASK;
            } else {
                aval |= (val >> seg) & QUANT_MASK;
            }
            aval ^= mask;
        }
        return (byte) aval;
    }

    /**
     * One A-law byte to a 16-bit sample (the middle of its quantisation step).
     */
    static short alaw2linear(byte aVal) {
        int a = (aVal & 0xff) ^ 0x55;
        int t = (a & QUANT_MASK) << 4;
        int seg = (a & SEG_MASK) >> SEG_SHIFT;
        switch (seg) {
            case 0:
                t += 8;
                break;
            case 1:
                t += 0x108;
                break;
            default:
                t += 0x108;
                t <<= seg - 1;
                break;
        }
        return (short) ((a & SIGN_BIT) != 0 ? t : -t);
    }
}
