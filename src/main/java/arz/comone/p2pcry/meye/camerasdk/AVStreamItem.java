/*
 * Receives a camera's live audio and video frames through a native P2P reader, decodes them, and
 * hands the results to a StreamObserver and a RecordItem. Create must run before startDealStream,
 * because the reader handle is used to drain old frames and is passed into the new session.
 * startDealStream builds the decoders, opens the session that fills the reader, and starts a
 * worker thread. That thread calls handleAVStream, which takes one frame, parses its header and
 * sends it to the video or audio path. release stops the worker before freeing the decoders and
 * session, and Delete frees the reader. The worker adds up bytes received, and getReceiveSize
 * reads and resets that total from another thread under the object lock.
 */
package arz.comone.p2pcry.meye.camerasdk;

import android.os.Environment;
import android.os.Handler;

import arz.comone.p2pcry.P2PCryConst;
import arz.comone.p2pcry.StreamObserver;
import arz.comone.p2pcry.meye.function.HardwareDecoder;
import arz.comone.utils.Llog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jnis.p2pCry.P2PCryJni;

/**
 * 摄像头实时码流接收
 * AVStreamItem
 */
public class AVStreamItem implements Runnable
{
    /**
     * One reusable buffer holds both raw frame bytes and decoder result headers. Each use starts
     * with Reset, so its contents are only valid until the next parse.
     */
    private BufferIn bufferIn;
    private StreamObserver streamObserver;
    /**
     * Video is only decoded after a frame of type 1 (an I-frame) clears this flag. It is set again
     * on backlog overflow and in release, so decoding never begins from a P-frame.
     */
    private boolean shouldWaitForIFrame = true;
    /**
     * Selects the HardwareDecoder or the native decoder in both startDealStream and release, so it
     * must not change between those two calls.
     */
    private boolean isMediaCodecEnable = false;
    private HardwareDecoder hardwareDecoder = new HardwareDecoder();
    private Thread thread;
    private boolean isRunning = false;
    /**
     * Written by release on the caller's thread and read by the worker loop on every pass, so it
     * is volatile.
     */
    private volatile boolean isEnded = true;
    /**
     * Native handles for the decoders, client, session and reader; 0 means none is held.
     */
    private int nativeVideoDecoder = 0;
    private int nativeAudioDecoder = 0;
    private int client = 0;
    private int mSession = 0;
    private int reader = 0;
    private int userID = 0;

    // 调试
    @Deprecated
    private FrameCount frameCount = new FrameCount("Decode");

    // 解码数据
    private byte[] decodedBuffer;

    /**
     * 创建 Reader对象
     *
     * @return 整数
     */
    public int Create()
    {
        // Returns 0 even if the native call fails; check reader itself for a nonzero handle.
        reader = P2PCryJni.P2PCreateReader();
        return 0;
    }

    /**
     * 删除 Reader 对象
     *
     * @return 整数
     */
    public int Delete()
    {

        // Resetting reader to 0 makes a second Delete do nothing instead of freeing the same
        // handle twice.
        if (reader != 0)
        {
            P2PCryJni.P2PDeleteObject(reader);
            reader = 0;
        }
        return 0;
    }

    public AVStreamItem()
    {
        // handleAVStream rejects frames longer than MAX_BUFFER_SIZE, so every accepted frame fits
        // in this buffer.
        bufferIn = new BufferIn(GlobalData.MAX_BUFFER_SIZE);
    }

    @Deprecated
    public void startDealStream(int client, int channel, int sessionID,
                                int userID, int bufferSize,
                                StreamObserver streamObserver, RecordItem recordItem)
    {
        // Passes a null handler, so no stream-ready message is sent.
        startDealStream(client, channel, sessionID, userID, bufferSize,
                streamObserver, recordItem, null);
    }

    /**
     * 开始处理码流
     *
     * @param client
     * @param channel
     * @param sessionID
     * @param userID
     * @param bufferSize
     * @param streamObserver
     * @param recordItem
     * @param streamReadyHandler 首帧解码成功后通知，可为 null
     */
public void startDealStream(final int client, int channel, int sessionID,
                            int userID, int bufferSize, final StreamObserver streamObserver,
                            RecordItem recordItem, Handler streamReadyHandler)
{
    // All fields are stored before the worker starts, because the worker reads streamObserver,
    // recordItem and streamReadyHandler without further checks.
    this.userID = userID;
    //显示数据传输对象
    this.streamObserver = streamObserver;
    this.client = client;
    this.recordItem = recordItem;
    this.streamReadyHandler = streamReadyHandler;

    // 发送请求,激活主码流
    BufferOut bufferOut = new BufferOut(12);
    //数据类型为请求I帧
    bufferOut.SetIntToByteBuffer(2);
    // /0表示主码流
    bufferOut.SetIntToByteBuffer(0);
    // The request holds three int fields, and its size 12 is passed again to P2PCreateSession, so
    // adding a field means changing both.
    bufferOut.SetIntToByteBuffer(0);

    // 清空残留帧
    int frame;
    // Frames left in the reader from an earlier session are freed one by one until GetFrame
    // returns 0, so the new session does not start on stale data.
    do
    {
        frame = P2PCryJni.P2PReaderGetFrame(reader);
        if (frame != 0)
        {
            P2PCryJni.P2PReaderFreeFrame(frame);
        }
    } while (frame != 0);

    // 硬解码或软解码设置
    if(isMediaCodecEnable)
    {
        hardwareDecoder.Start(640, 480, 25);
        // Decoded output can be larger than the compressed frame, so this buffer is three times
        // the input limit; decoder results are checked against its length before copying.
        decodedBuffer =new byte[GlobalData.MAX_BUFFER_SIZE* 3];
    }
    else
    {
        nativeVideoDecoder = P2PCryJni.P2PCreateFrameDecoder(1, 100, 512000);
        decodedBuffer = new byte[GlobalData.MAX_BUFFER_SIZE * 3];
    }

    // The audio decoder is created in both modes; only video switches between hardware and native
    // decoding.
    nativeAudioDecoder = P2PCryJni.P2PCreateFrameDecoder(10, 0, 10240);

    //发送视频请求： channel << 16 + sessionID
    int channelSession = channel << 16;

    // The channel sits in the high 16 bits and the session in the low bits. For example, channel 1
    // and sessionID 5 give 65536 + 5 = 65541. A sessionID of 65536 or more would run into the
    // channel bits.
    channelSession += sessionID;
    // The session pushes received frames into reader, which is where handleAVStream polls them
    // from.
    mSession = P2PCryJni.P2PCreateSession(this.client, channelSession, reader, bufferOut.m_pBuffer, 12, 1, bufferSize);
    Llog.error("========== channel:" + channel + "; sessionID:" + sessionID + ";  channelSession:" + channelSession + ";   *** session:" + mSession + ";   bufferSize:" + bufferSize);

    // 框架
    isRunning = true;
    // isEnded must be cleared before the thread starts, or run would exit on its first check.
    isEnded = false;
    thread = new Thread(this);
    thread.start();
}

    @Override
    public void run()
    {
        while (!isEnded)
        {
            // 处理码流数据
            int nActionCount = handleAVStream();
            // A return of 0 means no frame was available. The thread sleeps 10 ms only then, so a
            // backlog is drained without pauses.
            if (nActionCount <= 0)
            {
                // CPU释放
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    // The interrupt is swallowed and the loop keeps going; only isEnded stops it.
                    e.printStackTrace();
                }
            }
        }
        // release polls this flag after join to confirm the loop has exited.
        isRunning = false;
    }

    // 是否播放音频
    private boolean isPlayAudio = true;

    public void setAudioPlay(boolean isPlay)
    {
        // Takes effect from the next audio frame. When false, audio is still decoded and passed to
        // recordItem; only the observer callback is skipped.
        this.isPlayAudio = isPlay;
    }

    private long receiveSize = 0;


    /**
     * Returns the bytes received since the previous call and resets the total. For example, frames
     * of 1000 and 2500 bytes give 3500 on one call and 0 on the next if nothing else arrived.
     */
    public synchronized long getReceiveSize()
    {
        // 存在多线程访问冲突
        Llog.wm("synchronized   AAAAAA     获取接收的size   1   receiveSize = " + receiveSize);

        long temp = receiveSize;

        Llog.wm("synchronized   AAAAAA     获取接收的size   2   temp        = " + temp);
        // 清空
        receiveSize = 0;

        Llog.wm("synchronized   AAAAAA     获取接收的size   3   receiveSize = " + receiveSize);

        return temp;

    }

    /**
     * Called by the worker once per accepted frame with its length, while callers of
     * getReceiveSize read on other threads.
     */
    private synchronized void appendReceiveSize(long append)
    {
        // 存在多线程访问冲突
        Llog.em("synchronized   BBBBBB     appendSize   1   receiveSize = " + receiveSize +  " append " + append);

        receiveSize += append;

        Llog.em("synchronized   BBBBBB     appendSize   2   receiveSize = " + receiveSize);

        Llog.em("synchronized   BBBBBB     appendSize   3   receiveSize = " + receiveSize);


    }

    /**
     * 处理码流数据
     */
    private int handleAVStream()
    {
        // Stays 0 when no frame is read and becomes 1 otherwise, which tells run whether to sleep.
        int nActionCount = 0;
        // 帧数据结构
        int frame = P2PCryJni.P2PReaderGetFrame(reader);

        if (frame == 0)
            Llog.vm("AVStreamItem    没有  音视频流");
        else
        {
            ++nActionCount;


            // The number of frames still queued in the reader is read before parsing; the video
            // path uses it to drop frames.
            int nFrameCount = P2PCryJni.P2PReaderGetSize(reader);

            P2PCryJni.P2PGetReceiveRate();

            int length = P2PCryJni.P2PFrameGetLength(frame);

            // Frames outside 0..MAX_BUFFER_SIZE are freed and skipped. The method still returns 1,
            // so the loop goes on without sleeping.
            if (length < 0 || length > GlobalData.MAX_BUFFER_SIZE)
            {
                Llog.im("AVStreamItem    帧长度异常, length:" + length);
                P2PCryJni.P2PReaderFreeFrame(frame);
                return nActionCount;
            }

            bufferIn.Reset();

            P2PCryJni.P2PFrameGetData(frame, bufferIn.m_pBuffer, length);

            // Only frames that pass the length check are counted.
            appendReceiveSize(length);

            // 帧起始符,不处理
            bufferIn.GetShortFromByteBuffer();


            // 帧类型：视频、音频
            short frameType = bufferIn.GetShortFromByteBuffer();
            // FrameIndex
            bufferIn.GetIntFromByteBuffer();
            // FrameSquence
            bufferIn.GetIntFromByteBuffer();

            // The common header (start marker, type, index, sequence) has been read. bufferIn now
            // points at the type-specific fields parsed in each case.
            switch (frameType)
            {
                // 视频
                case P2PCryConst.FRAME_TYPE_VIDEO:
                    Llog.dm("AVStreamItem    有  视频流, length:" + length);

                    // 积压帧过多，丢弃并等待下一个I帧
                    if (nFrameCount >= 30)
                    {
                        // With 30 or more frames queued, this video frame is skipped, and so are
                        // the P-frames after it, until the next I-frame arrives. Audio frames are
                        // still processed.
                        shouldWaitForIFrame = true;
                        break;
                    }

                    // 视频 第一个字段，表示类型
                    short videoFrameType = bufferIn.GetShortFromByteBuffer();
                    // RealFrameType
                    bufferIn.GetShortFromByteBuffer();

                    int nWidth = bufferIn.GetIntFromByteBuffer();
                    int nHeight = bufferIn.GetIntFromByteBuffer();
                    // Timestamp
                    bufferIn.GetIntFromByteBuffer();

                    //  1  I帧  ;  2   P帧
                    if (videoFrameType == 1)
                    {
                        // Type 1 marks an I-frame, which can be decoded on its own, so decoding
                        // may resume from here.
                        shouldWaitForIFrame = false;
                    }

                    if (!shouldWaitForIFrame)
                    {
                        if(isMediaCodecEnable)
                        {

                            // The hardware path is given the whole frame buffer, headers included.
                            // GetResult may return null, in which case the observer is not called.
                            hardwareDecoder.Decode(bufferIn.m_pBuffer, length);

                            byte[] m_buffer = hardwareDecoder.GetResult();

                            if (m_buffer != null)
                            {
                                streamObserver.OnYUVData(this, m_buffer, nWidth, nHeight, userID);
                            }

                        }
                        else
                        // 播放、解码
                        {
                            // In the native path, recordItem.OnVideo gets every frame after an
                            // I-frame before decoding, whatever the decode result.
                            P2PCryJni.P2PSetYOffset(nativeVideoDecoder, 0);

                            recordItem.OnVideo(frame);

                            long start = System.currentTimeMillis();

                            int res = P2PCryJni.P2PFrameDecode(nativeVideoDecoder, frame);

                            long end = System.currentTimeMillis();

                            final long time = end - start;

                            // 数据显示
                            if (res > 0)
                            {

                                // 通知码流已就绪
                                if (streamReadyHandler != null)
                                {
                                    // The handler is notified only on the first decode that
                                    // returns a positive result; clearing it stops later frames
                                    // from sending the message again.
                                    streamReadyHandler.sendEmptyMessage(P2PCryConst.STREAM_READY);
                                    streamReadyHandler = null;
                                }

                                frameCount.Add();

                                int headerLenggth = P2PCryJni.P2PGetResultHeaderLength(nativeVideoDecoder);

                                // The decoder's result header is copied only if it fits in
                                // bufferIn.
                                if (headerLenggth >= 0 && headerLenggth <= GlobalData.MAX_BUFFER_SIZE)
                                {
                                    bufferIn.Reset();
                                    P2PCryJni.P2PGetResultHeader(nativeVideoDecoder, bufferIn.m_pBuffer, headerLenggth);

                                    // Seven fields are skipped to reach the data length, which is
                                    // the eighth field of the result header.
                                    bufferIn.GetShortFromByteBuffer();
                                    bufferIn.GetShortFromByteBuffer();
                                    bufferIn.GetIntFromByteBuffer();
                                    bufferIn.GetIntFromByteBuffer();
                                    bufferIn.GetIntFromByteBuffer();
                                    // 图像宽
                                    bufferIn.GetIntFromByteBuffer();
                                    // 图像高
                                    bufferIn.GetIntFromByteBuffer();
                                    int nDataLen = bufferIn.GetIntFromByteBuffer();
                                    // The decoded data is copied only if it fits in decodedBuffer;
                                    // otherwise the frame is dropped silently.
                                    if (nDataLen >= 0 && nDataLen <= decodedBuffer.length)
                                    {
                                        P2PCryJni.P2PGetResultByteData(nativeVideoDecoder, decodedBuffer, nDataLen);

                                        // 接口
                                        streamObserver.OnYUVData(this, decodedBuffer, nWidth, nHeight, userID);
                                        // The width and height passed here come from the stream
                                        // frame header, not from the decoder result header.
                                        recordItem.onYUVFrame(decodedBuffer, nWidth, nHeight);
                                    }
                                }

                                // The result is released whenever the decode returned a positive
                                // value, even if the header or length checks failed.
                                P2PCryJni.P2PReleaseResultData(nativeVideoDecoder);

                            }
                        }
                    }


                    break;

                // 音频
                case P2PCryConst.FRAME_TYPE_AUDIO:

                    // 音频 第一个字段，表示是否为强制类型码流,占两个字节
                    bufferIn.GetShortFromByteBuffer();
                    // RealFrameType,Not use ,占两个字节
                    bufferIn.GetShortFromByteBuffer();
                    // Timestamp
                    bufferIn.GetIntFromByteBuffer();

                    Llog.dm("AVStreamItem    有  音频流,  length:" + length + " ; isPlayAudio:" + isPlayAudio);

                    // 播放解码
                    int res = P2PCryJni.P2PFrameDecode(nativeAudioDecoder, frame);


                    // The header length is only asked for after a successful decode; otherwise it
                    // stays 0 and the else branch logs the failure.
                    int nHeaderLen = 0;
                    if (res > 0)
                    {
                        nHeaderLen = P2PCryJni.P2PGetResultHeaderLength(nativeAudioDecoder);
                    }

                    if (res > 0 && nHeaderLen >= 0 && nHeaderLen <= GlobalData.MAX_BUFFER_SIZE)
                    {
                        bufferIn.Reset();
                        P2PCryJni.P2PGetResultHeader(nativeAudioDecoder, bufferIn.m_pBuffer, nHeaderLen);


                        bufferIn.GetShortFromByteBuffer();
                        bufferIn.GetShortFromByteBuffer();
                        bufferIn.GetIntFromByteBuffer();
                        bufferIn.GetIntFromByteBuffer();

                        // Channel and depth are read only to move forward to the data length
                        // field.
                        short nChannel = bufferIn.GetShortFromByteBuffer();
                        short nDepth = bufferIn.GetShortFromByteBuffer();

                        int nDataLen = bufferIn.GetIntFromByteBuffer();

                        if (nDataLen >= 0 && nDataLen <= decodedBuffer.length)
                        {
                            P2PCryJni.P2PGetResultByteData(nativeAudioDecoder, decodedBuffer, nDataLen);

                            // Unlike video, audio is passed to recordItem only after a successful
                            // decode and copy.
                            recordItem.OnAudio(frame);

                            if (isPlayAudio)
                            {
                                streamObserver.OnAudioData(this, decodedBuffer, nDataLen, userID);
                            }
                        }

                    }
                    else
                    {
                        Llog.im("音频解码失败");

                    }

                    if (res > 0)
                    {
                        // The result is released exactly when the decode succeeded, whichever
                        // branch ran above.
                        P2PCryJni.P2PReleaseResultData(nativeAudioDecoder);
                    }

                    break;

                // 其他，暂时不考虑
                default:
                    break;
            }

            // 一定要释放掉
            P2PCryJni.P2PReaderFreeFrame(frame);
        }
        // The frame has already been freed on every path that reaches this line.
        return nActionCount;
    }

    /**
     * Acts only while running, so a second call does nothing. The worker is joined before any
     * decoder or the session is freed, so it never uses a freed handle. The reader is kept for
     * Delete.
     */
    public void release()
    {
        // 释放对象
        if (!isEnded)
        {
            isEnded = true;

            try
            {
                thread.join();


                // 等待结束
                while (isRunning)
                {
                    Thread.sleep(10);
                }
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }

            // Hardware mode stops the HardwareDecoder; native mode deletes the native video
            // decoder.
            if(isMediaCodecEnable)
            {
                hardwareDecoder.Stop();
            }
            else
            if (nativeVideoDecoder != 0)
            {
                P2PCryJni.P2PDeleteFrameDecoder(nativeVideoDecoder);
                nativeVideoDecoder = 0;
            }

            if (nativeAudioDecoder != 0)
            {
                P2PCryJni.P2PDeleteFrameDecoder(nativeAudioDecoder);
                nativeAudioDecoder = 0;
            }

            if (mSession != 0)
            {
                P2PCryJni.P2PDeleteObject(mSession);
                mSession = 0;
            }

            // Resetting this flag makes the next startDealStream wait for an I-frame again.
            shouldWaitForIFrame = true;
        }
    }



    /**
     * Called without a null check in both decode paths, so it must be non-null before
     * startDealStream.
     */
    public RecordItem recordItem;
    private Handler streamReadyHandler;

    // 绝对相对路径相关对象
    private File folderFile;
    private File frameFile;
    String frameFileName;

    // 相关描述
    private String fileNameHead = "vvv";
    /**
     * Files are named head + count + end. The first written file is "vvv1.h264" inside folderName
     * on external storage.
     */
    private String fileNameEnd = ".h264";
    private String folderName = "single4";

    // 文件是否已经创建
    boolean isCreated = false;


    // 导出流文件，写完关闭之
    FileOutputStream fileOutputStream = null;

    /**
     * 截取帧数据保存为文件
     *
     * @param frameBytes
     * @param length
     */
    private void recordFrame(byte[] frameBytes, int length)
    {
        // 创建目录
        folderFile = new File(Environment.getExternalStorageDirectory().getPath()
                + File.separator + folderName);

        // mkdir creates only this one folder directly under the external storage root.
        if (!folderFile.exists())
        {
            Llog.error("======抓取frame 目录不存在 ：" + folderName);
            if (folderFile.mkdir())
            {
                Llog.info("======抓取frame 目录创建成功");

            }
        }

        // 创建文件
        frameFileName = fileNameHead + (++count) + fileNameEnd;

        frameFile = new File(Environment.getExternalStorageDirectory()
                .getPath() + File.separator + folderName + File.separator + frameFileName);

        try
        {
            // createNewFile returns false if the file already exists or cannot be created, and
            // then nothing is written.
            isCreated = frameFile.createNewFile();

            if (isCreated)
            {
                fileOutputStream = new FileOutputStream(frameFile);

                try
                {
                    fileOutputStream.write(frameBytes, 0, length);
                    Llog.info("======抓取frame======写入    第" + count + "帧 ;长度 = " + length);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {

                    // The stream is flushed, closed and set to null, whether or not the write
                    // succeeded.
                    if (fileOutputStream != null)
                    {
                        try
                        {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            fileOutputStream = null;
                            Llog.info("======抓取frame======写完    第" + count + "帧。");
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }

                    }
                }

            }
            else
            {
                Llog.waring("======抓取frame 创建文件失败");
                // count is rolled back so it matches the number of files actually written.
                --count;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Incremented before each file name is built, so names start at 1.
     */
    private int count = 0;
}
