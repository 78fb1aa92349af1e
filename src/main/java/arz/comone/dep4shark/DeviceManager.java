/*
 * Wraps one device's session on the UUP2PSdk singleton: the constructor logs in at once, and the
 * stream, talk, PTZ and message methods then call the SDK with the stored device id. Stream calls
 * share state. The private openVideo records whether the stream is live and the Definition
 * overloads record the Definition, and closeStream later reads both to pick the channel and stream
 * type to close. Most settings methods first point the shared message callback at the caller's
 * Handler, then send a byte command built from a DeviceCmdConst id followed by its int arguments.
 * Most SDK calls catch exceptions and return false; getChannelInfo, disconnectNvs and a direct
 * call to login let them propagate.
 */
package arz.comone.dep4shark;

import android.os.Handler;

import arz.comone.beans.ViewDeviceJson;
import arz.comone.p2pcry.BytesBuilder;
import arz.comone.p2pcry.DeviceCmdConst;
import arz.comone.p2pcry.P2PMsgReturnCallBack;
import arz.comone.p2pcry.P2PMsgReturnCallBackImpl;
import arz.comone.player.Definition;
import arz.comone.utils.Llog;

/**
 * 设备管理者
 */
@Deprecated
public class DeviceManager {

	/**
	 * Set by init from UUP2PSdk.getInstance(); every device call goes through it together with
	 * deviceID.
	 */
	private UUP2PSdk sdk;

	/**
	 * Taken from the device bean in the constructor and passed as the first argument of every SDK
	 * call.
	 */
	private String deviceID;

	/**
	 * Kept only by the deprecated enum overloads of openVideo; it starts as DEFINITION_HD and
	 * closeStream does not read it.
	 */
	private VideoDefinitionEnum videoDefinitionEnum = VideoDefinitionEnum.DEFINITION_HD;

	/**
	 * Default stream sink for the openVideo overloads that take no callback; it routes video and
	 * audio frames into the player caches.
	 */
	private P2PStreamReturnCallBack _StreamDataCallBack = new P2PStreamReturnCallBackImpl();

	/**
	 * Set by login and init, cleared by disconnectNvs; the private openVideo refuses to open a
	 * stream while it is false.
	 */
	private boolean isLogin = false;

	/**
	 * One message callback, created in the constructor and handed to the SDK at login; each
	 * messaging method replaces its handler, so it holds whichever Handler was set last.
	 */
	private P2PMsgReturnCallBack callback;

	/**
	 * Never assigned here, so the constructor builds the callback and logs in with a null handler.
	 */
	private Handler defaultHandler = null;

	private ViewDeviceJson deviceJson;

	/**
	 * Last Definition passed to a Definition-based openVideo; closeStream reads its type, and if
	 * none was stored getType() throws, which closeStream catches and turns into false.
	 */
	private Definition definition;

	/**
	 * Live means channel 0 and playback means channel 1; it starts true and is overwritten by
	 * every private openVideo call, even one that fails because the device is not logged in.
	 */
	private boolean isLive = true;

	/**
	 * Login happens during construction, so the new object may already be logged out; check
	 * isLogin() before opening streams.
	 */
	public DeviceManager(ViewDeviceJson device) {
		this.deviceID = device.getDevice_id();
		this.deviceJson = device;
		this.callback = new P2PMsgReturnCallBackImpl(deviceJson, defaultHandler);
		init(defaultHandler);
	}

	/**
	 * 设备是否登录成功？
	 */
	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * 初始化，login
	 */
	public void init(Handler handler) {
		// Any exception from fetching the SDK or logging in leaves isLogin false instead of
		// escaping the constructor.
		try {
			sdk = UUP2PSdk.getInstance();
			isLogin = login(handler);
			Llog.debug("device managerInit");
		} catch (Exception e) {
			isLogin = false;
			Llog.debug("login failed");
		}
	}

	/**
	 * 设备的登录
	 */
	public boolean login(Handler handler) {
		// Attaches the handler to the callback before the callback is registered with the SDK for
		// this device.
		callback.setHandler(handler);
		boolean result = sdk.J_P2PLoginNvs(deviceID, callback);
		// A failed login is followed by a logout for the same id; the logout result is ignored and
		// false is still returned.
		if (!result) {
			loginOut();
		}
		isLogin = result;
		return result;
	}

	/**
	 * 设备的注销登录
	 */
	public boolean loginOut() {
		boolean result = false;
		try {
			// An exception here is logged and the method returns false rather than throwing.
			result = sdk.J_P2PNetClientLogoutNvs(deviceID);
		} catch (Exception e) {
			Llog.info("异常：" + "log out failed");
		}
		return result;
	}

	/**
	 * Closes the stream described by the stored isLive and definition, then reopens with the new
	 * definition on the same live or playback channel. The close result is ignored, so only the
	 * reopen decides the return value.
	 */
	public boolean changeStream(Definition definition) {
		closeStream();
		boolean result = openVideo(definition, isLive);
		Llog.debug("change definition success");
		return result;
	}

	/**
	 * 通用根据 definition entity 对象打开视频流的方法
	 *
	 * @param definition
	 *            视频质量
	 * @param isLive
	 *            是否是直播
	 */
	public boolean openVideo(Definition definition, boolean isLive) {
		// Playback always uses stream type 0. For example, openVideo(def, false) sets def's type
		// to 0 on the caller's own object and opens type 0 on channel 1, whereas openVideo(def,
		// true) keeps def's type and uses channel 0.
		if (isLive) {
			Llog.debug("想要观看直播");
		} else {
			Llog.debug("想要观看回放");
			definition.setType(0);
		}
		this.definition = definition;
		return openVideo(this.definition.getType(), isLive, _StreamDataCallBack);
	}

	/**
	 * 通用根据 definition entity 对象打开视频流的方法
	 *
	 * @param definition
	 *            视频质量
	 * @param isLive
	 *            是否是直播
	 * @param p2PStreamReturnCallBack
	 *            回调
	 * @return
	 */
	public boolean openVideo(Definition definition, boolean isLive, P2PStreamReturnCallBack p2PStreamReturnCallBack) {
		// Unlike the two-argument form, this keeps the definition's own type even for playback.
		this.definition = definition;
		return openVideo(this.definition.getType(), isLive, p2PStreamReturnCallBack);
	}

	/**
	 * 打开视频流的方法
	 *
	 * @param videoDefinitionEnum
	 *            视频质量
	 * @param isLive
	 *            是否是直播
	 * @param p2PStreamReturnCallBack
	 *            回调接口
	 * @return
	 */
	@Deprecated
	public boolean openVideo(VideoDefinitionEnum videoDefinitionEnum, boolean isLive, P2PStreamReturnCallBack p2PStreamReturnCallBack) {
		// Converts the enum with getIntValue and leaves the stored definition unchanged, so a
		// later closeStream still uses the type of the last Definition-based open.
		this.videoDefinitionEnum = videoDefinitionEnum;
		return openVideo(this.videoDefinitionEnum.getIntValue(), isLive, p2PStreamReturnCallBack);
	}

	/**
	 * 打开视频流的方法
	 * 
	 * @param videoDefinitionEnum
	 *            视频质量
	 * @return
	 */
	@Deprecated
	public boolean openVideo(VideoDefinitionEnum videoDefinitionEnum, boolean isLive) {
		this.videoDefinitionEnum = videoDefinitionEnum;
		return openVideo(this.videoDefinitionEnum.getIntValue(), isLive, _StreamDataCallBack);
	}

	/**
	 * Every public openVideo overload ends here. It returns false without calling the SDK when not
	 * logged in. Otherwise a return code of -1 or any exception means failure, and any other code
	 * counts as success.
	 */
	private boolean openVideo(int definition, boolean isLive, P2PStreamReturnCallBack p2PStreamReturnCallBack) {
		boolean result = true;
		this.isLive = isLive;
		if (isLogin) {
			int channel;
			// Same mapping as getChannelInfo and closeStream: channel 0 for live, 1 for playback.
			if (isLive) {
				channel = 0;
			} else {
				channel = 1;
			}
			try {

				Llog.debug("最终调用打开视频流的方法。stream = " + definition + " ;channel = " + channel);
				int code = sdk.J_P2PNetClientOpenStream(deviceID, definition, channel, p2PStreamReturnCallBack);
				if (-1 == code) {
					result = false;
				}

			} catch (Exception e) {
				result = false;
			}

			if (result) {
				Llog.debug("open stream success");
			} else {
				Llog.debug("open stream failed");
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 获取频道信息
	 *
	 * @param videoDefinitionEnum
	 *            视频质量
	 * @return
	 */
	public ChannelInfo getChannelInfo(VideoDefinitionEnum videoDefinitionEnum, boolean isLive) {
		int channel = 0;
		if (isLive) {
			channel = 0;
		} else {
			channel = 1;
		}
		// There is no try block here, so SDK exceptions reach the caller; the enum is passed as
		// its int value.
		return sdk.J_P2PNetClientGetChannelInfo(deviceID, videoDefinitionEnum.getIntValue(), channel);
	}

	/**
	 * 设备的断网
	 */
	public boolean disconnectNvs() {
		// isLogin is cleared before the SDK call, so it stays false even if the disconnect fails,
		// and openVideo refuses streams until login runs again.
		isLogin = false;
		return sdk.J_P2PNetClientDisconnectNvs(deviceID);
	}

	/**
	 * 关闭此视频流
	 *
	 * @return
	 */
	public boolean closeStream() {
		boolean result = false;
		try {
			int channel = 0;
			if (isLive) {
				channel = 0;
			} else {
				channel = 1;
			}
			int _definition = definition.getType();
			// Argument order differs from opening: here the channel comes before the stream type,
			// while J_P2PNetClientOpenStream takes the type first.
			result = sdk.J_P2PNetClientCloseStream(deviceID, channel, _definition);
			Llog.debug("close stream return : " + result);
		} catch (Exception e) {
			Llog.waring("close stream 异常:" + e.toString());
		}
		return result;
	}

	/**
	 * 旋转
	 *
	 * @param ptzControl
	 *            0：上，1：下，2：左，3：右
	 * @return
	 */
	@Deprecated
	public boolean move(int ptzControl) {
		boolean result = false;
		try {
			// The fixed arguments 0, 5, 5 fill the same slots that moveFreeStyle fills with 0,
			// xCtl and yCtl.
			result = sdk.J_P2PNetClientPtzControl(deviceID, ptzControl, 0, 5, 5);
		} catch (Exception e) {
			Llog.info("start move failed : " + e);
		}
		return result;
	}

	/**
	 * 自由旋转
	 *
	 * @param controlType
	 *            控制： 0：上，1：下，2：左，3：右
	 * @param xCtl
	 *            x 方向速度
	 * @param yCtl
	 *            y 方向速度
	 * @return
	 */
	public boolean moveFreeStyle(int controlType, int xCtl, int yCtl) {
		boolean result = false;
		try {
			result = sdk.J_P2PNetClientPtzControl(deviceID, controlType, 0, xCtl, yCtl);
		} catch (Exception e) {
			Llog.info("free style move failed : " + e);
		}
		return result;
	}

	/**
	 * 开启设备的对讲
	 * 
	 * @return
	 */
	public boolean startTalk() {
		boolean result = false;
		try {
			// An exception is logged and reported as false; the result is logged in both cases.
			result = sdk.J_P2PNetClientTalkReq(deviceID, 8000, 16, 0);
		} catch (Exception e) {
			Llog.info("start talk failed : " + e);
		}
		Llog.info( "start talk result: " + result);
		return result;
	}

	/**
	 * 关闭设备的对讲
	 * 
	 * @return
	 */
	public boolean stopTalk() {
		boolean result = false;
		try {
			// An exception returns false at once; otherwise the SDK result is returned.
			result = sdk.J_P2PNetClientTalkClose(deviceID);
		} catch (Exception e) {
			Llog.info("stop talk failed : " + e);
			return false;
		}
		Llog.info( "stop talk success");
		return result;
	}

	/**
	 * 设备的对讲
	 * 
	 * @return
	 */
	public boolean talk(byte[] data) {
		boolean result = false;
		try {
			// Each call hands one caller-supplied buffer to the SDK; an exception returns false.
			result = sdk.J_P2PNetClientSndTalkDataToServer(deviceID, data);
		} catch (Exception e) {
			Llog.info(" talk failed : " + e);
			return false;
		}
		Llog.info(" talk success ：" + result);
		return result;
	}

	public boolean getFile(String srcFile, String dstFile, int transSize) {
		boolean result = false;
		Llog.error( "调用 设备管理者 getFile");
		try {
			// Passes the source path, destination path and transSize straight to the SDK; an
			// exception is printed, logged and gives false.
			result = sdk.J_P2PNetClientGetFile(deviceID, srcFile, dstFile, transSize);
		} catch (Exception e) {
			e.printStackTrace();
			Llog.error( "调用 jni get file 异常：" + e);
		}
		return result;
	}

	/**
	 * 获取设备SD卡大小信息
	 * 
	 * @return
	 */
	public boolean getSDCardSize(Handler handler) {
		// The message commands share one pattern. They set the handler on the shared callback,
		// encode the DeviceCmdConst id with BytesBuilder.intToBytes, append any int arguments in
		// parameter order and send. None of them checks isLogin, and the boolean is the SDK send
		// result, not data from the device.
		callback.setHandler(handler);

		int msg_map = DeviceCmdConst.GET_IPC_SD_CARD_SIZE;
		// Commands without arguments carry only the encoded id.
		byte[] cmd = BytesBuilder.intToBytes(msg_map);

		boolean result = false;
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" getSDCardSize 异常: " + e);
			return false;
		}
		Llog.info( " getSDCardSize result:" + result);
		return result;
	}

	/**
	 * 设备上电标志
	 * 
	 * @return
	 */
	public boolean getReplayStatus(int status, Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		// Sends SET_REPLAY_STATUS followed by status; nothing is read back in this method.
		int msg_map = DeviceCmdConst.SET_REPLAY_STATUS;
		byte[] msgIdBytes = BytesBuilder.intToBytes(msg_map);
		byte[] statusBytes = BytesBuilder.intToBytes(status);

		byte[] cmd = BytesBuilder.add(msgIdBytes, statusBytes);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" getReplayStatus 异常: " + e);
			return false;
		}
		Llog.info( " getReplayStatus result:" + result);
		return result;
	}

	/**
	 * 获取设备回放日历信息
	 * 
	 * @return
	 */
	public boolean getReplayBack(Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		// Sends the CLIENT_EXIT_REPLAY id alone, with no arguments.
		int msg_map = DeviceCmdConst.CLIENT_EXIT_REPLAY;
		byte[] cmd = BytesBuilder.intToBytes(msg_map);

		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" getReplayBack 异常: " + e);
			return false;
		}
		Llog.info(" getReplayBack result:" + result);
		return result;
	}

	/**
	 * 获取设备一段时间的录像列表
	 * 
	 * @param date
	 *            具体时间（北京时间）- 精确到月
	 * @return
	 */
	public boolean getRecordVideoList(int date, Handler handler) {
		callback.setHandler(handler);

		boolean result = false;
		int msg_map = DeviceCmdConst.GET_RECORD_VIDEO_LIST;
		byte[] msgIdBytes = BytesBuilder.intToBytes(msg_map);
		byte[] dateBytes = BytesBuilder.intToBytes(date);
		// The payload is the GET_RECORD_VIDEO_LIST id followed by the date int, in that order.
		byte[] cmd = BytesBuilder.add(msgIdBytes, dateBytes);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" getRecordVideoList 异常: " + e);
			return false;
		}
		Llog.info(" getRecordVideoList result:" + result);
		return result;
	}

	/**
	 * 播放某日的某个录像（精确到秒，因此需要在回调中在进一步匹配）
	 *
	 * @param cmd
	 *            具体 日期+时间点（北京时间）- 精确到秒
	 */
	public boolean playVideo(int cmd, Handler handler) {
		callback.setHandler(handler);
		boolean result = false;
		int msg_map = DeviceCmdConst.SET_REPLAY_VIDEO_POSITION;
		byte[] msgIdBytes = BytesBuilder.intToBytes(msg_map);
		byte[] timeBytes = BytesBuilder.intToBytes(cmd);
		// This only sends a message; unlike openVideo it opens no stream and needs no login check.
		byte[] object = BytesBuilder.add(msgIdBytes, timeBytes);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, object);
		} catch (Exception e) {
			result = false;
			Llog.info(" playVideo 异常: " + e);
			return false;
		}
		Llog.info(" playVideo result:" + result);
		return result;
	}

	public boolean isOnLine() {
		boolean result = false;
		try {
			// Queries the SDK state for this id; an exception is logged and reported as false.
			result = sdk.J_P2PNetClientDevState(deviceID);
		} catch (Exception e) {
			Llog.info("get device state failed : " + e);
		}

		return result;
	}

	public boolean upgrade(Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		int msg_map = DeviceCmdConst.UPGRADE_IPC;
		byte[] cmd = BytesBuilder.intToBytes(msg_map);

		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" upgrade 异常: " + e);
			return false;
		}
		Llog.info(" upgrade result:" + result);
		return result;
	}

	public boolean changeTime(int time, Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		int msg_map = DeviceCmdConst.CHANGE_IPC_TIME;
		byte[] msgIdBytes = BytesBuilder.intToBytes(msg_map);
		byte[] timeBytes = BytesBuilder.intToBytes(time);
		// The new time int follows CHANGE_IPC_TIME in the payload.
		byte[] cmd = BytesBuilder.add(msgIdBytes, timeBytes);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" changeTime 异常: " + e);
			return false;
		}
		Llog.info(" changeTime result:" + result);
		return result;
	}

	public boolean checkSDCard(Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		int msg_map = DeviceCmdConst.CHECK_IPC_SD_CARD;
		byte[] cmd = BytesBuilder.intToBytes(msg_map);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" checkSDCard 异常: " + e);
			return false;
		}
		Llog.info(" checkSDCard result:" + result);
		return result;
	}

	/**
	 * 获取ipc的状态
	 *
	 */
	public boolean getIPCStatus(Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		int msg_map = DeviceCmdConst.GET_IPC_STATUS;
		byte[] cmd = BytesBuilder.intToBytes(msg_map);

		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" getIPCStatus 异常: " + e);
			return false;
		}
		Llog.info(" getIPCStatus result:" + result);
		return result;
	}

	/**
	 * 设置云存储状态
	 *
	 */
	public boolean setCloudStatus(int status, Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		int msg_map = DeviceCmdConst.SET_CLOUD_RECORD_STATUS;
		byte[] msgIdBytes = BytesBuilder.intToBytes(msg_map);
		byte[] statusBytes = BytesBuilder.intToBytes(status);
		byte[] cmd = BytesBuilder.add(msgIdBytes, statusBytes);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" setCloudStatus 异常: " + e);
			return false;
		}
		Llog.info(" setCloudStatus result:" + result);
		return result;
	}

	/**
	 * 获取云存储状态
	 *
	 */
	public boolean getCloudStatus(Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		int msg_map = DeviceCmdConst.GET_CLOUD_RECORD_STATUS;
		byte[] cmd = BytesBuilder.intToBytes(msg_map);

		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" getCloudStatus 异常: " + e);
			return false;
		}
		Llog.info(" getCloudStatus result:" + result);
		return result;
	}

	/**
	 * 设置设备模式
	 *
	 *            0-室内墙壁 1-室内吸顶 2-户外墙壁
	 * @return
	 */
	public boolean setDeviceOrientation(int status, Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		int msg_map = DeviceCmdConst.SET_IPC_ORIENTATION;
		byte[] msgIdBytes = BytesBuilder.intToBytes(msg_map);
		byte[] statusBytes = BytesBuilder.intToBytes(status);
		byte[] cmd = BytesBuilder.add(msgIdBytes, statusBytes);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" setDeviceOrientation 异常: " + e);
			return false;
		}
		Llog.info(" setDeviceOrientation result:" + result);
		return result;
	}

	/**
	 * 设置麦克风级别
	 *
	 *            0-关闭 1-高灵敏度 2-低灵敏度
	 */
	public boolean setMicStatus(int status, Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		int msg_map = DeviceCmdConst.SET_MIC_STATUS;
		byte[] msgIdBytes = BytesBuilder.intToBytes(msg_map);
		byte[] statusBytes = BytesBuilder.intToBytes(status);
		byte[] cmd = BytesBuilder.add(msgIdBytes, statusBytes);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" setMicStatus 异常: " + e);
			return false;
		}
		Llog.info(" setMicStatus result:" + result);
		return result;
	}

	/**
	 * 音频画面录制开关
	 *
	 *            0-打开，1-关闭
	 */
	public boolean setAudioRecordStatus(int status, Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		int msg_map = DeviceCmdConst.SET_RECORD_AUDIO_STATUS;
		byte[] msgIdBytes = BytesBuilder.intToBytes(msg_map);
		byte[] statusBytes = BytesBuilder.intToBytes(status);
		byte[] cmd = BytesBuilder.add(msgIdBytes, statusBytes);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" setAudioRecordStatus 异常: " + e);
			return false;
		}
		Llog.info(" setAudioRecordStatus result:" + result);
		return result;
	}

	/**
	 * 录像画面录制开关
	 *
	 *            0-打开，1-关闭
	 */
	public boolean setRecordVideoStatus(int status, Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		int msg_map = DeviceCmdConst.SET_RECORD_VIDEO_STATUS;
		byte[] msgIdBytes = BytesBuilder.intToBytes(msg_map);
		byte[] statusBytes = BytesBuilder.intToBytes(status);
		byte[] cmd = BytesBuilder.add(msgIdBytes, statusBytes);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" setRecordVideoStatus 异常: " + e);
			return false;
		}
		Llog.info(" setRecordVideoStatus result:" + result);
		return result;
	}

	/**
	 * 视频移动侦测开关设置
	 *
	 *            0-打开，1-关闭
	 */
	public boolean setMotionStatus(int status, Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		int msg_map = DeviceCmdConst.SET_MOTION_DETECTION;
		byte[] msgIdBytes = BytesBuilder.intToBytes(msg_map);
		byte[] statusBytes = BytesBuilder.intToBytes(status);
		byte[] cmd = BytesBuilder.add(msgIdBytes, statusBytes);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" setMotionStatus 异常: " + e);
			return false;
		}
		Llog.info(" setMotionStatus result:" + result);
		return result;
	}

	/**
	 * 视频移动侦测区域设置
	 *
	 * @param x,y
	 *            侦测区域左上角坐标(x,y)坐标
	 * @param xlen,ylen
	 *            侦测区域右下坐标坐标(x,y)坐标
	 */
	public boolean setAlarmArea(int x, int y, int xlen, int ylen, Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		int msg_map = DeviceCmdConst.SET_MOTION_DETECT_AREA;
		byte[] msgIdBytes = BytesBuilder.intToBytes(msg_map);
		byte[] xBytes = BytesBuilder.intToBytes(x);
		byte[] yBytes = BytesBuilder.intToBytes(y);
		byte[] xlenBytes = BytesBuilder.intToBytes(xlen);
		byte[] ylenBytes = BytesBuilder.intToBytes(ylen);
		// Bytes are built in the order id, x, y, xlen, ylen, so swapping two add calls changes
		// which value lands in which slot.
		byte[] all = BytesBuilder.add(msgIdBytes, xBytes);
		all = BytesBuilder.add(all, yBytes);
		all = BytesBuilder.add(all, xlenBytes);
		all = BytesBuilder.add(all, ylenBytes);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, all);
		} catch (Exception e) {
			result = false;
			Llog.info(" setAlarmArea 异常: " + e);
			return false;
		}
		Llog.info(" setAlarmArea result:" + result);
		return result;
	}

	/**
	 * 视频移动侦测开启和值起时间设定
	 *
	 * @param startTime
	 *            单位为分钟 默认值为0
	 * @param endTime
	 *            单位为分钟 默认值为1440
	 */
	public boolean setAlarmTime(int startTime, int endTime, Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		int msg_map = DeviceCmdConst.SET_MOTION_DETECT_TIME;
		byte[] msgIdBytes = BytesBuilder.intToBytes(msg_map);
		byte[] startTimeBytes = BytesBuilder.intToBytes(startTime);
		byte[] endTimeBytes = BytesBuilder.intToBytes(endTime);
		// With the full-day defaults, setAlarmTime(0, 1440, h) sends the SET_MOTION_DETECT_TIME
		// id, then 0, then 1440.
		byte[] all = BytesBuilder.add(msgIdBytes, startTimeBytes);
		all = BytesBuilder.add(all, endTimeBytes);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, all);
		} catch (Exception e) {
			result = false;
			Llog.info(" setAlarmTime 异常: " + e);
			return false;
		}
		Llog.info(" setAlarmTime result:" + result);
		return result;
	}
	

	/*****************
	 * 缩时拍开关
	 * @param status 0-打开，1-关闭 默认为0
	 */
	public boolean setGifBrinnoStatus(int status, Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		Llog.debug("缩时拍开关：" + status);
		int msg_map = DeviceCmdConst.SET_GIF_BRINNO_STATUS;
		byte[] msgIdBytes = BytesBuilder.intToBytes(msg_map);
		byte[] statusBytes = BytesBuilder.intToBytes(status);
		byte[]all = BytesBuilder.add(msgIdBytes, statusBytes);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, all);
		} catch (Exception e) {
			result = false;
			Llog.info(" setGifBrinnoStatus 异常: " + e);
			return false;
		}
		Llog.info(" setGifBrinnoStatus result:" + result);
		return result;
	}
	/*****************
	 * 缩时拍录制时间
	 * @param startTime 单位为分钟 默认值为0
	 * @param endTime 单位为分钟 默认值为1440
	 * @param loopFlag 0-只执行一次 1-循环执行
	 */
	public boolean setGifBrinnoTimeZone(int startTime, int endTime, int loopFlag, Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		int msg_map = DeviceCmdConst.SET_GIF_BRINNO_TIME_ZONE;
		// Here the id bytes start the buffer, and start, end and loopFlag follow; for example (0,
		// 1440, 1) sends the id, 0, 1440, 1.
		byte[]all = BytesBuilder.intToBytes(msg_map);
		byte[]start = BytesBuilder.intToBytes(startTime);
		byte[]end = BytesBuilder.intToBytes(endTime);
		byte[]loop = BytesBuilder.intToBytes(loopFlag);
		all = BytesBuilder.add(all, start);
		all = BytesBuilder.add(all, end);
		all = BytesBuilder.add(all, loop);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, all);
		} catch (Exception e) {
			result = false;
			Llog.info(" setGifBrinnoTimeZone 异常: " + e);
			return false;
		}
		Llog.info(" setGifBrinnoTimeZone result:" + result);
		return result;
	}
	/*****************
	 * 人脸检测开启和关闭
	 * @param status 0-开启 1-关闭
	 */
	public boolean setFaceDetectStatus(int status, Handler handler) {
		boolean result = false;
		callback.setHandler(handler);
		int msg_map = DeviceCmdConst.SET_FACE_DETECT_STATUS;
		byte[] msgIdBytes = BytesBuilder.intToBytes(msg_map);
		byte[] statusBytes = BytesBuilder.intToBytes(status);
		byte[] cmd = BytesBuilder.add(msgIdBytes, statusBytes);
		try {
			result = sdk.J_P2PNetClientSndMsgToServer(deviceID, cmd);
		} catch (Exception e) {
			result = false;
			Llog.info(" setFaceDetectStatus 异常: " + e);
			return false;
		}
		Llog.info(" setFaceDetectStatus result:" + result);
		return result;
	}
}
