/*
 * Shared constants for the P2P camera SDK layer: default login user and server endpoints, login
 * timeouts, and session and stream channel indices. It also defines camera connection and login
 * states, native message IDs and command codes, buffer sizes, pan-tilt directions, and request and
 * response command numbers. CameraManagerReader switches on MSG_CMD_SYS_SCAN and
 * MSG_CMD_SYS_NAT_TYPE from this set.
 */
package arz.comone.p2pcry;

public class P2PCryConst 
{
	public final static String DEFAULT_USER_NAME = "admin";
	/**
	 * The two default server addresses share one port value, which is kept as a String rather than
	 * an int.
	 */
	public final static String DEFAULT_P2P_SERVER_IP_1 = "203.0.113.1";
	public final static String DEFAULT_P2P_SERVER_IP_2 = "203.0.113.2";
	public final static String DEFAULT_P2P_SERVER_PORT = "-6000";
	
	/**
	 * The temporary addresses pair with the ports by suffix: address 1 with 8600, address 2 with
	 * 8601.
	 */
	public final static String TEMP_IP_1 = "203.0.113.3";
	public final static String TEMP_IP_2 = "203.0.113.4";
	public final static int TEMP_PORT_1 = 8600;
	public final static int TEMP_PORT_2 = 8601;
	
	public final static int LIVE_BUFFER_SIZE = 400;
	/**
	 * A relayed login is allowed twice the time of a direct punched login, 6000 against 3000.
	 */
	public final static int TIME_OUT_RELAY = 6000;//转发尝试登陆
	public final static int TIME_OUT_PUNCH = 3000;//直接连接尝试登陆
	
	/**
	 * Session kinds are numbered 0 to 4: command, live, speak, replay and audio-first.
	 */
	public final static int SESSION_CMD = 0;
	public final static int SESSION_LIVE = 1;
	public final static int SESSION_SPEAK = 2;
	public final static int SESSION_REPLAY = 3;
	public final static int SESSION_AUDIO_FIRST = 4;
	
	/**
	 * The numbers follow this list, not picture quality. Per their comments: 0 is standard, 1
	 * high, 2 smooth and 3 super high definition.
	 */
	public final static int CHANNEL_SD_STREAM = 0;// 标清
	public final static int CHANNEL_HD_STREAM = 1;// 高清
	public final static int CHANNEL_FD_STREAM = 2;// 流畅
	public final static int CHANNEL_FHD_STREAM = 3;// 超清
	
	/**
	 * Camera connection states pair an attempt with its success, first for punching (1 and 2) and
	 * then for relaying (3 and 4).
	 */
	public final static int CAMERA_STATUS_PUNCHING = 1;
	public final static int CAMERA_STATUS_PUNCH_SUCCESS = 2;
	public final static int CAMERA_STATUS_TRANSMITTING = 3;
	public final static int CAMERA_STATUS_TRANSMIT_SUCCESS = 4;
	
	public final static int CAMERA_LOGIN_STATUS_SUCCESS = 0;// 登陆成功
	public final static int CAMERA_LOGIN_STATUS_FAILED = 1;// 登陆失败
	
	/**
	 * The system request ID is 0x00 and the user request ID is 0x64, which is 100.
	 */
	public final static int MSG_REQ_ID_SYS_EVENT = 0x00;
	public final static int MSG_REQ_ID_USER_EVENT = 0x64;
	/**
	 * System commands are numbered 0x01 to 0x07 in sequence. CameraManagerReader handles only 0x03
	 * (scan) and 0x07 (NAT type) and ignores the rest.
	 */
	public final static int MSG_CMD_SYS_SEARCH_LAN = 0x01;
	public final static int MSG_CMD_SYS_SEARCHED = 0x02;
	public final static int MSG_CMD_SYS_SCAN = 0x03;
	public final static int MSG_CMD_SYS_CONNECT = 0x04;
	public final static int MSG_CMD_SYS_LOGIN = 0x05;
	public final static int MSG_CMD_SYS_USER_COUNT = 0x06;
	public final static int MSG_CMD_SYS_NAT_TYPE = 0x07;

	public final static int MSG_CMD_COMONE = 8000;

	public final static int FRAME_TYPE_VIDEO = 1;
	public final static int FRAME_TYPE_AUDIO = 2;
	
	public final static int CMD_BUFFER_SIZE_IN = 200;//do not less 100
	public final static int CMD_BUFFER_SIZE_OUT = 200;//do not less 100
	public final static int BUFFER_SIZE_SPEAK_IN = 1;//本质是1K对讲收包队列
	public final static int BUFFER_SIZE_SPEAK_OUT = 40;//本质是40K对讲发包队列
	public final static int BUFFER_SIZE_STREAM_OUT = 1;//本质是1K视频音频发包队列
	
	/**
	 * Pan-tilt directions are numbered 1 to 4 in the order left, right, up, down.
	 */
	public final static int CMD_PTZ_LEFT = 1;
	public final static int CMD_PTZ_RIGHT = 2;
	public final static int CMD_PTZ_UP = 3;
	public final static int CMD_PTZ_DOWN = 4;
	
	public final static int STREAM_READY = 2846579;//stream ready 服务
	
	/**
	 * Each response code equals its request code plus one. For example, SETLOSTRATEINFO is 11001
	 * for the request and 11002 for the response. Keep this pairing for any new command.
	 */
	public final static int P2PCMDREQ_SETLOSTRATEINFO              = 11001;
	public final static int P2PCMDRSP_SETLOSTRATEINFO              = 11002;
	public final static int P2PCMDREQ_GETLOSTRATEINFO              = 11003;
	public final static int P2PCMDRSP_GETLOSTRATEINFO              = 11004;
	/**
	 * In the 10000 and 11000 series, requests take the odd numbers and responses the following
	 * even ones.
	 */
	public final static int P2PCMDREQ_CAMERAPROBE                  = 10001;
	public final static int P2PCMDRSP_CAMERAPROBE                  = 10002;
	public final static int P2PCMDREQ_QUERYBIND                    = 10003;
	public final static int P2PCMDRSP_QUERYBIND                    = 10004;
	public final static int P2PCMDREQ_SETBIND                      = 10005;
	public final static int P2PCMDRSP_SETBIND                      = 10006; 
	/**
	 * In the 2000 series the parity is reversed: requests are even, starting at 2000, and
	 * responses are odd.
	 */
	public final static int P2PCMDREQ_DEVICEINFO                   = 2000;
	public final static int P2PCMDRSP_DEVICEINFO                   = 2001;
	public final static int P2PCMDREQ_DEVICERECORD                 = 2002;
	public final static int P2PCMDRSP_DEVICERECORD                 = 2003;   
	public final static int P2PCMDREQ_SETWIFI                      = 2004; 
	public final static int P2PCMDRSP_SETWIFI                      = 2005;
	public final static int P2PCMDREQ_GETENCODERPARAM              = 2006; 
	public final static int P2PCMDRSP_GETENCODERPARAM              = 2007;
	public final static int P2PCMDREQ_SETENCODERPARAM              = 2008;  
	public final static int P2PCMDRSP_SETENCODERPARAM              = 2009; 
	public final static int P2PCMDREQ_GETCAMRRANAME                = 2010;
	public final static int P2PCMDRSP_GETCAMRRANAME                = 2011; 
	public final static int P2PCMDREQ_SETCAMRRANAME                = 2012; 
	public final static int P2PCMDRSP_SETCAMRRANAME                = 2013;
	public final static int P2PCMDREQ_SETPASSWORD                  = 2014;
	public final static int P2PCMDRSP_SETPASSWORD                  = 2015;
	public final static int P2PCMDREQ_GETTIMEZONE                  = 2016; 
	public final static int P2PCMDRSP_GETTIMEZONE                  = 2017;
	public final static int P2PCMDREQ_SETTIMEZONE                  = 2018; 
	public final static int P2PCMDRSP_SETTIMEZONE                  = 2019;
	public final static int P2PCMDREQ_SETTIME                      = 2020; 
	public final static int P2PCMDRSP_SETTIME                      = 2021;
	public final static int P2PCMDREQ_FORMATSDCARD                 = 2022;
	public final static int P2PCMDRSP_FORMATSDCARD                 = 2023;
	public final static int P2PCMDREQ_GETRECORDMODE                = 2024; 
	public final static int P2PCMDRSP_GETRECORDMODE                = 2025;
	public final static int P2PCMDREQ_SETRECORDMODE                = 2026; 
	public final static int P2PCMDRSP_SETRECORDMODE                = 2027;
	public final static int P2PCMDREQ_GETMOTIONINFO                = 2028;
	public final static int P2PCMDRSP_GETMOTIONINFO                = 2029;
	public final static int P2PCMDREQ_SETMOTIONINFO                = 2030; 
	public final static int P2PCMDRSP_SETMOTIONINFO                = 2031;
	public final static int P2PCMDREQ_GETBDINFO                    = 2032;
	public final static int P2PCMDRSP_GETBDINFO                    = 2033; 
	public final static int P2PCMDREQ_SETBDINFO                    = 2034; 
	public final static int P2PCMDRSP_SETBDINFO                    = 2035;
	public final static int P2PCMDREQ_STARTPLAYBACK                = 2036; 
	public final static int P2PCMDRSP_STARTPLAYBACK                = 2037;
	public final static int P2PCMDREQ_PAUSEPLAYBACK                = 2038;
	public final static int P2PCMDRSP_PAUSEPLAYBACK                = 2039;
	public final static int P2PCMDREQ_STOPPLAYBACK                 = 2040;
	public final static int P2PCMDRSP_STOPPLAYBACK                 = 2041;
	public final static int P2PCMDREQ_GETWIFI                      = 2042;
	public final static int P2PCMDRSP_GETWIFI                      = 2043;
	/**
	 * Pan-tilt control breaks the 2000 series sequence and sits at 2048 for the request and 2049
	 * for the response.
	 */
	public final static int P2PCMDREQ_PTZCONTROL                   = 2048;
	public final static int P2PCMDRSP_PTZCONTROL                   = 2049;
}
