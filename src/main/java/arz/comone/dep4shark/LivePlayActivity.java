/*
 * Shows the live stream of one camera device, passed in through jump, with snapshots, recording,
 * audio, talk-back, definition switching and pan control. Ordinary devices render into a
 * TextureView, whose SurfaceTextureListener callbacks wrap the texture in a Surface, hand it to
 * UUPlayer and start it. Fish-eye devices first load distortion parameters into SharkLibrary,
 * which draws into a GLTextureView and receives the player's Surface through onSurfaceReady.
 * UUPlayer reports whether the stream is ready through videoReadyHandler, which swaps the loading,
 * success and failure layouts and starts a one-second timer that updates traffic, clock and
 * watch-list fetches. releaseRes tears down the player, the panorama library and the timer
 * together.
 */
package arz.comone.dep4shark;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arz.comone.AppComOne;
import arz.comone.base.BaseActivtiy;
import arz.comone.beans.BeanCheckWatchList;
import arz.comone.beans.BeanCustomer;
import arz.comone.beans.DistortionBean;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.dao.DDbUtils;
import arz.comone.player.Definition;
import arz.comone.player.audio.AudioDataCache;
import arz.comone.player.record.VideoRecordWithMp4;
import arz.comone.player.video.VideoStreamData;
import arz.comone.restful.IDeviceRestful;
import arz.comone.restful.UURequest;
import arz.comone.restful.UUResponse;
import arz.comone.restful.UUService;
import arz.comone.ui.dialog.DialogUUCommon;
import arz.comone.ui.play.ScreenShotThenPopUtil;
import arz.comone.utils.DensityUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.PhoneNetUtil;
import arz.comone.utils.TipToast;
import arz.comone.utils.ValidatorUtil;
import arz.comone.widget.CheckBoxPro;
import arz.comone.widget.CircleProgress;
import arz.comone.widget.CircleSteeringView;
import arz.comone.widget.SmartToolbar;
import arz.comone.widget.ZoomTextureView;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.apps.muzei.render.GLTextureView;
import com.tony.sharklibrary.entrance.SharkHeader;
import com.tony.sharklibrary.entrance.SharkLibrary;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * 实时调阅
 */
@Deprecated
public class LivePlayActivity extends BaseActivtiy
        implements TextureView.SurfaceTextureListener, UUPlayer.OnVideoSizeChangeListener,
        CompoundButton.OnCheckedChangeListener, View.OnTouchListener, CircleSteeringView.DirectionCallback,   //自定义动作
        SharkHeader.IOnSurfaceReadyCallback, SharkHeader.ISharkLibStatus {

	// -------------------- 全局静态 --------------------

    private static final int WHAT_FLOW = 1;

    protected static final String sharkDistortionAnky = "1280.0f,960.0f,850.0f,606.9681695383213f,485.9321668339174f,-3.145828188081272f,0.000015168842508f,-0.000000021323860f,0.000000000062640f";
    protected static final String sharkDistortionHisi = "1280.0f,720.0f,1191.0f,657.7567996985896f,374.2948786376513f,-4.825839156696338f,0.000011443088716f,-0.000000014268703f,0.000000000027780f";

    /**  视频宽度  */  protected int videoWidth;
    /**  视频高度  */  protected int videoHeight;

	/**  判断是否是全景类设备标识  */ private boolean isFishDevice = false;

	// -------------------- 视频显示 --------------------

	/**
	 * 视频组件
	 */
	protected ZoomTextureView textureView;

	/**
	 * 鱼眼模式 视频显示组件
	 */
	private GLTextureView glTextureView;
	/**
	 * 全景库
	 */
	protected SharkLibrary sharkLibrary;

	// -------------------- 界面控件 --------------------

	/**
	 * 视频区域容器布局
	 */
	private RelativeLayout containerRLayout;

	/**
	 * 加载中进度条
	 */
	private LinearLayout loadingLLayout;
	private CircleProgress loadingProgress;

	private ImageView loadingPreviewIV;

	/** 加载失败重试按钮 */
	private ImageView loadFailedRetryBtn;

	/** 加载失败提示语 */
	private TextView loadFailedTipTV;

	/**
	 * 功能栏 智能容器
	 */
	protected SmartToolbar smartToolbar;

	/**  是否播放声音  */
	private boolean isPlayAudio     = false;

	/**  是否第一帧画面  */
	private boolean isFirstFrame    = true;

	/**  码流已就绪  */
	private boolean isStreamReady   = false;

	/**  总是显示底部功能栏（录像时不会自动隐藏）  */
	private boolean isAlwaysShowToolbar = false;

	/**  录制视频标识  */
	private boolean isRecording     = false;

	// ------------- 非全屏 --------------

	/** 底部功能栏 */
	private CheckBoxPro recordCB;
	private CheckBox    voiceCB;
	/** 底部功能栏 */
	private Button      screenShotBtn;
	private Button      talkBtn;
	private Button      goReplayBtn;

	// ------------- 全屏 --------------

	/** 底部功能栏 */
	private CheckBoxPro recordFullCB;
	private CheckBox    voiceFullCB;
	/**  全屏：当前时间  */
	protected TextView currentTimeFullTV;
	private ImageButton quitFullScreenBtn;

	/** 顶部功能栏 */
	private TextView         fullTitleNameTV;
	/** 底部功能栏 */
	private CheckBox screenShotFullBtn;
	private TextView definitionFullBtn;
	private Button talkFullBtn;
	/** 底部顶部 功能栏 容器 */
	private View fullScreenBorder;
	/** 全屏  统计栏 */
	private TextView fullWatchNumTV;
	private TextView fullFlowTV;

	// ------------- 正常调阅 --------------

	private Timer flowTimer;      //流量定时器

	private TextView flowTV;
	private TextView watchNumTV;

	private UUPlayer uuPlayer;

	private Surface videoSurface;

	/**
	 * UUPlayer is constructed with this handler, so its messages must carry a Boolean in obj; true
	 * leads to loadVideoSuccess and false to loadVideoFailed, both of which touch views and so run
	 * here on the main thread.
	 */
	private Handler videoReadyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			boolean isSuccess = (boolean) msg.obj;
			if (isSuccess){
				loadVideoSuccess();
			} else {
				loadVideoFailed();
			}
		}
	};

	/**
	 * Starts at 5 so the first tick raises it to 6 and fetches the watch list at once. After that
	 * it counts 1 to 5 between fetches, giving one fetch every fifth one-second tick.
	 */
	private int watchListTimeCount = 5;
	/**
	 * Receives the WHAT_FLOW messages that the flowTimer thread posts each second. It updates the
	 * traffic text in both the portrait and the full-screen bar, refreshes both clock views, and
	 * triggers getWatchingList on the schedule kept by watchListTimeCount.
	 */
	private Handler periodHandler = new Handler() {
	    @Override
		public void handleMessage(Message msg) {

			switch ( msg.what ) {
				case WHAT_FLOW:
					String flowStr = (String)msg.obj;
					flowTV.setText( getString(R.string.live_play_flow_size) + flowStr );
					fullFlowTV.setText( getString(R.string.live_play_flow_size) + flowStr );

					watchListTimeCount += 1;

					if ( watchListTimeCount >= 5 ) {
						getWatchingList();
						watchListTimeCount = 0;
					}

					// Both clocks get the same string, so the portrait and landscape views always
					// agree after a tick.
					CharSequence currentStr = DateFormat.format( "yyyy-MM-dd  HH:mm:ss" , System.currentTimeMillis() );
					currentTimeTV.setText( currentStr );
					currentTimeFullTV.setText( currentStr );

					break;

	    	    default:
	    	    	break;
	    	}
	    }
	};

	/** 当前时间文字  */
	protected TextView currentTimeTV;
	/** 码流统计数据栏  */
	protected View statisticsLayout;
	/** 当前界面内容是否全屏状态  */
	private boolean isFullScreen = false;
	/** 全屏的标题栏显示与否标识  */
	private boolean isShowFullBorder = true;

	/** 设备对象   */
	protected ViewDeviceJson viewDeviceJson;

	// ======================  第一步 ==========================

	public static void jump(Context context, ViewDeviceJson viewDeviceJson) {
	    // The device goes in under the key "live_device", the same key initRes reads it back from
	    // with getSerializableExtra.
	    Intent jump = new Intent();
	    jump.setClass( context , LivePlayActivity.class );
		jump.putExtra( "live_device" ,viewDeviceJson );
	    context.startActivity( jump );
	}

	/**
	 * 获取观看列表
	 */
	private void getWatchingList() {
		// Sends the current device to the watch-list service on an IO thread and handles the reply
		// on the main thread. Errors are ignored, so a failed fetch simply waits for the next
		// five-tick round; onNext only logs the returned customer list.
		UURequest uuRequest = new UURequest();
		uuRequest.setObj( viewDeviceJson );

		UUService.getInstance()
				.createService( IDeviceRestful.class )
				.getWatchList( uuRequest )
				.subscribeOn( Schedulers.io() )
				.observeOn( AndroidSchedulers.mainThread() )
				.subscribe( new Subscriber< UUResponse< BeanCheckWatchList > >() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError( Throwable throwable ) {
					}

					@Override
					public void onNext( UUResponse< BeanCheckWatchList > beanCheckWatchListUUResponse ) {
						BeanCheckWatchList beanCheckWatchList = beanCheckWatchListUUResponse.getObj();
						List< BeanCustomer > customers = beanCheckWatchList.getCustomers();

						customers.size();

						Llog.debug( "观看统计：" + customers.toString() );
					}
				} );
	}

	// ====================== 统计计算 =========================

	private void stopFlow() {
		// Cancels the timer and clears the field, so a later startFlow builds a new Timer rather
		// than reusing a cancelled one, which java.util.Timer does not allow.
		if ( null != flowTimer ) {
			flowTimer.cancel();
			flowTimer = null;
		}
	}

	private void startFlow() {

		// Guarded by the null check, so calling startFlow again after a definition change does not
		// stack a second timer.
		if ( null == flowTimer ) {

			final DecimalFormat decimalFormat = new DecimalFormat(".0");
			flowTimer = new Timer();
	        flowTimer.schedule(new TimerTask() {
	            @Override
				public void run() {

					// Adds the current sizes of the audio and video caches and divides by 1000.
					// For example, 2500 bytes gives 2.5 and is shown as "2.5KB". A total of 0
					// skips the formatter and shows "0.0KB".
					long curSize = AudioDataCache.instance.getNowSize() + VideoStreamData.instance.getNowSize();
					float kb = curSize / 1000f;
					String kbStr = "0.0";
					if ( 0 != kb ) {
						kbStr = decimalFormat.format( kb );
					}

					// The TimerTask runs on the Timer's own thread, so the text is posted through
					// periodHandler instead of touching views here.
					Message msg = new Message();
					msg.what = WHAT_FLOW;
					msg.obj = kbStr + "KB";
					periodHandler.sendMessage( msg );
	            }
	        }, 0, 1000 );
		}
	}

	// ====================== 生命周期 =========================

	@Override
	public void initRes() {
		activityRes.setAvtivityView( R.layout.z_dep_live_play_activity );

		/* 接收从前一个页面传递的参数 */
		Intent intent = getIntent();
		// This is the only place viewDeviceJson is assigned, and it is where isFishDevice is set;
		// onCreate reads both after super.onCreate, so this must have run by then.
		viewDeviceJson = (ViewDeviceJson) intent.getSerializableExtra( "live_device" );
		// 鱼眼类型
		isFishDevice = viewDeviceJson.isFishDevice();
		Llog.debug( "传入的设备对象：" + viewDeviceJson );

		// 设置标题
		activityRes.setName( viewDeviceJson.getDevice_name() );
	}

	// ====================== 页面全屏 =========================

	@Override
	public void topRightTitleClick( View view ) {

		// This only requests landscape; the layout change itself happens in onConfigurationChanged
		// when the new orientation arrives.
		Llog.debug( "全屏按钮" );

		//全屏
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
	}

	/** int类型：竖屏1、横屏2 */
	private int orientation;

	/**
	 * 当屏幕切换方向时触发
	 *
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );

		// The value follows Configuration's constants, where 1 is portrait and 2 is landscape.
		// refreshSystemUI and changeUIViaOrientation both test it against 2.
		orientation = newConfig.orientation;
		Llog.debug( "横竖屏int：" + orientation );
		refreshSystemUI( orientation );
		changeUIViaOrientation( orientation );
	}

	/**
	 * 切换全屏时改变系统UI状态栏
	 */
	private void refreshSystemUI( int screenMode) {

		// In landscape, FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the
		// window extend past the screen decorations. Any other value clears both flags again.
		if ( 2 == screenMode ) {  //横屏

			WindowManager.LayoutParams  attrs = getWindow().getAttributes();

			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

			getWindow().setAttributes( attrs );
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );

		} else {

			WindowManager.LayoutParams attr = getWindow().getAttributes();

			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);

			getWindow().setAttributes( attr );
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
		}
	}

	/**
	 * 全屏切换标题状态栏显示或隐藏
	 */
	private void hideOrShowFullScreenBorder() {

		// Taps only toggle the overlay in landscape. changeUIViaOrientation resets
		// isShowFullBorder to true on entering landscape, so the first tap there hides the border.
		if ( isFullScreen ) {

			isShowFullBorder = !isShowFullBorder;

			fullScreenBorder.setVisibility( isShowFullBorder ? View.VISIBLE : View.GONE);

		}
	}

	/**
	 * 根据屏幕方向修改UI，非操作页面的UI
	 *
	 * @param screenModeInt 横竖屏标识
	 */
	protected void changeUIViaOrientation( int screenModeInt ) {

		// Landscape hides every portrait-only part (title bar, bottom layout, clock, statistics
		// and toolbar) and shows the full-screen border. Portrait reverses each of these.
		if ( 2 == screenModeInt ) { //界面布局为横屏

			isFullScreen = true;
			isShowFullBorder = true;

			fullScreenBorder.setVisibility( View.VISIBLE );
			findViewById( R.id.live_play_title_bar_layout).setVisibility( View.GONE);
			findViewById( R.id.live_play_bottom_l_layout).setVisibility( View.GONE);

			currentTimeTV.setVisibility( View.GONE);
			statisticsLayout.setVisibility( View.GONE);
			smartToolbar.setVisibility( View.GONE);

		} else {  //竖屏

			fullScreenBorder.setVisibility( View.GONE);
			isFullScreen = false;

			findViewById( R.id.live_play_title_bar_layout).setVisibility( View.VISIBLE);
			findViewById( R.id.live_play_bottom_l_layout).setVisibility( View.VISIBLE);

			currentTimeTV.setVisibility( View.VISIBLE);
			statisticsLayout.setVisibility( View.VISIBLE);
			smartToolbar.setVisibility( View.VISIBLE);
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// isFishDevice is already set here because initRes assigns it before this point.
		if ( isFishDevice ) {  //如果是鱼眼设备

			Llog.debug( "设备是全景设备" );
			getSaveButton().setVisibility( View.GONE);    // 隐藏右上角的按钮
		}

		// 视频加载中布局
		loadingLLayout = findViewById( R.id.live_play_loading_l_layout);
		loadingProgress = findViewById( R.id.live_play_loading_circle_progress);
		loadingPreviewIV = findViewById( R.id.live_play_loading_preview_iv);

		// Fish-eye devices always show the default drawable. Other devices load the saved preview
		// file for this device id, with both caches disabled so a freshly saved snapshot is not
		// masked by an older one.
		if ( isFishDevice ) {  //如果是鱼眼设备

			Glide.with( AppComOne.getInstance() )
					.load( R.drawable.camera_list_no_pic_normal )
					.centerCrop()
					.dontAnimate()
					.diskCacheStrategy( DiskCacheStrategy.NONE )
					.skipMemoryCache( true )
					.into( loadingPreviewIV );

		} else {

			Glide.with( AppComOne.getInstance() )
					.load( VideoRecordWithMp4.getDevicePicPath(
							viewDeviceJson.getDevice_id() ) )    //预览图的图片路径

					.centerCrop()
					.dontAnimate()
					.diskCacheStrategy( DiskCacheStrategy.NONE )
					.skipMemoryCache( true )
					.placeholder( R.drawable.camera_list_no_pic_normal )
					.into( loadingPreviewIV );

		}

		// 加载失败  布局
		loadFailedRetryBtn = findViewById( R.id.live_play_load_failed_reconnect_btn);
		loadFailedRetryBtn.setOnClickListener( this );
		loadFailedTipTV = findViewById( R.id.live_play_load_failed_tip_tv);

		// 视频准备加载中
		loadingVideo();

		// 功能栏
		smartToolbar = findViewById( R.id.live_play_smart_toolbar_l_layout );
		smartToolbar.setFishDeviceType( isFishDevice );
		smartToolbar.setDefinitions( viewDeviceJson.getDefinitions() );
		// Definition picks go to changeDefinition. Panorama commands are dropped until
		// sharkLibrary exists, because on fish-eye devices it is created only after distortion
		// parameters are available.
		smartToolbar.setOnEventListener( new SmartToolbar.OnEventListener() {
			@Override public void onDefinitionEvent( Definition definition ) {
				if ( null != definition ) {
					Llog.debug( "功能栏回调，清晰度：" + definition.toString() );
					changeDefinition( definition );
				}
			}
			@Override public void onSharkEvent( SharkHeader.SharkStatusType status ) {

				if ( null != status && null != sharkLibrary ) {
					Llog.debug( "功能栏回调，全景库操作：" + status );
					sharkLibrary.dealCommand( status, LivePlayActivity.this );
				}
			}
		} );

		// 底部功能栏
		// >非全屏<
		recordCB = findViewById( R.id.live_play_record_video_cb );  // 底部功能栏
		voiceCB = findViewById( R.id.live_play_voice_check_box  );    // 底部功能栏
		recordCB.setOnCheckedChangeListener( this );
		voiceCB.setOnCheckedChangeListener( this );

		screenShotBtn = findViewById( R.id.live_play_screen_shot_btn  );    // 底部功能栏
		talkBtn = findViewById( R.id.live_play_talk_btn  );    // 底部功能栏
		goReplayBtn = findViewById( R.id.live_play_replay_btn  );    // 底部功能栏
		screenShotBtn.setOnClickListener( this );
		goReplayBtn.setOnClickListener( this );
		talkBtn.setOnTouchListener( this );   //按钮松开,或按下监听

		// >全屏<
		fullScreenBorder = findViewById( R.id.live_play_full_screen_border_layout);  // 顶部  底部  功能栏 容器
		recordFullCB = findViewById( R.id.real_play_normal_full_screen_record_cb);  // 底部功能栏
		voiceFullCB = findViewById( R.id.real_play_voice_full_screen_check_box);    // 底部功能栏
		recordFullCB.setOnCheckedChangeListener( this );
		voiceFullCB.setOnCheckedChangeListener( this );

		talkFullBtn = findViewById( R.id.real_play_normal_full_screen_talk_btn  );    // 底部功能栏
		talkFullBtn.setOnTouchListener( this );   //按钮松开,或按下监听

		screenShotFullBtn = findViewById( R.id.real_play_normal_full_screen_shot_btn  );    // 底部功能栏
		screenShotFullBtn.setOnClickListener( this );

		definitionFullBtn = findViewById( R.id.real_play_fullsc_stream_mode_tv  );    // 底部功能栏
		definitionFullBtn.setOnClickListener( this );

		fullTitleNameTV = findViewById( R.id.real_play_normal_full_screen_title  );    // 顶部功能栏
		fullTitleNameTV.setText( viewDeviceJson.getDevice_name() );
		fullFlowTV = findViewById( R.id.real_play_normal_full_screen_speed_tv  );    // 顶部功能栏
		fullWatchNumTV = findViewById( R.id.real_play_normal_full_screen_watching_num_tv  );   // 顶部功能栏
		quitFullScreenBtn = findViewById( R.id.real_play_normal_full_screen_title_back_btn  );   // 退出全屏按钮

		// 全屏模式下  摇杆
		rockerView = findViewById( R.id.real_play_normal_full_screen_circle_steer );   // 全屏时摇杆控制
		rockerView.setDirectionCallback( this );

		// The joystick is hidden whenever the device reports isCanShake as false, so
		// onDirectionChanged only receives input for devices that allow it.
		if ( !viewDeviceJson.isCanShake() ) {
			Llog.waring( "非主用户  或  设备类型不是摇头机" );
			rockerView.setVisibility( View.GONE);
		} else {
			Llog.debug( "设备类型 是 摇头机" );
		}

		quitFullScreenBtn.setOnClickListener( this );

		// 统计信息界面
		statisticsLayout = findViewById( R.id.live_play_statistics_l_layout  );    //统计信息栏
		flowTV = findViewById( R.id.live_play_flow_tv  );    //码流提示文字
		watchNumTV = findViewById( R.id.live_play_watching_num_tv  );    //观看人数

		currentTimeTV = findViewById( R.id.live_play_current_time_tv  );   // 底部时间
		currentTimeFullTV = findViewById( R.id.real_play_normal_full_screen_current_time_tv  );   // 全屏时底部时间

		// 初始化播放器
		uuPlayer = new UUPlayer( viewDeviceJson , videoReadyHandler , true );
		uuPlayer.setVideoSizeChangeListener( this );

		// 容器布局
		containerRLayout = findViewById( R.id.live_play_container_r_layout  );    //视频显示区域容器布局

		// Fish-eye devices hide the ordinary TextureView and never set its listener, so the
		// SurfaceTextureListener callbacks only fire for ordinary devices and textureView stays
		// null otherwise. Other code relies on that null to tell the two cases apart.
		if ( isFishDevice ) {  // 鱼眼模式

			findViewById( R.id.test_player_texture_view  ).setVisibility( View.GONE);

			// 全景库初始化
			initSharkWithArgument();

		} else {  // 普通模式

			textureView = findViewById( R.id.test_player_texture_view  );   //视频显示 控件
			textureView.setSurfaceTextureListener( this );

			textureView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View view ) {
					Llog.debug("全屏时 显示或隐藏全景标题栏");
					hideOrShowFullScreenBorder();
				}
			} );
		}
	}

	// =================================================================

	/**是否已首次获得焦点*/
	private Boolean isFocused = false;

	/**当窗口焦点改变时触发*/
	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		// isFocused ensures the mobile-data warning is offered only on the first focus gain, not
		// on every return to the window.
		super.onWindowFocusChanged( hasFocus );

		/*仅在首次获得焦点时提示*/
		if ( hasFocus && !isFocused ) {

			isFocused = true;

			if ( PhoneNetUtil.isUsingPhoneNet( this ) ) {

				DialogUUCommon dialogUUCommon = new DialogUUCommon( this );
				dialogUUCommon.showWarning( getString( R.string.live_play_tip_using_phone_net ) ,
						getString( R.string.confirm_sure_2_char ) ,
						new DialogUUCommon.OnDialogPickListener() {
							@Override
							public void onConfirm( View view ) {
								Llog.debug( "继续观看" );
							}

							@Override
							public void onCancel( View view ) {
								Llog.debug( "不使用流量观看" );
								// Cancelling leaves the screen; onDestroy then releases the player
								// and library.
								finish();
							}
						} );
			}
		}
	}

	// =================================================================

	/**
	 *  鱼眼库  全景  特有加载
	 */
	private void initSharkWithArgument() {

		// ------------------- 用本地保存的参数做初始化 ------------------

		DistortionBean distortionBean = DDbUtils.findDistortion( viewDeviceJson );

		// A locally stored distortion string lets the panorama start at once. The server request
		// below still runs every time and re-initialises the library with its answer.
		if ( null != distortionBean ) { //如果数据库中 有数据

			String distortionStr = distortionBean.getParam_content();
			initSharkLib( distortionStr );
		}

		UURequest uuRequest = new UURequest();
		uuRequest.setObj( viewDeviceJson );

		UUService.getInstance()
				.createService( IDeviceRestful.class )
				.getFishArgument( uuRequest )
				.subscribeOn( Schedulers.io() )
				.observeOn( AndroidSchedulers.mainThread() )
				.doOnSubscribe( new Action0() {
					@Override public void call() {
						Llog.waring( "可以在这里让进度条显示。" );
					}
				} )
				.subscribe( new Subscriber< UUResponse< DistortionBean > >() {
					@Override
					public void onCompleted() {
						Llog.waring( "***** retrofit 操作完成。" );
					}
					@Override
					public void onError( Throwable e ) {
						Llog.waring( "***** retrofit 操作异常：" + e.toString() );
						// A network failure is only shown as a load failure when no cached
						// parameters built a library, so a cached start keeps playing.
						if ( null == sharkLibrary ) {
							loadVideoFailed();
						}
					}
					@Override
					public void onNext( UUResponse< DistortionBean > obj ) {
						Llog.waring( "***** retrofit 返回：" + obj.toString() );

						// Each successful reply calls initSharkLib again, replacing any library
						// built from the cached string.
						String distortion = obj.getObj().getParam_content();
						Llog.waring( "***** retrofit 解析畸变参数：" + distortion );

						initSharkLib( distortion );
					}
				} );
	}

	/**
	 * 全景库初始化
	 * @param distortionStr 畸变参数
	 */
	private void initSharkLib( String distortionStr ) {

		// 显示界面
		glTextureView = findViewById( R.id.test_player_gl_texture_view  );
		// The GL view is made visible only once parameters exist. initForVideo receives this
		// activity, which implements the surface-ready and status callbacks, for the view with
		// this id.
		glTextureView.setVisibility( View.VISIBLE);
		sharkLibrary = SharkLibrary
			.initForVideo(this, distortionStr, R.id.test_player_gl_texture_view , true);

		Llog.debug( "******** 直播界面 sharkLibrary 初始化完成 ***********" );

		// Resumed here because this can run from a network callback after the activity's own
		// onResume, which would have found sharkLibrary still null.
		sharkLibrary.onResume(this);
	}

	/**
	 * 全景库恢复
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Llog.debug( "******** 直播界面onResume ***********" );
		// The panorama library follows the activity's pause and resume, and is skipped while it
		// has not been created yet.
		if (sharkLibrary != null) {

			sharkLibrary.onResume(this);
		}
	}

	/**
	 * 全景库暂停
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (sharkLibrary != null) {

			sharkLibrary.onPause(this);
		}
	}

	// =================================================================

	/**
	 * 全景库  状态改变时回调   仅针对鱼眼
	 */
	@Override
	public void onSharkStatus(SharkHeader.SharkStatusType sharkStatusType) {

		// Keeps the toolbar's panorama buttons in step with status changes reported by the
		// library.
		smartToolbar.refreshSharkUI( sharkStatusType );
	}

	// =================================================================

	/**开始加载中*/
	private void loadingVideo(){

		// 右上角按钮冻结
		getSaveButton().setEnabled( false );

		// 加载失败  布局
		loadFailedRetryBtn.setVisibility( View.GONE);
		loadFailedTipTV.setVisibility( View.GONE);

		loadingPreviewIV.setVisibility( View.VISIBLE);

		loadingLLayout.setVisibility( View.VISIBLE);
		loadingProgress.startAnimate();
	}

	/**视频准备 成功*/
	private void loadVideoSuccess() {

		// isStreamReady gates the audio and record toggles in onCheckedChanged.
		isStreamReady = true;

		loadFailedRetryBtn.setVisibility( View.GONE);
		loadFailedTipTV.setVisibility( View.GONE);

		loadingPreviewIV.setVisibility( View.GONE);

		loadingLLayout.setVisibility( View.GONE);
		loadingProgress.stopAnimate();

		//  截图
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				Llog.debug( "默认预览图截图" );

				if ( isFirstFrame && glTextureView != null ) {

					Bitmap bitmap = glTextureView.getBitmap();
					VideoRecordWithMp4.instance.saveForDevice( bitmap ,
							viewDeviceJson.getDevice_id() );
					isFirstFrame = false;
				}
			}
		}, 100 );

		// 开始统计流量
		startFlow();

		getSaveButton().setEnabled( true );
	}

	/**视频准备 失败*/
	private void loadVideoFailed() {

		// The preview image is left visible behind the retry button, and the flow timer is not
		// stopped here.
		isStreamReady = false;
		loadFailedRetryBtn.setVisibility( View.VISIBLE);
		loadFailedTipTV.setVisibility( View.VISIBLE);

		loadingLLayout.setVisibility( View.GONE);
		loadingProgress.stopAnimate();
	}

	// =================================================================

	@Override
	public void onClick( View view ) {

		switch ( view.getId() ) {

			// ==== 加载相关 ====

			case R.id.live_play_load_failed_reconnect_btn:

				// A fish-eye device with no library failed while fetching parameters, so it
				// fetches them again; in every other case the player reconnects. Both paths show
				// the loading state, and the result arrives through videoReadyHandler or the fetch
				// callbacks.
				if ( isFishDevice && null == sharkLibrary ) {
					initSharkWithArgument();  //重新获取全景参数
				} else {
					uuPlayer.reconnect();    //重新连接
				}
				loadingVideo();          //视频准备 中
				break;

			// ==== 底部功能 ====

			case R.id.live_play_replay_btn: //回放

				// Master users go back by finishing this screen. Other users get a no-permission
				// dialog and stay.
				if ( viewDeviceJson.isMasterUser() )  { //是主用户

					finish();

				} else {

					DialogUUCommon dialogUUCommon = new DialogUUCommon(this);
					dialogUUCommon.showFailConfirm( getString( R.string.replay_sdcard_tip_no_permission_see_replay ) );
				}

				break;

			case R.id.live_play_screen_shot_btn:     //截图
			case R.id.real_play_normal_full_screen_shot_btn:      //截图

				// A tap is ignored while VideoRecordWithMp4 reports a shot already in progress, so
				// repeated taps do not start overlapping captures.
				if ( !VideoRecordWithMp4.instance.isShoting() ) {  // 如果没有正在截图

					if ( null != textureView ) {  //如果不是鱼眼设备

						// The capture uses the video's own size from onVideoSizeChange rather than
						// the view's size. Both values are 0 until the player reports a size.
						Bitmap bitmap = textureView.getBitmap( videoWidth , videoHeight );

						if ( null != bitmap ) {

							VideoRecordWithMp4.instance.screenShot( this , bitmap , viewDeviceJson , new Handler() {
								@Override
								public void handleMessage( Message msg ) {

									// The handler receives the saved file path in obj; an empty
									// path shows nothing. Otherwise a popup is anchored to the
									// video container, shifted up by 93 dp, with type 1 for
									// ordinary captures and 2 for fish-eye ones below.
									String filePath = ( String ) msg.obj;

									if (!ValidatorUtil.isEmpty( filePath )) {

										ScreenShotThenPopUtil.getInstance().show(
												LivePlayActivity.this ,
												filePath ,
												1 ,
												containerRLayout ,
												0 ,
												-DensityUtil.dip2px( LivePlayActivity.this , 93 ) );
									}
								}
							} );
						}

					} else {  //如果是鱼眼设备

						// 鱼眼  截屏
						VideoRecordWithMp4.instance.screenShot( this , viewDeviceJson , true, new Handler() {
							@Override
							public void handleMessage( Message msg ) {

								String filePath = ( String ) msg.obj;

								if (!ValidatorUtil.isEmpty( filePath )) {

									ScreenShotThenPopUtil.getInstance().show(
											LivePlayActivity.this ,
											filePath ,
											2 ,
											containerRLayout ,
											0 ,
											-DensityUtil.dip2px( LivePlayActivity.this , 93 ) );
								}
							}
						} );
					}
				}

			break;


			// ==== 顶部功能 ====

			case R.id.real_play_normal_full_screen_title_back_btn:   //退出全屏
				Llog.debug( "退出全屏" );
				// Returning to portrait lets onConfigurationChanged restore the portrait layout
				// and clear the fullscreen window flags.
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
				break;

			case R.id.real_play_fullsc_stream_mode_tv:    // 全屏 清晰度切换按钮

				// The toolbar picks the next definition and reports it back through
				// onDefinitionEvent, so the switch itself goes through changeDefinition.
				smartToolbar.changeNextDefinition();
				break;

			default:
				break;
		}
	}

	// =================================================================

	/**
	 * 功能栏 切换按钮被点击时回调方法
	 * @param buttonView 被点击的控件
	 * @param isChecked 被点击后的效果(checked标识)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {

		switch ( buttonView.getId() ) {

			case R.id.real_play_voice_full_screen_check_box:     // 全屏模式下：声音按钮
			case R.id.live_play_voice_check_box:        // (非全屏模式下)：声音控制按钮

				// Both voice boxes share this branch. Setting both to the same value keeps them in
				// step, and the nested callback that setChecked triggers on the other box finds
				// them already matching, so the chain stops after one repeat.
				if ( isStreamReady ) {

					isPlayAudio = isChecked;
					voiceCB.setChecked( isChecked );
					voiceFullCB.setChecked( isChecked );
					uuPlayer.setAudioPlay( isChecked );

				} else {

					TipToast.show( this , getString(R.string.live_and_replay_sdcard_tip_video_un_open ) );

					voiceCB.setChecked( false );
					voiceFullCB.setChecked( !isChecked );
				}

				break;

			case R.id.real_play_normal_full_screen_record_cb:     //全屏：录像按钮
			case R.id.live_play_record_video_cb:        //(非全屏模式下) 录像按钮

				if ( isStreamReady ) {

					// The record boxes are synced with setCheckNoEvent, unlike the plain
					// setChecked used for the voice boxes.
					recordCB.setCheckNoEvent( isChecked );
					recordFullCB.setCheckNoEvent( isChecked );

					if ( isChecked ) {  //开始录像

						isAlwaysShowToolbar = true;

						//先截图
						Bitmap bitmap = null;
						// The start snapshot comes from whichever view exists for this device
						// type. If neither exists, startRecordVideo receives a null bitmap.
						if ( null != textureView ) { //如果是非鱼眼设备
							bitmap = textureView.getBitmap( videoWidth, videoHeight );
						} else if ( null != glTextureView ) { //如果是鱼眼类型设备
							bitmap = glTextureView.getBitmap();
						}

						VideoRecordWithMp4.instance.startRecordVideo( bitmap , viewDeviceJson );
						isRecording = true;

					} else {  //录像停止

						isAlwaysShowToolbar = false;

						Llog.debug( "停止录像按钮" );
						// isRecording is cleared whatever the result, so onDestroy does not try to
						// stop the recording a second time.
						boolean result = VideoRecordWithMp4.instance.stopRecordVideo(this);
						isRecording = false;
						Llog.debug( "停止录像结果为：" + result );
					}

				} else {  //视频未加载

					TipToast.show( this , getString(R.string.live_and_replay_sdcard_tip_video_un_open ) );

					recordCB.setChecked( false );
					recordFullCB.setChecked( !isChecked );
				}
				break;

			default:
				break;
		}
	}

	// =================================================================

	/** 摇杆控件  */
	private CircleSteeringView rockerView;

	@Override
	public boolean onTouch(View v , MotionEvent event) {

		switch ( v.getId() ) {

			// ==== 功能栏 ====

			case R.id.real_play_normal_full_screen_talk_btn:     // 全屏：对讲按钮
			case R.id.live_play_talk_btn:        // (非全屏模式下)：对讲按钮

				// Both talk buttons share the same press-and-hold handling.
				dealRealTalk( event );
				break;

			default:
				break;
		}

		// Returning false leaves the event unconsumed, so the button still gets its normal press
		// feedback.
		return false;
	}

	/**
	 * 实时调阅的  对讲按钮  处理
	 * @param event
	 */
	private boolean dealRealTalk( MotionEvent event ) {

		// 判断手势
		if ( event.getAction() == MotionEvent.ACTION_DOWN) {

			Llog.debug( "对讲按钮 按下" );

			// Talk lasts while the button is held. ACTION_DOWN starts it and ACTION_UP or
			// ACTION_CANCEL stops it.
			uuPlayer.requestTalk2Device();

			// The return value is not used by onTouch.
			return false;

		} else if ( event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL ) {

			Llog.debug( "对讲按钮 松开" );

			uuPlayer.stopTalk2Device();

			return false;
		}

		return false;
	}

	// ======================  Surface回调 ==========================

	@Override
	public void onSurfaceReady(Surface surface) {

		Llog.debug( "全景库的surface is ready" );

		// This is the fish-eye counterpart of onSurfaceTextureAvailable: the library's Surface
		// feeds the player, which then starts.
		uuPlayer.setSurface(surface);

		uuPlayer.start();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

		Llog.debug( "test    onSurfaceTextureAvailable" );

		// uuPlayer is null when an earlier onSurfaceTextureDestroyed called releaseRes. The player
		// is rebuilt with the same handler and listener, and the loading state is shown again.
		if ( null == uuPlayer ) {
			uuPlayer = new UUPlayer( viewDeviceJson , videoReadyHandler , true );
			uuPlayer.setVideoSizeChangeListener( this );
			loadingVideo();
		}

		// The Surface is kept in videoSurface so onSurfaceTextureDestroyed can release it.
		videoSurface = new Surface( surfaceTexture );
		uuPlayer.setSurface( videoSurface );
		uuPlayer.start();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

		Llog.debug( "test    onSurfaceTextureSizeChanged;  width = " + width + ", height = " + height );

		//拉伸textureView
		textureView.adjustAspectRatio( videoWidth, videoHeight );
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

		// Runs once, on the first rendered frame of an ordinary device. It fits the aspect ratio,
		// saves the frame as this device's preview, and clears isFirstFrame so later frames skip
		// this work.
		if ( isFirstFrame ) { //第一帧画面回调

			Llog.debug( "test    onSurfaceTextureUpdated   第一帧画面更新" );

			textureView.adjustAspectRatio( videoWidth, videoHeight );

			Bitmap bitmap = textureView.getBitmap( videoWidth, videoHeight );
			VideoRecordWithMp4.instance.saveForDevice( bitmap , viewDeviceJson.getDevice_id() );

			isFirstFrame = false;
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

		Llog.debug( "test    onSurfaceTextureDestroyed" );

		// 释放资源
		releaseRes();
		if ( null != videoSurface ) {
			videoSurface.release();
			videoSurface = null;
		}

		// Returning true lets the TextureView release the SurfaceTexture.
		return true;
	}

	//   ================  生命周期回调  ==================

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Llog.debug( "onDestroy" );

		// Stops an active recording before resources are released, so a recording started here is
		// not left open when the screen closes.
		if ( isRecording ) {
			VideoRecordWithMp4.instance.stopRecordVideo( this );
			isRecording = false;
		}

		// 释放资源
		releaseRes();
	}

	// ======================  视频尺寸回调 ==========================

	@Override
	public void onVideoSizeChange(int width, int height) {

		Llog.debug( "onVideoSizeChange,  videoWidth = " + width + " ,videoHeight = " + height );

		// These sizes feed the snapshot, recording and aspect-ratio calls. They stay 0 until the
		// player first reports a size.
		videoWidth = width;
		videoHeight = height;
	}

	// ====================== 画面比例调整 =========================

	/**
	 * 调整尺寸
	 * @param videoWidth
	 * @param videoHeight
	 */
	private void adjustAspectRatio( int videoWidth, int videoHeight) {

		int viewWidth_tmp = textureView.getWidth();
		int viewHeight_tmp = textureView.getHeight();

		Llog.debug( "textureview 的宽高：" + viewWidth_tmp + " x " + viewHeight_tmp );

		// Fits the video inside the view while keeping its ratio. Example: video 1280x720 in a
		// 1080x1920 view gives a ratio of 0.5625 and a fitted height of 607. Since 1920 > 607, the
		// result is 1080x607, with xoff 0 and yoff (1920-607)/2 = 656.
		double aspectRatio = (double) videoHeight / videoWidth;

		int newWidth, newHeight;
		if (viewHeight_tmp > (int) (viewWidth_tmp * aspectRatio)) {
			// limited by narrow width; restrict height
			newWidth = viewWidth_tmp;
			newHeight = (int) (viewWidth_tmp * aspectRatio);
		} else {
			// limited by short height; restrict width
			newWidth = (int) (viewHeight_tmp / aspectRatio);
			newHeight = viewHeight_tmp;
		}
		int xoff = (viewWidth_tmp - newWidth) / 2;
		int yoff = (viewHeight_tmp - newHeight) / 2;
		Llog.verbose("video=" + videoWidth + "x" + videoHeight +
				" view=" + viewWidth_tmp + "x" + viewHeight_tmp +
				" newView=" + newWidth + "x" + newHeight +
				" off=" + xoff + "," + yoff);

		Matrix txform = new Matrix();
		textureView.getTransform(txform);
		// The scale is set relative to the view's own size, then the translation centres the
		// shrunk image. In the example that is a scale of 1.0 by 0.316 and a shift of 656 px down.
		txform.setScale((float) newWidth / viewWidth_tmp, (float) newHeight / viewHeight_tmp);
		txform.postTranslate(xoff, yoff);
		textureView.setTransform(txform);
	}


	// ====================== 释放，其他 =========================


	/**
	 * 释放资源
	 */
	private void releaseRes() {
		// Each resource is null-checked and cleared, so this is safe to call from both
		// onSurfaceTextureDestroyed and onDestroy in either order.
		if (uuPlayer != null) {
			uuPlayer.close();
			uuPlayer = null;
		}
		if (sharkLibrary != null) {
			sharkLibrary.release();
			sharkLibrary = null;
		}

		stopFlow();
	}

	// ====================== 切换清晰度 =========================

	/**
	 * 清晰度切换
	 * @param definition 分辨率 对象
	 */
	private void changeDefinition( Definition definition ) {

		// The UI only changes when the player accepts the new stream. The full-screen button then
		// shows the drawable for type 0, 1 or 2, and any other type leaves it unchanged.
		boolean isChangeDefinition = uuPlayer.changeStream( definition );

		if ( isChangeDefinition ) {

			Llog.debug( "直播分辨率变化，新尺寸：" + definition.getWidth() + "x" + definition.getHeight() );

			switch ( definition.getType() ) {
				case 0:
					definitionFullBtn.setBackgroundResource( R.drawable.bg_btn_stream_definition_dark_sd );
					break;
				case 1:
					definitionFullBtn.setBackgroundResource( R.drawable.bg_btn_stream_definition_dark_hd );
					break;
				case 2:
					definitionFullBtn.setBackgroundResource( R.drawable.bg_btn_stream_definition_dark_1080p );
					break;
				default:
					break;
			}

			// Shows the loading state again; the next readiness message from the player clears it.
			loadingVideo();
		}
	}

	// ====================== 摇杆方向回调 =========================

	@Override
	public void onDirectionChanged(CircleSteeringView.DirectionEnum directionEnum, double angle, int distanceX, int distanceY) {

		Llog.debug( "接收到的方向和角度回调, angle = " + angle +

				" ;分量： x= " + distanceX + " ; y= " + distanceY +

				" ,方向：" + directionEnum.getStrValue() +
				" ;指令= " + directionEnum.getIntValue() );

		// Forwards the joystick's direction code and its x and y components to this device's
		// manager as a free-style move command.
		DeviceFactory.instance.getDeviceManger( viewDeviceJson ).moveFreeStyle( directionEnum.getIntValue(),
				distanceX,
				distanceY );
	}

}
