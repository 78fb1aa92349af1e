/*
 * Stores small string and object values in Android SharedPreferences in two separate ways. The
 * static save, get and delete helpers open one named preference file per kind of data from
 * AppComOne.getInstance(). Camera lists are keyed by user ID and Wi-Fi passwords by SSID. The
 * instance methods use a single "SharedPreUtil" file held by a singleton, and objects pass through
 * SerializableUtil as strings. initSharedPreference must run before getInstance returns anything
 * but null. Guide-page flags live in a third file as one pipe-separated list of class names.
 */
package arz.comone.dao.sp;

import android.content.Context;
import android.content.SharedPreferences;

import arz.comone.AppComOne;
import arz.comone.utils.Llog;

import java.io.IOException;
import java.io.Serializable;
import java.io.StreamCorruptedException;


/**
 * Devices列表存储在本地，使用SP
 * 
 * @see SharedPreferences
 */
public class SharedPrefUtil {

	private static final String SHAREDPREFERENCES_NAME = "my_preferences";
	private static final String SP_NAME_CAMERA_LIST_DATA = "camera_list_data";
	private static final String SP_NAME_WIFI_PSW_DATA = "config_wifi_psw";

	public static boolean saveCameraList(String userID, String info) {
		return saveData(SP_NAME_CAMERA_LIST_DATA, userID, info);
	}

	public static String getCameraList(String userID) {
		return getData(SP_NAME_CAMERA_LIST_DATA, userID);
	}

	public static boolean saveWifiPSW(String ssid, String password) {
		return saveData(SP_NAME_WIFI_PSW_DATA, ssid, password);
	}

	public static String getWifiPSW(String ssid) {
		return getData(SP_NAME_WIFI_PSW_DATA, ssid);
	}

	private static boolean saveData(String spName, String key, String data) {
		SharedPreferences config = AppComOne.getInstance().getSharedPreferences(
				spName, Context.MODE_PRIVATE);
		// 值可能是密码，不写入日志
		Llog.debug("SP存储, name:" + spName + "; key:" + key);
		// commit writes synchronously and returns whether the write succeeded, which is what
		// saveCameraList and saveWifiPSW hand back.
		return config.edit().putString(key, data).commit();
	}

	public static String getData(String spName, String key) {
		SharedPreferences config = AppComOne.getInstance().getSharedPreferences(
				spName, Context.MODE_PRIVATE);
		Llog.debug("SP获取, name:" + spName + "; key:" + key);
		// Returns null when nothing was stored under the key.
		return config.getString(key, null);
	}

	public static void deleteData(String spName, String key) {
		SharedPreferences config = AppComOne.getInstance().getSharedPreferences(
				spName, Context.MODE_PRIVATE);
		Llog.debug("SP删除, name:" + spName + "; key:" + key);
		// apply queues the removal asynchronously and reports no result, unlike saveData.
		config.edit().remove(key).apply();
	}

	private SharedPreferences msp;

	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

	private static SharedPrefUtil s_SharedPreUtil;

	/**
	 * Only the first call builds the instance, so its context opens the file; later calls with
	 * other contexts only log.
	 */
	public static synchronized void initSharedPreference(Context context) {
		if (s_SharedPreUtil == null) {
			s_SharedPreUtil = new SharedPrefUtil(context);
		}
		Llog.debug("新迁移的SP工具类");
	}

	public static synchronized SharedPrefUtil getInstance() {
		return s_SharedPreUtil;
	}

	/**
	 * 用于读写的创建方法
	 * 
	 * @param context 上下文
	 * @see SharedPreferences
	 * @see Context#getSharedPreferences(String, int)
	 */
	public SharedPrefUtil(Context context) {
		msp = context.getSharedPreferences("SharedPreUtil",
				Context.MODE_APPEND);
	}

	/**
	 * 返回SharedPreferences对象
	 * 
	 * @return 本工具类使用的SharedPreferences
	 */
	public SharedPreferences getSharedPref() {
		return msp;
	}

	/**
	 * 存入序列化类方法
	 * 
	 * @param key 序列化类Key值
	 * @param user 需要存入的实现Serializable的类对象
	 * @see Serializable
	 */
	public synchronized void put(String key, Serializable user) {
		SharedPreferences.Editor editor = msp.edit();
		String str = "";
		try {
			// If serialization throws, str stays empty and the empty string is what gets stored
			// under the key.
			str = SerializableUtil.obj2Str(user);
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.putString(key, str);
		editor.apply();
	}

	/**
	 * 获得Serializable方法
	 * 
	 * @param key 存入类的key
	 * @return 返回存入的类对象
	 * @see Serializable
	 */
	public synchronized Serializable get(String key) {
		Serializable s_User = null;
		// A missing key yields the empty string, the same input str2Obj gets after delete; a null
		// result or an IOException makes this return null.
		String str = msp.getString(key, "");
		try {
			Object obj = SerializableUtil.str2Obj(str);
			if (obj != null) {
				s_User = (Serializable) obj;
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s_User;
	}


	/**
	 * 删除定义的
	 * 
	 * @param key 删除函数的key
	 * @see SharedPreferences.Editor
	 */
	public synchronized void delete(String key) {
		SharedPreferences.Editor editor = msp.edit();
		// Stores an empty string instead of removing the entry, so get treats it like a key never
		// written.
		editor.putString(key, "");
		editor.apply();

	}

	/**
	 * 判断引导页是否已经显示过了
	 */
	public static boolean activityIsGuided(Context context, String className) {
		boolean isGuide = false;
		if (context == null || className == null || "".equalsIgnoreCase(className)) {
			return false;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		String classNames = preferences.getString(KEY_GUIDE_ACTIVITY, "");
		// Example: "|Main|Guide" splits into "", "Main" and "Guide"; className is non-empty here,
		// so the leading empty element never matches, and case is ignored.
		String[] classNameArray = classNames.split("\\|");
		for (String cName : classNameArray) {
			if (className.equalsIgnoreCase(cName)) {
				return true;
			}
		}
		return isGuide;
	}

	/**
	 * 保存引导页已显示
	 */
	public static void setIsGuided(Context context, String className) {
		if (context == null || className == null || "".equalsIgnoreCase(className)) {
			return;
		}
		String classNames = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
				Context.MODE_PRIVATE).getString(KEY_GUIDE_ACTIVITY, "");
		// The separator goes before each name, so the first save stores "|Main"; saving a name
		// already present appends it again.
		StringBuilder sb = new StringBuilder(classNames).append("|")
			.append(className);
		context.getSharedPreferences(SHAREDPREFERENCES_NAME,
				Context.MODE_PRIVATE).edit()
			.putString(KEY_GUIDE_ACTIVITY, sb.toString()).commit();
	}
}
