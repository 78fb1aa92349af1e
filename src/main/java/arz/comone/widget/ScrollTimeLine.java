/*
 * Draws a horizontal playback time ruler under a video view: small and long ticks, time and UTC
 * date labels, translucent bars over recorded segments and a fixed cursor at the horizontal
 * center. Three fields hold the position: startT is the timestamp of a reference long tick, startX
 * is that tick's x coordinate, and deltaT is the offset from startT to the time under the cursor.
 * The cursor time is therefore always startT plus deltaT. Drags, pinch zooms, playback updates and
 * resets change these fields, and onDraw paints from them. OnTimeScrollListener hears of seeks,
 * day changes and zoom limits. The listener has to be set before setDataSource, reset2Time, a
 * pinch that reaches a scale limit, or a draw with a non-empty segment list, because those paths
 * call it without a null check.
 */
package arz.comone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import arz.comone.p2pcry.model.VideoDataModel;
import arz.comone.utils.DateUtil;
import arz.comone.utils.Llog;
import arz.comone.utils.ValidatorUtil;

import cn.fuego.uush.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * 首页首个视频播放画面下方的 时间轴
 */

public class ScrollTimeLine extends View {

    /**
     * Ticks use linePaint, labels use textPaint, the center line uses cursorPaint,
     * recorded-segment bars use dataPaint, and the taller UTC-midnight line uses dayPaint.
     */
    private Paint linePaint, textPaint,cursorPaint,dataPaint,dayPaint;

    /**
     * Taken from the measure spec sizes in onMeasure, whatever the spec mode, and zero until the
     * first measure pass.
     */
    private int mViewWidth;
    private int mViewHeight;

    private AttributeSet mAttrs;
    private Context mContext;

    /**
     * Fraction of the height left blank above and below each long tick; short ticks use the larger
     * paddingScaleShort, so in a 100 px tall view long ticks span 22.6 to 77.4 and short ones
     * 31.41 to 68.59.
     */
    private float paddingScale = 0.226f;
    private float paddingScaleShort = 0.3141f;

    private float timeTextOffset = 33F;       //刻度时间显示偏移
    private int markLineWidth = 2;             //刻度线宽
    private int gapLength =5;                  //最小的间隔长度

    private int btnWidth;
    private int btnHeight;

    private int headHeight;

    /**
     * dateTextSize is both the label text size and the amount the midnight line is shortened at
     * its bottom; dateOffsetY is the baseline y of the date label.
     */
    private int dateTextSize;
    private int dateOffsetY = 30;

    /**
     * Static, so it is shared by every instance; drawDisArea sets it to whether the cursor time
     * falls inside any recorded segment.
     */
    public static boolean hasData = true;

    /**
     * Millisecond timestamp shown at the reference long tick; it starts at noon UTC of the current
     * day.
     */
    private long startT = formatStartTime(System.currentTimeMillis());
    /**
     * Milliseconds from startT to the time under the center cursor; drags and updateScroll add to
     * it.
     */
    private long deltaT = 0;

    /**
     * X coordinate of the reference long tick; drags and updateScroll move it right by whole
     * long-tick spans when it reaches zero or below.
     */
    private float startX = 0;
    /**
     * lastX is the finger x at the previous handled move, and newX is the x of the current one.
     */
    private float lastX;
    private float newX;

    private MODE touchMode = MODE.NONE;
    /**
     * Finger distances at pinch start and at the latest move; the zoom ratio is their quotient.
     */
    private float lastDistance;
    private float newDistance;

    /**
     * Only 1440 or 60 is used; with LINE_PERIOD 5 a long-tick span is then 2 h or 5 min.
     */
    private int currentPrecision = 1440;      //每个小格代表的秒数
    /**
     * Multiplier on gapLength giving the pixel width of a small tick; pinch zoom keeps it between
     * SCALE_MIN and SCALE_MAX, so with gapLength 5 a small tick is 10 to 50 px.
     */
    private float scale = 2;
    /**
     * Scale at the moment the second finger went down; each zoom step multiplies this value, not
     * the current scale, so the zoom follows the whole pinch.
     */
    private float lastScale;

    /**
     * 时间轴缩放上限         最大10倍，最小两倍，5 是切换精度的分界点
     */
    private static final float SCALE_MAX = 10;
    private static final float SCALE_MID = 5;
    private static final float SCALE_MIN = 2;

    private static final int LINE_PERIOD = 5;       //每个长刻度之间的小格数
    private static final int LINE_HEIGHT = 20;      //刻度线高度

    /**
     * Receives seek, day-change, zoom-limit and playable-state callbacks from the paths named in
     * the file overview.
     */
    private OnTimeScrollListener timeSeekListener;

    /**
     * 视频播放的精度，一分钟（60）还是二十四分钟（1440）
     */
    private static final int PRECISION_1_MIN = 60;
    private static final int PRECISION_24_MIN = 1440;

    /**
     * 时间存储格式化
     */
    private static final String TIME_FORMAT = "HH:mm";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * Static, so every instance draws and replaces the same recorded segments; the times in it are
     * in seconds.
     */
    public static List<VideoDataModel> videoList = new ArrayList<>();

    /**
     * DRAG is entered on the first finger down, ZOOM on a second finger, and NONE when any finger
     * lifts.
     */
    public enum MODE {
        NONE, DRAG, ZOOM
    }

    @Deprecated
    public void setDataSource(long currentDateTime, List<VideoDataModel> videoDatas) {
        // Passes -1 as the pick time, which makes the three-argument version choose a segment
        // itself.
        setDataSource(currentDateTime, videoDatas, -1L);
    }

    /**
     * pickTimeSec <= 0 时自动选取第一个有效录像段
     * @param currentDateTime       该天的时间戳（毫秒级）
     * @param videoDatas            该天的录像时间段（秒级）
     * @param pickTimeSec           中心刻度处视频起始时间戳（秒级）
     */
    public void setDataSource(long currentDateTime, List<VideoDataModel> videoDatas, long pickTimeSec) {
        // Noon UTC of the given day; it only matters as the fallback pick below, since reset2Time
        // then replaces startT.
        startT = formatStartTime(currentDateTime);
        // The static list is replaced, not merged; a null videoDatas would make addAll throw
        // NullPointerException.
        if (!ValidatorUtil.isEmpty(videoList)) {
            videoList.clear();
        }
        // 将录像时间段放入列表
        videoList.addAll(videoDatas);

        // Picks automatically from the first segment with non-zero length. A segment longer than
        // 300 s seeks to its last five minutes, otherwise to its start; example: 1000–2000 gives
        // 1700. If every segment is empty, noon of the given day is used.
        if (pickTimeSec <= 0) {
            // 获取有录像的开始和结束时间戳
            for (VideoDataModel videoDataModel : videoList) {
                long start = videoDataModel.getStartTime();
                long end = videoDataModel.getEndTime();
                if (end != start) {
                    // 跳过空的录像段
                    if (end - start > 60 * 5) {
                        // 超过五分钟时选取最后五分钟
                        pickTimeSec = end - 60*5;
                    } else {
                        pickTimeSec = start;
                    }

                    Llog.debug("=== 开始：" + start + ", 结束：" + end);
                    break;
                }
            }
            if (pickTimeSec <= 0) {
                // Falls back to noon UTC of currentDateTime, in seconds.
                pickTimeSec = startT / 1000;
            }
        }

        Llog.info("选择的时间点：" + pickTimeSec);
        // Moves the cursor to the picked second and notifies the listener; invalidate then redraws
        // with the new segments.
        reset2Time(pickTimeSec);

        invalidate();
    }

    public void setCurrentTimeMills(long currentTimeMills) {
        // Only the reference tick time changes; deltaT and startX stay as they are, and nothing is
        // redrawn here.
        startT = formatStartTime(currentTimeMills);
    }

    public ScrollTimeLine(Context context) {
        this(context, null);
    }

    public ScrollTimeLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollTimeLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.mAttrs = attrs;

        Llog.waring("时间线的构造方法");

        // Attributes are read before the paints are built because initPaint uses markLineWidth and
        // dateTextSize.
        initAttrs();
        initPaint();
    }

    private void initAttrs() {
        // 在编辑模式时，isInEditMode 为true，获取属性会报错
        if (!isInEditMode()) {

            // Outside edit mode every dimension comes from the ScrollTimeLine styleable with the
            // shown pixel defaults; in edit mode the field initializers stay and dateTextSize
            // stays 0.
            TypedArray typedArray = mContext.obtainStyledAttributes(mAttrs, R.styleable.ScrollTimeLine);

            dateTextSize = typedArray.getDimensionPixelSize(R.styleable.ScrollTimeLine_replay_timeline_date_size, 20);

            markLineWidth = typedArray.getDimensionPixelSize(R.styleable.ScrollTimeLine_replay_timeline_mark_line_width, 2);
            gapLength = typedArray.getDimensionPixelSize(R.styleable.ScrollTimeLine_replay_timeline_gap_length, 5);

            Llog.debug("刻度线宽："+markLineWidth+" , 间隔宽度："+gapLength);

            headHeight = typedArray.getDimensionPixelSize(R.styleable.ScrollTimeLine_replay_timeline_head_height, 0);
            dateOffsetY = typedArray.getDimensionPixelSize(R.styleable.ScrollTimeLine_replay_timeline_date_offsetY, 35);

            btnWidth = typedArray.getDimensionPixelSize(R.styleable.ScrollTimeLine_replay_timeline_btn_width, 40);
            btnHeight = typedArray.getDimensionPixelSize(R.styleable.ScrollTimeLine_replay_timeline_btn_height, 30);

            typedArray.recycle();
        }

    }

    private void initPaint() {
        linePaint = new Paint();
        linePaint.setColor(mContext.getResources().getColor(R.color.replay_time_bar_mark_line));
        linePaint.setStrokeWidth(markLineWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(mContext.getResources().getColor(R.color.replay_time_bar_mark_line));
        textPaint.setTextSize(dateTextSize);

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(mContext.getResources().getColor(R.color.replay_time_bar_cursor_line));
        cursorPaint.setStrokeWidth(5);
        // Alpha is set after setColor, which would otherwise overwrite it; 153 of 255 gives a 60%
        // opaque cursor.
        cursorPaint.setAlpha(153);

        dataPaint = new Paint();
        dataPaint.setColor(mContext.getResources().getColor(R.color.replay_time_bar_visible));
        // Roughly half transparent, so ticks stay visible under the segment bars.
        dataPaint.setAlpha(127);

        dayPaint = new Paint();
        dayPaint.setColor(mContext.getResources().getColor(R.color.replay_time_bar_mark_line));
        dayPaint.setStrokeWidth(2);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes become the view size whatever the spec mode.
        int wSpec = MeasureSpec.getSize(widthMeasureSpec);
        int hSpec = MeasureSpec.getSize(heightMeasureSpec);

        String widthMeasureSpecStr = MeasureSpec.toString(widthMeasureSpec);
        String heightMeasureSpecStr = MeasureSpec.toString(heightMeasureSpec);

        Llog.waring("wSpec=" + wSpec + ", hSpec=" + hSpec + ";   widthMeasureSpecStr:" + widthMeasureSpecStr + ",  heightMeasureSpecStr:" + heightMeasureSpecStr);

        mViewWidth = wSpec;
        mViewHeight = hSpec;
        // Each measure pass places the reference long tick relative to the center while keeping
        // startT and deltaT.
        startX = (float) (mViewWidth / 2) - timeSec2Distance(deltaT / 1000);

        Llog.waring("时间线的 onMeasure 方法,    mViewWidth = " + mViewWidth + " viewHeight = " + mViewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paint order matters: ticks first, then translucent segment bars over them, then the
        // cursor on top.
        super.onDraw(canvas);

        // 仍分二十四分钟和一分钟两种情况
        // 时间轴上绘制两类线，长短线
        drawTimeLineLeft(canvas);
        drawTimeLineRight(canvas);

        drawDisArea(canvas);

        //draw the cursor
        drawCursorLine(canvas);
    }

    private void drawHeaderFootLine(Canvas canvas) {
        //top line
        canvas.drawLine(0, 0f, mViewWidth, 0f, linePaint);
        //foot line
        canvas.drawLine(0, mViewHeight, mViewWidth, mViewHeight, linePaint);
    }

    /**
     * 绘制左半边刻度（长较线）
     * @param canvas
     */
    private void drawTimeLineLeft(Canvas canvas) {
        float leftWidth = startX;
        // Number of long-tick spans between the left edge and startX, rounded up so the leftmost
        // partial span is drawn; for example, startX 120 with 50 px spans gives 3.
        int bigLineNum = (int) Math.ceil(leftWidth / (getLineSpace() * LINE_PERIOD));

        for (int i = 0; i < bigLineNum; i++) {
            // Long tick i sits i spans left of the reference tick, where i = 0 is the reference
            // tick itself.
            float bigStartX = startX - i * LINE_PERIOD * getLineSpace();

            canvas.drawLine(bigStartX, mViewHeight * paddingScale,
                    bigStartX, mViewHeight - mViewHeight * paddingScale, linePaint);

            // The four short ticks of each span are drawn to the left of its long tick.
            for (int j = 1; j < LINE_PERIOD; j++) {
                canvas.drawLine(bigStartX - j * getLineSpace(), mViewHeight * paddingScaleShort,
                        bigStartX - j * getLineSpace(), mViewHeight - mViewHeight * paddingScaleShort, linePaint);
            }


            //paint the texts
            long timeMills = startT - currentPrecision * i * LINE_PERIOD * 1000L;

            // The time computed above steps back one span per tick; at 1440 s precision a span is
            // 7200 s, so tick 2 shows startT minus 4 h.
            if (i % 2 == 0) {            //每隔一个长刻度显示一次时间

                String time = DateUtil.DateToStringUTC(new Date(timeMills), TIME_FORMAT);
                canvas.drawText(time, bigStartX - timeTextOffset,
                        mViewHeight - mViewHeight * 0.07F, textPaint);
            }

            //paint date
            if (isMidnightZero(timeMills)) {
                // A tick falling exactly on UTC midnight also gets the date text near the top and
                // a taller day line.
                canvas.drawText(DateUtil.DateToStringUTC(new Date(timeMills), DATE_FORMAT), 10 + bigStartX, dateOffsetY, textPaint);
                canvas.drawLine(bigStartX, mViewHeight*0.07f,
                        bigStartX, mViewHeight - mViewHeight*0.07f - dateTextSize, dayPaint);
            }
        }
    }

    /**
     * 绘制右半边刻度（长较线）
     * @param canvas
     */
    private void drawTimeLineRight(Canvas canvas) {
        float rightWidth = mViewWidth - startX;

        // Spans from startX to the right edge. The loop runs one extra time because each long tick
        // draws the short ticks to its left, so the last pass fills the partial span at the edge.
        int bigLineNum = (int) Math.ceil(rightWidth / (getLineSpace() * LINE_PERIOD));
        for (int i = 0; i < bigLineNum + 1; i++) {
            float bigStartX = startX + i * LINE_PERIOD * getLineSpace();

            // The reference tick at i == 0 was already drawn by drawTimeLineLeft.
            if (i > 0) {
                canvas.drawLine(bigStartX, mViewHeight * paddingScale,
                        bigStartX, mViewHeight - mViewHeight * paddingScale, linePaint);

                for (int j = 1; j < LINE_PERIOD; j++) {
                    canvas.drawLine(bigStartX - j * getLineSpace(), mViewHeight * paddingScaleShort,
                            bigStartX - j * getLineSpace(), mViewHeight - mViewHeight * paddingScaleShort, linePaint);
                }
            }

            // i == 0 is labelled by drawTimeLineLeft; time labels need an even i, date marks any.
            if (i > 0) {
                //paint the texts
                long timeMills = startT + currentPrecision * i * LINE_PERIOD * 1000L;
                if (i % 2 == 0) {            //每隔一个长刻度显示一次时间

                    String time = DateUtil.DateToStringUTC(new Date(timeMills), TIME_FORMAT);
                    canvas.drawText(time, bigStartX - timeTextOffset,
                            mViewHeight - mViewHeight * 0.07F, textPaint);
                }

                //paint date
                if (isMidnightZero(timeMills)) {
                    canvas.drawText(DateUtil.DateToStringUTC(new Date(timeMills), DATE_FORMAT), 10 + bigStartX, dateOffsetY, textPaint);
                    canvas.drawLine(bigStartX, mViewHeight*0.07f,
                            bigStartX, mViewHeight - mViewHeight*0.07f - dateTextSize, dayPaint);
                }
            }

        }
    }

    /**
     * 绘制可播放区域
     * @param canvas
     */
    private void drawDisArea(Canvas canvas) {

        if (ValidatorUtil.isEmpty(videoList)) {         //当天没有video data
            return;
        } else {

            List<VideoDataModel> showVideoList = new ArrayList<>();
            //屏幕边界对应的秒级时间戳
            long screenLeftTimeSec = (long) ((getCenterTimeMillsUTC()/1000) - (mViewWidth / 2) * getRatio_time_space());
            long screenRightTimeSec = (long) ((getCenterTimeMillsUTC()/1000) - (mViewWidth / 2) * getRatio_time_space());

            for (VideoDataModel sdcardVideo : videoList) {
                if (sdcardVideo.getStartTime() <= screenRightTimeSec) {

                    showVideoList.add(sdcardVideo);

                } else if (sdcardVideo.getEndTime() >= screenLeftTimeSec) {

                    showVideoList.add(sdcardVideo);
                }
            }
            // 显示的录像列表
            hasData = false;
            // hasData is cleared on each draw and set again only if a segment contains the cursor
            // time.
            for (VideoDataModel sdcardVideo : showVideoList) {
                // Segment seconds become x by their distance from the cursor time divided by
                // seconds per pixel, plus half the width; at 144 s/px a segment starting 1440 s
                // after the cursor begins 10 px right of center.
                float left = (sdcardVideo.getStartTime() - getCenterTimeMillsUTC()/1000) / getRatio_time_space() + mViewWidth / 2;
                float right = (sdcardVideo.getEndTime() - getCenterTimeMillsUTC()/1000) / getRatio_time_space() + mViewWidth / 2;

                canvas.drawRect(left, 0, right, mViewHeight, dataPaint);

                // Both ends are inclusive, and segment seconds are scaled to milliseconds to
                // compare with the cursor time.
                if (sdcardVideo.getStartTime() * 1000L <= getCenterTimeMillsUTC()
                        && sdcardVideo.getEndTime() * 1000L >= getCenterTimeMillsUTC()) {
                    hasData = true;
                }
            }

            // The listener gets one of these calls on every draw while segments exist, not only
            // when the state changes.
            if (!hasData) {         //if the cursor is not on the data time periods
                timeSeekListener.timeLineStopScroll(new Date(getCenterTimeMillsUTC()));

            } else {

                timeSeekListener.timeLineStartScroll(new Date(getCenterTimeMillsUTC()));
            }
        }
    }

    /**
     * 绘制时间轴中心线
     * @param canvas
     */
    private void drawCursorLine(Canvas canvas) {
        // The cursor stays at the horizontal center while the ruler moves under it.
        int centerX = mViewWidth / 2;
        canvas.drawLine(centerX, 0, centerX, mViewHeight, cursorPaint);
    }


    /**
     * 时间格式化到当天UTC中午十二点 写入参数毫秒级
     * @param t millis
     * @return noon of parma's day
     */
    private long formatStartTime(long t) {
        // getNoonUTCDate returns noon UTC on the UTC day containing t.
        Date d=getNoonUTCDate(new Date(t));
        Llog.error("初始中午十二点时间按戳："+d.getTime());
        return d.getTime();
    }

    /**
     * True only when the timestamp is UTC midnight to the millisecond; one millisecond later gives
     * false.
     */
    private boolean isMidnightZero(long currentTimeMills) {
        Date zeroDate = getZeroTime(new Date(currentTimeMills),0);
        return zeroDate.getTime() == currentTimeMills;
    }

    /**
     * @param date            使用 0 时区计算
     * @param stopOrStartTime stopOrStartTime =0 去拿当天零点，
     *                        =1 去拿当天 23:59:59.999
     * @return 对应的时间点
     */
    private Date getZeroTime(Date date, int stopOrStartTime) {

        // Works in GMT, so days begin at UTC midnight whatever the device time zone.
        TimeZone timeZoneUTC = TimeZone.getTimeZone("GMT"); // 设置时区为格林尼治标准时区
        Calendar cal = Calendar.getInstance(timeZoneUTC);
        cal.setTime(date);

        int hour = cal.get(Calendar.HOUR_OF_DAY); // 获取当前 HOUR_OF_DAY，即24小时制的小时
        int minute = cal.get(Calendar.MINUTE);    //返回当前分钟
        int second = cal.get(Calendar.SECOND);    //返回当前秒
        int mills = cal.get(Calendar.MILLISECOND);
        // Milliseconds elapsed since UTC midnight, at most about 86.4 million, which fits the int
        // arithmetic before it widens to long.
        long millisecond = hour * 60 * 60 * 1000
                + minute * 60 * 1000
                + second * 1000
                + mills;  //当天已过的毫秒数

        cal.setTimeInMillis(cal.getTimeInMillis() - millisecond);//减当前毫秒数

        // Any value other than 0 or 1 also returns midnight, since the end-of-day step runs only
        // for 1.
        if (stopOrStartTime == 0) {
            return cal.getTime(); // 得到当前零点
        } else if (stopOrStartTime == 1) {
            //加上23小时 加上 59分钟 加上59秒 加上999毫秒，得到23点59分59秒
            cal.setTimeInMillis(cal.getTimeInMillis() + 23 * 60 * 60 * 1000
                    + 59 * 60 * 1000 + 59 * 1000 + 999);
        }
        return cal.getTime();
    }

    /**
     * Gets noon utc date.
     *
     * @param date the date without time said assume yyyy-MM-dd
     * @return the noon utc date
     */
    private Date getNoonUTCDate(Date date) {

        TimeZone timeZoneUTC = TimeZone.getTimeZone("GMT"); // 设置时区为格林尼治标准时区
        Calendar cal = Calendar.getInstance(timeZoneUTC);
        long currentTimeMills = cal.getTimeInMillis();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY); // 获取当前 HOUR_OF_DAY，即24小时制的小时
        int minute = cal.get(Calendar.MINUTE);//返回当前分钟
        int second = cal.get(Calendar.SECOND);

        int mills = cal.get(Calendar.MILLISECOND);
        long millisecond = hour * 60 * 60 * 1000
                + minute * 60 * 1000
                + second * 1000 + mills;  //当天已过的毫秒数

        // Subtracts the time since UTC midnight and adds 12 h, so 03:15:20.500 and 21:40:00.000 on
        // the same UTC day both map to 12:00:00.000 of that day.
        cal.setTimeInMillis(cal.getTimeInMillis() - millisecond + 12 * 60 * 60 * 1000);
        return cal.getTime();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking with ACTION_MASK strips the pointer index so multi-touch actions match the cases
        // below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                lastX = event.getX();
                // DRAG starts from the first finger's x; lastX is not updated when a second finger
                // arrives.
                touchMode = MODE.DRAG;

                break;

            case MotionEvent.ACTION_MOVE:

                if (touchMode == MODE.DRAG) {

                    dealDrag(event);
                    invalidate();
                } else if (touchMode == MODE.ZOOM) {

                    dealZoom(event);
                    invalidate();
                }

                break;

            case MotionEvent.ACTION_UP:

                // Lifting the last finger ends the gesture and reports the final cursor time with
                // fromDrag false, which tells it apart from the per-move reports.
                touchMode = MODE.NONE;

                if (timeSeekListener != null) {
                    timeSeekListener.timeLineSeekTo(new Date(getCenterTimeMillsUTC()), false);
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:

                // After one finger of a pinch lifts, the mode is NONE, and moves of the remaining
                // finger are ignored until a new ACTION_DOWN.
                touchMode = MODE.NONE;

                if (timeSeekListener != null) {
                    timeSeekListener.timeLineSeekTo(new Date(getCenterTimeMillsUTC()), false);
                }

                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                // Only exactly two pointers start a zoom; a third finger leaves the mode and the
                // saved distance unchanged.
                if (event.getPointerCount() == 2){
                    touchMode = MODE.ZOOM;
                    lastDistance = distanceOf2PointsInEvent(event);

                    lastScale = scale;
                }

                break;
        }

        // Always consumes the event so the view keeps receiving the moves and ups of the gesture.
        return true;
    }

    /**
     * calculate the distance of 2 points in event
     * @param event
     * @return
     */
    private float distanceOf2PointsInEvent(MotionEvent event) {

        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Euclidean distance between pointer 0 and pointer 1; the event must hold at least two
        // pointers.
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * deal with the zoom
     * @param event
     */
    private void dealZoom(MotionEvent event) {
        // Changes under 100 px from the pinch start distance are ignored below, so the first
        // effective zoom step is already at least that large.
        newDistance = distanceOf2PointsInEvent(event);

        //turn a deaf ear to the little change
        if (Math.abs(newDistance - lastDistance) < 100){
            return;
        }

        // Example: a pinch starts at 200 px with scale 2 and reaches 500 px, so the ratio is 2.5
        // and newScale is 5, which selects one-minute precision.
        float realScaleRatio = newDistance / lastDistance;
        float newScale = lastScale * realScaleRatio;

        //deal when out of scale restrict
        if (newScale < SCALE_MIN){

            // Clamping to a limit notifies the listener and realigns only when the scale was not
            // already at that limit, so repeated moves past it do not repeat the callback.
            if (scale != SCALE_MIN){

                scale = SCALE_MIN;
                currentPrecision = PRECISION_24_MIN;
                timeSeekListener.timeLineScaleOnMin(true);
                initStartX();
                invalidate();
            }

            return;
        }

        if (newScale > SCALE_MAX){

            if (scale != SCALE_MAX){

                scale = SCALE_MAX;
                currentPrecision = PRECISION_1_MIN;
                timeSeekListener.timeLineScaleOnMax(true);
                initStartX();
                invalidate();
            }

            return;
        }

        //set the time line precision
        if (newScale < SCALE_MID){

            // Crossing SCALE_MID jumps the time per pixel: with gapLength 5, scale 4.9 at 1440 s
            // gives about 58.8 s/px, while scale 5 at 60 s gives 2.4 s/px.
            currentPrecision = PRECISION_24_MIN;
        }else {

            currentPrecision = PRECISION_1_MIN;
        }

        scale = newScale;

        // Realigns the reference tick to the new grid while keeping the cursor time; the caller in
        // onTouchEvent redraws afterwards.
        initStartX();
    }

    /**
     * deal with the drag
     * @param event
     */
    private void dealDrag(MotionEvent event) {
        // Cursor time before this move, compared below to detect a change of UTC day.
        Date lastDay=new Date(getCenterTimeMillsUTC());
        newX = event.getX();

        // At 24-minute precision, one move event covering more than two long-tick spans (100 px at
        // scale 2, gapLength 5) jumps a whole day instead of scrolling: leftward to the next day,
        // rightward to the previous one. lastX is not updated on these returns, so later moves are
        // still measured from the same point.
        if (currentPrecision == PRECISION_24_MIN){
            Date cd = getNoonUTCDate(lastDay);
            if (lastX - newX > getLineSpace() * LINE_PERIOD * 2){
                /**
                 * 显示下一天
                 */
                Date nextDate=DateUtil.dayCalculate(cd, 1);//下一天
                reset2NoonUTCByDate(1, nextDate);

                return;
            } else if (lastX - newX < -getLineSpace() * LINE_PERIOD * 2){
                /**
                 * 显示上一天
                 */
                Date nextDate=DateUtil.dayCalculate(cd, -1);//上一天
                reset2NoonUTCByDate(-1, nextDate);
                return;
            }
        }

        // Moving the finger left advances time: 10 px left at 144 s/px adds 1440 s, or 1,440,000
        // ms, to deltaT, while startX follows the finger.
        deltaT += (lastX - newX) * (getRatio_time_space()) * 1000;
        startX = startX + newX - lastX;

        //参考刻度移出左边界时，向后移动参考刻度
        if (startX <= (float) 0) {
            Llog.error("startX 中间位置坐标 小于等于 零");
            // lineNum counts whole spans across the width. When more than two fit, the tick moves
            // two spans so the even-numbered, labelled ticks stay the same ones. startT and deltaT
            // change by equal and opposite amounts, so the cursor time is unchanged; at 1440 s
            // precision two spans are 14,400,000 ms.
            int lineNum = (int) (mViewWidth / (getLineSpace() * LINE_PERIOD));
            if (lineNum > 2) {
                //add 2 * LINE_PERIOD
                // 左移时，startX < 0时，added 2*刻度宽度
                startX += getLineSpace() * LINE_PERIOD * 2;
                deltaT -= currentPrecision * LINE_PERIOD * 2 * 1000;

                startT += currentPrecision * LINE_PERIOD * 2 * 1000;

            } else {
                //add LINE_PERIOD
                startX += getLineSpace() * LINE_PERIOD;
                deltaT -= currentPrecision * LINE_PERIOD * 1000;

                startT += currentPrecision * LINE_PERIOD * 1000;
            }
        }

        if (timeSeekListener != null) {
            Date nowDay=new Date(getCenterTimeMillsUTC());
            //  汇报拖动到的时间
            timeSeekListener.timeLineSeekTo(nowDay, true);

            if  (getZeroTime(nowDay,0 ).getTime() != getZeroTime(lastDay, 0).getTime()) {

                // 如果今天零点时间戳和昨天零点时戳不一样，那么滚动到了第二天
                Llog.error( "New =============== 两天的零点日期不一样了   时间线  timeLineSeekTo\n"+
                        "nowDay.getTime = " + nowDay.getTime() + " 毫秒数 ,日期时间： " + DateUtil.DateToStringUTC(new Date(nowDay.getTime()))+" ," +
                        "今天零点时间：" + getZeroTime(nowDay, 0).getTime()+ " ; lastDay.geTime = " + lastDay.getTime() + " 毫秒数 ， 日期时间：" +
                        DateUtil.DateToStringUTC(new Date(lastDay.getTime()))+" ," +
                        "今天零点时间："+getZeroTime(lastDay, 0).getTime());
                // The first argument is Date.getDate(), the day of month in the default time zone,
                // not a day count.
                timeSeekListener.timeLineDateChange(nowDay.getDate(), getCenterTimeMillsUTC());
            }
        }

        // Updating lastX last makes the next move's delta relative to this event.
        lastX = newX;
    }


    // 中心刻度对应的时间戳（毫秒级）
    public long getCenterTimeMillsUTC() {
        // Every conversion between time and pixels is measured from this value at the horizontal
        // center.
        return startT + deltaT;
    }

    /**
     * 重置时间线到某个时刻
     *
     * @param timeSec 秒级时戳
     */
    public void reset2Time(long timeSec) {
        // The reference tick is put at the given time itself, not on the grid, so labels sit at
        // span offsets from it until a zoom realigns them.
        startT = timeSec*1000;
        deltaT = 0;

        // Before the first measure this uses width 0; onMeasure then recomputes startX from
        // deltaT, which is 0, so the tick lands at the center.
        startX = mViewWidth / 2;
        // No invalidate here; callers such as setDataSource redraw.
        timeSeekListener.timeLineDateChange(0, startT);
        timeSeekListener.timeLineSeekTo(new Date(getCenterTimeMillsUTC()), false);
    }

    /**
     * 调回刻度到中午十二点
     * @param days
     * @param nextDate
     */
    public void reset2NoonUTCByDate(int days, Date nextDate) {
        // Puts the cursor at noon UTC of nextDate's UTC day and passes days and nextDate's own
        // timestamp to the listener.
        startT = getNoonUTCDate(nextDate).getTime();

        deltaT = 0;

        startX = mViewWidth / 2;
        timeSeekListener.timeLineDateChange(days, nextDate.getTime());
        invalidate();
    }

    private void initStartX() {

        // Rounds the cursor time down to the long-tick grid and keeps the remainder as deltaT.
        long ct = getCenterTimeMillsUTC();
        if (currentPrecision == PRECISION_24_MIN) {
            // At 24-minute precision long ticks are 2 h apart, so startT snaps to an even hour
            // since the epoch; a UTC day is 24 h, so these are also even hours of the UTC day. A
            // cursor at 13:37 UTC gives 12:00 with deltaT 97 min.
            long p = ct / 3600000;
            if (p%2 == 0) {
                startT = p*60*60*1000;
            } else {
                startT = (p-p%2)*60*60*1000;
            }
        } else {
            // At one-minute precision long ticks are 5 min apart, so startT snaps to a multiple of
            // 5 minutes; 10:43 gives 10:40.
            long p = ct/60000;
            if (p%5 ==0) {
                startT = p*60*1000;
            } else {
                startT = (p-p%5)*60*1000;
            }
        }

        deltaT = ct - startT;

        // Example: deltaT 5820 s at 144 s/px gives 40.4 px, so the reference tick is drawn 40.4 px
        // left of center.
        startX = (float) (mViewWidth / 2) - timeSec2Distance(deltaT / 1000);
    }

    /**
     * @return 每个最小格子的像素大小
     */
    public float getLineSpace() {
        // With gapLength 5, scale 2 gives 10 px per small tick and 50 px per long-tick span.
        return scale * (float) gapLength;
    }

    /**
     * @return 每个单位像素表示的时间（秒级）
     */
    public float getRatio_time_space() {
        // Seconds per pixel: 1440 / 10 = 144 at the default scale, and 60 / 50 = 1.2 at scale 10.
        return (float) currentPrecision / getLineSpace();
    }

    /**
     * Advances the cursor by the given seconds while the ruler moves left by the matching
     * distance; at 144 s/px one second is under 0.01 px.
     */
    public void updateScroll(int second, Date currentDateTime) {
        startX -= timeSec2Distance(second);

        deltaT += second * 1000L;

        // Same wraparound as in dealDrag, keeping startX positive without changing the cursor
        // time.
        if (startX <= (float) 0) {

            int lineNum = (int) (mViewWidth / (getLineSpace() * LINE_PERIOD));
            if (lineNum > 2) {
                //add 2 * LINE_PERIOD
                startX += getLineSpace() * LINE_PERIOD * 2;
                deltaT -= currentPrecision * LINE_PERIOD * 2 * 1000;

                startT += currentPrecision * LINE_PERIOD * 2 * 1000;
            } else {
                //add LINE_PERIOD
                startX += getLineSpace() * LINE_PERIOD;
                deltaT -= currentPrecision * LINE_PERIOD * 1000;

                startT += currentPrecision * LINE_PERIOD * 1000;
            }
        }

        // Unlike drags, this makes no listener call.
        invalidate();
    }

    /**
     * 秒转化为像素距离
     * @param timeSec
     * @return
     */
    private float timeSec2Distance(long timeSec) {
        // Example: 7200 s at 144 s/px is 50 px, one long-tick span.
        return 1.0F * timeSec / getRatio_time_space();
    }

    public Set<Date> getDateList() {
        // Screen edges in milliseconds are the cursor time minus and plus half the width times
        // seconds per pixel; the right half uses width minus the integer half, so odd widths are
        // covered.
        long screen_start_time = (long) ((0 - mViewWidth / 2) * getRatio_time_space() * 1000) + getCenterTimeMillsUTC();
        long screen_end_time = (long) ((mViewWidth - mViewWidth / 2) * getRatio_time_space() * 1000) + getCenterTimeMillsUTC();

        // Both edges map to noon UTC of their day, so Dates of the same day compare equal in the
        // HashSet.
        Date start_date = getNoonUTCDate(new Date(screen_start_time));
        Date end_date = getNoonUTCDate(new Date(screen_end_time));

        Set<Date> result = new HashSet<>();

        result.add(start_date);
        Date temp = start_date;

        // The do-while adds the day after the start at least once. Later days are added while
        // DateUtil.countDayNum(end_date, temp) is positive, then the end day is added, and the set
        // drops duplicates.
        do {
            temp = DateUtil.dayCalculate(temp, 1);
            result.add(temp);
        }
        while (DateUtil.countDayNum(end_date, temp) > 0);

        result.add(end_date);

        return result;
    }

    /**
     * Callbacks this view makes: zoom limits from dealZoom, day changes from drags and resets,
     * seek reports on moves and releases, and start or stop from each draw over recorded segments.
     */
    public interface OnTimeScrollListener {

        void timeLineScaleOnMin(boolean isMin);

        void timeLineScaleOnMax(boolean isMax);

        /**
         * This view passes 0 from reset2Time, +1 or -1 from day jumps, and a day of month from
         * dealDrag.
         */
        void timeLineDateChange(long changedDays, long sharedDateTimeMills);// 这里需要值等于0时去获取今天零点

        void timeLineSeekTo(Date getCurrentDateTime, boolean fromDrag);

        void timeLineStartScroll(Date seekTime);

        void timeLineStopScroll(Date seekTime);

    }

    public void setTimeSeekListener(OnTimeScrollListener timeSeekListener) {
        this.timeSeekListener = timeSeekListener;
    }
}
