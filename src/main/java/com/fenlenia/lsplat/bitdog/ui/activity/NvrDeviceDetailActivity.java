/*
 * Shows and edits the settings of one multi-channel recorder: name, group, sharing, cloud service,
 * per-channel alarm schedules, video and replay coding, image push, disks, firmware update, reset
 * or restart, and a voice call. Every change goes out as a JSON command through
 * BitdogInterface.exec. Replies come back later as EventBus events: MemberList goes to
 * getShareMember, and Result goes to getTheResult, which branches on the command code. Voice call
 * status arrives as native messages through nativeMsgListener. For devices outside category "1",
 * each resume asks for the share-member list, and that handler then asks for the device
 * parameters.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.apptools.ButtonUtil;
import com.common.apptools.log.KLog;
import com.common.appview.pop.AccountPopup;
import com.common.appview.pop.DeviceCallPopup;
import com.common.appview.pop.DownloadPopup;
import com.common.appview.switchbutton.SwitchButton;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.AlarmTimeSelectAdapter;
import com.fenlenia.lsplat.bitdog.ui.adapter.DiskinfoAdapter;
import com.aliyun.iot.ilop.herospeed.utils.DateToWeekUtil;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.DragFloatActionButton;
import com.fenlenia.lsplat.bitdog.widget.pop.ChannelSelectPopup;
import com.common.appview.pop.DoubleDatePickerPopup;
import com.common.appview.pop.EditPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.LoginOutPop;
import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.bean.DeviceNativeInfo;
import com.fenlenia.lsplat.btv.player.bean.DeviceStream;
import com.fenlenia.lsplat.btv.player.bean.Diskinfo;
import com.fenlenia.lsplat.btv.player.bean.FrameRate;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.btv.player.bean.Motdata;
import com.fenlenia.lsplat.btv.player.bean.NvrChannelInfo;
import com.fenlenia.lsplat.btv.player.bean.Smartdata;
import com.fenlenia.lsplat.btv.player.bean.StreamEnable;
import com.fenlenia.lsplat.work.mode.ChannelInfoEntity;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Member;
import com.fenlenia.lsplat.work.mode.event.MemberList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.player.bean.CallMessageEvent;
import com.pellarel.player.utils.FileUtil;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every clickable row and every popup button; it branches on the view id, and
 * the shared sure and cancel ids are split further by the type field that the last opened popup
 * set.
 */
public class NvrDeviceDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * States of requestDeviceInfo. It starts at DEFAULT. The first successful share-member reply
     * for an online device moves it to NO and requests parameters. A 1001 reply whose per-channel
     * motion list is null or has three entries or fewer sets HAS, so every later share-member
     * reply requests parameters again.
     */
    private static final int HAS_DEVICE_INFO = 436;     //有设备信息
    private static final int DEFAULT_DEVICE_INFO = 447;   //默认的设备信息
    private static final int NO_DEVICE_INFO = 568;        //没有设备信息

    /**
     * Codes passed to showAccountPop and factoryReset. The first three pick the flag factoryReset
     * adds to the 1002 payload: factory_reset, restart, or the chosen disk's DiskPort. CKECK_PWD
     * makes the popup send the typed credentials with command 2036 instead.
     */
    private static final int FACTORY_RESET = 0;
    private static final int RESTART_DEVICE = 1;
    private static final int CARD_FORMAT = 2;
    private static final int CKECK_PWD = 3;
    /**
     * Bit flags OR-ed into canCloseDialog, not popup codes; REQUEST_DEVICE_INFO has the same value
     * 2 as CARD_FORMAT, but each is compared only within its own field.
     */
    private static final int REQUEST_DEVICE_INFO = 2;
    private static final int REQUEST_SHARE_LIST = 4;

    /**
     * chooseType values for showCodingFormatPop, which set the popup title and decide what a
     * tapped row does; POP_PUSH_TIME_INDEX is passed only to setCodingParameters, where it selects
     * the push_time_subscript payload.
     */
    private static final int POP_CODE_FORMAT_SHOW = 10;
    private static final int POP_CODE_TYPE_SHOW = 11;
    private static final int POP_RESOLUTION_SHOW = 12;
    private static final int POP_QUALITY_SHOW = 13;
    private static final int POP_REPLAY_CODE_TYPE_SHOW = 14;
    private static final int POP_REPLAY_VIDEO_TYPE_SHOW = 15;
    private static final int POP_PUSH_TIME_INDEX = 16;
    /**
     * NVR通道选择码
     */
    private static final int CHANGE_DEVICE_CHANNEL_REQUEST = 1215;
    /**
     * 设备移动分组请求码
     */
    private static final int CHANGE_DEVICE_GROUP_REQUEST = 283;
    /**
     * Read and advanced only by the share-member handler; the 1001 reply sets it to
     * HAS_DEVICE_INFO when the motion list is short or missing.
     */
    private int requestDeviceInfo = DEFAULT_DEVICE_INFO;
    /**
     * Frame rate the user is dragging to, never below 1 because onProgressChanged lifts 0 to 1; it
     * is sent only when the drag stops.
     */
    private int seekBarProgress = 0;
    /**
     * Index into nvrChannelInfo.getStream() and codeFormatId for the stream being edited. It
     * starts at 0 and changes only through the encoding-format popup, and it is sent as "stream"
     * with frame rate, resolution and quality writes.
     */
    private int streamPosition = 0;
    /**
     * channelPosition is the index in channelDatas of the channel last requested with 4003, read
     * back when that reply arrives. selectType records which list showChannelPop is showing: 1
     * channel number, 2 motion-alarm weekday, 3 smart-alarm weekday, 4 push interval.
     */
    private int channelPosition = 0, selectType = -1;
    /**
     * Each reply handler ORs in its own bit and closes the progress dialog only when the other bit
     * is already there, so the first of the two replies to arrive leaves the dialog up.
     */
    private int canCloseDialog = 0;
    /**
     * channelID is the selected channel, 1-based; showContent sets it to 1, and most device
     * payloads carry channelID - 1. type tells the shared sure and cancel branches which popup is
     * open: 1 unbind, 2 device name, 3 channel name, 4 time picker.
     */
    private int channelID, type;
    /**
     * weekDay indexes weeks and the per-day motdata and smartdata lists; it starts at the index
     * DateToWeekUtil.DataToWeek returns and follows both weekday popups. schedulId is the index of
     * the slot being edited in that day's list.
     */
    private int weekDay = 0, schedulId;
    private RelativeLayout alarm_week_select;
    private RelativeLayout smart_alarm_week_select;
    private RecyclerView alarm_time_select_recy;
    private RecyclerView smart_alarm_time_select_recy;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DiskinfoAdapter adapter;
    private AlarmTimeSelectAdapter alarmAdapter;
    private AlarmTimeSelectAdapter smartAlarmAdapter;
    private Context mContext;
    private EditPopup editPopup;
    private ChannelSelectPopup channelSelectPopup;
    private DoubleDatePickerPopup timePop;
    private String newDevicename;
    /**
     * Disk whose format button was pressed; factoryReset(CARD_FORMAT) reads its DiskPort after the
     * credentials check passes.
     */
    private Diskinfo chooseDisk;
    /**
     * Device record from the "equpInfo" extra; the page finishes without it. An EqupInfo bus event
     * or a channel-name activity result can replace it, and every command takes the device id and
     * local user and password from it.
     */
    private EqupInfo info;
    /**
     * Parameters from the latest successful 1001 or 1002 reply; null until one arrives, yet the
     * push-interval row, AI face page and update popup read it.
     */
    private DeviceNativeInfo deviceNativeInfo;
    /**
     * Null until a share-member reply succeeds; pull-to-refresh uses that to choose between a
     * parameter request and a share-member request.
     */
    private List<Member> members;
    private TitleView mTitle;
    private TextView mDeviceType;
    private TextView mSerialNumber;
    private TextView mDeviceStatus;
    private ImageView mDeviceStatusImg;
    private TextView mDeviceName;
    private TextView mDeviceGroup;
    private TextView mDeviceShare;
    private LinearLayout mGroupRelay;
    private LinearLayout mDeviceNameRelay;
    private RelativeLayout mDeviceShareRelay;
    private RelativeLayout mServicePrivilege;
    private RelativeLayout mAifaceStorage;
    private LinearLayout mDeviceInfoLl;
    private LinearLayout mAiFaceLl;
    private LinearLayout mAdvancedSettingLinear;
    private LinearLayout mStorageSettingLinear;
    private TextView mStorageTotal;
    private RecyclerView disinfoRecy;
    private RelativeLayout mFactoryReset;
    private RelativeLayout mSimpleRestartDevice;
    private View mServiceLineView;
    private RelativeLayout mChannelNumberRl;
    private TextView mChannelId;
    private RelativeLayout mChannelNameRl;
    private TextView mChannelName;
    private SwitchButton mAlarmSwitch;
    private SwitchButton mSmartAlarmSwitch;
    private LinearLayout mChannelSetting;
    private RelativeLayout mRestartDevice;
    private LinearLayout mServiceLinear;
    private LinearLayout mDeviceDetailLayout;
    private LinearLayout alarm_week_ll;
    private LinearLayout smart_alarm_ll;
    private LinearLayout smart_alarm_week_ll;
    private TextView smart_alarm_week_tv;
    private TextView alarm_week_tv;
    private AccountPopup accountPopup;
    /**
     * Channel numbers with cloud service from the share-member reply, matched against the 1-based
     * channelID; it keeps its old value, null at first, when a reply has no channel info.
     */
    private List<Integer> channel_boughts;
    private DownloadPopup downloadPopup;
    /**
     * Last channel number list built for the channel popup; the 4003 reply reads it with
     * channelPosition to learn which channel it answers.
     */
    private List<String> channelDatas;
    private LinearLayout mUpdateDevice;
    private LinearLayout mDevicePushImage;
    private SwitchButton mPushSwitch;
    private TextView mPushTime;
    private RelativeLayout mOldPush;
    private LinearLayout mNewPush;
    private TextView mDeviceVersion;
    /**
     * Settings of the selected channel from a 4003 reply or a successful 4004 reply; null until
     * one arrives, while the schedule, coding and quality code dereference it.
     */
    private NvrChannelInfo nvrChannelInfo;
    private RelativeLayout mChannelConfiguration;
    private String[] codeFormatId;
    private String[] qualityId;
    /**
     * Slot lists for weekDay, fetched when a slot is tapped so the picker opens with that slot's
     * start and end.
     */
    private List<Motdata.AlarmTime> alarmTime1;
    private List<Smartdata.SmartTime> alarmTime2;
    private String[] weeksId,replayVideos,replayCodeFormatId;
    private LinearLayout mAllCodingLinear;
    private ChannelSelectPopup codeFormatPop;
    private RelativeLayout encoding_format_rel, coding_type_rel, resolution_rel;
    private LinearLayout graphics_quality_rel;
    private LinearLayout h264_ll;
    private List<DeviceStream> stream;
    private TextView encoding_format_id,h264_type_tv, resolution_tv, code_stream_tv;
    private SeekBar rate_seekbar;
    private TextView rate_tv, h264_check_tv;
    private TextView graphics_quality_tv;
    private List<String> weeks=new ArrayList<>();
    /**
     * Row sources for popups: existCodeingType holds the video coding types, codingType the replay
     * coding names and replayVideoTypes the replay video type names; initData fills the last two
     * from resources.
     */
    private List<String> existCodeingType=new ArrayList<>();
    private List<String> codingType=new ArrayList<>();
    private List<String> replayVideoTypes=new ArrayList<>();
    /**
     * serviceTips decides whether the cloud-service row opens the cloud page or only shows a hint.
     * clickSmartTime tells setTime whether the slot being edited is in the smart schedule (true)
     * or the motion schedule (false).
     */
    private boolean serviceTips = false, clickSmartTime = false;
    /**
     * isSmartAlarm picks the smartswitch or motswitch key in channelAlarmSwitch. isDeviceOn is
     * true only when the online flag is "1", and it gates refresh and the parameter request.
     */
    private boolean isSmartAlarm=false,isDeviceOn = false;
    private LoginOutPop unBindPop;
    private RelativeLayout mCloudVideo;
    private DeviceStream nvrChannelStream;
    private SwitchButton h264_switch;
    /**
     * Set from the 1001 reply. When true, alarm toggles and channel changes go through the
     * per-channel commands 4004 and 4003. When false, they go through the whole-device 1002 list
     * and local state.
     */
    private boolean isSmart = false;
    private LinearLayout playback_coding_linear,playback_type_linear;
    private TextView playback_type_choose_tv;
    /**
     * Main-looper handler created in initData; it runs the call duration runnable.
     */
    private Handler handler;
    private Runnable timerRunnable;
    public DeviceCallPopup mDeviceCallPopup;
    private DragFloatActionButton mDeviceCall;
    /**
     * Per-channel motion flags from a 1001 or 1002 reply, indexed by channelID - 1; channelAlarm
     * edits one entry and sends the whole list back.
     */
    private List<Boolean> nvrDeOnList;
    /**
     * Index into exist_code_type for the current video coding type, read from nvrChannelInfo in
     * showCodingParams.
     */
    private int code_type;
    /**
     * Index into codingType for the replay coding, taken from the channel entry or the picked
     * popup row.
     */
    private int replayCodeId;
    /**
     * Replay video type as stored on the channel entry; refreshReplaySettiing maps it to a row in
     * replayVideoTypes.
     */
    private int replayVideoTypeId;

    /**
     * 设备重启后等待结束页面
     */
    private CountDownTimer timer = new CountDownTimer(3000, 1000) {
        // Runs for three seconds with a tick each second. Each tick shows the progress dialog
        // again so it stays up while the device restarts; onFinish closes it and leaves the page.
        // deviceRestartEnd starts it.
        @Override
        public void onTick(long millisUntilFinished) {
            showProgressDialog();
        }

        @Override
        public void onFinish() {
            dismissProgressDialog();
            finish();
        }
    };

    /**
     * Rows that open popups set type or selectType first, so the later sure, cancel or item
     * callbacks know what to apply.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.device_name_relay){
            showEditPop();
        }else if(v.getId()==R.id.group_relay){
            //用户可查看自己的默认分组  不能移动分组
            if(!info.getCateId().equals("1")){
                // Only for category ids other than "1"; started for result so onActivityResult can
                // receive the new group name.
                Intent intent = new Intent(this, DeviceGroupEditActivity.class);
                intent.putExtra("check_type", 1);
                intent.putExtra("group_name", mDeviceGroup.getText());
                intent.putExtra("equip_id", info.getEqupId());
                startActivityForResult(intent, CHANGE_DEVICE_GROUP_REQUEST);
            }
        }else if(v.getId()==R.id.device_share_relay){
            //设备分享成员列表
            Action.startDeviceShareMemberActivity(this,info);
        }else if(v.getId()==R.id.service_privilege){
            //查看当前编号的通道是否有云存服务
            if(serviceTips){
                // Writes the cloud flag for the current channel onto info before passing it on;
                // the same flag later chooses the unbind warning text.
                if(channel_boughts.contains(channelID)){
                    info.setUseCloudStorage("1");
                }else {
                    info.setUseCloudStorage("0");
                }
                Action.startCloudDeviceActivity(NvrDeviceDetailActivity.this, info,channelID);
            }else {
                // Without cloud service for this channel, only a hint is shown.
                ToastUtils.ToastMessage(this,getString(R.string.channel_cloud_service_tips));
            }
        }else if(v.getId()==R.id.cloud_video){
            //云视频
            Action.startCloudVideoActivity(NvrDeviceDetailActivity.this, info.getEqupId(),String.valueOf(channelID),null);
        }else if(v.getId()==R.id.aiface_storage){
            //人脸存储
            Action.startNvrAiFaceStorageActivity(NvrDeviceDetailActivity.this,info,deviceNativeInfo);
        }else if(v.getId()==R.id.channel_name_rl){
            //选择通道修改通道名称
            showChannelNamePop();

        }else if(v.getId()==R.id.channel_number_rl){
            //选择要修改名称的通道
            List<String> channelDatas = new ArrayList<>();
            // Channel numbers are 1-based strings; e.g. a channel sum of 4 gives "1" to "4", so
            // row i means channel i + 1.
            for (int i = 0; i < info.getChannelSum(); i++) {
                channelDatas.add(String.valueOf(i + 1));
            }
            selectType=1;

            // With a channel sum of 0, no popup opens and the previous channelDatas is kept.
            if(channelDatas.size()>0){
                this.channelDatas=channelDatas;
                showChannelPop(selectType,channelDatas);
            }

        }else if(v.getId()==R.id.alarm_week_select){
            //选择周几
            selectType=2;
            showChannelPop(selectType,weeks);
        }else if(v.getId()==R.id.smart_alarm_week_select){
            //选择周几
            selectType=3;
            showChannelPop(selectType,weeks);
        }else if(v.getId()==R.id.new_push){
            //设置推送间距时间
            selectType=4;
            // Each push interval becomes a row, with 0 shown as the close text. E.g. push times
            // [0, 5, 10] show close, 5 and 10, and picking 5 sends index 1 rather than the
            // minutes.
            List<String> list = new ArrayList<>();
            List<Integer> pushTimes = deviceNativeInfo.getPushTimes();
            for (int i = 0; i < pushTimes.size(); i++) {
                if (pushTimes.get(i) == 0){
                    list.add(getString(R.string.close));
                } else {
                    list.add("" + pushTimes.get(i));
                }
            }
            showChannelPop(selectType,list);

        } else if(v.getId()==R.id.factory_reset){
            //恢复出厂设置
            showAccountPop(FACTORY_RESET);
        }else if(v.getId()==R.id.restart_device){
            //重启设备
            showAccountPop(RESTART_DEVICE);

        }else if(v.getId()==R.id.sure){
            //校验用户名密码 或其它确认操作
            if(type==1){
                //确定解绑设备
                unBindDevice();
                // type 1 comes from showUnBindPop; the popup closes whether or not exec accepted
                // the 2031 command.
                unBindPop.dismiss();
            }else if(type == 2){
                // Rename rules: an empty name keeps the popup open with a hint, and an unchanged
                // name closes it with no request. Otherwise 2030 is sent, and the label takes
                // newDevicename only when its reply succeeds.
                newDevicename = editPopup.getEditText();
                if(TextUtils.isEmpty(newDevicename)){
                    Toast.makeText(this, R.string.set_device_name_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(info.getDeviceName().equals(newDevicename)){
                    editPopup.dismiss();
                    return;
                }
                changeDeviceName(newDevicename);
                editPopup.dismiss();

            }else if(type==3){
                //修改通道名称
                String name = editPopup.getEditText();
                // Same checks for the channel name; 2046 takes the 1-based channel as a string,
                // and its reply only closes the progress dialog.
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(this, R.string.channel_name_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(info.getChannelOrderName(channelID).equals(name)){
                    editPopup.dismiss();
                    return;
                }
                updateChannleName(name,info.getEqupId(),String.valueOf(channelID));
                editPopup.dismiss();
            }else if(type==4){
                // type 4 is the schedule picker; setTime still reads the start and end text from
                // timePop after the dismiss.
                timePop.dismiss();
                setTime();
            }

        } else if(v.getId()==R.id.cancel){
            // Cancel closes only the popup that type names; type 4 has no cancel branch here.
            if(type==1){
                unBindPop.dismiss();
            }else if(type==2){
                //取消修改设备名称
                editPopup.dismiss();

            }else if(type==3){
                //修改通道名称
                editPopup.dismiss();

            }
        }else if (v.getId() == R.id.encoding_format_rel) {
            // Offers the first stream.size() names of codeFormatId, e.g. two streams offer the
            // first two names; the picked row becomes streamPosition.
            stream = nvrChannelInfo.getStream();
            if (stream == null || stream.size() == 0) return;
            List<String> list = new ArrayList();
            List<String> streams = new ArrayList<>();
            streams.addAll(Arrays.asList(codeFormatId).subList(0, stream.size()));
            list.addAll(streams);
            showCodingFormatPop(POP_CODE_FORMAT_SHOW, list);
        } else if (v.getId() == R.id.coding_type_rel) {
            showCodingFormatPop(POP_CODE_TYPE_SHOW, existCodeingType);

        } else if (v.getId() == R.id.resolution_rel) {
            // Resolutions of the stream at streamPosition; no popup opens when the list is null or
            // empty.
            List<String> resolution = nvrChannelInfo.getStream().get(streamPosition).getResolution();

            if (resolution == null || resolution.size() == 0) return;
            showCodingFormatPop(POP_RESOLUTION_SHOW, resolution);
        } else if (v.getId() == R.id.graphics_quality_rel) {
            // All quality names are offered; the picked index is sent as "quality" for the current
            // stream.
            ArrayList<String> list = new ArrayList<>();
            Collections.addAll(list, qualityId);
            showCodingFormatPop(POP_QUALITY_SHOW, list);
        } else if (v.getId() == R.id.playback_coding_linear) {
            showCodingFormatPop(POP_REPLAY_CODE_TYPE_SHOW, codingType);
        } else if (v.getId() == R.id.playback_type_linear) {
            showCodingFormatPop(POP_REPLAY_VIDEO_TYPE_SHOW, replayVideoTypes);
        }else if (v.getId() == R.id.channel_configuration) { //通道配置
            // For category "1" the channel page opens even before a bought-channel list exists;
            // other devices wait until the share-member reply has set one.
            if (info.getCateId().equals("1")) {
                Intent intent = new Intent(this, ChannelDetailActivity.class);
                intent.putIntegerArrayListExtra("channel_bought", (ArrayList<Integer>) channel_boughts);
                intent.putExtra("device_info", info);
                intent.putExtra("device_native_info", deviceNativeInfo);
                mContext.startActivity(intent);
            } else {
                if (channel_boughts == null) {
                    return;
                }
                Intent intent = new Intent(this, ChannelDetailActivity.class);
                intent.putIntegerArrayListExtra("channel_bought", (ArrayList<Integer>) channel_boughts);
                intent.putExtra("device_info", info);
                intent.putExtra("device_native_info", deviceNativeInfo);
                mContext.startActivity(intent);
            }
        } else if (v.getId() == R.id.update_device) {
            //显示是否更新设备
            if (findViewById(R.id.update_image).getVisibility() == View.VISIBLE) {
                showDownloadPop();
            } else {
                ToastUtils.ToastMessage(mContext, getString(R.string.new_version));
            }
        } else if (v.getId() == R.id.simple_restart_device) {
        } else if (v.getId() == R.id.device_call) { // 呼叫
            // Fast repeat taps are ignored; the permission check uses request code 5, and
            // doAction(5) opens the audio call.
            if (ButtonUtil.isFastDoubleClick(R.id.device_call)) return;
            checkThePermisson(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    5, getString(R.string.voice_permi));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_device_detail);
        // Registered before any view set-up and removed in onDestroy; it delivers the voice call
        // status messages.
        NativeHandler.getInstance().addHandleMsgListener(nativeMsgListener);
        mContext=this;
        // initView must run first because initData fills the views through showContent and may
        // finish the page when no device record was passed.
        initView();
        initData();
    }
    /**
     * 初始化View
     */
    private void initView() {
        // Looks up views and wires adapters, refresh and click listeners; it reads no device data,
        // so it can run before info is known.
        mTitle = (TitleView) findViewById(R.id.device_detail_title);

        //设备基本信息
        mDeviceType = (TextView) findViewById(R.id.device_type);
        mSerialNumber = (TextView) findViewById(R.id.serial_number);
        mDeviceStatus = (TextView) findViewById(R.id.device_status);
        mDeviceStatusImg = (ImageView) findViewById(R.id.device_status_img);
        mDeviceName = (TextView) findViewById(R.id.device_name);
        mDeviceNameRelay = (LinearLayout) findViewById(R.id.device_name_relay);
        mDeviceGroup = (TextView) findViewById(R.id.device_group);
        mGroupRelay = (LinearLayout) findViewById(R.id.group_relay);
        mDeviceShare = (TextView) findViewById(R.id.device_share);
        mDeviceShareRelay = (RelativeLayout) findViewById(R.id.device_share_relay);
        mServicePrivilege = (RelativeLayout) findViewById(R.id.service_privilege);
        mServiceLineView = findViewById(R.id.service_line_view);
        mCloudVideo = (RelativeLayout) findViewById(R.id.cloud_video);
        mServiceLinear = (LinearLayout) findViewById(R.id.service_linear);

        //存储设置
        mStorageTotal = (TextView) findViewById(R.id.storage_total);
        mStorageSettingLinear = (LinearLayout) findViewById(R.id.storage_setting_linear);

        //通道设置
        mChannelId = (TextView) findViewById(R.id.channel_id);
        mChannelNumberRl = (RelativeLayout) findViewById(R.id.channel_number_rl);
        mChannelName = (TextView) findViewById(R.id.channel_name);
        mChannelNameRl = (RelativeLayout) findViewById(R.id.channel_name_rl);
        mAlarmSwitch = (SwitchButton) findViewById(R.id.alarm_switch);
        mSmartAlarmSwitch= (SwitchButton) findViewById(R.id.smart_alarm);

        //高级设置
        mDeviceInfoLl = findViewById(R.id.device_info_ll);
        mChannelSetting = (LinearLayout) findViewById(R.id.channel_setting);
        mFactoryReset = (RelativeLayout) findViewById(R.id.factory_reset);
        mRestartDevice = (RelativeLayout) findViewById(R.id.restart_device);
        mAifaceStorage = (RelativeLayout)findViewById(R.id.aiface_storage);
        mAiFaceLl = (LinearLayout)findViewById(R.id.ai_face_ll);
        mChannelConfiguration = (RelativeLayout) findViewById(R.id.channel_configuration);
        mAdvancedSettingLinear = (LinearLayout) findViewById(R.id.advanced_setting_linear);


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.device_info_refresh);
        mDeviceDetailLayout = (LinearLayout) findViewById(R.id.device_detail_layout);
        //添加时间段
        smart_alarm_week_select = (RelativeLayout) findViewById(R.id.smart_alarm_week_select);
        alarm_week_select = (RelativeLayout) findViewById(R.id.alarm_week_select);
        alarm_week_tv = (TextView) findViewById(R.id.alarm_week_tv);
        smart_alarm_week_tv = (TextView) findViewById(R.id.smart_alarm_week_tv);
        alarm_week_ll = (LinearLayout) findViewById(R.id.alarm_week_ll);
        smart_alarm_ll = (LinearLayout)findViewById(R.id.smart_alarm_ll);
        smart_alarm_week_ll = (LinearLayout) findViewById(R.id.smart_alarm_week_ll);
        mDevicePushImage = (LinearLayout) findViewById(R.id.device_push_image);
        mPushSwitch = (SwitchButton) findViewById(R.id.push_switch);
        mPushTime = (TextView) findViewById(R.id.push_time);
        mOldPush = (RelativeLayout) findViewById(R.id.old_push);
        mNewPush = (LinearLayout) findViewById(R.id.new_push);


        //视频设置
        mAllCodingLinear = (LinearLayout) findViewById(R.id.coding_linear);
        encoding_format_rel = (RelativeLayout) findViewById(R.id.encoding_format_rel);
        encoding_format_id = (TextView) findViewById(R.id.encoding_format_id);

        //视频编码
        h264_ll = findViewById(R.id.h264_ll);
        h264_check_tv = findViewById(R.id.h264_check_tv);
        h264_switch = findViewById(R.id.h264_switch);
        coding_type_rel = findViewById(R.id.coding_type_rel);
        h264_type_tv = (TextView) findViewById(R.id.h264_type_tv);
        resolution_rel = (RelativeLayout) findViewById(R.id.resolution_rel);
        resolution_tv = (TextView) findViewById(R.id.resolution_tv);
        graphics_quality_rel = (LinearLayout) findViewById(R.id.graphics_quality_rel);
        graphics_quality_tv = (TextView) findViewById(R.id.graphics_quality_tv);
        rate_seekbar = (SeekBar) findViewById(R.id.rate_seekbar);
        rate_tv = (TextView) findViewById(R.id.rate_tv);
        //录像编码
        playback_coding_linear = (LinearLayout) findViewById(R.id.playback_coding_linear);
        code_stream_tv = (TextView) findViewById(R.id.code_stream_tv);
        playback_type_linear = (LinearLayout) findViewById(R.id.playback_type_linear);
        playback_type_choose_tv = (TextView) findViewById(R.id.playback_type_choose_tv);


        mUpdateDevice = (LinearLayout) findViewById(R.id.update_device);
        mDeviceVersion = (TextView) findViewById(R.id.device_version);

        mSimpleRestartDevice = (RelativeLayout) findViewById(R.id.simple_restart_device);

        mDeviceCall = (DragFloatActionButton) findViewById(R.id.device_call);
        // Hidden until a 1001 reply brings parameters, so a call can start only after the device
        // has answered.
        mDeviceCall.hide();

        initRecycleView();
        // Places the refresh spinner 24 dp from its start, converted to pixels for the screen
        // density.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Once the share list has loaded, only parameters are fetched again; before that
                // the share list is requested, and its handler goes on to request parameters.
                if (members != null){
                    requestDeviceInfo();
                } else {
                    requestShareMember();
                }
            }
        });
        //设备名称
        mDeviceNameRelay.setOnClickListener(this);
        //设备分组
        mGroupRelay.setOnClickListener(this);
        //设备分享
        mDeviceShareRelay.setOnClickListener(this);
        //服务权限
        mServicePrivilege.setOnClickListener(this);
        //AI人脸存储
        mAifaceStorage.setOnClickListener(this);
        //云视频
        mCloudVideo.setOnClickListener(this);
        //通道名称
        mChannelNameRl.setOnClickListener(this);
        //通道选择
        mChannelNumberRl.setOnClickListener(this);

        mFactoryReset.setOnClickListener(this);
        mRestartDevice.setOnClickListener(this);
        alarm_week_select.setOnClickListener(this);
        smart_alarm_week_select.setOnClickListener(this);
        //通道配置
        mChannelConfiguration.setOnClickListener(this);
        // 更新设备
        mUpdateDevice.setOnClickListener(this);

        mNewPush.setOnClickListener(this);
        mDeviceCall.setOnClickListener(this);

        //编码设置
        encoding_format_rel.setOnClickListener(this);
        //视频编码类型
        coding_type_rel.setOnClickListener(this);
        //视频分辨率
        resolution_rel.setOnClickListener(this);
        //视频画质
        graphics_quality_rel.setOnClickListener(this);

        //录像编码类型
        playback_coding_linear.setOnClickListener(this);
        //录像类型
        playback_type_linear.setOnClickListener(this);

        //简单重启
        mSimpleRestartDevice.setOnClickListener(this);

        //标题设置
        mTitle.setTitle(getString(R.string.device_detail));
        // 标题左侧返回按钮设置
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回键点击事件
                finish();
            }
        });
        //标题右侧删除按钮设置
        mTitle.setTitleRightText(getString(R.string.delete));
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除设备
                showUnBindPop();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Loads the device record and string arrays, then fills the basic views.
        Intent intent = getIntent();

        if (null != intent && intent.hasExtra("equpInfo")) {
            info = (EqupInfo) intent.getSerializableExtra("equpInfo");
        }
        KLog.getInstance().d("requestDeviceInfo---info----%s", info).print();
        // Without a device record every later step would read a null info, so the page closes
        // here.
        if (info == null) {
            finish();
            return;
        }
        // Arrays load before showContent because refreshReplaySettiing indexes codingType and
        // replayVideoTypes.
        codeFormatId = getResources().getStringArray(R.array.codeformat_array);
        replayCodeFormatId=getResources().getStringArray(R.array.replay_codeformat_array);
        qualityId = getResources().getStringArray(R.array.quality_array);
        weeksId = getResources().getStringArray(R.array.week_array);
        weeks.addAll(Arrays.asList(weeksId));
        replayVideos=getResources().getStringArray(R.array.replay_video_type_array);
        replayVideoTypes.addAll(Arrays.asList(replayVideos));
        codingType.addAll(Arrays.asList(replayCodeFormatId));
        //显示设备基本信息
        showContent();
        // Created on the current looper, which is the main one because initData runs from
        // onCreate.
        handler = new Handler(Looper.myLooper());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the share list, and the parameters chained after it, are
        // fetched again whenever the page returns.
        if(!info.getCateId().equals("1")){
            showShare();
            requestShareMember();
        }else {
            // Category "1" devices never request the share list here. Refresh is turned off, and
            // the replay rows lose their third child and their clicks, so replay settings cannot
            // be changed.
            swipeRefreshLayout.setEnabled(false);
            playback_coding_linear.getChildAt(2).setVisibility(View.GONE);
            playback_type_linear.getChildAt(2).setVisibility(View.GONE);
            playback_type_linear.setClickable(false);
            playback_coding_linear.setClickable(false);
        }
    }
    /**
     * 请求设备分享成员列表
     */
    private void requestShareMember() {
        // Command 2033 with only the device id; the reply arrives as a MemberList event in
        // getShareMember.
        BitdogInterface.getInstance().exec(2033, String
                .format("{\"device_id\":\"%s\"}", info.getEqupId()), 1);

    }
    /**
     * 获取设备分享成员列表返回数据
     *
     * @param memberList
     */
    @Subscribe
    public void getShareMember(MemberList memberList) {
        // Marks the share list as answered even for a null or failed reply, so the parameter reply
        // can still close the dialog.
        canCloseDialog |= REQUEST_SHARE_LIST;
        if (memberList == null) {
            if ((canCloseDialog & REQUEST_DEVICE_INFO) != 0) {
                dismissProgressDialog();
            }
            return;
        }
        if (memberList.getResultCode() == 0) {
            members = memberList.getMembers();
            // channel_boughts keeps its earlier value when the reply has no channel info.
            if (memberList.getChannelInfo() != null){
                channel_boughts = memberList.getChannelInfo().getChannels_were_bought();
            }
            // The subscriber uses the default thread mode, so view changes are handed to
            // BitdogInterface.post.
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (members != null && members.size() > 0) {
                        mDeviceShare.setText(String.valueOf(members.size()));
                    } else {
                        mDeviceShare.setText("0");
                    }
                    // An unbought channel hides cloud video only when the bought list is
                    // non-empty; with an empty or null list the row stays as it was.
                    if (channel_boughts != null && channel_boughts.size()>0){
                        if(!channel_boughts.contains(channelID)){
                            mCloudVideo.setVisibility(View.GONE);
                        }
                    }

                    // Offline devices get no parameter request, and pull-to-refresh is stopped and
                    // turned off.
                    if (isDeviceOn){
                        swipeRefreshLayout.setEnabled(true);
                        // DEFAULT moves to NO and requests once; HAS requests every time; NO only
                        // marks the parameter bit. E.g. after a 1001 reply with a long motion
                        // list, the next share reply just sets the bit.
                        if (requestDeviceInfo == DEFAULT_DEVICE_INFO || requestDeviceInfo == HAS_DEVICE_INFO) {
                            if (requestDeviceInfo == DEFAULT_DEVICE_INFO) {
                                requestDeviceInfo = NO_DEVICE_INFO;
                            }
                            requestDeviceInfo();
                        }else {
                            canCloseDialog |= REQUEST_DEVICE_INFO;
                        }
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            },3);

        } else {
            // Failure codes go to handleError together with the command and message.
            handleError(memberList.getResultCode(), memberList.getCmd(), memberList.getErrMsg());
        }
        if ((canCloseDialog & REQUEST_DEVICE_INFO) != 0) {
            dismissProgressDialog();
        }
    }

    /**
     * 请求设备信息
     */
    private void requestDeviceInfo() {
        // Command 1001 with cmd_get_param and the stored local credentials formatted straight into
        // the JSON text; getTheResult receives a DeviceNativeInfo for it.
        BitdogInterface.getInstance().exec(1001, String.format("{\"cmd\":\"%s\"," +
                "\"device_id\":\"%s\"," +
                        "\"dev_username\":\"%s\"," +
                        "\"dev_passwd\":\"%s\"}",
                "cmd_get_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd()),1);
    }

    /**
     * Builds a 4003 request for one channel; the 1-based number goes out 0-based in both
     * channel_id and channel, e.g. channel 3 is sent as 2.
     */
    private void requestChannelInfo(int channel){
        JSONObject channelobj = new JSONObject();
        try {
            channelobj.put("dev_username", info.getLocalUser());
            channelobj.put("device_id", info.getEqupId());
            channelobj.put("cmd_type", "channel_info");
            channelobj.put("cmd","cmd_get_param");
            channelobj.put("channel_id", channel - 1);
            channelobj.put("dev_passwd", info.getLocalPwd());
            channelobj.put("channel", channel - 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BitdogInterface.getInstance().exec(4003,channelobj.toString(),1);
    }

    /**
     * 设置设备信息
     */
    private void setDeviceSetting(boolean on) {
        if (BitdogInterface.getInstance().exec(1002, String.format("{\"cmd\":\"%s\"," +
                        "\"device_id\":\"%s\"," +
                        "\"dev_username\":\"%s\"," +
                        "\"dev_passwd\":\"%s\"," +
                        "\"motDetOn\":%s}",
                "cmd_set_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd(), on),1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Per-channel alarm toggle through 4004; isSmartAlarm picks the smartswitch key, otherwise
     * motswitch. The progress dialog shows only when exec accepts the command with 0.
     */
    public void channelAlarmSwitch(boolean smartSwitch,int channel,boolean isSmartAlarm) {
        JSONObject channelobj = new JSONObject();
        try {
            channelobj.put("dev_username", info.getLocalUser());
            channelobj.put("device_id", info.getEqupId());
            channelobj.put("cmd_type", "channel_info");
            channelobj.put("cmd","cmd_set_param");
            channelobj.put("channel_id", channel - 1);
            channelobj.put("dev_passwd", info.getLocalPwd());
            channelobj.put("channel", channel - 1);
            if(isSmartAlarm){
                channelobj.put("smartswitch", smartSwitch);
            }else {
                channelobj.put("motswitch", smartSwitch);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(4004, channelobj.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }
    public void channelAlarm(boolean b, int channel) {
        // Only entry channel - 1 is replaced; e.g. turning channel 2 off in [true, true, true,
        // true] gives [true, false, true, true]. The list is then written into motDetOn through
        // its toString and sent with 1002.
        for (int i = 0; i < nvrDeOnList.size(); i++) {
            if (i == channel - 1) {
                nvrDeOnList.set(i, b);
            }
        }

        if (BitdogInterface.getInstance().exec(1002, String.format("{\"cmd\":\"%s\"," +
                        "\"device_id\":\"%s\"," +
                        "\"dev_username\":\"%s\"," +
                        "\"dev_passwd\":\"%s\"," +
                        "\"motDetOn\":%s}",
                "cmd_set_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd(), nvrDeOnList), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * 修改通道名称
     */
    private void updateChannleName(String name,String deviceid,String channel) {

        // Command 2046 with the device id, 1-based channel and new name formatted straight into
        // the JSON text.
        if(BitdogInterface.getInstance().exec(2046,String.format("{\"device_id\":\"%s\"," +
                "\"channel\":\"%s\"," +
                "\"channel_name\":\"%s\"}",deviceid, channel, name), 1).getExecResult()==0){
            showProgressDialog();
        }
    }


    /**
     * 修改设备名称
     */
    private void changeDeviceName(String name) {
        //修改设备名
        if (BitdogInterface.getInstance().exec(2030, String.format("{\"device_id\":\"%s\"," +
                "\"device_name\":\"%s\"}", info.getEqupId(), name), 1).getExecResult() == 0) {
            // Shown only when 2030 was accepted; its reply closes the dialog and writes
            // newDevicename into the label.
            showProgressDialog();
        }
    }

    /**
     * 解绑设备
     */
    private void unBindDevice() {
        // Command 2031; a successful reply closes the page.
        if (BitdogInterface.getInstance().exec(2031, String.format("{\"device_id\":\"%s\"}",
                info.getEqupId()), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEqupInfo(EqupInfo equpInfo) {
        // Any EqupInfo posted on the bus replaces the current record, on the main thread.
        this.info = equpInfo;
    }
    /**
     * 命令执行结果回调
     *
     * @param result
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTheResult(Result result) {
        // Every Result marks the parameter bit and stops the refresh spinner before the command
        // code is checked.
        canCloseDialog |= REQUEST_DEVICE_INFO;
        swipeRefreshLayout.setRefreshing(false);
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("requestDeviceInfo---result----%s", result).print();
        // 2036 answers the credentials update from the CKECK_PWD popup; success closes the page.
        if (result.getCmd() == 2036) {
            KLog.getInstance().e("PreviewFragment----changeDvicePwd--result--- %s", result).print();
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(NvrDeviceDetailActivity.this, getString(R.string.action_success));
                finish();
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }

        }else if (result.getCmd() == 1001) {
            if (result.getExecResult() == 0) {
                KLog.getInstance().d("REQUEST_DEVICE---result----%s", result).print();
                // Parameters are kept and the call button shown before the branch on the motion
                // list.
                deviceNativeInfo = (DeviceNativeInfo) result.getObj();
                if (deviceNativeInfo != null) {
                    mDeviceCall.show();
                    updateDevicedata(deviceNativeInfo);
                    // A motion list with more than three entries takes the detailed path, and both
                    // of its branches return before the dialog check at the end.
                    if (deviceNativeInfo.getMotNVRDetOn() != null && deviceNativeInfo.getMotNVRDetOn().size() > 3) {
                        isSmart = deviceNativeInfo.isIssmart();
                        if (isSmart) {
                            // Update row: check status 1 shows the update marker, 2 shows a tip
                            // and closes the page, and any other value hides the marker.
                            if (deviceNativeInfo.isHasDeviceUpdate()) {
                                mUpdateDevice.setVisibility(View.VISIBLE);
                                mDeviceVersion.setText(deviceNativeInfo.getCurrentVersion());
                                if (deviceNativeInfo.getCheckStatus() == 1) {
                                    findViewById(R.id.update_image).setVisibility(View.VISIBLE);
                                } else if (deviceNativeInfo.getCheckStatus() == 2) {
                                    findViewById(R.id.update_image).setVisibility(View.GONE);
                                    ToastUtils.ToastMessage(NvrDeviceDetailActivity.this, getString(R.string.update_tip));
                                    finish();
                                    return;

                                } else {
                                    findViewById(R.id.update_image).setVisibility(View.GONE);
                                }
                            } else {
                                mUpdateDevice.setVisibility(View.GONE);
                            }
                            // Smart devices go on to show advanced settings and the disk list.
                            loadingSmartdata();
                        } else {
                            // Otherwise the alarm switch follows the list entry for the current
                            // channel, e.g. channelID 3 reads index 2.
                            nvrDeOnList = deviceNativeInfo.getMotNVRDetOn();
                            mDeviceInfoLl.setVisibility(View.VISIBLE);
                            mAlarmSwitch.setChecked(nvrDeOnList.get(channelID - 1));
                        }
                        return;
                    } else {
                        // A short or missing motion list marks HAS, so the next share reply asks
                        // again.
                        requestDeviceInfo = HAS_DEVICE_INFO;
                    }

                }
            } else if (result.getExecResult() == -14040) {
                finish();
            }else if (result.getExecResult() == 402) {
                showAccountPop(CKECK_PWD);
            }else if(result.getExecResult() == 401 || result.getExecResult() == 442) {
                NativeMediaPlayer.JniDeleteDevSession(info.getEqupId());
            }
        }else if (result.getCmd() == 1002) {
            // 1002 answers settings writes such as push image, the alarm list, update, reset,
            // restart and disk format.
            if (result.getExecResult() == 0) {
                KLog.getInstance().d("SETTING_DEVICE---result----%s", result).print();
                deviceNativeInfo = (DeviceNativeInfo) result.getObj();
                // A restart reply leaves the dialog to the countdown that deviceRestartEnd starts.
                if (deviceNativeInfo.isReStart()) {
                    deviceRestartEnd();
                    return;
                } else {
                    dismissProgressDialog();
                    if (deviceNativeInfo.isHasDeviceUpdate()) {
                        mUpdateDevice.setVisibility(View.VISIBLE);
                        mDeviceVersion.setText(deviceNativeInfo.getCurrentVersion());
                        if (deviceNativeInfo.getCheckStatus() == 1) {
                            findViewById(R.id.update_image).setVisibility(View.VISIBLE);
                        } else if (deviceNativeInfo.getCheckStatus() == 2) {
                            findViewById(R.id.update_image).setVisibility(View.GONE);
                            ToastUtils.ToastMessage(NvrDeviceDetailActivity.this, getString(R.string.update_tip));
                            finish();
                            return;
                        } else {
                            findViewById(R.id.update_image).setVisibility(View.GONE);
                        }
                    }
                    updateDevicedata(deviceNativeInfo);
                    // Same length rule as for 1001; with a long list the switch follows the
                    // current channel and the method returns early.
                    if (deviceNativeInfo.getMotNVRDetOn() != null && deviceNativeInfo.getMotNVRDetOn().size() > 3) {
                        nvrDeOnList = deviceNativeInfo.getMotNVRDetOn();
                        mAlarmSwitch.setChecked(nvrDeOnList.get(channelID - 1));
                        return;
                    }
                }
            } else if (result.getExecResult() == -14040) {
                finish();
                return;
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());

            }


        } else if (result.getCmd() ==2031) {

            // Unbind reply: success closes the page.
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                finish();
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 2030) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {

                // The label takes newDevicename, saved when the rename was sent.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceName.setText(newDevicename);
                    }
                },3);

            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }

        }  else if (result.getCmd() == 2046) {
            // The channel-name reply only closes the dialog.
            dismissProgressDialog();
        } else if(result.getCmd() == 4004) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                // A successful per-channel write replaces nvrChannelInfo with the returned object;
                // the views are not redrawn here.
                nvrChannelInfo = (NvrChannelInfo) result.getObj();
            } else {
                if (result.getExecResult() == -14040) {
                    finish();
                    return;
                }
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }

        } else if (result.getCmd() == 4003){
            // Taken only when channelDatas exists and the returned device id matches this page's
            // device.
            dismissProgressDialog();
            if (result.getExecResult() == 0 && channelDatas != null
                    && info.getEqupId().equals(((NvrChannelInfo) result.getObj()).getDevice_id())) {
                // The channel picked in setChannelId: its settings are now the ones shown and set.
                channelID = Integer.parseInt(channelDatas.get(channelPosition));
                nvrChannelInfo = (NvrChannelInfo) result.getObj();
                mChannelName.setText(info.getChannelOrderName(channelID));
                mChannelId.setText(channelID + "");
                loadingMyTimeData();
            } else if (result.getExecResult() != 0) {
                // -1 shows a request-failed toast, -14040 closes the page, and other codes go to
                // handleError.
                if (result.getExecResult() == -1){
                    ToastUtils.ToastMessage(this, getString(R.string.request_device_info_failed));

                }  else if (result.getExecResult() == -14040) {
                    finish();
                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            }
        }
        // The dialog closes here only once the share list has also answered.
        if ((canCloseDialog & REQUEST_SHARE_LIST) != 0) {
            dismissProgressDialog();
        }
    }

    /**
     * 处理通道云存服务显示
     */
    private void loadingCloudService() {
        existCodeingType = nvrChannelInfo.getEnable().getExist_code_type();
        if(nvrChannelInfo.getCode_type() == 7 || nvrChannelInfo.getCode_type() ==8){
            if(channel_boughts != null){
                if (channel_boughts.contains(channelID)){
                    mCloudVideo.setVisibility(View.VISIBLE);
                } else {
                    mCloudVideo.setVisibility(View.GONE);
                }
            }
            serviceTips = true;
        } else {
            if (channel_boughts != null){
                if (!channel_boughts.contains(channelID)){
                    mServiceLinear.setVisibility(View.GONE);
                }
                mCloudVideo.setVisibility(View.VISIBLE);
            } else {
                mServiceLinear.setVisibility(View.GONE);
            }
            serviceTips = false;
        }
    }

    /**
     * 处理通道的已经保存的时间计划的相关数据
     */
    private void loadingMyTimeData() {
        //判断自定义报警开关是否开启
        if (nvrChannelInfo.isMotswitch()) {
            // Shows the motion schedule for today's weekday index when motion alarm is on; the
            // adapter gets the slots, and the weekday row appears, only if that day has a slot
            // list.
            mAlarmSwitch.setChecked(true);
            alarm_week_tv.setText(weeks.get(DateToWeekUtil.DataToWeek()));
            if (nvrChannelInfo.getMotdata() != null) {
                List<Motdata.AlarmTime> myTimes = nvrChannelInfo.getMotdata().get(DateToWeekUtil.DataToWeek()).getTime();
                if (myTimes != null) {
                    alarmAdapter.setData(myTimes);
                    alarm_week_ll.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mAlarmSwitch.setChecked(false);
            alarm_week_ll.setVisibility(View.GONE);
        }

        // Smart alarm is handled only for detail types containing "XVR". The block is hidden when
        // smart data is null or empty; otherwise the switch and today's slots follow smartswitch.
        if(info.getDeviceDetatilType().contains("XVR")) {
            if (nvrChannelInfo.getSmartdata() != null && nvrChannelInfo.getSmartdata().size() > 0) {
                smart_alarm_ll.setVisibility(View.VISIBLE);
                if (nvrChannelInfo.isSmartswitch() ) {
                    mSmartAlarmSwitch.setChecked(true);
                    smart_alarm_week_tv.setText(weeks.get(DateToWeekUtil.DataToWeek()));
                    List<Smartdata.SmartTime> smartTime = nvrChannelInfo.getSmartdata().get(DateToWeekUtil.DataToWeek()).getTime();
                    if (smartTime != null) {
                        smartAlarmAdapter.setData(smartTime);

                        smart_alarm_week_ll.setVisibility(View.VISIBLE);

                    }
                } else {
                    mSmartAlarmSwitch.setChecked(false);
                    smart_alarm_week_ll.setVisibility(View.GONE);

                }
            } else {
                smart_alarm_ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows advanced settings and the device info block; the storage section appears only when at
     * least one disk is reported.
     */
    private void loadingSmartdata() {
        //显示高级设置
        mAdvancedSettingLinear.setVisibility(View.VISIBLE);
        // nvrChannelInfo can still be null here, since only channel replies fill it.
        if(nvrChannelInfo != null){
            mAlarmSwitch.setChecked(nvrChannelInfo.isMotswitch());
        }
        mDeviceInfoLl.setVisibility(View.VISIBLE);
        List<Diskinfo> diskinfos = deviceNativeInfo.getDiskinfo();

        if (diskinfos == null || diskinfos.size() < 1)
        {
            mStorageSettingLinear.setVisibility(View.GONE);
        } else {
            mStorageSettingLinear.setVisibility(View.VISIBLE);
            //设备存储信息
            adapter.setData(diskinfos);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据设备信息刷新报警开关、人脸存储和图片推送显示
     */
    private void updateDevicedata(DeviceNativeInfo deviceNativeInfo) {
        // The switch follows the current channel's motion flag only when the device reports
        // support for it.
        if (deviceNativeInfo.isSupportMotDetOn()) {
            if (deviceNativeInfo.getMotNVRDetOn().get(channelID - 1)) {
                mAlarmSwitch.setChecked(true);
            } else {
                mAlarmSwitch.setChecked(false);
            }
        }
        // AI face storage appears when a face library is reported; nothing here hides it again.
        if(deviceNativeInfo.getFaceAttrLibrary() != null)
        {
            mAiFaceLl.setVisibility(View.VISIBLE);
        }
        // Push mode 0 shows the on/off switch row, 1 shows the interval row with a min suffix, and
        // any other value hides push entirely.
        if (deviceNativeInfo.isSupportPushImage() == 0) {
            mDevicePushImage.setVisibility(View.VISIBLE);
            mOldPush.setVisibility(View.VISIBLE);
            mNewPush.setVisibility(View.GONE);
            if (deviceNativeInfo.isPushImage()) {
                mPushSwitch.setChecked(true);
            } else {
                mPushSwitch.setChecked(false);
            }
        } else if (deviceNativeInfo.isSupportPushImage() == 1) {
            mDevicePushImage.setVisibility(View.VISIBLE);
            mOldPush.setVisibility(View.GONE);
            mNewPush.setVisibility(View.VISIBLE);
            ((TextView) mNewPush.getChildAt(0)).setText(getString(R.string.push_image) + "(min)");

            // Interval 0 shows the close text; e.g. 10 shows "10".
            if (deviceNativeInfo.getCurrentPushTime() == 0) {
                mPushTime.setText(getString(R.string.close));
            } else {
                mPushTime.setText(deviceNativeInfo.getCurrentPushTime() + "");
            }
        } else {
            mDevicePushImage.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化RecycleView
     */
    private void initRecycleView() {
        // Sets up the disk list and the motion and smart slot lists; nested scrolling is off so
        // they scroll with the page.
        disinfoRecy = (RecyclerView) findViewById(R.id.diskinfo_recyle);
        disinfoRecy.setHasFixedSize(true);
        disinfoRecy.setNestedScrollingEnabled(false);
        adapter = new DiskinfoAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        disinfoRecy.setLayoutManager(layoutManager);
        disinfoRecy.setAdapter(adapter);
        // Format keeps the disk and asks for credentials before factoryReset(CARD_FORMAT) runs.
        adapter.setCardFormatClickListener(new DiskinfoAdapter.FormatClickListener() {
            @Override
            public void onItemClick(int position, Diskinfo diskinfo) {
                //弹出密码窗口
                chooseDisk=diskinfo;
                showAccountPop(CARD_FORMAT);

            }
        });
        alarm_time_select_recy = (RecyclerView) findViewById(R.id.alarm_time_select_recy);
        alarm_time_select_recy.setHasFixedSize(true);
        alarm_time_select_recy.setNestedScrollingEnabled(false);
        alarmAdapter = new AlarmTimeSelectAdapter(this);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        alarm_time_select_recy.setLayoutManager(layoutManager1);
        alarm_time_select_recy.setAdapter(alarmAdapter);
        smart_alarm_time_select_recy = (RecyclerView) findViewById(R.id.smart_alarm_time_select_recy);
        smart_alarm_time_select_recy.setHasFixedSize(true);
        smart_alarm_time_select_recy.setNestedScrollingEnabled(false);
        smartAlarmAdapter = new AlarmTimeSelectAdapter(this);
        LinearLayoutManager smArtlayoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        smart_alarm_time_select_recy.setLayoutManager(smArtlayoutManager1);
        smart_alarm_time_select_recy.setAdapter(smartAlarmAdapter);
        // Both schedules start at today's weekday index.
        weekDay = DateToWeekUtil.DataToWeek();
        // The branch follows the adapter's scheduId, not which list was tapped: 1 is a motion
        // slot, anything else a smart slot, each read from weekDay's list.
        alarmAdapter.chooseTimeClickListener(new AlarmTimeSelectAdapter.SelectTimeClickListener() {
            @Override
            public void onItemClick(int position, int scheduId) {
                if (scheduId == 1) {
                    clickSmartTime = false;
                    alarmTime1 = nvrChannelInfo.getMotdata().get(weekDay).getTime();
                    if (alarmTime1 != null) {
                        String motst = alarmTime1.get(position).getMotst();
                        String motet = alarmTime1.get(position).getMotet();
                        showTimePickerPop(motst, motet, position);
                    }
                } else {
                    clickSmartTime = true;
                    alarmTime2 = nvrChannelInfo.getSmartdata().get(weekDay).getTime();
                    if (alarmTime2 != null) {
                        String smartst = alarmTime2.get(position).getSmartst();
                        String smartet = alarmTime2.get(position).getSmartet();
                        showTimePickerPop(smartst, smartet, position);
                    }
                }
            }
        });
        // Same handler as the motion list, so either list edits a slot of the kind its scheduId
        // names.
        smartAlarmAdapter.chooseTimeClickListener(new AlarmTimeSelectAdapter.SelectTimeClickListener() {
            @Override
            public void onItemClick(int position, int scheduId) {
                if (scheduId == 1) {
                    clickSmartTime = false;
                    alarmTime1 = nvrChannelInfo.getMotdata().get(weekDay).getTime();
                    if (alarmTime1 != null) {
                        String motst = alarmTime1.get(position).getMotst();
                        String motet = alarmTime1.get(position).getMotet();
                        showTimePickerPop(motst, motet, position);
                    }
                } else {
                    clickSmartTime = true;
                    alarmTime2 = nvrChannelInfo.getSmartdata().get(weekDay).getTime();
                    if (alarmTime2 != null) {
                        String smartst = alarmTime2.get(position).getSmartst();
                        String smartet = alarmTime2.get(position).getSmartet();
                        showTimePickerPop(smartst, smartet, position);
                    }
                }
            }
        });

    }
    /**
     * Shows the share row and its divider; called only for devices outside category "1".
     */
    private void showShare(){
        findViewById(R.id.device_share_relay).setVisibility(View.VISIBLE);
        findViewById(R.id.device_share_view).setVisibility(View.VISIBLE);
    }
    /**
     * 显示设备基本信息
     */
    private void showContent() {

        // Fills basic info and starts at channel 1; the switch listeners are attached afterwards.
        mDeviceType.setText(info.getDeviceDetatilType());

        channelID = 1;
        mChannelId.setText(channelID + "");

        mChannelName.setText(info.getChannelOrderName(channelID));

        mSerialNumber.setText(info.getEqupId());
        // Online only for the exact string "1"; any other value, including null, counts as
        // offline.
        if ("1".equals(info.getIfOnLine())) {
            isDeviceOn = true;
            mDeviceStatus.setText(getString(R.string.on_line));
            mDeviceStatusImg.setBackgroundResource(R.drawable.device_online_status);
        } else {
            isDeviceOn = false;
            mDeviceStatus.setText(getString(R.string.off_line));
            mDeviceStatusImg.setBackgroundResource(R.drawable.device_offline_status);
        }
        mDeviceName.setText(info.getDeviceName());
        mDeviceGroup.setText(info.getCateName());
        mAlarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                // Smart devices toggle the channel's motswitch with 4004; others edit nvrDeOnList
                // and send the whole list with 1002.
                if(isSmart){
                    isSmartAlarm=false;
                    channelAlarmSwitch(isChecked, channelID,isSmartAlarm);
                }else {
                    channelAlarm(isChecked, channelID);
                }

            }
        });
        mSmartAlarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                // Smart alarm always goes through 4004 with the smartswitch key.
                isSmartAlarm=true;
                channelAlarmSwitch(isChecked, channelID,isSmartAlarm);
            }
        });

        mPushSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                // The push switch sends push_image through 1002.
                setPushImageSetting(isChecked);
            }
        });

        // Replay rows are filled from the entry for channel 1 at start.
        refreshReplaySettiing();


    }

    /**
     * Sends push_image as a bare true or false in cmd_set_param; the dialog shows only on exec
     * result 0.
     */
    private void setPushImageSetting(boolean on) {
        if (BitdogInterface.getInstance().exec(1002, String.format("{\"cmd\":\"%s\"," +
                        "\"device_id\":\"%s\"," +
                        "\"dev_username\":\"%s\"," +
                        "\"dev_passwd\":\"%s\"," +
                        "\"push_image\":%s}",
                "cmd_set_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd(), on),1).getExecResult() == 0) {
            showProgressDialog();
        }

    }

    /**
     * Finds the entry for channelID and shows its replay coding and type. Stored types 0 and 1
     * both show row 0, and 4 shows row 2. Other values show row type - 1, e.g. 2 shows row 1 and 3
     * shows row 2.
     */
    private void refreshReplaySettiing(){
        if(info.getInfoEntitys()!=null){
            for (ChannelInfoEntity channelInfoEntity:info.getInfoEntitys()){
                if(channelInfoEntity!=null){
                    if(channelInfoEntity.getChannel() == channelID){
                        replayCodeId=channelInfoEntity.getReplay_data_rate();
                        code_stream_tv.setText(codingType.get(replayCodeId));

                        replayVideoTypeId=channelInfoEntity.getReplay_video_type();
                        if(replayVideoTypeId==0){
                            playback_type_choose_tv.setText(replayVideoTypes.get(0));
                        }else if(replayVideoTypeId==4){
                            playback_type_choose_tv.setText(replayVideoTypes.get(replayVideoTypeId-2 ));
                        }else {
                            playback_type_choose_tv.setText(replayVideoTypes.get(replayVideoTypeId - 1));
                        }
                        break;
                    }
                }
            }


        }
    }

    /**
     * popupwindow选择时间
     */
    private void showTimePickerPop(String startTime, String endTime, int schetimeId) {
        // Sets type 4 and the slot index, so the shared sure branch calls setTime for this slot.
        type = 4;
        this.schedulId = schetimeId;
        timePop = (DoubleDatePickerPopup) new DoubleDatePickerPopup(this, startTime, endTime).createPopup();
        timePop.sureTextOnClickListener(this);
        timePop.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }

    /**
     * 控制密码弹窗
     */
    private void showAccountPop(int code) {
        // A popup already showing is left as it is, so a second request while it is open is
        // dropped.
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }
        accountPopup = (AccountPopup) new AccountPopup(this).createPopup();
        accountPopup.setTitleText(info.getEqupId());
        accountPopup.setAccount(info.getLocalUser());
        // The account field is editable only for direct devices.
        accountPopup.setAccountEnable(info.isDirect());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed; an empty one shows the same hint and takes focus.
                String account = accountPopup.getAccount().trim();
                String password = accountPopup.getPassword().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.ToastMessage(NvrDeviceDetailActivity.this, getString(R.string.paw_null));
                    accountPopup.getView(R.id.account).requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.ToastMessage(NvrDeviceDetailActivity.this, getString(R.string.paw_null));
                    accountPopup.getView(R.id.password).requestFocus();
                    return;
                }

                // CKECK_PWD sends the new credentials with 2036, escaped by JSONObject.quote, and
                // closes the popup whether or not exec accepted them.
                if (code == CKECK_PWD) {
                    if (BitdogInterface.getInstance().exec(2036, String.format("{\"device_id\":\"%s\",\"local_user\":%s,\"local_pwd\":%s}",
                            info.getEqupId(), JSONObject.quote(account), JSONObject.quote(password)), 1).getExecResult() == 0) {
                        showProgressDialog();
                    }
                    accountPopup.dismiss();
                    return;
                }

                // Other codes need the typed pair to equal the stored local user and password; on
                // a mismatch the popup stays open with an error.
                if (account.equals(info.getLocalUser()) && password.equals(info.getLocalPwd())) {
                    //密码校验通过
                    showProgressDialog();
                    factoryReset(code);


                } else {
                    ToastUtils.ToastMessage(NvrDeviceDetailActivity.this, getString(R.string.device_account_password_error));
                }
            }


        });
        // Shown only when not already visible.
        if (accountPopup != null && !accountPopup.getPopupWindow().isShowing()) {
            accountPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        }
    }

    /**
     * 通道名称弹窗
     */
    private void showChannelNamePop() {

        // Prefills the current channel's name; sure and cancel come back to onClick with type 3.
        type = 3;
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.update_channel_name)).setNameEdit(info.getChannelOrderName(channelID));
        editPopup.setEditHint(getString(R.string.input_channel_name));
        editPopup.sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }

    /**
     * 展示编辑弹窗
     */
    private void showEditPop() {
        // Prefills from the label, so a name changed earlier on this page is shown.
        type = 2;
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.device_name));
        editPopup.setEditHint(getString(R.string.set_device_name_tips));
        editPopup.setNameEdit(mDeviceName.getText().toString());
        editPopup.sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }


    private void showUnBindPop() {

        // The warning text differs when the cloud storage flag is "1".
        type = 1;
        unBindPop = (LoginOutPop) new LoginOutPop(this).createPopup();
        if ("1".equals(info.getUseCloudStorage())) {
            unBindPop.setContentText(getString(R.string.ensuredelete_isVIP));
        } else {
            unBindPop.setContentText(getString(R.string.ensuredelete));
        }

        unBindPop.cancelTextOnClickListener(this).sureTextOnClickListener(this);
        unBindPop.showAtLocation(findViewById(R.id.device_detail_layout), Gravity.CENTER, 0, 0);
    }

    /**
     * 结果回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        结果携带数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results that carry data are handled.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case CHANGE_DEVICE_GROUP_REQUEST:
                    // A returned group name updates the label and closes the page.
                    String flag =  data.getStringExtra("change_group_only");
                    if(flag != null){
                        mDeviceGroup.setText(flag);
                        finish();
                    }
                    break;
                case CHANGE_DEVICE_CHANNEL_REQUEST:
                    Bundle b =  data.getBundleExtra("change_channel_name");
                    if(b == null){
                        return;
                    }
                    // Replaces info with the record from the channel bundle; a missing bundle
                    // returns early.
                    info = (EqupInfo) b.getSerializable("info");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The title is set for the weekday and push lists; the channel list keeps the popup's own
     * title.
     */
    private void showChannelPop(int selectType,List<String> channelDatas) {
        channelSelectPopup = (ChannelSelectPopup) new ChannelSelectPopup(this,channelDatas).createPopup();
        if(selectType==2||selectType==3){
            channelSelectPopup.setTitleText(getString(R.string.week));
        } else if(selectType == 4){
            channelSelectPopup.setTitleText(getString(R.string.push_time_setting));
        }

        channelSelectPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        channelSelectPopup.setDownloadClickListener(new ChannelSelectPopup.ChannelItemClickListener() {
            @Override
            public void onItemClick(int position1) {
                channelSelectPopup.dismiss();

                // The row index is applied according to selectType: switch channel, set the
                // weekday for either schedule, or send the push interval index.
                if(selectType==1){
                    setChannelId(channelDatas,position1);
                }else if(selectType==2){
                    // weekDay is shared by both schedules, so picking a motion weekday also
                    // changes which day a smart slot edit writes.
                    weekDay=position1;
                    alarm_week_tv.setText(channelDatas.get(position1));
                    refreshAlarmTime();

                }else if(selectType==3){
                    weekDay=position1;
                    smart_alarm_week_tv.setText(channelDatas.get(position1));
                    refreshSmartTime();
                } else if (selectType == 4){
                    // The label shows the row text, while setCodingParameters sends the index.
                    mPushTime.setText(channelDatas.get(position1));
                    setCodingParameters(position1,POP_PUSH_TIME_INDEX);
                }
            }
        });

    }

    /**
     * Opens a list titled by chooseType; a tapped row either changes the shown stream or sends one
     * setting for the current channel.
     */
    private void showCodingFormatPop(int chooseType, List<String> codeformat) {
        codeFormatPop = (ChannelSelectPopup) new ChannelSelectPopup(this, codeformat).createPopup();
        switch (chooseType) {
            case POP_CODE_FORMAT_SHOW:
                codeFormatPop.setTitleText(getString(R.string.encoding_format));
                break;
            case POP_CODE_TYPE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.coding_type));
                break;
            case POP_RESOLUTION_SHOW:
                codeFormatPop.setTitleText(getString(R.string.resolution));
                break;
            case POP_QUALITY_SHOW:
                codeFormatPop.setTitleText(getString(R.string.graphics_quality));
                break;
            case POP_REPLAY_CODE_TYPE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.video_standard));
                break;
            case POP_REPLAY_VIDEO_TYPE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.video_type));
                break;
        }
        codeFormatPop.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        codeFormatPop.setDownloadClickListener(new ChannelSelectPopup.ChannelItemClickListener() {
            @Override
            public void onItemClick(int position) {
                codeFormatPop.dismiss();
                switch (chooseType) {
                    case POP_CODE_FORMAT_SHOW:
                        // Only the display changes; nothing is sent for the encoding format.
                        streamPosition = position;
                        showCodingParams();
                        break;
                    case POP_CODE_TYPE_SHOW:
                        setCodingParameters(position,POP_CODE_TYPE_SHOW);
                        break;
                    case POP_RESOLUTION_SHOW:
                        setCodingParameters(position,POP_RESOLUTION_SHOW);
                        break;
                    case POP_QUALITY_SHOW:
                        setCodingParameters(position,POP_QUALITY_SHOW);
                        break;
                    case POP_REPLAY_CODE_TYPE_SHOW:
                        replayCodeId=position;
                        //回放编码
                        setReplayCodeType(position);

                        break;
                    case POP_REPLAY_VIDEO_TYPE_SHOW:
                        replayVideoTypeId=position;
                        // Row 2 becomes 3 before setReplayVideoType adds 1, so rows 0, 1 and 2
                        // send video types 1, 2 and 4.
                        int videoType = position;
                        if(videoType==2){
                            videoType=videoType+1;
                        }
                        setReplayVideoType(videoType);
                        break;

                }
            }
        });
    }


    private void refreshCodingLinear() {
        if (mAlarmSwitch.isChecked()) {
            mAllCodingLinear.setVisibility(View.VISIBLE);
            showCodingParams();
        } else {
            mAllCodingLinear.setVisibility(View.GONE);
        }

    }


    /**
     * Shows the coding block for stream streamPosition: format name, quality on XVR types, coding
     * type, resolution and frame rate. It then attaches the H.264 switch listener again.
     */
    private void showCodingParams() {
        mAllCodingLinear.setVisibility(View.VISIBLE);
        nvrChannelStream = nvrChannelInfo.getStream().get(streamPosition);
        code_type = nvrChannelInfo.getEnable().getNow_code_type();
        //显示编码格式
        encoding_format_id.setText(codeFormatId[streamPosition]);
        if(info.getDeviceDetatilType().contains("XVR")){
            showQuality();
        }

        //视频编码
        setCodeType(code_type);
        //分辨率
        setResolutionText();
        //帧率
        setFrameRate(nvrChannelStream);
        h264_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                setH264Switch(isChecked);
            }
        });
    }

    /**
     * The quality row shows the stream's quality name; channel type 1 hides its image and turns
     * the row off, so quality cannot be changed there.
     */
    private void showQuality(){
        graphics_quality_rel.setVisibility(View.VISIBLE);
        findViewById(R.id.graphics_quality_view).setVisibility(View.VISIBLE);
        graphics_quality_tv.setText(qualityId[nvrChannelStream.getQuality()]);
        if(nvrChannelInfo.getChannel_type()==1){
            findViewById(R.id.graphics_quality_image).setVisibility(View.GONE);
            graphics_quality_rel.setEnabled(false);
        }else {
            findViewById(R.id.graphics_quality_image).setVisibility(View.VISIBLE);
            graphics_quality_rel.setEnabled(true);
        }
    }


    /**
     * Offers the new firmware version; a popup already open is left alone.
     */
    private void showDownloadPop() {
        if (downloadPopup != null && downloadPopup.isShowing()) {
            return;
        }
        downloadPopup = (DownloadPopup) new DownloadPopup(this).createPopup();
        downloadPopup.setTitleText(deviceNativeInfo.getNewVersion());
        downloadPopup.tipContent();
        downloadPopup.setTipLog(getString(R.string.update_version));
        downloadPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新设备
                showProgressDialog();
                // The dialog stays up after the popup closes; the 1002 reply to the update request
                // closes it.
                downloadPopup.dismiss();
                updateVersion();
            }
        });
        downloadPopup.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPopup.dismiss();
            }
        });
        if (downloadPopup != null && !downloadPopup.getPopupWindow().isShowing()) {
            downloadPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        }
    }

    /**
     * Sends isopen for the current channel through 4004 without showing the dialog.
     */
    private void setH264Switch(boolean isOpen) {
        JSONObject channelobj = new JSONObject();
        try {
            channelobj.put("dev_username", info.getLocalUser());
            channelobj.put("device_id", info.getEqupId());
            channelobj.put("cmd_type", "channel_info");
            channelobj.put("cmd","cmd_set_param");
            channelobj.put("channel_id", channelID - 1);
            channelobj.put("dev_passwd", info.getLocalPwd());
            channelobj.put("channel", channelID - 1);
            channelobj.put("isopen", isOpen);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(4004,channelobj.toString(),1);

    }

    /**
     * 帧率
     *
     * @param stream
     */
    private void setFrameRate(DeviceStream stream) {
        // The seek bar runs from 0 to the total rate and starts at the current rate; e.g. total 25
        // and now 15 show "15/25".
        FrameRate frame_rate = stream.getFrame_rate();
        final String totalText = String.valueOf(frame_rate.getTotle_rate());
        final String nowText = String.valueOf(frame_rate.getNow_rate());
        rate_seekbar.setMax(frame_rate.getTotle_rate());
        rate_seekbar.setProgress(frame_rate.getNow_rate());
        rate_tv.setText(nowText + "/" + totalText);

        //参数调整seekbar监听
        rate_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // 0 is shown and sent as 1, so dragging to the left end sends now_rate 1.
                seekBarProgress = i;
                if (seekBarProgress == 0) {
                    seekBarProgress = 1;
                }
                rate_tv.setText(seekBarProgress+"/" + totalText);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Only the value at the end of a drag goes to the device.
                setFrameRateProgress(seekBarProgress);
            }
        });
    }

    /**
     * 设置帧率
     */
    private void setFrameRateProgress(int progress) {

        // Per-channel 4004 write of now_rate for streamPosition; the dialog shows when exec
        // accepts it.
        JSONObject channelobj = new JSONObject();
        try {
            channelobj.put("dev_username", info.getLocalUser());
            channelobj.put("device_id", info.getEqupId());
            channelobj.put("cmd_type", "channel_info");
            channelobj.put("cmd","cmd_set_param");
            channelobj.put("channel_id", channelID - 1);
            channelobj.put("dev_passwd", info.getLocalPwd());
            channelobj.put("channel", channelID - 1);
            channelobj.put("stream", streamPosition);
            channelobj.put("now_rate", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(4004, channelobj.toString(), 1).getExecResult() == 0) {
            showProgressDialog();

        }

    }

    /**
     * 显示分辨率
     */
    private void setResolutionText() {
        // now_resolution indexes the stream's resolution list.
        List<String> resolution = nvrChannelStream.getResolution();
        resolution_tv.setText(resolution.get(nvrChannelStream.getNow_resolution()));
    }

    /**
     * 显示视频编码类型
     */
    private void setCodeType(int codeType) {
        // codeType indexes the list of existing coding types; the H.264 row appears only when the
        // enable block reports support, with its switch set from isopen.
        List<String> existCodeType = nvrChannelInfo.getEnable().getExist_code_type();
        if (existCodeType != null && existCodeType.size() != 0) {
            h264_type_tv.setText(existCodeType.get(codeType));
            h264_check_tv.setText(existCodeType.get(codeType) + "+");
            StreamEnable enable = nvrChannelInfo.getEnable();
            if (enable != null) {
                if (enable.isIssupport()) {
                    h264_ll.setVisibility(View.VISIBLE);
                    h264_switch.setChecked(enable.isIsopen());
                } else {
                    h264_ll.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 设置编码参数或推送间隔
     */
    private void setCodingParameters(int value, int paramType) {
        // The base fields are shared. Coding type, resolution and quality add cmd_type
        // channel_info and their index, and resolution and quality also add stream.
        JSONObject channelobj = new JSONObject();
        try {
            channelobj.put("dev_username", info.getLocalUser());
            channelobj.put("device_id", info.getEqupId());
            channelobj.put("cmd","cmd_set_param");
            channelobj.put("channel_id", channelID - 1);
            channelobj.put("dev_passwd", info.getLocalPwd());
            channelobj.put("channel", channelID - 1);
            if (paramType != POP_PUSH_TIME_INDEX) {
                switch (paramType) {
                    case POP_CODE_TYPE_SHOW:
                        channelobj.put("cmd_type", "channel_info");
                        channelobj.put("now_code_type", value);
                        break;
                    case POP_RESOLUTION_SHOW:
                        channelobj.put("cmd_type", "channel_info");
                        channelobj.put("stream", streamPosition);
                        channelobj.put("now_resolution", value);
                        break;
                    case POP_QUALITY_SHOW:
                        channelobj.put("cmd_type", "channel_info");
                        channelobj.put("stream", streamPosition);
                        channelobj.put("quality", value);
                        break;
                    default:
                        break;
                }
            } else {
                // Push interval writes only the list index and carry no cmd_type; e.g. row 2 of
                // [0, 5, 10] sends push_time_subscript 2.
                channelobj.put("push_time_subscript", value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(4004, channelobj.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * 设置录像类型
     */
    private void setReplayVideoType(int videoType) {
        // Replay type write with command 4008. device_id is sent as a number, so it must parse as
        // a long, and the channel goes 1-based, unlike the 4004 writes.
        JSONObject channelobj = new JSONObject();
        try {
            channelobj.put("device_id", Long.parseLong(info.getEqupId()));
            channelobj.put("channel", channelID);
            channelobj.put("video_type", videoType + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(4008, channelobj.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * 设置录像编码类型
     */
    private void setReplayCodeType(int dataRate) {
        // Command 4007 with the picked row as data_rate, a numeric device id and the 1-based
        // channel.
        JSONObject channelobj = new JSONObject();
        try {
            channelobj.put("device_id", Long.parseLong(info.getEqupId()));
            channelobj.put("channel", channelID);
            channelobj.put("data_rate", dataRate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(4007, channelobj.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * 更新设备
     */
    private void updateVersion() {
        // Asks for a firmware update with device_update through 1002; the exec result is not
        // checked here.
        JSONObject channelobj = new JSONObject();
        try {
            channelobj.put("dev_username", info.getLocalUser());
            channelobj.put("device_id", info.getEqupId());
            channelobj.put("cmd","cmd_set_param");
            channelobj.put("channel_id", channelID - 1);
            channelobj.put("dev_passwd", info.getLocalPwd());
            channelobj.put("channel", channelID - 1);

            channelobj.put("device_update", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(1002,channelobj.toString(),1);
    }

    /**
     * 恢复出厂设置、重启或格式化硬盘
     */
    private void factoryReset(int type) {
        // Adds one action flag by type to the shared 1002 payload: factory_reset, restart, or the
        // chosen disk's DiskPort for CARD_FORMAT. The caller has already shown the dialog.
        JSONObject channelobj = new JSONObject();
        try {
            channelobj.put("dev_username", info.getLocalUser());
            channelobj.put("device_id", info.getEqupId());
            channelobj.put("cmd_type", "channel_info");
            channelobj.put("cmd", "cmd_set_param");
            channelobj.put("channel_id", channelID - 1);
            channelobj.put("dev_passwd", info.getLocalPwd());
            channelobj.put("channel", channelID - 1);

            if (type == FACTORY_RESET) {
                channelobj.put("factory_reset", true);
            } else if (type == RESTART_DEVICE) {
                channelobj.put("restart", true);
            } else if (type == CARD_FORMAT) {
                channelobj.put("DiskPort", chooseDisk.getDiskPort());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(1002, channelobj.toString(), 1);

        // Closes the credentials popup once the command is sent.
        if (accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
    }

    /**
     * 设备重启结束
     */
    private void deviceRestartEnd() {
        // Drops the native session for the device and starts the countdown that closes the page.
        ToastUtils.ToastMessage(this, getString(R.string.device_restart_tips));
        NativeMediaPlayer.JniDeleteDevSession(info.getEqupId());
        timer.start();
    }

    /**
     * The runnable keeps its own elapsed count from 0, shows it formatted and reposts itself every
     * 1000 ms, so it shows 0, then 1000, 2000 and so on.
     */
    private synchronized void countCallTimer(){
        timerRunnable = new Runnable() {
            long timer = 0;
            String timeStr ;
            @Override
            public void run() {
                timeStr = FileUtil.formatTime(timer);
                if (mDeviceCallPopup != null){
                    mDeviceCallPopup.setCallTime(timeStr);
                }
                timer += 1000;
                handler.postDelayed(this,1000);
            }
        };
        handler.postDelayed(timerRunnable,0);
    }

    /**
     * Opens the call popup once; the elapsed time runs until hang-up or dismiss.
     */
    private void showDeviceCallPopup(){
        if (mDeviceCallPopup != null && mDeviceCallPopup.isShowing()){
            return;
        }
        try{
            mDeviceCallPopup = (DeviceCallPopup) new DeviceCallPopup(this).createPopup();
            // Any earlier runnable is removed before a new one starts, so only one counter ticks.
            handler.removeCallbacks(timerRunnable);
            countCallTimer();
            mDeviceCallPopup.setCallImageOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //挂断
                    handler.removeCallbacks(timerRunnable);
                    timerRunnable = null;
                    mDeviceCallPopup.dismiss();
                }
            });
            if (mDeviceCallPopup != null && !mDeviceCallPopup.getPopupWindow().isShowing())
            {
                mDeviceCallPopup.showAtLocation(findViewById(R.id.device_detail_layout).getRootView(), Gravity.CENTER, 0, 0);
            }
            if (mDeviceCallPopup != null)
            {
                mDeviceCallPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        // Every dismiss, by hang-up or otherwise, stops the timer and closes the
                        // call player.
                        handler.removeCallbacks(timerRunnable);
                        closeAudioCallPlayer();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置时间计划
     */
    private void setTime() {
        // Times are compared as HH:mm with the colons removed, e.g. 08:30 is 830 and 17:00 is
        // 1700. A start at or after the end is refused unless the start is 00:00.
        String start_time = timePop.getStartTimeText();
        String end_time = timePop.getEndTimeText();

        //判断开始时间大于结束时间
        if ((Integer.valueOf(timePop.getStartTimeText().replace(":","")) >= Integer.valueOf(timePop.getEndTimeText().replace(":","")))
                && !(timePop.getStartTimeText().replace(":","").equals("0000"))) {
            ToastUtils.ToastMessage(this, getString(R.string.time_error));
            return;
        }

        //持有时间对象
        List<Motdata.AlarmTime> timeList=new ArrayList<>();
        List<Smartdata.SmartTime> smartTime = new ArrayList<>();

        // The chosen slot of weekDay's list gets the new times only when that data exists and its
        // switch is on; otherwise the list stays empty and an empty time array is sent.
        if(!clickSmartTime) {
            if (nvrChannelInfo.getMotdata() != null && nvrChannelInfo.isMotswitch()) {
                timeList = nvrChannelInfo.getMotdata().get(weekDay).getTime();

                timeList.get(schedulId).setMotst(start_time);
                timeList.get(schedulId).setMotet(end_time);

            }
        }else {
            if(nvrChannelInfo.getSmartdata() != null && nvrChannelInfo.isSmartswitch()){
                smartTime = nvrChannelInfo.getSmartdata().get(weekDay).getTime();
                smartTime.get(schedulId).setSmartst(start_time);
                smartTime.get(schedulId).setSmartet(end_time);
            }
        }


        JSONObject channelobj = new JSONObject();
        try {
            channelobj.put("device_id", info.getEqupId());
            channelobj.put("dev_username", info.getLocalUser());
            channelobj.put("cmd_type", "channel_info");
            channelobj.put("cmd","cmd_set_param");

            if(clickSmartTime) {
                JSONArray smartTimeData = new JSONArray();
                for (int i = 0; i < smartTime.size(); i++) {
                    JSONObject smartobj = new JSONObject();
                    smartobj.put("smartst", smartTime.get(i).getSmartst());
                    // 23:59 is sent as 24:00, so a slot 18:00 to 23:59 goes out as 18:00 to 24:00.
                    if(smartTime.get(i).getSmartet().equals("23:59")){
                        smartobj.put("smartet", "24:00");
                    }else {
                        smartobj.put("smartet", smartTime.get(i).getSmartet());
                    }

                    smartTimeData.put(smartobj);
                }
                channelobj.put("time", smartTimeData);
            }else {
                JSONArray moddetTime = new JSONArray();
                for (int i = 0; i < timeList.size(); i++) {
                    JSONObject moddetobj = new JSONObject();
                    moddetobj.put("motst", timeList.get(i).getMotst());
                    // Same 23:59 to 24:00 rule for motion slots.
                    if(timeList.get(i).getMotet().equals("23:59")){
                        moddetobj.put("motet", "24:00");
                    }else {
                        moddetobj.put("motet", timeList.get(i).getMotet());
                    }
                    moddetTime.put(moddetobj);
                }
                channelobj.put("time", moddetTime);
            }




            // The whole day list is written with week_day through 4004; the dialog shows when exec
            // accepts it.
            channelobj.put("channel_id", channelID - 1);
            channelobj.put("dev_passwd", info.getLocalPwd());
            channelobj.put("channel", channelID - 1);
            channelobj.put("week_day", weekDay);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (BitdogInterface.getInstance().exec(4004, channelobj.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * 刷新智能报警时间计划
     */
    private void refreshSmartTime() {

        // With smart alarm on, the weekday row shows weekDay's slots; with it off, the row is
        // hidden.
        if (nvrChannelInfo.isSmartswitch()) {
            smart_alarm_week_ll.setVisibility(View.VISIBLE);
            List<Smartdata.SmartTime> smartTime = nvrChannelInfo.getSmartdata().get(weekDay).getTime();
            if (smartTime != null) {
                smartAlarmAdapter.setData(smartTime);

            }
        } else {
            smart_alarm_week_ll.setVisibility(View.GONE);
        }

    }

    /**
     * 刷新报警时间计划
     */
    private void refreshAlarmTime() {
        // With motion alarm on, the weekday row shows weekDay's slots; with it off, the row is
        // hidden.
        if (nvrChannelInfo.isMotswitch()) {
            alarm_week_ll.setVisibility(View.VISIBLE);
            List<Motdata.AlarmTime> time = nvrChannelInfo.getMotdata().get(weekDay).getTime();
            if (time != null) {
                alarmAdapter.setData(time);
            }

        } else {
            alarm_week_ll.setVisibility(View.GONE);
        }
    }

    private void setChannelId(List<String> datas, int position1) {

        if (datas != null && datas.size() > position1) {
            // For smart devices the chosen channel's settings are asked for (4003); channelID
            // changes when they come back.
            if(isSmart){
                channelPosition = position1;
                showProgressDialog();
                requestChannelInfo(Integer.parseInt(datas.get(position1)));

            }else {
                // Other devices switch at once: the labels, the alarm switch from nvrDeOnList and
                // the cloud rows follow the new channel.
                channelID = Integer.parseInt(datas.get(position1));
                mChannelName.setText(info.getChannelOrderName(channelID));
                mChannelId.setText(channelID + "");

                //switch回到当前通道的状态
                if (nvrDeOnList != null){
                    mAlarmSwitch.setChecked(nvrDeOnList.get(channelID - 1));
                }

                // Unbought channels hide both cloud rows; bought ones show cloud video, but a
                // service row hidden earlier stays hidden.
                if (channel_boughts != null && channel_boughts.size() > 0){
                    if (channel_boughts.contains(channelID)){
                        mCloudVideo.setVisibility(View.VISIBLE);
                    } else {
                        mServiceLinear.setVisibility(View.GONE);
                        mCloudVideo.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    @Override
    public void doAction(int action) {
        super.doAction(action);
        // Action 5 is the call permission request; any open call is closed before a new one
        // starts.
        if(action == 5){
            closeAudioCallPlayer();
            createAudioCallPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the native listener and any pending call timer before the activity goes away.
        NativeHandler.getInstance().removeHandleMsgListener(nativeMsgListener);
        if (handler != null) {
            handler.removeCallbacks(timerRunnable);
        }
        super.onDestroy();
    }

    /**
     * Starts an NVR voice talk with cmd_start_nvr_voice_talk and fixed audio settings; status
     * comes back as native messages to nativeMsgListener.
     */
    public void createAudioCallPlayer(){
        if (info == null){
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "cmd_start_nvr_voice_talk");
            json.put("device_id",info.getEqupId());
            json.put("dev_username", info.getLocalUser());
            json.put("dev_passwd", info.getLocalPwd());

            json.put("dev_username",info.getLocalUser());
            json.put("channel_id",0xff);
            json.put("audioencodetype",1);
            json.put("samplerate",8000);
            json.put("audiochannelnum",0xff);
            json.put("audiobitwidth",0x8);
            NativeMediaPlayer.JniCreateAudioCallPlayer(info.getEqupId(), json.toString(), 0, 8000);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the talk, using info's mode as channel_id and its stream as stream_id.
     */
    public void closeAudioCallPlayer(){
        if (info == null){
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("cmd","cmd_stop_nvr_voice_talk");
            json.put("device_id",info.getEqupId());
            json.put("channel_id",info.getMode());
            json.put("stream_id",info.getStream());
            NativeMediaPlayer.JniCloseAudioCallPlayer(json.toString(), 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the page is showing. Code 0 opens the call popup on the UI thread; 412, 413,
     * 419, 420 and any other code close the player and show their own toast.
     */
    private void callCodeResult(CallMessageEvent event) {
        if(event==null){
            return;
        }
        if(isShowing()){
            switch (event.code) {
                case 412: //设备正在与其它人对讲中，请稍候
                    closeAudioCallPlayer();
                    ToastUtils.showToast(mContext, getResources().getString(R.string.call_used), Toast.LENGTH_SHORT);
                    break;
                case 413://设备不支持语音呼叫
                    closeAudioCallPlayer();
                    ToastUtils.showToast(mContext, getResources().getString(R.string.call_not_support), Toast.LENGTH_SHORT);
                    break;

                case 0:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDeviceCallPopup();
                        }
                    });

                    break;
                case 419://接听电话失败
                    closeAudioCallPlayer();
                    ToastUtils.showToast(mContext, getResources().getString(R.string.call_failure), Toast.LENGTH_SHORT);
                    break;
                case 420://接听电话超时
                    closeAudioCallPlayer();
                    ToastUtils.showToast(mContext, getResources().getString(R.string.call_timeout), Toast.LENGTH_SHORT);
                    break;

                default:
                    closeAudioCallPlayer();
                    ToastUtils.showToast(mContext, getResources().getString(R.string.operateFaile), Toast.LENGTH_SHORT);
                    break;
            }
        }
    }


    /**
     * Handles only message 7827 carrying a JniResponseBean of type nvr_voice_talk_status; any
     * exception here is dropped.
     */
    private NativeHandler.NativeMsgListener nativeMsgListener =  new NativeHandler.NativeMsgListener() {
        @Override
        public void onHandleMsg(Message msg) {
            switch (msg.what) {
                case 7827:
                    try {
                        if (msg.obj != null && msg.obj instanceof JniResponseBean) {
                            JniResponseBean responseBean = (JniResponseBean) msg.obj;
                            if("nvr_voice_talk_status".equals(responseBean.getType())){
                                callCodeResult(new CallMessageEvent(responseBean.getResponseCode()));
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };

}
