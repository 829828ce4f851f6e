/*
 * One video window built from an inflated layout, tied to a player slot that PlayerManager keys by
 * absPosition while position is the window's own slot in the grid. Callers set the manager, the
 * positions and the listeners, then drive playback through numeric action codes or the public
 * play, talk, stream and status methods, each of which looks up the Player for absPosition and
 * returns quietly when the manager or player is absent. The player reports back through the
 * PlayStatusListener methods, which update the shared views (video_layout, progress, title, icons)
 * and forward events to ScreenListener, many of them only while isChoose is true. reset() restores
 * the idle look without closing anything, and showStatus() re-syncs the views with whatever state
 * the player is in.
 */
package com.player.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceParseInfo;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.player.bean.TVideoFile;
import com.player.action.PlayAttributes;
import com.player.action.Player;
import com.player.action.PlayerManager;
import com.player.iot.IotPlayer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
* 四部分组成
* 一：播放按钮
* 二：标题
* 三：视频流
* 四：播放属性(录屏，静音等)
* 操作播放操作一：代表播放，操作播放操作二：代表停止播放，操作其余按钮为操作对应播放
* */
public class ScreenView implements Player.PlayStatusListener {
    private static final String TAG = "ScreenView";
    /**
     * Action codes passed to action(int) or action(int, TVideoFile); a code that matches no case
     * in the chosen overload has no effect, apart from the position check that action(int) always
     * runs first.
     */
    public static final int PLAY_ACTION = 1 ;  //播放操作
    public static final int CLOSE_ACTION = 2 ; // 关闭播放操作
    public static final int TAKE_PHOTO_ACTION = 3 ; //拍照操作
    public static final int RECORD_ACTION = 4 ; // 录屏操作
    public static final int VOLUME_ACTION = 5 ; // 音量操作
    public static final int OPEN_VOICE_ACTION = 6 ; //开启
    public static final int SWITCH_STREAM_ACTION = 7 ; // 切换码流
    public static final int CLOSE_VOICE_ACTION = 8 ; // 关闭语音对讲
    /**
     * Despite its label, this code toggles: playCloseAction() closes a player that is playing or
     * loading and starts one otherwise.
     */
    public static final int CLOSE_PLAY_ACTION = 9 ; // 停止播放
    public static final int SHOW_STATUS_ACTION = 10 ; // 显示窗口上面设备状态
    public static final int RESET_ACTION = 11 ; // 重置窗口
    public static final int PTZ_ACTION = 12 ; // 云台打开
    public static final int SMALL_ACTION = 13 ;  //小屏显示
    public static final int RECONNECT_ACTION = 14 ; // 重新播放
    public static final int CLOSE_TALK_ACTION = 16; // 关闭对讲
    public static final int QUICK_BACK_START_ACTION = 17; // 开启快放
    public static final int QUCIK_BACK_PUASE_ACTION = 18 ; // 快放暂停
    public static final int QUCIK_BACK_RESET_ACTION = 19 ; // 快放恢复

    /**
     * Codes 20 to 22 are handled only by the two-argument action, which also takes the file to
     * back up.
     */
    public static final int START_BACKUP_ACTION = 20; // 开启备份

    public static final int CANCEL_BACKUP_ACTION = 21; // 取消备份

    public static final int SUCCESS_BACKUP_ACTION = 22; // 备份成功

    /**
     * Codes 23 and 24 open and close the player's audio call through action(int).
     */
    public static final int OPEN_CALL_DEVICE = 23 ; // 点名对讲 ： 点名设备

    public static final int CLOSE_CALL_DEVICE = 24 ; //  结束点名对讲

    /**
     * Return values of isPlaying(); DEFAULT is also the idle image level for play_status_img when
     * CONTEXT_APP is 2, and 3 is used otherwise.
     */
    public static final int DEFAULT = 0 ; //播放
    public static final int LOADING = 1 ; //加载中
    public static final int PLAYING = 2 ; //播放中

    /**
     * Root of the inflated layout; every other view field is found inside it in init().
     */
    private View itemView;
    /**
     * Receives the single/double click touch listener and carries position as its tag, set in
     * setPosition().
     */
    private ViewGroup parent ; //  播放主体底层
    private ImageView add_video_img,play_status_img;
    private RelativeLayout relContent;
    private FrameLayout video_layout ;
    private TextView video_item_title,video_quality;
    private View ptzView ;
    private ImageView enlage,ensmall,turnUp,turnDown,turnLeft,turnRight;
    private View bottomView ;
    private ProgressBar videoprogress ;
    private ScreenListener screenListener;
    private ScreenChooseListener screenChooseListener ;
    private PlayerManager playerManager ;
    private Context ctx;
    /**
     * position identifies this window for the choose and change callbacks, while absPosition is
     * the key used for every PlayerManager lookup; the two can differ.
     */
    private int position ;      // 窗口位置
    private int absPosition ;  //  设备列表位置
    /**
     * Gates forwarding of playback time, stream, multiple, play status and volume events, so only
     * the selected window reports them.
     */
    private boolean isChoose = false ; // 窗口是否被选中
    private View line_view ; // 不同界面样式
    private View color_filter ; // 窗口颜色滤镜
    /**
     * Once hideFilter() sets this, no code here clears it, so selection never shows the filter
     * again on this window.
     */
    private boolean hintFilter = false ;  // 是否同时隐藏颜色滤镜


    /**
     * Pending "stop" for a press-and-hold PTZ command; utcTouch sets it on press and clears it on
     * release, and clearPTZ() runs it if a release never arrived.
     */
    private Runnable ptzRunnable = null ;

    public ImageView getAdd_video_img() {
        return add_video_img;
    }


    /**
     * Receiver of results and state changes from this window; it may be null, and each call site
     * checks that first.
     */
    public interface ScreenListener{
        void takePhotoResult(ImageInfo info); // 拍照回调
        void recordResult(ImageInfo info) ; //录屏结果
        void chooseScreenChanged(int pos) ;   // 窗口改变
        void addClicked() ; // 添加按钮点击
        void recordStatus(boolean isPlaying) ; // 录制状态
        void passwordError(EqupInfo info , boolean tip); //输入密码错误 : tip 是否弹出错误标示
        void chooseScreenStatus(int status) ;  // 窗口播放状态
        void playbackTimeProgress(List<TVideoFile> timeList);  // 回放时间段
        void playbackTime(Calendar calendar);    // 回当前回放具体时间
        void aiFaceCoordinateResult(List<FaceParseInfo> faceList) ; // 人脸检测坐标
        void aiFaceAttrResult(FaceAttrInfo info) ; // 人脸检测属性
        void chooseMultipleStatus(int multiple) ; // 多窗口选中
        void choosePlayStatus(int status) ;  // 选中
        void volumeStatus(boolean isOpen) ; // 音量状态
        void talkStatus(boolean isOpen) ; // 对讲开启或者关闭
        void backUpFile(int result) ; // 文件备份结果
        void doubleClick(int absPosition,int position);
    }

    /**
     * Told which window position was selected, before ScreenListener hears about the change.
     */
    public interface ScreenChooseListener{
        void onChoose(int position); //当前哪一个被选中
    }

    /**
     * Inflates the layout at once, so ctx must be usable when the view is constructed.
     */
    public ScreenView(Context ctx) {
        init(ctx);
    }

    public void setScreenListener(ScreenListener screenListener) {
        this.screenListener = screenListener;
    }

    public void setScreenChooseListener(ScreenChooseListener screenChooseListener) {
        this.screenChooseListener = screenChooseListener;
    }

    public void setPlayerManager(PlayerManager playerManager) {
        this.playerManager = playerManager;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public ViewGroup getParent() {
        return parent;
    }

    /**
     * The same CONTEXT_APP == 2 test also picks image levels and bottom colours elsewhere, so the
     * layout and its styling stay consistent with each other.
     */
    public int layoutId(){
        if(WorkContext.CONTEXT_APP == 2){
            return R.layout.video_conn_item_layout;
        }
        return R.layout.freeip_video_conn_item_layout;
    }

    /**
     * Public so SingleDoubleClickListener can call it; both clicks mark the window chosen and
     * notify onChoose, and only a double click also reports absPosition and position to
     * ScreenListener.
     */
    public SingleDoubleClickListener.MyClickCallBack singleDoubleClickListener = new SingleDoubleClickListener.MyClickCallBack() {
        @Override
        public void oneClick() {
            isChoose = true ;
            if(!hintFilter){
                color_filter.setVisibility(View.VISIBLE);
            }
            if(screenChooseListener != null){
                screenChooseListener.onChoose(position);
            }
        }

        @Override
        public void doubleClick() {
            isChoose = true ;
            if(!hintFilter){
                color_filter.setVisibility(View.VISIBLE);
            }
            if(screenChooseListener != null){
                screenChooseListener.onChoose(position);
            }
            if(screenListener != null){
                screenListener.doubleClick(absPosition,position);
            }

        }
    };

    public View getItemView() {
        return itemView;
    }

    /**
     * Removes touch handling from the window body, for example while another gesture must own the
     * touches.
     */
    public void deleteClickListenerHandle(){
        if(null != parent){
            parent.setOnTouchListener(null);
        }
    }

    /**
     * Installs a fresh SingleDoubleClickListener, undoing deleteClickListenerHandle().
     */
    public void resetClickListenerHandle(){
        if(null != parent ){
            parent.setOnTouchListener(new SingleDoubleClickListener(singleDoubleClickListener));
        }
    }

    /**
     * The PTZ buttons are looked up inside ptzView, so the layout must contain ptz_layout_view or
     * these lookups fail with a null ptzView.
     */
    public void init(Context ctx){
        this.ctx = ctx ;
        itemView = View.inflate(this.ctx,layoutId(),null);
        parent = itemView.findViewById(R.id.itemParent);
        relContent = itemView.findViewById(R.id.relContent);
        video_layout = itemView.findViewById(R.id.video_layout);
        add_video_img = itemView.findViewById(R.id.add_video_img);
        videoprogress = itemView.findViewById(R.id.videoprogress);
        line_view = itemView.findViewById(R.id.line_view) ;
        play_status_img = itemView.findViewById(R.id.play_status_img);
        video_item_title = itemView.findViewById(R.id.video_item_title);
        video_quality = itemView.findViewById(R.id.video_quality) ;
        ptzView = itemView.findViewById(R.id.ptz_layout_view);
        bottomView = itemView.findViewById(R.id.playerBottom) ;
        color_filter = itemView.findViewById(R.id.color_filter);
        enlage = ptzView.findViewById(R.id.enlarge) ;
        turnUp = ptzView.findViewById(R.id.turnTop) ;
        ensmall = ptzView.findViewById(R.id.norrow) ;
        turnLeft = ptzView.findViewById(R.id.trunLeft) ;
        turnDown = ptzView.findViewById(R.id.trunDowm) ;
        turnRight = ptzView.findViewById(R.id.trunRight) ;

        // Start with the idle level that the rest of the class also treats as "not recording".
        play_status_img.setImageLevel(WorkContext.CONTEXT_APP == 2 ? DEFAULT : 3);
        parent.setOnTouchListener(new SingleDoubleClickListener(singleDoubleClickListener));

        // The whole handler does nothing unless a ScreenListener is set; the order is onChoose,
        // mark chosen, chooseScreenChanged, then addClicked.
        add_video_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(screenListener != null){
                    if(screenChooseListener != null){
                        screenChooseListener.onChoose(position);
                    }
                    isChoose = true ;
                    if(!hintFilter){
                        color_filter.setVisibility(View.VISIBLE);
                    }
                    if(screenListener != null){
                        screenListener.chooseScreenChanged(position);
                        screenListener.addClicked();
                    }
                }
            }
        });
    }

    /**
     * Restores the default channel name in the current language, overwriting any player title that
     * was shown.
     */
    public void changeLanguage(){
        if(video_item_title != null){
            video_item_title.setText(R.string.name_channel);
        }
    }

    public void setAbsPosition(int absPosition) {
        this.absPosition = absPosition;
    }

    public int getAbsPosition() {
        return absPosition;
    }

    /**
     * The tag lets touch handling read the window position straight from the view.
     */
    public void setPosition(int position) {
        this.position = position;
        if(parent != null){
            parent.setTag(position);
        }
    }

    public int getPosition() {
        return position;
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    // 通过执行标志，执行对应操作
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayAction{}

    /**
     * If the manager rejects absPosition the view is reset first, but dispatch still runs; for
     * PLAY_ACTION, play() then checks the position again and starts nothing.
     */
    public void action(@PlayAction int actionType){
        if(playerManager != null && !playerManager.checkPosition(absPosition)){
            reset();
        }
        switch (actionType){
            case PLAY_ACTION :
                play();
                break ;
            case CLOSE_ACTION :
                closePlay();
                break ;
            case TAKE_PHOTO_ACTION :
                takePhoto();
                break ;
            case CLOSE_PLAY_ACTION :
                playCloseAction();
                break ;
            case RECORD_ACTION :
                record();
                break ;
            case VOLUME_ACTION :
                volume();
                break ;
            case OPEN_VOICE_ACTION :
                openVoice();
                break ;
            case CLOSE_VOICE_ACTION :
                closeVoice();
                break ;
            case SHOW_STATUS_ACTION :
                showStatus();
                break ;
            case RESET_ACTION :
                reset();
                break ;
            case PTZ_ACTION :
                ptzAction();
                break ;
            case SMALL_ACTION :
                changeWidthHeight();
                break ;
            case RECONNECT_ACTION :
                reconnect();
                break ;
            case CLOSE_TALK_ACTION :
                closeTalk();
                break ;
            case QUCIK_BACK_PUASE_ACTION :
                pauseQucikBack();
                break;
            case QUCIK_BACK_RESET_ACTION :
                resetQuickBack();
                break;
            case OPEN_CALL_DEVICE:
                openCallDevice();
                break;
            case CLOSE_CALL_DEVICE:
                closeCallDevice();
                break;
        }
    }

    /**
     * Unlike action(int), this overload skips the position check and goes straight to the backup
     * handlers.
     */
    public void action(@PlayAction int actionType , TVideoFile backupVideoFile){
        switch (actionType){
            case START_BACKUP_ACTION :
                startBackupVideo(backupVideoFile);
                break ;
            case CANCEL_BACKUP_ACTION :
                cancelBackupVideo() ;
                break ;
            case SUCCESS_BACKUP_ACTION :
                successBackupVideo() ;
                break ;
        }
    }


    /**
     * Swaps the add icon for the play icon on the empty window.
     */
    public void add2Play(){
        add_video_img.setImageResource(R.drawable.play_ico);
    }

    // 小窗口播放
    private void changeWidthHeight(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition);
        if(player != null && player.isPlaying()){
            player.changedScreenPlay(0,0,10,10);
        }
    }

    // PTZ 动作
    private void ptzAction(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition);
        if(player != null && player.isPlaying()){
            EqupInfo ei = player.getNowPlayDevice() ;
            if(ei != null &&
                    !ei.checkChannelSupportPermission(ei.getMode(),12)){
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx, R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                    }
                }, 3);
            }
        }
    }

    // 查询播放器播放状态
    public boolean isPlayLoading(){
        if(playerManager == null){
            return false ;
        }
        Player player = playerManager.getPlayer(absPosition);
        if(player != null && (player.isPlaying() || player.isLoading())){
            return true ;
        }
        return false ;
    }

    // 查询播放器播放状态
    public int isPlaying(){
        if(playerManager == null){
            return DEFAULT ;
        }
        Player player = playerManager.getPlayer(absPosition);
        if(player != null){
            if(player.isLoading()){
                return LOADING ;
            }
            if(player.isPlaying()){
                return PLAYING;
            }
        }
        return DEFAULT ;
    }

    /**
     * Null when no manager is set or no player exists for absPosition.
     */
    public Player getPlayer(){
        if(playerManager == null){
            return null ;
        }
        return playerManager.getPlayer(absPosition);
    }

    /**
     * Detaches this window as the player's status listener before asking the manager to close that
     * slot.
     */
    private void clearPlayer(){
        Player player = getPlayer() ;
        if(player != null){
            player.setPlayStatusListener(null);
            if(playerManager != null){
                playerManager.closePlayer(absPosition);
            }
        }
    }

    /**
     * For a direct device, the stored stream settings are rewritten (fixed setStreamNum arguments,
     * then the chosen stream) before the player switches; other devices just switch.
     */
    public void switchStream(int stream){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            EqupInfo equpInfo =playerManager.getDevice(absPosition);
            if (equpInfo != null && equpInfo.isDirect()){
                equpInfo.setStreamNum(1,1,0);
                equpInfo.setStream(stream);
            }
            player.changeStreamPlay(stream) ;
        }
    }

    // 播放或者停止
    private void playCloseAction(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            if(player.isPlaying() || player.isLoading()){
                closePlay();
            }else{
                play();
            }
        }else{
            play();
        }
    }


    /**
     * A stored permission result of 429 blocks playback, resets the window and shows a toast
     * instead; otherwise it starts only for a valid position and skips a player already playing or
     * loading unless that player is closing, so a new start can follow a close.
     */
    private synchronized void play(){
        if(hasPermission == 429){
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    reset();
                    Toast.makeText(ctx, R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                }
            }, 3);
            return ;
        }
        if(playerManager != null && playerManager.checkPosition(absPosition)){
            Player player = playerManager.getPlayer(absPosition) ;
            if(player != null && (player.isPlaying() || player.isLoading())
                    // play action can only be execute when closing is complete
                    && !player.isClosing()
            ){
                return ;
            }
            KLog.getInstance().d("ScreenView play synchronized abs = %d, pos = %d", absPosition, position).print();
            // The size is read inside video_layout.post so it is measured from the window's
            // message queue rather than immediately, which gives a freshly shown layout the chance
            // to be measured first.
            video_layout.post(new Runnable() {
                @Override
                public void run() {
                    int viewWidth = video_layout.getMeasuredWidth() ;
                    int viewHeight = video_layout.getMeasuredHeight() ;
                    playerManager.play(absPosition,viewWidth,viewHeight,ScreenView.this);
                }
            });
        }
    }

    /**
     * Same guard and deferred sizing as play(), without the permission check, and passes the
     * requested stream to the manager; reached from reconnect(int).
     */
    private synchronized void playStream(final int stream){
        if(playerManager != null && playerManager.checkPosition(absPosition)){

            Player player = playerManager.getPlayer(absPosition) ;
            if(player != null && (player.isPlaying() || player.isLoading())
                    // play action can only be execute when closing is complete
                    && !player.isClosing()
            ){
                return ;
            }

            KLog.getInstance().d("ScreenView play synchronized abs = %d, pos = %d", absPosition, position).print();
            video_layout.post(new Runnable() {
                @Override
                public void run() {
                    int viewWidth = video_layout.getMeasuredWidth() ;
                    int viewHeight = video_layout.getMeasuredHeight() ;
                    playerManager.play(absPosition,viewWidth,viewHeight,stream,ScreenView.this);
                }
            });
        }
    }

    public FrameLayout getVideo_layout() {
        return video_layout;
    }

    /**
     * Playback from startTime; if the player is already active and not closing, it re-syncs the
     * views through showStatus() instead of starting again.
     */
    public synchronized void play(final long startTime){
        if(playerManager != null && playerManager.checkPosition(absPosition)){
            Player player = playerManager.getPlayer(absPosition) ;
            if(player != null && (player.isPlaying() || player.isLoading())
                    // play action can only be execute when closing is complete
                    && !player.isClosing()
            ){
                showStatus();
                return ;
            }

            KLog.getInstance().d("ScreenView play synchronized abs = %d, pos = %d", absPosition, position).print();
            video_layout.post(new Runnable() {
                @Override
                public void run() {
                    int viewWidth = video_layout.getMeasuredWidth() ;
                    int viewHeight = video_layout.getMeasuredHeight() ;
                    playerManager.play(absPosition,viewWidth,viewHeight,startTime,ScreenView.this);
                }
            });
        }
    }

    /**
     * The view reset is requested before the manager closes the slot, so the window returns to
     * idle even when no manager is set.
     */
    public void closePlay(){
        reset();
        if(playerManager == null){
            return ;
        }
        playerManager.closePlayer(absPosition);
    }

    /**
     * When CONTEXT_APP is not 2, a known device that is not an IPC makes this false unless
     * playbackNetFlag is set; for example a non-IPC device with the flag false gives false without
     * asking the player.
     */
    public boolean checkStream(int stream , boolean playbackNetFlag){
        if(playerManager == null){
            return false ;
        }
        Player player = playerManager.getPlayer(absPosition);
        EqupInfo info = playerManager.getDevice(absPosition) ;
        if(WorkContext.CONTEXT_APP != 2&&info != null && !info.isIPC() && !playbackNetFlag){
            return false ;
        }
        if(player != null){
            return player.checkStream(stream);
        }
        return false ;
    }

    /**
     * Asks the player; false when there is no manager or no player.
     */
    public boolean checkSuperHighStream(){
        if(playerManager == null){
            return false ;
        }
        Player player = playerManager.getPlayer(absPosition);
        if(player != null){
            return player.checkSuperHighStream();
        }
        return false ;
    }


    /**
     * Delegates to the player; the image arrives later through takePhotoResult.
     */
    private void takePhoto(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.takePhotoPlay();
        }
    }

    /**
     * Toggles recording from the player's current isRecording() state.
     */
    public void record(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            if(player.isRecording()){
                stopRecord();
            }else{
                startRecord();
            }
        }
    }

    private void startRecord(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.startRecordPlay();
        }
    }

    private void stopRecord(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.stopRecordPlay();
        }
    }

    /**
     * passMsgType is handed to the manager unchanged; talk is closed through CLOSE_TALK_ACTION.
     */
    public void openTalk(int passMsgType){
        if(playerManager == null){
            return ;
        }
        playerManager.openTalk(absPosition,passMsgType);
    }

    private void closeTalk(){
        if(playerManager == null){
            return ;
        }
        playerManager.closeTalk(absPosition);
    }

    /**
     * Toggles sound from the player's isVolumeIsOpen() state.
     */
    public void volume(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            if(player.isVolumeIsOpen()){
                closeVolume();
            }else{
                openVolume();
            }
        }
    }

    /**
     * Starts fast playback at speed only when a player exists for absPosition.
     */
    public void quickBack(final int speed){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            startQuckBack(speed);
        }
    }

    /**
     * Passes a one-element list holding absPosition to closeVolumeList before opening this
     * player's sound.
     */
    private void openVolume(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        List<Integer> list = new ArrayList<>();
        list.add(absPosition);
        playerManager.closeVolumeList(list);
        if(player != null){
            player.openVolumePlay();
        }
    }

    private void closeVolume(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.closeVolumePlay();
        }
    }

    /**
     * Pause and resume of fast playback use the codes 18 and 19 through action(int).
     */
    private void startQuckBack(final int speed){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.startQucikBackPlay(speed);
        }
    }

    private void pauseQucikBack(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.pauseQucikBackPlay();
        }
    }

    private void resetQuickBack(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.resetQucikBackPlay();
        }
    }

    /**
     * Open and close voice are reached through codes 6 and 8.
     */
    private void openVoice(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.openVoicePlay();
        }
    }

    private void closeVoice(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.closeVoicePlay();
        }
    }

    /**
     * 点名对讲
     */
    private void openCallDevice(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.createAudioCallPlayer();
        }
    }

    private void closeCallDevice(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.closeAudioCallPlayer();
        }
    }

    /**
     * The file comes from the two-argument action; the result is reported through backUpFile.
     */
    private void startBackupVideo(final TVideoFile backupVideoFile){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.startBackupVideo(backupVideoFile);
        }
    }

    private void cancelBackupVideo(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.backupCancelVideo();
        }
    }

    private void successBackupVideo(){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.backupSuccessVideo();
        }
    }

    /**
     * type is the direction passed to utcTouch and action is 0 on press and 1 on release.
     */
    private void scale(int type,int action){
        if(playerManager == null){
            return ;
        }
        Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.scale(type,action);
        }
    }

    /**
     * Last result from onPermissionResult, starting at 0; volatile because it is written by a
     * player callback and read in play(). Only 429 is acted on.
     */
    private volatile int hasPermission = 0;
    /**
     * Re-attaches this window as the player's listener, then rebuilds the views: progress and
     * title while loading, the recording icon, and for a playing player the video surface. A null
     * surface closes the player and resets the window.
     */
    public void showStatus(){
        if(playerManager == null){
            return ;
        }
        final Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            player.setPlayStatusListener(this);
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if(player.isLoading()) {
                        add_video_img.setVisibility(View.GONE);
                        line_view.setVisibility(View.GONE);
                        videoprogress.setVisibility(View.VISIBLE);
                        video_item_title.setText(player.getPlayTitle());
                    }
                    if(player.isRecording()){
                        play_status_img.setImageLevel(1);
                    }else{
                        play_status_img.setImageLevel(WorkContext.CONTEXT_APP == 2 ? DEFAULT : 3);
                    }
                    if(player.isPlaying()){
                        final PlayAttributes playAttributes = player.getNowPlayAttributes() ;
                        video_item_title.setText(player.getPlayTitle());
                        if(playAttributes != null){
                            final GLSurfaceView glSurfaceView = playAttributes.getGlSurfaceView() ;
                            if(glSurfaceView == null){
                                player.close();
                                reset();
                                return ;
                            }
                            // A measured 640x360 area against stored 636x358 with a child present
                            // differs by at most 10 in each axis and is left alone; a 1280x720
                            // area re-adds the surface and resizes the player.
                            video_layout.post(new Runnable() {
                                @Override
                                public void run() {
                                    int viewWidth = video_layout.getMeasuredWidth() ;
                                    int viewHeight = video_layout.getMeasuredHeight() ;
                                    // the same size as this play window
                                    // we need do nothing but return
                                    if(Math.abs(viewWidth - playAttributes.getWidth()) <= 10 &&
                                            Math.abs(viewHeight - playAttributes.getHeight()) <= 10
                                            && video_layout.getChildCount() > 0){
                                        return ;
                                    }
                                    play(glSurfaceView);
                                    player.changedScreenPlay(0,0,viewWidth,viewHeight);
                                }
                            });

                        }
                    }

                    // A player that is neither playing nor loading is shown idle; otherwise the
                    // PTZ panel is hidden.
                    if(!player.isPlaying() && !player.isLoading()){
                        reset();
                    }else{
                        ptzView.setVisibility(View.GONE);
                    }
                }
            }, 3);
        }else{
            reset();
        }
    }
    /**
     * IotPlayer counterpart of showStatus(); state comes from getIotPlayerManager(), a null play
     * view closes the slot through closePlay(), and no resize call follows re-adding the view.
     */
    public void showStatusIot(){
        if(playerManager == null){
            return ;
        }
        final IotPlayer player = playerManager.getIotPlayer(absPosition) ;
        if(player != null){
            player.setPlayStatusListener(this);
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if(playerManager.getIotPlayerManager().isLoading(player)) {
                        add_video_img.setVisibility(View.GONE);
                        line_view.setVisibility(View.GONE);
                        videoprogress.setVisibility(View.VISIBLE);
                        video_item_title.setText(player.getPlayTitle());
                    }
                    if(player.isRecording()){
                        play_status_img.setImageLevel(1);
                    }else{
                        play_status_img.setImageLevel(WorkContext.CONTEXT_APP == 2 ? DEFAULT : 3);
                    }
                    if(playerManager.getIotPlayerManager().isPlaying(player)){
                        video_item_title.setText(player.getPlayTitle());
                        final View textureView = player.getPlayView();
                        if(textureView == null){
                            closePlay();
                            reset();
                            return ;
                        }
                        video_layout.post(new Runnable() {
                            @Override
                            public void run() {
                                int viewWidth = video_layout.getMeasuredWidth() ;
                                int viewHeight = video_layout.getMeasuredHeight() ;
                                // the same size as this play window
                                // we need do nothing but return
                                if(Math.abs(viewWidth - player.getWidth()) <= 10 &&
                                        Math.abs(viewHeight - player.getHeight()) <= 10
                                        && video_layout.getChildCount() > 0){
                                    return ;
                                }
                                play(textureView);
                            }
                        });
                    }

                    if(!playerManager.getIotPlayerManager().isPlayingOrLoading(player)){
                        reset();
                    }else{
                        ptzView.setVisibility(View.GONE);
                    }
                }
            }, 3);
        }else{
            reset();
        }
    }

    // 设置窗口是否被选中
    public void showChoose(boolean choose){
        isChoose = choose ;
        if(isChoose){
            if(!hintFilter){
                color_filter.setVisibility(View.VISIBLE);
            }
        }else{
            color_filter.setVisibility(View.GONE);
        }

        if(screenListener != null ){
            screenListener.chooseScreenChanged(position);
        }
    }

    /**
     * Unlike showChoose(false), this sends no chooseScreenChanged callback.
     */
    public void clearChoose(){
        isChoose = false ;
        color_filter.setVisibility(View.GONE);
    }

    /**
     * Moves the player's view into this window, with the same steps for a GLSurfaceView or an IoT
     * view.
     */
    private void play(final View glSurfaceView){
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(glSurfaceView != null){
                    add_video_img.setVisibility(View.GONE);
                    line_view.setVisibility(View.GONE);
                    videoprogress.setVisibility(View.GONE);
                    if(video_layout.getChildCount() > 0){
                        video_layout.removeAllViews();
                    }
                    // A View may have only one parent, so it is first taken out of its old
                    // container; removeAllViews there also drops any siblings it had.
                    ViewGroup viewGroup = (ViewGroup) glSurfaceView.getParent() ;
                    if(viewGroup != null){
                        viewGroup.removeAllViews();
                    }
                    KLog.getInstance().d("play screenView play action is running .").print();
                    // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the video fills video_layout
                    // in both directions.
                    video_layout.addView(glSurfaceView,-1,-1) ;
                    bottomView.setBackgroundColor(ctx.getResources().getColor(WorkContext.CONTEXT_APP == 2 ? R.color.play_bottom_f : R.color.freeip_play_bottom_f));
                }
            }
        }, 3);
    }

    /**
     * Restores the empty-window look only; the player keeps running and isChoose is unchanged.
     */
    public void reset(){
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(video_layout.getChildCount() > 0){
                    video_layout.removeAllViews();
                }
                video_item_title.setText(R.string.name_channel);
                add_video_img.setVisibility(View.VISIBLE);
                line_view.setVisibility(View.VISIBLE);
                videoprogress.setVisibility(View.GONE);
                ptzView.setVisibility(View.GONE);
                play_status_img.setImageLevel(WorkContext.CONTEXT_APP == 2 ? DEFAULT : 3);
                bottomView.setBackgroundColor(ctx.getResources().getColor(WorkContext.CONTEXT_APP == 2? R.color.play_bottom : R.color.freeip_play_bottom));
            }
        }, 3);
    }

    /**
     * Hides the bottom bar for layouts that do not show it.
     */
    public void hidePlayBottom(){
        bottomView.setVisibility(View.GONE);
    }

    /**
     * Makes the filter stay hidden on later selections, see hintFilter.
     */
    public void hideFilter(){
        hintFilter = true ;
        color_filter.setVisibility(View.GONE);
    }

    /**
     * For a Player, the surface is attached and then sized to the measured window before the
     * change is reported; for an IotPlayer the view is attached and reported at once with no
     * resize.
     */
    @Override
    public void playSuccess() {
        if(playerManager == null){
            return ;
        }
        final Player player = playerManager.getPlayer(absPosition) ;
        if(player != null){
            final PlayAttributes playAttributes = player.getNowPlayAttributes() ;
            if(playAttributes != null){
                play(playAttributes.getGlSurfaceView());
                video_layout.post(new Runnable() {
                    @Override
                    public void run() {
                        int viewWidth = video_layout.getMeasuredWidth() ;
                        int viewHeight = video_layout.getMeasuredHeight() ;
                        player.changedScreenPlay(0,0,viewWidth,viewHeight);
                        if(screenListener != null){
                            screenListener.chooseScreenChanged(position);
                        }
                    }
                });
            }
        }else{
            IotPlayer iotPlayer = playerManager.getIotPlayer(absPosition);
            if(iotPlayer != null) {
                play(iotPlayer.getPlayView());
                if(screenListener != null){
                    screenListener.chooseScreenChanged(position);
                }
            }
        }
    }

    /**
     * Forwarded only for the selected window, so unselected windows do not drive the timeline.
     */
    @Override
    public void playbackTimeProgress(List<TVideoFile> timeList) {
        if(screenListener != null && isChoose){
            screenListener.playbackTimeProgress(timeList);
        }
    }

    @Override
    public void playbackTime(Calendar calendar) {
        if(screenListener != null && isChoose){
            screenListener.playbackTime(calendar);
        }
    }

    /**
     * The player has closed, so the window goes back to idle and listeners are told.
     */
    @Override
    public void playClosed() {
        reset(); // 播放关闭回收
        if(screenListener != null){
            screenListener.chooseScreenChanged(position);
        }
    }

    /**
     * Showing clears any old video, shows progress and sets the title only when one is given;
     * hiding only removes the progress bar. Both report the change.
     */
    @Override
    public void showLoading(final boolean show,final String title) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(show){
                    if(video_layout.getChildCount() > 0){
                        video_layout.removeAllViews();
                    }
                    add_video_img.setVisibility(View.GONE);
                    line_view.setVisibility(View.GONE);
                    videoprogress.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(title)){
                        video_item_title.setText(title);
                    }
                }else{
                    videoprogress.setVisibility(View.GONE);
                }
                if(screenListener != null ){
                    screenListener.chooseScreenChanged(position);
                }
            }
        }, 3);

    }

    /**
     * Goes through play(), so the 429 permission block also applies to reconnects.
     */
    @Override
    public void reconnect() {
        play();
    }

    @Override
    public void reconnect(int stream) {
        playStream(stream);
    }

    /**
     * stream is forwarded as chooseScreenStatus, and only for the selected window.
     */
    @Override
    public void stream(int stream) {
        if(isChoose && screenListener != null){
            screenListener.chooseScreenStatus(stream);
        }
    }

    /**
     * reset() then showStatus(): the window is cleared first, then rebuilt from the player's
     * current state; errorTip is not shown here.
     */
    @Override
    public void playStatusChanged(String errorTip) {
        reset();
        showStatus();
        if(screenListener != null ){
            screenListener.chooseScreenChanged(position);
        }
    }

    /**
     * The icon update is posted, while the listener is called at once and whether or not the
     * window is selected.
     */
    @Override
    public void recordStatus(final boolean isRecording) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(isRecording){
                    play_status_img.setImageLevel(1);
                }else{
                    play_status_img.setImageLevel(WorkContext.CONTEXT_APP == 2 ? DEFAULT : 3);
                }
            }
        }, 3);
        if(screenListener != null){
            screenListener.recordStatus(isRecording);
        }
    }

    /**
     * Same selected-only rule as the other state callbacks.
     */
    @Override
    public void volumeStatus(boolean isOpen) {
        if(screenListener != null && isChoose()){
            screenListener.volumeStatus(isOpen);
        }
    }

    @Override
    public void setMultiple(int multiple) {
        if(isChoose && screenListener != null){
            screenListener.chooseMultipleStatus(multiple);
        }
    }

    @Override
    public void setPlayStatus(int status) {
        if(isChoose && screenListener != null){
            screenListener.choosePlayStatus(status);
        }
    }

    /**
     * Null results are dropped and not forwarded.
     */
    @Override
    public void takePhotoResult(ImageInfo imageInfo) {
        if(screenListener != null && imageInfo != null){
            screenListener.takePhotoResult(imageInfo);
        }
    }

    @Override
    public void recordResult(ImageInfo imageInfo) {
        if(screenListener != null && imageInfo != null){
            screenListener.recordResult(imageInfo);
        }
    }

    /**
     * chooseScreenChanged is sent even when ei is null and the password callback is skipped.
     */
    @Override
    public void passwordError(EqupInfo ei, boolean isTip) {
        if(screenListener != null ){
            if(ei != null){
                screenListener.passwordError(ei,isTip);
            }
            screenListener.chooseScreenChanged(position);
        }
    }

    /**
     * The result is stored in hasPermission, and a 429 result also resets the window.
     */
    @Override
    public void onPermissionResult(int cmd) {
        // The value stays until the next result, so while it is 429 every play() call ends in a
        // reset and a toast.
        hasPermission = cmd;
        // 429: no permission for this device
        if(cmd == 429){
            reset();
        }
    }

    /**
     * Null face lists and null attributes are dropped before forwarding.
     */
    @Override
    public void aiFaceCoordinateResult(List<FaceParseInfo> result) {
        if(screenListener != null && result != null){
            screenListener.aiFaceCoordinateResult(result);
        }
    }

    @Override
    public void aiFaceAttrResult(FaceAttrInfo faceInfo) {
        if(screenListener != null && faceInfo != null){
            screenListener.aiFaceAttrResult(faceInfo);
        }
    }

    /**
     * The result code is forwarded as is, whether or not the window is selected.
     */
    @Override
    public void backUpFile(int result) {
        if(screenListener != null){
            screenListener.backUpFile(result);
        }
    }

    @Override
    public void talkStatus(boolean isTalking) {
        if(screenListener != null){
            screenListener.talkStatus(isTalking);
        }
    }

    /**
     * Press-and-hold PTZ for directions 0 to 6: ACTION_DOWN sends scale(direction, 0) and stores a
     * runnable sending scale(direction, 1); ACTION_UP or ACTION_CANCEL sends scale(direction, 1)
     * and clears it. For direction 3, a press sends scale(3,0) and a release scale(3,1); other
     * directions are ignored.
     */
    public void utcTouch(int direction, MotionEvent event){
        if(direction == 0){
            if(event.getAction() ==MotionEvent.ACTION_DOWN){
                scale(0,0);
                ptzRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scale(0,1);
                    }
                } ;
            }
            if(event.getAction() ==MotionEvent.ACTION_UP || event.getAction() ==MotionEvent.ACTION_CANCEL){
                scale(0,1);
                ptzRunnable = null ;
            }
        }else if(direction == 1){
            if(event.getAction() ==MotionEvent.ACTION_DOWN){
                scale(1,0);
                ptzRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scale(1,1);
                    }
                } ;
            }
            if(event.getAction() ==MotionEvent.ACTION_UP  ||event.getAction() ==MotionEvent.ACTION_CANCEL){
                scale(1,1);
                ptzRunnable = null ;
            }
        }else if(direction == 2){
            if(event.getAction() ==MotionEvent.ACTION_DOWN){
                scale(2,0);
                ptzRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scale(2,1);
                    }
                } ;
            }
            if(event.getAction() ==MotionEvent.ACTION_UP || event.getAction() ==MotionEvent.ACTION_CANCEL){
                scale(2,1);
                ptzRunnable = null ;
            }
        }else if(direction == 3){
            if(event.getAction() ==MotionEvent.ACTION_DOWN){
                scale(3,0);
                ptzRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scale(3,1);
                    }
                } ;
            }
            if(event.getAction() ==MotionEvent.ACTION_UP || event.getAction() ==MotionEvent.ACTION_CANCEL){
                scale(3,1);
                ptzRunnable = null ;
            }
        }else if(direction == 4){
            if(event.getAction() ==MotionEvent.ACTION_DOWN){
                scale(4,0);
                ptzRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scale(4,1);
                    }
                } ;
            }
            if(event.getAction() ==MotionEvent.ACTION_UP || event.getAction() ==MotionEvent.ACTION_CANCEL){
                scale(4,1);
                ptzRunnable = null ;
            }
        }else if(direction == 5){
            if(event.getAction() ==MotionEvent.ACTION_DOWN){
                scale(5,0);
                ptzRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scale(5,1);
                    }
                } ;
            }
            if(event.getAction() ==MotionEvent.ACTION_UP  || event.getAction() ==MotionEvent.ACTION_CANCEL){
                scale(5,1);
                ptzRunnable = null ;
            }
        }else if(direction == 6){
            if(event.getAction() ==MotionEvent.ACTION_DOWN){
                scale(6,0);
                ptzRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scale(6,1);
                    }
                } ;
            }
            if(event.getAction() ==MotionEvent.ACTION_UP || event.getAction() ==MotionEvent.ACTION_CANCEL){
                scale(6,1);
                ptzRunnable = null ;
            }
        }
    }

    /**
     * Sends the stored stop when a press never got its release, so the camera does not keep moving
     * or zooming, then clears it so the stop is sent only once.
     */
    public void clearPTZ(){
        if(ptzRunnable != null ){
            ptzRunnable.run();
            ptzRunnable = null ;
        }
    }

}
