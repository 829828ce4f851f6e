/*
 * Wraps one inflated grid cell and finds its child views once in the constructor. Touches become
 * single-tap, double-tap and add-button callbacks, and play and reset switch the cell between a
 * video surface and its idle look. play and reset may be called from any thread, because both send
 * their view changes through onMain. The choose flag is set by every kind of tap and is never
 * cleared.
 */
package com.pellarel.player;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenlenia.lsplat.player.R;
import com.player.view.SingleDoubleClickListener;

/**
 * One player cell of the demo player, built on a view inflated from video_conn_item_layout.
 * The video surface goes into video_layout; reset() takes it out again and shows the idle cell
 * (add button and border line, no spinner, no PTZ overlay). Taps, double taps and taps on the
 * add button are passed to the ScreenClickListener.
 */
public class PlayerScreen {

    /**
     * scale and directChangeStream are for the owner's PTZ and stream controls; this cell itself
     * reports taps, double taps and the add button.
     */
    public interface ScreenClickListener {
        void screenDoubleClickListener(PlayerScreen screen);

        void chooseScreenListener(PlayerScreen screen);

        void scale(int position, int locType);

        void directChangeStream(int newStream);

        void addImgClickListener(PlayerScreen screen);
    }

    private final View itemView;
    private final View parent;
    private final FrameLayout videoLayout;
    private final ImageView addVideoImg;
    private final ImageView playStatusImg;
    private final View lineView;
    private final ProgressBar videoProgress;
    private final View ptzView;
    private final View bottomView;
    /**
     * Bound to the main looper; onMain uses it only when called from another thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScreenClickListener screenClickListener;
    /**
     * Set by any tap and never set back, not even by reset.
     */
    private boolean choose = false;

    /**
     * @param itemView a view holding the ids of video_conn_item_layout
     * @param listener may be null; it can be set later with setScreenClickListener
     */
    public PlayerScreen(View itemView, ScreenClickListener listener) {
        this.itemView = itemView;
        this.screenClickListener = listener;
        // Each id must exist under itemView; a missing itemParent or add_video_img makes the
        // constructor fail when it attaches its listener.
        parent = itemView.findViewById(R.id.itemParent);
        videoLayout = itemView.findViewById(R.id.video_layout);
        addVideoImg = itemView.findViewById(R.id.add_video_img);
        playStatusImg = itemView.findViewById(R.id.play_status_img);
        lineView = itemView.findViewById(R.id.line_view);
        videoProgress = itemView.findViewById(R.id.videoprogress);
        ptzView = itemView.findViewById(R.id.ptz_layout_view);
        bottomView = itemView.findViewById(R.id.playerBottom);

        // SingleDoubleClickListener decides between a single and a double tap. Either way the cell
        // becomes chosen before the listener is told.
        parent.setOnTouchListener(new SingleDoubleClickListener(new SingleDoubleClickListener.MyClickCallBack() {
            @Override
            public void oneClick() {
                choose = true;
                // The listener is read at tap time, so one set later through
                // setScreenClickListener is used; with none set, a tap only sets choose.
                if (screenClickListener != null) {
                    screenClickListener.chooseScreenListener(PlayerScreen.this);
                }
            }

            @Override
            public void doubleClick() {
                choose = true;
                if (screenClickListener != null) {
                    screenClickListener.screenDoubleClickListener(PlayerScreen.this);
                }
            }
        }));
        addVideoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose = true;
                if (screenClickListener != null) {
                    screenClickListener.addImgClickListener(PlayerScreen.this);
                }
            }
        });
    }

    public void setScreenClickListener(ScreenClickListener screenClickListener) {
        this.screenClickListener = screenClickListener;
    }

    public View getItemView() {
        return itemView;
    }

    /** The layout that holds the video surface; its measured size is the video size. */
    public FrameLayout getVideoLayout() {
        return videoLayout;
    }

    /** True once the cell has been tapped. */
    public boolean isChoose() {
        return choose;
    }

    /**
     * Shows the surface in the cell, filling it. A surface still held by another layout is moved.
     * A null surface changes nothing.
     */
    public void play(final View surface) {
        // The check happens before posting, so a null surface does not hide the idle views either.
        if (surface == null) {
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                addVideoImg.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                videoProgress.setVisibility(View.GONE);
                // If the surface is already in this cell, the idle views are hidden but the
                // surface is not re-added and the bottom colour is left as it is.
                if (surface.getParent() == videoLayout) {
                    return;
                }
                // Clears whatever the cell held before, such as an earlier surface, so the cell
                // never holds more than one.
                videoLayout.removeAllViews();
                // A view can have only one parent; addView throws IllegalStateException if the
                // surface is still attached somewhere else.
                if (surface.getParent() instanceof ViewGroup) {
                    ((ViewGroup) surface.getParent()).removeView(surface);
                }
                videoLayout.addView(surface, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // The bottom bar shows play_bottom_f while a surface plays; reset sets it back to
                // play_bottom.
                bottomView.setBackgroundColor(itemView.getResources().getColor(R.color.play_bottom_f));
            }
        });
    }

    /** Removes the surface and shows the idle cell. */
    public void reset() {
        onMain(new Runnable() {
            @Override
            public void run() {
                // The surface is only detached, so the owner can pass it to play again later.
                videoLayout.removeAllViews();
                addVideoImg.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                videoProgress.setVisibility(View.GONE);
                ptzView.setVisibility(View.GONE);
                // Level 0 returns the status icon to its base level.
                playStatusImg.setImageLevel(0);
                bottomView.setBackgroundColor(itemView.getResources().getColor(R.color.play_bottom));
            }
        });
    }

    /**
     * Runs at once on the main thread, so a caller that changes views right after (as DemoPlayView
     * does with the add button) has the last word; from other threads the work is posted.
     */
    private void onMain(Runnable work) {
        // Posted work runs after anything posted before it, so a play followed by a reset from a
        // background thread leaves the cell idle.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            mainHandler.post(work);
        }
    }
}
