/*
 * Reads the phone's active network and time zone, and shows network toast tips. getNetType feeds
 * isUsingPhoneNet and tipNetStatus, so each call also sets the shared AppCache device-mode flag,
 * which is true only when no active network exists.
 */
package arz.comone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;

import java.util.TimeZone;

/**
 * 手机工具类
 */
public class PhoneNetUtil {

	/* 手机网络类型未知 */
	public static final int PHONE_NET_TYPE_UNKNOWN = -1;
	
	/**
	 * 获取手机的网络状态
	 * @param context 上下文
	 * @return 0手机在用手机网络，1正在使用wifi, -1未知状态
	 */
	public static int getNetType(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取活动网络信息
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		int netType = PHONE_NET_TYPE_UNKNOWN;
		// With no active network the result stays -1 and device mode is turned on.
		if(networkInfo == null) {
			AppCache.getInstance().setDeviceMode(true);
		} else {
			AppCache.getInstance().setDeviceMode(false);
			netType = networkInfo.getType();
			Llog.debug("网络状态："+netType);
		}
		return netType;
	}

	/**
	 * 手机连接的是手机网络
	 */
	public static boolean isUsingPhoneNet(Context context) {
		return getNetType(context) == ConnectivityManager.TYPE_MOBILE;
	}

	/** 获取当前系统时区 **/
	public static int getTimeZone() {
	
		TimeZone timeZone = TimeZone.getDefault();
		// The raw offset leaves out daylight saving, and integer division truncates, so +5:30
		// gives 5 and -3:30 gives -3.
		int gmt = timeZone.getRawOffset() / 3600000;
		Llog.info("获取手机系统时区: " + gmt);
		return gmt;
	}

	/** 根据手机网络状态，弹出网络状态Toast提示 **/
	public static void tipNetStatus(Context context) {
		// Any other network type matches no case and shows no toast.
		switch (getNetType(context)) {
		case PhoneNetUtil.PHONE_NET_TYPE_UNKNOWN:
			TipToast.show(context, context.getString(R.string.common_tip_network_phone_offline));
			break;
		case ConnectivityManager.TYPE_MOBILE:
			TipToast.show(context, context.getString(R.string.common_tip_phone_use_mobile_network));
			break;
		case ConnectivityManager.TYPE_WIFI:
			Llog.info("正在使用wifi");
			AppCache.getInstance().setDeviceMode(false);
			break;
		}
	}

}
