/*
 * Maps numeric result codes from the REST server to localized text for display. The int constants
 * name the codes the server returns, and the ERROR_CODE_MSG_ constants hold the matching Android
 * string resource ids. getMessageByErrorCode reads neither set: it finds the string at runtime by
 * building its resource name from the code. A new code therefore needs only a string resource
 * named error_code_msg_ followed by the number.
 */
package arz.comone.restful;

import android.content.Context;

import cn.fuego.uush.R;

public class ErrorCodeUtil {

	/**
	 * Codes 0 to 31 form one contiguous block of general results. The next block starts at 50, and
	 * the two codes in the 20000 range are listed last, out of numeric order, so nothing here may
	 * assume contiguous values.
	 */
	public static final int SUCCESS = 0;//"成功";

	public static final int OPERATE_FAILED = 1;//"操作失败";

	public static final int ERROR_MSG_WRONG = 2; //"请求信息错误";

	public static final int ERROR_USER_NOT_EXISTED = 3;//"用户不存在";

	public static final int ERROR_LOGIN_FAILED = 4;//"登录失败";

	public static final int ERROR_OLD_PASSWORD_WORD = 5;//"输入原密码错误";

	public static final int CLIENT_VERSION_LOW = 6;//"客户端版本过低";

	public static final int USER_EXISTED = 7;//"用户已存在";

	public static final int RESULT_NULL = 8;//"返回结果为空";

	public static final int USERNAME_OR_PASSWORD_WRONG = 9;//"用户名或密码错误";

	public static final int ERROR_LOGIN_INVALID = 10;//"未登录或登录失效";

	public static final int DB_ERROR = 11;//"数据库操作失败";

	public static final int DB_CREATE_ERROR = 12;//"数据库创建失败";

	public static final int DB_DELETE_ERROR = 13;//"数据删除失败";

	public static final int DB_MODIFY_ERROR = 14;//"数据修改失败";

	public static final int DB_GET_ERROR = 15;//"数据获取失败";

	public static final int ERROR_NO_IMG = 16;//"没有获取到图片数据";

	public static final int ERROR_NET_FAIL = 17;//"网络请求失败";

	public static final int ERROR_INPUT_NULL = 18;//"请输入有效信息";

	public static final int ERROR_NO_RIGHT_OPERATE = 19;//"没有权限进行该操作";

	public static final int ERROR_PHONE_INVALID = 20;//"输入的手机号无效";

	public static final int ERROR_VERIFY_CODE_INVALID = 21;//"验证码错误或已失效";

	public static final int ERROR_PASSWORD_IS_EMPTY = 22;//"密码为空";

	public static final int ERROR_PASSWORD_NOT_SAME = 23;//"俩次密码不一致";

	public static final int ERROR_UPDATE_VERSION_FAILED = 24;//"版本更新失败";

	public static final int PRIVILEGE_NOT_EXIST = 25;//"要操作的权限不存在";

	public static final int ERROR_ROLE_IS_EMPTY = 26;//"用户角色信息为空";

	public static final int SEND_MESSAGE_FAILED = 27;//"短信发送失败";

	public static final int COMPANY_EXISTED = 28;//"企业已存在";

	public static final int CANT_DELETE_YOURSELF = 29;//"不能删除自己";

	public static final int COMPANY_SERVICE_STOP = 30;//"企业服务已停止";

	public static final int ERROR_STATUS = 31;//"状态错误";

	/**
	 * Account and device codes start at 50; no constant in this class uses 32 to 49.
	 */
	public static final int USER_INFO_NOT_EXIST = 50;//用户信息不存在

	public static final int USER_INFO_IS_EXIST = 51;//用户信息已存在

	public static final int DEVICE_BIND_INFO_NOT_EXIST = 52;//设备绑定信息不存在

	public static final int DEVECE_UPGRADE_INFO_EXIST = 53;//设备升级信息已存在

	public static final int DEVICE_TYPE_ALREADY_EXIST = 54;//设备类型已存在

	public static final int DEVICE_TYPE_NOT_EXIST = 55;//设备类型不存在

	public static final int ACCOUNT_CAN_NOT_LOGIN_BY_APP = 56;//没有权限使用AppService接口

	public static final int THE_PARAMETER_IS_ILLEGALITY = 57;//参数错误

	public static final int QR_CODE_IS_INVALID = 58;//二维码错误或已失效

	/**
	 * These two codes sit in the 20000 range. Message resources for that range run from 20000 to
	 * 20011 below, although only 20003 and 20005 have named constants here.
	 */
	public static final int USER_NAME_IS_NOT_EXIST = 20005;//用户名不存在

	public static final int DEVICE_ALLREADY_BINDED = 20003;//设备已经绑定


	/**
	 * Each constant holds the generated resource id of the string for the code in its name, for
	 * example ERROR_CODE_MSG_4 for ERROR_LOGIN_FAILED (4). Ids are also declared for 59 and for
	 * most of 20000 to 20011, which have no named code constant above.
	 */
	public static final int ERROR_CODE_MSG_1 = R.string.error_code_msg_1;
	public static final int ERROR_CODE_MSG_2 = R.string.error_code_msg_2;
	public static final int ERROR_CODE_MSG_3 = R.string.error_code_msg_3;
	public static final int ERROR_CODE_MSG_4 = R.string.error_code_msg_4;
	public static final int ERROR_CODE_MSG_5 = R.string.error_code_msg_5;
	public static final int ERROR_CODE_MSG_6 = R.string.error_code_msg_6;
	public static final int ERROR_CODE_MSG_7 = R.string.error_code_msg_7;
	public static final int ERROR_CODE_MSG_8 = R.string.error_code_msg_8;
	public static final int ERROR_CODE_MSG_9 = R.string.error_code_msg_9;
	public static final int ERROR_CODE_MSG_10 = R.string.error_code_msg_10;
	public static final int ERROR_CODE_MSG_11 = R.string.error_code_msg_11;
	public static final int ERROR_CODE_MSG_12 = R.string.error_code_msg_12;
	public static final int ERROR_CODE_MSG_13 = R.string.error_code_msg_13;
	public static final int ERROR_CODE_MSG_14 = R.string.error_code_msg_14;
	public static final int ERROR_CODE_MSG_15 = R.string.error_code_msg_15;
	public static final int ERROR_CODE_MSG_16 = R.string.error_code_msg_16;
	public static final int ERROR_CODE_MSG_17 = R.string.error_code_msg_17;
	public static final int ERROR_CODE_MSG_18 = R.string.error_code_msg_18;
	public static final int ERROR_CODE_MSG_19 = R.string.error_code_msg_19;
	public static final int ERROR_CODE_MSG_20 = R.string.error_code_msg_20;
	public static final int ERROR_CODE_MSG_21 = R.string.error_code_msg_21;
	public static final int ERROR_CODE_MSG_22 = R.string.error_code_msg_22;
	public static final int ERROR_CODE_MSG_23 = R.string.error_code_msg_23;
	public static final int ERROR_CODE_MSG_24 = R.string.error_code_msg_24;
	public static final int ERROR_CODE_MSG_25 = R.string.error_code_msg_25;
	public static final int ERROR_CODE_MSG_26 = R.string.error_code_msg_26;
	public static final int ERROR_CODE_MSG_27 = R.string.error_code_msg_27;
	public static final int ERROR_CODE_MSG_28 = R.string.error_code_msg_28;
	public static final int ERROR_CODE_MSG_29 = R.string.error_code_msg_29;
	public static final int ERROR_CODE_MSG_30 = R.string.error_code_msg_30;
	public static final int ERROR_CODE_MSG_31 = R.string.error_code_msg_31;
	public static final int ERROR_CODE_MSG_50 = R.string.error_code_msg_50;
	public static final int ERROR_CODE_MSG_51 = R.string.error_code_msg_51;
	public static final int ERROR_CODE_MSG_52 = R.string.error_code_msg_52;
	public static final int ERROR_CODE_MSG_53 = R.string.error_code_msg_53;
	public static final int ERROR_CODE_MSG_54 = R.string.error_code_msg_54;
	public static final int ERROR_CODE_MSG_55 = R.string.error_code_msg_55;
	public static final int ERROR_CODE_MSG_56 = R.string.error_code_msg_56;
	public static final int ERROR_CODE_MSG_57 = R.string.error_code_msg_57;
	public static final int ERROR_CODE_MSG_58 = R.string.error_code_msg_58;
	public static final int ERROR_CODE_MSG_59 = R.string.error_code_msg_59;
	public static final int ERROR_CODE_MSG_20000 = R.string.error_code_msg_20000;
	public static final int ERROR_CODE_MSG_20001 = R.string.error_code_msg_20001;
	public static final int ERROR_CODE_MSG_20002 = R.string.error_code_msg_20002;
	public static final int ERROR_CODE_MSG_20003 = R.string.error_code_msg_20003;
	public static final int ERROR_CODE_MSG_20004 = R.string.error_code_msg_20004;
	public static final int ERROR_CODE_MSG_20005 = R.string.error_code_msg_20005;
	public static final int ERROR_CODE_MSG_20006 = R.string.error_code_msg_20006;
	public static final int ERROR_CODE_MSG_20007 = R.string.error_code_msg_20007;
	public static final int ERROR_CODE_MSG_20008 = R.string.error_code_msg_20008;
	public static final int ERROR_CODE_MSG_20009 = R.string.error_code_msg_20009;
	public static final int ERROR_CODE_MSG_20010 = R.string.error_code_msg_20010;
	public static final int ERROR_CODE_MSG_20011 = R.string.error_code_msg_20011;

	/***
	 * 客户端通过错误码获取错误信息
	 *
	 * @param context
	 * @param errorCode
	 * @return 对应的错误消息(没有对应的错误码时返回空字符串)
	 */
	public static String getMessageByErrorCode(Context context, int errorCode) {
		// The prefix plus the decimal code must match the resource name exactly, so code 21 looks
		// up error_code_msg_21. The lookup goes by name, so the ERROR_CODE_MSG_ fields play no
		// part in this method.
		final String prefix = "error_code_msg_";
		// Stays empty unless both the lookup and getString succeed, which gives the documented
		// empty-string result for unknown codes.
		String errorMsg = "";
		try {
			// 按名称查找该错误码对应的字符串资源
			int resId = context.getResources().getIdentifier(prefix+errorCode, "string", context.getPackageName());
			// getIdentifier returns 0 when no string resource has that name, and getString(0)
			// throws Resources.NotFoundException, which lands in the catch below. For example,
			// code -1 builds the name error_code_msg_-1, which matches nothing and yields empty
			// text.
			errorMsg = context.getString(resId);
		} catch (Exception e) {
			// Any failure, including a null context, is only printed to the log. Callers must
			// treat an empty result as having no message, because no exception reaches them.
			e.printStackTrace();
		}
		return errorMsg;
	}

}
