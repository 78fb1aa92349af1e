/*
 * Stand-in for the native sound-wave modem SDK (jnis.voiceConfig; a device SDK with no library
 * here). It turns each group of hex digits into a frame of 16-bit mono PCM, one short tone per
 * digit (a plain frequency-shift code, not the camera's real modem), and the start flag into a
 * two-tone frame, so that the configuration screen can play something. In place of the air, the
 * digits of a whole payload go to the simulated camera (camera.SimCamera) over loopback UDP once
 * their last group is encoded.
 */
package jnis.voiceConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import camera.SimCamera;

public class VoiceConfigJni {
    public static final int SAMPLE_RATE = 16000;
    /** Length of one tone, in milliseconds. */
    public static final int DURATION = 50;
    /** Base frequency of digit 0, in Hz; each digit is 200 Hz higher than the one before. */
    public static final int FFN = 1000;

    private static int sampleRate = SAMPLE_RATE;
    private static int duration = DURATION;
    private static int baseFrequency = FFN;
    private static byte[] frame = new byte[0];
    private static final StringBuilder digits = new StringBuilder();

    public static synchronized void Init(String name, int rate, int toneMillis, int ffn) {
        sampleRate = rate;
        duration = toneMillis;
        baseFrequency = ffn;
    }

    /** Encodes len digits (0..15) of data; a last group ends with a closing tone. */
    public static synchronized void Gen16(byte[] data, int len, int last) {
        int[] freqs = new int[len + (last == 1 ? 1 : 0)];
        for (int i = 0; i < len; i++) {
            freqs[i] = baseFrequency + 200 * (data[i] & 0x0F);
            digits.append(Character.forDigit(data[i] & 0x0F, 16));
        }
        if (last == 1) {
            freqs[len] = baseFrequency + 200 * 16;
            byte[] air = digits.toString().getBytes(StandardCharsets.US_ASCII);
            digits.setLength(0);
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(air, air.length, InetAddress.getLoopbackAddress(), SimCamera.AIR_PORT));
            } catch (IOException e) {
                // nothing hears it
            }
        }
        frame = tones(freqs);
    }

    public static synchronized void GenFlag() {
        frame = tones(new int[]{baseFrequency + 200 * 17, baseFrequency + 200 * 18});
    }

    public static synchronized int GetFrameLength() {
        return frame.length;
    }

    public static synchronized void GetFrameData(byte[] out, int size) {
        System.arraycopy(frame, 0, out, 0, Math.min(size, frame.length));
    }

    private static byte[] tones(int[] freqs) {
        int perTone = sampleRate * duration / 1000;
        byte[] pcm = new byte[freqs.length * perTone * 2];
        int k = 0;
        for (int f : freqs) {
            for (int n = 0; n < perTone; n++) {
                short s = (short) (Math.sin(2 * Math.PI * f * n / sampleRate) * 12000);
                pcm[k++] = (byte) s;
                pcm[k++] = (byte) (s >> 8);
            }
        }
        return pcm;
    }
}
