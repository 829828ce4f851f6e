/*
 * Shows and edits the settings of one channel on a device. On creation it reads the EqupInfo, the
 * bought-channel list and the cached DeviceNativeInfo from the intent, then shows channel 1. When
 * the device is online, its category is not "1" and it is smart, it asks BitdogInterface for the
 * channel's parameters with command 4003. Replies reach getTheResult through EventBus, which
 * stores the NvrChannelInfo and calls notifyChannelData to show, hide and fill each section.
 * Switches, seek bars and popups send their edits as JSON: device settings go by command 4004,
 * replay settings by 4007 and 4008, and the platform channel name by 2046. The fields channelID,
 * streamPosition, weekDay, smartWeekDay, type and selectType hold the current selection, and later
 * popup clicks and replies act on it.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.appview.pop.AccountPopup;
import com.common.appview.pop.DownloadPopup;
import com.common.appview.switchbutton.SwitchButton;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.AlarmTimeSelectAdapter;
import com.aliyun.iot.ilop.herospeed.utils.DateToWeekUtil;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.ChannelSelectPopup;
import com.common.appview.pop.DoubleDatePickerPopup;
import com.common.appview.pop.EditPopup;
import com.fenlenia.lsplat.btv.player.bean.DeviceNativeInfo;
import com.fenlenia.lsplat.btv.player.bean.DeviceStream;
import com.fenlenia.lsplat.btv.player.bean.FrameRate;
import com.fenlenia.lsplat.btv.player.bean.Motdata;
import com.fenlenia.lsplat.btv.player.bean.NvrChannelInfo;
import com.fenlenia.lsplat.btv.player.bean.Smartdata;
import com.fenlenia.lsplat.btv.player.bean.StreamEnable;
import com.fenlenia.lsplat.work.mode.ChannelInfoEntity;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 通道详情界面
 */
public class ChannelDetailActivity extends BaseActivity implements View.OnClickListener {

    //弹框类型
    private static  final  int POP_CODE_FORMAT_SHOW = 100;
    /**
     * Popup kinds 100 to 107 go to showCodingFormatPop, which uses them to pick the title and to
     * decide what the clicked index changes. Five of them are also the type argument of
     * setCodingParameters, which maps each one to a JSON key.
     */
    private static  final  int POP_CODE_TYPE_SHOW = 101;
    private static  final  int POP_RESOLUTION_SHOW = 102;
    private static  final  int POP_QUALITY_SHOW = 103;
    private static  final  int POP_REPLAY_CODE_TYPE_SHOW = 104;
    private static  final  int POP_REPLAY_VIDEO_TYPE_SHOW = 105;
    private static  final  int POP_SENSITITY_TYPE_SHOW = 106;
    private static  final  int POP_FACE_MODE_SHOW = 107;
    //开关类型
    private static  final  int MOT_SWITCH = 18;//移动侦测开关
    /**
     * These codes only select a case inside setChannelFunctionSwitch, and each case writes one
     * boolean JSON key. RESTART_DEVICE and FACTORY_RESET are the exception: they go through
     * showAccountPop to factoryChannelReset.
     */
    private static  final  int SMART_SWITCH = 17;//AI智能开关
    private static  final  int H264_PLUS_SWITCH = 26;//H264+开关
    private static  final  int LIGHT_ALARM_SWITCH = 20;//闪光灯报警开关
    private static  final  int AUDIO_ENABLE = 16;//音频报警使能
    private static  final  int LEFT_LIGHT_SWITCH = 21;//左灯报警开关
    private static  final  int RIGHT_LIGHT_SWITCH = 22;//右灯报警开关
    private static  final  int LIGHT_SWITCH = 19;//灯光开
    private static  final  int CANCEL_UPDATE = 28;//取消更新
    private static  final  int UPDATE_CHANNEL = 27;//更新通道
    private static  final  int RESTART_DEVICE = 1018;//重启设备
    private static  final  int FACTORY_RESET = 1028;//恢复出厂

    //修改通道进度类型
    private static final int LIGHT_PROGRESS = 24;//灯照射时间
    /**
     * Selectors for setChannelProgress: each one picks the single JSON key under which the
     * progress value or the new channel name is sent.
     */
    private static final int AUDIO_PROGRESS = 23;//音频录制音量
    private static final int FRAME_RATE_PROGRESS = 25;//帧率
    private static final int CHANEL_NAME = 29;//通道名称


    /**
     * Every view field is bound in initView, and most clickable rows use the activity as their
     * click listener, so all of their clicks arrive in onClick and are told apart by view id.
     */
    private LinearLayout mDeviceInfoLl;
    private LinearLayout mAlarmWeekLl;
    private LinearLayout mCodingLinear;
    private RelativeLayout mChannelNumberRl;
    private TextView mChannelId;
    private TextView mChannelName;
    private LinearLayout mChannelNameRl;
    private TextView mAlarmWeekTv;
    private SwitchButton mAlarmSwitch;
    private RecyclerView mAlarmTimeSelectRecy;
    private RelativeLayout mAlarmWeekSelect;
    private TextView mCodeStreamTv;
    private TextView mEncodingFormatId;
    private RelativeLayout mEncodingFormatRel;
    private TextView mH264CheckTv;
    private SwitchButton mH264Switch;
    private LinearLayout mH264Ll;
    private RelativeLayout mCodingTypeRel;
    private TextView mResolutionTv;
    private RelativeLayout mResolutionRel;
    private LinearLayout mGraphicsQualityRel;
    private TextView mGraphicsQualityTv;
    private TextView mRateTv;
    private SeekBar mRateSeekbar;
    private RelativeLayout mServicePrivilege;
    private LinearLayout mServiceLinear;
    private RelativeLayout mFactoryReset;
    private RelativeLayout mRestartDevice;
    private LinearLayout mUpdateChannel;
    private SwitchButton mAudioAlarm;
    private TextView mAudioTv;
    private TextView mChannelVersion;
    private SeekBar mAudioSeekbar;
    private LinearLayout mAudioRel;
    private ImageView mUpdateImage;
    private RelativeLayout mCloudVideo;
    private SwitchButton mSmartAlarm;
    private TextView mSmartAlarmWeekTv;
    private RecyclerView mSmartAlarmTimeSelectRecy;
    private RelativeLayout mSmartAlarmWeekSelect;
    private LinearLayout mSmartAlarmWeekLl;
    private LinearLayout mSmartAlarmLl;
    private TitleView mChannelDetailTitle;
    private SwipeRefreshLayout mChannelInfoRefresh;
    private LinearLayout mPlaybackCodingLinear;
    private TextView mPlaybackTypeChooseTv;
    private LinearLayout mPlaybackTypeLinear;
    private SwitchButton mLightSwitch;
    private SwitchButton mLightAlarmSwitch;
    private SwitchButton mLeftLightSwitch;
    private SwitchButton mRightLightSwitch;
    private TextView mSensitityName;
    private TextView mLightDuring;
    private RelativeLayout mSensitityRl;
    private SeekBar mLightSeekbar;
    private LinearLayout mPirLl;
    private LinearLayout mAlarmAreaLl;
    private TextView mCurrentModeTx;
    private LinearLayout mAiFaceLl;
    private LinearLayout mAiSetting;
    private SeekBar mAlarmSeekbar;
    private RelativeLayout mAlarmSensitivityRl;
    private LinearLayout mPlaybackDownLinear;
    private LinearLayout mAdvancedSettingLinear;
    private LinearLayout mAudioLl;

    /**
     * Channel numbers from the intent extra "channel_bought". They are compared directly with the
     * 1-based channelID when deciding which service rows to show and which cloud storage flag to
     * set.
     */
    private List<Integer> mChannelBoughts;
    /**
     * Cached per-channel motion detection flags from DeviceNativeInfo. The list is 0-based, so
     * entry channelID-1 belongs to the current channel.
     */
    private List<Boolean> nvrDeOnList;

    /**
     * Channel number as the user sees it, starting at 1; showContent sets it to 1. Device requests
     * (4003, 4004) send channelID-1, while the name request (2046) and the replay requests (4007,
     * 4008) send it unchanged.
     */
    private int channelID = -1;
    /**
     * Time slots of the weekday last opened in the time picker. One list is for motion alarms and
     * one for smart alarms; setTime reads the slot back by schedulId.
     */
    private List<Motdata.AlarmTime> alarmTime1;
    private List<Smartdata.SmartTime> alarmTime2;
    private AlarmTimeSelectAdapter alarmAdapter;
    private AlarmTimeSelectAdapter smartAlarmAdapter;
    /**
     * Week labels from week_array. An index into this list is also used as the index into
     * getMotdata and getSmartdata and is sent as week_day, so all three must share the same day
     * order.
     */
    private List<String> weeks;
    private String[] codeFormatId;
    private String[] qualityId;
    private String[] weeksId;
    /**
     * Index of the weekday whose motion schedule is shown. It starts at today's index from
     * DateToWeekUtil.DataToWeek and changes when a day is picked in the week popup. smartWeekDay
     * does the same for the smart schedule.
     */
    private int weekDay = 0;
    private int smartWeekDay = 0;
    /**
     * Index into the device's exist_code_type list of the code type currently in use; it is taken
     * from the enable block each time showCodingParams runs.
     */
    private int mCodeType = -1;
    private List<DeviceStream> mStream;
    /**
     * The stream at streamPosition in the last reply. showQuality, setResolutionText and
     * setFrameRate all read it, so it is reassigned before any of them runs.
     */
    private DeviceStream nvrChannelStream;
    private EqupInfo info;
    private List<String> mCodingType;
    private List<String> mExistCodeingType;
    private List<String> mReplayVideoTypes;
    private String[] replayCodeFormatId;
    private String[] replayVideos;
    private String[] sensitityId;

    private NvrChannelInfo nvrChannelInfo;
    /**
     * Tells onClick which popup the shared "sure" button belongs to: 3 means the channel name
     * editor and 4 means the time picker.
     */
    private int type = -1;
    /**
     * Index of the stream picked in the encoding format popup. It also indexes codeFormatId for
     * the label and is sent as "stream" with frame rate, resolution and quality changes. It starts
     * at the first stream.
     */
    private int streamPosition = 0;
    /**
     * Shared by the audio, light and frame rate seek bars. Each bar's change listener writes it
     * and each stop listener sends it, so the value sent is the last one written by whichever bar
     * was moved.
     */
    private int seekProgress = 0;
    /**
     * Index of the channel picked on a smart device. The switch to that channel is applied only in
     * notifyChannelData, after the reply arrives, by reading channelDatas at this index.
     */
    private int channelPosition = 0;
    /**
     * Which list the shared channel popup is showing: 1 is channel numbers, 2 is motion alarm
     * weekdays and 3 is smart alarm weekdays.
     */
    private int selectType = -1;
    /**
     * Position of the time slot being edited, set when the picker opens and used by setTime to
     * update that slot.
     */
    private int schedulId = -1;
    /**
     * Replay stream and video type indexes shown in the two playback rows. replayVideoTypeId may
     * be 3; for example, popup choice 2 is stored as 3, sent as video_type 4 and displayed with
     * label 2.
     */
    private int replayCodeId, replayVideoTypeId;
    /**
     * Channel number labels offered by the last channel popup; notifyChannelData reads the picked
     * one and then clears the list so later replies do not apply it again.
     */
    private List<String> channelDatas;
    private EditPopup editPopup;
    private ChannelSelectPopup channelSelectPopup;
    private DoubleDatePickerPopup timePop;
    private ChannelSelectPopup codeFormatPop;
    private AccountPopup accountPopup;
    private DownloadPopup downloadPopup;
    /**
     * True while the download popup shows the version log and false once it shows download
     * progress. It decides what the cancel button does and whether notifyChannelData drives the
     * progress bar. It is set from the values returned by tipContent and downVersionProgress.
     */
    private boolean isShowTipLog;
    private String sentChannelName;//name last sent to the platform (2046)
    private DeviceNativeInfo deviceNativeInfo;//本地通的数据

    /**
     * initView must run first because initData configures the title, refresh layout and lists it
     * binds, and showContent needs the info and string arrays that initData loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);
        initView();
        initData();
        showContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Channel info is requested again on each resume only when the device is online, its
        // category is not "1" and isSmart was set from the cached native info; isDeviceOn records
        // which case applied.
        if ("1".equals(info.getIfOnLine()) && !info.getCateId().equals("1")
                    && isSmart){
            isDeviceOn = true;
            requestChannelInfo(channelID);
        }else {
            isDeviceOn = false;
        }
    }

    /**
     * Binds every view field once; mH264TypeTv is declared further down the class but is bound
     * here with the others.
     */
    private void initView() {
        mChannelDetailTitle = findViewById(R.id.channel_detail_title);
        mChannelId = findViewById(R.id.channel_id);
        mChannelNumberRl = findViewById(R.id.channel_number_rl);
        mChannelName = findViewById(R.id.channel_name);
        mChannelNameRl = findViewById(R.id.channel_name_rl);
        mAlarmSwitch = findViewById(R.id.alarm_switch);
        mDeviceInfoLl = findViewById(R.id.device_info_ll);
        mAlarmWeekTv = findViewById(R.id.alarm_week_tv);
        mAlarmWeekSelect = findViewById(R.id.alarm_week_select);
        mAlarmTimeSelectRecy = findViewById(R.id.alarm_time_select_recy);
        mAlarmWeekLl = findViewById(R.id.alarm_week_ll);
        mSmartAlarm = findViewById(R.id.smart_alarm);
        mSmartAlarmWeekTv = findViewById(R.id.smart_alarm_week_tv);
        mSmartAlarmWeekSelect = findViewById(R.id.smart_alarm_week_select);
        mSmartAlarmTimeSelectRecy = findViewById(R.id.smart_alarm_time_select_recy);
        mSmartAlarmWeekLl = findViewById(R.id.smart_alarm_week_ll);
        mSmartAlarmLl = findViewById(R.id.smart_alarm_ll);
        mEncodingFormatId = findViewById(R.id.encoding_format_id);
        mEncodingFormatRel = findViewById(R.id.encoding_format_rel);
        mH264CheckTv = findViewById(R.id.h264_check_tv);
        mH264Switch = findViewById(R.id.h264_switch);
        mH264Ll = findViewById(R.id.h264_ll);
        mH264TypeTv = findViewById(R.id.h264_type_tv);
        mCodingTypeRel = findViewById(R.id.coding_type_rel);
        mResolutionTv = findViewById(R.id.resolution_tv);
        mResolutionRel = findViewById(R.id.resolution_rel);
        mGraphicsQualityTv = findViewById(R.id.graphics_quality_tv);
        mGraphicsQualityRel = findViewById(R.id.graphics_quality_rel);
        mRateTv = findViewById(R.id.rate_tv);
        mRateSeekbar = findViewById(R.id.rate_seekbar);
        mCodingLinear = findViewById(R.id.coding_linear);
        mServicePrivilege = findViewById(R.id.service_privilege);
        mCloudVideo = findViewById(R.id.cloud_video);
        mServiceLinear = findViewById(R.id.service_linear);
        mFactoryReset = findViewById(R.id.factory_reset);
        mRestartDevice = findViewById(R.id.restart_device);
        mUpdateChannel = findViewById(R.id.update_channel);
        mAdvancedSettingLinear = findViewById(R.id.advanced_setting_linear);
        mChannelInfoRefresh = findViewById(R.id.channel_info_refresh);
        mAudioAlarm = findViewById(R.id.audio_alarm);
        mAudioTv = findViewById(R.id.audio_tv);
        mChannelVersion = findViewById(R.id.channel_version);
        mAudioSeekbar = findViewById(R.id.audio_seekbar);
        mAudioRel = findViewById(R.id.audio_rel);
        mAudioLl = findViewById(R.id.audio_ll);
        mUpdateImage = findViewById(R.id.update_image);
        mPlaybackCodingLinear = findViewById(R.id.playback_coding_linear);
        mCodeStreamTv = findViewById(R.id.code_stream_tv);
        mPlaybackTypeChooseTv = findViewById(R.id.playback_type_choose_tv);
        mPlaybackTypeLinear = findViewById(R.id.playback_type_linear);
        mLightSwitch = findViewById(R.id.light_switch);
        mLightAlarmSwitch = findViewById(R.id.light_alarm_switch);
        mLeftLightSwitch = findViewById(R.id.left_light_switch);
        mRightLightSwitch = findViewById(R.id.right_light_switch);
        mSensitityName = findViewById(R.id.sensitity_name);
        mLightDuring = findViewById(R.id.light_during);
        mSensitityRl = findViewById(R.id.sensitity_rl);
        mLightSeekbar = findViewById(R.id.light_seekbar);
        mPirLl = findViewById(R.id.pir_ll);
        mAlarmAreaLl = findViewById(R.id.alarm_area_ll);
        mCurrentModeTx = findViewById(R.id.current_mode_tx);
        mAiFaceLl = findViewById(R.id.ai_face_ll);
        mAiSetting = findViewById(R.id.ai_setting);
        mAlarmSeekbar = findViewById(R.id.alarm_seekbar);
        mAlarmSensitivityRl = findViewById(R.id.alarm_sensitivity_rl);
        mPlaybackDownLinear = findViewById(R.id.playback_down_linear);

        mChannelNameRl.setOnClickListener(this);
        mAlarmSwitch.setOnClickListener(this);
        mAlarmWeekSelect.setOnClickListener(this);
        mSmartAlarm.setOnClickListener(this);
        mSmartAlarmWeekSelect.setOnClickListener(this);
        mH264Switch.setOnClickListener(this);
        mCloudVideo.setOnClickListener(this);
        mChannelNumberRl.setOnClickListener(this);
        mEncodingFormatRel.setOnClickListener(this);
        mServicePrivilege.setOnClickListener(this);
        mUpdateChannel.setOnClickListener(this);
        mResolutionRel.setOnClickListener(this);
        mCodingTypeRel.setOnClickListener(this);
        mFactoryReset.setOnClickListener(this);
        mRestartDevice.setOnClickListener(this);
        mAudioAlarm.setOnClickListener(this);
        mAudioSeekbar.setOnClickListener(this);
        mAudioLl.setOnClickListener(this);
        mPlaybackCodingLinear.setOnClickListener(this);
        mPlaybackTypeLinear.setOnClickListener(this);
        mGraphicsQualityRel.setOnClickListener(this);
        mLightSeekbar.setOnClickListener(this);
        mPirLl.setOnClickListener(this);
        mSensitityRl.setOnClickListener(this);
        mAlarmAreaLl.setOnClickListener(this);
        mAiFaceLl.setOnClickListener(this);
        mPlaybackDownLinear.setOnClickListener(this);
    }

    /**
     * Reads the three intent extras. The activity is finished only when both the bought list and
     * the device info are missing.
     */
    private void initData() {
        Intent intent = getIntent();
        mChannelBoughts = intent.getIntegerArrayListExtra("channel_bought");
        info = (EqupInfo) intent.getSerializableExtra("device_info");
        deviceNativeInfo = (DeviceNativeInfo) intent.getSerializableExtra("device_native_info");
        if (mChannelBoughts == null && info == null){
            finish();
        }
        mChannelDetailTitle.setTitle(R.string.channel_setting);
        mChannelDetailTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting the device info on EventBus before finishing passes the changes made
                // here, such as channel names and replay settings, back to whoever listens for
                // EqupInfo.
                EventBus.getDefault().post(info);
                finish();
            }
        });

        // Places the refresh spinner 24 dp down, converted to pixels for the screen density; at
        // density 3.0 that is 72 px.
        mChannelInfoRefresh.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                        getResources().getDisplayMetrics()));
        mChannelInfoRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unlike onResume this does not check isSmart. When the device cannot be asked,
                // the name row is disabled and the spinner is stopped right away, because no reply
                // will arrive to stop it.
                if ("1".equals(info.getIfOnLine()) && !info.getCateId().equals("1")){
                    mChannelNameRl.setEnabled(true);
                    requestChannelInfo(channelID);
                }else {
                    mChannelNameRl.setEnabled(false);
                    mChannelInfoRefresh.setRefreshing(false);
                }

            }
        });

        // These resource arrays are indexed by device values elsewhere: codeFormatId by
        // streamPosition, qualityId by the stream's quality and sensitityId by now_sensitity minus
        // 1.
        codeFormatId = getResources().getStringArray(R.array.codeformat_array);
        qualityId = getResources().getStringArray(R.array.quality_array);
        weeksId = getResources().getStringArray(R.array.week_array);
        replayCodeFormatId = getResources().getStringArray(R.array.replay_codeformat_array);
        replayVideos = getResources().getStringArray(R.array.replay_video_type_array);
        sensitityId = getResources().getStringArray(R.array.sensitity_array);
        weeks = new ArrayList<>();
        mReplayVideoTypes = new ArrayList<>();
        mCodingType = new ArrayList<>();
        // Mutable copies of the week, replay video and replay code arrays serve as the option
        // lists for the week and playback popups.
        weeks.addAll(Arrays.asList(weeksId));
        mReplayVideoTypes.addAll(Arrays.asList(replayVideos));
        mCodingType.addAll(Arrays.asList(replayCodeFormatId));
        initRecycleView();

    }

    private void showContent() {
        // The screen always opens on channel 1; other channels are reached only through the
        // channel number popup.
        channelID = 1;
        // A bought channel 1 on a device whose category is not "1" hides both the service section
        // and the cloud video row; in every other case only the cloud video row is hidden.
        if (!info.getCateId().equals("1") && mChannelBoughts.contains(channelID)) {
            mServiceLinear.setVisibility(View.GONE);
            mCloudVideo.setVisibility(View.GONE);
        } else {
            mCloudVideo.setVisibility(View.GONE);
        }
        // With cached native data, the motion switch is set from the cached flag and isSmart is
        // taken from it. Only a smart device later asks the device for full channel info.
        if (deviceNativeInfo != null){
            updateDevicedata(deviceNativeInfo);
            nvrDeOnList = deviceNativeInfo.getMotNVRDetOn();
            isSmart = deviceNativeInfo.isIssmart();
            if (isSmart){
                loadingSmartdata();
            }
        }

        mChannelId.setText(channelID+"");
        mChannelName.setText(info.getChannelOrderName(channelID));
        // For category "1" devices the two playback rows lose their third child view and stop
        // responding to clicks, so the replay settings are only displayed there.
        if (info.getCateId().equals("1")){
            mPlaybackCodingLinear.getChildAt(2).setVisibility(View.GONE);
            mPlaybackTypeLinear.getChildAt(2).setVisibility(View.GONE);
            mPlaybackTypeLinear.setClickable(false);
            mPlaybackCodingLinear.setClickable(false);
        }
        refreshReplaySettiing();
        // These listeners are attached after updateDevicedata has already set the motion switch
        // from the cache, so that first setChecked call has no listener to send a command.
        mAlarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                // The motion switch sends a command only on smart devices; on other devices it
                // changes only the local view.
                if (isSmart)setChannelFunctionSwitch(isChecked, MOT_SWITCH);
            }
        });
        mSmartAlarm.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                setChannelFunctionSwitch(isChecked, SMART_SWITCH);
            }
        });
        mAudioSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The label shows the position against the device maximum volume, for example
                // "6/10"; the value is sent only when the drag ends.
                seekProgress = progress;
                mAudioTv.setText(progress+"/"+nvrChannelInfo.getMaxVolume());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setChannelProgress(seekProgress, AUDIO_PROGRESS);
            }
        });
        mLightSeekbar.setOnSeekBarChangeListener(new SeekBar.
                OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                seekProgress = progress;
                // The value sent is never below 10, but the label shows the raw position: dragging
                // to 4 displays "4/max" and sends 10.
                if (seekProgress < 10){
                    seekProgress = 10;
                }
                mLightDuring.setText(progress+"/"+nvrChannelInfo.getLightMaxDuring());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setChannelProgress(seekProgress, LIGHT_PROGRESS);
            }
        });

        // This bar has empty callbacks, so moving it sends nothing to the device.
        mAlarmSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each of the following switches sends its new state right away through
        // setChannelFunctionSwitch, which places it under that switch's own JSON key.
        mAudioAlarm.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                setChannelFunctionSwitch(isChecked, AUDIO_ENABLE);
            }
        });

        mLightSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                setChannelFunctionSwitch(isChecked, LIGHT_SWITCH);
            }
        });

        mLightAlarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                setChannelFunctionSwitch(isChecked,LIGHT_ALARM_SWITCH);
            }
        });

        mLeftLightSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                setChannelFunctionSwitch(isChecked,LEFT_LIGHT_SWITCH);
            }
        });
        mRightLightSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                setChannelFunctionSwitch(isChecked,RIGHT_LIGHT_SWITCH);
            }
        });
    }

    /**
     * 初始化Recycleview
     */
    private void initRecycleView() {
        // Both lists use the same vertical layout and have nested scrolling turned off. The two
        // item-click listeners are identical: the type argument from the adapter, not the list
        // that was tapped, decides whether the motion or the smart schedule is edited.
        mAlarmTimeSelectRecy = findViewById(R.id.alarm_time_select_recy);
        mAlarmTimeSelectRecy.setHasFixedSize(true);
        mAlarmTimeSelectRecy.setNestedScrollingEnabled(false);
        alarmAdapter = new AlarmTimeSelectAdapter(this);
        mAlarmTimeSelectRecy.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        mAlarmTimeSelectRecy.setAdapter(alarmAdapter);

        mSmartAlarmTimeSelectRecy = findViewById(R.id.smart_alarm_time_select_recy);
        mSmartAlarmTimeSelectRecy.setHasFixedSize(true);
        mSmartAlarmTimeSelectRecy.setNestedScrollingEnabled(false);
        smartAlarmAdapter = new AlarmTimeSelectAdapter(this);
        mSmartAlarmTimeSelectRecy.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        mSmartAlarmTimeSelectRecy.setAdapter(smartAlarmAdapter);

        // Both schedules start on today's weekday; the value must be a valid index into weeks and
        // into the device's daily schedule lists.
        weekDay = DateToWeekUtil.DataToWeek();
        smartWeekDay = DateToWeekUtil.DataToWeek();

        alarmAdapter.chooseTimeClickListener(new AlarmTimeSelectAdapter.SelectTimeClickListener() {
            @Override
            public void onItemClick(int position, int type) {
                // Type 1 edits the motion schedule of weekDay and clears clickSmartTime; any other
                // type edits the smart schedule of smartWeekDay. setTime reads clickSmartTime
                // later to choose which list to send. If the day has no slot list, no picker
                // opens.
                if (type == 1){
                    clickSmartTime = false;
                    alarmTime1 = nvrChannelInfo.getMotdata().get(weekDay).getTime();
                    if (alarmTime1 != null){
                        String startTime = alarmTime1.get(position).getMotst();
                        String endTime = alarmTime1.get(position).getMotet();
                        showTimePickerPop(startTime, endTime, position);
                    }
                }else {
                    clickSmartTime = true;
                    alarmTime2 = nvrChannelInfo.getSmartdata().get(smartWeekDay).getTime();
                    if (alarmTime2 != null){
                        String startTime = alarmTime2.get(position).getSmartst();
                        String endTime = alarmTime2.get(position).getSmartet();
                        showTimePickerPop(startTime, endTime, position);
                    }
                }
            }
        });

        smartAlarmAdapter.chooseTimeClickListener(new AlarmTimeSelectAdapter.SelectTimeClickListener() {
            @Override
            public void onItemClick(int position, int type) {
                // Same handling as the motion list's listener, so either list can open either
                // schedule depending on the item type.
                if (type == 1){
                    clickSmartTime = false;
                    alarmTime1 = nvrChannelInfo.getMotdata().get(weekDay).getTime();
                    if (alarmTime1 != null){
                        String startTime = alarmTime1.get(position).getMotst();
                        String endTime = alarmTime1.get(position).getMotet();
                        showTimePickerPop(startTime, endTime, position);
                    }
                }else {
                    clickSmartTime = true;
                    alarmTime2 = nvrChannelInfo.getSmartdata().get(smartWeekDay).getTime();
                    if (alarmTime2 != null){
                        String startTime = alarmTime2.get(position).getSmartst();
                        String endTime = alarmTime2.get(position).getSmartet();
                        showTimePickerPop(startTime, endTime, position);
                    }
                }
            }
        });
    }

    /**
     * Sets the motion switch from the locally cached per-channel flags. The list is 0-based and
     * channelID 1-based, so channel 1 reads the first entry.
     */
    private void updateDevicedata(DeviceNativeInfo deviceNativeInfo) {
        // The cached flag is read only when the native info says the device supports it; otherwise
        // the switch keeps its layout state.
        if (deviceNativeInfo.isSupportMotDetOn()){
            List<Boolean> motNvrDeOnList = deviceNativeInfo.getMotNVRDetOn();
            boolean showAlarm = motNvrDeOnList.get(channelID - 1);
            if (showAlarm){
                mAlarmSwitch.setChecked(true);
            }else {
                mAlarmSwitch.setChecked(false);
            }
        }
    }

    /**
     * On the first call from showContent no reply has been handled yet, so nvrChannelInfo is still
     * null and only the device info layout is made visible.
     */
    private void loadingSmartdata() {
        if (nvrChannelInfo != null){
            mAlarmSwitch.setChecked(nvrChannelInfo.isMotswitch());
        }
        mDeviceInfoLl.setVisibility(View.VISIBLE);
    }

    /**
     *请求某个通道信息
     */
    private void requestChannelInfo(int channelId) {
        // Asks for the channel's parameters with cmd_get_param under command 4003. The call's own
        // return value is not checked; the answer is handled in the 4003 branch of getTheResult.
        // For example, channel 3 is sent as channel_id 2.
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", info.getLocalUser());
            object.put("device_id",info.getEqupId());
            object.put("cmd_type","channel_info");
            object.put("cmd","cmd_get_param");
            object.put("channel_id", channelId-1);
            object.put("dev_passwd", info.getLocalPwd());
            object.put("channel", channelId-1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(4003,object.toString(),
                1);
    }

    /**
     * 编码成份布局展示
     */
    private void showCodingParams() {
        // Redraws the coding section for the stream at streamPosition. nvrChannelStream is
        // assigned first because quality, resolution and frame rate all read it. The H264+
        // listener is attached after setCodeType, so on the first call setCodeType's setChecked
        // runs with no listener attached.
        mCodingLinear.setVisibility(View.VISIBLE);
        nvrChannelStream = nvrChannelInfo.getStream().get(streamPosition);
        mCodeType = nvrChannelInfo.getEnable().getNow_code_type();
        mEncodingFormatId.setText(codeFormatId[streamPosition]);
        // The graphics quality row is shown only for devices whose detail type contains "XVR".
        if (info.getDeviceDetatilType().contains("XVR")) showQuality();
        setCodeType(mCodeType);
        setResolutionText();
        setFrameRate(nvrChannelStream);
        mH264Switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                setChannelFunctionSwitch(isChecked, H264_PLUS_SWITCH);
            }
        });
    }

    /**
     * 图像质量
     */
    private void showQuality() {
        mGraphicsQualityRel.setVisibility(View.VISIBLE);
        findViewById(R.id.graphics_quality_view).setVisibility(View.VISIBLE);
        // The stream's quality value is an index into quality_array. When the channel type is 1
        // the row is shown but cannot be tapped, and its image is hidden.
        mGraphicsQualityTv.setText(qualityId[nvrChannelStream.getQuality()]);
        if (nvrChannelInfo.getChannel_type() == 1){
            findViewById(R.id.graphics_quality_image).setVisibility(View.GONE);
            mGraphicsQualityRel.setEnabled(false);
        }else {
            findViewById(R.id.graphics_quality_image).setVisibility(View.VISIBLE);
            mGraphicsQualityRel.setEnabled(true);
        }
    }

    private TextView mH264TypeTv;
    /**
     * 编码格式
     * @param mCodeType
     */
    private void setCodeType(int mCodeType) {
        // The code type value indexes the device's list of existing types; for a list
        // ["H264","H265"] and type 1 the labels become "H265" and "H265+". An empty or missing
        // list returns early and leaves the H264+ row as it was.
        List<String> codes = nvrChannelInfo.getEnable().getExist_code_type();
        if (codes == null || codes.size() == 0)return;
        mH264TypeTv.setText(codes.get(mCodeType));
        mH264CheckTv.setText(codes.get(mCodeType)+"+");
        StreamEnable enable = nvrChannelInfo.getEnable();
        if (enable != null){
            if (enable.isIssupport()){
                mH264Ll.setVisibility(View.VISIBLE);
                mH264Switch.setChecked(enable.isIsopen());
            }else {
                mH264Ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示分辨率
     */
    private void setResolutionText() {
        // now_resolution is an index into this stream's resolution list, which is also the option
        // list of the resolution popup.
        List<String> resolutions = nvrChannelStream.getResolution();
        mResolutionTv.setText(resolutions.get(nvrChannelStream.getNow_resolution()));
    }

    private void setFrameRate(DeviceStream stream) {
        // The bar runs from 0 to the stream's total rate and starts at the current rate, so with
        // now 15 and total 25 the label reads "15/25".
        FrameRate frameRate = stream.getFrame_rate();
        final String frameRate1 = String.valueOf(frameRate.getTotle_rate());
        final String frameRate2 = String.valueOf(frameRate.getNow_rate());
        mRateSeekbar.setMax(frameRate.getTotle_rate());
        mRateSeekbar.setProgress(frameRate.getNow_rate());
        mRateTv.setText(frameRate2 + "/" + frameRate1);
        // The listener is replaced on every call and keeps this stream's total for its label. A
        // drag to 0 is shown and sent as 1, so a frame rate of 0 is never sent.
        mRateSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                seekProgress = progress;
                if (seekProgress == 0){
                    seekProgress = 1;
                }
                mRateTv.setText(seekProgress + "/" + frameRate1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setChannelProgress(seekProgress, FRAME_RATE_PROGRESS);
            }
        });
    }

    /**
     * 进度拖动
     * @param progress
     * @param type
     */
    private void setChannelProgress(int progress,int type) {
        // Used for the seek bars, which have no channel name to send.
        setChannelProgress(progress, type, null);
    }

    /**
     * 改变灯光、音频录制、帧率、通道名称
     * @param seekProgress
     * @param type
     */
    private void setChannelProgress(int seekProgress, int type, String channelName) {
        // Every set request carries the same addressing fields with a 0-based channel, plus one
        // key chosen by type. For CHANEL_NAME the progress argument is -1 and is not sent. The
        // progress dialog appears only if exec reports 0 at once; the 4004 reply dismisses it.
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", info.getLocalUser());
            object.put("device_id",info.getEqupId());
            object.put("cmd_type","channel_info");
            object.put("cmd","cmd_set_param");
            object.put("channel_id", channelID-1);
            object.put("dev_passwd", info.getLocalPwd());
            object.put("channel", channelID-1);
            switch (type) {
                case LIGHT_PROGRESS:
                    object.put("light_now_during",seekProgress);
                    break;
                case AUDIO_PROGRESS:
                    object.put("IPC_OutputVolume",seekProgress);
                    break;
                case FRAME_RATE_PROGRESS:
                    object.put("stream",streamPosition);
                    object.put("now_rate",seekProgress);
                    break;
                case CHANEL_NAME:
                    object.put("channel_name", channelName);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(4004, object.toString(), 1);
        if (result.getExecResult() == 0){
            showProgressDialog();
        }
    }

    /**
     * 报警设置拨动按钮
     * @param checked
     */
    private void setChannelFunctionSwitch(boolean checked, int type) {
        // The dialog is shown before sending and is dismissed by the 4004 reply; the return value
        // of exec is not checked here. UPDATE_CHANNEL and CANCEL_UPDATE are always called with
        // true.
        showProgressDialog();
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", info.getLocalUser());
            object.put("device_id",info.getEqupId());
            object.put("cmd_type","channel_info");
            object.put("cmd","cmd_set_param");
            object.put("channel_id", channelID-1);
            object.put("dev_passwd", info.getLocalPwd());
            object.put("channel", channelID-1);
            switch (type) {
                case MOT_SWITCH:
                    object.put("motswitch",checked);
                    break;
                case SMART_SWITCH:
                    object.put("smartswitch",checked);
                    break;
                case H264_PLUS_SWITCH:
                    object.put("isopen",checked);
                    break;
                case AUDIO_ENABLE:
                    object.put("IPC_AudioEnable",checked);
                    break;
                case LIGHT_SWITCH:
                    object.put("light_open",checked);
                    break;
                case LIGHT_ALARM_SWITCH:
                    object.put("light_alarm",checked);
                    break;
                case LEFT_LIGHT_SWITCH:
                    object.put("left_enable",checked);
                    break;
                case RIGHT_LIGHT_SWITCH:
                    object.put("right_enable",checked);
                    break;
                case UPDATE_CHANNEL:
                    object.put("IPC_UpdateStart",checked);
                    break;
                case CANCEL_UPDATE:
                    object.put("IPC_UpdateCancel",checked);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(4004, object.toString(), 1);
    }

    /**
     *设置编码
     */
    private void setCodingParameters(int checked, int type) {
        // Sends the index chosen in a popup under the key for that popup kind; resolution and
        // quality also send the stream they belong to.
        showProgressDialog();
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", info.getLocalUser());
            object.put("device_id",info.getEqupId());
            object.put("cmd_type","channel_info");
            object.put("cmd","cmd_set_param");
            object.put("channel_id", channelID-1);
            object.put("dev_passwd", info.getLocalPwd());
            object.put("channel", channelID-1);
            switch (type) {
                case POP_CODE_TYPE_SHOW:
                    object.put("now_code_type", checked);
                    break;
                case POP_RESOLUTION_SHOW:
                    object.put("stream", streamPosition);
                    object.put("now_resolution", checked);
                    break;
                case POP_QUALITY_SHOW:
                    object.put("stream", streamPosition);
                    object.put("quality", checked);
                    break;
                case POP_SENSITITY_TYPE_SHOW:
                    // The device counts sensitivity from 1, so popup index 0 is sent as 1.
                    // notifyChannelData subtracts 1 again when it shows the label.
                    object.put("now_sensitity", checked+1);
                    break;
                case POP_FACE_MODE_SHOW:
                    object.put("face_mode", checked); //mode index
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(4004, object.toString(), 1);
        if (result.getExecResult() == 0){
            showProgressDialog();
        }
    }

    /**
     * 修改通道名称
     * @param etText
     * @param eQUIpId
     * @param channel
     */
    private void updateChannleName(String etText, String eQUIpId, String channel) {
        // Renames the channel on the platform with command 2046, sending the 1-based channel
        // number as a string. The name is stored in sentChannelName before the call so the 2046
        // reply can show it and save it into info.
        JSONObject object = new JSONObject();
        try {
            object.put("device_id", eQUIpId);
            object.put("channel", channel);
            object.put("channel_name", etText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sentChannelName = etText;
        String userEqu = object.toString();
        Result result = BitdogInterface.getInstance().exec(2046, userEqu, 1);
        if (result.getExecResult() == 0){
            showProgressDialog();
        }
    }


    /**
     * 实现回调将请求到的时间数据展示到recycle控件
     */
    private void refreshAlarmTime() {
        // Runs after a weekday is picked. The list is shown only while motion detection is on; a
        // day with no slot list leaves the adapter's previous data in place.
        if(nvrChannelInfo.isMotswitch()){
            mAlarmWeekLl.setVisibility(View.VISIBLE);
            List<Motdata.AlarmTime> time = nvrChannelInfo.getMotdata().get(weekDay).getTime();
            if (time != null)
                alarmAdapter.setData(time);
        }else {
            mAlarmWeekLl.setVisibility(View.GONE);
        }
    }

    /**
     * 智能报警时间
     */
    private void refreshSmartTime(){
        // Same as refreshAlarmTime, but for the smart schedule and smartWeekDay.
        if(nvrChannelInfo.isSmartswitch()){
            mSmartAlarmWeekLl.setVisibility(View.VISIBLE);
            List<Smartdata.SmartTime> time = nvrChannelInfo.getSmartdata().get(smartWeekDay).getTime();
            if (time != null)
                smartAlarmAdapter.setData(time);
        }else {
            mSmartAlarmWeekLl.setVisibility(View.GONE);
        }
    }

    /**
     * 缓存已有编码类型
     */
    private void loadingCloudService() {
        // Keeps the device's existing code types as the option list for the coding type popup; the
        // chosen index is then sent as now_code_type.
        mExistCodeingType = nvrChannelInfo.getEnable().getExist_code_type();
    }

    /**
     * 请求数据刷新
     */
    private void loadingMyTimeData() {
        // Brings the motion and smart switches, weekday labels and slot lists in line with the
        // latest reply. The whole smart section is shown only when the device reports at least one
        // smart day.
        if (nvrChannelInfo.isMotswitch()){
            mAlarmSwitch.setChecked(true);
            mAlarmWeekTv.setText(weeks.get(weekDay));
            if (nvrChannelInfo.getMotdata() != null){
                List<Motdata.AlarmTime> timelist = nvrChannelInfo.getMotdata().get(weekDay).getTime();
                if (timelist != null) {
                    alarmAdapter.setData(timelist);
                    mAlarmWeekLl.setVisibility(View.VISIBLE);
                }
            }
        }else {
            mAlarmSwitch.setChecked(false);
            mAlarmWeekLl.setVisibility(View.GONE);
        }
        if (nvrChannelInfo.getSmartdata() != null && nvrChannelInfo.getSmartdata().size() > 0){
            mSmartAlarmLl.setVisibility(View.VISIBLE);
            if (nvrChannelInfo.isSmartswitch()){
                mSmartAlarm.setChecked(true);
                mSmartAlarmWeekTv.setText(weeks.get(smartWeekDay));
                List<Smartdata.SmartTime> time = nvrChannelInfo.getSmartdata().get(smartWeekDay).getTime();
                if (time != null) {
                    smartAlarmAdapter.setData(time);
                    mSmartAlarmWeekLl.setVisibility(View.VISIBLE);
                }
            }else {
                mSmartAlarm.setChecked(false);
                mSmartAlarmWeekLl.setVisibility(View.GONE);
            }
        }else {
            mSmartAlarmLl.setVisibility(View.GONE);
        }
    }

    /**
     * 展示修改通道名称弹框
     */
    private void showChannelNamePop() {
        // Setting type to 3 sends the shared sure button to the rename branch of onClick. The
        // popup is filled with the name stored in info. Its input limit is on when the device
        // itself reports a channel name, which is also the case where the rename goes to the
        // device.
        type = 3;
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.update_channel_name)).
                setNameEdit(info.getChannelOrderName(channelID));
        editPopup.setEditHint(getString(R.string.input_channel_name));
        if (nvrChannelInfo != null && nvrChannelInfo.getChannel_name() != null){
            editPopup.setInputLimit(true);
        }else {
            editPopup.setInputLimit(false);
        }
        editPopup.sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.channel_detail), 0, 0);
    }

    /**
     * 设置通道号
     * @param options_channel
     * @param mChanPosition
     */
    private void setChannelId(List<String> options_channel, int mChanPosition) {
        // An out-of-range index is ignored. The picked label is parsed as the channel number, so
        // with options "1","2","3" index 1 selects channel 2. On smart devices the view changes
        // only when the 4003 reply arrives; otherwise the name, number, replay settings and motion
        // flag are updated from local data.
        if (options_channel == null || options_channel.size() <= mChanPosition) return;
        channelID = Integer.parseInt(options_channel.get(mChanPosition));//返回的值
        if (isSmart){
            channelPosition = mChanPosition;
            showProgressDialog();
            requestChannelInfo(channelID);
        }else {
            mChannelName.setText(info.getChannelOrderName(channelID));
            mChannelId.setText(channelID+"");
            refreshReplaySettiing();
            if (nvrDeOnList != null){
                // The cached list is 0-based, so channel 2 reads item 1, as in updateDevicedata.
                mAlarmSwitch.setChecked(nvrDeOnList.get(channelID-1));
            }
            // Both branches hide the same two rows, so any non-empty bought list hides the service
            // section and the cloud row after switching channel.
            if (mChannelBoughts != null && mChannelBoughts.size() > 0){
                if (mChannelBoughts.contains(channelID)) {
                    mServiceLinear.setVisibility(View.GONE);
                    mCloudVideo.setVisibility(View.GONE);
                } else {
                    mServiceLinear.setVisibility(View.GONE);
                    mCloudVideo.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 展示通道弹框
     */
    private void showChannelPop(int selectType, List<String> options_channel) {
        // The same popup serves channels and weekdays; anything other than type 1 gets the week
        // title. The selectType captured by the listener is this call's argument, so each click is
        // routed by the kind that was shown.
        channelSelectPopup = (ChannelSelectPopup) new ChannelSelectPopup(this,options_channel).createPopup();
        if (selectType != 1)
            channelSelectPopup.setTitleText(getString(R.string.week));
        channelSelectPopup.showAtAnchorView(findViewById(R.id.channel_detail), 0, 0);
        channelSelectPopup.setDownloadClickListener(new ChannelSelectPopup.ChannelItemClickListener() {
            @Override
            public void onItemClick(int clickPosition) {
                channelSelectPopup.dismiss();
                if (selectType == 1){
                    setChannelId(options_channel, clickPosition);
                }else if (selectType == 2){
                    // The clicked index becomes the weekday used for both the label and the
                    // schedule lookup.
                    weekDay = clickPosition;
                    mAlarmWeekTv.setText(options_channel.get(clickPosition));
                    refreshAlarmTime();
                }else if (selectType == 3){
                    smartWeekDay = clickPosition;
                    mSmartAlarmWeekTv.setText(options_channel.get(clickPosition));
                    refreshSmartTime();
                }
            }
        });
    }

    /**
     * 弹出两个时间选择器
     */
    private void showTimePickerPop(String startTime, String endTime, int position) {
        // Setting type to 4 sends the shared sure button to setTime, and schedulId remembers which
        // slot the picker edits.
        type = 4;
        schedulId = position;
        timePop = (DoubleDatePickerPopup)
                new DoubleDatePickerPopup(this, startTime, endTime).createPopup();
        timePop.sureTextOnClickListener(this);
        timePop.showAtAnchorView(findViewById(R.id.channel_detail), 0, 0);
    }

    /**
     * 编码格式弹框
     */
    private void showCodingFormatPop(int chooseType, List<String> options_quality) {
        // One popup type serves all eight option lists; chooseType picks the title and what a
        // click changes. Picking an encoding format only moves streamPosition and redraws locally,
        // while the other kinds send a request.
        codeFormatPop = (ChannelSelectPopup) new ChannelSelectPopup(this,options_quality).createPopup();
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
            case POP_SENSITITY_TYPE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.sensitity));
                break;
            case POP_FACE_MODE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.face_mode));
                break;
        }
        codeFormatPop.showAtAnchorView(findViewById(R.id.channel_detail), 0, 0);
        codeFormatPop.setDownloadClickListener(new ChannelSelectPopup.ChannelItemClickListener() {
            @Override
            public void onItemClick(int clickPosition) {
                codeFormatPop.dismiss();
                switch (chooseType) {
                    case POP_CODE_FORMAT_SHOW:
                        streamPosition = clickPosition;
                        showCodingParams();
                        break;
                    case POP_CODE_TYPE_SHOW:
                        setCodingParameters(clickPosition,POP_CODE_TYPE_SHOW);
                        break;
                    case POP_RESOLUTION_SHOW:
                        setCodingParameters(clickPosition,POP_RESOLUTION_SHOW);
                        break;
                    case POP_QUALITY_SHOW:
                        setCodingParameters(clickPosition,POP_QUALITY_SHOW);
                        break;
                    case POP_REPLAY_CODE_TYPE_SHOW:
                        replayCodeId = clickPosition;
                        setReplayCodeType(clickPosition);
                        break;
                    case POP_REPLAY_VIDEO_TYPE_SHOW:
                        // The third replay video option is sent as index 3, which becomes
                        // video_type 4 in setReplayVideoType.
                        if (clickPosition == 2){
                            clickPosition = 3;
                        }
                        replayVideoTypeId = clickPosition;
                        setReplayVideoType(clickPosition);
                        break;
                    case POP_SENSITITY_TYPE_SHOW:
                        setCodingParameters(clickPosition,POP_SENSITITY_TYPE_SHOW);
                        break;
                    case POP_FACE_MODE_SHOW:
                        setCodingParameters(clickPosition,POP_FACE_MODE_SHOW);
                        break;
                }
            }
        });
    }

    /**
     * 账号密码弹框
     */
    private void showAccountPop(int action) {
        // A popup that is already open is not opened again. The account field is filled from info
        // and can be edited only for direct devices.
        if (accountPopup != null && accountPopup.isShowing()){
            return;
        }
        accountPopup = (AccountPopup) new AccountPopup(this).createPopup();
        accountPopup.setTitleText(info.getEqupId());
        accountPopup.setAccount(info.getLocalUser());
        accountPopup.setAccountEnable(info.isDirect());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String user = accountPopup.getAccount().trim();
                String pwd = accountPopup.getPassword().trim();
                // Both an empty account and an empty password show the same toast and move focus
                // to the empty field.
                if (TextUtils.isEmpty(user)) {
                    ToastUtils.ToastMessage(ChannelDetailActivity.this,getString(R.string.paw_null));
                    accountPopup.getView(R.id.account).requestFocus();
                    return;
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.ToastMessage(ChannelDetailActivity.this,getString(R.string.paw_null));
                    accountPopup.getView(R.id.password).requestFocus();
                    return;
                }
                // The action runs only when both entered values match the stored local
                // credentials; otherwise an error toast appears and the popup stays open.
                if (user.equals(info.getLocalUser()) &&
                        pwd.equals(info.getLocalPwd())) {
                    showProgressDialog();
                    factoryChannelReset(action);
                } else {
                    ToastUtils.ToastMessage(ChannelDetailActivity.this,
                            getString(R.string.device_account_password_error));
                }
            }
        });
        if (accountPopup != null && accountPopup.getPopupWindow().isShowing())return;
        accountPopup.showAtAnchorView(findViewById(R.id.channel_detail), 0, 0);
    }

    /**
     * 版本信息弹框
     */
    private void showDownloadPop() {
        // A popup that is already open is not replaced. The new one shows the online version and
        // its log with progress 0. "Sure" starts the update; "cancel" only closes the popup while
        // the log is shown, and sends a cancel request once progress is shown.
        if(downloadPopup != null && downloadPopup.isShowing()){
            return;
        }
        isShowTipLog = false;
        downloadPopup = (DownloadPopup) new DownloadPopup(this).createPopup();
        downloadPopup.setTitleText(nvrChannelInfo.getOnlineVersion());
        downloadPopup.setTipLog(nvrChannelInfo.getVersionLog());
        downloadPopup.setProgress(0);
        isShowTipLog = downloadPopup.tipContent();
        downloadPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                isShowTipLog = downloadPopup.downVersionProgress();
                setChannelFunctionSwitch(true, UPDATE_CHANNEL);
            }
        });
        downloadPopup.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowTipLog){//取消更新日志
                    downloadPopup.dismiss();
                }else {
                    setChannelFunctionSwitch(true, CANCEL_UPDATE);
                }
            }
        });
        if (downloadPopup != null && downloadPopup.getPopupWindow().isShowing())return;
        downloadPopup.showAtAnchorView(findViewById(R.id.channel_detail), 0, 0);
    }

    /**
     * 恢复出厂/重启
     * @param action
     */
    private void factoryChannelReset(int action) {
        // Sends reboot or factory reset for the current channel with the usual addressing fields,
        // then closes the account popup. A 4004 reply that reports a restart leads to
        // channelRestartEnd.
        showProgressDialog();
        JSONObject object = new JSONObject();
        try {
            object.put("dev_username", info.getLocalUser());
            object.put("device_id",info.getEqupId());
            object.put("cmd_type","channel_info");
            object.put("cmd","cmd_set_param");
            object.put("channel_id", channelID-1);
            object.put("dev_passwd", info.getLocalPwd());
            object.put("channel", channelID-1);
            // Any other action sends only the addressing fields.
            if (action == FACTORY_RESET){
                object.put("IPC_FactoryReset", true);
            }else if (action == RESTART_DEVICE){
                object.put("IPC_Reboot", true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(4004, object.toString(), 1);
        if(accountPopup.isShowing()){
            accountPopup.dismiss();
        }
    }

    /**
     * 设置普通报警/智能报警时间
     */
    private void setTime() {
        String startTime = timePop.getStartTimeText();
        String endTime = timePop.getEndTimeText();
        // Times are compared as numbers after removing the colon, so "08:30" is 830 and "07:00" is
        // 700. A start at or after the end is rejected unless the start is "00:00", which allows a
        // start of "00:00" with any end.
        if (Integer.valueOf(timePop.getStartTimeText().replace(":",""))
                >= Integer.valueOf(timePop.getEndTimeText().replace(":", ""))
                && !(timePop.getStartTimeText().replace(":","").equals("0000"))) {
            ToastUtils.ToastMessage(ChannelDetailActivity.this,getString(R.string.time_error));
            return;
        }
        List<Motdata.AlarmTime> mTime = new ArrayList<>();
        List<Smartdata.SmartTime> smartTime = new ArrayList<>();
        // The edited slot is changed in place inside the cached reply data, and then every slot of
        // that day is sent. When the switch is off or no data exists, the list stays empty and an
        // empty time array is sent.
        if (!clickSmartTime){
            if (nvrChannelInfo.getMotdata() != null && nvrChannelInfo.isMotswitch()) {
                mTime = nvrChannelInfo.getMotdata().get(weekDay).getTime();
                mTime.get(schedulId).setMotst(startTime);
                mTime.get(schedulId).setMotet(endTime);
            }
        }else {
            if (nvrChannelInfo.getSmartdata() != null && nvrChannelInfo.isSmartswitch()) {
                smartTime = nvrChannelInfo.getSmartdata().get(smartWeekDay).getTime();
                smartTime.get(schedulId).setSmartst(startTime);
                smartTime.get(schedulId).setSmartet(endTime);
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("device_id",info.getEqupId());
            object.put("dev_username",info.getLocalUser());
            object.put("cmd_type","channel_info");
            object.put("cmd","cmd_set_param");
            if (clickSmartTime){
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < smartTime.size(); i++) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("smartst",smartTime.get(i).getSmartst());
                    // An end of "23:59" is sent as "24:00", so a slot ending at the last minute
                    // covers the whole rest of the day.
                    if (smartTime.get(i).getSmartet().equals("23:59")){
                        jsonObject1.put("smartet", "24:00");
                    }else {
                        jsonObject1.put("smartet",smartTime.get(i).getSmartet());
                    }
                    jsonArray.put(jsonObject1);
                }
                object.put("time",jsonArray);
                object.put("week_day", smartWeekDay);
            }else {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mTime.size(); i++) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("motst",mTime.get(i).getMotst());
                    if (mTime.get(i).getMotet().equals("23:59")){
                        jsonObject1.put("motet", "24:00");
                    }else {
                        jsonObject1.put("motet",mTime.get(i).getMotet());
                    }
                    jsonArray.put(jsonObject1);
                }
                object.put("time",jsonArray);
                object.put("week_day", weekDay);
            }
            object.put("channel_id", channelID-1);
            object.put("dev_passwd", info.getLocalPwd());
            object.put("channel", channelID-1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(4004, object.toString(), 1);
        if (result.getExecResult() == 0){
            showProgressDialog();
        }
    }

    /**
     * Sends the chosen replay stream index as data_rate with command 4007 and the 1-based channel.
     * The label and info are updated only when the reply succeeds, using replayCodeId.
     */
    private void setReplayCodeType(int position){
        JSONObject object = new JSONObject();
        try {
            object.put("device_id",Long.parseLong(info.getEqupId()));
            object.put("channel", channelID);
            object.put("data_rate", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(4007, object.toString(), 1);
        if (result.getExecResult() == 0){
            showProgressDialog();
        }
    }

    private void setReplayVideoType(int position){
        JSONObject object = new JSONObject();
        try {
            object.put("device_id",Long.parseLong(info.getEqupId()));
            object.put("channel", channelID);
            // The device counts video types from 1, so index 3, which comes from the third option,
            // is sent as 4.
            object.put("video_type", position + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(4008, object.toString(), 1);
        if (result.getExecResult() == 0){
            showProgressDialog();
        }
    }

    /**
     * Handles the rows registered in initView and the sure and cancel buttons of the name and time
     * popups; the popups pass this activity as their listener.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.channel_number_rl){
            List<String> options_channel = new ArrayList<>();
            // Channel options are the labels "1" to the device's channel count, for example
            // "1","2","3","4" for four channels.
            for (int i = 0; i < info.getChannelSum(); i++) {
                options_channel.add(String.valueOf(i+1));
            }
            selectType = 1;
            if (options_channel.size() > 0){
                channelDatas = options_channel;
                showChannelPop(selectType, options_channel);
            }
        }else if (view.getId() == R.id.encoding_format_rel) {
            // The format popup offers only as many codeFormatId labels as the reply has streams:
            // two streams give the first two labels.
            mStream = nvrChannelInfo.getStream();
            if (mStream == null || mStream.size() == 0)return;
            List<String> ids = Arrays.asList(codeFormatId);
            List<String> streamIds = new ArrayList<>(ids.subList(0, mStream.size()));
            showCodingFormatPop(POP_CODE_FORMAT_SHOW, streamIds);

        }else if (view.getId() == R.id.channel_name_rl) {
            // The channel name can be edited only while the reply says the channel link status is
            // 1.
            if (nvrChannelInfo != null && nvrChannelInfo.getChannelLinkStatus() == 1){
                showChannelNamePop();
            }

        }else if (view.getId() == R.id.graphics_quality_rel) {
            showCodingFormatPop(POP_QUALITY_SHOW, Arrays.asList(qualityId));

        }else if (view.getId() == R.id.alarm_week_select) {
            selectType = 2;
            showChannelPop(selectType, weeks);
        }else if (view.getId() == R.id.smart_alarm_week_select) {
            selectType = 3;
            showChannelPop(selectType, weeks);
        }else if (view.getId() == R.id.cloud_video) {
            Action.startCloudVideoActivity(ChannelDetailActivity.this,
                        info.getEqupId(), String.valueOf(channelID), null);

        }else if (view.getId() == R.id.sure) {
            // An empty name shows a toast and an unchanged name just closes the popup. Otherwise
            // the name goes to the platform by command 2046 when the device reports no channel
            // name, or to the device by 4004 when it does.
            if (type == 3){
                String name = editPopup.getEditText();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, R.string.channel_name_tips, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(info.getChannelOrderName(channelID).equals(name)){
                    editPopup.dismiss();
                    return;
                }
                if (nvrChannelInfo != null && nvrChannelInfo.getChannel_name() == null){
                    updateChannleName(name, info.getEqupId(), String.valueOf(channelID));
                }else if (nvrChannelInfo != null && nvrChannelInfo.getChannel_name() != null){
                    setChannelProgress(-1,CHANEL_NAME, name);
                }
                editPopup.dismiss();
            }else if (type == 4){
                timePop.dismiss();
                setTime();
            }

        }else if (view.getId() == R.id.cancel) {
            editPopup.dismiss();

        }else if (view.getId() == R.id.coding_type_rel) {
            showCodingFormatPop(POP_CODE_TYPE_SHOW, mExistCodeingType);

        }else if (view.getId() == R.id.playback_type_linear){
            showCodingFormatPop(POP_REPLAY_VIDEO_TYPE_SHOW, mReplayVideoTypes);

        }else if (view.getId() == R.id.resolution_rel) {
            List<String> resolutionList = nvrChannelInfo.getStream().get(streamPosition).getResolution();
            if (resolutionList == null || resolutionList.size() == 0)return;
            showCodingFormatPop(POP_RESOLUTION_SHOW, resolutionList);

        }else if (view.getId() == R.id.service_privilege) {
            // When serviceTips is set, the cloud storage flag in info is set to "1" for a bought
            // channel and "0" otherwise before the cloud device page opens; if it is not set, only
            // a toast appears.
            if (serviceTips){
                if (!mChannelBoughts.contains(channelID)){
                    info.setUseCloudStorage("0");
                }else {
                    info.setUseCloudStorage("1");
                }
                Action.startCloudDeviceActivity(this, info, channelID);
            }else{
                ToastUtils.ToastMessage(ChannelDetailActivity.this,
                        getString(R.string.channel_cloud_service_tips));
            }

        }else if (view.getId() == R.id.playback_coding_linear){
            showCodingFormatPop(POP_REPLAY_CODE_TYPE_SHOW, mCodingType);

        }else if (view.getId() == R.id.restart_device) {
            showAccountPop(RESTART_DEVICE);

        }else if (view.getId() == R.id.factory_reset) {
            showAccountPop(FACTORY_RESET);

        }else if (view.getId() == R.id.update_channel) {
            // The update popup opens only when the last reply's check status is 1; otherwise a
            // toast is shown.
            if (nvrChannelInfo.getCheckStatus() == 1)
                showDownloadPop();
            else
                ToastUtils.ToastMessage(ChannelDetailActivity.this,getString(R.string.new_version));

        }else if (view.getId() == R.id.sensitity_rl){
            showCodingFormatPop(POP_SENSITITY_TYPE_SHOW, Arrays.asList(sensitityId));
        }else if (view.getId() == R.id.ai_face_ll){
            // The device's face mode numbers are turned into labels; the clicked index is sent as
            // face_mode.
            if (nvrChannelInfo != null && nvrChannelInfo.getFaceModes() != null){
                List<Integer> modes = nvrChannelInfo.getFaceModes();
                List<String> listModes = new ArrayList<>();
                for (int i = 0; i < modes.size(); i++) {
                    listModes.add(intReplaceStringFaseMode(modes.get(i)));
                }
                showCodingFormatPop(POP_FACE_MODE_SHOW,listModes);
            }
        }else if (view.getId() == R.id.alarm_area_ll){
            // The current channel number is stored in info's mode field before the alarm area
            // screen is opened with the current reply data.
            info.setMode(channelID);
            Action.startAlarmAreaActivity(ChannelDetailActivity.this,
                    null,nvrChannelInfo,info);
        }else if (view.getId() == R.id.playback_down_linear){
            Action.startVideoBackupActivity(ChannelDetailActivity.this, info);
        }
    }

    /**
     * 异步回调
     * @param result
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTheResult(Result result) {
        // Every result first dismisses the dialog and stops the refresh spinner, even for commands
        // not handled below. Result -14040 on 4003 or 4004 closes the screen.
        dismissProgressDialog();
        mChannelInfoRefresh.setRefreshing(false);
        if (result.getCmd() == 4004){
            dismissProgressDialog();
            if (result.getExecResult() == 0){
                NvrChannelInfo nvrChannelInfo1 = (NvrChannelInfo) result.getObj();
                if (nvrChannelInfo1 == null){
                    return;
                }
                // A reply that reports a channel restart stops here: the restart flow takes over
                // and the cached data is not replaced.
                if (nvrChannelInfo1.ismChannelRestart()){
                    channelRestartEnd();
                    return;
                }else {
                    // This compares the new name with the name in the previous reply, so it must
                    // run before nvrChannelInfo is replaced. A name changed on the device is then
                    // also sent to the platform with command 2046.
                    if (!TextUtils.isEmpty(nvrChannelInfo1.getChannel_name()) && !nvrChannelInfo1.getChannel_name().equals(nvrChannelInfo.getChannel_name())){
                        updateChannleName(nvrChannelInfo1.getChannel_name(), info.getEqupId(), String.valueOf(channelID));
                    }
                }
                nvrChannelInfo = nvrChannelInfo1;
                notifyChannelData();
            }else if (result.getExecResult() == -14040) {
                finish();
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }

        } else if (result.getCmd() == 4003){
            dismissProgressDialog();
            if (result.getExecResult() == 0){
                // A successful read replaces the cached data, then redraws the replay rows and
                // every section that depends on the reply.
                nvrChannelInfo = (NvrChannelInfo) result.getObj();
                refreshReplaySettiing();
                notifyChannelData();
            }else if (result.getExecResult() ==-1){
                ToastUtils.ToastMessage(ChannelDetailActivity.this,
                        getString(R.string.request_device_info_failed));
            }else if (result.getExecResult() == -14040){
                finish();
            }else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }

        } else if (result.getCmd() == 2046){

            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                // The name is the one last sent by updateChannleName, whether it came from the
                // edit popup or from a name change reported in a 4004 reply.
                info.setChannelOrderName(channelID, sentChannelName);
                mChannelName.setText(sentChannelName);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }else if (result.getCmd() == 4007){

            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                // The saved index comes from replayCodeId, set when the option was clicked, and is
                // also stored in info for this channel.
                mCodeStreamTv.setText(mCodingType.get(replayCodeId));
                info.setReplay_data_rate(replayCodeId, channelID);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if (result.getCmd() == 4008){

            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                // Index 3 or above shows the third label, and info stores index plus 1, which
                // equals the video_type that was sent; for example, index 3 is stored as 4.
                if (replayVideoTypeId >= 3){
                    mPlaybackTypeChooseTv.setText(mReplayVideoTypes.get(2));
                }else {
                    mPlaybackTypeChooseTv.setText(mReplayVideoTypes.get(replayVideoTypeId));
                }
                info.setReplay_video_type(replayVideoTypeId+1, channelID);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    /**
     * Runs for 3 seconds and shows the progress dialog again on each 1-second tick; when it ends,
     * the dialog is dismissed and the screen closes. channelRestartEnd starts it.
     */
    private CountDownTimer timer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long l) {
            showProgressDialog();
        }
        @Override
        public void onFinish() {
            dismissProgressDialog();
            finish();//结束界面
        }
    };

    /**
     * 重启完成
     */
    private void channelRestartEnd() {
        ToastUtils.ToastMessage(ChannelDetailActivity.this,
                getString(R.string.device_restart_tips));
        timer.start();
    }

    /**
     * 人脸模式描述
     * @param mode
     * @return
     */
    private String intReplaceStringFaseMode(int mode){
        // Turns face mode 0 to 3 into a label; any other value gives an empty label.
        switch (mode){
            case 0:
                return getString(R.string.no);
            case 1:
                return getString(R.string.capture);
            case 2:
                return getString(R.string.compared);
            case 3:
                return getString(R.string.all);
            default:
                return "";
        }
    }

    /**
     * Finds the stored entry whose channel equals the 1-based channelID and shows its replay
     * settings; if none matches, the rows stay unchanged. The stored video type is 1-based: type 2
     * gives index 1, and type 4 gives index 3, which shows the third label.
     */
    private void refreshReplaySettiing(){
        if (info.getInfoEntitys() == null)return;
        for (ChannelInfoEntity entity:info.getInfoEntitys()){
            if (entity != null && entity.getChannel() == channelID){
                replayCodeId = entity.getReplay_data_rate();
                mCodeStreamTv.setText(mCodingType.get(replayCodeId));
                replayVideoTypeId = entity.getReplay_video_type() - 1;
                if (replayVideoTypeId >= 3){
                    mPlaybackTypeChooseTv.setText(mReplayVideoTypes.get(2));
                }else {
                    mPlaybackTypeChooseTv.setText(mReplayVideoTypes.get(replayVideoTypeId));
                }
                return;
            }
        }
    }

    private void notifyChannelData() {
        if (nvrChannelInfo == null)return;//数据异常
        // Applies a channel picked in the popup on a smart device only once its reply has arrived,
        // then clears the list so later replies do not switch channels again.
        if (channelDatas != null && channelDatas.size() > 0 &&
                channelPosition < channelDatas.size()){
            channelID = Integer.parseInt(channelDatas.get(channelPosition));
            mChannelName.setText(info.getChannelOrderName(channelID));
            mChannelId.setText(channelID+"");
            channelDatas.clear();
        }
        if (nvrChannelInfo.getStream() != null){
            // With link status 1 the settings sections are filled in from the reply. Otherwise
            // they are hidden and an open download popup is closed; the exception thrown when the
            // popup was never created is caught and printed.
            if (nvrChannelInfo.getChannelLinkStatus() == 1){
                findViewById(R.id.channel_link_linear).setVisibility(View.VISIBLE);
                findViewById(R.id.channel_error_tips).setVisibility(View.GONE);
                findViewById(R.id.detection_setting).setVisibility(View.VISIBLE);
                loadingMyTimeData();
                showCodingParams();
                loadingCloudService();
                mPlaybackDownLinear.setVisibility(View.GONE);
            }else {
                try {
                    downloadPopup.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                findViewById(R.id.channel_link_linear).setVisibility(View.GONE);
                findViewById(R.id.channel_error_tips).setVisibility(View.VISIBLE);
                findViewById(R.id.detection_setting).setVisibility(View.GONE);
                mAdvancedSettingLinear.setVisibility(View.GONE);
                mCodingLinear.setVisibility(View.GONE);
                loadingCloudService();
                mPlaybackDownLinear.setVisibility(View.GONE);
            }
        }

        if (nvrChannelInfo.getAreaAlarm() != null){
            mAlarmAreaLl.setVisibility(View.VISIBLE);
        }else {
            mAlarmAreaLl.setVisibility(View.GONE);
        }

        if (nvrChannelInfo.getFaceModes() != null){
            mAiSetting.setVisibility(View.VISIBLE);
            mAiFaceLl.setVisibility(View.VISIBLE);
            // The current face mode is an index into the face mode list, and the value at that
            // index is the mode that gets turned into a label.
            mCurrentModeTx.setText(intReplaceStringFaseMode(nvrChannelInfo.getFaceModes().get(nvrChannelInfo.getCurrentFaceMode())));
        }

        if (nvrChannelInfo.isHasIPCAudioCfg()){
            mAudioLl.setVisibility(View.VISIBLE);
            mAudioAlarm.setChecked(nvrChannelInfo.isIpcAudioEnable());
            if (nvrChannelInfo.isIpcAudioEnable()){
                mAudioRel.setVisibility(View.VISIBLE);
                mAudioTv.setText(nvrChannelInfo.getNowVolume()+"/"+nvrChannelInfo.getMaxVolume());
                mAudioSeekbar.setMax(nvrChannelInfo.getMaxVolume());
                mAudioSeekbar.setProgress(nvrChannelInfo.getNowVolume());
            }else {
                mAudioRel.setVisibility(View.GONE);
            }
        }else {
            mAudioLl.setVisibility(View.GONE);
        }
        if (nvrChannelInfo.isHasPirControl()){
            mPirLl.setVisibility(View.VISIBLE);
            mLightSwitch.setChecked(nvrChannelInfo.isLightOpen());
            mLightAlarmSwitch.setChecked(nvrChannelInfo.isLightAlarm());
            mRightLightSwitch.setChecked(nvrChannelInfo.isRightEnable());
            mLeftLightSwitch.setChecked(nvrChannelInfo.isLeftEnable());
            // now_sensitity runs from 1 to 3 and maps to labels 0 to 2; any other value, for
            // example 5 (index 4), shows the first label.
            int sensityId = nvrChannelInfo.getNowSensitity() - 1;
            if (sensityId >= 0 && sensityId <= 2){
                mSensitityName.setText(""+sensitityId[sensityId]);
            }else {
                mSensitityName.setText(""+sensitityId[0]);
            }
            mLightDuring.setText(nvrChannelInfo.getLightNowDuring()+"/"+nvrChannelInfo.getLightMaxDuring());
            mLightSeekbar.setMax(nvrChannelInfo.getLightMaxDuring());
            mLightSeekbar.setProgress(nvrChannelInfo.getLightNowDuring());
        }else {
            mPirLl.setVisibility(View.GONE);
        }
        // A restart flag here closes the screen. Otherwise the version row and the advanced
        // section are shown, and the update marker appears only when check status is 1.
        if (nvrChannelInfo.isHasOnliveUpdate()){
            if (nvrChannelInfo.ismChannelRestart()){
                finish();
                return;
            }
            if (downloadPopup != null &&
                    downloadPopup.isShowing() &&!isShowTipLog){
                // Status 1 means the download is running. Each reply updates the bar and asks
                // again a second later, which forms a one-second polling loop until 100 or
                // another status.
                if (nvrChannelInfo.getDownUpdatefileStatus() == 1){
                    // The bar is set from the device's progress value; at 100 a toast appears, the
                    // popup closes and the screen finishes, which ends the polling.
                    downloadPopup.setProgress(nvrChannelInfo.getProgressBar());
                    if (nvrChannelInfo.getProgressBar() == 100){
                        ToastUtils.ToastMessage(ChannelDetailActivity.this, getString(R.string.version_update));
                        downloadPopup.dismiss();
                        finish();
                        return;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestChannelInfo(channelID);
                        }
                    }, 1000);
                }else if (nvrChannelInfo.getDownUpdatefileStatus() == 0) {
                    // Status 0 closes the popup without a message; any other status closes it and
                    // shows an error toast.
                    downloadPopup.dismiss();
                }else {
                    downloadPopup.dismiss();
                    ToastUtils.ToastMessage(ChannelDetailActivity.this, getString(R.string.version_error));
                }
            }
            mChannelVersion.setText(nvrChannelInfo.getCurVersion());
            mAdvancedSettingLinear.setVisibility(View.VISIBLE);
            if(nvrChannelInfo.getCheckStatus() == 1){
                mUpdateImage.setVisibility(View.VISIBLE);
            }else {
                mUpdateImage.setVisibility(View.GONE);
            }
        }else {
            mAdvancedSettingLinear.setVisibility(View.GONE);
        }
    }

    /**
     * clickSmartTime tells setTime which schedule is edited. isDeviceOn records the onResume
     * check. serviceTips gates the cloud service page. isSmart, taken from the cached native info,
     * decides between requesting channel data from the device and updating only local data.
     */
    private boolean clickSmartTime = false, isDeviceOn = false, serviceTips = false, isSmart = false;
    @Override
    public void onBackPressed() {
        // Posts the device info on EventBus before leaving, as the title back button does, so
        // changes made here reach whoever listens for EqupInfo.
        EventBus.getDefault().post(info);
        super.onBackPressed();
    }
}
