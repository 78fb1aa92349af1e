/*
 * Plays a device's audio and records microphone audio for two-way talk on Android, at 8000 Hz mono
 * 16-bit PCM. start builds an AudioTrack and AudioRecord, starts playback and runs one background
 * loop that exits once close clears isWorking. On each pass the loop sleeps while paused, records,
 * encodes and sends microphone data while talking, and otherwise takes G.711 A-law packets from
 * the shared AudioDataCache, decodes them and writes them to the track. requestTalk2Device and
 * stopTalk2Device each run on their own thread, talk to the device manager from DeviceFactory and
 * flip isTalking, which steers the loop.
 */
package arz.comone.dep4shark;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import arz.comone.beans.ViewDeviceJson;
import arz.comone.player.AudioDecoderG711A;
import arz.comone.player.audio.AudioDataCache;
import arz.comone.utils.Llog;

/**
 * 音频播放器
 */

public class UUAudioPlayer {

    /**
     * Supplies the codec name read in dealPlayAudio and the device for which DeviceFactory returns
     * the manager that carries talk requests and data.
     */
    private ViewDeviceJson viewDeviceJson;

    /**
     * One coder object decodes incoming packets and encodes microphone data; both uses run on the
     * loop thread.
     */
    AudioDecoderG711A audioDecoderG711A = new AudioDecoderG711A();
    private int inputSize; //录音缓冲区大小
    private int outputSize; //播放缓冲区大小
    private AudioTrack mAudioTrack; //播放
    private AudioRecord mAudioRecord; //录音
    /**
     *  是否工作中
     */
    private volatile boolean isWorking = true;
    /**
     * 是否正在对讲 或准备对讲
     * 只控制 -- 是否录音
     */
    private volatile boolean isTalking = false;

    /**
     * 播放器是否正在进行播放
     */
    private boolean isPlayAudio = false;
    /**
     * While true the loop neither records nor plays, sleeping one second and logging on each pass.
     */
    private boolean isPause = false;

    /**
     * Only stores the device; the audio objects are built later by start.
     */
    public UUAudioPlayer(ViewDeviceJson viewDeviceJson) {
        this.viewDeviceJson = viewDeviceJson;
        Llog.debug("音频编码类型：" + viewDeviceJson.getAudio_type());
    }

    /**
     * Audio runs at 8000 Hz, mono, 16-bit PCM, so 960 bytes is 480 samples, or 60 ms of sound. The
     * size from AudioRecord.getMinBufferSize is raised to at least 960 and then used as the
     * recording buffer.
     */
    private void initAudioTrackAndRecord() {
        inputSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if(inputSize < 960) {
            Llog.waring("inputSize = " + inputSize + " , < 960 : ");
            inputSize = 960;
        }
        // 960 is the smallest playback buffer size and also the number of bytes read from the
        // microphone on each pass of sendTalking2Device.
        outputSize = 960;
        Llog.waring("最终 inputSize = " + inputSize + " ; outputSize = " + outputSize);

        // The track buffer is the larger of 960 bytes and the platform minimum for the same rate
        // and format.
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(outputSize, AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT)),
                AudioTrack.MODE_STREAM);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, inputSize);
    }

    public void close() {
        Llog.debug("关闭音频播放器");
        isWorking = false;//停止音频循环
        isTalking = false;//停止录音

        // Fields are nulled after release, so a second close skips them.
        if(mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
        if(mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    public void pause(boolean isPause) {
        this.isPause = isPause;
    }

    /**
     * Clearing the shared cache when turning playback on or off drops packets queued earlier, so
     * playback resumes with fresh data.
     */
    public void setAudioPlay(boolean isPlayVoice) {
        AudioDataCache.instance.clear();
        this.isPlayAudio = isPlayVoice;
    }

    /**
     * 启动音频循环
     */
    public void start() {
        Llog.debug("UUAudioPlayer 音频播放器开始工作");
        // Each call builds new track and record objects; requestTalk2Device uses mAudioRecord, so
        // start must run before it.
        initAudioTrackAndRecord();
        isWorking = true;

        // Playback is started before the loop thread exists, so its first writes go to a playing
        // track.
        mAudioTrack.play();
        new Thread(new AudioRunnable()).start();
    }

    private void dealPlayAudio() {
        if(isPlayAudio) {
            try {
                byte[] audioData = AudioDataCache.instance.get();
                if(audioData != null) {
                    // Every type other than "opus", including a missing match, takes the G.711
                    // A-law path.
                    switch (viewDeviceJson.getAudio_type()) {
                        case "opus": {
                            break;
                        }
                        case "g711a":
                        default: {
                            // The output is twice the input length because each A-law byte decodes
                            // to one 16-bit PCM sample; a 160-byte packet becomes 320 bytes.
                            byte[] byteArray = new byte[audioData.length * 2];
                            audioDecoderG711A.decode(audioData, 0, audioData.length, byteArray);
                            mAudioTrack.write(byteArray, 0, byteArray.length);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Errors are only logged, so the loop keeps running.
                Llog.error("播放音频 解码异常 : " + e);
            }
        } else {
            try {
                // With playback off, sleeping one second per pass keeps the loop from spinning.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 录音并发送对讲数据
     */
    private void sendTalking2Device() {
        if(isTalking) {
            // A local copy keeps a close on another thread, which nulls the field, from causing a
            // null dereference between the check and the read.
            AudioRecord audioRecord = mAudioRecord;
            if(audioRecord == null) {
                return;
            }
            byte[] readBuffer = new byte[outputSize];
            int readSize = audioRecord.read(readBuffer, 0, readBuffer.length);
            if(readSize > 0) {
                byte[] talkDataBuffer = new byte[readSize];
                // A-law stores each 16-bit sample in one byte, so a full 960-byte read encodes to
                // 480 bytes, which fits in the readSize buffer; the result is trimmed to
                // encodedLen before sending.
                int encodedLen = audioDecoderG711A.encode(readBuffer, 0, readSize, talkDataBuffer);
                byte[] newBuffer = new byte[encodedLen];
                System.arraycopy(talkDataBuffer, 0, newBuffer, 0, encodedLen);
                if(encodedLen > 0) {
                    DeviceFactory.instance.getDeviceManger(viewDeviceJson).talk(newBuffer);
                }
            }
        }
    }

    /**
     * 请求对讲
     */
    public void requestTalk2Device() {
        // Skipped while already talking; the device call runs on a new thread, and its result sets
        // isTalking, which switches the loop from playback to recording.
        if(!isTalking) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    isTalking = DeviceFactory.instance.getDeviceManger(viewDeviceJson).startTalk();
                    if(isTalking) {
                        Llog.debug("请求对讲成功 ，  实际上，此时才开始录音");
                        try {
                            mAudioRecord.startRecording();
                        } catch (Exception e) {
                            Llog.debug("开始录音异常：" + e);
                            isTalking = false;
                            DeviceFactory.instance.getDeviceManger(viewDeviceJson).stopTalk();
                        }
                    } else {
                        Llog.debug("请求对讲失败");
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Runs regardless of isTalking: recording stops, the device is told to stop, and only then is
     * the flag cleared, returning the loop to playback.
     */
    public void stopTalk2Device() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Llog.debug("停止对讲");
                try {
                    mAudioRecord.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                    Llog.debug("停止录音异常:" + e);
                }
                DeviceFactory.instance.getDeviceManger(viewDeviceJson).stopTalk();
                isTalking = false;
            }
        };
        thread.start();
    }


    /**
     * 音频 线程执行体
     */
    class AudioRunnable implements Runnable {
        @Override
        public void run() {
            // Pause is checked first, then talking, then playback, so incoming audio is not played
            // while talking.
            while (isWorking) {
                if(isPause) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Llog.debug("音频播放器暂停状态");
                } else if(isTalking) {
                    sendTalking2Device();
                } else {
                    dealPlayAudio();
                }
            }
        }
    }
}
