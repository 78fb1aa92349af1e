package arz.comone.p2pcry.meye.function;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import arz.comone.utils.Llog;

/**
 * 麦克风采集
 * Captures the microphone (8000 Hz, mono, 16-bit PCM) on its own thread and hands every 40 ms
 * block to the notify target given to Start, which is the talk session of a camera. Needs the
 * RECORD_AUDIO permission; without it Start reports -1 and nothing is captured.
 */
public class AudioCapture implements Runnable {

    public interface IAudioCaptureNotify {
        /**
         * One block of captured PCM, len bytes from the start of data. Called on the capture
         * thread; data is reused for the next block.
         */
        int OnAudioCapture(byte[] data, int len);
    }

    public static final int SAMPLE_RATE = 8000;
    /** 40 ms of 16-bit mono samples. */
    private static final int BLOCK_SIZE = SAMPLE_RATE / 25 * 2;

    private int bufferSize = 0;
    private AudioRecord audioRecord;
    private IAudioCaptureNotify notify;
    private Thread thread;
    private volatile boolean isEnded = true;
    private volatile boolean isRunning = false;

    /**
     * Works out the recorder's buffer size. The microphone itself is opened only by Start.
     */
    public int Create() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        bufferSize = Math.max(minSize, BLOCK_SIZE * 4);
        return 0;
    }

    /**
     * Stops any capture in progress.
     */
    public int Delete() {
        Stop();
        return 0;
    }

    /**
     * Opens the microphone and starts delivering blocks to notify. A capture in progress is
     * stopped first.
     *
     * @return 0, or -1 when the microphone could not be opened
     */
    public synchronized int Start(IAudioCaptureNotify notify) {
        Stop();
        if (bufferSize <= 0) {
            Create();
        }
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Llog.error("AudioCapture  麦克风初始化失败");
                audioRecord.release();
                audioRecord = null;
                return -1;
            }
            audioRecord.startRecording();
        } catch (Exception e) {
            Llog.error("AudioCapture  无法打开麦克风: " + e);
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            return -1;
        }
        this.notify = notify;
        isRunning = true;
        isEnded = false;
        thread = new Thread(this, "AudioCapture");
        thread.start();
        return 0;
    }

    @Override
    public void run() {
        byte[] block = new byte[BLOCK_SIZE];
        while (!isEnded) {
            AudioRecord record = audioRecord;
            int read = record != null ? record.read(block, 0, block.length) : -1;
            if (read > 0) {
                IAudioCaptureNotify target = notify;
                if (target != null) {
                    target.OnAudioCapture(block, read);
                }
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        isRunning = false;
    }

    /**
     * Stops the capture thread and closes the microphone. Does nothing when not capturing.
     */
    public synchronized int Stop() {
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
        }
        notify = null;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecord.release();
            audioRecord = null;
        }
        return 0;
    }
}
