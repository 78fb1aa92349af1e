/*
 * Takes snapshots and records local recording metadata, writing image files and album records to
 * the database through one shared singleton. Each snapshot request sets shot_kind and arms the
 * isShot flag; savePicture consumes the flag once, so a request yields at most one saved picture.
 * It then routes by kind to the device preview file, to an album picture with database records and
 * a Handler notice, or to the recording cover path. saveVideo copies each non-null frame into
 * shotDataCache, which shotNowWithNewDecoder drains, counting five frames before building the
 * bitmap. A recording start fills an AlbumJson and an output path, which stopRecordVideo completes
 * and saves. changeStream must supply a Definition before any frame snapshot, album picture or
 * stop, because all of them read it.
 */
package arz.comone.player.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import arz.comone.beans.AlbumIndexBean;
import arz.comone.beans.AlbumJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.constant.AlbumTypeEnum;
import arz.comone.dao.DDbUtils;
import arz.comone.dep4shark.VideoDefinitionEnum;
import arz.comone.player.Definition;
import arz.comone.ui.play.MispQueue;
import arz.comone.utils.AudioPlayUtil;
import arz.comone.utils.DateUtil;
import arz.comone.utils.FileUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Date;

/**
 * 视频截图和本地录像记录的保存
 *
 */
@Deprecated
@SuppressLint("NewApi")
public class VideoRecordWithMp4 {


    public static VideoRecordWithMp4 instance = new VideoRecordWithMp4();

    private VideoRecordWithMp4() {
    }

    private Context context;

    private String deviceID = "";

    private boolean isRecording = false;
    /**
     * Set on the caller's thread, then read and cleared by savePicture on the worker threads
     * started by screenShot.
     */
    private volatile boolean isShot = false;

    private AlbumJson albumVideo;
    private ViewDeviceJson videoDeviceJson;
    private ViewDeviceJson picDeviceJson;

    private Handler shotHandler;

    private Definition definition;

    private String videoFullPath;
    private String videoPicPath;

    private static final int shot_kind_for_picture = 0;
    private static final int shot_kind_for_video = 1;
    private static final int shot_kind_for_device = 2;
    /**
     * Decides where savePicture stores the image; when requests overlap, the last one wins, since
     * all share this field.
     */
    private int shot_kind = shot_kind_for_picture;

    /**
     * Frames still to consume before shotNowWithNewDecoder saves; reset to 5 after each shot and
     * after an error.
     */
    private int shotTimes = 5;
    /**
     * Copies of incoming video frames, filled by saveVideo and drained by shotNowWithNewDecoder.
     */
    private MispQueue<byte[]> shotDataCache = new MispQueue<byte[]>(20);

    /**
     * One fixed file per device: for example, ID abc gives <screen path>/Preview_PIC_abc.jpg, so a
     * later preview replaces the earlier one.
     */
    public static String getDevicePicPath(String deviceID) {
        return AppCache.getInstance().getScreenPath() + File.separator + "Preview_PIC_" + deviceID + ".jpg";
    }


    /**
     * Starts no thread; it only arms a device-kind shot, which is written when a later savePicture
     * call supplies a bitmap.
     */
    public void deviceShot(Context context, String deviceID) {
        this.context = context;
        this.deviceID = deviceID;
        shot_kind = shot_kind_for_device;
        isShot = true;
    }

    /**
     * @param context
     * @param viewDeviceJson
     * @param isFromUser
     * @param shotHandler     返回主线程,更新 UI 用
     */
    @Deprecated
    public void screenShot(Context context, ViewDeviceJson viewDeviceJson, boolean isFromUser, Handler shotHandler) {
        // The kind and flag are set before the thread starts, so the worker's savePicture finds
        // them armed; the sound plays only for user-initiated shots.
        this.context = context;
        this.picDeviceJson = viewDeviceJson;
        this.shotHandler = shotHandler;

        shot_kind = shot_kind_for_picture;
        isShot = true;

        if (isFromUser) {
            AudioPlayUtil.getInstance().playAudio(this.context, R.raw.screen_shot_audio);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                shotNowWithNewDecoder();
            }
        }).start();
    }

    /**
     * Deleting first leaves the fixed path holding only the newest image.
     */
    public void saveForDevice(Bitmap bm, String deviceID) {
        FileUtil.deleteFile(getDevicePicPath(deviceID));
        FileUtil.savePicture(bm, getDevicePicPath(deviceID));
    }

    /**
     * @param context
     * @param bitmap
     * @param viewDeviceJson
     * @param shotHandler     返回主线程,更新 UI 用
     */
    public void screenShot(final Context context, final Bitmap bitmap, ViewDeviceJson viewDeviceJson, Handler shotHandler) {
        // Unlike the older overload, this one saves the supplied bitmap directly on a new thread,
        // and the shutter sound always plays.
        this.context = context;
        this.picDeviceJson = viewDeviceJson;
        this.shotHandler = shotHandler;

        shot_kind = shot_kind_for_picture;
        isShot = true;

        AudioPlayUtil.getInstance().playAudio(this.context, R.raw.screen_shot_audio);

        new Thread(new Runnable() {
            @Override
            public void run() {
                savePicture(bitmap);
            }
        }).start();
    }

    /**
     * 从缓存帧数据生成截图
     */
    private synchronized void shotNowWithNewDecoder() {
        // Synchronized so that overlapping requests run one at a time. The definition must already
        // be set by changeStream, or the exception handler below drops the shot.
        try {
            int video_width = definition.getWidth();
            int video_height = definition.getHeight();

            Bitmap bitMap = Bitmap.createBitmap(video_width, video_height, Bitmap.Config.RGB_565);
            // RGB_565 uses 2 bytes per pixel, so a 640x360 definition needs 640*360*2 = 460,800
            // bytes.
            byte[] mPixel = new byte[video_width * video_height * 2];

            isShoting = true;

			/*
			 * 从缓存中获得5帧数据再截图
			 */
            while (true) {
                // Busy-polls the cache and returns only after five non-null frames or an
                // exception; null results just loop again.
                byte[] temp = shotDataCache.get();
                if (temp != null) {
                    Llog.info("decoder several frames " + shotTimes);
                    shotTimes--;
                    // On the fifth frame, the pixel buffer is copied into the bitmap and handed to
                    // savePicture, which still requires isShot to be armed.
                    if (shotTimes == 0) {
                        ByteBuffer buffer = ByteBuffer.wrap(mPixel);
                        bitMap.copyPixelsFromBuffer(buffer);
                        buffer.position(0);
                        savePicture(bitMap);

                        shotTimes = 5;
                        isShoting = false;
                        return;
                    }
                }

            }
        } catch (Exception e) {
            // Any failure, such as a missing definition or a zero width or height, resets the
            // counter and both flags, so the pending shot is abandoned.
            Llog.info("error for shot : " + e);
            shotTimes = 5;
            isShoting = false;
            isShot = false;
        }
    }

    /**
     * 正在截图（解析中）
     *
     * @return
     */
    public boolean isShoting() {
        return isShoting;
    }

    /**
     * Set only by shotNowWithNewDecoder while it waits for frames; read through isShoting.
     */
    private volatile boolean isShoting = false;

    /***
     * 保存图片，在异步线程中进行 <br> 保存图片到相册中，并更新相册缩略图列表
     *
     * @param bitmap
     */
    public void savePicture(Bitmap bitmap) {
        // Clearing the flag at once makes repeat calls no-ops until another request arms it again.
        if (!isShot) {
            return;
        }
        isShot = false;

        if (shot_kind == shot_kind_for_device) {
            Llog.debug("saving picture for device" + this.deviceID);
            saveForDevice(bitmap, deviceID);
        } else {
            // 设置存储的图片名称
            long currentMills = System.currentTimeMillis();
            // The name joins the yyyy-MM-dd date and the millisecond time, as in
            // SHOT_PIC_<date>_<millis>.jpg, so names differ for every millisecond.
            String dateStr = DateUtil.DateToStringDefaultTimeZone(new Date(currentMills), "yyyy-MM-dd");
            String pictureName = "SHOT_PIC_" + dateStr
                    + "_" + String.valueOf(currentMills) + ".jpg";
            String fullPath = AppCache.getInstance().getScreenPath() + File.separator + pictureName;
            //保存图片
            File picFile = FileUtil.savePicture(bitmap, fullPath);
            Llog.debug("the save path is " + fullPath + "; file:" + picFile);

            if (shot_kind == shot_kind_for_picture) {
                // Album pictures need picDeviceJson from screenShot, a logged-in user, and a
                // definition for the stream type.
                String userName = AppCache.getInstance().getUser().getUser_name();
                AlbumJson albumPic = new AlbumJson();
                albumPic.setDeviceFishID(picDeviceJson.getDevice_fish_id());
                albumPic.setDevice_id(picDeviceJson.getDevice_id());
                albumPic.setDevice_name(picDeviceJson.getDevice_name());
                albumPic.setAlbumJsonIsReceived(true);
                albumPic.setUser_name(userName);
                albumPic.setEventTimeMills(currentMills);
                albumPic.setAlbum_date(DateUtil.mills2StringDefaultTimeZone(currentMills, "yyyy-MM-dd"));
                albumPic.setAlbum_time(DateUtil.mills2StringDefaultTimeZone(currentMills, "HH:mm:ss"));
                albumPic.setType(AlbumTypeEnum.PIC.getIntValue());
                albumPic.setPicPath(fullPath);
                albumPic.setStream_type(definition.getType());

                AlbumIndexBean albumIndexBean = new AlbumIndexBean();
                // 这三项应该和AlbumJson中的对应
                albumIndexBean.setEventTimeMills(currentMills);
                albumIndexBean.setAlbumIndexDate(DateUtil.mills2StringDefaultTimeZone(currentMills, "yyyy-MM-dd"));
                albumIndexBean.setAlbumIndexTime(DateUtil.mills2StringDefaultTimeZone(currentMills, "HH:mm:ss"));

                albumIndexBean.setAlbumIndexIsReceived(true);
                albumIndexBean.setAlbumIndexPath(fullPath);
                albumIndexBean.setAlbumIndexType(AlbumTypeEnum.PIC.getIntValue());
                albumIndexBean.setAlbumIndexUserName(userName);
                albumIndexBean.setAlbumFishID(picDeviceJson.getDevice_fish_id());
                albumIndexBean.setAlbumIndexDeviceId(picDeviceJson.getDevice_id());
                albumIndexBean.setAlbumIndexDeviceName(picDeviceJson.getDevice_name());

                // Both records are saved together, so the album entry and its index share time,
                // path, type and device fields.
                DDbUtils.saveOrUpdate(albumPic, albumIndexBean);

                if (shotHandler != null) {
                    Message msg = new Message();
                    // The receiver gets the saved path in msg.obj, on the thread that the caller's
                    // Handler belongs to.
                    msg.obj = albumPic.getPicPath();
                    shotHandler.sendMessage(msg);
                }
            } else if (shot_kind == shot_kind_for_video) {
                // Only the deprecated startRecordVideo arms a video-kind shot; the image is stored
                // under the screen path and used later as the recording cover.
                videoPicPath = fullPath;
            }
        }
    }

    /**
     * Does nothing; only the Definition overload changes definition.
     */
    @Deprecated
    public void changeStream(VideoDefinitionEnum stream) {

    }

    /**
     * Stores the reference: its width and height size frame snapshots, and its type becomes each
     * album's stream type.
     */
    public void changeStream(Definition definition) {
        this.definition = definition;
    }

    /**
     * 开始录像，本地保存，只有录像时才保存
     *
     * @param bitmap
     * @param viewDeviceJson
     */
    public void startRecordVideo(Bitmap bitmap, ViewDeviceJson viewDeviceJson) {
        // 设置存储的图片名称
        videoDeviceJson = viewDeviceJson;
        // One timestamp names the cover and the video and dates the album, so all three match.
        // This overload leaves shot_kind and isShot unchanged.
        long currentMills = System.currentTimeMillis();
        String dateStr = DateUtil.DateToStringDefaultTimeZone(new Date(currentMills), "yyyy-MM-dd");
        // With a null bitmap, no cover is saved and videoPicPath is cleared.
        if (bitmap != null) {
            String pictureName = "RECORD_COVER_" + dateStr
                    + "_" + String.valueOf(currentMills) + ".jpg";
            videoPicPath = AppCache.getInstance().getVideoPath() + File.separator + pictureName;
            Llog.debug("videoPicPath   path is " + videoPicPath);
            FileUtil.savePicture(bitmap, videoPicPath);
        } else {
            videoPicPath = null;
        }
        //录像开始
        Llog.debug("新的录像   开始录像");
        albumVideo = new AlbumJson();
        albumVideo.setEventTimeMills(currentMills);
        albumVideo.setAlbum_date(DateUtil.mills2StringDefaultTimeZone(currentMills, "yyyy-MM-dd"));
        albumVideo.setAlbum_time(DateUtil.mills2StringDefaultTimeZone(currentMills, "HH:mm:ss"));
        albumVideo.setDevice_id(videoDeviceJson.getDevice_id());
        albumVideo.setDevice_name(videoDeviceJson.getDevice_name());
        albumVideo.setDeviceFishID(videoDeviceJson.getDevice_fish_id());

        // 视频存储的路径和文件名
        String videoFileName = "RECORD_VID_" + dateStr
                + "_" + String.valueOf(currentMills) + ".mp4";
        // Only the path is decided here; stopRecordVideo stores it in the album record.
        videoFullPath = AppCache.getInstance().getVideoPath() + File.separator + videoFileName;
        Llog.debug("视频存储 path is " + videoFullPath);
        isRecording = true;
    }

    /**
     * 开始录像，本地保存，只有录像时才保存
     *
     * @param viewDeviceJson
     */
    @Deprecated
    public void startRecordVideo(ViewDeviceJson viewDeviceJson) {
        // This older start writes no cover. Instead it arms a video-kind shot so that the next
        // savePicture provides the cover path, and it clears videoPicPath so a previous cover is
        // not reused.
        videoDeviceJson = viewDeviceJson;
        //录像开始
        Llog.debug("开始录像");
        albumVideo = new AlbumJson();
        albumVideo.setDevice_id(videoDeviceJson.getDevice_id());
        albumVideo.setDevice_name(videoDeviceJson.getDevice_name());
        albumVideo.setDeviceFishID(videoDeviceJson.getDevice_fish_id());
        // 设置存储的图片名称
        long time = System.currentTimeMillis();
        albumVideo.setEventTimeMills(time);
        albumVideo.setAlbum_date(DateUtil.mills2StringDefaultTimeZone(time, "yyyy-MM-dd"));
        albumVideo.setAlbum_time(DateUtil.mills2StringDefaultTimeZone(time, "HH:mm:ss"));
        String dateStr = DateUtil.DateToString(new Date(time), "yyyy-MM-dd");
        //存储的路径和文件名
        String videoFileName = "RECORD_VID_" + dateStr
                + "_" + String.valueOf(time) + ".mp4";
        videoFullPath = AppCache.getInstance().getVideoPath() + File.separator + videoFileName;
        Llog.debug("视频存储 path is " + videoFullPath);

        isRecording = true;

        shot_kind = shot_kind_for_video;

        isShot = true;

        videoPicPath = null;
    }

    /**
     * 结束录像，存入数据库相册
     */
    @Deprecated
    public boolean stopRecordVideo(Context context) {

        // Needs a prior startRecordVideo, which creates albumVideo and videoDeviceJson, plus a
        // definition; always returns true.
        Llog.info("结束录像");
        isRecording = false;

        String userName = AppCache.getInstance().getUser().getUser_name();

        albumVideo.setUser_name(userName);
        albumVideo.setAlbumJsonIsReceived(true);
        albumVideo.setType(AlbumTypeEnum.VIDEO.getIntValue());
        albumVideo.setVideoPath(videoFullPath);
        // The cover path may be null when no cover was taken.
        albumVideo.setPicPath(videoPicPath);
        albumVideo.setStream_type(definition.getType());

        AlbumIndexBean albumIndexVideo = new AlbumIndexBean();
        albumIndexVideo.setEventTimeMills(albumVideo.getEventTimeMills());
        albumIndexVideo.setAlbumIndexDate(albumVideo.getAlbum_date());
        albumIndexVideo.setAlbumIndexTime(albumVideo.getAlbum_time());

        albumIndexVideo.setAlbumIndexIsReceived(true);
        // The index entry points at the cover image, not at the video file.
        albumIndexVideo.setAlbumIndexPath(videoPicPath);
        albumIndexVideo.setAlbumIndexType(AlbumTypeEnum.VIDEO.getIntValue());
        albumIndexVideo.setAlbumIndexUserName(userName);

        albumIndexVideo.setAlbumFishID(videoDeviceJson.getDevice_fish_id());
        albumIndexVideo.setAlbumIndexDeviceName(videoDeviceJson.getDevice_name());
        albumIndexVideo.setAlbumIndexDeviceId(videoDeviceJson.getDevice_id());
        Llog.debug("录像保存索引的设备id： " + videoDeviceJson.getDevice_id());
        DDbUtils.saveOrUpdate(albumVideo, albumIndexVideo);
        return true;
    }

    public void saveAudio(byte[] data) {
        // Called from AudioDataCache.put for each queued frame; returns early when not recording
        // or for null data.
        if (!isRecording || data == null) {
            return;
        }

    }

    public void saveVideo(byte[] data) {
        if (isRecording && data != null) {
            byte[] temp = new byte[data.length];
            System.arraycopy(data, 0, temp, 0, data.length);
        }
        if (data == null) {
            return;
        }
        // A copy is queued, so later reuse of the caller's array does not change the cached frame;
        // this runs whether or not a recording is active.
        byte[] temp = new byte[data.length];
        System.arraycopy(data, 0, temp, 0, data.length);
        shotDataCache.put(temp);
    }
}
