/*
 * Converts between time strings, Date objects and millisecond counts, and does day, minute and
 * year arithmetic. Methods with UTC in the name format or truncate with a GMT zone, so their
 * digits show the instant in UTC, while the DefaultTimeZone and deprecated DateToString variants
 * use the device's zone. Each formatting call builds its own SimpleDateFormat, so no formatter is
 * shared between threads. Null dates format to an empty string; unparseable text gives 0 from
 * date2TimeMillsUTC but throws from stringToDate.
 */
package arz.comone.utils;

import android.text.TextUtils;
import android.util.Log;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

	public class DateUtil {


	public static final String defaultFormat = "yyyy-MM-dd HH:mm:ss";

	//将时间字符串转换成0时区时间（UTC时间）的毫秒数
	public static  long date2TimeMillsUTC(String timeStr, String format, int timeZoneInt){
		long timeLong = 0;
		try {


			SimpleDateFormat formatter = new SimpleDateFormat(format);
			TimeZone timeZone = TimeZone.getTimeZone("GMT");
			formatter.setTimeZone(timeZone);
			if(!TextUtils.isEmpty(timeStr)){
				// The text is read as if it were UTC, and then the offset in hours is subtracted,
				// so 08:00 with timeZoneInt 8 yields the millis of 00:00 UTC; empty text or a
				// parse failure leaves 0.
				long millis = formatter.parse(timeStr).getTime();
				timeLong = millis - timeZoneInt * 60 * 60 * 1000L; //将时区时间转换成UTC时间-时长
			}


		}catch (Exception e){
			e.printStackTrace();
		}

		return timeLong;
	}



	public static long getNextYearTodayMillsInterval(long timeMills){

		// The calendar uses the device's zone, so adding a year keeps the same wall-clock date;
		// the gap is 365 or 366 days, for example 31,536,000,000 ms for 365.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(timeMills));
		calendar.add(Calendar.YEAR, 1); //加1年
		long nextTimeMills =calendar.getTimeInMillis();
		Log.w("Tony","当前："+timeMills+" ;下一年："+nextTimeMills+" ;差值："+(nextTimeMills-timeMills));
		return (nextTimeMills-timeMills);

	}


	public static String DateToStringUTC(Date date) {
		return DateToStringUTC(date, defaultFormat);
	}

	public static String mills2StringUTC(long mills, String format){

		// A null or empty format falls back to minutes, seconds and millis, so 61500 ms gives
		// 01:01:500.
		if(TextUtils.isEmpty(format))
			format = "mm:ss:SSS";

		Date date = new Date(mills);
		return DateToStringUTC(date, format);
	}

	//毫秒数转换成时分秒
	public static String mills2StringCountdown(long mills,boolean ceil){
		long secondsTemp = 0;

		// Rounding to whole seconds comes first: 1500 ms shows 00:00:02 when ceil is true and
		// 00:00:01 otherwise. Because the result is formatted as a GMT time of day, only durations
		// under 24 hours show in full.
		if(ceil) {
			secondsTemp = (long) Math.ceil(mills * 1.0 / 1000); //倒计时  向上取整

		}else {
			secondsTemp = (long) Math.floor(mills * 1.0 / 1000); //倒计时  向下取整
		}

		long millsTemp =  secondsTemp * 1000;
		return DateToStringUTC(new Date(millsTemp),"HH:mm:ss");
	}


	//指定0时区格式化时间戳
	public static String DateToStringUTC(Date date,String dataFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dataFormat);
		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		formatter.setTimeZone(timeZone);
		String ctime = "";
		if (date == null) {
			ctime = "";
		} else {
			try {
				ctime = formatter.format(date);
			} catch (Exception e) {
				ctime = "";
				Log.w("Tony", "the date format is wrong."+date);
			}
		}
		return ctime;
	}

	public static String mills2StringDefaultTimeZone(long mills, String format){
		Date date = new Date(mills);
		return DateToStringDefaultTimeZone(date, format);
	}
	//使用客户端的默认时区来格式化时间戳
	public static String DateToStringDefaultTimeZone(Date date,String dataFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dataFormat);

		String ctime = "";
		if (date == null) {
			ctime = "";
		} else {
			try {
				ctime = formatter.format(date);
			} catch (Exception e) {
				ctime = "";
				Log.w("Tony", "the date format is wrong."+date);
			}
		}
		return ctime;
	}



	//获取当前时间 当日 00:00(本地)时间在  UTC时间的毫秒数
	public static long getZeroTimeByTimeZone(long currentMills, int timeZoneOffset){
		// Adding the offset turns the UTC instant into the local wall clock read as UTC, so
		// truncating in GMT gives local midnight; 20:00 UTC with offset 8 reads as 04:00 of the
		// next local day.
		long millsResult = getZeroTimeUTC(currentMills + timeZoneOffset * 60 * 60 * 1000L);

		// Takes midnight of the local day of currentMills and moves it back to UTC. With
		// offset 8 the result is 16:00 UTC of the day before.
		millsResult =  millsResult - timeZoneOffset * 60 * 60 * 1000L;
		return millsResult;
	}

	//获取UTC时间 当日 00:00:00:000 的毫秒数
	public static long getZeroTimeUTC(long millsUTC){
		long zeroMills = 0;

		TimeZone timeZoneUTC = TimeZone.getTimeZone("GMT");
		// The calendar works in GMT, so zeroing the hour, minute, second and millisecond fields
		// yields midnight of the UTC day, not of the device's day.
		Calendar cal = Calendar.getInstance(timeZoneUTC);

		cal.setTime(new Date(millsUTC));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		zeroMills = cal.getTimeInMillis();
		return zeroMills;
	}


	/*
	 *
	 * 将date转换为传入的字符串格式，返回
	 *
	 */
	@Deprecated
	public static String DateToString(Date date) {
		return DateToString(date, defaultFormat);
	}

	@Deprecated
	public static String DateToString(Date date,String dataFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dataFormat);
		String ctime = "";
		if (date == null) {
			ctime = "";
		} else {
			try {
				ctime = formatter.format(date);
			} catch (Exception e) {
				ctime = "";
				Log.w("Tony", "the date format is wrong."+date);
			}
		}
		return ctime;
	}

	/*
	 *
	 * 将字符串为defatult值的时间转换为Date类型
	 * @param date
	 * String
	 *
	 */
	public static Date stringToDate(final String date) {
		return stringToDate(date, defaultFormat);
	}

	/*
	 *
	 * 将字符串为参数代表型的时间转换为Date类型
	 * @param date
	 * String
	 * @param pattern
	 * String
	 *
	 */
	public static Date stringToDate(String date, String pattern) {
		SimpleDateFormat sformat = new SimpleDateFormat(pattern);
		Date date1 = null;
		// Empty input returns null without parsing; the pattern is applied in the device's zone.
		if (ValidatorUtil.isEmpty(date)) {
			date1 = null;
		} else {
			try {
				date1 = sformat.parse(date);
			} catch (Exception e) {
				Log.w("Tony", "Err: Date Str is:" + date);
				throw new RuntimeException(e);
			}
		}
		return date1;
	}

	/*
	 *
	 * 获得时间的毫秒数
	 * @param date
	 * Date
	 *
	 */
	public static long getDateTime(final Date date) {
		return date != null ? date.getTime() : 0;
	}

	/**
	 *
	 * 获得当前月的第一天
	 *
	 *
	 */
	public static String getCurMonthFirstDate() {
		Calendar cal = Calendar.getInstance();// 获取当前日期
		// Only the day is changed; the hour, minute and second stay those of now, in the device's
		// zone.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		Date date = cal.getTime();
		return DateToString(date);
	}

	/**
	 *
	 * 获得当前月的最后一天
	 *
	 *
	 */
	public static String getCurMonthLastDate() {
		Calendar ca = Calendar.getInstance();
		ca.set(Calendar.DAY_OF_MONTH,ca.getActualMaximum(Calendar.DAY_OF_MONTH));
		Date date = ca.getTime();
		return DateToString(date);
	}

	/**
	 *
	 * 获得当前日期
	 *
	 */
	public static Date getCurrentDate() {
		return new Date(System.currentTimeMillis());
	}

	/**
	 *
	 * 获得当前时间.
	 *
	 */
	public static Timestamp getCurrentDateTime() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 *
	 * 获得当前的时间字符串.
	 *
	 */
	public static String getCurrentDateTimeStr() {
		Timestamp time = new Timestamp(System.currentTimeMillis());
		return time.toString();
	}

	public static int countDayNum(Date date1, Date date2){

		if(date1 != null && date2 != null) {
			// The difference is cut toward zero in whole 24-hour days: 36 hours gives 1, minus 36
			// hours gives -1, and a later date1 gives a positive count.
			long l = (date1.getTime() - date2.getTime()) / 1000 / 3600 / 24;
			return (int) l;
		}
		return 0;
	}


	/*
	 * 日期加减,正数表示往后，负数往前
	 * @param date
	 * @param dateNum
	 * @return
	 */
	public static Date dayCalculate(Date date, int dateNum){
		Calendar ca = Calendar.getInstance(); //得到一个Calendar的实例
		ca.setTime(date); //设置时间为指定时间
		// Calendar arithmetic in the device's zone keeps the time of day across daylight-saving
		// changes instead of adding fixed 24-hour steps.
		ca.add(Calendar.DATE, dateNum);
		date = ca.getTime();

		return date;

	}
	/*
	 * 分钟时间加减,正数表示往后，负数往前
	 * @param date
	 * @param minNum
	 * @return
	 */
	public static Date minCalculate(Date date, int minNum){
		Calendar ca = Calendar.getInstance(); //得到一个Calendar的实例
		ca.setTime(date); //设置时间为指定时间
		// A negative minNum moves backward, and the calendar carries overflow into hours and days.
		ca.add(Calendar.MINUTE, minNum);
		date = ca.getTime();

		return date;

	}

}
