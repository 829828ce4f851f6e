/*
 * Plays one device's video stream inside a frame layout and tracks its state from request to
 * connecting to playing and back to idle. startPlay or switchStream asks BitdogInterface for a
 * stream URL with command 2041, and play builds a GL surface (a GLFrameSurface in VR mode, a
 * GLPlayView otherwise) and hands it to NativeMediaPlayer. Native messages arrive through
 * onHandleMsg; they turn the connecting state into playing, notify the DemoPlayListener, report
 * the device with command 2042 and take a snapshot. The isPlayer and isConnecting flags, the
 * cached demoURL, demoName and type, and the static fields of GLFrameRenderer are shared by these
 * paths. closePlay unregisters from NativeHandler, releases play id 1 and resets the screen, while
 * setVRMode and hvChanged adjust rendering and layout.
 */
package com.pellarel.player;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.common.apptools.log.KLog;
import com.fh.lib.FHSDK;
import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.bean.FrameSize;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.hdscreen.view.VideoAction;
import com.xc.p2pVideo.NativeMediaPlayer;

/**
 * 真实播放器
 */
public class DemoPlayView extends FrameLayout implements SurfaceHolder.Callback,NativeHandler.NativeMsgListener {

    /**
     * Fixed user name passed to NativeCreateMediaPlayer in both the VR and the plain surface
     * branch of play.
     */
    private static final String USER_NAME = "viewer@mail.example";
    private PlayerScreen mPlayerScreen;
    private ImageView centerImage;
    private DemoPlayListener demoPlayListener;
    /**
     * demoURL is cached from the last successful 2041 request, and demoName and type identify that
     * request; startPlay reuses the URL only when both match, and reConnect replays it directly.
     */
    private String demoURL,demoName;
    /**
     * play sets isConnecting, and messages 7826 and 7650 swap it for isPlayer; switchStream and
     * the closing runnable clear both. Both false means idle, which reConnect requires and
     * closePlay uses to skip the native release.
     */
    private boolean isPlayer = false,isConnecting = false;
    private String type;
    private boolean isVr;
    /**
     * Play id given to JniStartDirectVideo and renderVideo; JniCloseVideoPlay is called with a
     * literal 1, so the two must stay equal.
     */
    private static final int playId = 1;
    private GLSurfaceView glSurface;
    /**
     * Last measured size of the video layout or surface, overwritten by play, changeWithHeight and
     * takePhoto before each use.
     */
    private int  width,height;
    private Context ctx;
    /**
     * Size and vertical padding captured after the first layout pass; hvChanged restores them when
     * the screen returns to portrait.
     */
    private int firstWidth = 0,firstHeight = 0,firstPadding = 0;
    /**
     * Created only on message 7826, from the reported frame size, and cleared by the VR cleanup in
     * closePlay and switchStream.
     */
    public GLFrameRenderer mFrameRender;
    /**
     * Action codes accepted by setVRMode; each value 0 to 9 has its own case there.
     */
    public static final int VR_DEFAULT_MODE = 0;
    public static final int VR_SENSOR_MODE = 1;
    public static final int VR_FISH_MODE = 2;
    public static final int VR_DAN_ZHAN_MODE = 3;
    public static final int VR_SI_PING_MODE = 4;
    public static final int VR_SHUANG_ZHAN_MODE = 5;
    public static final int VR_YUAN_TONG_MODE = 6;
    public static final int VR_BI_GUA_MODE = 7;
    public static final int VR_JIAO_ZHENG_MODE = 8;
    public static final int VR_GUANG_JIAO_MODE = 9;
    @Override
    public void onHandleMsg(Message msg) {
        // Messages come from NativeHandler, and only while this view is registered; closePlay
        // unregisters it, so late messages after a close are not seen.
        switch (msg.what) {
            case 7651:
                // Message 7651 closes the session only when its object is the Integer 1; other
                // values are ignored.
                if(msg.obj != null && (int)msg.obj == 1) {
                    closePlay();
                }
                break;
            case 7826:
                //收到帧尺寸后创建渲染器
                if(!isConnecting) {
                    // A frame size arriving while nothing is connecting, for example after
                    // switchStream cleared the flag, tears the session down instead of building a
                    // renderer.
                    closePlay();
                }else {
                    final FrameSize frameSize = (FrameSize) msg.obj;
                    // The flags change before the runnables are posted, because cutPage inside the
                    // runnable returns early unless isPlayer is already true.
                    isConnecting = false;
                    KLog.getInstance().d("isConnecting status").print();
                    isPlayer = true;
                    BitdogInterface.getInstance().post(new Runnable() {
                        public void run() {
                            // The renderer gets the view size last measured by play and the
                            // decoded frame size from the message.
                            mFrameRender = new GLFrameRenderer(ctx,glSurface,width,height,NativeHandler.getInstance().getHandler(),frameSize.getFrameWidth(),frameSize.getFrameHeight());
                            try {
                                glSurface.setRenderer(mFrameRender);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            GLFrameRenderer.isPlayer = true;
                            cutPage();
                        }
                    },3);
                    if(demoPlayListener != null) {
                        demoPlayListener.playSuccess();
                    }
                    mPlayerScreen.play(glSurface);
                    changeWithHeight();
                    // Reports the playing device's name with command 2042 once the stream is up.
                    BitdogInterface.getInstance().exec(2042,String.format("{\"device_name\":\"%s\"}",demoName),1);
                }
                break;
            // Success path without a frame size: no GLFrameRenderer is built, and the snapshot is
            // taken right away.
            case 7650:
                KLog.getInstance().d("isConnecting status").print();
                isConnecting = false;
                isPlayer = true;
                if(demoPlayListener != null) {
                    demoPlayListener.playSuccess();
                }
                mPlayerScreen.play(glSurface);
                changeWithHeight();
                BitdogInterface.getInstance().exec(2042,String.format("{\"device_name\":\"%s\"}",demoName),1);
                cutPage();
                break;
            default:
                break;
        }
    }

    /**
     * loading fires on every start, switch and play, playSuccess on messages 7826 and 7650, error
     * with the command, code and object of a failed 2041 request, and close after the native
     * session is released.
     */
    public interface DemoPlayListener{
        void loading();
        void playSuccess();
        void error(int cmd,int error, Object obj);
        void close();
    }

    public void setDemoPlayListener(DemoPlayListener demoPlayListener) {
        this.demoPlayListener = demoPlayListener;
    }

    public boolean isPlayer() {
        return isPlayer;
    }
    public boolean isConnecting(){
        return isConnecting;
    }

    public DemoPlayView(Context context) {
        this(context,null);
    }

    /**
     * Inflates the connection layout and wraps it in a PlayerScreen; of its callbacks only the
     * add-image click acts, and it calls reConnect. The view registers with NativeHandler at once.
     */
    public DemoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        View view = View.inflate(context, R.layout.video_conn_item_layout,null);
        centerImage = view.findViewById(R.id.add_video_img);
        addView(view);
        mPlayerScreen = new PlayerScreen(view,null);
        mPlayerScreen.setScreenClickListener(new PlayerScreen.ScreenClickListener() {
            @Override
            public void screenDoubleClickListener(PlayerScreen screen) {

            }

            @Override
            public void chooseScreenListener(PlayerScreen screen) {

            }

            @Override
            public void scale(int position, int locType) {

            }

            @Override
            public void directChangeStream(int newStream) {

            }

            @Override
            public void addImgClickListener(PlayerScreen screen) {
                reConnect();
            }
        });
        // The center image stays hidden until closePlay shows it again.
        centerImage.setVisibility(GONE);
        NativeHandler.getInstance().addHandleMsgListener(this);
        // Posted so the measured size is known after layout. Example: w = 800 and h = 900 give a
        // 4:3 height of 600, so padding = (900 - 600) / 2 = 150 is added top and bottom.
        post(new Runnable() {
            @Override
            public void run() {
                int w = getMeasuredWidth();
                int h = getMeasuredHeight();
                if ((h > (w * 3 / 4))) {
                    int padding = (h - ((w * 3) / 4)) / 2;
                    setPadding(getPaddingLeft(), getPaddingTop() + padding, getPaddingRight(), getPaddingBottom() +  padding);
                    firstPadding = padding;
                }
                firstWidth = w;
                firstHeight = h;
            }
        });
    }
    public void setCenterImage(int img) {
        // A resource id of 0 is ignored, keeping the current image.
        if(centerImage !=null &&  img != 0) {
            centerImage.setImageResource(img);
        }
    }
    public void startPlay( final String deviceName, final boolean isVr,final String type) {
        // An empty device name does nothing, not even the loading callback.
        if(TextUtils.isEmpty(deviceName)) {
            return;
        }
        if(demoPlayListener != null) {
            demoPlayListener.loading();
        }
        // Any current session is closed first; closePlay also removes the NativeHandler listener,
        // which is why it is added back just below.
        if(isPlayer || isConnecting) {
            closePlay();
        }
        NativeHandler.getInstance().removeHandleMsgListener(this);
        NativeHandler.getInstance().addHandleMsgListener(this);
        // If the device and type match the last request, the cached URL is played on queue 2,
        // after any pending close, and no new request is made.
        if( !TextUtils.isEmpty(demoURL) &&  deviceName.equals(demoName) &&  this.type != null && this.type.equals(type)) {
            this.isVr = isVr;
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    play(demoURL);
                }
            },2);
            return;
        }
        // State is stored before the async request, so reConnect can retry with the same name,
        // mode and type if no URL comes back.
        demoName = deviceName;
        this.isVr = isVr;
        this.type = type;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {

                // Null result closes. A non-zero exec result reports the error and then falls
                // through to closePlay. A zero result whose object is a String is cached as
                // demoURL and played, and any other object closes.
                final Result result = BitdogInterface.getInstance().exec(2041,String.format("{\"device_name\":\"%s\",\"type\":\"%s\"}",deviceName,type),2);
                if(result == null) {
                    closePlay();
                    return;
                }
                if(result.getExecResult() != 0) {
                    if(demoPlayListener != null) {
                        demoPlayListener.error(result.getCmd(),result.getExecResult(),result.getObj());
                    }
                }else if(result.getObj() != null && result.getObj() != null && result.getObj() instanceof String) {
                    demoURL = String.valueOf(result.getObj());
                    play(demoURL);
                    return;
                }
                closePlay();
            }
        },2);
    }
    /**
     * Acts only while playing. Instead of calling closePlay it releases the native session
     * directly, so the NativeHandler listener stays registered and the close callback does not
     * fire.
     */
    public void switchStream( final String deviceName, final boolean isVr,final String type) {
        if(isPlayer()) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    mPlayerScreen.reset();
                    centerImage.setVisibility(GONE);
                }
            },3);
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {

                    if(demoPlayListener != null) {
                        demoPlayListener.loading();
                    }
                    NativeMediaPlayer.JniCloseVideoPlay(1, ""); // 回收播放资源
                    //这里恢复播放状态
                    isPlayer = false;
                    isConnecting = false;
                    KLog.getInstance().d("isConnecting status").print();
                    // VR cleanup is the same as in closePlay: the static renderer modes go back to
                    // 0, and the surface stops running and drops its listener.
                    if(DemoPlayView.this.isVr) {
                        if (glSurface != null && glSurface instanceof GLFrameSurface) {
                            if (mFrameRender != null) {
                                GLFrameRenderer.displayMode = 0;
                                GLFrameRenderer.isPlayer = false;
                                GLFrameRenderer.eyeMode = 0;
                            }
                            ((GLFrameSurface) glSurface).isRun = false;
                            if (glSurface != null) {
                                ((GLFrameSurface) glSurface).unRigisterListener();
                            }
                            mFrameRender = null;
                        }
                    }
                    demoName = deviceName;
                    DemoPlayView.this.isVr = isVr;
                    DemoPlayView.this.type = type;
                    // Same outcomes as startPlay, except a failed request resets the screen and
                    // returns without closePlay.
                    final Result result = BitdogInterface.getInstance().exec(2041,String.format("{\"device_name\":\"%s\",\"type\":\"%s\"}",deviceName,type),2);
                    if(result == null) {
                        closePlay();
                        return;
                    }
                    if(result.getExecResult() != 0) {
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                mPlayerScreen.reset();
                            }
                        },3);
                        if(demoPlayListener != null) {
                            demoPlayListener.error(result.getCmd(),result.getExecResult(),result.getObj());
                        }
                        return;
                    }else if(result.getObj() != null && result.getObj() != null && result.getObj() instanceof String) {
                        demoURL = String.valueOf(result.getObj());
                        play(demoURL);
                        return;
                    }
                    closePlay();
                }
            },2);

        }
    }

    public void reConnect(){
        // Does nothing while a session is active. It prefers the cached URL and falls back to a
        // fresh startPlay only when both the device name and the type are known.
        if(isConnecting || isPlayer) {
            //播放中，或者正在连接，不需要重连
            return;
        }
        if(!TextUtils.isEmpty(demoURL)) {
            NativeHandler.getInstance().addHandleMsgListener(this);
            play(demoURL);
        }else if(TextUtils.isEmpty(demoName) || TextUtils.isEmpty(type)) {
            return;
        }else {
            NativeHandler.getInstance().addHandleMsgListener(this);
            startPlay(demoName,isVr,type);
        }
    }
    /**
     * An empty URL closes instead of playing. isConnecting is set before the surface exists, so a
     * 7826 message from the new session is accepted.
     */
    private void play(final String url) {
        if(TextUtils.isEmpty(url)) {
            closePlay();
            return;
        }
        final NativeMediaPlayer mPlayer = NativeMediaPlayer.getInstance();
        isConnecting = true;
        isPlayer = false;
        if(demoPlayListener != null) {
            demoPlayListener.loading();
        }
        if(isVr) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The VR surface is created without measuring the layout, so width and height
                    // keep their previous values for the renderer built on message 7826.
                    glSurface = new GLFrameSurface(ctx);
                    mPlayer.NativeCreateMediaPlayer(glSurface, 1, url, "deviceId", 0, 0, 1, 0,
                            USER_NAME, "", "", "", 0,1);
                    // The direct video start is skipped when WorkContext.CONTEXT_APP is 2.
                    if(WorkContext.CONTEXT_APP != 2) {
                        NativeMediaPlayer.JniStartDirectVideo(playId);
                    }
                    mPlayerScreen.reset();
                    centerImage.setVisibility(GONE);
                }
            },3);
        }else {
            // The plain surface is built inside a post on the video layout so that its measured
            // size is known; this view registers for the surface callbacks, which do nothing.
            mPlayerScreen.getVideoLayout().post(new Runnable() {
                @Override
                public void run() {
                    width = mPlayerScreen.getVideoLayout().getMeasuredWidth();
                    height = mPlayerScreen.getVideoLayout().getMeasuredHeight();
                    glSurface = new GLPlayView(ctx, 1, width, height, NativeHandler.getInstance().getHandler(), "0");
                    glSurface.getHolder().addCallback(DemoPlayView.this);
                    mPlayer.NativeCreateMediaPlayer(glSurface, 1, url, "deviceId", 0, 0, 1, 1,
                            USER_NAME, "", "", "", 0,0);
                    if(WorkContext.CONTEXT_APP != 2) {
                        NativeMediaPlayer.JniStartDirectVideo(playId);
                    }
                    mPlayerScreen.reset();
                    centerImage.setVisibility(GONE);
                }
            });
        }
    }
    /**
     * Only for a playing non-VR session. It re-measures the video layout, tells the GLRenderer to
     * draw play id 1 over the whole area, and then redraws the frame.
     */
    public void changeWithHeight() {
        if(!isPlayer || isVr) {
            return;
        }
        mPlayerScreen.getVideoLayout().post(new Runnable() {
            @Override
            public void run() {
                width = mPlayerScreen.getVideoLayout().getMeasuredWidth();
                height = mPlayerScreen.getVideoLayout().getMeasuredHeight();
                if(glSurface != null && glSurface instanceof GLPlayView) {
                    GLRenderer playGLRenderer = ((GLPlayView)glSurface).getPlayGLRenderer();
                    if(playGLRenderer != null) {
                        playGLRenderer.renderVideo(playId, 0, 0, width, height);
                    }
                }
                NativeMediaPlayer.drawFrame(glSurface);
            }
        });
    }
    /**
     * Portrait restores the first size and padding, or computes the 4:3 padding if the first size
     * was never captured. Landscape fills the display with no padding, and other orientation
     * values return unchanged. Example: a 1920 x 1080 display gives layout params of 1920 x 1080.
     */
    public void hvChanged(final int orientation){
        post(new Runnable() {
            @Override
            public void run() {
                int w,h;
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        if(firstWidth != 0 && firstHeight != 0) {
                            w = firstWidth;
                            h = firstHeight;
                            setPadding(0, firstPadding, 0, firstPadding);
                        }else {
                            w = getMeasuredWidth();
                            h = getMeasuredHeight();
                            if ((h > (w * 3 / 4))) {
                                int padding = (h - ((w * 3) / 4)) / 2;
                                setPadding(0, padding, 0, padding);
                            }
                        }
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        DisplayMetrics dm =  getResources().getDisplayMetrics();
                        w = dm.widthPixels;
                        h = dm.heightPixels;
                        setPadding(0, 0, 0, 0);
                        break;
                    default:
                        return;
                }
                // A zero size leaves the layout params alone. The cast requires the parent to
                // supply MarginLayoutParams, and throws ClassCastException otherwise.
                if(w != 0 && h != 0 ) {
                    MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                    layoutParams.width = w;
                    layoutParams.height = h;
                    DemoPlayView.this.setLayoutParams(layoutParams);
                }
                changeWithHeight();
            }
        });
    }

    public void closePlay() {
        // Unregistering comes first, so native messages that arrive during the close are dropped.
        NativeHandler.getInstance().removeHandleMsgListener(this);
           // The native release and the close callback run only if a session was active. The
           // screen reset and the visible center image below happen on every call, even when idle.
           if(isPlayer || isConnecting) {
               BitdogInterface.getInstance().post(new Runnable() {
                   public void run() {
                       NativeMediaPlayer.JniCloseVideoPlay(1, ""); // 回收播放资源
                       //这里恢复播放状态
                       isPlayer = false;
                       isConnecting = false;
                       KLog.getInstance().d("isConnecting status").print();
                       // The static GLFrameRenderer modes are reset, so the next VR session starts
                       // in the default display and eye mode.
                       if (isVr) {
                           if (glSurface != null && glSurface instanceof GLFrameSurface) {
                               if (mFrameRender != null) {
                                   GLFrameRenderer.displayMode = 0;
                                   GLFrameRenderer.isPlayer = false;
                                   GLFrameRenderer.eyeMode = 0;
                               }
                               ((GLFrameSurface) glSurface).isRun = false;
                               if (glSurface != null) {
                                   ((GLFrameSurface) glSurface).unRigisterListener();
                               }
                               mFrameRender = null;
                           }
                       }
                       if (demoPlayListener != null) {
                           demoPlayListener.close();
                       }
                   }
               },2);
           }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mPlayerScreen.reset();
                centerImage.setVisibility(VISIBLE);
            }
        },3);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Called only after isPlayer is true, from both success messages.
     */
    private void cutPage(){
        takePhoto();
    }
    /**
     * 截图
     */
    private void takePhoto() {
        // Needs a playing session and a surface. The size is read inside the surface's own post,
        // and the image is then captured on tag 1.
        if(!isPlayer || glSurface == null) {
            return;
        }
        glSurface.post(new Runnable() {
            @Override
            public void run() {
                width = glSurface.getMeasuredWidth();
                height = glSurface.getMeasuredHeight();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ImageInfo imageInfo = new ImageInfo();
                        // The capture is 10 pixels narrower than the surface; for example, 1080
                        // gives 1070.
                        imageInfo.setWidth(width - 10);
                        imageInfo.setHeight(height);
                        imageInfo.setCurrUser("");
                        imageInfo.setTag(1);
                        imageInfo.setdName(demoName);
                        // The file is named after the device and placed in the cache directory,
                        // without a database entry. The cast assumes the surface implements
                        // VideoAction.
                        imageInfo.setFileName(demoName + ".jpeg");
                        imageInfo.setPath(FileManager.getCacheFileDir());
                        imageInfo.setShouldInsertDB(false);
                        ((VideoAction)glSurface).takePhoto(imageInfo);
                    }
                },1);
            }
        });
    }
    /**
     * Acts only when a GLFrameRenderer and a GLFrameSurface exist, meaning a VR session has
     * received its frame size; otherwise, and for unknown actions, nothing changes.
     */
    public void setVRMode( int action) {
        if(mFrameRender != null && mFrameRender instanceof GLFrameRenderer
                && glSurface != null && glSurface instanceof  GLFrameSurface) {
            // This local variable shadows the field for the rest of the method.
            final GLFrameSurface glSurface = (GLFrameSurface) this.glSurface;
            switch (action) {
                case VR_DAN_ZHAN_MODE:
                    GLFrameRenderer.displayMode = 3;
                    GLFrameRenderer.eyeMode = 0;
                    break;
                case VR_YUAN_TONG_MODE:
                    GLFrameRenderer.displayMode = 5;
                    GLFrameRenderer.eyeMode = 0;
                    break;
                case VR_SI_PING_MODE:
                    GLFrameRenderer.displayMode = 0;
                    GLFrameRenderer.eyeMode = 2;
                    // Four-view mode toggles the smooth camera, so calling it twice stops the
                    // motion again.
                    glSurface.isRun = !glSurface.isRun;
                    glSurface.runSmooth();    //让平滑摄像机运动起来
                    break;
                case VR_BI_GUA_MODE:
                    GLFrameRenderer.displayMode = 6;
                    GLFrameRenderer.eyeMode = 0;
                    glSurface.isRun = false;
                    break;
                case VR_SHUANG_ZHAN_MODE:
                    GLFrameRenderer.displayMode = 4;
                    GLFrameRenderer.eyeMode = 0;
                    glSurface.isRun = false;
                    break;
                case VR_GUANG_JIAO_MODE:
                    // Wide-angle mode sets the FHSDK imaging type on the renderer's handle and
                    // takes the depth from it, leaving eyeMode unchanged.
                    FHSDK.setImagingType(GLFrameRenderer.hwin, 1);
                    GLFrameRenderer.displayMode = 6;
                    GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hwin);
                    glSurface.isRun = false;
                    break;
                case VR_JIAO_ZHENG_MODE:
                    GLFrameRenderer.displayMode = 7;
                    GLFrameRenderer.eyeMode = 0;
                    glSurface.isRun = false;
                    break;
                case VR_SENSOR_MODE:
                    GLFrameRenderer.displayMode = 0;
                    GLFrameRenderer.eyeMode = 3;
                    //计算垂直可视角度
                    float vd = FHSDK.getMaxVDegress(GLFrameRenderer.hwin);
                    GLFrameRenderer.vDegrees = vd;
                    glSurface.isRun = false;
                    break;
                case VR_DEFAULT_MODE:
                    //初始化陀螺仪角度
                    GLFrameRenderer.vDegrees = 0;
                    GLFrameRenderer.hDegrees = 0;
                    break;
                case VR_FISH_MODE:
                    GLFrameRenderer.displayMode = 0;
                    GLFrameRenderer.eyeMode = 0;
                    glSurface.isRun = false;
                    break;
                default:
                    break;
            }
        }
    }
}
