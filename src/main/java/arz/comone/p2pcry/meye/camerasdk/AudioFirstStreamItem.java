package arz.comone.p2pcry.meye.camerasdk;

import arz.comone.p2pcry.P2PCryConst;
import arz.comone.p2pcry.StreamObserver;
import arz.comone.utils.Llog;

import jnis.p2pCry.P2PCryJni;

/**
 * 音频优先码流接收
 * Receives the audio-first session of a live stream: devices with a separate audio encoder send
 * their sound on this session (P2PCryConst.SESSION_AUDIO_FIRST) so it starts before the first
 * video I-frame. Audio frames are decoded and handed to the observer and to the recorder; video
 * frames on this session are ignored. A device that keeps its audio inside the A/V session simply
 * sends nothing here. Replay streams have no audio-first session.
 */
public class AudioFirstStreamItem implements Runnable {

    /** Audio frames are small; larger frames on this session are skipped. */
    private static final int MAX_AUDIO_FRAME_SIZE = 64 * 1024;

    private BufferIn bufferIn = new BufferIn(MAX_AUDIO_FRAME_SIZE);
    private byte[] decodedBuffer = new byte[MAX_AUDIO_FRAME_SIZE * 2];
    private StreamObserver streamObserver;
    RecordItem recordItem;
    private Thread thread;
    private volatile boolean isRunning = false;
    private volatile boolean isEnded = true;
    private int reader = 0;
    private int session = 0;
    private int nativeAudioDecoder = 0;
    private int userID = 0;

    /**
     * Creates the reader the session delivers into. Must run before startDealAudioFirst.
     */
    public int Create() {
        reader = P2PCryJni.P2PCreateReader();
        return 0;
    }

    /**
     * Frees the reader; a second call does nothing.
     */
    public int Delete() {
        if (reader != 0) {
            P2PCryJni.P2PDeleteObject(reader);
            reader = 0;
        }
        return 0;
    }

    /**
     * Opens the audio-first session on channel for a live stream (sessionID
     * P2PCryConst.SESSION_LIVE) and starts the worker thread. Any other sessionID opens nothing.
     * A running item is released first.
     */
    public void startDealAudioFirst(int client, int nChannel, int sessionID, int userID, int bufferSize,
                                    StreamObserver streamObserver, RecordItem recordItem) {
        release();
        if (sessionID != P2PCryConst.SESSION_LIVE || reader == 0) {
            return;
        }
        this.userID = userID;
        this.streamObserver = streamObserver;
        this.recordItem = recordItem;

        // Drop what an earlier session left in the reader.
        int frame;
        do {
            frame = P2PCryJni.P2PReaderGetFrame(reader);
            if (frame != 0) {
                P2PCryJni.P2PReaderFreeFrame(frame);
            }
        } while (frame != 0);

        // Request: data type 3 (audio), main stream, no argument.
        BufferOut bufferOut = new BufferOut(12);
        bufferOut.SetIntToByteBuffer(3);
        bufferOut.SetIntToByteBuffer(0);
        bufferOut.SetIntToByteBuffer(0);

        nativeAudioDecoder = P2PCryJni.P2PCreateFrameDecoder(10, 0, 10240);
        int channelSession = (nChannel << 16) + P2PCryConst.SESSION_AUDIO_FIRST;
        session = P2PCryJni.P2PCreateSession(client, channelSession, reader, bufferOut.m_pBuffer, 12,
                P2PCryConst.BUFFER_SIZE_STREAM_OUT, bufferSize);
        Llog.debug("AudioFirstStreamItem  channel:" + nChannel + "; session:" + session);

        isRunning = true;
        isEnded = false;
        thread = new Thread(this, "AudioFirstStream");
        thread.start();
    }

    @Override
    public void run() {
        while (!isEnded) {
            if (handleAudio() <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        isRunning = false;
    }

    private int handleAudio() {
        int frame = P2PCryJni.P2PReaderGetFrame(reader);
        if (frame == 0) {
            return 0;
        }
        int length = P2PCryJni.P2PFrameGetLength(frame);
        if (length >= 12 && length <= MAX_AUDIO_FRAME_SIZE) {
            bufferIn.Reset();
            P2PCryJni.P2PFrameGetData(frame, bufferIn.m_pBuffer, length);
            bufferIn.GetShortFromByteBuffer();
            short frameType = bufferIn.GetShortFromByteBuffer();
            if (frameType == P2PCryConst.FRAME_TYPE_AUDIO && nativeAudioDecoder != 0) {
                int res = P2PCryJni.P2PFrameDecode(nativeAudioDecoder, frame);
                if (res > 0) {
                    int headerLen = P2PCryJni.P2PGetResultHeaderLength(nativeAudioDecoder);
                    if (headerLen >= 20 && headerLen <= MAX_AUDIO_FRAME_SIZE) {
                        bufferIn.Reset();
                        P2PCryJni.P2PGetResultHeader(nativeAudioDecoder, bufferIn.m_pBuffer, headerLen);
                        // Same audio result header as AVStreamItem reads: 12 bytes, channels,
                        // depth, then the data length.
                        bufferIn.GetShortFromByteBuffer();
                        bufferIn.GetShortFromByteBuffer();
                        bufferIn.GetIntFromByteBuffer();
                        bufferIn.GetIntFromByteBuffer();
                        bufferIn.GetShortFromByteBuffer();
                        bufferIn.GetShortFromByteBuffer();
                        int dataLen = bufferIn.GetIntFromByteBuffer();
                        if (dataLen >= 0 && dataLen <= decodedBuffer.length) {
                            P2PCryJni.P2PGetResultByteData(nativeAudioDecoder, decodedBuffer, dataLen);
                            if (recordItem != null) {
                                recordItem.OnAudio(frame);
                            }
                            if (streamObserver != null) {
                                streamObserver.OnAudioData(this, decodedBuffer, dataLen, userID);
                            }
                        }
                    }
                    P2PCryJni.P2PReleaseResultData(nativeAudioDecoder);
                }
            }
        }
        P2PCryJni.P2PReaderFreeFrame(frame);
        return 1;
    }

    /**
     * Stops the thread, then frees the decoder and the session. Does nothing when not started.
     */
    public void release() {
        if (!isEnded) {
            isEnded = true;
            try {
                thread.join();
                while (isRunning) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (nativeAudioDecoder != 0) {
                P2PCryJni.P2PDeleteFrameDecoder(nativeAudioDecoder);
                nativeAudioDecoder = 0;
            }
            if (session != 0) {
                P2PCryJni.P2PDeleteObject(session);
                session = 0;
            }
        }
    }
}
