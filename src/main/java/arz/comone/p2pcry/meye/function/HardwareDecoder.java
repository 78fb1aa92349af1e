package arz.comone.p2pcry.meye.function;

import android.media.MediaCodec;
import android.media.MediaFormat;

import arz.comone.utils.Llog;

import java.nio.ByteBuffer;

/**
 * H.264 decoding with the phone's MediaCodec, the hardware alternative to the SDK's software
 * decoder. Each Decode queues one access unit; GetResult returns the latest decoded picture in the
 * codec's YUV 4:2:0 output layout, or null when none came out since the previous call.
 */
public class HardwareDecoder {

    private static final String MIME_AVC = "video/avc";
    private static final long TIMEOUT_US = 10000;

    private MediaCodec codec;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private byte[] result;
    private long presentationTimeUs = 0;
    private long frameDurationUs = 40000;

    /**
     * Creates and starts the decoder for pictures of width x height at frameRate.
     *
     * @return 0, or -1 when the phone has no usable H.264 decoder
     */
    public synchronized int Start(int width, int height, int frameRate) {
        Stop();
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_AVC, width, height);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            frameDurationUs = frameRate > 0 ? 1000000L / frameRate : 40000;
            codec = MediaCodec.createDecoderByType(MIME_AVC);
            codec.configure(format, null, null, 0);
            codec.start();
            presentationTimeUs = 0;
            return 0;
        } catch (Exception e) {
            Llog.error("HardwareDecoder  无法创建解码器: " + e);
            if (codec != null) {
                codec.release();
                codec = null;
            }
            return -1;
        }
    }

    /**
     * Queues len bytes of H.264 data and collects any picture the codec has finished.
     *
     * @return 0, or -1 when the decoder is not started or refused the data
     */
    public synchronized int Decode(byte[] data, int len) {
        if (codec == null) {
            return -1;
        }
        try {
            int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer input = codec.getInputBuffer(inIndex);
                if (input == null || input.capacity() < len) {
                    codec.queueInputBuffer(inIndex, 0, 0, presentationTimeUs, 0);
                    return -1;
                }
                input.clear();
                input.put(data, 0, len);
                codec.queueInputBuffer(inIndex, 0, len, presentationTimeUs, 0);
                presentationTimeUs += frameDurationUs;
            }
            int outIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            while (outIndex >= 0) {
                ByteBuffer output = codec.getOutputBuffer(outIndex);
                if (output != null && bufferInfo.size > 0) {
                    byte[] picture = new byte[bufferInfo.size];
                    output.position(bufferInfo.offset);
                    output.get(picture, 0, bufferInfo.size);
                    result = picture;
                }
                codec.releaseOutputBuffer(outIndex, false);
                outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            }
            return 0;
        } catch (Exception e) {
            Llog.error("HardwareDecoder  解码失败: " + e);
            return -1;
        }
    }

    /**
     * The latest decoded picture, or null; each picture is returned once.
     */
    public synchronized byte[] GetResult() {
        byte[] picture = result;
        result = null;
        return picture;
    }

    public synchronized int Stop() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            codec.release();
            codec = null;
        }
        result = null;
        return 0;
    }
}
