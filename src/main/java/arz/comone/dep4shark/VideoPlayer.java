/*
 * Plays a device's live or recorded H.264 stream by feeding its frames to an Android MediaCodec
 * decoder that renders onto a Surface. Construction starts a background thread that logs in to the
 * device, opens the stream and then waits until play() supplies a Surface before it loops, reading
 * frames from the data source and passing them to decodeFrame(). The outcome is reported through
 * videoReadyCallback as a Message whose obj is a Boolean: false when login or opening fails, true
 * once the first decoded frame has been rendered. close() stops the loops through isDecoding,
 * closes the device stream and releases the decoder, with decodeFrame() and releaseMediaCodec()
 * synchronized on the same instance.
 */
package arz.comone.dep4shark;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Message;
import android.view.Surface;

import arz.comone.beans.ViewDeviceJson;
import arz.comone.player.record.VideoRecordWithMp4;
import arz.comone.player.video.VideoStreamData;
import arz.comone.ui.play.UUDataSource;
import arz.comone.ui.play.VideoReadyCallback;
import arz.comone.utils.Llog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoPlayer {
    /**
     * Set by play() on the caller's thread; the decode thread polls it every 10 ms and does not
     * start reading frames until it is non-null.
     */
    private Surface surface;

    private VideoDefinitionEnum streamSpeed = VideoDefinitionEnum.DEFINITION_SD;
    private ChannelInfo mChannelInfo;
    /**
     * Width and height are taken from VideoDefinitionEnum for the current definition and
     * recomputed in the constructor and in changeStream(); initCodecDecoder() configures a fixed
     * 1280x720 format and does not read them.
     */
    private int videoHeight = VideoDefinitionEnum.getHeight(streamSpeed);
    private int videoWidth = VideoDefinitionEnum.getWidth(streamSpeed);
    private String mimeType = "video/avc";

    private ViewDeviceJson viewDeviceJson;
    private UUDataSource uuDataSource;
    private VideoReadyCallback videoReadyCallback;
    /**
     * Lets decodeFrame() send the success message only once; close() sets it back to true.
     */
    private boolean isFirstFrame = true;
    private boolean isFirstDecode = true;
    /**
     * Volatile because close() writes it from the caller's thread while the decode threads read it
     * in their loop conditions; the shown code only ever sets it to false.
     */
    private volatile boolean isDecoding = true;
    /**
     * Holds the newest decode thread; each thread compares itself with this field, so assigning a
     * new thread is what makes the older loops exit.
     */
    private volatile Thread decodeThread;
    private boolean isLive = true;
    private MediaFormat mediaFormat;
    private MediaCodec mediaCodec;
    private boolean isOpenStreamSuccess;

    /**
     * The stream is opened here, before any Surface exists, so login and opening overlap with view
     * setup; the recorder is told about the definition before the thread starts.
     */
    public VideoPlayer(ViewDeviceJson viewDeviceJson, UUDataSource uuDataSource, VideoDefinitionEnum speedEnum, VideoReadyCallback videoReadyCallback, boolean isLive) {
        this.viewDeviceJson = viewDeviceJson;
        this.uuDataSource = uuDataSource;
        this.streamSpeed = speedEnum;
        this.videoReadyCallback = videoReadyCallback;
        this.isLive = isLive;

        videoHeight = VideoDefinitionEnum.getHeight(speedEnum);
        videoWidth = VideoDefinitionEnum.getWidth(speedEnum);

        VideoRecordWithMp4.instance.changeStream(speedEnum);

        isFirstDecode = true;
        openVideoStream();
    }

    public void pause() {
    }

    /**
     * A null surface is only logged. The decoder is created only while mediaCodec is null, so a
     * later call stores the new surface but keeps the existing decoder until releaseMediaCodec()
     * clears it.
     */
    public void play(Surface surface) {
        this.surface = surface;
        if (this.surface == null) {
            Llog.waring("surface is null ");
        } else {
            Llog.waring("========= Surface is ready ============");
            VideoStreamData.instance.clear();
            if (mediaCodec == null) {
                initCodecDecoder(this.surface);
            }
        }
    }

    private void getChannelInfo() {
        // Fetches the channel info on the io scheduler and stores it in mChannelInfo on the main
        // thread; onError and onCompleted do nothing.
        Observable.create(new Observable.OnSubscribe<ChannelInfo>() {

            @Override
            public void call(Subscriber<? super ChannelInfo> subscriber) {
                Llog.debug("rxj 开始获取通道信息");
                ChannelInfo channelInfo = DeviceFactory.instance.getDeviceManger(viewDeviceJson).getChannelInfo(streamSpeed, true);
                subscriber.onNext(channelInfo);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChannelInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ChannelInfo channelInfo) {
                        mChannelInfo = channelInfo;
                        Llog.waring("rxj videoPlayerThread 接收通道信息:" + mChannelInfo.toString());
                    }
                });
    }


    private void openVideoStream() {
        isOpenStreamSuccess = false;

        // Each call starts a new thread with its own read and decode loop. changeStream() and
        // reconnect() start a new thread; an earlier one leaves its loops once a newer one has
        // started. All of them end when close() clears isDecoding.
        Thread thread = new Thread(new MineRunnable());
        decodeThread = thread;
        thread.start();
    }

    /**
     * Runs on the thread started by openVideoStream(): it logs in only if the device manager
     * reports no login, then opens the video for the current definition and live flag.
     */
    private class MineRunnable implements Runnable {

        @Override
        public void run() {
            Llog.waring("========开始 login 连接设备");
            boolean result = DeviceFactory.instance.getDeviceManger(viewDeviceJson).isLogin();
            if (!result) {
                result = DeviceFactory.instance.getDeviceManger(viewDeviceJson).login(null);
            }

            Llog.waring("========结束 login 连接设备(有可能成功或失败), result: " + result);

            if (result) {
                Llog.waring("========开始 获取视频流的操作");
                result = DeviceFactory.instance.getDeviceManger(viewDeviceJson).openVideo(streamSpeed, isLive);
                Llog.waring("========结束 获取视频流的操作");
                // If close() ran while the stream was being opened, isDecoding is already false,
                // so the stream that just opened is closed again at once.
                if (result && !isDecoding) {
                    closeStream();
                }
            }

            isOpenStreamSuccess = result;
            // Only failure is reported here; success is reported later by decodeFrame() when the
            // first frame is rendered.
            if (!isOpenStreamSuccess) {
                sendOpenStreamResult(false);
            }
            // Entered even after a failure; the loops there end when close() runs or a newer
            // thread replaces this one.
            playWithMediaCodec();
        }
    }

    /**
     * Passing the current definition does nothing. Buffered frames are cleared before the old
     * stream is closed, and the new thread started last replaces decodeThread so the old thread
     * leaves its loops; the decoder itself is kept.
     */
    public void changeStream(VideoDefinitionEnum streamSpeed) {
        Llog.waring("切换清晰度, 当前：" + this.streamSpeed + " , 传入：" + streamSpeed);
        if (streamSpeed != this.streamSpeed) {
            isFirstDecode = true;
            this.streamSpeed = streamSpeed;
            videoHeight = VideoDefinitionEnum.getHeight(this.streamSpeed);
            videoWidth = VideoDefinitionEnum.getWidth(this.streamSpeed);

            VideoStreamData.instance.clear();
            VideoRecordWithMp4.instance.changeStream(this.streamSpeed);
            closeStream();
            openVideoStream();
            Llog.info("切换清晰度 : " + streamSpeed);
        }
    }

    /**
     * Starts a new thread without closing the current stream first; the previous thread exits
     * because decodeThread changes.
     */
    public void reconnect() {
        openVideoStream();
    }

    public void close() {
        Llog.waring("关闭视频直播");
        // Cleared first so every decode loop stops before the stream is closed and the codec
        // released.
        isDecoding = false;
        isFirstDecode = true;
        isFirstFrame = true;

        if (closeStream()) {
            Llog.waring("关闭视频流成功");
        }

        if (!isOpenStreamSuccess) {
        }
        isOpenStreamSuccess = false;
        // Synchronized with decodeFrame(), so release waits for a frame that is being decoded to
        // finish.
        releaseMediaCodec();
    }

    private boolean closeStream() {
        return DeviceFactory.instance.getDeviceManger(this.viewDeviceJson).closeStream();
    }

    private boolean disconnect(){
        return false;
    }

    private void logoutFromDevice(){
    }

    /**
     * The null check and reset to null make a second call do nothing.
     */
    private synchronized void releaseMediaCodec() {
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
    }

    private void initCodecDecoder(Surface surface) {
        Llog.waring("初始化 解码器");
        try {
            // On failure mediaCodec stays null, and decodeFrame() then returns false for every
            // frame without decoding.
            mediaCodec = MediaCodec.createDecoderByType(mimeType);
        } catch (IOException e) {
            e.printStackTrace();
            mediaCodec = null;
            return;
        }

        mediaFormat = MediaFormat.createVideoFormat(mimeType, 1280, 720);
        // Passing the surface makes the decoder render output frames directly onto it.
        mediaCodec.configure(mediaFormat, surface, null, 0);
        mediaCodec.start();
    }

    private void playWithMediaCodec() {
        // Ends when a surface arrives, close() runs, or this thread is superseded; in the last two
        // cases the read loop below is skipped too.
        while (surface == null && isDecoding && Thread.currentThread() == decodeThread) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Llog.waring("video player 硬解码 surface ready");

        while (isDecoding == true && Thread.currentThread() == decodeThread) {
            try {
                // Null or empty reads are skipped, and any exception is logged so one bad frame
                // does not end the loop.
                byte[] videoData = uuDataSource.read();
                if (videoData != null) {
                    int len = videoData.length;
                    if (len > 0) {
                        decodeFrame(videoData, 0, len);
                    }
                }
            } catch (Exception e) {
                Llog.waring("video player 硬解码 异常 : " + e);
            }
        }
    }

    /**
     * Returns false when no decoder exists or no input buffer is free; a dequeue timeout of 0
     * means the frame is dropped instead of waiting.
     */
    private synchronized boolean decodeFrame(byte[] buf, int offset, int length) {
        boolean result = true;
        if (mediaCodec == null) {
            return false;
        }
        int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        if (inputBufferIndex >= 0) {
            ByteBuffer buffer = inputBuffers[inputBufferIndex];
            buffer.clear();

            buffer.put(buf, offset, length);

            // The presentation time is taken from System.currentTimeMillis() rather than from the
            // stream.
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, length, System.currentTimeMillis(), 0);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Waits up to 50 microseconds for the first output, then drains with 0; any negative
            // index such as try-again or format-changed ends the loop.
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(info, 50);
            while (outputBufferIndex >= 0) {
                // The true flag renders the buffer onto the surface and returns it to the codec.
                mediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(info, 0);

                if (isFirstFrame) {
                    isFirstFrame = false;
                    Llog.waring("=========== 硬解 第一次有输出 mediacodec ： decode first frame success");
                    sendOpenStreamResult(true);
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * SDK 版本低于 16 时使用软解码。
     */
    private boolean isSoftDecoder() {
        boolean result = false;

        String version = Build.VERSION.SDK;
        // Build.VERSION.SDK is a string, so it is parsed and compared with JELLY_BEAN (16); for
        // example "15" gives true and "16" gives false.
        if (Integer.valueOf(version) < Build.VERSION_CODES.JELLY_BEAN) {
            result = true;
        }
        return result;
    }


    /**
     * A second decode loop that builds its own format from videoWidth and videoHeight at 15 fps
     * with planar YUV420, blocks on input, and stops and releases its codec when isDecoding turns
     * false; it does not check decodeThread.
     */
    private void playWithMediCodec() {
        while (surface != null && isDecoding == true) {
            Llog.info("硬解码 waiting to surface");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        String mime = "video/avc";
        MediaFormat format = MediaFormat.createVideoFormat(mime, videoWidth, videoHeight);
        mime = format.getString(MediaFormat.KEY_MIME);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        Llog.info("格式类型 ： " + mime);

        mediaCodec = null;
        try {
            mediaCodec = MediaCodec.createDecoderByType(mime);
            mediaCodec.configure(format, surface, null, 0);
            mediaCodec.start();

        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        while (isDecoding == true) {
            Llog.info("硬解 循环体");

            try {
                byte[] temp = uuDataSource.read();
                if (temp != null) {
                    Llog.info("数据源 : 长度：" + temp.length + " ；内容： " +
                            Arrays.toString(temp));

                    if (isFirstDecode) {
                        Llog.info("硬解 准备解码第一帧");
                    }

                    // A timeout of -1 blocks until an input buffer is free, unlike decodeFrame(),
                    // which drops the frame instead.
                    int index_input = mediaCodec.dequeueInputBuffer(-1);
                    if (index_input >= 0) {
                        Llog.info("硬解 输入队列 索引 存在");
                        inputBuffers[index_input].put(temp, 0, temp.length);
                        mediaCodec.queueInputBuffer(index_input, 0, temp.length, System.currentTimeMillis(), 0);
                    }

                    int index_output = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                    Llog.info("调试 硬解 1");

                    if (index_output >= 0) {
                        ByteBuffer buffer = outputBuffers[index_output];
                        Llog.info("outputBuffer is : " + buffer);
                        mediaCodec.releaseOutputBuffer(index_output, true);

                        // The ready message is sent once per session through isFirstDecode, which
                        // the constructor, changeStream() and close() set back to true.
                        if (isFirstDecode) {
                            Llog.info("硬解 ：decode success first frame");
                            isFirstDecode = false;

                            Message readyMsg = new Message();
                            readyMsg.obj = true;
                            videoReadyCallback.sendMessage(readyMsg);
                            continue;
                        } else {
                            continue;
                        }
                    } else {
                        // The cached output array is replaced because output indices from then on
                        // refer to the new buffers.
                        if (index_output == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            outputBuffers = mediaCodec.getOutputBuffers();
                            continue;

                        } else if (index_output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            MediaFormat outFormat = mediaCodec.getOutputFormat();
                            continue;

                        } else if (index_output == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            continue;

                        }
                    }

                }
            } catch (Exception e) {
                Llog.info("硬解码 异常 : " + e);
            }

        }
        mediaCodec.stop();
        mediaCodec.release();
    }

    /**
     * The callback receives the result as a Boolean in msg.obj.
     */
    private void sendOpenStreamResult(boolean isSuccess) {
        Message msg = new Message();
        msg.obj = isSuccess;
        videoReadyCallback.sendMessage(msg);
    }
}
