/*
 * Plays one raw audio resource at a time through a lazily created singleton that holds at most one
 * MediaPlayer. playAudio stops and releases any current player, creates a new one for the resource
 * id and starts it. When playback ends, the completion listener releases the player and clears
 * both the player field and the singleton, so the next getInstance call builds a fresh object.
 */
package arz.comone.utils;

import android.content.Context;
import android.media.MediaPlayer;

import arz.comone.AppComOne;

/**
 * 音频播放工具类
 */

public class AudioPlayUtil {



    /**
     *  单例模式
     */
    private static  AudioPlayUtil instance = null;
    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public  static AudioPlayUtil  getInstance() {
        if(instance == null)
        {
            synchronized (AudioPlayUtil.class) {
                if(instance == null){
                    instance = new AudioPlayUtil();
                }
            }

        }
        return instance;
    }


    private AudioPlayUtil(){

    }



    private MediaPlayer mediaPlayer;

    /**
     * 播放音频文件
     *
     * @param context：上下文
     * @param musicId：音频文件ID
     */
    public synchronized void playAudio(Context context, int musicId) {
        // Releasing the previous player first keeps a single sound playing, so a new call cuts off
        // whatever was still sounding.
        stopAudio();

        // 播放指定音频
        mediaPlayer = MediaPlayer.create(AppComOne.getInstance(), musicId);
        // 结束后释放资源
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                mediaPlayer = null;
                instance = null;
            }
        });
        try {
            mediaPlayer.start();
        }catch (Exception e){
            Llog.waring("player is prepare exception : "+e);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){ //媒体文件加载完毕的回调

            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    mediaPlayer.start(); //播放音乐

                }catch (Exception e){
                    Llog.waring("player start exception : "+e);
                }

            }
        });
    }

    /**
     * 停止音频的播放
     */
    public void stopAudio() {
        if (mediaPlayer != null) {
            // 停止播放
            mediaPlayer.stop();
            // 释放资源
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
