/*
 * Plays a device's video stream: the constructor fetches channel info in the background and starts
 * OpenDeviceStreamRunnable, which logs in, opens the stream and runs a decode loop that reads
 * frames from the UUDataSource. Because isSoftDecoder returns true, frames pass through
 * softDataCache to a render thread that draws a Bitmap on the SurfaceHolder given to play; the
 * MediaCodec path instead renders onto the Surface given to setSurface. Every loop watches
 * isDecoding and decodeGeneration, which changeStream, reconnect and close use to stop it. The
 * VideoReadyCallback gets false when opening fails and true after the first frame.
 */
package arz.comone.player.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import arz.comone.beans.ViewDeviceJson;
import arz.comone.dep4shark.ChannelInfo;
import arz.comone.dep4shark.DeviceFactory;
import arz.comone.dep4shark.VideoDefinitionEnum;
import arz.comone.player.record.VideoRecordWithMp4;
import arz.comone.ui.play.MispQueue;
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

/**
 * 注意时没法改变播放模式的，不管是还是硬解码，
 * 如果硬解码时，surface不能为null，
 * 如果是软解码，surfaceholder不能未null
 * <p>
 */
public class VideoPlayerThread {
    /**
     * Hand-off between the decode loop (producer) and SoftRenderRunnable (consumer), constructed
     * with a capacity of 3.
     */
    private MispQueue<byte[]> softDataCache = new MispQueue<>(3);
    private ViewDeviceJson viewDeviceJson;
    private boolean isFirstDecode = true;
    /**
     * Written by the caller's thread and by the worker thread, so it is volatile; it is cleared to
     * stop the loops and set back to true only after a stream opens.
     */
    private volatile boolean isDecoding = true;
    /**
     * Each loop or render thread copies this value at start and exits once it differs. The count
     * is needed because a new worker sets isDecoding back to true, which alone would let an old
     * loop keep running: after changeStream moves it from 0 to 1, a loop started under 0 exits
     * even though isDecoding is true again.
     */
    private volatile int decodeGeneration = 0;
    private boolean isLive = true;
    private UUDataSource uuDataSource;
    private VideoReadyCallback videoReadyCallback;
    /**
     * Sized videoWidth x videoHeight in RGB_565, so each frame copied into it must hold exactly
     * width*height*2 bytes.
     */
    private Bitmap bitMap;//soft
    private VideoDefinitionEnum streamSpeed = VideoDefinitionEnum.DEFINITION_SD;
    /**
     * Field defaults matching DEFINITION_SD; the constructor overwrites them with the requested
     * definition.
     */
    private int videoHeight = VideoDefinitionEnum.getHeight(streamSpeed);
    private int videoWidth = VideoDefinitionEnum.getWidth(streamSpeed);
    private SurfaceHolder surfaceHolder;//soft
    /**
     * Used only by the MediaCodec path, which waits for it to be set before configuring the
     * decoder.
     */
    private Surface mSurfaceForCodec;
    private MediaCodec mMediaCodec;
    private ChannelInfo mChannelInfo;


    public VideoPlayerThread(ViewDeviceJson viewDeviceJson, UUDataSource udDataSource, VideoDefinitionEnum speedEnum
            , VideoReadyCallback videoReadyCallback, boolean isLive) {
        // The recorder is told the definition before the worker starts, so it matches the first
        // frames that arrive.
        this.viewDeviceJson = viewDeviceJson;
        this.uuDataSource = udDataSource;
        this.streamSpeed = speedEnum;
        this.videoReadyCallback = videoReadyCallback;
        this.isLive = isLive;
        this.isFirstDecode = true;
        this.videoHeight = VideoDefinitionEnum.getHeight(speedEnum);
        this.videoWidth = VideoDefinitionEnum.getWidth(speedEnum);
        VideoRecordWithMp4.instance.changeStream(speedEnum);

        // Runs asynchronously; mChannelInfo is only set later, on the main thread, so it may still
        // be null while playback starts.
        getChannelInfo();
        connectDeviceThenPlay();
    }


    //连接设备后播放
    private void connectDeviceThenPlay() {
        new Thread(new OpenDeviceStreamRunnable()).start();//打开视频流。
    }

    private void getChannelInfo() {
        Observable.create(new Observable.OnSubscribe<ChannelInfo>() {
            @Override
            public void call(Subscriber<? super ChannelInfo> subscriber) {
                Llog.debug("rxj 开始获取通道信息");
                // Runs on the io scheduler because the device query blocks; the result is
                // delivered to onNext on the main thread.
                ChannelInfo channelInfo = DeviceFactory.instance.getDeviceManger(viewDeviceJson)
                        .getChannelInfo(streamSpeed, true);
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

    //连接设备
    private boolean loginToDevice() {
        // Short-circuit: login(null) is called only when the device manager reports it is not
        // already logged in.
        return DeviceFactory.instance.getDeviceManger(viewDeviceJson).isLogin() ||
                DeviceFactory.instance.getDeviceManger(viewDeviceJson).login(null);
    }

    //logout
    private void logoutFromDevice() {

    }

    //打开视频流
    private boolean openVideo() {
        return DeviceFactory.instance.getDeviceManger(viewDeviceJson).openVideo(streamSpeed, isLive);
    }

    //改变  分辨率
    public void changeStream(VideoDefinitionEnum speedEnum) {
        Llog.waring("切换清晰度, 当前：" + streamSpeed + " , 传入：" + speedEnum);
        // A request for the current definition does nothing, so the stream is not torn down
        // needlessly.
        if (speedEnum != streamSpeed) {
            // Stopping the loops comes first; then the first-frame flag is reset so the ready
            // callback fires again, the old stream is closed, sizes are recomputed, frames queued
            // at the old resolution are dropped and a new worker is started.
            isDecoding = false;
            decodeGeneration++;
            isFirstDecode = true;
            streamSpeed = speedEnum;
            closeStream();
            videoHeight = VideoDefinitionEnum.getHeight(streamSpeed);
            videoWidth = VideoDefinitionEnum.getWidth(streamSpeed);
            VideoStreamData.instance.clear();
            VideoRecordWithMp4.instance.changeStream(streamSpeed);
            connectDeviceThenPlay();
            Llog.info("切换清晰度 : " + speedEnum);
        }
    }

    //重新连接设备，并打开视频流
    public void reconnect() {
        // Stops the current loop through the generation change and starts a fresh login and open,
        // keeping the current definition and first-frame state.
        isDecoding = false;
        decodeGeneration++;
        connectDeviceThenPlay();
    }

    public void pause() {
    }

    //关闭设备
    public void close() {
        // Only stops the loops; the decoder or render thread exits on its next check and releases
        // its own resources.
        isDecoding = false;//关闭解码线程
        if (closeStream()) {
            Llog.waring("关闭视频流成功");
        }
        if (disconnect()) {
            Llog.waring("断开连接成功。");
        }
    }

    //关闭视频流
    private boolean closeStream() {
        return DeviceFactory.instance.getDeviceManger(viewDeviceJson).closeStream();
    }

    //断开连接
    private boolean disconnect() {
        return false;
    }

    //1.连接设备
    //2.打开视频流
    //3.调用解码器解码。
    private class OpenDeviceStreamRunnable implements Runnable {
        @Override
        public void run() {
            Llog.debug("开始连接设备，打开视频流。");
            //如果已经登录设备，即不需要再登录。
            boolean result = loginToDevice();

            // Opening is tried only after a successful login; either failure falls through to a
            // false result.
            if (result) {
                result = openVideo();//连接了设备后，可以打开
            }

            if (result) {//打开视频流成功，开始解码
                Llog.debug("open stream success,开始解码");
                // Must be set before the loop starts, because a previous stop left it false.
                isDecoding = true;
                if(isSoftDecoder()){//软解码
                    playBySofeDecoderH264();
                }else {//硬解码
                    playWithMediCodec();
                }
            } else {//失败
                Llog.waring("open stream failed");
                sendOpenStreamResult(false);
            }
        }
    }

    /******************回调**************************/
    private void sendOpenStreamResult(boolean isSuccess) {
        // The Boolean in obj tells the callback whether the stream is ready.
        Message msg = new Message();
        msg.obj = isSuccess;
        videoReadyCallback.sendMessage(msg);
    }

    /**
     * 设置软解或者硬解码 的surface
     *
     * 软解码 需要传入surfaceHolder
     * @param surfaceHolder
     * @param context
     */
    public void play(SurfaceHolder surfaceHolder, Context context) {
        Llog.error("surfaceHolder is ready");
        // The render thread reads this field directly, and a null holder makes it skip drawing;
        // both queues are emptied so frames queued before the surface was ready are not shown.
        this.surfaceHolder = surfaceHolder;
        if (surfaceHolder == null) {
            Llog.info("surfaceHolder is null ");
        }
        softDataCache.clear();
        VideoStreamData.instance.clear();

    }
    /**
     * 设置软解或者硬解码 的surface
     *
     * 硬解码 需要传入  surface
     * @param surface
     */
    public void setSurface(Surface surface) {
        Llog.error("mSurfaceForCodec is ready");
        this.mSurfaceForCodec = surface;
        if (mSurfaceForCodec==null) {
            Llog.info("mSurfaceForCodec is null ");
        }
        softDataCache.clear();
        VideoStreamData.instance.clear();
    }

    /*======================使用MediaCodec解码H264=================================*/
    private void playWithMediCodec() {
        // Captured before waiting, so a stop during the wait for a surface also ends this call's
        // decode loop.
        final int generation = decodeGeneration;

        //android 系统4.1 才能使用mediaCodec 解码 H264
        //如果没给surface,就等待。。
        while (mSurfaceForCodec == null && isDecoding && generation == decodeGeneration) {
            Llog.info("硬解码 waiting to surface");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        //格式。。
        String VIDEO = "video/avc";
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(VIDEO, videoWidth, videoHeight);
        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        // Fixed hints given to the decoder; the size comes from the current definition.
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        Llog.info("格式类型 ： " + mime);
        //应该在try catch中使用。
        mMediaCodec = null;
        try {
            mMediaCodec = MediaCodec.createDecoderByType(mime);
            // Configuring with the Surface makes the decoder render output frames there instead of
            // returning pixels.
            mMediaCodec.configure(mediaFormat, mSurfaceForCodec, null, 0);
            mMediaCodec.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
        ByteBuffer inputBuffer = null;// for decoder input
        ByteBuffer outputBuffer = null;// for decoder output
        byte[] temp = null;// sdk 返回的一帧数据，
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();// for decoder queue
        while (isDecoding && generation == decodeGeneration) {
            Llog.info("硬解 循环体");
            try {
                temp = uuDataSource.read();
                if (temp != null) {//获取到一帧数据，
                    Llog.info("数据源 : 长度：" + temp.length + " ；内容： " + Arrays.toString(temp));
                    inputBuffer = null;
                    outputBuffer = null;
                    if (isFirstDecode) {
                        Llog.info("硬解 准备解码第一帧");
                    }
                    // A timeout of -1 blocks until an input buffer is free, so each frame read is
                    // always queued.
                    int inputBufferId = mMediaCodec.dequeueInputBuffer(-1);
                    if (inputBufferId >= 0) {
                        Llog.info("硬解 输入队列 索引 存在");
                        inputBuffer = inputBuffers[inputBufferId];// 准备一个输入端的buffer
                        inputBuffer.put(temp, 0, temp.length);// 添加数据进何输入端
                        mMediaCodec.queueInputBuffer(inputBufferId, 0, temp.length,
                                System.currentTimeMillis(), 0);
                    }

                    // Timeout 0 returns at once, so at most one output buffer is drained per input
                    // frame and a frame may stay in the decoder until later iterations.
                    int outputBufferId = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                    Llog.info("调试 硬解 1");
                    if (outputBufferId >= 0) {
                        //如果输出缓存队列中有一帧数据,
                        outputBuffer = outputBuffers[outputBufferId];

                        Llog.info("outputBuffer is : " + outputBuffer);
                        //调用releaseOutputBuffer() 后output buffer 返回到队列中,可以继续给他添加数据喂给系统解码
                        mMediaCodec.releaseOutputBuffer(outputBufferId, true);
                        //==== 渲染
                        if (isFirstDecode) {
                            Llog.info("硬解 ：decode success first frame");
                            isFirstDecode = false;
                            Message msg = new Message();
                            msg.obj = true;
                            videoReadyCallback.sendMessage(msg);
                        }
                    } else if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        //这里可以更新outputBuffers、
                        // output buffer 已更改 如果使用 getOutputBuffers() ,你需要丢弃那些索引(index)指向老buffer的缓存.
                        outputBuffers = mMediaCodec.getOutputBuffers();
                    } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Subsequent data will conform to new format.
                        MediaFormat format = mMediaCodec.getOutputFormat();//输出格式已更改
                    }
                }
            } catch (Exception e) {
                // Any error in one iteration is logged and the loop continues with the next frame.
                Llog.info("硬解码 异常 : " + e);
            }
        }
        // Reached after isDecoding is cleared or a newer decode loop has started.
        mMediaCodec.stop();
        mMediaCodec.release();
    }


    /*===================使用软解码 解码H264================================*/
    private void playBySofeDecoderH264() {
        //单独的解码后数据队列
        byte[] mPixel = new byte[videoWidth * videoHeight * 2];// 新数据 帧数组
        final int generation = decodeGeneration;
        // Started before the loop so the bitmap and consumer thread exist when the first frame is
        // queued.
        renderWithSoftDecodedFrame();
        while (isDecoding && generation == decodeGeneration) {
            byte[] temp = uuDataSource.read();//从设备上 拿一帧
            if (temp != null) {
                //未实际解码，直接放入帧数组
                softDataCache.put(mPixel);
                if (isFirstDecode) {
                    Llog.debug("软解 H264Decoder ： decode success first frame");
                    isFirstDecode = false;
                    // Sent once per stream: isFirstDecode stays false until changeStream resets
                    // it.
                    sendOpenStreamResult(true);
                }
            }
        }
    }

    //软解码 多余线程
    private void renderWithSoftDecodedFrame() {
        //渲染线程
        bitMap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);
        // The Runnable takes decodeGeneration when it is constructed here, so it stops together
        // with the decode loop that created it.
        new Thread(new SoftRenderRunnable()).start();
    }
    //软解码时 不断从队列取出数据，并将取出的数据渲染到surfaceview上面
    private class SoftRenderRunnable implements Runnable {
        private final int generation = decodeGeneration;
        @Override
        public void run() {
            //主要是渲染线程
            while (isDecoding && generation == decodeGeneration) {
                // Until play supplies a holder, nothing is taken from the queue, so frames stay
                // queued.
                if (surfaceHolder != null) {
                    byte[] nowData = softDataCache.get();
                    if (nowData != null) {
                        renderSoft(nowData);
                    } else {
                        try {
                            // Polls every 50 ms when the queue is empty.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    private void renderSoft(byte[] nowData) {
        // Copied to a local so the null check, the lock and the drawing all use the same holder
        // even if play replaces the field.
        SurfaceHolder holder = surfaceHolder;
        if (holder == null) {
            return;
        }
        synchronized (holder) {
            Canvas canvas = null;
            ByteBuffer buffer = null;
            try {
                buffer = ByteBuffer.wrap(nowData);
                bitMap.copyPixelsFromBuffer(buffer);
                // Rewinds the buffer after the copy so the size logged on failure is the full
                // array.
                buffer.position(0);
                //保存图片
                VideoRecordWithMp4.instance.savePicture(bitMap);
                //h264数据 图片
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // The bitmap is scaled to fill the whole canvas, whatever its size.
                    canvas.drawBitmap(bitMap, null, new Rect(0, 0, canvas.getWidth(),
                            canvas.getHeight()), null);
                }
            } catch (Exception e) {
                Llog.error("render soft decode failure: " + e);
                Llog.error("软解信息， data.size = " + nowData.length + " ；buffer.size = " + buffer.remaining()
                        + " ; bitMap: w = " + bitMap.getWidth() + " , h = " + bitMap.getHeight()
                );
            } finally {
                if (canvas != null) {
                    //绘制完毕 改变 buffer
                    try {
                        // Posting only happens when lockCanvas returned a canvas, since a failed
                        // lock has nothing to unlock.
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        Llog.info("eror : " + e);
                    }
                }
            }
        }
    }


    /**
     * true软解码  flase硬解
     * 默认 是软解码
     * @return
     */
    public static boolean isSoftDecoder() {
        // The left operand is true, so the expression short-circuits and the SDK level is never
        // read; OpenDeviceStreamRunnable therefore always takes the soft path.
        return  true || Integer.valueOf(Build.VERSION.SDK) < 16;
    }

}
