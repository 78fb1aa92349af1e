/*
 * Holds incoming video frames for the player in a process-wide singleton queue: put stores each
 * non-empty frame, counts it and hands it to the MP4 recorder, while read and get return frames
 * from the queue. getNowSize and getNowFrame report the bytes and frames received since they were
 * last called.
 */
package arz.comone.player.video;

import arz.comone.player.record.VideoRecordWithMp4;
import arz.comone.ui.play.MispQueue;
import arz.comone.ui.play.UUDataSource;

public class VideoStreamData implements UUDataSource {
    public static VideoStreamData instance = new VideoStreamData();
    /**
     * Constructed with a capacity of 50; the player clears it when the surface or definition
     * changes.
     */
    private MispQueue<byte[]> stream = new MispQueue<>(50);
    private long nowSize = 0;
    private int nowFrame = 0;
    /**
     * Guards only the two counters; the queue is used outside it.
     */
    private final Object countLock = new Object();

    private VideoStreamData() {
    }

    public long getNowSize() {
        synchronized (countLock) {
            // Read and reset together under the lock, so frames put between two calls are counted
            // exactly once.
            long result = nowSize;
            nowSize = 0;
            return result;
        }
    }

    public void clear() {
        stream.clear();
    }

    public void put(byte[] frame) {
        // Null or empty frames are neither counted nor queued nor recorded.
        if (frame != null && frame.length != 0) {
            synchronized (countLock) {
                nowSize = nowSize + frame.length;
                nowFrame++;
            }
            stream.put(frame);
            VideoRecordWithMp4.instance.saveVideo(frame);
        }
    }

    @Override
    public byte[] read() {
        return get();
    }

    public int getNowFrame() {
        synchronized (countLock) {
            int result = nowFrame;
            nowFrame = 0;
            return result;
        }
    }

    public byte[] get() {
        return stream.get();
    }
}
