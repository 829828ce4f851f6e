/*
 * Lists the channels of one device, passed in as a serialized EqupInfo, and lets the user rename a
 * channel or toggle its motion alarm. Each resume and each pull-to-refresh asks the device for its
 * parameters with exec 1001, unless the device is not online ("1") or its category id is "1". The
 * 1001 reply fills nvrDeOnList, one Boolean per channel at index channel minus one, and copies
 * those flags into the channel entities. A switch toggle sends the whole list with exec 1002, and
 * a rename goes through EditPopup and exec 2046. All replies come back to getTheResult as Result
 * events, and leaving by the back key or the title arrow returns the possibly renamed EqupInfo to
 * the caller.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.ChannelListAdapter;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.common.appview.pop.EditPopup;
import com.fenlenia.lsplat.btv.player.bean.DeviceNativeInfo;
import com.fenlenia.lsplat.work.mode.ChannelInfoEntity;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 选择通道
 */
public class ChannelListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key of the result Intent. Its value is a Bundle that holds the EqupInfo under "info".
     */
    public static final String RESULT_CHANNEL_KEY = "change_channel_name";

    private TitleView mTitle;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView mChannelGroupRecy;
    /**
     * Filled from the intent's EqupInfo. getTheResult edits these entities, and after a rename the
     * list is stored back into info.
     */
    private ArrayList<ChannelInfoEntity> data = new ArrayList<>();

    private EqupInfo info;

    private ChannelListAdapter adapter;
    private EditPopup editPopup;

    /**
     * Set each time a rename starts. onClick and the 2046 reply read the tapped entity, its
     * original name, its device id and its channel number as a string.
     */
    private ChannelInfoEntity editChannel;
    private String deviceId, mChannel;
    private String channelName;
    /**
     * Motion-alarm flags indexed by channel minus one. The list starts empty and is replaced as a
     * whole by each 1001 reply, so toggles made before any reply leave it empty.
     */
    private List<Boolean> nvrDeOnList = new ArrayList<>();
    /**
     * One-based channel of the most recent alarm toggle. The 1002 reply uses it to find the entity
     * and the row to redraw.
     */
    private int setChannel;

    private ClassicsHeader mClassicsHeader;
    /**
     * True while the adapter is in choose (edit) mode. The right title text flips it, and a
     * successful rename resets it.
     */
    private boolean isCanEditor = false;

    /**
     * Does nothing if either argument is null. The caller receives the edited EqupInfo through
     * onActivityResult with the given requestCode.
     */
    public static void startChannelListActivity(Activity activity, EqupInfo info, int requestCode) {
        if (activity ==null || info ==null) return;
        Intent intent = new Intent(activity, ChannelListActivity.class);
        intent.putExtra("data", info);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read before initView builds the adapter from data, and before onResume
        // calls refresh, which reads info.
        getIntentData();
        setContentView(R.layout.activity_channel_list);
        initView();
        // Runs after initView, because refreshLayout is only found there.
        setPullRefresher();
    }

    /**
     * 下拉刷新
     */
    private void setPullRefresher() {
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
    }

    /**
     * 刷新方法
     */
    private void refresh() {
        // For example, ifOnLine "0" ends the refresh as failed after 1000 ms, while ifOnLine "1"
        // with cateId "2" requests the device parameters.
        if (!"1".equals(info.getIfOnLine()) || info.getCateId().equals("1")) {
            refreshLayout.finishRefresh(1000, false, false);
            return;
        }
        requestDeviceInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the alarm flags are reloaded each time the
        // activity resumes, not only on first start.
        refresh();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Without a "data" extra, info stays null and data stays empty.
        if (intent != null && intent.hasExtra("data")) {
            info = (EqupInfo) intent.getSerializableExtra("data");
            List<ChannelInfoEntity> list = info.getInfoEntitys();
            if (list != null) {
                data.clear();
                data.addAll(list);
            }
        }
        KLog.getInstance().e("ChannelListActivity-----info---%s", String.valueOf(info)).print();
    }

    private void initView() {
        mTitle = findViewById(R.id.channel_title);
        mChannelGroupRecy = findViewById(R.id.channel_group_recy);
        refreshLayout = findViewById(R.id.refreshLayout);
        mTitle.setTitle(getString(R.string.channel));
        mTitle.setTitleRightText(R.string.edit);

        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish, so the caller receives the current EqupInfo.
                changeChannelData();
                finish();
            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches flip the flag and pass it to the adapter; only the label differs.
                // The label shows "edit" while the mode is off and "cancel" while it is on.
                if (isCanEditor) {
                    mTitle.setTitleRightText(R.string.edit);
                    isCanEditor = !isCanEditor;
                    adapter.setCanChoose(isCanEditor);
                } else {
                    mTitle.setTitleRightText(R.string.cancel);
                    isCanEditor = !isCanEditor;
                    adapter.setCanChoose(isCanEditor);
                }
            }
        });

        mChannelGroupRecy.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ChannelListAdapter(this, data);
        mChannelGroupRecy.setAdapter(adapter);

        adapter.setOnItemClickListener(new ChannelListAdapter.ChannelUpdateListener() {
            @Override
            public void updateName(View view, ChannelInfoEntity entity) {
                // Keeps the tapped entity and its original name, so that onClick can skip an
                // unchanged name.
                editChannel = entity;
                channelName = editChannel.getChannel_name();
                deviceId = editChannel.getDevice_id();
                mChannel = String.valueOf(editChannel.getChannel());
                showEditPop();
            }

            @Override
            public void channelAlarm(boolean isChecked, int channel) {
                setChannel = channel;
                // Only index channel minus one is set, so channel 3 updates index 2. A channel
                // outside 1..size leaves the list unchanged, but the request is still sent.
                for (int i = 0; i < nvrDeOnList.size(); i++) {
                    if (i == channel - 1) {
                        nvrDeOnList.set(i, isChecked);
                    }
                }
                // %s formats the List through its toString, giving for example [true, false]. That
                // form is read as a JSON array of booleans under motDetOn.
                String cmdParam = String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\",\"motDetOn\":%s}",
                        "cmd_set_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd(),nvrDeOnList);
                Result result = BitdogInterface.getInstance().exec(1002, cmdParam, 1);
                // Both branches of the 1002 reply close this dialog.
                if (result.getExecResult() == 0) {
                    showProgressDialog();
                }
            }
        });
    }

    private void requestDeviceInfo() {
        // The exec result is not checked here. The reply arrives later as a 1001 Result.
        String cmdParam = String.format("{\"cmd\":\"%s\",\"device_id\":\"%s\",\"dev_username\":\"%s\",\"dev_passwd\":\"%s\"}",
                "cmd_get_param", info.getEqupId(), info.getLocalUser(), info.getLocalPwd());
        BitdogInterface.getInstance().exec(1001, cmdParam, 1);
    }

    private void updateChannleName(String channelName,String deviceId,  String channel) {
        // The channel name is escaped and quoted by JSONObject.quote. The device id and channel go
        // inside literal quotes, so channel 3 is sent as the string "3".
        Result result = BitdogInterface.getInstance().exec(2046,
                String.format("{\"device_id\":\"%s\",\"channel\":\"%s\",\"channel_name\":%s}",
                        deviceId, channel, JSONObject.quote(channelName)), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Receives every Result event and branches on its command code. A null result ends any running
     * refresh as failed and closes the dialog.
     */
    @Subscribe
    public void getTheResult(Result result) {
        if (result == null) {
            refreshLayout.finishRefresh(1000, false, false);
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("ChannelListActivity---result----%s", result).print();
        if (result.getCmd() == 1001) {
            if (result.getExecResult() == 0) {
                // A success finishes the refresh after 500 ms; the failure branch uses 1000 ms.
                refreshLayout.finishRefresh(500, true, false);
                DeviceNativeInfo entity = (DeviceNativeInfo) result.getObj();
                if (entity != null) {
                    nvrDeOnList = entity.getMotNVRDetOn();
                    KLog.getInstance().e("ChannelListActivity---nvrDeOnList----%s", nvrDeOnList).print();
                    // A null list is replaced by an empty one, so later toggles and the 1002
                    // failure branch still have a list to use.
                    if (nvrDeOnList == null) {
                        nvrDeOnList = new ArrayList<>();
                        return;
                    }
                    // A one-entry list is kept in nvrDeOnList but is neither copied into the
                    // entities nor shown by the adapter.
                    if (nvrDeOnList.size() == 1) return;
                    // Flag i goes to the entity whose channel is i plus one. For example, [true,
                    // false] turns channel 1 on and channel 2 off, and channels beyond the list's
                    // size keep their flags.
                    for (int i = 0; i < nvrDeOnList.size(); i++) {
                        for (ChannelInfoEntity bean : data) {
                            if (bean.getChannel() - 1 == i) {
                                bean.setAlarm_open(nvrDeOnList.get(i));
                            }
                        }
                    }
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.getDeviceInfoSuccess(true);
                        }
                    }, 3);
                }
            }else {
                refreshLayout.finishRefresh(1000, false, false);
            }
            return;
        }
        if (result.getCmd() == 1002) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                // This local info shadows the EqupInfo field. It is only checked for null here.
                DeviceNativeInfo info = (DeviceNativeInfo) result.getObj();
                KLog.getInstance().e("ChannelListActivity---SETTING_DEVICE----%s", info).print();
                if (info == null) return;
                // On success the stored flag of channel setChannel is inverted, not read from the
                // reply. Row setChannel minus one is then redrawn with the payload "payloads".
                for (ChannelInfoEntity bean : data) {
                    if (bean.getChannel() == setChannel) {
                        bean.setAlarm_open(!bean.getAlarm_open());
                    }
                }
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(setChannel - 1, "payloads");
                    }
                }, 3);
            } else {
                dismissProgressDialog();
                // On failure the entry in nvrDeOnList is set back to the entity's unchanged flag,
                // so the next 1002 request does not carry the rejected value. The bounds check
                // skips this when, for example, setChannel is 2 and the list holds one entry.
                for (ChannelInfoEntity bean : data) {
                    if (bean.getChannel() == setChannel && setChannel - 1 >= 0 && setChannel - 1 < nvrDeOnList.size()) {
                        nvrDeOnList.set(setChannel - 1, bean.getAlarm_open());
                    }
                }
                ToastUtils.ToastMessage(ChannelListActivity.this,getString(R.string.operateFaile));
            }
            return;
        }
        if (result.getCmd() == 2046) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                // Renames the first entity with the edited channel number, using the popup's text.
                // It then stores data into info so that changeChannelData returns the new name.
                for (ChannelInfoEntity info : data) {
                    if (info.getChannel() == editChannel.getChannel()) {
                        info.setChannel_name(editPopup.getEditText());
                        break;
                    }
                }
                ChannelListActivity.this.info.setInfoEntitys(data);
                // After a rename the screen leaves edit mode and the title shows "edit" again.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        isCanEditor= false;
                        mTitle.setTitleRightText(getString(R.string.edit));
                        adapter.setCanChoose(isCanEditor);
                    }
                }, 3);
            } else {
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }
    }

    /**
     * Used by both the back key and the title arrow, so every exit through them sets RESULT_OK
     * with the current info.
     */
    private void changeChannelData() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);
        intent.putExtra(RESULT_CHANNEL_KEY, bundle);
        this.setResult(RESULT_OK, intent);
    }

    private void showEditPop() {
        // A new popup is built for each rename and prefilled with the channel's current name.
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.update_channel_name)).setNameEdit(channelName);
        editPopup.setEditHint(getString(R.string.input_channel_name));
        editPopup.sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtAnchorView(findViewById(R.id.channel_relay), 0, 0);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // An empty text shows a toast. A text equal to channelName closes the popup without a
        // request. Any other text sends exec 2046 and closes the popup.
        if (i == R.id.sure) {
            String trim = editPopup.getEditText();
            if (TextUtils.isEmpty(trim)) {
                Toast.makeText(ChannelListActivity.this, R.string.channel_name_tips, Toast.LENGTH_SHORT).show();
                return;
            }
            if (channelName.equals(trim)) {
                editPopup.dismiss();
                return;
            }
            updateChannleName(trim,deviceId, mChannel);
            editPopup.dismiss();

        } else if (i == R.id.cancel) {
            editPopup.dismiss();
        }
    }

    /**
     * A back key press also sets the result before the activity closes.
     */
    @Override
    public void onBackPressed() {
        changeChannelData();
        super.onBackPressed();
    }
}
