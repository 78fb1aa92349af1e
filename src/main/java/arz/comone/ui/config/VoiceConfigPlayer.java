package arz.comone.ui.config;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import arz.comone.utils.Llog;

import jnis.voiceConfig.VoiceConfigJni;

/**
 * Plays the sound-wave PCM made by VoiceConfigJni: 16-bit mono at VoiceConfigJni.SAMPLE_RATE,
 * through a streaming AudioTrack. putPCMData blocks until its chunk is handed to the track, so
 * the sending loop runs at playback speed.
 */
public class VoiceConfigPlayer {

    private AudioTrack audioTrack;

    /**
     * Makes the track (releasing one made before). Call before putPCMData.
     */
    public synchronized void prepareVoiceConfigPlayer() {
        release();
        int minSize = AudioTrack.getMinBufferSize(VoiceConfigJni.SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The sender writes 640-byte chunks; keep room for a few of them.
        int bufferSize = Math.max(minSize, 640 * 4);
        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, VoiceConfigJni.SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                    AudioTrack.MODE_STREAM);
            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                Llog.error("声波播放器初始化失败");
                audioTrack.release();
                audioTrack = null;
            }
        } catch (IllegalArgumentException e) {
            Llog.error("声波播放器参数错误：" + e);
            audioTrack = null;
        }
    }

    /**
     * Plays size bytes of data from offset, blocking until they are written to the track. Does
     * nothing when the track could not be made.
     */
    public void putPCMData(byte[] data, int offset, int size) {
        AudioTrack track;
        synchronized (this) {
            track = audioTrack;
            if (track == null) {
                Llog.waring("声波播放器未准备好，丢弃数据");
                return;
            }
            if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                track.play();
            }
        }
        int written = 0;
        while (written < size) {
            int n = track.write(data, offset + written, size - written);
            if (n <= 0) {
                Llog.error("声波数据写入失败：" + n);
                return;
            }
            written += n;
        }
    }

    private void release() {
        if (audioTrack != null) {
            try {
                audioTrack.stop();
            } catch (IllegalStateException e) {
                Llog.waring("声波播放器停止异常：" + e);
            }
            audioTrack.release();
            audioTrack = null;
        }
    }
}
