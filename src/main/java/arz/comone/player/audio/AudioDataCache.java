/*
 * Eagerly created singleton that queues audio frames in a MispQueue built with 7, counts their
 * bytes, and passes each frame on to the recorder.
 */
package arz.comone.player.audio;

import arz.comone.player.record.VideoRecordWithMp4;
import arz.comone.ui.play.MispQueue;

public class AudioDataCache {

    public static AudioDataCache instance = new AudioDataCache();

    private MispQueue<byte[]> stream;

    // 统计缓存音频流的大小
    private long nowSize;

    private AudioDataCache() {
        stream = new MispQueue<byte[]>(7);
        nowSize = 0;
    }

    public int cacheSize() {
        return stream.getSize();
    }

    /**
     * Returns the bytes put since the last call and resets the count; for example, frames of 320
     * and 160 bytes give 480, then 0 on the next call.
     */
    public synchronized long getNowSize() {
        long result = nowSize;
        // 获取后需要重置该值，表示清零操作
        nowSize = 0;
        return result;
    }

    public void clear() {
        stream.clear();
    }

    public void put(byte[] frame) {
        if (frame != null && frame.length > 0) {
            synchronized (this) {
                nowSize += frame.length;
            }
            stream.put(frame);
            VideoRecordWithMp4.instance.saveAudio(frame);
        }
    }

    public byte[] get() {
        return stream.get();
    }
}
