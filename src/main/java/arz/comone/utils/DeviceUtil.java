/*
 * Maps a phone hour offset to the device's time-zone value.
 */
package arz.comone.utils;

/**
 * 设备工具类
 */
public class DeviceUtil {

	/**
	 * 由手机时区设置的值，转换成要写入到设备时区协议中的值
	 * @param  srcTimeZone  系统时区，如北京为+8
	 */
	public static int calculateDeviceTimeZone(int srcTimeZone) {
		int toTimeZone = srcTimeZone;
		if(srcTimeZone <= 0) {
			// Zero or west offsets are remapped: -5 becomes 35, 0 becomes 30.
			toTimeZone = Math.abs(srcTimeZone) + 30; 
		}
		Llog.info("转换成设备时区: " + toTimeZone);
		return toTimeZone;
	}
}
