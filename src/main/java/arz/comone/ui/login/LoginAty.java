/*
 * Signs the user in either with a user name and password or through a ShareSDK third-party
 * authorization, and both paths end in dealLogin, which calls the REST login endpoint. On success
 * the token goes into MemoryCache, a Umeng push alias is bound, the customer record is fetched,
 * and loginSuccess writes everything to AppCache before opening the gesture-lock or main screen.
 * If the server reports a third-party account as unregistered (code 3), the user picks a country
 * in PickCountryAty, the account is registered, and the same UserJson held in thirdPlatformUser is
 * logged in again. The authorization callback passes its user through thirdPlatHandler so that
 * dealLogin runs on the main thread.
 */
package arz.comone.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.base.BaseActivtiy;
import arz.comone.beans.BeanCustomer;
import arz.comone.beans.UserJson;
import arz.comone.dao.MemoryCache;
import arz.comone.restful.ErrorCodeUtil;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.camera.Camera2Fragment;
import arz.comone.ui.user.setting.SetLockActivity;
import arz.comone.utils.Llog;
import arz.comone.utils.StrUtil;
import arz.comone.utils.TipToast;
import arz.comone.utils.ValidatorUtil;
import arz.comone.utils.cache.AppCache;
import arz.comone.widget.SortModel;

import cn.fuego.uush.R;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginAty extends BaseActivtiy {
	/**
	 * Intent extra key holding the Class that asked for login; loginSuccess reads it back to
	 * choose the next screen.
	 */
	public static String JUMP_SOURCE = "jump_source";
	private EditText userNameET;// 用户名输入框
	private EditText pwdET;// 密码输入框
	private ImageButton pwdState;// 密码输入框后面显示状态
	/**
	 * Default country code, replaced by the id of the row picked in PickCountryAty; only
	 * third-party registration uses it.
	 */
	private String countryCode = "86";
	/**
	 * True while the password is masked, which matches the password input type set in onCreate;
	 * passwordShowStateChang flips it on each call.
	 */
	private boolean pwdInvisible = true;

	/**
	 * Opens login for a result and records classWhere, so a login started from SetLockActivity
	 * goes back there. The cache is cleared only if a user is logged in. The context must be an
	 * Activity because it is cast for startActivityForResult.
	 */
	public static void jump(Context context, Class classWhere, int requestCode) {
		if (MemoryCache.isLogined())// 退出用户登录，则清理用户缓存信息
			AppCache.getInstance().clear();

		Intent intent = new Intent(context, LoginAty.class);
		intent.putExtra(JUMP_SOURCE, classWhere);
		// The two flags are separate bits, so adding them gives the same value as OR-ing them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * Unlike the other overload, this one clears AppCache unconditionally and sets no JUMP_SOURCE,
	 * so a successful login always goes to the main container.
	 */
	public static void jump(Activity activity, int requestCode) {
		AppCache.getInstance().clear();
		Intent i = new Intent();
		i.setClass(activity, LoginAty.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView registerTV = (TextView) findViewById(R.id.login_register_quick_btn);
		registerTV.getPaint().setAntiAlias(true); //抗锯齿  
		registerTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

		TextView findPWDTV = (TextView) findViewById(R.id.login_forget_pwd_btn);
		findPWDTV.getPaint().setAntiAlias(true); //抗锯齿  
		findPWDTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		userNameET = (EditText) findViewById(R.id.login_input_username_et);
		pwdET = (EditText) findViewById(R.id.login_pwd_et);
		// Password input types switch the field to a monospace font, so the next line restores the
		// default typeface.
		pwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwdET.setTypeface(Typeface.DEFAULT);
		pwdState = (ImageButton) findViewById(R.id.login_pwd_show_btn);
		// ShareSDK is initialised here, before any platform button can reach ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
	}

	@Override
	public void initRes() {
		activityRes.setAvtivityView(R.layout.login_aty);
		activityRes.getButtonIDList().add(R.id.login_confirm_btn);
		activityRes.getButtonIDList().add(R.id.login_register_quick_btn);
		activityRes.getButtonIDList().add(R.id.login_forget_pwd_btn);
		activityRes.getButtonIDList().add(R.id.login_pwd_show_btn);
		activityRes.getButtonIDList().add(R.id.login_open_platforms_login_wechat);
		activityRes.getButtonIDList().add(R.id.login_open_platforms_login_qq);
		activityRes.getButtonIDList().add(R.id.login_open_platforms_login_sina_weibo);

		activityRes.getButtonIDList().add(R.id.login_open_platforms_login_facebook);
		activityRes.getButtonIDList().add(R.id.login_open_platforms_login_twitter);
		activityRes.getButtonIDList().add(R.id.login_open_platforms_login_instagram);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_confirm_btn:
				Llog.debug("帐号密码登录按钮");

				// Both fields are trimmed, so a password with leading or trailing spaces is sent
				// without them.
				String userName = userNameET.getText().toString().trim();
				String password = pwdET.getText().toString().trim();
				checkLogin(userName, password);
				break;
			case R.id.login_register_quick_btn:
				//跳转到注册界面
				Register1InputInfoAty.jump(this, 0);

				break;
			case R.id.login_forget_pwd_btn://修改密码
				Register1InputInfoAty.jump(this, 1);
				break;
			case R.id.login_open_platforms_login_facebook:
				thirdPlatformAuthor(Facebook.NAME);
				break;
			case R.id.login_open_platforms_login_instagram:
				thirdPlatformAuthor(Instagram.NAME);
				break;
			case R.id.login_open_platforms_login_qq:
				thirdPlatformAuthor(QQ.NAME);
				break;
			case R.id.login_open_platforms_login_sina_weibo:
				thirdPlatformAuthor(SinaWeibo.NAME);
				break;
			case R.id.login_open_platforms_login_twitter:
				thirdPlatformAuthor(Twitter.NAME);
				break;
			case R.id.login_open_platforms_login_wechat:
				thirdPlatformAuthor(Wechat.NAME);
				break;
			case R.id.login_pwd_show_btn:
				passwordShowStateChang();
				break;
		}
	}

	/****
	 * 使用第三方登录
	 *
	 * @param platformName 第三方名字，如 qq
	 */
	private void thirdPlatformAuthor(String platformName) {
		// The busy state started here is cleared by busyFinish in actionListener's onError or
		// onCancel, or later by the login subscriber.
		busyingNoBack(R.string.login_logging);
		Platform platform = ShareSDK.getPlatform(platformName);
		// An authorization that is still valid is removed first, so authorize() starts a new
		// sign-in instead of reusing the stored one.
		if (platform.isAuthValid()) {
			Llog.debug("授权之前 首先 取消授权，平台：" + platform.getName());
			platform.removeAccount(true);
		}
		platform.setPlatformActionListener(actionListener);
		platform.SSOSetting(false);
		platform.authorize();
		Llog.debug("使用第三方登录: " + platform.getName());
	}

	/**
	 * The checks run in order, so if both fields are blank only the user-name tip appears. The
	 * password only ever leaves this method as StrUtil.md5L32 of the typed text.
	 */
	private void checkLogin(String userName, String password) {
		Llog.debug("检查登录信息");
		if (ValidatorUtil.isEmpty(userName)) {
			showMessage(getString(R.string.login_tip_input_username));
			return;
		}

		if (ValidatorUtil.isEmpty(password)) {
			showMessage(getString(R.string.login_tip_input_pwd));
			return;
		}
		UserJson userJson = new UserJson();
		userJson.setUser_name(userName);
		userJson.setPassword(StrUtil.md5L32(password));
		// dealLogin compares the login type with "vstp", so with "vsnm" an error code 3 only shows
		// a message and never starts registration.
		userJson.setLogin_type("vsnm");
		dealLogin(userJson);
	}

	/**
	 * 处理登录请求，并且保存用户信息
	 */
	private void dealLogin(final UserJson userJson) {
		busyingNoBack(R.string.login_logging);
		UURequest uuRequest = new UURequest();
		uuRequest.setObj(userJson);
		UUService.getInstance().createService(IDeviceRestful.class).login(uuRequest)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UUResponse<UserJson>>() {
					@Override
					public void onCompleted() {
						busyFinish();
						Llog.debug("登录完成");
					}

					@Override
					public void onError(Throwable e) {
						busyFinish();
						Llog.debug("登录异常:" + e.toString());
						showMessage(ErrorCodeUtil.ERROR_LOGIN_FAILED);
					}

					@Override
					public void onNext(UUResponse<UserJson> response) {
						int errorCode = response.getErrorCode();
						// Success needs all three: code 0, a body and a non-empty token; if any is
						// missing the failure branch runs.
						if (0 == errorCode && response.getObj() != null && !TextUtils.isEmpty(response.getToken())) {
							//记录token,用于接口交互
							MemoryCache.setToken(response.getToken());
							UserJson userJsonRsp = response.getObj();
							Llog.debug("登录成功后注册友盟别名,userName: " + userJsonRsp.getUser_name());
							registerUMengAlias(userJsonRsp.getUser_name());
							// The server's UserJson replaces the request object, so the head image
							// taken from the third-party profile is copied across; for account
							// login nothing was set on the request.
							userJsonRsp.setHead_img(userJson.getHead_img());
							getCustomerInfo(userJsonRsp);
						} else {
							/** 登录失败原因 处理，3 : 未注册第三方 */
							if (3 == response.getErrorCode()) {
								if ("vstp".equals(userJson.getLogin_type())) {
									registerThirdPlatform();
								} else {
									TipToast.showErrorMsg(getApplicationContext(), 3);
								}

							} else {
								showMessage(ErrorCodeUtil.ERROR_LOGIN_FAILED);
							}

						}
					}

				});
	}

	/**
	 * 没有注册的第三方账号，进入国家码选择页面，再自动去注册
	 */
	private void registerThirdPlatform() {
		// Request code 100 has to match the check in onActivityResult.
		PickCountryAty.jump(this, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//获取到国家码
		if (requestCode == 100 && resultCode == 107 && data != null) {
			SortModel m = (SortModel) data.getSerializableExtra("jump_data");
			countryCode = m.getId();
			// Only thirdPlatHandler sets thirdPlatformUser, so after an account-only session it is
			// null and the picked code stays in countryCode alone.
			if (thirdPlatformUser != null) {
				thirdPlatformUser.setCountry_code(countryCode);
				regThirdPlatformThenLogin();
			}

		}
	}

	/**
	 * The last third-party user received by thirdPlatHandler; registration and the login retry
	 * both use it, so they send the same name and derived password.
	 */
	private UserJson thirdPlatformUser;

	/**
	 * Registers thirdPlatformUser, which now has a country code. On code 0 it caches the returned
	 * customer and logs in again with the same object; any other code is shown to the user and the
	 * flow stops.
	 */
	private void regThirdPlatformThenLogin() {
		UURequest uuRequest = new UURequest();
		uuRequest.setObj(thirdPlatformUser);
		UUService.getInstance().createService(IDeviceRestful.class).register(uuRequest)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UUResponse<BeanCustomer>>() {
					@Override
					public void onCompleted() {
						busyFinish();
					}

					@Override
					public void onError(Throwable e) {
						busyFinish();
						showMessage(ErrorCodeUtil.ERROR_LOGIN_FAILED);
					}

					@Override
					public void onNext(UUResponse<BeanCustomer> response) {
						if (response.getErrorCode() == 0) {
							BeanCustomer customer = response.getObj();
							AppCache.getInstance().update(customer);
							Llog.debug("三方注册成功, 开始登录");
							dealLogin(thirdPlatformUser);
						} else {
							/**三方注册失败*/
							Llog.waring("三方注册失败, 原因：" + response.getErrorCode());
							showMessage(response.getErrorCode());
						}
					}
				});
	}

	/**
	 * Last network step after a successful login: fetches the customer by user id and, on code 0,
	 * passes the stored token, the user and the customer to loginSuccess. On an error the login
	 * screen stays open and a message is shown.
	 */
	private void getCustomerInfo(final UserJson userJson) {
		//获取账户详细信息
		UURequest uuRequest = new UURequest();
		uuRequest.setObj(userJson.getUser_id());
		UUService.getInstance().createService(IDeviceRestful.class).getCustomerInfo(uuRequest)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UUResponse<BeanCustomer>>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						Llog.debug("获取账户信息异常:" + e.toString());
						showMessage(ErrorCodeUtil.ERROR_LOGIN_FAILED);
					}

					@Override
					public void onNext(UUResponse<BeanCustomer> response) {
						if (response.getErrorCode() == 0) {
							BeanCustomer beanCustomer = response.getObj();
							// The head image is copied here too, so the cached customer also
							// carries the third-party avatar.
							beanCustomer.setHead_img(userJson.getHead_img());
							Llog.debug("loginSuccess , beanCustomer: " + beanCustomer.toString());
							loginSuccess(MemoryCache.getToken(), userJson, beanCustomer);
						} else {
							TipToast.showErrorMsg(getApplicationContext(), response.getErrorCode());
						}
					}

				});
	}

	/**
	 * 保存用户信息并进入主界面
	 */
	private void loginSuccess(String token, UserJson userJson, BeanCustomer beanCustomer) {
		//调用AppCache更新数据
		AppCache.getInstance().update(token, userJson, beanCustomer);
		AppCache.getInstance().setDeviceMode(false);
		Llog.debug("loginSuccess   bbb");
		// A login asked for by the gesture screen's "modify" goes on to set the new gesture.
		if (getIntent().getSerializableExtra(JUMP_SOURCE) == SetLockActivity.class)
			jumpToActivity(this, SetLockActivity.class);
		else
			MainContainerAty.jump(this, Camera2Fragment.class, 1);
		// finish() comes after the next screen is started, so Back does not return to the login
		// screen.
		finish();
	}

	/**
	 * Removes any earlier alias for this user name, registers the device with Umeng push, and then
	 * adds the alias twice: once straight away and once more when registration reports success.
	 */
	private void registerUMengAlias(final String userName) {
		final PushAgent pushAgent = PushAgent.getInstance(AppComOne.getInstance());
		pushAgent.deleteAlias(userName, "UUSmartHome_Push", new UTrack.ICallBack() {
			@Override
			public void onMessage(boolean isSuccess, String message) {
				Llog.debug("删除别名返回， boolean：" + isSuccess + "; string:" + message);
			}
		});

		pushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				//注册成功会返回device token
				Llog.debug("注册友盟推送register成功，返回 device token: " + deviceToken);
				pushAgent.addAlias(userName, "UUSmartHome_Push", new UTrack.ICallBack() {
					@Override
					public void onMessage(boolean isSuccess, String message) {
						Llog.debug("添加别名返回111， boolean：" + isSuccess + "; string:" + message);
					}
				});
			}

			@Override
			public void onFailure(String errorCode, String errorDesc) {
				Llog.debug("注册友盟推送register failed: " + errorCode + " " + errorDesc);
			}

		});

		pushAgent.addAlias(userName, "UUSmartHome_Push", new UTrack.ICallBack() {
			@Override
			public void onMessage(boolean isSuccess, String message) {
				Llog.debug("添加别名返回111， boolean：" + isSuccess + "; string:" + message);
			}
		});
	}

	/**
	 * Switches between plain and masked text, and the button image shows the state that was just
	 * switched to.
	 */
	public void passwordShowStateChang() {
		if (pwdInvisible) {
			Llog.debug("显示密码");
			pwdState.setImageDrawable(this.getResources().getDrawable(R.drawable.login_psw_btn_bg_show));
			pwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			Llog.debug("不显示密码");
			pwdState.setImageDrawable(getResources().getDrawable(R.drawable.login_psw_btn_bg_hide));
			pwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		pwdInvisible = !pwdInvisible;
		pwdET.postInvalidate();
	}

	/**###########  第三方登录  ####################################以下内容为 第三方登录相关内容 ######################**/

	private static final int THIRD_PLATFORM_USER_LOGIN = 3; //第三方用户登录
	/**
	 * onComplete builds the third-party UserJson and hands it to thirdPlatHandler. onError and
	 * onCancel only end the busy state, so no login follows them.
	 */
	PlatformActionListener actionListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
			PlatformDb db = platform.getDb();
			String user_id = db.getUserId();
			String nick_name = db.getUserName();
			String head_img = db.getUserIcon();
			String platformNnme = db.getPlatformNname();
			// The results of these getters are discarded and have no effect on the login.
			db.getUserGender();
			db.getToken();
			db.getTokenSecret();
			db.getExpiresIn();
			db.getExpiresTime();
			db.getPlatformVersion();

			UserJson thirdPlatformUser = new UserJson();
			// Backslashes are removed from the icon URL before it is stored as the head image.
			thirdPlatformUser.setHead_img(head_img.replace("\\", ""));
			thirdPlatformUser.setNick_name(nick_name);
			// The user name is the hash of the platform user id, and the password is the hash of
			// that name plus "vstp", so one third-party account always produces the same
			// credentials.
			thirdPlatformUser.setUser_name(StrUtil.md5L32(user_id));
			thirdPlatformUser.setPlatform(platformNnme);
			thirdPlatformUser.setLogin_type("vstp");
			thirdPlatformUser.setPassword(StrUtil.md5L32(thirdPlatformUser.getUser_name() + "vstp"));

			// 授权回调不在主线程，交给 handler 处理登录
			Message msg = new Message();
			msg.obj = thirdPlatformUser;
			msg.what = THIRD_PLATFORM_USER_LOGIN;
			thirdPlatHandler.sendMessage(msg);

			Llog.debug("授权完成 : " + platform + " ; i:" + action + "  ; " + "thirdPlatformUser：" + thirdPlatformUser.toString());
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			busyFinish();
			Llog.error("授权失败 : " + platform + " ; i:" + action + " ; throwable: " + throwable);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			busyFinish();
			Llog.debug("授权取消 : " + platform + " ; i:" + action);
		}
	};

	/***
	 * 第三方用户登录，注册 的回调处理
	 */
	private Handler thirdPlatHandler = new Handler() {
		// Stores the user in thirdPlatformUser before logging in, so that onActivityResult can
		// register it if the server answers with code 3.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case THIRD_PLATFORM_USER_LOGIN:
					thirdPlatformUser = (UserJson) msg.obj;
					if (thirdPlatformUser != null) {
						Llog.debug("三方登录, userJson: " + thirdPlatformUser.toString());
						dealLogin(thirdPlatformUser);
					}
					break;

				default:
					Llog.waring("三方登录：未知消息类型");
					break;
			}
		}
	};
}
