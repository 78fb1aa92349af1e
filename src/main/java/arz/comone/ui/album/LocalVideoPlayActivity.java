/*
 * Plays one saved album video, passed in as a serialized AlbumJson extra that jump puts into the
 * intent. A non-empty fisheye ID on the item picks the render path: fisheye videos draw through
 * SharkLibrary's GL texture view, which returns a Surface in onSurfaceReady, while other videos
 * draw on a ZoomTextureView whose SurfaceTexture is wrapped in a Surface. Either way
 * startPlayVideo resets the one shared IjkMediaPlayer, points it at the file path and prepares it.
 * The prepared callback attaches the surface, sizes the seek bar and starts a 200 ms timer that
 * posts to a Handler, which refreshes the progress text and bar. Completion, surface destruction
 * and onDestroy all stop that timer, and the last two also release the player.
 */
package arz.comone.ui.album;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.AlbumJson;
import arz.comone.beans.DistortionBean;
import arz.comone.dao.DDbUtils;
import arz.comone.player.Definition;
import arz.comone.utils.DateUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.TipToast;
import arz.comone.widget.SmartToolbar;
import arz.comone.widget.ZoomTextureView;

import cn.fuego.uush.R;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.android.apps.muzei.render.GLTextureView;
import com.tony.sharklibrary.entrance.SharkHeader;
import com.tony.sharklibrary.entrance.SharkLibrary;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LocalVideoPlayActivity extends BaseActivtiy implements TextureView.SurfaceTextureListener
        , SharkHeader.IOnSurfaceReadyCallback, SharkHeader.ISharkLibStatus {

    /**
     * Set from the album item in initViews and parsed as a Uri in startPlayVideo.
     */
    private String videoPath;
    private AlbumJson albumVideo;
    private SmartToolbar smartToolbar;

    /**
     * A non-empty value sends playback down the fisheye path and is the key for the stored
     * distortion lookup.
     */
    private String deviceFishID;
    /**
     * Used with deviceFishID to find stored distortion parameters for this device.
     */
    private String devicdID;
    private boolean isFishDevice;

    /**
     * Surface the player draws into, attached in onPrepared, so it must be set before preparation
     * finishes.
     */
    private Surface mSurface;
    /**
     * Null after releaseIJK; onSurfaceTextureAvailable creates a new one in that case.
     */
    private IjkMediaPlayer ijkMediaPlayer;
    private ZoomTextureView textureView;
    private ImageView playVideoBtnIV;
    private SeekBar videoProgressSB;
    private TextView videoProgressTV;
    private TextView videoTotalLengthTV;
    private TextView videoEventTimeTV;
    private GLTextureView glTextureView;
    private SharkLibrary sharkLibrary;

    /**
     * Created lazily in onPrepared and set to null when cancelled, because a cancelled Timer
     * cannot schedule new tasks.
     */
    private Timer progressTimer;
    /**
     * Tracks the orientation last requested by the full-screen button, not the device's actual
     * orientation.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;


    /**
     * Stores the album item under "select_album", the same key initRes reads back.
     */
    public static void jump(Context context, AlbumJson albumJson) {
        Intent intent = new Intent();
        intent.setClass(context, LocalVideoPlayActivity.class);
        intent.putExtra("select_album", albumJson);
        context.startActivity(intent);
    }

    /**
     * isFishDevice becomes true only when the fish ID is neither null nor empty; both button IDs
     * added here are the ones onClick handles.
     */
    @Override
    public void initRes() {
        activityRes.setAvtivityView(R.layout.media_preview_video_aty);
        albumVideo = (AlbumJson) getIntent().getSerializableExtra("select_album");
        if (albumVideo != null) {
            activityRes.setName(albumVideo.getDevice_name());
            deviceFishID = albumVideo.getDeviceFishID();
            devicdID = albumVideo.getDevice_id();
            isFishDevice = !TextUtils.isEmpty(deviceFishID);
            Llog.debug("视频信息：" + albumVideo.toString());
        }
        activityRes.getButtonIDList().add(R.id.local_video_play_btn_iv);
        activityRes.getButtonIDList().add(R.id.local_video_share_wechat_btn);
    }

    /**
     * initIJK runs before initViews because the surface callbacks set up there lead to
     * startPlayVideo, which uses the player without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkExternalStorageState();
        initIJK();

        initViews();
    }

    /**
     * Only shows a toast; setup and playback continue even when storage is not mounted.
     */
    public void checkExternalStorageState() {
        String externalStorageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            TipToast.show(this, getString(R.string.media_play_tip_external_storage_state_error));
        }
    }


    /**
     * Expects albumVideo to be non-null, since the first lines here read from it directly.
     */
    private void initViews() {
        videoEventTimeTV = (TextView) findViewById(R.id.local_video_play_save_time_text_view);
        videoEventTimeTV.setText(albumVideo.getAlbum_date() + "  " + albumVideo.getAlbum_time());

        videoPath = albumVideo.getVideoPath();
        Llog.debug("视频路径: " + videoPath);

        playVideoBtnIV = (ImageView) findViewById(R.id.local_video_play_btn_iv);
        smartToolbar = (SmartToolbar) findViewById(R.id.local_video_play_smart_toolbar);
        smartToolbar.setFishDeviceType(isFishDevice);

        View cloudDownloadIV = findViewById(R.id.local_video_play_cloud_download_icon_iv);
        if (albumVideo.isCloudVideo()) {
            cloudDownloadIV.setVisibility(View.VISIBLE);
        } else {
            cloudDownloadIV.setVisibility(View.GONE);
        }

        videoProgressSB = (SeekBar) findViewById(R.id.local_video_play_progress_seek_bar);
        videoProgressTV = (TextView) findViewById(R.id.local_video_play_progress_tv);
        videoTotalLengthTV = (TextView) findViewById(R.id.local_video_play_total_length_tv);

        ImageView fullScreenBtn = (ImageView) findViewById(R.id.local_video_play_full_screen_btn);
        fullScreenBtn.setOnClickListener(this);

        // Fisheye branch: the zoomable texture view and the full-screen button are hidden and the
        // GL view takes their place.
        if (isFishDevice) {
            Llog.info("全景视频, fish_id: " + deviceFishID);
            smartToolbar.setOnEventListener(new SmartToolbar.OnEventListener() {
                @Override
                public void onSharkEvent(SharkHeader.SharkStatusType sharkStatus) {
                    if (sharkLibrary != null) {
                        sharkLibrary.dealCommand(sharkStatus, LocalVideoPlayActivity.this);
                    }
                }

                @Override
                public void onDefinitionEvent(Definition definition) {
                }
            });
            fullScreenBtn.setVisibility(View.GONE);
            findViewById(R.id.local_video_play_texture_view).setVisibility(View.GONE);

            // Fall back to default distortion parameters when none are stored for this device
            DistortionBean distortionBean = DDbUtils.findDistortion(devicdID, deviceFishID);
            glTextureView = (GLTextureView) findViewById(R.id.local_video_play_gl_texture_view);
            glTextureView.setVisibility(View.VISIBLE);
            sharkLibrary = SharkLibrary.initForVideo(this, distortionBean != null
                    ? distortionBean.getParam_content()
                    : "1280.0f,960.0f,778.0f,566.667f,482.333f,-4.046936984616534f,0.000019850264933f,-0.000000051134350f,0.000000000095768f",
                    R.id.local_video_play_gl_texture_view, true);
            sharkLibrary.dealCommand(SharkHeader.SharkStatusType.StatusIInstallOnTop, this);
            // The activity's own onResume calls this again once onCreate returns.
            sharkLibrary.onResume(this);

        } else {
            // Playback on this path starts only when the texture view reports its SurfaceTexture
            // as available.
            smartToolbar.setVisibility(View.GONE);
            textureView = (ZoomTextureView) findViewById(R.id.local_video_play_texture_view);
            textureView.setSurfaceTextureListener(this);

        }

    }

    /**
     * The panorama library reports its current mode here so the toolbar can show matching
     * controls.
     */
    @Override
    public void onSharkStatus(SharkHeader.SharkStatusType sharkStatusType) {
        smartToolbar.refreshSharkUI(sharkStatusType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Llog.debug("******** 本地录像播放界面onResume ***********");
        if (sharkLibrary != null) {
            sharkLibrary.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sharkLibrary != null) {
            sharkLibrary.onPause(this);
        }
    }

    /**
     * The library may call this off the main thread, so starting playback is handed to the UI
     * thread, where the views are updated.
     */
    @Override
    public void onSurfaceReady(Surface surface) {
        Llog.debug("全景库的surface is ready");
        this.mSurface = surface;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startPlayVideo();
            }
        });
    }

    /**
     * The full-screen case flips between portrait and landscape requests: starting in portrait,
     * the first tap asks for landscape and the second asks for portrait again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_video_play_btn_iv:
                startPlayVideo();
                break;

            case R.id.local_video_play_full_screen_btn:
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mOrientation = Configuration.ORIENTATION_LANDSCAPE;
                    Llog.debug("开始全屏");
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mOrientation = Configuration.ORIENTATION_PORTRAIT;
                    Llog.debug("退出全屏");
                }
                break;

            case R.id.local_video_share_wechat_btn:
                shareVideoTest();
                break;

        }
    }


    /**
     * The timer is stopped first so no more progress ticks are queued; the handler also skips
     * ticks once the player is null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopProgressTimer();

        releaseIJK();

        if (sharkLibrary != null) {
            sharkLibrary.release();
        }

    }

    /**
     * If the surface was destroyed earlier, releaseIJK left the player null, so a new player is
     * built and playback restarts from the beginning.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        if (ijkMediaPlayer == null) {
            initIJK();
        }
        startPlayVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Llog.debug("onSurfaceTextureSizeChanged: " + width + "x" + height);
    }

    /**
     * Returning false tells the TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopProgressTimer();
        releaseIJK();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }


    // ************************************** 播放器相关 ***************************************

    private void stopIJKPlay() {
        Llog.waring("停止播放云视频，准备切换播放地址");
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.pause();
            ijkMediaPlayer.stop();
            ijkMediaPlayer.reset();
        }
    }

    /**
     * Pause and stop run only while playing; reset, detaching the surface and release always run,
     * and the field is cleared so later checks see no player.
     */
    private void releaseIJK() {
        Llog.waring("释放IJK");
        if (ijkMediaPlayer != null) {
            if (ijkMediaPlayer.isPlaying()) {
                Llog.debug("暂停ijk");
                ijkMediaPlayer.pause();
                Llog.debug("停止ijk");
                ijkMediaPlayer.stop();
            }
            ijkMediaPlayer.reset();
            ijkMediaPlayer.setSurface(null);
            ijkMediaPlayer.release();
            ijkMediaPlayer = null;
        }

    }


    /**
     * Turns on MediaCodec hardware decoding with auto-rotation, an RV32 overlay, frame dropping
     * and a codec loop-filter skip, then registers the prepared, size, error and completion
     * listeners.
     */
    private void initIJK() {
        ijkMediaPlayer = new IjkMediaPlayer();
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 60);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

        ijkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                Llog.waring("ijk is ready");
                // Duration is in milliseconds and so is the seek bar range: a 95000 ms video gives
                // a max of 95000, and a tick at 47500 ms puts the thumb halfway.
                long videoDuraMills = ijkMediaPlayer.getDuration();
                videoTotalLengthTV.setText(DateUtil.mills2StringUTC(videoDuraMills, "mm:ss"));
                videoProgressSB.setMax((int) videoDuraMills);
                Llog.waring("本地视频时长(秒)：" + (videoDuraMills / 1000));
                ijkMediaPlayer.setSurface(mSurface);
                playVideoBtnIV.setVisibility(View.GONE);
                // An existing timer is reused, and each prepare schedules another task that runs
                // at once and then every 200 ms.
                if (progressTimer == null) {
                    progressTimer = new Timer();
                }
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer task runs on the timer's own thread, so it only posts a
                        // message; the Handler does the view updates on the thread it was created
                        // on.
                        videoProgressHandler.sendEmptyMessage(0x1357);
                    }
                }, 0, 200);

            }

        });

        ijkMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
                Llog.waring("ijk video size changed, width=" + width + " ,height=" + height);
                // Only the plain path has a ZoomTextureView; on the fisheye path textureView is
                // null.
                if (!isFishDevice) {
                    textureView.adjustAspectRatio(width, height);
                }
            }
        });
        ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                String error = "Play Error what=" + what + "  ,extra=" + extra;
                Llog.error("播放器错误, " + error);
                TipToast.show(LocalVideoPlayActivity.this, getString(R.string.replay_cloud_tip_play_error));
                // A playback error shows the same toast as a failed setDataSource in
                // startPlayVideo.
                return true;
            }
        });

        ijkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Resets the progress display to zero and shows the play button again, so a tap
                // restarts playback through startPlayVideo.
                Llog.waring("云视频播放完毕。");
                stopProgressTimer();
                videoProgressTV.setText("00:00");
                videoProgressSB.setProgress(0);
                playVideoBtnIV.setVisibility(View.VISIBLE);
            }
        });

    }


    /**
     * Created as a field on the main thread, so it handles messages there; any message code other
     * than the timer's is ignored.
     */
    private Handler videoProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x1357) {
                // The player can be released between a tick being posted and being handled, so a
                // null player skips the update.
                if (ijkMediaPlayer != null) {
                    videoProgressTV.setText(DateUtil.mills2StringUTC(ijkMediaPlayer.getCurrentPosition(), "mm:ss"));
                    videoProgressSB.setProgress((int) ijkMediaPlayer.getCurrentPosition());
                }
            }
        }
    };

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Resets the player first so it can be called again and again, from the play button and from
     * both surface callbacks.
     */
    private void startPlayVideo() {
        stopIJKPlay();
        Llog.waring("开始播放视频   url：" + videoPath);
        Uri uri = Uri.parse(videoPath);
        if (uri != null) {
            try {
                // The protocol whitelist is a format option, so it is set before the data source
                // it applies to.
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "crypto,file,http,https,tcp,tls,udp");
                ijkMediaPlayer.setDataSource(uri.toString());
                ijkMediaPlayer.prepareAsync();
                ijkMediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                TipToast.show(this, getString(R.string.replay_cloud_tip_play_error));
            }
        }
    }

    /**
     * Does nothing without an album item; otherwise sends the video file, with the item's picture
     * as its image, through ShareSDK's WeChat platform using share type 8.
     */
    private void shareVideoTest() {
        if (albumVideo != null) {
            Llog.debug("分享视频到微信");
            Platform.ShareParams params = new Platform.ShareParams();
            params.setText("setText");
            params.setImagePath(albumVideo.getPicPath());
            params.setFilePath(albumVideo.getVideoPath());
            params.setShareType(8);
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
            wechat.share(params);
        }

    }

}
