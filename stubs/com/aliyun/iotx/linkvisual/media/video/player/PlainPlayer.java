/* Stand-in for the playback core that the LinkVisual SDK's players share (not served by any
 * registry). No camera stream reaches this build, so nothing is decoded: prepare reports buffering
 * and prepared, start reports ready, draws one black frame into the texture view and reports its
 * size and that first frame; stop and release report idle. All listeners are told on the main
 * Looper. Snapshots are black images of the frame size; a recording is the file the caller named,
 * left empty because no stream data arrives. States: 1 idle, 2 buffering, 3 ready, 4 ended. */
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

abstract class PlainPlayer {

    static final int STATE_IDLE = 1;
    static final int STATE_BUFFERING = 2;
    static final int STATE_READY = 3;
    static final int STATE_ENDED = 4;

    /** Error code for prepare without a data source. */
    static final int ERROR_NO_SOURCE = 1;

    /** Frame size used while the texture view has not been laid out. */
    private static final int FALLBACK_WIDTH = 640;
    private static final int FALLBACK_HEIGHT = 360;

    protected final Context context;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile TextureView textureView;
    private volatile OnPreparedListener onPreparedListener;
    private volatile OnErrorListener onErrorListener;
    private volatile OnPlayerStateChangedListener onPlayerStateChangedListener;
    private volatile OnRenderedFirstFrameListener onRenderedFirstFrameListener;
    private volatile OnVideoSizeChangedListener onVideoSizeChangedListener;
    private volatile PlayerStoppedDrawingMode stoppedDrawingMode = PlayerStoppedDrawingMode.ALWAYS_BLACK;

    private volatile int state = STATE_IDLE;
    private volatile String source;
    private volatile boolean prepared;
    private volatile boolean released;
    private volatile boolean frameRendered;
    private volatile int videoWidth;
    private volatile int videoHeight;
    private volatile float volume = 1f;
    private volatile int videoScalingMode;
    private volatile int reconnectCount;

    private volatile File recordingFile;
    private volatile long recordingStartedAt;

    PlainPlayer(Context context) {
        this.context = context;
    }

    // ---- data source and lifecycle ----

    /** Sets what prepare opens; a new source needs a new prepare. */
    void setSource(String description) {
        source = description;
        prepared = false;
    }

    public void prepare() {
        if (released) {
            return;
        }
        if (source == null) {
            reportError(new PlayerException(ERROR_NO_SOURCE, 0, "no data source set before prepare"));
            return;
        }
        // Prepare here only posts the buffering state and the prepared callback; the SDK's player
        // opens the stream source first, and nothing is connected in this stub.
        mainHandler.post(() -> {
            if (released || source == null) {
                return;
            }
            prepared = true;
            changeState(STATE_BUFFERING);
            OnPreparedListener listener = onPreparedListener;
            if (listener != null) {
                listener.onPrepared();
            }
        });
    }

    public void start() {
        if (released) {
            return;
        }
        mainHandler.post(() -> {
            if (released || !prepared || state == STATE_READY) {
                return;
            }
            changeState(STATE_READY);
            if (!frameRendered) {
                // Where the SDK's player decodes and shows stream frames, this stub draws one
                // black frame and takes its size from the view (640x360 before layout) rather than
                // from the stream.
                renderFirstFrame();
            }
            onPlaying();
        });
    }

    public void stop() {
        mainHandler.removeCallbacksAndMessages(null);
        stopRecordingContent();
        mainHandler.post(this::enterIdle);
    }

    /** Stops and frees the player; later calls do nothing. */
    public void release() {
        if (released) {
            return;
        }
        mainHandler.removeCallbacksAndMessages(null);
        stopRecordingContent();
        released = true;
        mainHandler.post(() -> {
            enterIdle();
            textureView = null;
        });
    }

    /** Back to idle with no data source. */
    public void reset() {
        mainHandler.removeCallbacksAndMessages(null);
        stopRecordingContent();
        source = null;
        mainHandler.post(this::enterIdle);
    }

    public int getPlayState() {
        return state;
    }

    // ---- view ----

    public void setTextureView(TextureView view) {
        textureView = view;
    }

    /** Paints the view black and detaches it from the player. */
    public void clearTextureView() {
        drawBlack();
        textureView = null;
    }

    public void setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode mode) {
        stoppedDrawingMode = mode;
    }

    public void setVideoScalingMode(int mode) {
        videoScalingMode = mode;
    }

    // ---- audio and network settings ----

    public void setVolume(float volume) {
        this.volume = Math.max(0f, volume);
    }

    public float getVolume() {
        return volume;
    }

    public void setReconnectCount(int count) {
        reconnectCount = count;
    }

    // ---- listeners ----

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        onPlayerStateChangedListener = listener;
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        onRenderedFirstFrameListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    // ---- snapshot and recording ----

    /** The current frame, black at the frame size; null before a frame was drawn. */
    public Bitmap snapShot() {
        if (!frameRendered || videoWidth <= 0 || videoHeight <= 0) {
            return null;
        }
        // A plain black bitmap is returned here, while the SDK's player captures the decoded
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    /** Writes the current frame to file, PNG for a .png name and JPEG otherwise. */
    public boolean snapShotToFile(File file) {
        Bitmap bitmap = snapShot();
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    /** Starts recording into file while playing; false when not playing or already recording. */
    public boolean startRecordingContent(File file) {
        if (file == null || state != STATE_READY || recordingFile != null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // Only an empty file is created here, and stopping leaves it empty; the SDK's player
        // writes the received stream into it.
        try (OutputStream out = new FileOutputStream(file)) {
            out.flush();
        } catch (IOException e) {
            return false;
        }
        recordingStartedAt = SystemClock.elapsedRealtime();
        recordingFile = file;
        return true;
    }

    /** Milliseconds recorded so far, 0 when not recording. */
    public long getCurrentRecordingContentDuration() {
        return recordingFile == null ? 0L : SystemClock.elapsedRealtime() - recordingStartedAt;
    }

    /** Ends the recording; false when none was running. */
    public boolean stopRecordingContent() {
        if (recordingFile == null) {
            return false;
        }
        recordingFile = null;
        return true;
    }

    // ---- for the players ----

    /** Called on the main thread when playback (re)enters the ready state. */
    void onPlaying() {
    }

    /** Called on the main thread before idle is reported. */
    void onStopped() {
    }

    /** Called on the main thread after every state change. */
    void onStateChanged(int newState) {
    }

    String getSource() {
        return source;
    }

    boolean isReleased() {
        return released;
    }

    /** Paints the view black, if it has a surface. */
    void drawBlack() {
        TextureView view = textureView;
        if (view == null || !view.isAvailable()) {
            return;
        }
        Canvas canvas = view.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);
            view.unlockCanvasAndPost(canvas);
        }
    }

    /** Main thread only. */
    void changeState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        OnPlayerStateChangedListener listener = onPlayerStateChangedListener;
        if (listener != null) {
            listener.onPlayerStateChange(newState);
        }
        onStateChanged(newState);
    }

    void reportError(final PlayerException exception) {
        mainHandler.post(() -> {
            OnErrorListener listener = onErrorListener;
            if (listener != null) {
                listener.onError(exception);
            }
        });
    }

    private void renderFirstFrame() {
        TextureView view = textureView;
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : FALLBACK_WIDTH;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : FALLBACK_HEIGHT;
        drawBlack();
        frameRendered = true;
        if (width != videoWidth || height != videoHeight) {
            videoWidth = width;
            videoHeight = height;
            OnVideoSizeChangedListener sizeListener = onVideoSizeChangedListener;
            if (sizeListener != null) {
                sizeListener.onVideoSizeChanged(width, height);
            }
        }
        OnRenderedFirstFrameListener frameListener = onRenderedFirstFrameListener;
        if (frameListener != null) {
            frameListener.onRenderedFirstFrame();
        }
    }

    private void enterIdle() {
        onStopped();
        prepared = false;
        frameRendered = false;
        if (stoppedDrawingMode == PlayerStoppedDrawingMode.ALWAYS_BLACK) {
            drawBlack();
        }
        changeState(STATE_IDLE);
    }
}
