package arz.comone.ui.play;

import android.os.Handler;

/**
 * 播放画面数据的视频准备完毕后，回调
 */
public class VideoReadyCallback extends Handler {
	
}
