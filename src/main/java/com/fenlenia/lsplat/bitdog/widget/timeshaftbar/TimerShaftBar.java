/*
 * Draws and drives a horizontal playback timeline. Its zoom is held as milliseconds per pixel and
 * its position as the centre time. Size changes and pinches set the zoom, one-finger drags shift
 * the centre time, and setPlayCalendar moves it while following; onDraw paints everything from
 * that state. A finished drag turns following off and starts a short hold, so the player's old
 * position cannot pull the bar back before the seek lands.
 */
package com.fenlenia.lsplat.bitdog.widget.timeshaftbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fenlenia.lsplat.bitdog.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Playback time bar. The time under the centre line is the play time; the recorded stretches it
 * is given are drawn as coloured bands (alarm recordings in their own colour) under a scale of
 * local clock times. Dragging moves the time under the line and, on release, reports it to the
 * listener; pinching zooms between ten minutes and a day across the bar. While the user is not
 * dragging, the bar follows the play time the player reports.
 * <p>
 * The mapping between times and positions is timeToX / xToTime, from the centre time and the
 * milliseconds per pixel; everything else goes through them.
 */
public class TimerShaftBar extends View {

    /**
     * onTimerShaftBarDown when a finger starts dragging the bar; onTimerShaftBarPosChanged with
     * the time under the centre line when the drag ends.
     */
    public interface TimerShaftBarListener {
        void onTimerShaftBarPosChanged(Calendar newPos);

        void onTimerShaftBarDown();
    }

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    /**
     * MIN_SPAN and MAX_SPAN bound the time across the whole width; zoomBy turns them into msPerPx
     * limits for the current width.
     */
    private static final long MIN_SPAN = 10 * MINUTE;
    private static final long MAX_SPAN = 24 * HOUR;
    private static final long DEFAULT_SPAN = 2 * HOUR;
    /** Tick steps to choose from, smallest first. */
    private static final long[] TICK_STEPS = {
            MINUTE, 2 * MINUTE, 5 * MINUTE, 10 * MINUTE, 15 * MINUTE, 30 * MINUTE,
            HOUR, 2 * HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR
    };
    /** After a drag, player times far from the chosen time are ignored this long (the seek). */
    private static final long SEEK_HOLD_MS = 3000;
    /**
     * During the hold, a player time no further than this from the centre time counts as the seek
     * having landed, and it ends the hold.
     */
    private static final long SEEK_TOLERANCE_MS = 10 * 1000L;

    private final float density;
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor;
    private final int alarmColor;
    /**
     * Both format in the default zone, the same zone that alignDown and the major-tick test use.
     */
    private final SimpleDateFormat labelFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final SimpleDateFormat centerFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private final List<TimerShaftRegionItem> items = new ArrayList<>();
    private TimerShaftBarListener listener;

    /** The time under the centre line, in milliseconds since 1970. */
    private long centerTime = System.currentTimeMillis();
    /** Zoom: milliseconds shown per pixel; 0 until the width is known. */
    private float msPerPx;

    /**
     * Cleared when a drag ends. Only setRefereshPlayTimeWithPlayer sets it again, so until then
     * setPlayCalendar leaves the bar where the user put it.
     */
    private boolean followPlayer = true;
    private boolean touching;
    private boolean moved;
    private float lastX;
    /**
     * An uptimeMillis deadline, so changing the wall clock does not stretch or cut the hold; 0
     * means no hold.
     */
    private long seekHoldUntil;
    private final ScaleGestureDetector scaleDetector;

    public TimerShaftBar(Context context) {
        this(context, null);
    }

    public TimerShaftBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerShaftBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        normalColor = ContextCompat.getColor(context, R.color.color_701DB500);
        alarmColor = ContextCompat.getColor(context, R.color.color_70e60012);
        tickPaint.setColor(ContextCompat.getColor(context, R.color.timer_shaft_tick));
        tickPaint.setStrokeWidth(density);
        textPaint.setColor(ContextCompat.getColor(context, R.color.timer_shaft_text));
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(ContextCompat.getColor(context, R.color.timer_shaft_cursor));
        linePaint.setStrokeWidth(2 * density);
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.timer_shaft_bg));
        }
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Spreading the fingers gives a factor above 1, which divides msPerPx and so zooms
                // in.
                zoomBy(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setTimerShaftLayoutListener(TimerShaftBarListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the bar follow the play time again (setPlayCalendar moves it) after the user dragged it.
     */
    public void setRefereshPlayTimeWithPlayer() {
        followPlayer = true;
    }

    /**
     * The player's time. While following and not dragged, the bar moves to it; null (nothing
     * playing) shows the current time. Just after a drag, times far from the chosen one are the
     * player's old position and are skipped.
     */
    public void setPlayCalendar(Calendar calendar) {
        if (touching || !followPlayer) {
            return;
        }
        long time = calendar == null ? System.currentTimeMillis() : calendar.getTimeInMillis();
        // Example: a drag ends at 10:00:00 and the caller turns following back on. Within the next
        // 3 s a report of 09:40 is skipped, while one of 10:00:05 is taken.
        if (calendar != null && SystemClock.uptimeMillis() < seekHoldUntil
                && Math.abs(time - centerTime) > SEEK_TOLERANCE_MS) {
            return;
        }
        // The first time taken ends the hold early, so later times pass unfiltered even within the
        // 3 s.
        seekHoldUntil = 0;
        centerTime = time;
        invalidate();
    }

    /**
     * The time under the centre line.
     */
    public Calendar getPlayCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(centerTime);
        return calendar;
    }

    /**
     * Replaces the recorded stretches (null or empty clears them).
     */
    public void setTimeShaftItems(List<TimerShaftRegionItem> list) {
        // The bar keeps its own list, so later changes to the caller's list show only when this is
        // called again.
        items.clear();
        if (list != null) {
            for (TimerShaftRegionItem item : list) {
                if (item != null) {
                    items.add(item);
                }
            }
        }
        invalidate();
    }

    public List<TimerShaftRegionItem> getTimeShaftItems() {
        return new ArrayList<>(items);
    }

    /**
     * Zooms in (factor above 1) or out, keeping the centre time.
     */
    public void zoomBy(float factor) {
        // The width test avoids dividing by zero in the limits below.
        if (factor <= 0 || Float.isNaN(factor) || Float.isInfinite(factor) || getWidth() == 0) {
            return;
        }
        float min = (float) MIN_SPAN / getWidth();
        float max = (float) MAX_SPAN / getWidth();
        // Example at 1080 px: the limits are about 555.6 to 80000 ms per px, and a factor of 2
        // takes 6666.7 (two hours) to 3333.3 (one hour). A msPerPx still at 0 is raised to the
        // lower limit.
        msPerPx = Math.max(min, Math.min(max, msPerPx / factor));
        invalidate();
    }

    /** Position on the bar of a time, in pixels from the left. */
    public float timeToX(long time) {
        // Example: width 1000 at 7200 ms per px; a time one hour after the centre maps to 500 +
        // 500 = 1000, the right edge.
        return getWidth() / 2f + (time - centerTime) / msPerPx;
    }

    /** Time at a position on the bar, in pixels from the left. */
    public long xToTime(float x) {
        return centerTime + (long) ((x - getWidth() / 2f) * msPerPx);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            // Keeps the time span shown when the width changes (rotation); the first time shows
            // the default span.
            long span = oldw > 0 && msPerPx > 0 ? (long) (msPerPx * oldw) : DEFAULT_SPAN;
            msPerPx = (float) span / w;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No touch is taken until the width has given a zoom, so touches go on to other views.
        if (msPerPx <= 0) {
            return false;
        }
        // Every event reaches the pinch detector first, so it sees whole gestures, including the
        // pointer events the switch handles.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                moved = false;
                lastX = event.getX();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over a horizontal drag; released again
                    // on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onTimerShaftBarDown();
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the drag from where it is.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float x = event.getX();
                    float dx = x - lastX;
                    if (dx != 0) {
                        // The content follows the finger: dragging right by 10 px at 7200 ms per
                        // px moves the centre 72 s earlier.
                        centerTime = xToTime(getWidth() / 2f - dx);
                        moved = true;
                        invalidate();
                    }
                    lastX = x;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // A tap without movement reports nothing and leaves following on. A cancelled drag
                // that moved still reports where it stopped.
                if (moved) {
                    followPlayer = false;
                    seekHoldUntil = SystemClock.uptimeMillis() + SEEK_HOLD_MS;
                    if (listener != null) {
                        listener.onTimerShaftBarPosChanged(getPlayCalendar());
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || msPerPx <= 0) {
            return;
        }
        float textTop = textPaint.getTextSize() + 4 * density;
        float bandTop = textTop + 6 * density;
        float bandBottom = height - 2 * density;

        // The visible time range. Stretches wholly outside it are skipped, and the others are
        // clipped to the view's edges.
        long leftTime = xToTime(0);
        long rightTime = xToTime(width);
        for (TimerShaftRegionItem item : items) {
            if (item.getEndTime() < leftTime || item.getStartTime() > rightTime) {
                continue;
            }
            bandPaint.setColor(item.isAlarm() ? alarmColor : normalColor);
            float left = Math.max(0, timeToX(item.getStartTime()));
            float right = Math.min(width, timeToX(item.getEndTime()));
            // A stretch shorter than a pixel is still drawn one pixel wide.
            canvas.drawRect(left, bandTop, Math.max(right, left + 1), bandBottom, bandPaint);
        }

        // Drawn after the bands so the ticks sit on them, and before the centre line and label so
        // those stay on top.
        drawScale(canvas, leftTime, rightTime, bandTop, bandBottom);

        float center = width / 2f;
        canvas.drawLine(center, 0, center, height, linePaint);
        canvas.drawText(centerFormat.format(centerTime), center, textPaint.getTextSize(), textPaint);
    }

    /**
     * Short ticks at a step at least 10 dp apart, long labelled ticks at a step at least 64 dp
     * apart, both on whole local clock times.
     */
    private void drawScale(Canvas canvas, long leftTime, long rightTime, float top, float bottom) {
        // Example at 7200 ms per px, density 3: the minor step needs 30 px, so it is 5 minutes
        // (41.7 px). The major step needs 192 px and a multiple of 5 minutes, so it is 30 minutes
        // (250 px).
        long minorStep = pickStep(10 * density, 1);
        long majorStep = pickStep(64 * density, minorStep);
        float minorLength = (bottom - top) / 5;
        float majorLength = (bottom - top) / 3;
        TimeZone zone = TimeZone.getDefault();
        // Starts at the last minor tick at or before the left edge and runs one step past the
        // right edge, so no tick at either edge is missed.
        for (long t = alignDown(leftTime, minorStep, zone); t <= rightTime + minorStep; t += minorStep) {
            float x = timeToX(t);
            // Major ticks fall on whole multiples of majorStep in local time, e.g. local 00:00,
            // 00:30, 01:00 for a 30-minute step.
            boolean major = (t + zone.getOffset(t)) % majorStep == 0;
            float length = major ? majorLength : minorLength;
            canvas.drawLine(x, bottom - length, x, bottom, tickPaint);
            if (major) {
                canvas.drawText(labelFormat.format(t), x, bottom - length - 3 * density, textPaint);
            }
        }
    }

    /**
     * The smallest tick step that is a multiple of base and at least minSpacingPx wide at this
     * zoom (so every labelled tick is also a short tick).
     */
    private long pickStep(float minSpacingPx, long base) {
        long last = base;
        for (long step : TICK_STEPS) {
            if (step % base != 0) {
                continue;
            }
            last = step;
            if (step / msPerPx >= minSpacingPx) {
                return step;
            }
        }
        // When no step is wide enough, the largest allowed step is used anyway (12 hours, if base
        // divides it).
        return last;
    }

    /** The last local clock time at or before time that is a whole multiple of step. */
    private static long alignDown(long time, long step, TimeZone zone) {
        long local = time + zone.getOffset(time);
        // Example: with a 5-minute step, local 10:07:30 leaves a remainder of 2:30, giving
        // 10:05:00 local. floorMod keeps the remainder non-negative when the local time is before
        // 1970.
        return time - Math.floorMod(local, step);
    }
}
