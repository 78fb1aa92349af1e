/*
 * Loads a picture from a file path and lets the user pick one of four GPU filter variants or the
 * original, plus a news, movie or no template, then shows the composed result and shares it. The
 * four filter variants are computed on a background thread. Tapping the thumbnails is only enabled
 * after the handler receives the completion message. Every click, template change or returned
 * caption sets waitingPic and/or psType, then calls compoundPicture. It draws the template border
 * and captions over a copy of waitingPic into resultBitmap, which gotoShare saves and shares. A
 * static path builds the fish picture separately: it crops the photo to a centred square, paints
 * it as a circle on a preset background, overlays a border and saves it to the cache directory.
 */
package arz.comone.ui.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import arz.comone.AppComOne;
import arz.comone.base.BaseActivtiy;
import arz.comone.utils.DateUtil;
import arz.comone.utils.FileUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.MobShare;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;

/**
 * 传入srcPicTYpe如果 等于2，就是美化用于钓鱼情况，直接在预设背景的下方剪切圆形 铺上预设的边框，保存后即发送到对应的分享界面即可。
 */
public class MediaPSActivity extends BaseActivtiy implements CompoundButton.OnCheckedChangeListener {

    // 操作完成的美化图，用于预览和分享
    private Bitmap resultBitmap;

    /**
     * Current base image for composing: srcBitmap or one of the four filtered bitmaps, replaced by
     * thumbnail clicks.
     */
    private Bitmap waitingPic;
    /**
     * Dimensions of the decoded original, used by drawRect and both caption methods to scale
     * borders, band heights and text sizes.
     */
    private int srcWidth, srcHeight;
    /**
     * Single GPUImage instance reused by makeFilterEffect, so the four filters are applied one
     * after another on the worker thread.
     */
    private GPUImage gpuImage;

    //新闻时间 右侧 新闻内容 边框
    private Bitmap newsBorderBitmap;
    //电影左右黑边，中间透明边框
    private Bitmap movieBorderBitmap;
    //文字画笔
    private Paint textPaint;

    /**
     * Non-null only while the caption-button blinking is running; the null check in
     * startTipInputCaption keeps a second timer from being scheduled.
     */
    private Timer timer;

    /**
     * Template values stored in psType; compoundPicture treats any value other than NONE and NEWS
     * as the movie template.
     */
    public static final int PS_TYPE_NONE = 0;
    public static final int PS_TYPE_NEWS = 1;
    public static final int PS_TYPE_MOVIE = 2;
    //美化类型
    private int psType = PS_TYPE_NONE;

    // 照片类型
    // 钓鱼 比较特殊，只需要得到照片，进行 照片切边合成，弹入分享界面即可
    public static final int PIC_TYPE_UN_KNOWN = 0;
    /**
     * Values passed as the srcPicType extra; initRes falls back to PIC_TYPE_UN_KNOWN when the
     * extra is absent.
     */
    public static final int PIC_TYPE_NORMAL = 1;
    public static final int PIC_TYPE_FISH = 2;

    /**
     * 预览合成结果
     */
    private ImageView previewIV;
    /**
     * 添加字幕提示按钮
     */
    private View addCaptionBtn;

    /**
     * Template selectors; each reports to onCheckedChanged, which sets psType.
     */
    private RadioButton newsRB, movieRB, srcRB;
    /**
     * Thumbnails showing the original and the four filter results; they only get click listeners
     * once filtering is done.
     */
    private CircleImageView srcCIV, firstCIV, secondCIV, thirdCIV, fourthCIV;

    /**
     * Original bitmap and its four filtered versions; the filtered ones are written on the worker
     * thread and read on the main thread after message 273.
     */
    private Bitmap srcBitmap, firstBitmap, secondBitmap, thirdBitmap, fourthBitmap;

    /**
     * Captions kept separately per template, so switching between news and movie keeps each
     * template's text.
     */
    private CaptionObj newsCaptionObj, movieCaptionObj;


    /**
     * @param context
     * @param picPath 要美化的图片路径
     * @deprecated 默认按 PIC_TYPE_NORMAL 跳转
     */
    @Deprecated
    public static void jump(Context context, String picPath) {
        jump(context, picPath, PIC_TYPE_NORMAL);
    }

    /**
     * @param context
     * @param picPath 要美化的图片路径
     * @param picType 图片类型
     */
    public static void jump(Context context, String picPath, int picType) {
        Intent intent = new Intent();
        intent.setClass(context, MediaPSActivity.class);
        // The extra keys set here must match the ones initRes reads back.
        intent.putExtra("srcPicPath", picPath);
        intent.putExtra("srcPicType", picType);
        context.startActivity(intent);
    }

    /**
     * 正常携带的美化图片
     */
    private String srcPicPath;

    /**
     * 美化图片的来源类型， 这张图是用来干嘛的
     */
    private int pictureType;


    @Override
    public void initRes() {
        Intent intent = getIntent();
        srcPicPath = intent.getStringExtra("srcPicPath");
        // A missing type yields PIC_TYPE_UN_KNOWN, which takes the normal editing path below.
        pictureType = intent.getIntExtra("srcPicType", PIC_TYPE_UN_KNOWN);
        Llog.debug("美化界面接收的图片路径：" + srcPicPath);

        // 钓鱼图片直接合成并分享
       if (pictureType == PIC_TYPE_FISH)
       {
           // For the fish type, the composed picture is saved and handed to sharing right away;
           // execution then continues into the normal layout setup.
           String sharePicPath = componeFishPicture(srcPicPath);
           MobShare.mobSharePic(this, sharePicPath);
       }

        setContentView(R.layout.media_ps_main_aty);
        //设置标题栏
        activityRes.setName(getString(R.string.media_ps_main_aty_title));
        //分享按钮
        activityRes.getButtonIDList().add(Integer.valueOf(R.id.media_ps_share_btn));
        //添加字幕按钮
        activityRes.getButtonIDList().add(Integer.valueOf(R.id.media_ps_add_text_news_layout_btn));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 保存预览图标
        previewIV = (ImageView) findViewById(R.id.media_ps_result_iv);


        //添加字幕提示按钮
        addCaptionBtn = findViewById(R.id.media_ps_add_caption_btn);

        // All three selectors share this activity as listener, so selecting any of them recomposes
        // the preview.
        newsRB = (RadioButton) findViewById(R.id.media_ps_type_news_rb);
        movieRB = (RadioButton) findViewById(R.id.media_ps_type_movie_rb);
        srcRB = (RadioButton) findViewById(R.id.media_ps_type_src_rb);
        newsRB.setOnCheckedChangeListener(this);
        movieRB.setOnCheckedChangeListener(this);
        srcRB.setOnCheckedChangeListener(this);

        srcCIV = (CircleImageView) findViewById(R.id.mdeia_ps_orieginal_btn);
        firstCIV = (CircleImageView) findViewById(R.id.mdeia_ps_filter1_btn);
        secondCIV = (CircleImageView) findViewById(R.id.mdeia_ps_filter2_btn);
        thirdCIV = (CircleImageView) findViewById(R.id.mdeia_ps_filter3_btn);
        fourthCIV = (CircleImageView) findViewById(R.id.mdeia_ps_filter4_btn);


        // The same bitmap object is also the initial waitingPic, which gotoShare compares by
        // reference to detect the unmodified original.
        srcBitmap = BitmapFactory.decodeFile(srcPicPath);
        //标记为等待 合成模版的图片
        waitingPic = srcBitmap;
        srcWidth = srcBitmap.getWidth();
        srcHeight = srcBitmap.getHeight();
        Llog.debug("原图尺寸:" + srcWidth + "x" + srcHeight);

        // Border images are decoded once here and scaled onto the canvas at draw time by drawRect.
        newsBorderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.media_ps_border_news);
        movieBorderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.media_ps_border_movie);

        // One Paint is shared by both caption methods, each of which resets size, typeface and
        // colour before drawing.
        textPaint = new Paint();

        gpuImage = new GPUImage(this);

        //设置 新闻 模版按钮选中
        newsRB.setChecked(true);

        /**
         * 先载入 原图
         */
        srcCIV.setImageBitmap(srcBitmap);
        // Until filtering finishes, every thumbnail shows the unfiltered original.
        firstCIV.setImageBitmap(srcBitmap);
        secondCIV.setImageBitmap(srcBitmap);
        thirdCIV.setImageBitmap(srcBitmap);
        fourthCIV.setImageBitmap(srcBitmap);

        //开始每秒闪烁提示添加字幕按钮
        startTipInputCaption();

        //在runnable 里面干一些耗时的滤镜处理，4种滤镜。
        //最后加载 滤镜处理完成的图片。
        busyingNoBack(null);
        // Filtering runs off the main thread; results come back only through filterHandler message
        // 273, which also ends the busy state started just above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Llog.debug("初始化滤镜");
                firstBitmap = makeFilterEffect(new GPUImageEmbossFilter());
                secondBitmap = makeFilterEffect(new GPUImageSepiaFilter());
                thirdBitmap = makeFilterEffect(new GPUImageGrayscaleFilter());
                fourthBitmap = makeFilterEffect(new GPUImageSketchFilter());
                // 滤镜初始化完成
                filterHandler.sendEmptyMessage(273);
            }
        }).start();
    }

    /**
     * Schedules a task every 1000 ms, starting immediately. The task runs on the Timer thread, so
     * it only posts message 546. The handler then toggles the button's visibility on the main
     * thread.
     */
    private void startTipInputCaption() {

        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 切换添加字幕按钮的显示
                    filterHandler.sendEmptyMessage(546);
                }
            }, 0, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and removing queued 546 messages stops the blink from touching
        // views after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        filterHandler.removeMessages(546);
        super.onDestroy();
    }

    /**
     * Unlike onDestroy, this also hides the caption button, so it stays invisible rather than
     * frozen mid-blink.
     */
    private void stopTipInputCaption() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        addCaptionBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked callbacks are ignored, so one selection composes the picture once, not once
        // per button whose state changed.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.media_ps_type_movie_rb: {
                    Llog.debug("选择电影模版");
                    psType = PS_TYPE_MOVIE;
                    break;
                }
                case R.id.media_ps_type_news_rb: {
                    Llog.debug("选择新闻模版");
                    psType = PS_TYPE_NEWS;
                    break;
                }
                case R.id.media_ps_type_src_rb: {
                    Llog.debug("选择没有模版");
                    psType = PS_TYPE_NONE;
                    break;
                }
            }
            //不管真么样，处理一次合成图片
            compoundPicture();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return carries a caption. A null caption leaves both stored captions
        // and the preview unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 当判断是 输入完成 返回的数据
                case CaptionActivity.REQUEST_CODE_CAPTION: {
                    CaptionObj captionObj = (CaptionObj) data.getSerializableExtra("caption");
                    Llog.debug("返回字幕文本了：" + captionObj);
                    if (captionObj != null) {
                        //按当前模版类型保存字幕
                        if (psType == PS_TYPE_NEWS) {
                            // The caption goes to whichever template is active now. If psType is
                            // NONE, it is discarded, but the picture is still recomposed.
                            newsCaptionObj = captionObj;
                        } else if (psType == PS_TYPE_MOVIE) {
                            movieCaptionObj = captionObj;
                        }
                        //经过设置后，合成图片
                        compoundPicture();
                    }
                }
                break;
            }
        }
    }

    /**
     * 待分享图片的路径，原图或合成后的图
     */
    private String waitSharePicPath;

    /**
     * Shares either the original file path or a freshly saved copy of resultBitmap. The saved name
     * uses the current millisecond time, so repeated shares create separate cache files.
     */
    private void gotoShare() {
        /**
         * 如果是原图 并且没有模版 那么 不用 保存 图片
         * 把srcPath 分享出去 就行了。
         */
        if (psType == PS_TYPE_NONE && waitingPic == srcBitmap) {
            // Reference equality holds only while the original thumbnail is selected and no
            // template is active. In that case resultBitmap is the original itself, so saving a
            // copy would add nothing.
            Llog.debug("分享原图 并 没有模版，所以不需要保存，就把最开始的srcPicPath分享除去即可。");
            waitSharePicPath = srcPicPath;
        } else {
            String pictureName = "Shared_PIC_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            String fullPath = AppCache.getInstance().getCachePath() + File.separator + pictureName;
            // resultBitmap is whatever compoundPicture last produced, so it already includes the
            // current filter, border and captions.
            File picFile = FileUtil.savePicture(resultBitmap, fullPath);
            waitSharePicPath = picFile.getAbsolutePath();
        }
        MobShare.mobSharePic(MediaPSActivity.this, waitSharePicPath);
    }

    @Override
    public void onClick(View v) {
        // The caption and share buttons return directly. Thumbnail cases fall through to
        // compoundPicture after setting waitingPic, and so does any other id.
        switch (v.getId()) {
            //增加文字 扩展功能
            case R.id.media_ps_add_text_news_layout_btn: {
                Llog.debug("添加字幕");
                // 根据当前模版类型打开字幕输入界面
                CaptionActivity.jump(MediaPSActivity.this,psType);
                return;
            }

            //底部分享 按钮
            case R.id.media_ps_share_btn: {
                Llog.debug("美化界面的分享按钮");
                gotoShare();
                return;
            }

            //底部4个滤镜图按钮和一个原图按钮
            case R.id.mdeia_ps_filter1_btn:
                Llog.debug("美化界面的 滤镜1 按钮");
                // These bitmaps are non-null here, because thumbnail listeners are only attached
                // after the worker thread filled all four.
                waitingPic = firstBitmap;
                break;
            case R.id.mdeia_ps_filter2_btn:
                Llog.debug("美化界面的 滤镜2 按钮");
                waitingPic = secondBitmap;
                break;
            case R.id.mdeia_ps_filter3_btn:
                Llog.debug("美化界面的 滤镜3 按钮");
                waitingPic = thirdBitmap;
                break;
            case R.id.mdeia_ps_filter4_btn:
                Llog.debug("美化界面的 滤镜4 按钮");
                waitingPic = fourthBitmap;
                break;
            case R.id.mdeia_ps_orieginal_btn: {
                Llog.debug("美化界面的 原图 按钮");
                waitingPic = srcBitmap;
                break;
            }
        }

        //先设置 这次的 waitingPic
        //再 合成
        compoundPicture();
    }

    /**
     * 根据原始图片 和 psType 将原图合成成为 resultBitmap，已经显示在屏幕上 ，用于分享
     * 主要是针对 滤镜合成后的图片 再增加 画框和叠加字幕的 合成操作。
     *
     * @return 返回合成的结果
     */
    private Bitmap compoundPicture() {
        // With a template, a new bitmap the size of waitingPic is created and drawn on, so the
        // filtered source bitmap is never modified.
        if (psType != PS_TYPE_NONE) {
            //选了模版就开始闪烁提示添加字幕
            this.startTipInputCaption();
            int srcWidth = waitingPic.getWidth();
            int srcHeight = waitingPic.getHeight();
            Bitmap resultBm = Bitmap.createBitmap(srcWidth, srcHeight, waitingPic.getConfig());
            Canvas canvas = new Canvas(resultBm);
            // Order matters: base image first, then border, then caption text, so text lands on
            // top of the border.
            canvas.drawBitmap(waitingPic, new Matrix(), null);

            if (psType == PS_TYPE_NEWS) {
                //新闻 画出边框
                drawRect(newsBorderBitmap, canvas);
                //画时间和新闻字幕文本
                drawNewsCaption(newsCaptionObj, canvas);
            } else {
                //电影画框 只有黑边
                drawRect(movieBorderBitmap, canvas);
                //如果有文字值，画底部的字幕
                drawMovieCaption(movieCaptionObj, canvas);
            }
            resultBitmap = resultBm;
            previewIV.setImageBitmap(resultBitmap);
        } else {
            ///没有模版类型，不需要添加字幕 按钮
            this.stopTipInputCaption();

            // Without a template, no copy is made; resultBitmap and waitingPic are the same
            // object.
            resultBitmap = waitingPic;
            previewIV.setImageBitmap(waitingPic);
        }
        return resultBitmap;
    }

    /**
     * 在新闻和视频模版的情况 处理画面表面时候存在的 画框。
     */
    private void drawRect(Bitmap borderBm, Canvas canvas) {
        // Stretches the whole border image over a rectangle of the original's width and height,
        // starting at the top-left corner.
        Rect srcRect = new Rect(0, 0, borderBm.getWidth(), borderBm.getHeight());
        Rect dstRect = new Rect(0, 0, srcWidth, srcHeight);
        canvas.drawBitmap(borderBm, srcRect, dstRect, null);
    }

    /**
     * 处理新闻模版的情况下的字幕合成
     *
     * @param caption
     * @param canvas
     */
    private void drawNewsCaption(CaptionObj caption, Canvas canvas) {
        // Sizes scale with the picture. For a 1080x587 original, the bottom band is 55*587/587 =
        // 55 px tall and the time box is 143*1080/1080 = 143 px wide. The time text is 35/600*587
        // ≈ 34.2 px.
        int bgTimeAndTextH = 55 * srcHeight / 587;
        int bgTimeW = 143 * srcWidth / 1080;
        float timeSize = 35 / 600f * srcHeight;
        float contentSize = 50 / 720f * srcHeight;

        Llog.debug("计算后的文字大小.时间大小：" + timeSize + "; 字幕大小：" + contentSize);

        //新闻 左下角画 当前时间
        String currentTimeStr = DateUtil.DateToStringDefaultTimeZone(new Date(), "HH:mm");
        textPaint.setTextSize(timeSize);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float timeStrWidth = textPaint.measureText(currentTimeStr);
        // Baseline offset within the band: half the band (integer, 55/2 = 27), minus descent, plus
        // half the full font height. Adding srcHeight - band moves it into the bottom band of the
        // picture.
        float textBaselineY = (bgTimeAndTextH / 2 - fm.descent) + (fm.bottom - fm.top) / 2f;
        // The time string is centred horizontally inside the left time box of width bgTimeW.
        canvas.drawText(currentTimeStr, (bgTimeW - timeStrWidth) / 2f, (srcHeight + textBaselineY) - bgTimeAndTextH, textPaint);

        //时间右侧画 新闻字幕

        //不为空的情况下
        if (caption != null && !TextUtils.isEmpty(caption.getCnCaption())) {
            // Caption text shares the time's baseline and starts 10 px right of the time box. It
            // is not clipped or wrapped, so long text can run past the right edge.
            textPaint.setTextSize(contentSize);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(caption.getCnCaption(), bgTimeW + 10, (srcHeight + textBaselineY) - bgTimeAndTextH, textPaint);
        }
    }

    /**
     * 处理电影画面的表面。文字覆盖。怎么排列在新闻模版的基础上进行修改。
     *
     * @param caption
     * @param canvas
     */
    private void drawMovieCaption(CaptionObj caption, Canvas canvas) {
        // Height of the bottom black band, scaled from 72 px at 607 px high. For example, a 1214
        // px tall original gives 144 px.
        int blackHeight = 72 * srcHeight / 607;
        float enCaptionSize = 40 / 720f * srcHeight;
        float cnCaptionSize = 45 / 720f * srcHeight;


        Llog.debug("计算后的文字大小.时间大小：" + enCaptionSize + "; 字幕大小：" + cnCaptionSize);
        // With no caption object, only the border is drawn. If one is present, both its English
        // and Chinese texts are drawn.
        if (caption != null) {
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);


            textPaint.setTextSize(enCaptionSize);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float enCaptionWidth = textPaint.measureText(caption.getEnCaption());
            float enCaptionHeight = fm.descent - fm.ascent;
            // The top of the text box is converted to a baseline. Box height (descent - ascent)
            // minus bottom is added to the box's top edge.
            float enOffY = enCaptionHeight - fm.bottom;
            // The English line sits directly above the black band, centred horizontally across the
            // original's width.
            canvas.drawText(caption.getEnCaption(), (srcWidth - enCaptionWidth) / 2, (srcHeight - blackHeight - enCaptionHeight) + enOffY, textPaint);

            textPaint.setTextSize(cnCaptionSize);
            fm = textPaint.getFontMetrics();
            float cnCaptionWidth = textPaint.measureText(caption.getCnCaption());
            float cnCaptionHeight = fm.descent - fm.ascent;
            float cnOffY = cnCaptionHeight - fm.bottom;
            // The Chinese line is stacked above the English line, using the English line's box
            // height to move up, and is also centred.
            canvas.drawText(caption.getCnCaption(), (srcWidth - cnCaptionWidth) / 2, (srcHeight - blackHeight - enCaptionHeight - cnCaptionHeight) + cnOffY, textPaint);
        }
    }

    /**
     * 对srcBitmap 应用指定滤镜
     */
    private Bitmap makeFilterEffect(GPUImageFilter gpuImageFilter) {
        // Uses srcBitmap each time, so every filter is applied to the original rather than to the
        // previous filter's result.
        gpuImage.setImage(srcBitmap);
        gpuImage.setFilter(gpuImageFilter);
        return gpuImage.getBitmapWithFilterApplied();
    }

    /**
     * 滤镜初始化完成和字幕提示的消息处理
     */
    private Handler filterHandler = new Handler() {
        // Runs on the thread that created the handler, the activity's main thread. This lets the
        // worker thread and the timer touch views only through these messages.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 滤镜初始化完成
                case 273: {
                    Llog.debug("初始化完成");
                    // Ends the busy state set before the worker thread started, then swaps the
                    // placeholder thumbnails for the filter results.
                    busyFinish();

                    srcCIV.setImageBitmap(srcBitmap);

                    firstCIV.setImageBitmap(firstBitmap);
                    secondCIV.setImageBitmap(secondBitmap);
                    thirdCIV.setImageBitmap(thirdBitmap);
                    fourthCIV.setImageBitmap(fourthBitmap);

                    // Listeners are attached only now, so a thumbnail tap can never pick a filter
                    // bitmap that is still null.
                    srcCIV.setOnClickListener(MediaPSActivity.this);
                    firstCIV.setOnClickListener(MediaPSActivity.this);
                    secondCIV.setOnClickListener(MediaPSActivity.this);
                    thirdCIV.setOnClickListener(MediaPSActivity.this);
                    fourthCIV.setOnClickListener(MediaPSActivity.this);
                }
                break;
                //定时切换添加字幕按钮的显示，形成闪烁提示
                case 546: {
                    // Each 546 message flips visibility, so at one message per second the button
                    // shows for a second and hides for a second.
                    addCaptionBtn.setVisibility(addCaptionBtn.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                }
                break;

            }
        }
    };


    /**
     * 鱼生成美图
     * 根据传入路径构建合成图片并保存
     *
     * @param fishPicPath 钓鱼的图片
     * @return 合成图片保存后的路径
     */
    public static String componeFishPicture(String fishPicPath) {

        // Both background and border come from the application's resources, so this static method
        // needs no activity instance.
        final Bitmap srcPicBitmap = BitmapFactory.decodeFile(fishPicPath);

        final Bitmap bgBitmap = BitmapFactory.decodeResource(AppComOne.getInstance().getResources(),
                R.drawable.camera_list_fish_device_bg_upper);

        final Bitmap borderBitmap = BitmapFactory.decodeResource(AppComOne.getInstance().getResources(),
                R.drawable.camera_list_fish_device_border);

        final Bitmap bitmap = testFishPic(bgBitmap, borderBitmap, srcPicBitmap);

        String pictureName = "Shared_PIC_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        String fullPath = AppCache.getInstance().getCachePath() + File.separator + pictureName;
        // Saved under the cache path with the same millisecond-based naming as gotoShare; the
        // absolute path of the written file is returned.
        File picFile = FileUtil.savePicture(bitmap, fullPath);

        return picFile.getAbsolutePath();
    }

    /**
     * The background fixes the output size. Everything else is placed inside a square of side
     * bgHeight at its left edge: the circular photo is centred there and the border fills it.
     */
    private static Bitmap testFishPic(Bitmap bg, Bitmap border, Bitmap srcPic) {

        int bgWidth = bg.getWidth();
        int bgHeight = bg.getHeight();

        // Output copies the background's size and config; the background is drawn first so the
        // circle and border go on top.
        Bitmap resultBitmap = Bitmap.createBitmap(bgWidth, bgHeight, bg.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bg, new Matrix(), null);

        // 现在已经有背景图了，，  正方形的边长占用时候的padding/总边长
        float paddingFishRatio = 0.08f;

        // 1.保证被使用的图片是一个 正方形。
        int srcWidth = srcPic.getWidth();
        // Cropping uses the shorter side. For 1000x800, padding is (int)(0.08*800) = 64, and the
        // square starts at x = (1000-800)/2 + 64 = 164, y = 64. Its side is 800 - 128 = 672.
        int srcHeight = srcPic.getHeight();
        Bitmap dstPic;
        //宽大于等于高 根据高去等宽 截出正方形图。
        if (srcWidth >= srcHeight) {
            Llog.debug("宽大于等于高");
            // 每一边向里缩小 padding = paddingFishRatio * 短边边长。
            int paddingFish = (int) (paddingFishRatio * srcHeight);
            dstPic = Bitmap.createBitmap(srcPic, (srcWidth - srcHeight) / 2 + paddingFish, paddingFish,
                    (srcHeight - (paddingFish * 2)), (srcHeight - (paddingFish * 2)));
        }
        //宽小于高 根据宽度等高，
        else {
            Llog.debug("宽小于高");
            // The portrait case mirrors the landscape one with width and height swapped, centring
            // the square vertically instead of horizontally.
            int paddingFish = (int) (paddingFishRatio * srcWidth);
            dstPic = Bitmap.createBitmap(srcPic, paddingFish, ((srcHeight - srcWidth) / 2 + paddingFish),
                    (srcWidth - (paddingFish * 2)), (srcWidth - (paddingFish * 2)));
        }

        // 边框在背景图的边框的padding距离
        int borderPadding = (int) (bgHeight * 0.04);
        // The cropped picture is square, so its height serves as the side length.
        int picL = dstPic.getHeight();
        Llog.debug("剪切后图片的宽高：" + dstPic.getWidth() + "x" + dstPic.getHeight());
        // 圆填入边框中后剩余的边长
        float circleL = (bgHeight - (borderPadding * 2)) * 0.73f;

        // Circle diameter is 73% of the border square. For bgHeight 500: borderPadding = 20,
        // circleL = 460*0.73 = 335.8, radius = 167. Scale = 335.8/672 ≈ 0.50.
        int mRadius = (int) ((circleL / 2));
        float scale = circleL / picL;
        Llog.debug("缩放比例：" + scale);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        // Painting a circle with a shader scaled to circleL maps the square crop onto the circle's
        // bounding box; CLAMP only matters outside that box.
        BitmapShader shader = new BitmapShader(dstPic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint();
        paint.setShader(shader);

        // save and restore confine the translation to the circle. Shifting by (bgHeight -
        // circleL)/2 on both axes centres it in the left square, about 82 px for the example
        // above.
        canvas.save();
        canvas.translate(((bgHeight - circleL) / 2), (bgHeight - circleL) / 2);
        canvas.drawCircle(circleL / 2, circleL / 2, mRadius, paint);
        canvas.restore();


        // The whole border image is stretched to the square inset by borderPadding, for example
        // from (20,20) to (480,480), so it frames the circle.
        Rect srcRect = new Rect(0, 0, border.getWidth(), border.getHeight());
        Rect dstRect = new Rect(borderPadding, borderPadding, bgHeight - borderPadding, bgHeight - borderPadding);
        canvas.drawBitmap(border, srcRect, dstRect, null);
        return resultBitmap;
    }

}
