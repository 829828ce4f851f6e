/*
 * Shows the settings of one camera device, passed in as the "equpInfo" extra, and lets the user
 * change them: its name and group, sharing, motion-alarm schedules, push images, stream coding,
 * storage, replay options, firmware update, factory reset, restart and unbinding. Each user action
 * builds a JSON payload and calls BitdogInterface.exec with a command number. Replies arrive later
 * as Result events in getTheResult, which switches on the command number and, for 1002 set
 * replies, on setDeviceType to decide which part of the screen to refresh. The handlers share
 * state through deviceNativeInfo (the last parameters read from the device), streamPosition,
 * weekDay, the popup owner in type, and the bit flags in canCloseDialog. info must be set by
 * initData before onResume runs, and most setting controls expect a successful 1001 reply to have
 * filled deviceNativeInfo first.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.apptools.log.KLog;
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
import com.fenlenia.lsplat.bitdog.widget.pop.LoginOutPop;
import com.fenlenia.lsplat.btv.player.bean.DeviceNativeInfo;
import com.fenlenia.lsplat.btv.player.bean.DeviceStream;
import com.fenlenia.lsplat.btv.player.bean.FrameRate;
import com.fenlenia.lsplat.btv.player.bean.Motdata;
import com.fenlenia.lsplat.btv.player.bean.Smartdata;
import com.fenlenia.lsplat.btv.player.bean.StreamEnable;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Member;
import com.fenlenia.lsplat.work.mode.event.MemberList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备详情
 *
 */
public class IpcDeviceDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bit flags OR-ed into canCloseDialog by the two event subscribers. Each handler dismisses the
     * progress dialog only after it sees the other handler's bit, so the two values must stay
     * distinct powers of two (2 and 4).
     */
    private static final int REQUEST_DEVICE_INFO = 0X2;
    private static final int REQUEST_SHARE_LIST = 0x4;
    /**
     * Request codes for startActivityForResult. onActivityResult compares against these, so each
     * one must stay unique among the codes this activity uses.
     */
    private static final int CHANGE_DEVICE_GROUP_REQUEST = 24 * 11 + 19;
    private static final int CHANGE_DEVICE_CHANNEL_REQUEST = 24 * 50 + 15;
    /**
     * The three possible states of the requestDeviceInfo field. The field starts at DEFAULT,
     * onResume turns DEFAULT into NO, and getTheResult sets HAS when a reply carries no motion
     * data, so the next onResume asks for the parameters again.
     */
    private static final int DEFAULT_DEVICE_INFO = 24 * 18 + 15;
    private static final int NO_DEVICE_INFO = 24 * 23 + 16;
    private static final int HAS_DEVICE_INFO = 24 * 18 + 4;
    /**
     * Values stored in setDeviceType just before a 1002 set command is sent. getTheResult reads
     * the value to choose which views to refresh and then resets it to -1. SET_TIME and
     * POP_CODE_FORMAT_SHOW are both 0x0A, but they are compared against different variables, so
     * they do not clash.
     */
    private static final int SET_TIME = 0X0A;
    private static final int SET_ALARM = 0X0B;
    private static final int SET_CODE_STREAM=0x0c;
    private static final int SET_CODE_ENABLE = 0X0D;
    private static final int SET_CARD_FORMAT = 0X0E;
    private static final int SET_PUSH_IMAGE = 0X14;
    /**
     * Holds the state set by the constants above. It shares its name with the requestDeviceInfo()
     * method, which sends the request.
     */
    private int requestDeviceInfo = DEFAULT_DEVICE_INFO;
    private int setDeviceType;
    /**
     * Flags passed to showAccountPop. FACTORY_RESET, RESTART_DEVICE and CARD_FORMAT are forwarded
     * to factoryReset, which chooses the JSON key from them. CKECK_PWD instead makes the popup
     * send command 2036 with the typed credentials.
     */
    private static final int FACTORY_RESET = 0;
    /**
     * Popup kinds for showCodingFormatPop, which uses them to pick the popup title and the action
     * taken on selection. setCodingParameters uses them to pick the JSON keys to send.
     */
    private static final int POP_CODE_FORMAT_SHOW = 0X0a;
    private static final int POP_CODE_TYPE_SHOW = 0x0b;
    private static final int POP_REPLAY_CODE_TYPE_SHOW = 0x0e;
    private static final int POP_REPLAY_VIDEO_TYPE_SHOW = 0x0f;

    private static final int POP_RESOLUTION_SHOW = 0x0c;
    private static final int POP_QUALITY_SHOW = 0x0d;
    private static final int POP_PUSH_TIME_INDEX = 0x10;
    private static final int POP_FACE_MODE_SHOW = 0x11;
    private static final int RESTART_DEVICE = 0X01;
    private static final int CARD_FORMAT = 0X02;
    private static final int CKECK_PWD = 0X03;
    /**
     * Last parameter set read from the device. A successful 1001 reply replaces it, and so does a
     * non-null DeviceNativeInfo event. 1002 replies merge only selected parts into it.
     */
    private DeviceNativeInfo deviceNativeInfo;
    private TitleView mTitle;
    private TextView mDeviceType;
    private TextView mSerialNumber;
    private TextView mDeviceStatus;
    private ImageView mDeviceStatusImg;
    private TextView mDeviceName;
    private LinearLayout mDeviceNameRelay;
    private TextView mDeviceGroup;
    private LinearLayout mGroupRelay;
    private View mDeviceShareView;
    private TextView mDeviceShare;
    private RelativeLayout mDeviceShareRelay;
    private SwitchButton mAlarmSwitch;
    private LinearLayout mDeviceInfoLl;
    private TextView mAlarmWeekTv;
    private RelativeLayout mAlarmWeekSelect;
    private LinearLayout mAlarmWeekLl;
    private SwitchButton mSmartAlarm;
    private TextView mSmartAlarmWeekTv;
    private RelativeLayout mSmartAlarmWeekSelect;
    private LinearLayout mSmartAlarmLl;
    private TextView mStorageTotal;
    private LinearLayout mStorageTotalRelay;
    private RelativeLayout mCardFormat;
    private LinearLayout mStorageSettingLinear;
    private RelativeLayout mServicePrivilege;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout mCloudVideo;
    private RelativeLayout mFactoryReset;
    private RelativeLayout mRestartDevice;
    private LinearLayout mAdvancedSettingLinear;
    private LinearLayout mPlaybackDownLinear;
    private LinearLayout playback_coding_linear;
    private TextView code_stream_tv;
    private LinearLayout playback_type_linear;
    private TextView playback_type_choose_tv;
    private LinearLayout mServiceLinear;
    private LinearLayout mAiFaceAttrToDeviceLl;

    private LinearLayout mAllCodingLinear;
    //编码格式
    private RelativeLayout encoding_format_rel;
    private TextView encoding_format_id;

    //编码类型是否启用
    private LinearLayout h264_ll;
    private TextView h264_check_tv;
    private SwitchButton h264_switch;
    private RelativeLayout coding_type_rel;
    private TextView h264_type_tv;
    //分辨率
    private LinearLayout resolution_rel;
    private TextView resolution_tv;
    //视频画质
    private LinearLayout graphics_quality_rel;
    private TextView graphics_quality_tv;
    //帧率
    private SeekBar rate_seekbar;
    private TextView rate_tv;
    private LinearLayout mDevicePushImage;
    private SwitchButton mPushSwitch;
    private LinearLayout mUpdateDevice;
    private TextView mDeviceVersion;
    private RelativeLayout mOldPush;
    private LinearLayout mNewPush;
    private TextView mPushTime;
    private LinearLayout mAlarmAreaLl;
    private LinearLayout mAiSetting;
    private TextView mCurrentModeTx;
    private LinearLayout mAiFaceLl;

    private SeekBar mAlarmSeekbar;
    private RelativeLayout mAlarmSensitivityRl;
    private RelativeLayout mSimpleRestartDevice;
    /**
     * Frame rate last chosen on rate_seekbar, never below 1. It is sent when the user lifts their
     * finger.
     */
    private int seekBarProgress = 0;
    /**
     * Bit set made from REQUEST_DEVICE_INFO and REQUEST_SHARE_LIST. It records which of the two
     * event replies has already arrived.
     */
    private int canCloseDialog = 0;
    /**
     * Device record taken from the launching intent. It is required: initData finishes the
     * activity when it is missing.
     */
    private EqupInfo info;
    private String newDevicename;
    /**
     * Popup that currently owns the shared sure and cancel clicks in onClick: 1 is the unbind
     * popup, 2 is the rename popup and 4 is the time picker.
     */
    private int type;
    private LoginOutPop unBindPop;
    private EditPopup editPopup;
    private DoubleDatePickerPopup timePop;
    /**
     * Index of the alarm time slot being edited in the time picker. setTime writes into this slot.
     */
    private int schedulId;
    private ChannelSelectPopup channelSelectPopup;
    /**
     * Kind of list shown by showChannelPop: 2 is the week day list and 4 is the push interval
     * list.
     */
    private int selectType;
    private ChannelSelectPopup codeFormatPop;
    private List<Member> members;

    /**
     * Index of the stream shown in the coding section. It is chosen in the encoding-format popup
     * and indexes both codeFormatId and the device's stream list.
     */
    private int streamPosition = 0;
    private DeviceStream deviceStream;
    private StreamEnable enable;
    private int code_type;
    /**
     * Selections remembered when a replay command is sent, so the 4007 and 4008 result handlers
     * can update the labels and info.
     */
    private int replayCodeId;
    private int replayVideoTypeId;
    /**
     * Label arrays loaded from resources in initData. The code indexes them with positions that
     * come from the device or from popups.
     */
    private String[] codeFormatId;
    private String[] replayCodeFormatId;
    private String[] qualityId;
    private String[] weeksId;
    private List<String> codingType = new ArrayList<>();
    private String[] replayVideos;
    private List<String> replayVideoTypes = new ArrayList<>();


    private AlarmTimeSelectAdapter alarmAdapter;
    private RecyclerView alarm_time_select_recy;
    private List<Motdata> motdataList;
    /**
     * Index of the week day whose alarm slots are shown. It indexes both weeks and the motion data
     * list, starts at today's value in initRecycleView, and changes when the user picks a day.
     */
    private int weekDay;
    private List<String> weeks = new ArrayList<>();
    private List<Motdata.AlarmTime> alarmTime1;
    private List<Smartdata.SmartTime> alarmTime2;
    /**
     * True when the time picker edits a smart-alarm slot and false when it edits a motion-alarm
     * slot. setTime uses it to choose which list to change and send.
     */
    private boolean clickSmartTime;
    //用于记录设备当前是否在线
    private boolean isDeviceOn = false;
    //刚进入页面加载的mtoData用于控制开关的显示关闭
    private boolean hasMotData = false;
    private AccountPopup accountPopup;
    private DownloadPopup downloadPopup;
    /**
     * Stream lists read from deviceNativeInfo, for the encoding-format popup and for the 1001
     * reply handler.
     */
    private List<DeviceStream> stream;
    private List<DeviceStream> deviceStreams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because showContent, called from initData, writes
        // into the views that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_device_detail);
        initView();
        initData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Looks up every view once and keeps it in a field. The click, refresh and list handlers
        // set up below all work on these fields.
        mTitle = (TitleView) findViewById(R.id.device_detail_title);
        mDeviceType = (TextView) findViewById(R.id.device_type);
        mSerialNumber = (TextView) findViewById(R.id.serial_number);
        mDeviceStatus = (TextView) findViewById(R.id.device_status);
        mDeviceStatusImg = (ImageView) findViewById(R.id.device_status_img);
        mDeviceName = (TextView) findViewById(R.id.device_name);
        mDeviceNameRelay = (LinearLayout) findViewById(R.id.device_name_relay);
        mDeviceGroup = (TextView) findViewById(R.id.device_group);
        mGroupRelay = (LinearLayout) findViewById(R.id.group_relay);
        mDeviceShareView = findViewById(R.id.device_share_view);
        mDeviceShare = (TextView) findViewById(R.id.device_share);
        mDeviceShareRelay = (RelativeLayout) findViewById(R.id.device_share_relay);
        mAlarmSwitch = (SwitchButton) findViewById(R.id.alarm_switch);
        mDeviceInfoLl = (LinearLayout) findViewById(R.id.device_info_ll);
        mAlarmWeekTv = (TextView) findViewById(R.id.alarm_week_tv);
        mAlarmWeekSelect = (RelativeLayout) findViewById(R.id.alarm_week_select);
        mAlarmWeekLl = (LinearLayout) findViewById(R.id.alarm_week_ll);
        mSmartAlarm = (SwitchButton) findViewById(R.id.smart_alarm);
        mSmartAlarmWeekTv = (TextView) findViewById(R.id.smart_alarm_week_tv);
        mSmartAlarmWeekSelect = (RelativeLayout) findViewById(R.id.smart_alarm_week_select);
        mSmartAlarmLl = (LinearLayout) findViewById(R.id.smart_alarm_ll);
        mStorageTotal = (TextView) findViewById(R.id.storage_total);
        mStorageTotalRelay = (LinearLayout) findViewById(R.id.storage_total_relay);
        mCardFormat = (RelativeLayout) findViewById(R.id.card_format);
        mStorageSettingLinear = (LinearLayout) findViewById(R.id.storage_setting_linear);
        mServicePrivilege = (RelativeLayout) findViewById(R.id.service_privilege);
        mCloudVideo = (RelativeLayout) findViewById(R.id.cloud_video);
        mServiceLinear = (LinearLayout) findViewById(R.id.service_linear);
        mFactoryReset = (RelativeLayout) findViewById(R.id.factory_reset);
        mRestartDevice = (RelativeLayout) findViewById(R.id.restart_device);
        mAdvancedSettingLinear = (LinearLayout) findViewById(R.id.advanced_setting_linear);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.device_info_refresh);
        playback_coding_linear = (LinearLayout) findViewById(R.id.playback_coding_linear);
        code_stream_tv = (TextView) findViewById(R.id.code_stream_tv);
        playback_type_linear = (LinearLayout) findViewById(R.id.playback_type_linear);
        playback_type_choose_tv = (TextView) findViewById(R.id.playback_type_choose_tv);

        mAiFaceAttrToDeviceLl = (LinearLayout) findViewById(R.id.ai_face_attr_to_device_ll);

        mAllCodingLinear = (LinearLayout) findViewById(R.id.coding_linear);
        encoding_format_rel = (RelativeLayout) findViewById(R.id.encoding_format_rel);
        encoding_format_id = (TextView) findViewById(R.id.encoding_format_id);
        h264_ll = (LinearLayout) findViewById(R.id.h264_ll);
        h264_check_tv = (TextView) findViewById(R.id.h264_check_tv);
        h264_switch = (SwitchButton) findViewById(R.id.h264_switch);
        coding_type_rel = (RelativeLayout) findViewById(R.id.coding_type_rel);
        h264_type_tv = (TextView) findViewById(R.id.h264_type_tv);//视频编码格式
        resolution_rel = (LinearLayout) findViewById(R.id.resolution_rel);
        resolution_tv = (TextView) findViewById(R.id.resolution_tv);
        graphics_quality_rel = (LinearLayout) findViewById(R.id.graphics_quality_rel);
        graphics_quality_tv = (TextView) findViewById(R.id.graphics_quality_tv);
        rate_seekbar = (SeekBar) findViewById(R.id.rate_seekbar);
        rate_tv = (TextView) findViewById(R.id.rate_tv);
        mDevicePushImage = (LinearLayout) findViewById(R.id.device_push_image);
        mPushSwitch = (SwitchButton) findViewById(R.id.push_switch);
        mUpdateDevice = (LinearLayout) findViewById(R.id.update_device);
        mDeviceVersion = (TextView) findViewById(R.id.device_version);
        mPushTime = (TextView) findViewById(R.id.push_time);
        mOldPush = (RelativeLayout) findViewById(R.id.old_push);
        mNewPush = (LinearLayout) findViewById(R.id.new_push);
        mAlarmAreaLl = (LinearLayout) findViewById(R.id.alarm_area_ll);
        mCurrentModeTx = (TextView) findViewById(R.id.current_mode_tx);
        mAiFaceLl = (LinearLayout) findViewById(R.id.ai_face_ll);
        mAiSetting = (LinearLayout) findViewById(R.id.ai_setting);
        mAlarmSeekbar = (SeekBar) findViewById(R.id.alarm_seekbar);
        mAlarmSensitivityRl = (RelativeLayout) findViewById(R.id.alarm_sensitivity_rl);
        mSimpleRestartDevice = (RelativeLayout) findViewById(R.id.simple_restart_device);
        mPlaybackDownLinear = (LinearLayout) findViewById(R.id.playback_down_linear);

        // All of these rows are routed to this activity's onClick, which tells them apart by view
        // id.
        encoding_format_rel.setOnClickListener(this);
        coding_type_rel.setOnClickListener(this);
        resolution_rel.setOnClickListener(this);
        graphics_quality_rel.setOnClickListener(this);
        mDeviceNameRelay.setOnClickListener(this);
        mGroupRelay.setOnClickListener(this);
        mDeviceShareRelay.setOnClickListener(this);
        mAlarmWeekSelect.setOnClickListener(this);
        mSmartAlarm.setOnClickListener(this);
        mSmartAlarmWeekSelect.setOnClickListener(this);
        mCardFormat.setOnClickListener(this);
        mServicePrivilege.setOnClickListener(this);
        mCloudVideo.setOnClickListener(this);
        mFactoryReset.setOnClickListener(this);
        mRestartDevice.setOnClickListener(this);
        playback_coding_linear.setOnClickListener(this);
        playback_type_linear.setOnClickListener(this);
        mUpdateDevice.setOnClickListener(this);
        mNewPush.setOnClickListener(this);
        mAlarmAreaLl.setOnClickListener(this);
        mAiFaceLl.setOnClickListener(this);
        mAiFaceAttrToDeviceLl.setOnClickListener(this);
        mSimpleRestartDevice.setOnClickListener(this);
        mPlaybackDownLinear.setOnClickListener(this);

        // The left title button closes the screen. The right one opens the unbind confirmation.
        mTitle.setTitle(getString(R.string.device_detail));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTitleRightText(getString(R.string.delete));
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除
                showUnBindPop();
            }
        });
        // Besides setting up the alarm list, this also sets weekDay to today, which later code
        // uses as an index.
        initRecycleView();

        // Moves the refresh spinner down by 24dp, converted to pixels with the display density.
        // For example, at density 3 this is 72 pixels.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh sends cmd_get_param again. The 1001 branch of getTheResult stops
                // the spinner when the reply arrives.
                requestDeviceInfo();
            }
        });
        mAlarmSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Reads the device record from the intent. The return after finish keeps the label arrays
        // and showContent from running without info.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("equpInfo")) {
            info = (EqupInfo) intent.getSerializableExtra("equpInfo");
        }
        KLog.getInstance().d("requestDeviceInfo---info----%s",info).print();
        if (info == null) {
            finish();
            return;
        }
        // The label lists must be filled before showContent, which indexes codingType and
        // replayVideoTypes at once. codingType is built from the replay code-format array, not
        // from codeFormatId.
        codeFormatId = getResources().getStringArray(R.array.codeformat_array);
        replayCodeFormatId=getResources().getStringArray(R.array.replay_codeformat_array);
        qualityId = getResources().getStringArray(R.array.quality_array);
        weeksId = getResources().getStringArray(R.array.week_array);
        weeks.addAll(Arrays.asList(weeksId));
        replayVideos=getResources().getStringArray(R.array.replay_video_type_array);
        replayVideoTypes.addAll(Arrays.asList(replayVideos));
        codingType.addAll(Arrays.asList(replayCodeFormatId));
        showContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Devices whose category id is "1" get a read-only view: the third child of each replay
        // row is hidden, the replay rows and refresh are disabled, and no request is sent. All
        // other devices show the share row and request their parameters.
        if (!info.getCateId().equals("1")) {
            showShare();
            // Pull to refresh is enabled only for online devices. On the first resume the state
            // moves from DEFAULT to NO and a request is sent; a resume in HAS state requests
            // again; in any other state only the device-info bit is set.
            if (isDeviceOn) {
                swipeRefreshLayout.setEnabled(true);
                if (requestDeviceInfo == DEFAULT_DEVICE_INFO || requestDeviceInfo == HAS_DEVICE_INFO) {
                    if (requestDeviceInfo == DEFAULT_DEVICE_INFO) {
                        requestDeviceInfo = NO_DEVICE_INFO;
                    }
                    requestDeviceInfo();
                } else {
                    canCloseDialog |= REQUEST_DEVICE_INFO;
                }
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
            // Whenever the device id is present, this sends command 2033 with the id, shows the
            // spinner and requests the parameters.
            String eqoipd = info.getEqupId();
            if (eqoipd != null) {
                BitdogInterface.getInstance().exec(2033, String.format("{\"device_id\":\"%s\"}", eqoipd), 1);
                swipeRefreshLayout.setRefreshing(true);
                requestDeviceInfo();
            }
        } else {
            playback_coding_linear.getChildAt(2).setVisibility(View.GONE);
            playback_type_linear.getChildAt(2).setVisibility(View.GONE);
            playback_type_linear.setClickable(false);
            playback_coding_linear.setClickable(false);
            swipeRefreshLayout.setClickable(false);
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Sends command 1001 with cmd_get_param, the device id and the local user and password from
     * info. The values are inserted with %s, so they are put into the JSON as they are. The reply
     * is handled in the 1001 branch of getTheResult.
     */
    private void requestDeviceInfo() {
        BitdogInterface.getInstance().exec(1001, String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\"}", "cmd_get_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd()), 1);

    }

    /**
     * Turns motion detection on or off with a 1002 set. exec returns at once: a result of 0 only
     * means the command was accepted, and the progress dialog then waits for the Result event. The
     * caller sets setDeviceType to SET_ALARM first, so the reply refreshes the alarm views.
     */
    private void setDeviceSetting(boolean flag) {
        if (BitdogInterface.getInstance().exec(1002, String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\",\"motDetOn\":%s}", "cmd_set_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd(), flag), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }
    /**
     * Same pattern as setDeviceSetting, with the push_image key. The caller sets SET_PUSH_IMAGE,
     * so the reply updates mPushSwitch.
     */
    private void setPushImageSetting(boolean flag) {
        if (BitdogInterface.getInstance().exec(1002, String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\",\"push_image\":%s}", "cmd_set_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd(), flag), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }


    /**
     * 修改设备名称
     */
    private void changeDeviceName(String newDevicename) {
        // JSONObject.quote escapes the name typed by the user, so quotes inside it do not break
        // the JSON. For example, a"b is sent as "a\"b". The 2030 reply then shows newDevicename.
        if (BitdogInterface.getInstance().exec(2030, String.format("{\"device_id\":\"%s\",\"device_name\":%s}", info.getEqupId(), JSONObject.quote(newDevicename)), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    private void unBindDevice() {
        // Sends command 2031 with the device id. A successful 2031 reply closes the screen.
        if (BitdogInterface.getInstance().exec(2031, String.format("{\"device_id\":\"%s\"}", info.getEqupId()), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Receives every command reply on the main thread and branches on the command number. The
     * device-info bit is set for each reply, including a null one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTheResult(Result result) {
        canCloseDialog |= REQUEST_DEVICE_INFO;
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("requestDeviceInfo---result----%s",result).print();
        // Reply to the credential check sent from the CKECK_PWD popup. On success the screen
        // closes after a toast; on failure handleError gets the code, command and payload.
        if (result.getCmd() == 2036) {
            KLog.getInstance().e("PreviewFragment----changeDvicePwd--result--- %s",result).print();
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.action_success));
                finish();
            } else {
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        } else if (result.getCmd() == 1001) {
            // On a successful parameter read the result replaces deviceNativeInfo, and the backup
            // row is hidden. The update row shows the current version when an update is reported.
            swipeRefreshLayout.setRefreshing(false);
            if (result.getExecResult() == 0) {
                KLog.getInstance().d("REQUEST_DEVICE---result----%s",result).print();
                deviceNativeInfo = (DeviceNativeInfo) result.getObj();
                if (deviceNativeInfo != null) {
                    mPlaybackDownLinear.setVisibility(View.GONE);
                    if (deviceNativeInfo.isHasDeviceUpdate()) {
                        mUpdateDevice.setVisibility(View.VISIBLE);
                        mDeviceVersion.setText(deviceNativeInfo.getCurrentVersion());
                        // Check status 1 shows the update marker, which onClick later checks to
                        // decide whether to offer the download. Status 2 shows a tip and closes
                        // the screen.
                        if (deviceNativeInfo.getCheckStatus() == 1) {
                            findViewById(R.id.update_image).setVisibility(View.VISIBLE);
                        } else if (deviceNativeInfo.getCheckStatus() == 2) {
                            findViewById(R.id.update_image).setVisibility(View.GONE);
                            ToastUtils.ToastMessage(this, getString(R.string.update_tip));
                            finish();
                            return;
                        } else {
                            findViewById(R.id.update_image).setVisibility(View.GONE);
                        }
                    } else {
                        mUpdateDevice.setVisibility(View.GONE);
                    }
                    motdataList = deviceNativeInfo.getMotdata();
                    KLog.getInstance().d("requestDeviceInfo---motdataList----%s",motdataList).print();
                    // With no motion data, only the support-dependent rows are refreshed and the
                    // state becomes HAS, so the next onResume requests again. The storage and
                    // coding sections stay hidden in this case.
                    if (motdataList == null || motdataList.size() <= 0) {
                        //没有mtodata数据，标记为下次onResume时重新请求
                        requestDeviceInfo = HAS_DEVICE_INFO;
                        updateDevicedata(deviceNativeInfo);
                    } else {
                        // With motion data present, the alarm list, the storage summary
                        // (available/total) and, when the device reports streams, the coding
                        // section are all filled in.
                        hasMotData = true;
                        updateDevicedata(deviceNativeInfo);
                        loadingMotdata();
                        refreshOther(false);
                        deviceStreams = deviceNativeInfo.getStream();
                        if (deviceStreams == null || deviceStreams.size() == 0) {
                            return;
                        }
                        showCodingParams();
                    }
                }
            } else if (result.getExecResult() == 402) {
                showAccountPop(CKECK_PWD);
            } else if (result.getExecResult() == 401||result.getExecResult() ==442) {
                NativeMediaPlayer.JniDeleteDevSession(info.getEqupId());
            } else if (result.getExecResult() == -1) {
                ToastUtils.ToastMessage(this, getString(R.string.request_device_info_failed));
            }else if (result.getExecResult() == -14040) {
                finish();
            }

        } else if (result.getCmd() == 1002) {
            // Replies to 1002 set commands. A null payload ends handling with the progress dialog
            // still shown.
            if (result.getExecResult() == 0) {
                KLog.getInstance().d("SETTING_DEVICE---result----%s",result).print();
                DeviceNativeInfo deviceInfo = (DeviceNativeInfo) result.getObj();
                if (deviceInfo == null) {
                    return;
                }
                // A restart reply hands over to deviceRestartEnd, whose timer later dismisses the
                // dialog and closes the screen.
                if (deviceInfo.isReStart()) {
                    deviceRestartEnd();
                    return;
                }


                dismissProgressDialog();

                // The update row is evaluated again from the stored deviceNativeInfo, not from
                // this reply, with the same status rules as in the 1001 branch.
                if (deviceNativeInfo.isHasDeviceUpdate()) {
                    mUpdateDevice.setVisibility(View.VISIBLE);
                    mDeviceVersion.setText(deviceNativeInfo.getCurrentVersion());
                    if (deviceNativeInfo.getCheckStatus() == 1) {
                        findViewById(R.id.update_image).setVisibility(View.VISIBLE);
                    } else if (deviceNativeInfo.getCheckStatus() == 2) {
                        findViewById(R.id.update_image).setVisibility(View.GONE);
                        ToastUtils.ToastMessage(this, getString(R.string.update_tip));
                        finish();
                        return;
                    } else {
                        findViewById(R.id.update_image).setVisibility(View.GONE);
                    }
                } else {
                    mUpdateDevice.setVisibility(View.GONE);
                }

                // Time-slot reply: the device's motion data replaces the stored copy, and the list
                // shows the slots for weekDay again.
                if (setDeviceType == SET_TIME) {
                    setDeviceType = -1;
                    if (deviceInfo.getMotdata() != null && deviceInfo.getMotdata().size() > 0) {
                        deviceNativeInfo.setMotdata(deviceInfo.getMotdata());
                        List<Motdata.AlarmTime> time = deviceNativeInfo.getMotdata().get(weekDay).getTime();
                        alarmAdapter.setData(time);
                    }
                } else if (setDeviceType == SET_ALARM) {
                    setDeviceType = -1;
                    if (deviceInfo.getMotdata() != null && deviceInfo.getMotdata().size() > 0) {
                        deviceNativeInfo.setMotdata(deviceInfo.getMotdata());
                    }
                    deviceNativeInfo.setMotDetOn(deviceInfo.isMotDetOn());
                    if (deviceNativeInfo.isMotDetOn()) {
                        mAlarmSwitch.setChecked(true);
                        if (hasMotData) {
                            mAlarmWeekTv.setText(weeks.get(weekDay));
                            mAlarmWeekLl.setVisibility(View.VISIBLE);
                            List<Motdata.AlarmTime> time = deviceNativeInfo.getMotdata().get(weekDay).getTime();
                            alarmAdapter.setData(time);
                            showCodingParams();
                        } else {
                            mAlarmWeekLl.setVisibility(View.GONE);
                        }
                    } else {
                        mAlarmSwitch.setChecked(false);
                        mAlarmWeekLl.setVisibility(View.GONE);
                    }
                } else if (setDeviceType == SET_CODE_STREAM) {

                    setDeviceType = -1;
                    List<Motdata.AlarmTime> time = deviceNativeInfo.getMotdata().get(weekDay).getTime();
                    alarmAdapter.setData(time);
                    if (deviceInfo.getStream() != null && deviceInfo.getStream().size() > 0) {
                        deviceNativeInfo.setStream(deviceInfo.getStream());
                    }
                    showCodingParams();
                } else if (setDeviceType == SET_CODE_ENABLE) {
                    setDeviceType = -1;
                    List<Motdata.AlarmTime> time = deviceNativeInfo.getMotdata().get(weekDay).getTime();
                    alarmAdapter.setData(time);
                    if (deviceInfo.getEnable() != null) {
                        deviceNativeInfo.setEnable(deviceInfo.getEnable());
                    }

                    if (deviceInfo.getStream() != null && deviceInfo.getStream().size() > 0) {
                        deviceNativeInfo.setStream(deviceInfo.getStream());
                    }

                    showCodingParams();
                } else if (setDeviceType == SET_CARD_FORMAT) {
                    setDeviceType = -1;

                    refreshOther(true);


                } else if (setDeviceType == SET_PUSH_IMAGE) {
                    setDeviceType = -1;

                    if (deviceInfo != null && deviceInfo.isPushImage()) {
                        mPushSwitch.setChecked(true);
                    } else {
                        mPushSwitch.setChecked(false);
                    }
                }
                // Every 1002 reply that carries face modes updates the mode list and the current
                // mode, then re-runs updateDevicedata so the AI row shows the new mode.
                if (deviceInfo.getFaceModes() != null) {
                        deviceNativeInfo.setFaceModes(deviceInfo.getFaceModes());
                        deviceNativeInfo.setCurrentFaceMode(deviceInfo.getCurrentFaceMode());
                        updateDevicedata(deviceNativeInfo);

                }


            } else {
                // A failed set with -14040 closes the screen. Any other failure code goes to
                // handleError.
                if(result.getExecResult() == -14040){
                    finish();
                    return;
                }
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }

        } else if (result.getCmd() == 2031) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                finish();
            } else {
              handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        } else if (result.getCmd() == 2030) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceName.setText(newDevicename);
                    }
                }, 3);
            } else {
              handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        } else if (result.getCmd() == 4007) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        code_stream_tv.setText(codingType.get(replayCodeId));
                        info.setReplay_data_rate(replayCodeId);
                    }
                }, 3);
            } else {
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        } else if (result.getCmd() == 4008) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (replayVideoTypeId == 0) {
                            playback_type_choose_tv.setText(replayVideoTypes.get(0));
                        } else {
                            playback_type_choose_tv.setText(replayVideoTypes.get(1));
                        }
                        info.setReplay_video_type(replayVideoTypeId + 1);

                    }
                }, 3);
            } else {
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }
        // The dialog is dismissed here only after the share-list reply has also arrived.
        if ((canCloseDialog&REQUEST_SHARE_LIST)!=0) {
            dismissProgressDialog();
        }
    }

    /**
     * Shows the TF card storage as used/total in gigabytes. With flag false it shows available
     * over total, for example 10G/32G. With flag true (after a format) both values are the total,
     * for example 32G/32G. It also reveals the advanced and storage sections.
     */
    private void refreshOther(boolean flag) {
        String total = deviceNativeInfo.getTfCardTotalCap() + "G";
        String remain = deviceNativeInfo.getTfCardAvlCap() + "G";
        String used = flag ? total : remain;
        mStorageTotal.setText(used + "/" + total);
        mAdvancedSettingLinear.setVisibility(View.VISIBLE);
        mStorageSettingLinear.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the week day label and that day's motion slots only while the alarm switch is on. It
     * reads motion data at index weekDay, so the list must have an entry for that day.
     */
    private void loadingMotdata() {
        if (mAlarmSwitch.isChecked()) {
            mAlarmWeekTv.setText(weeks.get(weekDay));
            List<Motdata.AlarmTime> time = deviceNativeInfo.getMotdata().get(weekDay).getTime();
            if (time != null) {
                alarmAdapter.setData(time);
                mAlarmWeekLl.setVisibility(View.VISIBLE);
            }
        } else {
            mAlarmWeekLl.setVisibility(View.GONE);
        }
    }

    /**
     * Share-list reply, which has no thread mode set. The member count, or "0" for a null or empty
     * list, is shown through BitdogInterface.post. The dialog is dismissed only when the
     * device-info bit is already set.
     */
    @Subscribe
    public void getShareMember(MemberList list) {
        canCloseDialog |= REQUEST_SHARE_LIST;
        if (list == null) {

            if ((canCloseDialog&REQUEST_DEVICE_INFO)!=0) {
                dismissProgressDialog();
            }
            return;
        }
        if (list.getResultCode() == 0) {
            members = list.getMembers();
            final String str;
            if (members != null && members.size() > 0) {
                str = String.valueOf(members.size());
            } else {
                str = "0";
            }
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    mDeviceShare.setText(str);
                }
            }, 3);

        } else {
            handleError(list.getResultCode(),list.getCmd(),list.getErrMsg());
        }
        if ((canCloseDialog&REQUEST_DEVICE_INFO)!=0) {
            dismissProgressDialog();
        }
    }

    @Subscribe
    public void getDeviceNativeInfo(DeviceNativeInfo info) {
        if (info != null) {
            deviceNativeInfo = info;
        }
    }

    /**
     * Sets which rows are visible from the given info. Motion-detection support controls the
     * detection section and the alarm switch, and the area row appears only when area-alarm data
     * exists.
     */
    private void updateDevicedata(DeviceNativeInfo info) {
        if (info.isSupportMotDetOn()) {
            mDeviceInfoLl.setVisibility(View.VISIBLE);
            findViewById(R.id.detection_setting).setVisibility(View.VISIBLE);
            if (info.isMotDetOn()) {
                mAlarmSwitch.setChecked(true);
            } else {
                mAlarmSwitch.setChecked(false);
            }


            if (info.getAreaAlarm() != null) {
                mAlarmAreaLl.setVisibility(View.VISIBLE);
            } else {
                mAlarmAreaLl.setVisibility(View.GONE);
            }
        } else {
            mDeviceInfoLl.setVisibility(View.GONE);
            findViewById(R.id.detection_setting).setVisibility(View.GONE);
        }

        //AI人脸
        if (info.getFaceModes() != null) {
            mAiSetting.setVisibility(View.VISIBLE);
            mAiFaceLl.setVisibility(View.VISIBLE);
            mCurrentModeTx.setText(intReplaceStringFaseMode(info.getFaceModes().get(info.getCurrentFaceMode())));
            //智能属性传回类型
            if (info.getSmartDeviceType() == 2) {
                mAiFaceAttrToDeviceLl.setVisibility(View.VISIBLE);
            }

        }
        //推送图片
        if (info.isSupportPushImage() == 0) {
            mDevicePushImage.setVisibility(View.VISIBLE);
            mOldPush.setVisibility(View.VISIBLE);
            mNewPush.setVisibility(View.GONE);
            if (info.isPushImage()) {
                mPushSwitch.setChecked(true);
            } else {
                mPushSwitch.setChecked(false);
            }
        } else if (info.isSupportPushImage() == 1) {
            mDevicePushImage.setVisibility(View.VISIBLE);
            mOldPush.setVisibility(View.GONE);
            mNewPush.setVisibility(View.VISIBLE);
            ((TextView) mNewPush.getChildAt(0)).setText(getString(R.string.push_image) + "(min)");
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
     * Shows the share row and its divider. onResume calls this for devices whose category id is
     * not "1".
     */
    private void showShare() {
        mDeviceShareRelay.setVisibility(View.VISIBLE);
        mDeviceShareView.setVisibility(View.VISIBLE);
    }

    /****************************************** 一周选择 ***********************************************/
    private void initRecycleView() {
        // Sets up the alarm slot list inside the scroll view, with nested scrolling off and a
        // fixed size. weekDay is set to today's index here.
        alarm_time_select_recy = (RecyclerView) findViewById(R.id.alarm_time_select_recy);
        alarm_time_select_recy.setHasFixedSize(true);
        alarm_time_select_recy.setNestedScrollingEnabled(false);
        alarmAdapter = new AlarmTimeSelectAdapter(this);
        alarm_time_select_recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        alarm_time_select_recy.setAdapter(alarmAdapter);
        weekDay = DateToWeekUtil.DataToWeek();
        alarmAdapter.chooseTimeClickListener(new AlarmTimeSelectAdapter.SelectTimeClickListener() {
            @Override
            public void onItemClick(int position, int flag) {
                // Flag 1 means a motion slot was tapped and any other flag a smart slot. The
                // tapped slot's start and end open the time picker, and the position becomes
                // schedulId for setTime.
                if (flag == 0X01) {//点击了时间
                    clickSmartTime = false;
                    if (deviceNativeInfo.getMotdata() != null && deviceNativeInfo.getMotdata().size() > 0) {
                        alarmTime1 = deviceNativeInfo.getMotdata().get(weekDay).getTime();
                        if (alarmTime1 == null) {
                            return;
                        }
                        String start = alarmTime1.get(position).getMotst();
                        String end = alarmTime1.get(position).getMotet();
                        showTimePickerPop(start, end, position);
                    }
                } else {
                    clickSmartTime = true;
                    alarmTime2 = deviceNativeInfo.getSmartdata().get(weekDay).getTime();
                    if (alarmTime2 == null) {
                        return;
                    }
                    String start = alarmTime2.get(position).getSmartst();
                    String end = alarmTime2.get(position).getSmartet();
                    showTimePickerPop(start, end, position);
                }
            }
        });

    }


    /**
     * 显示设备相关信息
     */
    private void showContent() {
        // Fills the static rows from info. The device counts as online only when getIfOnLine is
        // "1", and isDeviceOn then gates refresh and the alarm switch.
        mDeviceType.setText(info.getDeviceDetatilTypeName());
        mSerialNumber.setText(info.getEqupId());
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
        // The cloud section appears only when cloud storage can be used. The cloud video row
        // appears only when it is also in use.
        if (!info.getCateId().equals("1")) {
            if ("1".equals(info.getCanUseCloudStorage())) {
                mServiceLinear.setVisibility(View.VISIBLE);
                if ("1".equals(info.getUseCloudStorage())) {
                    mCloudVideo.setVisibility(View.VISIBLE);
                    findViewById(R.id.service_line_view).setVisibility(View.VISIBLE);
                }
            }

        }
        //设置监听
        mAlarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (!isDeviceOn) {
                    ToastUtils.ToastMessage(IpcDeviceDetailActivity.this, getString(R.string.device_is_off));
                } else {
                    setDeviceType = SET_ALARM;
                    setDeviceSetting(isChecked);
                }


            }
        });
        mPushSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                setDeviceType = SET_PUSH_IMAGE;
                setPushImageSetting(isChecked);
            }
        });

        // The stored replay data rate is used directly as an index into codingType, so it must be
        // in range. A stored video type of 1 shows the first label, and any other value shows the
        // second.
        replayCodeId = info.getReplay_data_rate();
        KLog.getInstance().d("requestDeviceInfo---replayCodeId----%s",replayCodeId).print();
        code_stream_tv.setText(codingType.get(replayCodeId));//码流
        replayVideoTypeId = info.getReplay_video_type() ;
        KLog.getInstance().d("requestDeviceInfo---replayVideoTypeId----%s",replayVideoTypeId).print();
        if (replayVideoTypeId == 1) {
            playback_type_choose_tv.setText(replayVideoTypes.get(0));
        } else {
            playback_type_choose_tv.setText(replayVideoTypes.get(1));
        }
    }


    /**
     * Offers a firmware update with the new version as the title. It does nothing if the popup is
     * already showing. Confirming shows the dialog and sends device_update.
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
                showProgressDialog();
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


    @Override
    public void onClick(View v) {
        // Dispatches every registered click by view id. R.id.sure and R.id.cancel are shared by
        // several popups, and the type field decides which popup they belong to.
        int id = v.getId();
        if (id == R.id.device_name_relay) {
            //修改设备名称
            showEditPop();
        } else if (id == R.id.group_relay) {
            // Group editing is skipped for category "1". The current group name and device id go
            // to the editor, and onActivityResult handles the result.
            if (!info.getCateId().equals("1")) {
                Intent intent = new Intent(IpcDeviceDetailActivity.this, DeviceGroupEditActivity.class);
                intent.putExtra("check_type", 1);
                intent.putExtra("group_name", mDeviceGroup.getText());
                intent.putExtra("equip_id", info.getEqupId());
                startActivityForResult(intent, CHANGE_DEVICE_GROUP_REQUEST);
            }
        } else if (id == R.id.device_share_relay) {
            Action.startDeviceShareMemberActivity(this, info);
        } else if (id == R.id.alarm_week_select) {
            // Opens the week day list. A selection changes weekDay and reloads that day's slots.
            selectType = 0X02;
            showChannelPop(selectType, weeks);
        } else if (id == R.id.new_push) {
            // Builds the push interval labels, showing 0 as the close text. For example, [0, 5,
            // 10] becomes [close, "5", "10"]. The chosen position, not the minutes, is sent as
            // push_time_subscript.
            selectType = 0X04;
            List<String> list = new ArrayList<>();
            List<Integer> pushTimes = deviceNativeInfo.getPushTimes();
            for (int i = 0; i < pushTimes.size(); i++) {
                if (pushTimes.get(i) == 0) {
                    list.add(getString(R.string.close));
                } else {
                    list.add(pushTimes.get(i) + "");
                }
            }
            showChannelPop(selectType, list);
        } else if (id == R.id.card_format) {
            // Card format, factory reset and restart all go through the credential popup first.
            showAccountPop(CARD_FORMAT);
        } else if (id == R.id.service_privilege) {
            Action.startCloudDeviceActivity(this, info, 1);
        } else if (id == R.id.cloud_video) {
            Action.startCloudVideoActivity(this, info.getEqupId(),"1",null);
        } else if (id == R.id.factory_reset) {
            //恢复出厂设置
            showAccountPop(FACTORY_RESET);
        } else if (id == R.id.restart_device) {
            showAccountPop(RESTART_DEVICE);
        } else if (id == R.id.sure) {
            // Sure button. For type 1 it unbinds. For type 2 an empty name shows a toast and keeps
            // the popup open, and an unchanged name closes it without sending. For type 4 the
            // picker is closed and setTime validates and sends.
            if (type == 0X01) {

                unBindDevice();
                unBindPop.dismiss();
            } else if (type == 0X02) {
                newDevicename = editPopup.getEditText();
                if (TextUtils.isEmpty(newDevicename)) {
                    ToastUtils.ToastMessage(this, getString(R.string.set_device_name_tips));
                    return;
                }
                if (info.getDeviceName().equals(newDevicename)) {
                    editPopup.dismiss();
                    return;
                }
                changeDeviceName(newDevicename);
                editPopup.dismiss();
            } else if (type == 0X04) {
                timePop.dismiss();
                setTime();
            }
        } else if (id == R.id.cancel) {
            if (type == 0X01) {
                unBindPop.dismiss();
            } else if (type == 0X02) {
                editPopup.dismiss();
            }
        } else if (id == R.id.encoding_format_rel) {
            // The format labels are cut to the number of streams; for example, 2 streams give the
            // first two labels. codeFormatId must have at least as many entries as the device has
            // streams.
            stream = deviceNativeInfo.getStream();
            if (stream == null || stream.size() == 0) {
                return;
            }
            List<String> subList = new ArrayList<>(Arrays.asList(codeFormatId).subList(0, stream.size()));
            showCodingFormatPop(POP_CODE_FORMAT_SHOW, subList);
        } else if (id == R.id.coding_type_rel) {
            // Lists the coding types the device reports. The chosen index is sent as
            // now_code_type.
            List<String> exit = deviceNativeInfo.getEnable().getExist_code_type();
            if (exit == null || exit.size() == 0) {
                return;
            }
            showCodingFormatPop(POP_CODE_TYPE_SHOW, exit);
        } else if (id == R.id.resolution_rel) {

            // Resolutions come from the stream at streamPosition. An out-of-range position or an
            // empty list opens no popup.
            List<String> resolution = null;
            if (deviceNativeInfo.getStream() != null && streamPosition < deviceNativeInfo.getStream().size() && streamPosition >= 0) {
                resolution = deviceNativeInfo.getStream().get(streamPosition).getResolution();
            }
            if (resolution == null || resolution.size() == 0) {
                return;
            }
            showCodingFormatPop(POP_RESOLUTION_SHOW, resolution);
        } else if (id == R.id.playback_type_linear) {
            // Offers only the first two replay video-type labels. The chosen position plus one is
            // sent by setReplayVideoType.
            List<String> replayVideoTypes=new ArrayList<>();
            replayVideoTypes.add(this.replayVideoTypes.get(0));
            replayVideoTypes.add(this.replayVideoTypes.get(1));
            showCodingFormatPop(POP_REPLAY_VIDEO_TYPE_SHOW, replayVideoTypes);
        } else if (id == R.id.update_device) {
            // The update marker set from check status decides between the download popup and a "no
            // new version" toast.
            if (findViewById(R.id.update_image).getVisibility() == View.VISIBLE) {
                showDownloadPop();

            } else {
                ToastUtils.ToastMessage(this, getString(R.string.new_version));
            }
        } else if (id == R.id.alarm_area_ll) {
            Action.startAlarmAreaActivity(this, deviceNativeInfo, null, info);
        } else if (id == R.id.ai_face_ll) {
            // Face-mode values are turned into labels for the popup. The chosen position is sent
            // as face_mode.
            if (deviceNativeInfo != null && deviceNativeInfo.getFaceModes() != null) {
                List<Integer> faceModes = deviceNativeInfo.getFaceModes();
                List<String> appFaceModes = new ArrayList<>();
                for (int i = 0; i < faceModes.size(); i++) {
                    appFaceModes.add(intReplaceStringFaseMode(faceModes.get(i)));
                }
                showCodingFormatPop(POP_FACE_MODE_SHOW, appFaceModes);
            }
        } else if (id == R.id.ai_face_attr_to_device_ll) {
            Action.startAiFaceAttrToDeviceActivity(this, info);
        } else if (id == R.id.simple_restart_device) {
            // 暂无操作
        } else if (id == R.id.playback_down_linear) {
            Action.startVideoBackupActivity(this,info);
        }

    }

    /**
     * Maps face-mode values 0 to 3 to labels. Any other value gives an empty string.
     */
    private String intReplaceStringFaseMode(int index) {
        String replace = "";
        switch (index) {
            case 0:
                replace = getString(R.string.no);
                break;
            case 1:
                replace = getString(R.string.capture);
                break;
            case 2:
                replace = getString(R.string.compared);
                break;
            case 3:
                replace = getString(R.string.all);
                break;
        }

        return replace;
    }

    /**
     * Sends device_update on channel 0 with a 1002 set. setDeviceType is not changed, so the reply
     * runs only the common update and face-mode handling.
     */
    private void updateVersion() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("dev_username", info.getLocalUser());
            jsonObj.put("device_id", info.getEqupId());
            jsonObj.put("cmd", "cmd_set_param");
            jsonObj.put("channel_id", 0);
            jsonObj.put("dev_passwd", info.getLocalPwd());
            jsonObj.put("channel", 0);
            jsonObj.put("device_update", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(1002, jsonObj.toString(), 1);
    }

    /**
     * Sends one of three device actions with the shared channel and credential fields. Only
     * CARD_FORMAT sets setDeviceType, so only a format reply refreshes the storage text. The
     * credential popup is closed after sending.
     */
    private void factoryReset(int flag) {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("dev_username", info.getLocalUser());
            jsonObj.put("device_id", info.getEqupId());
            jsonObj.put("cmd_type", "channel_info");
            jsonObj.put("cmd", "cmd_set_param");
            jsonObj.put("channel_id", 0);
            jsonObj.put("dev_passwd", info.getLocalPwd());
            jsonObj.put("channel", 0);
            if (flag == FACTORY_RESET) {
                jsonObj.put("factory_reset", true);
            } else if (flag == RESTART_DEVICE) {
                jsonObj.put("restart", true);
            } else if (flag == CARD_FORMAT) {
                setDeviceType = SET_CARD_FORMAT;
                jsonObj.put("tfCardFormat", true);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(1002, jsonObj.toString(), 1);
        if (accountPopup.isShowing()) {
            accountPopup.dismiss();
        }

    }

    private void deviceRestartEnd() {
        // After a restart the native session for the device is deleted and the timer closes the
        // screen.
        ToastUtils.ToastMessage(this, getString(R.string.device_restart_tips));
        NativeMediaPlayer.JniDeleteDevSession(info.getEqupId());
        timer.start();
    }

    /**
     * Runs for 3 seconds with a tick every second, keeping the progress dialog shown on each tick,
     * then dismisses it and closes the screen.
     */
    private CountDownTimer timer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long l) {
            showProgressDialog();
        }

        @Override
        public void onFinish() {
            dismissProgressDialog();
            finish();
        }
    };

    private void setTime() {
        // Times are compared as numbers with the colon removed. For example, 08:30 to 07:00
        // becomes 830 >= 700 and is rejected. A start of 00:00 is never rejected here.
        setDeviceType = SET_TIME;
        if (Integer.valueOf(timePop.getStartTimeText().replace(":", ""))
                >= Integer.valueOf(timePop.getEndTimeText().replace(":", ""))
                && !timePop.getStartTimeText().replace(":", "").equals("0000")) {

            ToastUtils.ToastMessage(this, getString(R.string.time_error));
            return;

        }
        String strStart = timePop.getStartTimeText();
        String strEnd = timePop.getEndTimeText();
        List<Motdata.AlarmTime> list1 = new ArrayList<>();
        List<Smartdata.SmartTime> list2 = new ArrayList<>();

        // The chosen slot is written into the stored list itself, and only while motion detection
        // is on. Otherwise the list stays empty and the empty-list check below stops the send.
        if (!clickSmartTime) {
            if (deviceNativeInfo.getMotdata() != null && deviceNativeInfo.isMotDetOn()) {

                list1 = deviceNativeInfo.getMotdata().get(weekDay).getTime();
                list1.get(schedulId).setMotst(strStart);
                list1.get(schedulId).setMotet(strEnd);
                hasMotData = true;
            }
        } else {
            if (deviceNativeInfo.getSmartdata() != null && deviceNativeInfo.isMotDetOn()) {

                list2 = deviceNativeInfo.getSmartdata().get(weekDay).getTime();
                list2.get(schedulId).setSmartst(strStart);
                list2.get(schedulId).setSmartet(strEnd);
            }
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("device_id", info.getEqupId());
            jsonObj.put("dev_username", info.getLocalUser());
            jsonObj.put("cmd_type", "channel_info");
            jsonObj.put("cmd", "cmd_set_param");
            // The whole day's slot list is sent, not just the edited slot. An end time of 23:59 is
            // sent as 24:00, so a slot ending at 23:59 covers the rest of the day.
            if (clickSmartTime) {
                if (list2 == null || list2.size() == 0) {
                    ToastUtils.ToastMessage(this, getString(R.string.request_device_info_failed));
                    return;
                }
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < list2.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("smartst", list2.get(i).getSmartst());
                    if (list2.get(i).getSmartet().equals("23:59")) {
                        jsonObject.put("smartet", "24:00");
                    } else {
                        jsonObject.put("smartet", list2.get(i).getSmartet());
                    }
                    jsonArray.put(jsonObject);
                }
                jsonObj.put("time", jsonArray);
            } else {
                JSONArray jsonArray = new JSONArray();
                if (list1 == null || list1.size() == 0) {
                    ToastUtils.ToastMessage(this, getString(R.string.request_device_info_failed));
                    return;
                }
                for (int i = 0; i < list1.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("motst", list1.get(i).getMotst());
                    if (list1.get(i).getMotet().equals("23:59")) {
                        jsonObject.put("motet", "24:00");
                    } else {
                        jsonObject.put("motet", list1.get(i).getMotet());
                    }
                    jsonArray.put(jsonObject);
                }
                jsonObj.put("time", jsonArray);
            }
            jsonObj.put("channel_id", 0);
            jsonObj.put("dev_passwd", info.getLocalPwd());
            jsonObj.put("channel", 0);
            // week_day tells the device which day the list belongs to. It is the same weekDay
            // index used to read the list.
            jsonObj.put("week_day", weekDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog waits for the 1002 reply, where SET_TIME reloads the day's slots.
        if (BitdogInterface.getInstance().exec(1002, jsonObj.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }

    }

    private void showUnBindPop() {
        // Sets type to 1 so the shared sure and cancel clicks unbind. A device with cloud storage
        // in use gets a different warning text.
        type = 0X01;
        unBindPop = (LoginOutPop) new LoginOutPop(this).createPopup();
        if ("1".equals(info.getUseCloudStorage())) {
            unBindPop.setContentText(getString(R.string.ensuredelete_isVIP));
        } else {
            unBindPop.setContentText(getString(R.string.ensuredelete));
        }

        unBindPop.cancelTextOnClickListener(this).sureTextOnClickListener(this);
        unBindPop.showAtLocation(findViewById(R.id.device_detail_layout), Gravity.CENTER, 0, 0);
    }

    private void showTimePickerPop(String start, String end, int schedulId) {
        // Only a sure listener is set. The type 4 branch in onClick closes the picker and calls
        // setTime.
        type = 0X04;
        this.schedulId = schedulId;
        timePop = (DoubleDatePickerPopup) new DoubleDatePickerPopup(this, start, end).createPopup();
        timePop.sureTextOnClickListener(this);
        timePop.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }


    private void showAccountPop(final int flag) {
        // Does nothing while the popup is already showing, so one action at a time owns it. The
        // account field can be edited only for direct devices.
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }
        accountPopup = (AccountPopup) new AccountPopup(this).createPopup();
        accountPopup.setTitleText(info.getEqupId());
        accountPopup.setAccount(info.getLocalUser());
        //直连设备时账号可编辑
	      if (info.isDirect()){
            accountPopup.setAccountEnable(true);
        }else {
            accountPopup.setAccountEnable(false);
        }
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both trimmed fields must be non-empty; both checks show the same toast but focus
                // different fields. For CKECK_PWD the typed values are quoted and sent with 2036,
                // and the popup closes.
                String account = accountPopup.getAccount().trim();
                String password = accountPopup.getPassword().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.ToastMessage(IpcDeviceDetailActivity.this, getString(R.string.paw_null));
                    accountPopup.getView(R.id.account).requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.ToastMessage(IpcDeviceDetailActivity.this, getString(R.string.paw_null));
                    accountPopup.getView(R.id.password).requestFocus();
                    return;
                }
                if (flag == CKECK_PWD) {
                    if (BitdogInterface.getInstance().exec(2036, String.format("{\"device_id\":\"%s\",\"local_user\":%s,\"local_pwd\":%s}", info.getEqupId(), JSONObject.quote(account), JSONObject.quote(password)), 1).getExecResult() == 0) {
                        showProgressDialog();
                    }
                    accountPopup.dismiss();
                    return;
                }
                // For the device actions, the typed account and password must match the ones
                // stored in info, or a toast is shown and the popup stays open.
                if (account.equals(info.getLocalUser()) && password.equals(info.getLocalPwd())) {


                    showProgressDialog();
                    factoryReset(flag);
                } else {
                    ToastUtils.ToastMessage(IpcDeviceDetailActivity.this, getString(R.string.device_account_password_error));
                }
            }
        });
        if (accountPopup != null && !accountPopup.getPopupWindow().isShowing()) {
            accountPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        }

    }

    private void showChannelPop(final int selectType, final List<String> strings) {
        // Title: the week for list kinds 2 and 3, push time for kind 4. Choosing a day changes
        // weekDay and reloads the slots. Choosing a push interval sets the label at once and sends
        // the index.
        channelSelectPopup = (ChannelSelectPopup) new ChannelSelectPopup(this, strings).createPopup();
        if (selectType == 0X02 || selectType == 0X03) {
            channelSelectPopup.setTitleText(getString(R.string.week));
        } else if (selectType == 0X04) {
            channelSelectPopup.setTitleText(getString(R.string.push_time_setting));
        }
        channelSelectPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        channelSelectPopup.setDownloadClickListener(new ChannelSelectPopup.ChannelItemClickListener() {
            @Override
            public void onItemClick(int position) {
                channelSelectPopup.dismiss();
                if (selectType == 0X02) {
                    weekDay = position;
                    mAlarmWeekTv.setText(strings.get(position));
                    loadingMotdata();
                } else if (selectType == 0X04) {
                    mPushTime.setText(strings.get(position));
                    setCodingParameters(position, POP_PUSH_TIME_INDEX);
                }
            }
        });
    }

    private void showEditPop() {
        // Sets type to 2 and fills in the current name, so the sure click can compare it with
        // info's name.
        type = 0X02;
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.device_name));
        editPopup.setEditHint(getString(R.string.set_device_name_tips));
        editPopup.setNameEdit(mDeviceName.getText().toString());
        editPopup.sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new group name from the editor is shown and the screen closes. A channel result
        // replaces info with the record in the returned bundle.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == CHANGE_DEVICE_GROUP_REQUEST) {
                String stringExtra = data.getStringExtra("change_group_only");//传过来的组名
                if (stringExtra != null) {
                    mDeviceGroup.setText(stringExtra);
                    finish();
                }
            } else if(requestCode==CHANGE_DEVICE_CHANNEL_REQUEST ){
                Bundle bundleExtra = data.getBundleExtra("change_channel_name");
                if (bundleExtra==null){
                    return;
                }

                info = (EqupInfo)bundleExtra.getSerializable("info");
            }
        }
    }

    private void showCodingParams() {
        // The stream at streamPosition becomes deviceStream when the position is in range;
        // otherwise deviceStream keeps its previous value, and the resolution row is hidden.
        // setCodeType must run before setResolutionText, which reads the coding-type label. The
        // h264 switch listener is attached again on each call.
        mAllCodingLinear.setVisibility(View.VISIBLE);
        if (deviceNativeInfo.getStream() == null || deviceNativeInfo.getStream().size() == 0) {
            resolution_rel.setVisibility(View.GONE);
        }
        if (deviceNativeInfo.getStream() != null && streamPosition < deviceNativeInfo.getStream().size() && streamPosition >= 0) {
            resolution_rel.setVisibility(View.VISIBLE);
            deviceStream = deviceNativeInfo.getStream().get(streamPosition);
        } else {
            resolution_rel.setVisibility(View.GONE);
        }
        enable = deviceNativeInfo.getEnable();
        code_type = enable.getNow_code_type();
        encoding_format_id.setText(codeFormatId[streamPosition]);
        setCodeType(code_type);
        setResolutionText();
        setFrameRate(deviceStream);
        h264_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                setDeviceType = SET_CODE_ENABLE;
                setH264Switch(isChecked);

            }
        });
    }

    private void setResolutionText() {
        // The MJPEG type on stream 0 shows a fixed resolution and disables the row. In every other
        // case the label is the entry at now_resolution in the stream's resolution list.
        if ("MJPEG".equals(h264_type_tv.getText().toString()) && streamPosition == 0) {
            findViewById(R.id.resolution_image).setVisibility(View.GONE);
            resolution_rel.setEnabled(false);
            resolution_tv.setText("1920*1080");
        } else {
            findViewById(R.id.resolution_image).setVisibility(View.VISIBLE);
            resolution_rel.setEnabled(true);
            List<String> resolution = deviceStream.getResolution();
            resolution_tv.setText(resolution.get(deviceStream.getNow_resolution()));
        }
    }

    private void setCodeType(int code_type) {
        // The coding type is an index into the reported type list. The enable label adds "+"; for
        // example, "H265" becomes "H265+". The switch row appears only when the device supports
        // it, and the switch shows isopen.
        List<String> exit = deviceNativeInfo.getEnable().getExist_code_type();
        if (exit == null || exit.size() == 0) {
            return;
        }
        h264_type_tv.setText(exit.get(code_type));
        h264_check_tv.setText(exit.get(code_type) + "+");
        if (enable != null) {
            if (enable.isIssupport()) {
                h264_ll.setVisibility(View.VISIBLE);
                h264_switch.setChecked(enable.isIsopen());
            } else {
                h264_ll.setVisibility(View.GONE);

            }
        }
    }

    private void setFrameRate(DeviceStream stream) {
        // The bar's maximum is the total rate and its value is the current rate, shown as
        // now/total, for example 15/25. Dragging to 0 shows and keeps 1. Releasing the bar sends
        // the value with SET_CODE_STREAM.
        FrameRate frame_rate = stream.getFrame_rate();
        final String total = String.valueOf(frame_rate.getTotle_rate());
        String nowRateText = String.valueOf(frame_rate.getNow_rate());
        rate_seekbar.setMax(frame_rate.getTotle_rate());
        rate_seekbar.setProgress(frame_rate.getNow_rate());
        rate_tv.setText(nowRateText + "/" + total);
        rate_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBarProgress = progress;
                if (seekBarProgress == 0) {
                    seekBarProgress = 1;
                }
                rate_tv.setText(seekBarProgress + "/" + total);


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setDeviceType = SET_CODE_STREAM;
                setFrameRateProgress(seekBarProgress);
            }
        });
    }

    private void setFrameRateProgress(int seekBarProgress) {
        // Sends the frame rate for the current stream index. The reply redraws the coding section.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("dev_username", info.getLocalUser());
            jsonObj.put("device_id", info.getEqupId());
            jsonObj.put("cmd_type", "channel_info");
            jsonObj.put("cmd", "cmd_set_param");
            jsonObj.put("channel_id", 0);
            jsonObj.put("dev_passwd", info.getLocalPwd());
            jsonObj.put("channel", 0);

            jsonObj.put("stream", streamPosition);
            jsonObj.put("now_rate", seekBarProgress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(1002, jsonObj.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    private void setH264Switch(boolean check) {
        // Sends the enable flag together with isopen. No dialog is shown here, but the
        // SET_CODE_ENABLE reply still redraws the coding section.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("dev_username", info.getLocalUser());
            jsonObj.put("device_id", info.getEqupId());
            jsonObj.put("cmd_type", "channel_info");
            jsonObj.put("cmd", "cmd_set_param");
            jsonObj.put("channel_id", 0);
            jsonObj.put("enable", true);
            jsonObj.put("dev_passwd", info.getLocalPwd());
            jsonObj.put("channel", 0);
            jsonObj.put("isopen", check);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BitdogInterface.getInstance().exec(1002, jsonObj.toString(), 1);
    }

    private void setCodingParameters(int value, int type) {
        // Adds the shared channel and credential fields, then the key for the given popup kind
        // with the chosen position. A kind not listed sends only the shared fields.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("dev_username", info.getLocalUser());
            jsonObj.put("device_id", info.getEqupId());
            jsonObj.put("cmd_type", "channel_info");
            jsonObj.put("cmd", "cmd_set_param");
            jsonObj.put("channel_id", 0);
            jsonObj.put("dev_passwd", info.getLocalPwd());
            jsonObj.put("channel", 0);
            switch (type) {
                case POP_RESOLUTION_SHOW:
                    jsonObj.put("stream", streamPosition);
                    jsonObj.put("now_resolution", value);
                    break;
                case POP_QUALITY_SHOW:
                    jsonObj.put("stream", streamPosition);
                    jsonObj.put("quality", value);
                    break;
                case POP_CODE_TYPE_SHOW:
                    jsonObj.put("enable", true);
                    jsonObj.put("now_code_type", value);
                    break;
                case POP_PUSH_TIME_INDEX:
                    jsonObj.put("push_time_subscript", value);
                    break;
                case POP_FACE_MODE_SHOW:
                    jsonObj.put("face_mode", value);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(1002, jsonObj.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    private void showCodingFormatPop(final int POP_TYPE, final List<String> subList) {
        // The popup is stored in a field so the click listener can dismiss it. The title is chosen
        // from the popup kind.
        codeFormatPop = (ChannelSelectPopup) new ChannelSelectPopup(this, subList).createPopup();
        switch (POP_TYPE) {
            case POP_CODE_FORMAT_SHOW://编码格式
                codeFormatPop.setTitleText(getString(R.string.encoding_format));
                break;
            case POP_CODE_TYPE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.coding_type));
                break;
            case POP_RESOLUTION_SHOW:
                codeFormatPop.setTitleText(getString(R.string.resolution));
                break;
            case POP_REPLAY_VIDEO_TYPE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.video_type));
                break;
            case POP_REPLAY_CODE_TYPE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.video_standard));
                break;
            case POP_FACE_MODE_SHOW:
                codeFormatPop.setTitleText(getString(R.string.face_mode));
                break;
        }
        codeFormatPop.showAtAnchorView(findViewById(R.id.device_detail_layout), 0, 0);
        codeFormatPop.setDownloadClickListener(new ChannelSelectPopup.ChannelItemClickListener() {
            @Override
            public void onItemClick(int position) {
                codeFormatPop.dismiss();
                // Choosing a format only changes streamPosition and redraws; nothing is sent.
                // Coding type and resolution set setDeviceType before sending. The replay choices
                // are stored first so the result handlers can read them.
                switch (POP_TYPE) {
                    case POP_CODE_FORMAT_SHOW:
                        streamPosition = position;
                        showCodingParams();
                        break;
                    case POP_CODE_TYPE_SHOW:
                        setDeviceType = SET_CODE_ENABLE;
                        setCodingParameters(position, POP_CODE_TYPE_SHOW);
                        break;
                    case POP_RESOLUTION_SHOW:
                        setDeviceType = SET_CODE_STREAM;
                        setCodingParameters(position, POP_RESOLUTION_SHOW);
                        break;
                    case POP_REPLAY_CODE_TYPE_SHOW:
                        replayCodeId = position;
                        setReplayCodeType(position);
                        break;
                    case POP_REPLAY_VIDEO_TYPE_SHOW:
                        replayVideoTypeId = position;
                        setReplayVideoType(position);
                        break;
                    case POP_FACE_MODE_SHOW:
                        setCodingParameters(position,POP_FACE_MODE_SHOW);
                        break;
                }
            }
        });
    }

    private void setReplayVideoType(int videoTypeId) {
        JSONObject jsonObj = new JSONObject();
        try {
            // The device id must parse as a long, or Long.parseLong throws before anything is
            // sent. The position is sent plus one; for example, position 1 sends video_type 2. The
            // command goes on channel 1 with command 4008.
            jsonObj.put("device_id", Long.parseLong(info.getEqupId()));
            jsonObj.put("channel", 1);
            jsonObj.put("video_type", videoTypeId + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(4008, jsonObj.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

    private void setReplayCodeType(int dataRateId) {
        JSONObject jsonObj = new JSONObject();
        try {
            // The chosen position is sent unchanged as data_rate with command 4007. The 4007 reply
            // then shows the matching codingType label.
            jsonObj.put("device_id", Long.parseLong(info.getEqupId()));
            jsonObj.put("channel", 1);
            jsonObj.put("data_rate", dataRateId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BitdogInterface.getInstance().exec(4007, jsonObj.toString(), 1).getExecResult() == 0) {
            showProgressDialog();
        }
    }

}
