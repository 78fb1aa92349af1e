/*
 * Integer codes for camera control commands sent over P2P. Each code's comment names the action it
 * requests: upgrade, clock, SD card, recording, motion detection, view angle, audio, cloud
 * recording, Wi-Fi, night vision, bulb light, alarm and network status queries. All values here
 * are distinct, so a single code identifies one command.
 */
package arz.comone.p2pcry;

public class DeviceCmdConst 
{
	//P2P协议
	public final static int UPGRADE_IPC = 1;				// 摄像机自动升级
	public final static int CHANGE_IPC_TIME = 2;			// 设置摄像机时间
	public final static int GET_IPC_SD_CARD_SIZE = 3;		// 读取摄像机SD的状态以及大小
	public final static int CHECK_IPC_SD_CARD = 4;			// 获取摄像机SD内文件大小
	public final static int SET_RECORD_VIDEO_STATUS = 5;	// 设置摄像机录像状态
	public final static int GET_RECORD_VIDEO_LIST = 6;		// 读取摄像机SD的录像文件列表
	public final static int SET_REPLAY_VIDEO_POSITION = 7;	// 设置摄像机当前回放时间位置

	/**
	 * Codes 8 to 10 configure motion detection: its state, its sensitivity and its area.
	 */
	public final static int SET_MOTION_DETECTION = 8;		// 设置智能监控状态
	public final static int SET_MOTION_DETECT_TIME = 9;		// 设置智能监控灵敏度
	public final static int SET_MOTION_DETECT_AREA = 10;	// 设置智能监控区域

	public final static int GET_IPC_STATUS = 11;             // 获取摄像机实时状态信息

	public final static int SET_IPC_ORIENTATION = 12;		// 设置摄像机视角

	public final static int SET_SPEAKER_VOL = 13;			// 设置摄像机扬声器音量
	public final static int SET_MIC_STATUS = 14;			// 设置摄像机麦克风状态
	public final static int SET_REPLAY_STATUS = 15;			// 设置摄像机回放状态
	public final static int CLIENT_EXIT_REPLAY = 16;		// 客户端退出回放


	public final static int SET_RECORD_AUDIO_STATUS = 18;	// 设置是否录音

	/**
	 * Two consecutive codes, 19 and 20, for the GIF settings.
	 */
	public final static int SET_GIF_BRINNO_STATUS = 19;
	public final static int SET_GIF_BRINNO_TIME_ZONE = 20;


	/**
	 * The two deprecated codes sit at 330 and 320, outside the 1 to 38 run that the other codes
	 * use, so they cannot collide with it.
	 */
	@Deprecated
	public final static int SET_PIC_SNAPSHOT = 330;			// 摇头拍摄场景快照

	@Deprecated
	public final static int SET_VDA_RECORD = 320;			// 摇头VDA录像的状态

	public final static int GET_CLOUD_RECORD_STATUS = 22;	// 读取回放言云状态

	public final static int SET_CLOUD_RECORD_STATUS = 23;	// 设置回放言云状态

	public final static int SET_FACE_DETECT_STATUS = 24;	// 设置人脸识别抓拍状态

	public final static int SET_DEVICE_WIFI_INFO = 25;		// 设置摄像机Wifi

	public final static int SET_NIGHT_VISION_MODE = 26;		// 设置夜视颜色or黑白切换

    	/**
    	 * Codes 27 to 30 control the bulb light: on or off, brightness, colour temperature and
    	 * switch-off delay.
    	 */
    	public final static int SET_BULB_STATE = 27;			// 设置灯泡灯开or关
    	public final static int SET_BULB_LIGHT = 28;			// 设置灯泡灯亮度
    	public final static int SET_BULB_COLOR_TEMP = 29;		// 设置灯泡灯色温
    	public final static int SET_BULB_OFF_DELAY = 30;		// 设置灯泡灯关灯延时

    	public final static int SET_NIGHT_VISION_AUTO_SENSIBILITY = 31; // 设置灯泡灯自动切换夜视时间灵敏度

    	public final static int ALARM_SOUND = 32;       		// 报警声音
    	public final static int ALARM_IRMODE_SWITCH = 33;       // 报警时设置IR模式

    	public final static int GET_DEVICEID = 34;  	   		// 读取flash的ID块


    	/**
    	 * Codes 35 to 37 are read-only status queries for the link state, Wi-Fi signal and relay
    	 * delay.
    	 */
    	public final static int GET_NETLINK_STATE = 35;  	  	// 读取IPC的网络状态

    	public final static int GET_WIFI_SIGNAL = 36;         	// 读取WIFI信号等级

    	public final static int GET_SERVER_DELAY = 37;          // 读取中转托管延时

    	public final static int FORMAT_SD = 38;                 // 格式化硬盘
}
