package arz.comone.live;

import org.junit.Test;

import arz.comone.player.AudioDecoderG711A;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The talkback's G.711 A-law: a signal encoded then decoded keeps its shape (sign and size within a step). */
public class G711Test {

    @Test
    public void encodeThenDecodeKeepsTheSignal() {
        AudioDecoderG711A codec = new AudioDecoderG711A();
        int samples = 800;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            // a sweep from near silence to full scale, both signs
            short s = (short) Math.round(Math.sin(i * 2 * Math.PI / 40) * 32767.0 * i / samples);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        byte[] alaw = new byte[samples];
        assertEquals(samples, codec.encode(pcm, 0, pcm.length, alaw));
        byte[] back = new byte[samples * 2];
        assertEquals(samples * 2, codec.decode(alaw, 0, samples, back));

        for (int i = 0; i < samples; i++) {
            int in = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            int out = (short) ((back[2 * i] & 0xff) | (back[2 * i + 1] << 8));
            // A-law keeps 4 mantissa bits: the error stays within 1/16 of the value (and 16 near zero)
            int allowed = Math.max(16, Math.abs(in) / 16 + 1);
            assertTrue("sample " + i + ": " + in + " -> " + out, Math.abs(in - out) <= allowed);
            if (Math.abs(in) > 16) {
                assertEquals("sign of sample " + i, Integer.signum(in), Integer.signum(out));
            }
        }
    }
}
