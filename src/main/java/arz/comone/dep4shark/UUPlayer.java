/*
 * Runs playback for one device. The constructor picks a definition: the first list entry when
 * live, otherwise the second. It passes that definition to the recorder and creates the audio
 * player. start() clears the shared video and audio caches, starts audio and launches a worker
 * thread. The worker builds a fresh UUVideoPlayer on the stored surface, logs in through
 * DeviceFactory if needed and opens the video stream. A failure is sent to videoReadyHandler at
 * once, while success is sent by the video player on its first decoded frame. setSurface must come
 * before start(); changeStream and reconnect rerun the same worker, and close() shuts both players
 * and the device stream.
 */
package arz.comone.dep4shark;

import android.os.Handler;
import android.view.Surface;

import arz.comone.beans.ViewDeviceJson;
import arz.comone.player.Definition;
import arz.comone.player.audio.AudioDataCache;
import arz.comone.player.record.VideoRecordWithMp4;
import arz.comone.player.video.VideoStreamData;
import arz.comone.utils.Llog;

/**
 * 单路播放器
 */

public class UUPlayer {

    private ViewDeviceJson viewDeviceJson;

    /**
     * 视频播放板块
     */
    private UUVideoPlayer videoPlayer;

    /**
     * 音频播放板块
     */
    private UUAudioPlayer audioPlayer;

    private Handler videoReadyHandler;
    /**
     * 播放时候的surface
     */
    private Surface surface;

    /**
     * 是否直播
     */
    private boolean isLive = true;
    /**
     * 切换清晰度
     */
    private boolean isChangeDefinition = false;

    private Definition definition;

    /**
     * 视频流是否打开成功
     */
    private boolean isOpenStreamSuccess = false;


    /**
     * getDefinitions() must hold at least one entry for live use and at least two otherwise, since
     * index 1 is read. For example, isLive=false plays the second entry.
     */
    public UUPlayer(ViewDeviceJson viewDeviceJson, Handler videoReadyHandler, boolean isLive) {
        this.viewDeviceJson = viewDeviceJson;
        this.isLive = isLive;

        if (isLive) {
            definition = viewDeviceJson.getDefinitions().get(0);
        } else {
            definition = viewDeviceJson.getDefinitions().get(1);
        }

        //切换视频流
        VideoRecordWithMp4.instance.changeStream(definition);
        Llog.debug("清晰度列表：" + viewDeviceJson.getDefinitions());

        // Only the audio player exists after construction; videoPlayer stays null until the worker
        // thread of openVideoStream creates it.
        audioPlayer = new UUAudioPlayer(this.viewDeviceJson);

        this.videoReadyHandler = videoReadyHandler;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * With a null surface only a warning is logged and nothing starts, so setSurface must be
     * called first. Clearing both caches keeps data left from an earlier session out of the new
     * decoder.
     */
    public void start() {
        if (surface == null) {
            Llog.waring("player's  surface is null ");
        } else {
            Llog.waring("========= Surface is ready ============");
            VideoStreamData.instance.clear();
            AudioDataCache.instance.clear();
            audioPlayer.start();
            openVideoStream();
        }
    }

    private void openVideoStream() {
        // The flag is reset before each attempt, so a close() during the attempt treats the stream
        // as not open and disconnects. Each call starts a new thread that nobody joins.
        isOpenStreamSuccess = false;
        Thread t = new Thread(new MineRunnable());
        t.start();
    }

    private class MineRunnable implements Runnable {

        @Override
        public void run() {

            //切换清晰度的操作
            if (isChangeDefinition) {
                // A definition switch closes the old decoder and the device stream and clears both
                // caches before the recorder gets the new definition. Resetting the flag keeps
                // later reconnects out of this branch.
                videoPlayer.close();
                videoPlayer = null;
                DeviceFactory.instance.getDeviceManger(viewDeviceJson).closeStream();
                //清空视频流缓存和音频流
                VideoStreamData.instance.clear();
                AudioDataCache.instance.clear();

                VideoRecordWithMp4.instance.changeStream(definition);
                isChangeDefinition = false;
            }

            // The decoder and its reading thread start before login, so they are already polling
            // VideoStreamData when stream data arrives.
            videoPlayer = new UUVideoPlayer(videoReadyHandler);
            videoPlayer.setVideoSizeChangeListener(onVideoSizeChangeListener);
            videoPlayer.start(surface);

            Llog.waring("========开始 login 连接设备");
            boolean result = DeviceFactory.instance.getDeviceManger(viewDeviceJson).isLogin();
            if (!result) {
                Llog.debug("*** 连接调试     isLogin 设备不在连接状态");
            } else {
                Llog.debug("*** 连接调试     isLogin 设备已经在连接状态");
            }
            if (!result) {
                // login(null) runs only when isLogin() reported false; an existing connection is
                // reused.
                result = DeviceFactory.instance.getDeviceManger(viewDeviceJson).login(null);
            }
            Llog.waring("========结束 login 连接设备,  result = " + result);

            if (result) {
                Llog.waring("========开始 获取视频流的操作");
                // openVideo runs only after a successful login, so result ends up true only when
                // both steps succeed.
                result = DeviceFactory.instance.getDeviceManger(viewDeviceJson).openVideo(definition, isLive);
                Llog.waring("========结束 获取视频流的操作，  result = " + result);
            }

            /**
             * 获取视频流，连接设备是否成功
             */
            isOpenStreamSuccess = result;
            // Success is not sent here; the video player sends true when its first frame is
            // rendered.
            if (!isOpenStreamSuccess) {
                //不需要等待video的解码成功，就可以提前发出明确的open stream结果
                videoPlayer.sendOpenStreamResult(false);
            }

        }
    }

    /**
     * 切换视频流的功能
     */
    public boolean changeStream(Definition definition) {
        boolean result = false;
        Llog.waring("切换清晰度, 当前：" + this.definition + " , 传入：" + definition);
        //判断滴前的清晰度和 切换的清晰度是不是不同
        if (definition.getType() != this.definition.getType()) {
            this.definition = definition;
            isChangeDefinition = true;
            openVideoStream();
            result = true;
        }
        return result;
    }

    /**
     * The device stream is left open; the worker logs in again only if isLogin() reports false,
     * then calls openVideo.
     */
    public void reconnect() {
        videoPlayer.close();
        videoPlayer = null;
        //开启连接视频流
        openVideoStream();
    }

    public void close() {
        Llog.waring("关闭视频直播");
        audioPlayer.close();
        if (videoPlayer != null) {
            videoPlayer.close();
        }
        // Device calls run on a separate thread. closeStream is always called, and disconnectNvs
        // only when isNeedDisconnect() holds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceFactory.instance.getDeviceManger(viewDeviceJson).closeStream();
                if (isNeedDisconnect()) {
                    Llog.debug("*** 连接调试     需要断开连接");
                    if (DeviceFactory.instance.getDeviceManger(viewDeviceJson).disconnectNvs()) {
                        Llog.debug("*** 连接调试     disconnectNvs 断开连接成功");
                    } else {
                        Llog.debug("*** 连接调试     disconnectNvs 断开连接失败");
                    }
                }
            }
        }).start();

    }

    private boolean disconnect() {
        return false;
    }

    private boolean isNeedDisconnect() {
        // True whenever the latest attempt has not set success, including while that attempt is
        // still running.
        return !isOpenStreamSuccess;
    }

    private void logoutFromDevice() {
    }

    /**
     * 切换声音
     */
    public void setAudioPlay(boolean isPlayAudio) {
        audioPlayer.setAudioPlay(isPlayAudio);
    }

    /**
     * 申请对讲
     */
    public void requestTalk2Device() {
        audioPlayer.requestTalk2Device();
    }


    /**
     * 结束对讲
     */
    public void stopTalk2Device() {
        audioPlayer.stopTalk2Device();
    }

    public void pause(boolean isPause) {
        audioPlayer.pause(isPause);
        // As in close, there is no decoder before the worker thread has built one.
        if (videoPlayer != null) {
            videoPlayer.pause(isPause);
        }
    }

    /**
     * Handed to each new UUVideoPlayer when the worker creates it, so a listener set later reaches
     * only players created after that.
     */
    private OnVideoSizeChangeListener onVideoSizeChangeListener;

    public void setVideoSizeChangeListener(OnVideoSizeChangeListener onVideoSizeChangeListener) {
        this.onVideoSizeChangeListener = onVideoSizeChangeListener;
    }

    /**
     * Called on the decoding thread with the size the decoder reports in its output format.
     */
    public interface OnVideoSizeChangeListener {
        void onVideoSizeChange(int width, int height);
    }

}
