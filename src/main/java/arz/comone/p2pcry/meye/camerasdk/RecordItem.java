/*
 * Records a device's incoming stream to MP4 and captures still images from decoded YUV frames.
 * startRecord opens a native MP4 handle, and OnAudio and OnVideo add frames to it while it is
 * nonzero; stopRecord clears the handle, closes the file and stores an album entry plus an index
 * in the database. onYUVFrame saves one image whenever isNeedShot is set. At first and after
 * release that image is the device's preview thumbnail; after snapshot it is a timestamped photo
 * that is added to the album and whose path is posted to the handler. Create must supply the
 * device before any recording or capture, because both read its id, name and fish id.
 */
package arz.comone.p2pcry.meye.camerasdk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import arz.comone.beans.AlbumIndexBean;
import arz.comone.beans.AlbumJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.constant.AlbumTypeEnum;
import arz.comone.dao.DDbUtils;
import arz.comone.utils.DateUtil;
import arz.comone.utils.FileUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.cache.AppCache;

import java.io.File;
import java.util.Date;

import jnis.p2pCry.P2PCryJni;

public class RecordItem {
	public static final int DEVICE_FRAME_RATE=15;
	private AlbumJson albumVideo;
	private ViewDeviceJson viewDeviceJson;
	/**
	 * Native MP4 writer handle, where 0 means no open file; it is only written through the
	 * synchronized setFileHandle, and frame writes check it under that same lock.
	 */
	private int hMP4File = 0;
	/**
	 * Requests a capture from the next YUV frame; it starts true, so the first frame after
	 * construction produces a preview image.
	 */
	private boolean isNeedShot = true;
	/**
	 * Chooses what savePicture does with the capture; it stays SHOT_TYPE_PIC after a snapshot
	 * until release resets it.
	 */
	private int shotType = SHOT_TYPE_PREVIEW;
	private boolean isRecording = false;
	private Handler handler;
	private static final int SHOT_TYPE_PIC = 1;
	private static final int SHOT_TYPE_PREVIEW = 2;
	private String videoFullPath;

	synchronized void OnAudio(int frame) {
		// Frames are appended only while a file is open, so frames arriving after stopRecord
		// clears the handle are dropped.
		if (hMP4File != 0) {
			P2PCryJni.MP4AddFrame(hMP4File, frame);
		}
	}

	synchronized void OnVideo(int frame) {
		if (hMP4File != 0) {
			P2PCryJni.MP4AddFrame(hMP4File, frame);
		}
	}

	void onYUVFrame(byte[] yuvArray, int width, int height) {
		// At most one capture per request: the flag is cleared before saving, so later frames are
		// skipped until snapshot or release sets it again.
		if (isNeedShot) {
			isNeedShot = false;
			savePicture(yuvArray, width, height);
		}
	}

	void snapshot(Handler handler) {
		// The handler is kept and, once the next YUV frame is saved, receives the photo's path as
		// Message.obj.
		this.handler = handler;
		shotType = SHOT_TYPE_PIC;
		isNeedShot = true;
	}

	private void savePicture(byte[] yuvArray, int width, int height) {
		Llog.dm("截图方法");
		// One int per pixel for the RGB result, so a 640x480 frame needs 307200 entries.
		int[] bufrgb = new int[width * height];
		P2PCryJni.P2PYUV2RGB(yuvArray, bufrgb, width, height);
		Bitmap bm = Bitmap.createBitmap(bufrgb, width, height, Bitmap.Config.RGB_565);

		if (shotType == SHOT_TYPE_PIC) {
			long currTimeMillis = System.currentTimeMillis();
			String dateStr = DateUtil.DateToStringDefaultTimeZone(new Date(currTimeMillis), "yyyy-MM-dd");
			// The name joins the day and the epoch millis, as SHOT_PIC_<yyyy-MM-dd>_<millis>.jpg.
			String fileName = "SHOT_PIC_" + dateStr + "_" + String.valueOf(currTimeMillis) + ".jpg";
			String filePath = AppCache.getInstance().getScreenPath() + File.separator + fileName;
			File file = FileUtil.savePicture(bm, filePath);
			Llog.debug("the save path is " + filePath + "; file:" + file);

			/**
			 * 将截图的这张图片 保存在本地
			 */
			String userName = AppCache.getInstance().getUser().getUser_name();
			AlbumJson album = new AlbumJson();
			album.setDeviceFishID(viewDeviceJson.getDevice_fish_id());
			album.setDevice_id(viewDeviceJson.getDevice_id());
			album.setDevice_name(viewDeviceJson.getDevice_name());
			album.setAlbumJsonIsReceived(true);
			album.setUser_name(userName);
			album.setEventTimeMills(currTimeMillis);
			album.setAlbum_date(DateUtil.mills2StringDefaultTimeZone(currTimeMillis, "yyyy-MM-dd"));
			album.setAlbum_time(DateUtil.mills2StringDefaultTimeZone(currTimeMillis, "HH:mm:ss"));
			album.setType(AlbumTypeEnum.PIC.getIntValue());
			album.setPicPath(filePath);
			//保存AlbumIndex
			AlbumIndexBean index = new AlbumIndexBean();
			index.setEventTimeMills(currTimeMillis);
			index.setAlbumIndexDate(DateUtil.mills2StringDefaultTimeZone(currTimeMillis, "yyyy-MM-dd"));
			index.setAlbumIndexTime(DateUtil.mills2StringDefaultTimeZone(currTimeMillis, "HH:mm:ss"));
			index.setAlbumIndexIsReceived(true);
			index.setAlbumIndexPath(filePath);
			index.setAlbumIndexType(AlbumTypeEnum.PIC.getIntValue());
			index.setAlbumIndexUserName(userName);
			index.setAlbumFishID(viewDeviceJson.getDevice_fish_id());
			index.setAlbumIndexDeviceId(viewDeviceJson.getDevice_id());
			index.setAlbumIndexDeviceName(viewDeviceJson.getDevice_name());
			// The album record and its index are saved together, and both point at the same file
			// path.
			DDbUtils.saveOrUpdate(album, index);

			if (handler != null) {
				Message message = new Message();
				message.obj = filePath;
				handler.sendMessage(message);
			}
		} else if (shotType == SHOT_TYPE_PREVIEW) {
			// There is one preview file per device id, and the old file is deleted before writing
			// so the thumbnail is replaced.
			String filePath = getDevicePicPath(viewDeviceJson);
			FileUtil.deleteFile(filePath);
			FileUtil.savePicture(bm, filePath);
		}
	}

	private String getDevicePicPath(ViewDeviceJson viewDeviceJson) {
		String imgPath = AppCache.getInstance().getScreenPath() + File.separator
				+"Preview_PIC_"+viewDeviceJson.getDevice_id() +".jpg";
		return imgPath;
	}

	private synchronized void setFileHandle(int hMP4File) {
		this.hMP4File = hMP4File;
	}

	public void Create(ViewDeviceJson _viewDeviceJson) {
		viewDeviceJson = _viewDeviceJson;
	}

	public int Delete() {
		return 0;
	}

	public void startRecord() {
		// Ignored while already recording; otherwise the album metadata is built now, so its time
		// and date mark when recording began, and stopRecord completes and saves it.
		if (isRecording) {
			return;
		}
		long currTimeMillis = System.currentTimeMillis();
		String dateStr = DateUtil.DateToStringDefaultTimeZone(new Date(currTimeMillis), "yyyy-MM-dd");

		Llog.debug("开始录像");
		albumVideo = new AlbumJson();
		albumVideo.setEventTimeMills(currTimeMillis);
		albumVideo.setAlbum_date(DateUtil.mills2StringDefaultTimeZone(currTimeMillis, "yyyy-MM-dd"));
		albumVideo.setAlbum_time(DateUtil.mills2StringDefaultTimeZone(currTimeMillis, "HH:mm:ss"));
		albumVideo.setDevice_id(viewDeviceJson.getDevice_id());
		albumVideo.setDevice_name(viewDeviceJson.getDevice_name());
		albumVideo.setDeviceFishID(viewDeviceJson.getDevice_fish_id());
		String fileName = "RECORD_VID_" + dateStr + "_" + String.valueOf(currTimeMillis)+".mp4";
		videoFullPath = AppCache.getInstance().getVideoPath() + File.separator + fileName;
		Llog.debug("视频存储 path is " + videoFullPath);
		startRecord(videoFullPath, DEVICE_FRAME_RATE);
	}

	/**
	 * Opens the MP4 file, sets its frame rate and then publishes the handle, so frames start being
	 * written only once setFileHandle runs.
	 */
	private void startRecord(String filePath, int DEVICE_FRAME_RATE) {
		if (!isRecording) {
			isRecording = true;
			int hFile = P2PCryJni.MP4Open(filePath, 512000, 3);
			P2PCryJni.MP4SetFrameRate(hFile, DEVICE_FRAME_RATE);
			setFileHandle(hFile);
		}

	}

	public void stopRecord() {
		Llog.info("结束录像");
		if (isRecording) {
			isRecording = false;
			// The handle is cleared under the lock before closing, so OnAudio and OnVideo cannot
			// add a frame to a file that is being closed.
			int hTempFile = hMP4File;
			setFileHandle(0);
			if (hTempFile != 0)
				P2PCryJni.MP4Close(hTempFile);
			/**
			 * 将录像存储起来
			 */
			String userName = AppCache.getInstance().getUser().getUser_name();
			albumVideo.setUser_name(userName);
			albumVideo.setAlbumJsonIsReceived(true);
			albumVideo.setPicPath(videoFullPath);
			albumVideo.setType(AlbumTypeEnum.VIDEO.getIntValue());
			albumVideo.setVideoPath(videoFullPath);
			// 保存AlbumIndex
			AlbumIndexBean albumIndexVideo = new AlbumIndexBean();
			albumIndexVideo.setEventTimeMills(albumVideo.getEventTimeMills());
			albumIndexVideo.setAlbumIndexDate(albumVideo.getAlbum_date());
			albumIndexVideo.setAlbumIndexTime(albumVideo.getAlbum_time());
			albumIndexVideo.setAlbumIndexIsReceived(true);
			albumIndexVideo.setAlbumIndexPath(videoFullPath);
			albumIndexVideo.setAlbumIndexType(AlbumTypeEnum.VIDEO.getIntValue());
			albumIndexVideo.setAlbumIndexUserName(userName);
			albumIndexVideo.setAlbumFishID(viewDeviceJson.getDevice_fish_id());
			albumIndexVideo.setAlbumIndexDeviceName(viewDeviceJson.getDevice_name());
			albumIndexVideo.setAlbumIndexDeviceId(viewDeviceJson.getDevice_id());
			Llog.debug("录像保存索引的设备id： " + viewDeviceJson.getDevice_id());
			DDbUtils.saveOrUpdate(albumVideo,albumIndexVideo);
		}
	}

	public void release() {
		// Finishes any recording in progress and rearms a preview capture for the next frame.
		stopRecord();
		isNeedShot = true;
		shotType = SHOT_TYPE_PREVIEW;
	}
}
