/*
 * Shows a popup below a view with a screenshot preview, a share link and a close button. One
 * lazily created singleton holds the current window, so each show replaces any window still open.
 * show inflates new content and wires both buttons to dismiss the window. It then loads the image
 * with Glide and anchors the window under parent. The dismiss listener resets the field, which is
 * how the next show finds no open window.
 */
package arz.comone.ui.play;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import arz.comone.ui.album.MediaPSActivity;
import arz.comone.utils.Llog;
import arz.comone.utils.MobShare;

import cn.fuego.uush.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 截屏后，底部的截屏提示弹出窗口
 * 
 *
 */
public class ScreenShotThenPopUtil {
	/**
	 * The window now shown, or null once it is dismissed. Both click listeners read this field at
	 * click time.
	 */
	private PopupWindow popWindow = null;
	private static ScreenShotThenPopUtil instance;

	private ScreenShotThenPopUtil() {

	}

	@Deprecated
	private ScreenShotThenPopUtil(Activity ay) {
	}

	@Deprecated
	public static synchronized ScreenShotThenPopUtil getInstance(Activity ay) {
		if (instance == null) {
			instance = new ScreenShotThenPopUtil(ay);
		}

		return instance;
	}

	public static synchronized ScreenShotThenPopUtil getInstance() {
		if (instance == null) {
			instance = new ScreenShotThenPopUtil();
		}

		return instance;
	}

	@Deprecated
	public void show(final String path, View parent, int xOff, int yOff) {
		Llog.debug("废弃的方法，aty 取自 parent");
		// The popup is shown over parent, so parent's activity inflates it.
		show((Activity) parent.getContext(), path, 0, parent, xOff, yOff);
	}

	/**
	 * picType decides what the share link does. xOff and yOff shift the window from parent's
	 * lower-left corner.
	 */
	public void show(final Activity aty, final String path, final int picType, View parent, int xOff, int yOff) {
		View contentView = LayoutInflater.from(aty).inflate(R.layout.live_play_screen_shot_pop_window, null);
		ImageView img = (ImageView) contentView.findViewById(R.id.capture_img);

		Llog.debug("图片文件路径：" + path);
		TextView shareTV = (TextView) contentView.findViewById(R.id.shot_pic_pop_win_then_share_btn_tv);
		shareTV.setText(
				Html.fromHtml("<u>" + aty.getString(R.string.live_play_shot_tip_share_pic_right_now) + "</u>"));
		shareTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Llog.debug("点击了立即分享");
				popWindow.dismiss();

				// PIC_TYPE_FISH shares the path returned by componeFishPicture. Any other type opens
				// MediaPSActivity and finishes the calling activity.
				if (picType == MediaPSActivity.PIC_TYPE_FISH) {
					String p = MediaPSActivity.componeFishPicture(path);
					MobShare.mobSharePic(aty, p);
				} else {
					MediaPSActivity.jump(aty, path, picType);
					aty.finish();
				}
			}
		});


		ImageView closeBtn = (ImageView) contentView.findViewById(R.id.shot_pic_pop_win_close_btn_iv);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Llog.debug("点击了关闭按钮");
				popWindow.dismiss();
			}
		});

		// Any open window is dismissed first, and its dismiss listener clears the field. A new
		// window is then built from the freshly inflated content.
		if (popWindow != null) {
			popWindow.dismiss();
		}
		// The final true makes the window focusable, so it gets key events such as back.
		popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Skipping both caches makes Glide read the file at path every time, so a new capture
		// saved to the same path is not shown stale.
		Glide.with(aty).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
				.placeholder(R.drawable.camera_list_no_pic_normal)
		.into(img);

		popWindow.setTouchable(true);
		popWindow.setOutsideTouchable(true);

		// 要为popWindow设置一个背景才有效
		popWindow.setBackgroundDrawable(new BitmapDrawable());

		// 设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
        popWindow.showAsDropDown(parent, xOff, yOff);

		// dismiss runs this listener, so the field is null whenever no window is open.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				popWindow = null;
			}
		});
	}

}
