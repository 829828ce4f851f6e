/*
 * Draws a time ruler that can be dragged sideways and zoomed, with a fixed cursor at the screen
 * centre for the current time, tick marks with clock labels, and coloured bars for recorded
 * segments. The view's own width stands for the whole time range plus one screen width of padding,
 * and a time maps to x inside the view as pixelsPerSecond times the seconds since the range's left
 * end, plus half a screen width. The layout override shifts the view left so the current time sits
 * under the screen centre; dragging moves the view and derives the current time back from its left
 * edge. A pinch or scaleByPressingButton changes the layout width, and measureWidth turns that
 * width back into pixelsPerSecond. A table of four zoom levels sets the standard widths, tick
 * spacing and label pattern; initTimebarLengthAndPosition replaces the default range and needs the
 * view to already have layout params.
 */
package com.common.appview.scaletimebar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.common.appview.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScalableTimebarView extends View {
    public static final int SECONDS_PER_DAY = 60 * 60 * 24;
    /**
     * 当前时间轴长度中每一秒占的像素数
     */
    private float pixelsPerSecond = 0;
    /**
     * 当前整个时间轴的时间总长度(通常是选择日期的最左时间和最右时间之间)
     */
    private long WHOLE_TIMEBAR_TOTAL_SECONDS;
    /**
     * 当前时间轴的最左端的时间毫秒数
     */
    private long mostLeftTimeInMillisecond;
    /**
     * 当前时间轴的最右端时间毫秒数
     */
    private long mostRightTimeInMillisecond;
    /**
     * 当前时间轴中间指针所在时间
     */
    private long currentTimeInMillisecond;

    /**
     * Cache written only by getScreenLeftTimeInMillisecond, which recomputes it on every call.
     */
    private long screenLeftTimeInMillisecond;

    /**
     * Counterpart of the left cache, written only by getScreenRightTimeInMillisecond.
     */
    private long screenRightTimeInMillisecond;
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 屏幕高度
     */
    private int screenHeight;
    /**
     * 当前缩放的是刻度集合中的第几个
     */
    private int currentTimebarTickCriterionIndex;
    /**
     * 是否正在触摸时间轴
     */
    private boolean touchTimebarview = false;
    /**
     * 时间轴视图的画笔
     */
    Paint timebarPaint = new Paint();
    /**
     * Paint for the key tick labels; init sets its text size and colour.
     */
    TextPaint keyTickTextPaint = new TextPaint();

    /**
     * Sizes in dp, plus the label size, which the fields below turn into pixels when each instance
     * is created.
     */
    private final int TICK_TEXT_TO_TICK_MARGIN_IN_DP = 2;
    private final int VIEW_HEIGHT_IN_DP = 66;
    private final int COLORED_RECORDBAR_HEIGHT_IN_DP = 50;
    private final int KEY_TICK_TEXT_SIZE_IN_SP = 12;
    private final int BIG_TICK_HEIGHT_IN_DP = 30;
    private final int SMALL_TICK_HEIGHT_IN_DP = 16;
    private final int BIG_TICK_HALF_WIDTH_IN_DP = 2;
    private final int SMALL_TICK_HALF_WIDTH_IN_DP = 1;
    private final int COLORED_RECORDBAR_TO_TICK_TEXT_MARGIN_IN_DP = 5;
    private final int MIDDLE_CURSOR_BITMAP_SCALED_WIDTH_IN_DP = 13;
    /**
     * dip2px runs during instance field initialisation, before any constructor body, and uses the
     * system display density; for example 30 dp at density 3 gives 90 px.
     */
    private final int BIG_TICK_HALF_WIDTH = dip2px(BIG_TICK_HALF_WIDTH_IN_DP);
    private final int BIG_TICK_HEIGHT = dip2px(BIG_TICK_HEIGHT_IN_DP);
    private final int SMALL_TICK_HALF_WIDTH = dip2px(SMALL_TICK_HALF_WIDTH_IN_DP);
    private final int SMALL_TICK_HEIGHT = dip2px(SMALL_TICK_HEIGHT_IN_DP);
    private final int KEY_TICK_TEXT_SIZE = dip2px(KEY_TICK_TEXT_SIZE_IN_SP);
    private final int TICK_TEXT_TO_TICK_MARGIN = dip2px(TICK_TEXT_TO_TICK_MARGIN_IN_DP);
    /**
     * onMeasure always uses this height, whatever height the parent offers.
     */
    private final int VIEW_HEIGHT = dip2px(VIEW_HEIGHT_IN_DP);
    private final int COLORED_RECORDBAR_TO_TICK_TEXT_MARGIN = dip2px(COLORED_RECORDBAR_TO_TICK_TEXT_MARGIN_IN_DP);
    private final int COLORED_RECORDBAR_HEIGHT = dip2px(COLORED_RECORDBAR_HEIGHT_IN_DP);

    /**
     * Decoded once per view instance from the app resources.
     */
    private Bitmap middle_cursor_bitmap_original_size = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_video_middle);
    /**
     * Scaled to 13 dp wide and the full view height without filtering; onDraw centres it on the
     * current time.
     */
    private Bitmap middle_cursor_bitmap = Bitmap.createScaledBitmap(middle_cursor_bitmap_original_size,
            dip2px(MIDDLE_CURSOR_BITMAP_SCALED_WIDTH_IN_DP), VIEW_HEIGHT, false);

    /**
     * Switched by setMiddleCursorVisible; when false, onDraw skips the cursor bitmap.
     */
    private boolean middleCursorVisible = true;

    /**
     * The four colours are read from XML attributes in init. With no attributes, as in the
     * one-argument constructor, they stay 0, which is fully transparent.
     */
    private int KEYTICKTEXT_COLOR;
    private int TIMEBARPAINT_COLOR;
    private int COMMON_VIDEO_COLOR;
    private int ALARM_VIDEO_COLOR;

    /**
     * Zoom levels keyed 0 to 3. A lower key shows fewer seconds per screen and so has a longer
     * view length.
     */
    private Map<Integer, TimebarTickCriterion> timebarTickCriterionMap = new HashMap<>();

    private int mCriteriaIndex = 2;

    /**
     * Starts at 5, but initTimebarTickCriterionMap, run from init, replaces it with the map size,
     * 4. scaleByPressingButton uses it as the exclusive upper bound of the zoom index.
     */
    private int timebarTickCriterionCount = 5;

    /**
     * Segments in the order onDraw walks them: drawing starts at the first segment of the day
     * found and runs to the end of this list.
     */
    private List<RecordDataExistTimeSegment> recordDataExistTimeClipsList = new ArrayList<>();

    /**
     * Maps a day key to the segments covering that day; arrangeRecordDataExistTimeClipsIntoMap
     * rebuilds it, and onDraw looks it up with local-midnight milliseconds.
     */
    private Map<Long, List<RecordDataExistTimeSegment>> recordDataExistTimeClipsListMap = new HashMap<>();

    /**
     * Stays true until the first onDraw. Until then, layout keeps the coordinates the parent
     * passes and onDraw only resets the width.
     */
    private boolean notInited = true;

    // 设置标志，当重设TimebarView的size的时候，不再使用layout()重新设置位置
    private boolean setLayoutParamUpdate = false;

    /**
     * DRAG is set on the first touch, ZOOM when a second pointer goes down, and NONE on lift; only
     * DRAG moves the view.
     */
    private int mode = NONE;// 0 默认，1 拖动 2放大缩小

    private static final int NONE = 0;

    private static final int DRAG = 1;

    private static final int ZOOM = 2;

    /**
     * 用于监听时间轴被平移时候的事件
     */
    private OnBarMoveListener mOnBarMoveListener;
    /**
     * 用于监听时间轴被缩放时候的事件（比如放大按钮）
     */
    private OnBarScaledListener mOnBarScaledListener;

    /**
     * Reports the visible time range and the centre time while the user drags.
     */
    public interface OnBarMoveListener {
        /**
         * Called on each ACTION_MOVE that shifts the pointer by at least one whole pixel.
         */
        void onBarMove(long screenFirst, long screenEnd, long currentTimeInMillisecond);

        /**
         * Called on ACTION_UP when the gesture stayed a one-finger drag.
         */
        void OnBarMoveFinish(long screenFirst, long screenEnd, long currentTimeInMillisecond);
    }

    /**
     * Reports the visible range and the centre time as the scale changes.
     */
    public interface OnBarScaledListener {
        /**
         * Called from measureWidth on every measure with an AT_MOST or EXACTLY width, not only
         * after zooming.
         */
        void onBarScaled(long screenFirst, long screenEnd, long currentTimeInMillisecond);

        /**
         * Called once from onMeasure after a button zoom or the end of a pinch.
         */
        void onBarScaleFinish(long screenFirst, long screenEnd, long currentTimeInMillisecond);
    }

    /**
     * Returns the stored list itself. Changes made to it do not reach the day map until it is
     * passed to setRecordDataExistTimeClipsList again.
     */
    public List<RecordDataExistTimeSegment> getRecordDataExistTimeClipsList() {
        return recordDataExistTimeClipsList;
    }

    /**
     * Stores the list and rebuilds the day index, which also triggers a redraw.
     */
    public void setRecordDataExistTimeClipsList(List<RecordDataExistTimeSegment> recordDataExistTimeClipsList) {
        this.recordDataExistTimeClipsList = recordDataExistTimeClipsList;
        this.arrangeRecordDataExistTimeClipsIntoMap(recordDataExistTimeClipsList);
    }

    public long getMostLeftTimeInMillisecond() {
        return mostLeftTimeInMillisecond;
    }

    public long getMostRightTimeInMillisecond() {
        return mostRightTimeInMillisecond;
    }

    /**
     * Gives half a screen of time on either side of the centre, computed as
     * screenWidth*1000/2/pixelsPerSecond ms. With 1080 px and 0.05 px/s that is 10,800,000 ms, or
     * 3 hours, so the screen shows 6 hours.
     */
    public long getScreenLeftTimeInMillisecond() {
        screenLeftTimeInMillisecond = getCurrentTimeInMillisecond() - (long) (screenWidth * 1000f / 2f / pixelsPerSecond);
        return screenLeftTimeInMillisecond;
    }

    /**
     * Adds the same half-screen span to the centre time.
     */
    public long getScreenRightTimeInMillisecond() {
        screenRightTimeInMillisecond = getCurrentTimeInMillisecond() + (long) (screenWidth * 1000f / 2f / pixelsPerSecond);
        return screenRightTimeInMillisecond;
    }

    /**
     * Replaces the map with a fresh one, so segments from an earlier list never linger; a null
     * list leaves it empty.
     */
    private void arrangeRecordDataExistTimeClipsIntoMap(List<RecordDataExistTimeSegment> recordDataExistTimeClipsList) {
        recordDataExistTimeClipsListMap = new HashMap<>();

        if (recordDataExistTimeClipsList != null) {
            for (RecordDataExistTimeSegment recordDataExistTimeSegment : recordDataExistTimeClipsList) {
                // A segment is added once under every day key it reports, so a segment reporting
                // two days appears in both lists.
                for (Long dateZeroOClock : recordDataExistTimeSegment.getCoverDateZeroOClockList()) {
                    List<RecordDataExistTimeSegment> segmentList = recordDataExistTimeClipsListMap.get(dateZeroOClock);

                    if (segmentList == null) {
                        segmentList = new ArrayList<>();
                        recordDataExistTimeClipsListMap.put(dateZeroOClock, segmentList);
                    }

                    segmentList.add(recordDataExistTimeSegment);
                }
            }
        }

        // Redraws so the coloured bars match the new data.
        this.invalidate();
    }

    /**
     * Ignored while a finger is on the bar, so a call during a drag cannot move the view under the
     * finger. Otherwise it replaces the range and the centre time, recomputes every zoom level's
     * length for the new total, and resets the width to the current level's length.
     */
    public void initTimebarLengthAndPosition(long mostLeftTimeInMillisecond, long mostRightTimeInMillisecond, long currentTimeInMillisecond) {
        /**
         * 正在触摸时间轴时，不要重新初始化
         */
        if (touchTimebarview) {
            return;
        }

        this.mostLeftTimeInMillisecond = mostLeftTimeInMillisecond;
        this.mostRightTimeInMillisecond = mostRightTimeInMillisecond;
        this.currentTimeInMillisecond = currentTimeInMillisecond;
        // Integer division drops the leftover milliseconds.
        WHOLE_TIMEBAR_TOTAL_SECONDS = (this.mostRightTimeInMillisecond - this.mostLeftTimeInMillisecond) / 1000;

        // Standard lengths scale with the total, so they are rebuilt after it changes.
        initTimebarTickCriterionMap();

        // Keeps the current zoom index and applies its length.
        resetToStandardWidth();
    }

    public int getCurrentTimebarTickCriterionIndex() {
        return currentTimebarTickCriterionIndex;
    }

    /**
     * Only stores the index; width and drawing change on the next scale or reset.
     */
    public void setCurrentTimebarTickCriterionIndex(int currentTimebarTickCriterionIndex) {
        this.currentTimebarTickCriterionIndex = currentTimebarTickCriterionIndex;
    }

    public ScalableTimebarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public ScalableTimebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScalableTimebarView(Context context) {
        super(context);
        init(null);
    }

    /**
     * Reads the colours, captures the screen size, sets a default range and zoom level 3, and
     * builds the pinch detector, all before the view has a size.
     */
    private void init(AttributeSet attrs) {
        if (attrs !=null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ScalableTimebarView);
            KEYTICKTEXT_COLOR = array.getColor(R.styleable.ScalableTimebarView_key_tick_text_color, getResources().getColor(R.color.color_878787));
            TIMEBARPAINT_COLOR = array.getColor(R.styleable.ScalableTimebarView_timebar_paint_olor, getResources().getColor(R.color.color_878787));
            COMMON_VIDEO_COLOR = array.getColor(R.styleable.ScalableTimebarView_common_video_color, getResources().getColor(R.color.color_701DB500));
            ALARM_VIDEO_COLOR = array.getColor(R.styleable.ScalableTimebarView_alarm_video_color, getResources().getColor(R.color.color_70e60012));
        }

        // The screen width doubles as padding: the view is this much wider than the time range,
        // half on each side.
        screenWidth = getScreenResolution(getContext())[0];
        screenHeight = getScreenResolution(getContext())[1];

        // By default the cursor sits 3 hours before now, the right end is now, and the left end is
        // 24 hours before that.
        currentTimeInMillisecond = System.currentTimeMillis()
                - 3
                * 60
                * 60
                * 1000;
        mostRightTimeInMillisecond = currentTimeInMillisecond + 3
                * 60 * 60
                * 1000;// 最右时间为中间指针时间后3个小时

        mostLeftTimeInMillisecond = mostRightTimeInMillisecond
                - SECONDS_PER_DAY
                * 1000;
        WHOLE_TIMEBAR_TOTAL_SECONDS = (this.mostRightTimeInMillisecond - this.mostLeftTimeInMillisecond) / 1000;

        // getWidth() is still 0 here, so this value is provisional; measureWidth and onDraw
        // replace it with one computed from the real width.
        pixelsPerSecond = ((float) (this.getWidth() - screenWidth))
                / (float) WHOLE_TIMEBAR_TOTAL_SECONDS;

        // Builds the zoom levels for the default 24-hour range and starts at level 3, the level
        // with the most seconds per screen.
        initTimebarTickCriterionMap();
        setCurrentTimebarTickCriterionIndex(3);

        keyTickTextPaint.setTextSize(KEY_TICK_TEXT_SIZE);
        keyTickTextPaint.setColor(KEYTICKTEXT_COLOR);

        // 时间轴：缩放手势检测
        ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event and is applied to the current
                // timeline width.
                scaleTimebarByFactor(detector.getScaleFactor(), false);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Makes the next onMeasure report onBarScaleFinish with the final range.
                ScalableTimebarView.this.justScaledByPressingButton = true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Accepting the begin lets onScale receive the rest of the gesture.
                return true;
            }
        };
        // Fed every touch event in onTouchEvent.
        scaleGestureDetector = new ScaleGestureDetector(getContext(), scaleGestureListener);
    }

    /**
     * 时间轴缩放手势检测
     */
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * 刚完成一次缩放（按钮或手势），测量后需回调缩放结束
     */
    private boolean justScaledByPressingButton = false;

    /**
     * Multiplies the timeline width (view width minus the screen padding) by the factor, picks a
     * zoom level using the midpoints between level lengths, and clamps the width to the lengths of
     * levels 0 and 3. Example with lengths of 155520, 25920, 4320 and 720 px: the midpoints are
     * 90720, 15120 and 2520, so 4320 × 1.5 = 6480 selects level 2 and keeps 6480 px as the width.
     */
    public void scaleTimebarByFactor(float scaleFactor, boolean scaledByPressingButton) {
        int currentMaxWidth = (int) ((this.getWidth()- screenWidth) * scaleFactor);
        // Wider than level 0 allows, so the width is clamped to its length. A width exactly equal
        // to the level 0 length matches no branch and leaves the index as it was.
        if (currentMaxWidth > timebarTickCriterionMap.get(0).getViewLength()){
            setCurrentTimebarTickCriterionIndex(0);
            currentMaxWidth = timebarTickCriterionMap.get(0).getViewLength();
        } else if (currentMaxWidth < timebarTickCriterionMap.get(0).getViewLength() && currentMaxWidth >= getAverageWidthForTwoCriterion(0,1)) {
            setCurrentTimebarTickCriterionIndex(0);
        } else if (currentMaxWidth < getAverageWidthForTwoCriterion(0,1) && currentMaxWidth >= getAverageWidthForTwoCriterion(1,2)) {
            setCurrentTimebarTickCriterionIndex(1);
        } else if (currentMaxWidth < getAverageWidthForTwoCriterion(1,2) && currentMaxWidth >= getAverageWidthForTwoCriterion(2,3)) {
            setCurrentTimebarTickCriterionIndex(2);
        } else if (currentMaxWidth < getAverageWidthForTwoCriterion(2,3) && currentMaxWidth >= getAverageWidthForTwoCriterion(2,3)) {
            setCurrentTimebarTickCriterionIndex(3);
        } else if (currentMaxWidth < getAverageWidthForTwoCriterion(2,3) && currentMaxWidth >= timebarTickCriterionMap.get(3).getViewLength()){
            setCurrentTimebarTickCriterionIndex(3);
        } else if (currentMaxWidth < timebarTickCriterionMap.get(3).getViewLength()) {
            setCurrentTimebarTickCriterionIndex(3);
            currentMaxWidth = timebarTickCriterionMap.get(3).getViewLength();
        }

        if (scaledByPressingButton) {
            this.justScaledByPressingButton = true;
        }

        // Needs layout params, so the view must already be in a parent. The new width is the
        // timeline only; measureWidth adds the screen padding.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = currentMaxWidth;
        // Makes the next layout keep the parent's coordinates; layout clears the flag afterwards.
        setLayoutParamUpdate = true;
        setLayoutParams(params);
    }

    /**
     * Midpoint between two levels' lengths, used as a switching threshold.
     */
    private float getAverageWidthForTwoCriterion(int criterionIndex1, int criterionIndex2) {
        return (timebarTickCriterionMap.get(criterionIndex1).getViewLength() + timebarTickCriterionMap.get(criterionIndex2).getViewLength()) / 2;
    }

    /**
     * Each level's length is screenWidth × total seconds / seconds per screen. For a 1080 px
     * screen and a 24-hour range, 600 s gives 155520 px, 3600 s gives 25920, 21600 s gives 4320,
     * and 129600 s gives 720.
     */
    private void initTimebarTickCriterionMap() {
        // 一屏10分钟
        TimebarTickCriterion screen_tenth_criterion = new TimebarTickCriterion();
        screen_tenth_criterion.setTotalSecondsInOneScreen(600);
        screen_tenth_criterion.setKeyTickInSecond(60);
        screen_tenth_criterion.setMinTickInSecond(6);
        screen_tenth_criterion.setDataPattern("HH:mm");
        screen_tenth_criterion.setViewLength((int) ((float) screenWidth
                * (float) WHOLE_TIMEBAR_TOTAL_SECONDS
                / (float) screen_tenth_criterion
                .getTotalSecondsInOneScreen()));
        timebarTickCriterionMap.put(0, screen_tenth_criterion);

        // 一屏1小时
        TimebarTickCriterion screen_fifth_criterion = new TimebarTickCriterion();
        screen_fifth_criterion.setTotalSecondsInOneScreen(3600);
        screen_fifth_criterion.setKeyTickInSecond(600);
        screen_fifth_criterion.setMinTickInSecond(60);
        screen_fifth_criterion.setDataPattern("HH:mm");
        screen_fifth_criterion
                .setViewLength((int) ((float) screenWidth
                        * (float) WHOLE_TIMEBAR_TOTAL_SECONDS / (float) screen_fifth_criterion
                        .getTotalSecondsInOneScreen()));
        timebarTickCriterionMap.put(1, screen_fifth_criterion);

        // 一屏6小时
        TimebarTickCriterion screenCriterion = new TimebarTickCriterion();
        screenCriterion.setTotalSecondsInOneScreen(SECONDS_PER_DAY / 4);
        screenCriterion.setKeyTickInSecond(60 * 60);
        screenCriterion.setMinTickInSecond(5 * 60);
        screenCriterion.setDataPattern("HH:mm");
        screenCriterion.setViewLength((int) ((float) screenWidth
                * (float) WHOLE_TIMEBAR_TOTAL_SECONDS / (float) screenCriterion
                .getTotalSecondsInOneScreen()));
        timebarTickCriterionMap.put(2, screenCriterion);

        // 一屏36小时
        TimebarTickCriterion screen_double_criterion = new TimebarTickCriterion();
        screen_double_criterion.setTotalSecondsInOneScreen(3 * SECONDS_PER_DAY / 2);
        screen_double_criterion.setKeyTickInSecond(6 * 60 * 60);
        screen_double_criterion.setMinTickInSecond(30 * 60);
        screen_double_criterion.setDataPattern("HH:mm");
        screen_double_criterion
                .setViewLength((int) ((float) screenWidth
                        * (float) WHOLE_TIMEBAR_TOTAL_SECONDS / (float) screen_double_criterion
                        .getTotalSecondsInOneScreen()));
        timebarTickCriterionMap.put(3, screen_double_criterion);

        // Always 4, since only keys 0 to 3 are ever put.
        timebarTickCriterionCount = timebarTickCriterionMap.size();
    }

    /**
     * Sets the width to the current level's standard length. Because the flag is cleared, the next
     * layout recentres on the current time.
     */
    private void resetToStandardWidth() {
        setCurrentTimebarTickCriterionIndex(getCurrentTimebarTickCriterionIndex());
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = timebarTickCriterionMap.get(
                ScalableTimebarView.this.currentTimebarTickCriterionIndex)
                .getViewLength();
        setLayoutParamUpdate = false;
        this.setLayoutParams(params);
    }

    /**
     * Once the view has been drawn, this ignores the parent's left and right unless a
     * layout-params change is pending, and places the view so the current time sits at the screen
     * centre. Example: 12 hours after the left end at 0.05 px/s gives left = -2160. The current
     * time's x in the view is then 0.05×43200 + 540 = 2700, which lands at screen x 540, the
     * centre of a 1080 px screen.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        if (!notInited && !setLayoutParamUpdate) {
            // Elapsed time is cut to whole seconds before scaling.
            l = (int) (0 - ((currentTimeInMillisecond - mostLeftTimeInMillisecond) / 1000) * pixelsPerSecond);
            t = getTop();
            r = getWidth()
                    - (int) (((currentTimeInMillisecond - mostLeftTimeInMillisecond) / 1000) * pixelsPerSecond);
            b = getTop() + getHeight();
        }
        super.layout(l, t, r, b);
        // The pending-update flag covers one layout only.
        setLayoutParamUpdate = false;
    }

    public long getCurrentTimeInMillisecond() {
        return currentTimeInMillisecond;
    }

    /**
     * Redraws; onDraw then calls layout, so the view shifts to centre the new time.
     */
    public void setCurrentTimeInMillisecond(long currentTimeInMillisecond) {
        this.currentTimeInMillisecond = currentTimeInMillisecond;
        this.invalidate();
    }

    /**
     * Height is fixed. Width comes from measureWidth, which also updates pixelsPerSecond before
     * the finish callback reads the screen range.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        setMeasuredDimension(width, VIEW_HEIGHT);

        // Clears the flag first, so the finish callback fires once per zoom.
        if (this.justScaledByPressingButton && mOnBarScaledListener != null) {
            this.justScaledByPressingButton = false;
            mOnBarScaledListener.onBarScaleFinish(getScreenLeftTimeInMillisecond(), getScreenRightTimeInMillisecond(), this.currentTimeInMillisecond);
        }
    }

    /**
     * For AT_MOST or EXACTLY, the spec size is taken as the timeline length: the view gets that
     * plus one screen width, and pixelsPerSecond becomes length / total seconds. For UNSPECIFIED
     * it returns the suggested minimum width and leaves pixelsPerSecond as it was.
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        result = getSuggestedMinimumWidth();
        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize + screenWidth;
                pixelsPerSecond = ((float) specSize)
                        / (float) WHOLE_TIMEBAR_TOTAL_SECONDS;

                if (mOnBarScaledListener != null) {
                    mOnBarScaledListener.onBarScaled(getScreenLeftTimeInMillisecond(), getScreenRightTimeInMillisecond(), this.currentTimeInMillisecond);
                }
                break;
        }
        return result;
    }

    /**
     * Formats in the default time zone with the current level's pattern, building a new formatter
     * on each call.
     */
    private String getTimeStringFromLong(long dateMilliseconds) {
        return new SimpleDateFormat(
                timebarTickCriterionMap.get(currentTimebarTickCriterionIndex)
                        .getDataPattern()).format(dateMilliseconds);
    }

    public void setMiddleCursorVisible(boolean visible) {
        this.middleCursorVisible = visible;
        this.invalidate();
    }

    /**
     * Draws the ticks, labels, top line, record bars and cursor, then lays itself out again to
     * keep the current time centred.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The first draw only applies the standard width and returns; real drawing waits for the
        // pass after that relayout.
        if (notInited) {
            notInited = false;
            resetToStandardWidth();
            return;
        }

        // Recomputed from the laid-out width so that drawing matches the view's actual size.
        this.pixelsPerSecond = ((float) (this.getWidth() - this.screenWidth))
                / (float) WHOLE_TIMEBAR_TOTAL_SECONDS;

        // 根据单位长度时间画刻度(time tick)

        Calendar cal = Calendar.getInstance();
        // Raw zone offset in ms, without daylight saving, used so that ticks fall on local clock
        // times.
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);

        // The visible range in UTC seconds, widened by one minor tick on each side.
        long firstTimeTickIntervalTimeInSecond = (long) (currentTimeInMillisecond
                / 1000
                - ((float) screenWidth / pixelsPerSecond) / 2
                - timebarTickCriterionMap.get(
                ScalableTimebarView.this.currentTimebarTickCriterionIndex)
                .getMinTickInSecond());
        long lastTimeTickIntervalTimeInSecond = (long) (currentTimeInMillisecond
                / 1000
                + ((float) screenWidth / pixelsPerSecond) / 2
                + timebarTickCriterionMap.get(
                ScalableTimebarView.this.currentTimebarTickCriterionIndex)
                .getMinTickInSecond());

        // Shifted to local seconds so the modulo below aligns ticks to local hours and minutes.
        firstTimeTickIntervalTimeInSecond += zoneOffset / 1000;
        lastTimeTickIntervalTimeInSecond += zoneOffset / 1000;

        // 找出第一个刻度Time Tick的时间
        long start = -1;
        // Scans the widened range for the first local second divisible by the minor tick; start is
        // that tick shifted back to UTC.
        for (long i = firstTimeTickIntervalTimeInSecond; i <= lastTimeTickIntervalTimeInSecond; i++) {
            // 找到区间里第一个满足刻度的时间
            long tmp = i % timebarTickCriterionMap.
                    get(ScalableTimebarView.this.currentTimebarTickCriterionIndex).getMinTickInSecond();
            if (tmp == 0) {
                start = i;
                start -= zoneOffset / 1000;
                break;
            }
        }

        // 根据满足刻度需求时长以及屏幕宽度画时间刻度

        long timeTickI = 0;

        // 画刻度
        int maxTick = (int) ((float) screenWidth / pixelsPerSecond / (float) timebarTickCriterionMap.get(
                ScalableTimebarView.this.currentTimebarTickCriterionIndex).getMinTickInSecond()) + 2;
        float tickTextDrawingY = this.getHeight() - BIG_TICK_HEIGHT - TICK_TEXT_TO_TICK_MARGIN;
        // maxTick is the number of minor ticks in one screen plus 2. The loop runs from 20 ticks
        // before start to 10 after maxTick, so ticks cover the view past both screen edges.
        // Example: 21600 s per screen with 300 s ticks gives maxTick 74 and i from -20 to 84.
        for (int i = -20; i <= maxTick + 10; i++) {

            timeTickI = start + i * timebarTickCriterionMap.get(
                    ScalableTimebarView.this.currentTimebarTickCriterionIndex)
                    .getMinTickInSecond();
            // Back to local seconds for the key and minor tick tests.
            long tmpI = timeTickI + zoneOffset / 1000;

            // A local time divisible by the key interval gets a tall tick with a label. For
            // example, with a 3600 s key interval and 300 s minor ticks, 11:00 is a key tick and
            // 10:05 a minor one.
            if (tmpI % timebarTickCriterionMap.get(
                    ScalableTimebarView.this.currentTimebarTickCriterionIndex)
                    .getKeyTickInSecond() == 0) {
                // 画大刻度
                timebarPaint.setColor(TIMEBARPAINT_COLOR);
                timebarPaint.setStyle(Paint.Style.FILL);
                // The same time-to-x mapping used throughout: seconds since the left end times
                // pixelsPerSecond, plus half a screen of padding.
                float drawingXCoordinateCenter = pixelsPerSecond
                        * (timeTickI - (this.mostLeftTimeInMillisecond / 1000))
                        + screenWidth / 2f;
                // The tick rises BIG_TICK_HEIGHT from the bottom of the view.
                RectF rectF = new RectF(
                        drawingXCoordinateCenter - BIG_TICK_HALF_WIDTH / 2,
                        getHeight() - BIG_TICK_HEIGHT,
                        drawingXCoordinateCenter + BIG_TICK_HALF_WIDTH / 2,
                        getHeight());
                canvas.drawRect(rectF, timebarPaint);
                // 在大刻度上方画时间文字
                String tickTimeString = getTimeStringFromLong(timeTickI * 1000L);
                // Centres the label over the tick, with its baseline BIG_TICK_HEIGHT plus a margin
                // above the bottom.
                float textWidth = keyTickTextPaint.measureText(tickTimeString);
                float tickTextDrawingX = drawingXCoordinateCenter
                        - textWidth / 2;
                canvas.drawText(tickTimeString, tickTextDrawingX, tickTextDrawingY, keyTickTextPaint);

            } else if (tmpI % timebarTickCriterionMap.get(
                    ScalableTimebarView.this.currentTimebarTickCriterionIndex)
                    .getMinTickInSecond() == 0) {
                // 画普通刻度
                timebarPaint.setColor(TIMEBARPAINT_COLOR);
                timebarPaint.setStyle(Paint.Style.FILL);
                float drawingXCoordinateCenter = pixelsPerSecond
                        * (timeTickI - (this.mostLeftTimeInMillisecond / 1000))
                        + screenWidth / 2f;
                RectF rectF = new RectF(
                        drawingXCoordinateCenter - SMALL_TICK_HALF_WIDTH / 2,
                        getHeight() - SMALL_TICK_HEIGHT,
                        drawingXCoordinateCenter + SMALL_TICK_HALF_WIDTH / 2,
                        getHeight());
                canvas.drawRect(rectF, timebarPaint);
            }

        }

        // 画顶部细长条
        timeTickI = start + -20 * timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).getMinTickInSecond();
        // timeTickI now holds the first tick the loop drew, 20 ticks left of start. The 2 px line
        // starts there and runs one screen plus 40 minor ticks to the right.
        int BAR_LEN = 40;
        RectF rectFRange = new RectF(
                pixelsPerSecond
                        * (timeTickI - (this.mostLeftTimeInMillisecond / 1000))
                        + screenWidth / 2f,
                0,
                pixelsPerSecond
                        * (timeTickI - (this.mostLeftTimeInMillisecond / 1000))
                        + screenWidth / 2f + screenWidth +
                        timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).getMinTickInSecond() * BAR_LEN * pixelsPerSecond,
                2);
        timebarPaint.setColor(getContext().getResources().getColor(R.color.color_4f4f4f));
        timebarPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectFRange, timebarPaint);

        // 画有录像的段落带颜色
        if (recordDataExistTimeClipsList != null && recordDataExistTimeClipsList.size() > 0) {
            // The extra 30 minor ticks widen the time window searched for record days.
            final int EXTRA_TIME_TICK_COUNT = 30;
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The local calendar date of that leftmost tick at midnight; parsing it back gives the
            // day key in ms.
            String timeTickIStringYYYYMMDD = sdf1.format(timeTickI * 1000) + " 00:00:00";
            // End of the search window in seconds: the leftmost tick plus one screen of time plus
            // 30 minor ticks. It is converted to ms below.
            long screenHoldTime = (long) (timeTickI + screenWidth / pixelsPerSecond + EXTRA_TIME_TICK_COUNT * timebarTickCriterionMap.get(
                    currentTimebarTickCriterionIndex).getMinTickInSecond());
            try {
                screenHoldTime *= 1000;
                Date date = sdf.parse(timeTickIStringYYYYMMDD);

                // Segments listed under the leftmost tick's day.
                List<RecordDataExistTimeSegment> recordDataExistTimeSegmentList = recordDataExistTimeClipsListMap.get(date.getTime());

                // If that day has none, each later midnight is tried in turn until a day with
                // segments turns up or the last midnight tried reaches the window end.
                if (null == recordDataExistTimeSegmentList) {
                    long time = date.getTime();
                    int day = 1;
                    while (null == recordDataExistTimeSegmentList && time < screenHoldTime) {
                        time = date.getTime() + (long) day * SECONDS_PER_DAY * 1000L;
                        recordDataExistTimeSegmentList = recordDataExistTimeClipsListMap.get(time);
                        day = day + 1;
                    }
                }

                if (null != recordDataExistTimeSegmentList && recordDataExistTimeSegmentList.size() > 0) {
                    // Position of that day's first segment in the full list; an absent segment
                    // gives -1, which is clamped to 0 below.
                    int clipStart = recordDataExistTimeClipsList.indexOf(recordDataExistTimeSegmentList.get(0));

                    int screenWidthShowTime = (int) (this.screenWidth / this.pixelsPerSecond +
                            (float) timebarTickCriterionMap.get(this.currentTimebarTickCriterionIndex).getMinTickInSecond() * EXTRA_TIME_TICK_COUNT);
                    timebarPaint.setStyle(Paint.Style.FILL);
                    // Draws every segment from there to the end of the list, relying on the list's
                    // order.
                    for (int i = Math.max(clipStart, 0); i < recordDataExistTimeClipsList.size(); i++) {
                        // The same mapping as the ticks, but from milliseconds, divided by 1000f
                        // after scaling.
                        float left = pixelsPerSecond
                                * (recordDataExistTimeClipsList.get(i).getStartTimeInMillisecond() - mostLeftTimeInMillisecond) / 1000f
                                + screenWidth / 2f;
                        float right = pixelsPerSecond
                                * (recordDataExistTimeClipsList.get(i).getEndTimeInMillisecond() - mostLeftTimeInMillisecond) / 1000f
                                + screenWidth / 2f;

                         // fileType 1 uses the alarm colour; any other value uses the common
                         // colour.
                         if (recordDataExistTimeClipsList.get(i).getFileType() ==1) {
                             timebarPaint.setColor(ALARM_VIDEO_COLOR);
                         }else {
                             timebarPaint.setColor(COMMON_VIDEO_COLOR);
                         }

                        // The bar rises from the bottom past the tick, label and margins, then up
                        // by COLORED_RECORDBAR_HEIGHT.
                        RectF rectF = new RectF(
                                left,
                                getHeight() - BIG_TICK_HEIGHT - TICK_TEXT_TO_TICK_MARGIN - KEY_TICK_TEXT_SIZE - COLORED_RECORDBAR_TO_TICK_TEXT_MARGIN - COLORED_RECORDBAR_HEIGHT,
                                right,
                                getHeight()
                        );
                        canvas.drawRect(rectF, timebarPaint);

                    }
                }
            } catch (ParseException e) {
                // A date that cannot be parsed skips the bars for this frame; the cursor is still
                // drawn.
                e.printStackTrace();
            }

        }
        // 画中间时间指针
        if (middleCursorVisible) {
            timebarPaint.setColor(getContext().getResources().getColor(R.color.color_FFFFFF));
            timebarPaint.setStyle(Paint.Style.FILL);
            // Places the bitmap's left edge at the current time's x minus half its width, so the
            // bitmap is centred.
            float left = (float) ((currentTimeInMillisecond / 1000) - (mostLeftTimeInMillisecond / 1000))
                    * pixelsPerSecond + screenWidth / 2f - middle_cursor_bitmap.getWidth() / 2;
            canvas.drawBitmap(middle_cursor_bitmap, left, 0, timebarPaint);
        }

        // The same position formula as layout; calling it on each frame keeps the view following
        // the current time.
        int l = (int) (0 - ((currentTimeInMillisecond - mostLeftTimeInMillisecond) / 1000) * this.pixelsPerSecond);
        int t = getTop();
        int r = getWidth() - (int) (((currentTimeInMillisecond - mostLeftTimeInMillisecond) / 1000) * this.pixelsPerSecond);
        int b = getTop() + getHeight();

        layout(l, t, r, b);// 实时更新position
    }

    /**
     * A pinch consumes events while it is in progress; otherwise one finger drags the view, and
     * the centre time is derived from its left edge. Always returns true, so later events of the
     * gesture keep arriving.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed before the drag handling so the detector sees the whole gesture.
        scaleGestureDetector.onTouchEvent(event);
        if(scaleGestureDetector.isInProgress()){
            return true;
        }

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchTimebarview = true;// 正在触摸
                mode = DRAG;// 拖拽
                // Raw screen coordinates are used because the view itself moves under the finger.
                lastX = event.getRawX();
                lastY = event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE: {
                if (mode == DRAG) {
                    if (mode != ZOOM) {
                        int dx = (int) (event.getRawX() - lastX);

                        // No whole-pixel change: the event is consumed without relayout.
                        if (dx == 0)
                            return true;

                        int left = getLeft() + dx;
                        int top = getTop();
                        int right = getWidth() + left;
                        int bottom = getHeight() + top;
                        // The left end of the range stops at the screen centre.
                        if (left >= 0) {
                            left = 0;
                            right = getWidth();
                        }
                        // The right end stops at the centre: with right = screenWidth, the right
                        // end's x on screen is screenWidth/2.
                        if (right < screenWidth) {
                            right = screenWidth;
                            left = screenWidth - getWidth();
                        }

                        // No update flag is pending, so the layout override recentres on
                        // currentTimeInMillisecond. The position shown therefore follows the time
                        // set below once invalidate leads to onDraw.
                        layout(left, top, right, bottom);
                        invalidate();
                        lastX = event.getRawX();
                        lastY = event.getRawY();

                        // Converts the left edge to a time. Example: a timeline of 4320 px over
                        // 86400 s with left = -2160 gives mostLeft + 2160×86,400,000/4320 =
                        // mostLeft + 43,200,000 ms, 12 hours in.
                        this.currentTimeInMillisecond = this.mostLeftTimeInMillisecond + ((0 - left) * WHOLE_TIMEBAR_TOTAL_SECONDS * 1000L)/ (getWidth() - screenWidth);
                        if (mOnBarMoveListener != null) {
                            mOnBarMoveListener.onBarMove(getScreenLeftTimeInMillisecond(), getScreenRightTimeInMillisecond(), this.currentTimeInMillisecond);
                        }
                    }
                }
                break;
            }
            // Lift clears the touch flag so initTimebarLengthAndPosition works again, and reports
            // the final time if the gesture was a drag.
            case MotionEvent.ACTION_UP:
                touchTimebarview = false;
                if (mode == DRAG) {
                    // The same left-edge conversion as during the move, taken from the laid-out
                    // left.
                    this.currentTimeInMillisecond = this.mostLeftTimeInMillisecond + ((0 - getLeft()) * WHOLE_TIMEBAR_TOTAL_SECONDS * 1000L)
                            / (getWidth() - screenWidth);
                    if (mOnBarMoveListener != null) {
                        mOnBarMoveListener.OnBarMoveFinish(getScreenLeftTimeInMillisecond(), getScreenRightTimeInMillisecond(), this.currentTimeInMillisecond);
                    }
                }
                mode = NONE;
                break;
            // A second finger switches to ZOOM, so later moves do not drag and the lift sends no
            // move-finish.
            case MotionEvent.ACTION_POINTER_DOWN: {
                mode = ZOOM;
                break;
            }
        }
        return true; // indicate event was handled
    }

    /**
     * Last raw pointer position; each move measures dx from it.
     */
    float lastX;
    float lastY;


    /**
     * Always ends at a standard level length and marks the zoom so onMeasure reports
     * onBarScaleFinish. true steps toward index 0 and false toward index 3, and it returns
     * unchanged at either bound. An off-standard width snaps to the current level first when it
     * lies on the side being moved toward.
     */
    public void scaleByPressingButton(boolean expandToMaximum) {
        int currentWidth = getWidth() - screenWidth;
        int currentMaxWidth = 0;
        int indexToSet = 0;
        // At the current level's standard length, it steps one level.
        if (currentWidth == timebarTickCriterionMap.get(getCurrentTimebarTickCriterionIndex()).getViewLength()){
            currentMaxWidth = timebarTickCriterionMap.get(getCurrentTimebarTickCriterionIndex()).getViewLength();
            if (expandToMaximum) {
                indexToSet = getCurrentTimebarTickCriterionIndex() - 1;
                if (indexToSet < 0){
                    return;
                }
                setCurrentTimebarTickCriterionIndex(indexToSet);
                currentMaxWidth = timebarTickCriterionMap.get(indexToSet).getViewLength();
                this.justScaledByPressingButton = true;
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = currentMaxWidth;
                setLayoutParamUpdate = true;
                setLayoutParams(params);
            } else {
                indexToSet = getCurrentTimebarTickCriterionIndex() + 1;
                if (indexToSet >= this.timebarTickCriterionCount ) {
                    return;
                }
                setCurrentTimebarTickCriterionIndex(indexToSet);
                currentMaxWidth = timebarTickCriterionMap.get(indexToSet).getViewLength();
                this.justScaledByPressingButton = true;
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = currentMaxWidth;
                setLayoutParamUpdate = true;
                setLayoutParams(params);
            }
        } else if (currentWidth > timebarTickCriterionMap.get(getCurrentTimebarTickCriterionIndex()).getViewLength()){
            // Wider than the standard length: true steps to the next lower index, and false snaps
            // back to the standard length.
            if (expandToMaximum) {
                indexToSet = getCurrentTimebarTickCriterionIndex() - 1;
                if (indexToSet < 0){
                    return;
                }
                setCurrentTimebarTickCriterionIndex(indexToSet);
                currentMaxWidth = timebarTickCriterionMap.get(indexToSet).getViewLength();
                this.justScaledByPressingButton = true;
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = currentMaxWidth;
                setLayoutParamUpdate = true;
                setLayoutParams(params);
            } else {
                currentMaxWidth = timebarTickCriterionMap.get(getCurrentTimebarTickCriterionIndex()).getViewLength();
                this.justScaledByPressingButton = true;
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = currentMaxWidth;
                setLayoutParamUpdate = true;
                setLayoutParams(params);
            }

        } else {
            // Narrower than the standard length: true snaps up to the standard length, and false
            // steps to the next higher index.
            if (expandToMaximum) {
                currentMaxWidth = timebarTickCriterionMap.get(getCurrentTimebarTickCriterionIndex()).getViewLength();
                this.justScaledByPressingButton = true;
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = currentMaxWidth;
                setLayoutParamUpdate = true;
                setLayoutParams(params);
            } else {
                indexToSet = getCurrentTimebarTickCriterionIndex() + 1;
                if (indexToSet >= this.timebarTickCriterionCount) {
                    return;
                }
                setCurrentTimebarTickCriterionIndex(indexToSet);
                currentMaxWidth = timebarTickCriterionMap.get(indexToSet).getViewLength();
                this.justScaledByPressingButton = true;
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = currentMaxWidth;
                setLayoutParamUpdate = true;
                setLayoutParams(params);
            }
        }
    }

    public void setOnBarMoveListener(OnBarMoveListener mOnBarMoveListener) {
        this.mOnBarMoveListener = mOnBarMoveListener;
    }

    public void setOnBarScaledListener(OnBarScaledListener mOnBarScaledListener) {
        this.mOnBarScaledListener = mOnBarScaledListener;
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     *
     * @param dipValue dp值
     * @return 对应的px值
     */
    public int dip2px(float dipValue) {
        // Uses the system density, not this view's context resources. Adding 0.5 rounds to the
        // nearest pixel, e.g. 13 dp at density 2.75 gives 36 px.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Returns {width, height} of the default display in pixels.
     */
    public int[] getScreenResolution(Context context) {
        int[] resolutionArray = new int[2];
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager WM = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WM.getDefaultDisplay().getMetrics(metric);
        resolutionArray[0] = metric.widthPixels;
        resolutionArray[1] = metric.heightPixels;
        return resolutionArray;
    }
}
