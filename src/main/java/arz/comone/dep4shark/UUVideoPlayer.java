/*
 * Hardware-decodes an H.264 ("video/avc") stream onto a Surface with MediaCodec. start()
 * configures the decoder and launches a thread that loops while isDecoding. The loop takes byte
 * arrays from the shared VideoStreamData cache and passes each to decodeFrame, which queues it and
 * renders any ready output. The first rendered output sends true to videoReadyHandler, and an
 * output format change reports the real width and height to the size listener. decodeFrame and
 * releaseMediaCodec lock the instance, so close() cannot release the codec in the middle of a
 * decode call.
 */
package arz.comone.dep4shark;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import arz.comone.player.video.VideoStreamData;
import arz.comone.utils.Llog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class UUVideoPlayer {

    private MediaCodec mediaCodec;
    private MediaFormat mediaFormat;

    private Surface surface;
    private String mimeType = "video/avc";

    /**
     * Reset by start() and changeStream(), so the next rendered output sends the success message
     * again.
     */
    private boolean isFirstFrame = true;
    /**
     * Written by close() on the caller's thread and read by the decode thread, which stops after
     * its current pass once this turns false.
     */
    private volatile boolean isDecoding = false;
    private boolean isPause = false;

    private int videoWidth;
    private int videoHeight;

    private Handler videoReadyHandler;


    public UUVideoPlayer(Handler videoReadyHandler) {
        this.videoReadyHandler = videoReadyHandler;
    }

    public void start(Surface surface) {
        Llog.debug("UUVideoPlayer 视频播放器开始工作，设置surface");
        this.surface = surface;
        // A second call while decoding only updates the surface field; the running codec keeps the
        // surface it was configured with.
        if (!isDecoding) {
            isDecoding = true;
            isFirstFrame = true;
            initCodecDecoder(this.surface);
            playWithMediaCodec();
        }
    }

    /**
     * If createDecoderByType throws, mediaCodec stays null and decodeFrame returns false for every
     * frame, so the loop keeps running with no output. The 1280x720 size is only a starting value;
     * the real size arrives with INFO_OUTPUT_FORMAT_CHANGED.
     */
    private void initCodecDecoder(Surface surface) {
        Llog.waring("初始化 解码器");
        try {
            mediaCodec = MediaCodec.createDecoderByType(mimeType);
        } catch (IOException e) {
            e.printStackTrace();
            mediaCodec = null;
            return;
        }
        mediaFormat = MediaFormat.createVideoFormat(mimeType, 1280, 720);
        mediaCodec.configure(mediaFormat, surface, null, 0);
        mediaCodec.start();
    }

    public void pause(boolean isPause) {
        this.isPause = isPause;
    }

    //硬解码
    private void playWithMediaCodec() {
        Llog.waring("video player 硬解码 surface ready");
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (isDecoding) {
                    // While paused the loop wakes once a second and reads no data.
                    if (isPause) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Llog.debug("视频播放器暂停状态");
                        continue;
                    }
                    // Any exception from reading or decoding is logged and the loop goes on to the
                    // next array; null and empty arrays are skipped.
                    try {
                        byte[] videoData = VideoStreamData.instance.read();

                        if (videoData != null) {
                            int dataLength = videoData.length;

                            if (dataLength > 0) {
                                Llog.dm("video player 数据源 : 长度：" + videoData.length);

                                decodeFrame(videoData, 0, dataLength);

                                Llog.em("video player  解码完成");
                            }
                        }
                    } catch (Exception e) {
                        Llog.waring("video player 硬解码 异常 : " + e);
                    }

                }

            }
        }).start();
    }

    private synchronized boolean decodeFrame(byte[] buf, int offset, int length) {
        boolean result = false;
        if (mediaCodec == null) return result;
        // A zero timeout means no waiting: if no input buffer is free, the frame is dropped and
        // false is returned.
        int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            ((Buffer) inputBuffer).clear();
            inputBuffer.put(buf, offset, length);
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, length, System.currentTimeMillis(), 0);

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // The timeout is in microseconds. Only the format-change code is handled; other
            // negative codes skip the drain loop.
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 50);

            switch (outputBufferIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat newFormat = mediaCodec.getOutputFormat();
                    videoWidth = newFormat.getInteger("width");
                    videoHeight = newFormat.getInteger("height");

                    Llog.debug("硬件解码器    New format " + newFormat + " ; width = " + videoWidth + " , height = " + videoHeight);
                    if (videoSizeChangeListener != null) {
                        videoSizeChangeListener.onVideoSizeChange(videoWidth, videoHeight);
                    }

                    break;
            }

            // Each ready output is rendered to the surface (true), then the next is dequeued with
            // zero timeout until none is left. After a format change the index is negative, so
            // output is drained on the next call.
            while (outputBufferIndex >= 0) {
                mediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                if (isFirstFrame) {
                    isFirstFrame = false;
                    Llog.waring("=========== 硬解 第一次有输出 mediacodec ： decode first frame success");
                    sendOpenStreamResult(true);
                }
            }
            result = true;
        }
        return result;
    }


    /**
     * 切换码流
     */
    public void changeStream() {
        // Only rearms the first-frame message; the codec and its state are untouched.
        isFirstFrame = true;
    }

    public void close() {
        Llog.debug("关闭视频播放器");
        // Clearing the flag before release ends the loop. Through the shared lock,
        // releaseMediaCodec waits for any decodeFrame in progress, and later calls see a null
        // codec.
        isDecoding = false;
        releaseMediaCodec();
    }


    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Returns 0 until the decoder has reported a size; for 1920x1080 it gives about 1.78.
     */
    public float getVideoRatio() {
        if (videoHeight != 0) {
            return 1.0f * videoWidth / videoHeight;
        }
        return 0f;
    }

    private UUPlayer.OnVideoSizeChangeListener videoSizeChangeListener;

    public void setVideoSizeChangeListener(UUPlayer.OnVideoSizeChangeListener videoSizeChangeListener) {
        this.videoSizeChangeListener = videoSizeChangeListener;
    }

    /**
     * 释放MediaCodec相关操作
     */
    private synchronized void releaseMediaCodec() {
        if (mediaCodec != null) {
            Llog.debug("释放硬件解码器");
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
    }

    /**
     * The Boolean result travels in obj with what left at 0. This is sent from the decode thread
     * on success and from UUPlayer's worker on failure.
     */
    public void sendOpenStreamResult(boolean isSuccess) {
        Message msg = new Message();
        msg.obj = isSuccess;
        videoReadyHandler.sendMessage(msg);
    }
}
