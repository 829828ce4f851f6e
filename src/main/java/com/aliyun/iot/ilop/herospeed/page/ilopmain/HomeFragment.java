/*
 * Shows the home screen: the selected home's title, its rooms with their devices, and popups for
 * switching homes, managing rooms, device actions, channel choice and binding a scanned device.
 * Data loads as a chain. onResume requests the home list, which picks the current home and
 * requests its rooms; that starts paged device requests, and after the last page updateData groups
 * the devices into rooms for the room adapter. Network callbacks switch to the UI thread through
 * mActivity.runOnUiThread before they touch views. The static mHomeBean holds the chosen home and
 * supplies the homeId for room, add-device and bind actions. EventBus delivers scan and bind
 * results to onEventMainThread between registration in getLayoutId and unregistration in
 * onDestroy.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.hs.ipcview.utils.LogUtils;
import com.aliyun.iot.ilop.herospeed.eventmsg.EventResult;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.http.OkHttpUtil;
import com.aliyun.iot.ilop.herospeed.media.player.EventVideoActivity;
import com.aliyun.iot.ilop.herospeed.page.adapter.ChannelpopAdapter;
import com.aliyun.iot.ilop.herospeed.page.adapter.HomeRecycleAdapter;
import com.aliyun.iot.ilop.herospeed.page.adapter.RoomRecycleAdapter;
import com.aliyun.iot.ilop.herospeed.page.adapter.RoompopAdapter;
import com.aliyun.iot.ilop.herospeed.page.base.BaseFragment;
import com.aliyun.iot.ilop.herospeed.page.base.SkipActivityManager;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.aliyun.iot.ilop.herospeed.page.widget.actionSheet.ActionSheet;
import com.aliyun.iot.ilop.herospeed.pop.AccountPopup;
import com.aliyun.iot.ilop.herospeed.pop.ChannelPopup;
import com.aliyun.iot.ilop.herospeed.pop.DeviceMorePopup;
import com.aliyun.iot.ilop.herospeed.pop.HomePopup;
import com.aliyun.iot.ilop.herospeed.pop.RoomPopup;
import com.common.appview.pop.TipPop;
import com.aliyun.iot.ilop.herospeed.utils.ThreadPoolUtil;
import com.aliyun.iot.ilop.herospeed.view.ObservableScrollView;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.google.gson.reflect.TypeToken;
import com.minovel.bitpark.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener, ObservableScrollView.ScrollViewListener{
    /**
     * Passed as showType to showChannelPopup, where it picks the shared-device title, the tip
     * popup for the more button, and an extra room of mSharedDeviceBeans when a channel is opened.
     */
    private static final int SHARED_DEVICE_POP = 2;//共享设备列表
    private TextView mHomeTx;
    private RecyclerViewForEmpty mRoomRecycle;
    private ObservableScrollView mScrollview;
    private TextView mHumidity;
    private TextView mHumidityUnit;
    private TextView mTemperature;
    private TextView mTemperatureUnit;
    private TextView mWind;
    private TextView mWindUnit;
    private String wind;
    private LinearLayout mNoHome;
    private RoomRecycleAdapter mRoomRecycleAdapter;
    private TextView mCreateFamilyTx;
    private TextView mCreateRoomTx;
    private HomePopup mHomePopup;//家庭的弹窗
    private List<HomeBean> mHomeBeans;//家庭列表
    /**
     * Currently shown home; being static it is shared by every instance, and requestHomeList
     * re-matches it by homeId against each fresh list so the user's choice survives a reload.
     */
    public static HomeBean mHomeBean;
    /**
     * Rooms of the current home; replaced by the room query result and then reshaped by
     * updateData, which may put an ungrouped room at index 0.
     */
    private List<HomeBean.RoomBean> mRoomBeans;
    private View mStandingView;
    private RelativeLayout meddleTxGone;
    private TextView meddleNameTx;
    private ImageView meddleAddIv;
    private ImageView meddleMamagerIv;
    private ImageView mTopMamagerIv;
    private ImageView mTopAddIv;
    private RelativeLayout mTopView;
    private LinearLayout mBottomLl;
    private RoomPopup mRoomPopup;
    /**
     * Devices of the current home collected across all device-list pages; cleared before page 1 of
     * each reload.
     */
    private List<HomeBean.DeviceBean> mDeviceBeans;
    private DeviceMorePopup mDeviceMorePopup;
    private TipPop mTipPop;
    private ChannelPopup mChannelPopup;
    /**
     * showType for picking an NVR channel; any value other than SHARED_DEVICE_POP gives this same
     * behaviour.
     */
    private static final int CHANNEL_DEVICE_POP = 1;
    private ImageView mMeddleShareIv;
    private ImageView mTopShareIv;
    /**
     * Read only when a channel is opened from the shared-device popup, where these devices are
     * added as one extra room.
     */
    private List<HomeBean.DeviceBean> mSharedDeviceBeans;
    private AccountPopup mAccountPopup;

    @Override
    public int getLayoutId() {
        // Registration happens here and is undone in onDestroy; it is what lets onEventMainThread
        // receive events.
        EventBus.getDefault().register(this);
        return R.layout.fragment_home_layout;
    }

    @Override
    public void initView() {
        mHomeTx = rootView.findViewById(R.id.home_tx);
        mRoomRecycle = rootView.findViewById(R.id.room_recycle);
        mScrollview = rootView.findViewById(R.id.scrollview);
        mHumidity = rootView.findViewById(R.id.humidity);
        mHumidityUnit = rootView.findViewById(R.id.humidity_unit);
        mTemperature = rootView.findViewById(R.id.temperature);
        mTemperatureUnit = rootView.findViewById(R.id.temperature_unit);
        mWind = rootView.findViewById(R.id.wind);
        mWindUnit = rootView.findViewById(R.id.wind_unit);
        mNoHome = rootView.findViewById(R.id.no_home);
        mCreateFamilyTx = rootView.findViewById(R.id.create_family_tx);
        mCreateRoomTx = rootView.findViewById(R.id.create_room_tx);
        mStandingView = rootView.findViewById(R.id.standing_view);
        meddleTxGone = rootView.findViewById(R.id.meddle_tx_gone);
        meddleNameTx = rootView.findViewById(R.id.meddle_name_tx);
        meddleAddIv = rootView.findViewById(R.id.meddle_add_iv);
        meddleMamagerIv = rootView.findViewById(R.id.meddle_mamager_iv);
        mTopMamagerIv = rootView.findViewById(R.id.top_mamager_iv);
        mTopAddIv = rootView.findViewById(R.id.top_add_iv);
        mTopView = rootView.findViewById(R.id.top_view);
        mBottomLl = rootView.findViewById(R.id.bottom_ll);
        mMeddleShareIv = rootView.findViewById(R.id.meddle_share_iv);
        mTopShareIv = rootView.findViewById(R.id.top_share_iv);
        mCreateFamilyTx.setOnClickListener(this);
        meddleAddIv.setOnClickListener(this);
        meddleMamagerIv.setOnClickListener(this);
        mTopMamagerIv.setOnClickListener(this);
        mTopAddIv.setOnClickListener(this);
        mCreateRoomTx.setOnClickListener(this);
        mScrollview.setScrollViewListener(this);
        mHomeTx.setOnClickListener(this);
        meddleNameTx.setOnClickListener(this);
        mMeddleShareIv.setOnClickListener(this);
        mTopShareIv.setOnClickListener(this);
        // The top bar and the pinned middle header both grow by the status-bar height so their
        // content sits below it, and view_state is sized to exactly that height as padding.
        addStateBarHeight(mTopView);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) meddleTxGone.getLayoutParams();
        layoutParams.height += getStatusBarHeight(mContext);
        meddleTxGone.setLayoutParams(layoutParams);
        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) rootView.findViewById(R.id.view_state).getLayoutParams();
        layoutParams2.height = getStatusBarHeight(mContext);
        rootView.findViewById(R.id.view_state).setLayoutParams(layoutParams2);
        // Runs after every view is bound, because initData sets text on these views and attaches
        // the adapter.
        initData();
    }

    public void initData() {
        mHomeTx.setText(R.string.family_manage);
        meddleNameTx.setText(R.string.family_manage);
        // The lists are created once; the adapter is built on mRoomBeans, and later reloads push
        // new content through changeData.
        mHomeBeans = new ArrayList<>();
        mRoomBeans = new ArrayList<>();
        mDeviceBeans = new ArrayList<>();
        mSharedDeviceBeans = new ArrayList<>();
        mRoomRecycleAdapter = new RoomRecycleAdapter(mContext, mRoomBeans);
        mRoomRecycle.setHasFixedSize(true);
        //当NestedScrollView嵌套RecyclerView 下滑卡顿
        mRoomRecycle.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // Auto-measure lets the list take the full height of all its rows, because the outer
        // scroll view does the scrolling.
        layoutManager.setAutoMeasureEnabled(true);
        mRoomRecycle.setLayoutManager(layoutManager);
        // No empty view while no home is known; requestHomeList attaches the no_room view once at
        // least one home exists.
        mRoomRecycle.setEmptyView(null);
        mRoomRecycle.setAdapter(mRoomRecycleAdapter);
        // Row callbacks: add opens the add-device sheet, room manager opens the room popup, more
        // opens device actions, an NVR opens its channel list, and an IPC opens the camera screen
        // with all rooms.
        mRoomRecycleAdapter.setOnItemClickListener(new RoomRecycleAdapter.OnItemClickListener() {
            @Override
            public void itemAddDeviceClick(HomeBean.RoomBean mRoomBean) {
                showActionSheet();
            }

            @Override
            public void itemRoomManagerClick(HomeBean.RoomBean mRoomBean) {
                showRoomPopup();
            }

            @Override
            public void deviceMoreClickListener(HomeBean.DeviceBean deviceBean) {
                deviceMorePopShow(deviceBean);
            }

            @Override
            public void deviceNvrClickListener(List<HomeBean.DeviceBean> childDeviceBeans) {
                showChannelPopup(childDeviceBeans,CHANNEL_DEVICE_POP);
            }

            @Override
            public void deviceIPCClickListener(List<HomeBean.DeviceBean> tempList) {
                SkipActivityManager.startIPCameraActivity(mContext, tempList, mRoomBeans);
            }
        });
    }

    @Override
    public void onVisibleToUser(boolean isVisibleToUser) {
        super.onVisibleToUser(isVisibleToUser);
        // A scan result recorded by onEventMainThread is acted on only when the fragment becomes
        // visible with a non-empty device id; the flag is reset on every call, so each result is
        // handled at most once.
        if (isVisibleToUser && scanResult) {
            if(!TextUtils.isEmpty(mScandeviceId)){
                showAccountPop(mScandeviceId);
            }
            scanResult = false;
        }else{
            scanResult = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data loads only for a logged-in user; the dialog is shown only when no homes are held
        // yet, so later resumes refresh without it.
        if (LoginBusiness.isLogin()) {
            if (mHomeBeans == null || mHomeBeans.size() == 0) {
                showProgressDialog();
            }
            requestHomeList();
        }
        updateHe();
    }


    private void updateHe() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The standing view's on-screen y is compared with the status-bar height; e.g. with a 72
        // px bar, y 60 shows the pinned header and y 300 hides it.
        int[] location = new int[2];
        mStandingView.getLocationOnScreen(location);
        int x1 = location[0];
        int y1 = location[1];
        if (y1 <= getStatusBarHeight(mContext)) {
            meddleTxGone.setVisibility(View.VISIBLE);
        } else {
            meddleTxGone.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_family_tx:
                SkipActivityManager.startFamilyManagerActivity(mContext, mHomeBeans);
                break;
            case R.id.create_room_tx:
                // Mode 1 with a null room creates a room in the current home; showRoomPopup passes
                // mode 2 with a room to edit it.
                SkipActivityManager.startRoomActivity(mContext, mHomeBean.homeId, null, 1);
                break;
            case R.id.meddle_add_iv:
            case R.id.top_add_iv:
                // With no home loaded there is no homeId to add a device to, so the user is sent
                // to family management first.
                if (mHomeBeans == null || mHomeBeans.size() == 0) {
                    SkipActivityManager.startFamilyManagerActivity(mContext,mHomeBeans);
                } else {
                    showActionSheet();
                }
                break;
            case R.id.meddle_mamager_iv:
            case R.id.top_mamager_iv:
                showRoomPopup();
                break;
            case R.id.home_tx:
            case R.id.meddle_name_tx:
                homeNameClick();
                break;
            case R.id.meddle_share_iv:
            case R.id.top_share_iv:
                break;
        }
    }
    private void homeNameClick() {
        if (mHomeBeans != null) {
            // A new popup is built on each click from the current home list.
            mHomePopup = (HomePopup) new HomePopup(mContext, mHomeBeans).createPopup();
            mHomePopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
            mHomePopup.itemOnClickListener(new HomeRecycleAdapter.OnItemClickListener() {
                @Override
                public void itemClick(HomeBean homeBean) {
                    mHomePopup.dismiss();
                    // Picking a home updates the static selection and both titles, clears the room
                    // list and starts the room-then-device chain under a progress dialog.
                    mHomeBean = homeBean;
                    mHomeTx.setText(mHomeBean.name);
                    meddleNameTx.setText(mHomeBean.name);
                    showProgressDialog();
                    mRoomBeans.clear();
                    requestHomeRoomList(homeBean);
                    // Marks only the home whose homeId matches the pick as currentShowHome; all
                    // others become false.
                    for (HomeBean mHomeBean : mHomeBeans) {
                        mHomeBean.currentShowHome = mHomeBean.homeId.equals(homeBean.homeId);
                    }
                }

                @Override
                public void headClick() {
                    mHomePopup.dismiss();
                    SkipActivityManager.startFamilyManagerActivity(mContext, mHomeBeans);
                }
            });
        }
    }
    private void deviceMorePopShow(HomeBean.DeviceBean deviceBean) {
        // A new popup is built per click, and setViewStatus sets it up for this device.
        mDeviceMorePopup = (DeviceMorePopup) new DeviceMorePopup(mContext).createPopup();
        mDeviceMorePopup.setViewStatus(deviceBean);
        mDeviceMorePopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mDeviceMorePopup.moveDeviceOnClickListener(view -> {
            mDeviceMorePopup.dismiss();
            SkipActivityManager.startFamilyActivity(mContext, mHomeBeans, deviceBean);
        }).settingDeviceOnClickListener(view -> {
            mDeviceMorePopup.dismiss();
            // The settings screen is opened through an action string built from the package name,
            // with the whole device as the "settingdevice" extra.
            Intent intent = new Intent(mContext.getPackageName() + ".SettingsActivity");
            intent.putExtra("settingdevice", deviceBean);
            startActivity(intent);
        }).cloudDeviceOnClickListener(view -> {
            mDeviceMorePopup.dismiss();
            Intent intent = new Intent(mContext, EventVideoActivity.class);
            intent.putExtra("iotId", deviceBean.iotId);
            intent.putExtra("nickName",
                    deviceBean.nickName == null ? deviceBean.deviceName : deviceBean.nickName);
            startActivity(intent);
        }).shareDeviceOnClickListener(view -> {
            mDeviceMorePopup.dismiss();
            //先判断是NVR还是IPC 如果是NVR要判断是否是多通道  是多通道走选择通道分享 不是多通道走直接分享
            if (deviceBean.nodeType.contains("GATEWAY")) {
                if(deviceBean.subDeviceIotIdList!=null && deviceBean.subDeviceIotIdList.size()>0){
                    SkipActivityManager.startChannelSelectShareActivity(mContext, deviceBean);
                }else{
                    List<String> mList = new ArrayList<>();
                    mList.add(deviceBean.iotId);
                    SkipActivityManager.startShareQRActivity(mContext,mList);
                }
            } else {
                List<String> mList = new ArrayList<>();
                mList.add(deviceBean.iotId);
                SkipActivityManager.startShareQRActivity(mContext,mList);
            }
        });
    }

    private void showTipPop(String deviceName) {
        mTipPop = (TipPop) new TipPop(mContext).createPopup();
        // Shows the unbind title text; both the confirm and cancel buttons only close the popup.
        mTipPop.setContentText(getString(R.string.ipc_setting_unbind_dialog_title))
                .sureTextOnClickListener(v -> mTipPop.dismiss())
                .cancelTextOnClickListener(v -> mTipPop.dismiss());
        mTipPop.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
    private void showRoomPopup() {
        mRoomPopup = (RoomPopup) new RoomPopup(mContext, mRoomBeans)
                .createPopup();
        mRoomPopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        mRoomPopup.itemOnClickListener(new RoompopAdapter.OnItemClickListener() {
            @Override
            public void itemClick(HomeBean.RoomBean roomBeans) {
                // The ungrouped room is built locally by updateData and is not returned by the
                // room query, so it is recognised by its localized name and cannot be edited.
                if (roomBeans.name.equals(getString(R.string.ungrouped_devices))) {
                    ToastUtils.toast(mContext, getString(R.string.not_support_edit));
                } else {
                    SkipActivityManager.startRoomActivity(mContext, mHomeBean.homeId, roomBeans, 2);
                }
                mRoomPopup.dismiss();
            }

            @Override
            public void bottomClick() {
                SkipActivityManager.startRoomActivity(mContext, mHomeBean.homeId, null, 1);
                mRoomPopup.dismiss();
            }
        });
    }

    private void showChannelPopup(List<HomeBean.DeviceBean> deviceBeans, int showType) {
        mChannelPopup = (ChannelPopup) new ChannelPopup(mContext,deviceBeans).createPopup();
        // Any showType except SHARED_DEVICE_POP is titled as channel selection.
        if (showType != SHARED_DEVICE_POP) {
            mChannelPopup.setTitleText(getString(R.string.choose_channel));
        } else {
            mChannelPopup.setTitleText(getString(R.string.shared_device));
        }
        mChannelPopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mChannelPopup.itemOnClickListener(new ChannelpopAdapter.OnItemClickListener() {
            @Override
            public void itemMoreClick(HomeBean.DeviceBean deviceBean) {
                // In channel mode the more button opens the usual device actions; in shared mode
                // it shows the tip popup instead.
                if (showType != SHARED_DEVICE_POP) {
                    deviceMorePopShow(deviceBean);
                }else{
                    showTipPop(deviceBean.iotId);
                }
            }

            @Override
            public void itemChannelClick(List<HomeBean.DeviceBean> tempList) {
                if(showType == SHARED_DEVICE_POP){
                    // For shared devices the camera screen gets a copy of the rooms with one extra
                    // room of shared devices appended, so mRoomBeans itself stays unchanged.
                    List<HomeBean.RoomBean> tempRoomBeans = new ArrayList<>(mRoomBeans);
                    HomeBean.RoomBean roomBean = new HomeBean.RoomBean();
                    roomBean.deviceBeanList.addAll(mSharedDeviceBeans);
                    tempRoomBeans.add(roomBean);
                    SkipActivityManager.startIPCameraActivity(mContext, tempList, tempRoomBeans);
                } else {
                    SkipActivityManager.startIPCameraActivity(mContext, tempList, mRoomBeans);
                }
            }
        });
    }

    private void showActionSheet() {
        // Add device routes to the add-device page with the current homeId and the rooms as a
        // Serializable extra; scan asks for camera permission with code 1.
        ActionSheet.Builder builder = new ActionSheet.Builder(getActivity()).addOption(getString(R.string.add_device), R.color.white, new ActionSheet.OnOptionClickListener() {
            @Override
            public void onOptionClickListener() {
                Bundle bundle = new Bundle();
                bundle.putString("homeId", mHomeBean.homeId);
                bundle.putSerializable("room_beans", (Serializable) mRoomBeans);
                Router.getInstance().toUrl(getContext(), "page/ilopadddevice", bundle);
            }
        }).addOption(getString(R.string.scan), R.color.white, new ActionSheet.OnOptionClickListener() {
            @Override
            public void onOptionClickListener() {
                checkThePermisson(mContext, new String[]{Manifest.permission.CAMERA}, 1, getString(R.string.camera_permi));
            }
        });
        builder.create().show();
    }

    /**
     * 获取用户家庭列表
     */
    private void requestHomeList() {
        // Only page 1 of up to 20 homes is requested; no later pages are fetched.
        Map<String, Object> getParams = new HashMap();
        getParams.put("pageNo", 1);
        getParams.put("pageSize", 20);
        IOTHttpUtil.getInstance().postMapAsyn("/living/home/query", "1.1.0", getParams, new NetCall() {
            @Override
            public String success(String data) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Log.d("HomeBean ==data ", data);
                        List<HomeBean> mHomeListBeans = GsonUtils.fromJson(data, new TypeToken<List<HomeBean>>() {
                        }.getType());
                        // The list is cleared even when parsing yields null, so an unparsable
                        // reply leads to the no-home state.
                        mHomeBeans.clear();
                        if (mHomeListBeans != null) {
                            mHomeBeans.addAll(mHomeListBeans);
                        }
                        Log.d("HomeBean == ", "" + mHomeBeans.size());
                        if (mHomeBeans != null && mHomeBeans.size() != 0) {
                            mRoomRecycle.setEmptyView(rootView.findViewById(R.id.no_room));
                            mNoHome.setVisibility(View.GONE);
                            mRoomRecycle.setVisibility(View.VISIBLE);
                            // Keeps the previously shown home if its homeId is still present and
                            // swaps the static for the fresh object; otherwise falls back to the
                            // first home. E.g. previous id B in [A, B, C] keeps B, and if B is
                            // gone, A is chosen.
                            if (mHomeBean != null) {
                                boolean isHas = false;
                                for (HomeBean mHomeBean : mHomeBeans) {
                                    if (mHomeBean.homeId.equals(HomeFragment.mHomeBean.homeId)) {
                                        isHas = true;
                                        mHomeBean.currentShowHome = true;
                                        HomeFragment.mHomeBean = mHomeBean;
                                        break;
                                    }
                                }
                                if (!isHas) {
                                    mHomeBeans.get(0).currentShowHome = true;
                                    HomeFragment.mHomeBean = mHomeBeans.get(0);
                                }
                            } else {
                                mHomeBeans.get(0).currentShowHome = true;
                                HomeFragment.mHomeBean = mHomeBeans.get(0);
                            }
                            mHomeTx.setText(mHomeBean.name);
                            meddleNameTx.setText(mHomeBean.name);
                            // Room loading starts only after a home is settled, and the progress
                            // dialog stays up until device paging ends or a request fails.
                            requestHomeRoomList(mHomeBean);
                        } else {
                            // With no homes, the no-home view replaces the list, and the empty
                            // view is detached so the no-room view does not show as well.
                            mNoHome.setVisibility(View.VISIBLE);
                            mRoomRecycle.setVisibility(View.GONE);
                            mRoomRecycle.setEmptyView(null);
                        }
                    }
                });
                return data;
            }

            @Override
            public void failed(String error) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.toast(getContext(), error == null ? getString(R.string.network_error) : error);
                    }
                });
            }
        });
    }

    /**
     * 更新房间列表
     *
     * @param homeBean
     */
    private void requestHomeRoomList(HomeBean homeBean) {
        Map<String, Object> getParams = new HashMap();
        getParams.put("pageNo", 1);
        getParams.put("pageSize", 20);
        // Rooms are fetched for this home only, limited to the first 20.
        getParams.put("homeId", homeBean.homeId);
        IOTHttpUtil.getInstance().postMapAsyn("/living/home/room/query", "1.0.1", getParams, new NetCall() {
            @Override
            public String success(String data) {
                Log.d("HomeFragment =", " ##requestHomeRoomList##  " + data);
                // The parsed rooms replace mRoomBeans before the UI step runs; the value may be
                // null, which updateData handles.
                mRoomBeans = GsonUtils.fromJson(data, new TypeToken<List<HomeBean.RoomBean>>() {
                }.getType());
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Device paging starts only after the rooms arrive so that updateData can
                        // sort devices into them; stale devices from an earlier home are cleared
                        // first.
                        mDeviceBeans.clear();
                        requestHomeDeviceList(homeBean, 1);
                    }
                });
                return data;
            }

            @Override
            public void failed(String error) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.toast(getContext(), error == null ? getString(R.string.network_error) : error);
                    }
                });
            }
        });
    }

    /**
     * 请求设备列表
     *
     * @param homeBean
     * @param pageNo
     */
    private void requestHomeDeviceList(HomeBean homeBean, int pageNo) {
        Map<String, Object> getParams = new HashMap();
        getParams.put("pageNo", pageNo);
        // Each non-empty page is appended and the next page requested; the first empty or null
        // page ends the loop. E.g. 120 devices come as pages of 50, 50 and 20, page 4 is empty,
        // then updateData runs.
        getParams.put("pageSize", 50);
        getParams.put("homeId", homeBean.homeId);
        IOTHttpUtil.getInstance().postMapAsyn("/living/home/device/query", "1.0.0", getParams, new NetCall() {
            @Override
            public String success(String data) {
                LogUtils.i("Devices== ", data);
                List<HomeBean.DeviceBean> deviceBeans = GsonUtils.fromJson(data, new TypeToken<List<HomeBean.DeviceBean>>() {
                }.getType());
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceBeans != null && deviceBeans.size() > 0) {
                            mDeviceBeans.addAll(deviceBeans);
                            requestHomeDeviceList(homeBean, pageNo + 1);
                        } else {
                            if (deviceBeans != null) {
                                mDeviceBeans.addAll(deviceBeans);
                            }
                            // The rooms are grouped and the progress dialog closed only once the
                            // last page has arrived.
                            updateData(homeBean);
                            dismissProgressDialog();
                        }
                    }
                });
                Log.d("HomeFragment =", " ##requestHomeDeviceList##  " + data);
                return data;
            }

            @Override
            public void failed(String error) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // A failed page stops paging without calling updateData, so the adapter
                        // keeps its previous rooms.
                        ToastUtils.toast(getContext(), error == null ? getString(R.string.network_error) : error);
                    }
                });
            }
        });
    }

    private void updateData(HomeBean homeBean) {
        // Each room's device list is rebuilt from devices of this home whose roomId equals the
        // room's roomId; devices of this home with a null roomId go to a new ungrouped room.
        if (mRoomBeans != null && mRoomBeans.size() > 0) {
            if (mDeviceBeans != null) {
                HomeBean.RoomBean roomBean = new HomeBean.RoomBean();
                roomBean.name = getActivity().getString(R.string.ungrouped_devices);
                for (HomeBean.RoomBean bean : mRoomBeans) {
                    // Clearing first lets a reload replace, not add to, devices left from a
                    // previous pass.
                    bean.deviceBeanList.clear();
                    for (HomeBean.DeviceBean deviceBean : mDeviceBeans) {
                        if (deviceBean.homeId.equals(homeBean.homeId)) {
                            if (deviceBean.roomId == null) {
                                roomBean.deviceBeanList.add(deviceBean);
                            } else {
                                if (deviceBean.roomId.equals(bean.roomId)) {
                                    bean.deviceBeanList.add(deviceBean);
                                }
                            }
                        }
                    }
                    // Because the device loop runs once per room, a device with no roomId enters
                    // the ungrouped room once per room, e.g. three times with three rooms;
                    // deduplication by iotId reduces that to one.
                    removeDeviceDuplicate(bean.deviceBeanList);
                }
                if (roomBean.deviceBeanList != null && roomBean.deviceBeanList.size() > 0) {
                    removeDeviceDuplicate(roomBean.deviceBeanList);
                    // If the first room already has the ungrouped name, its device list is
                    // replaced; otherwise the ungrouped room is inserted at index 0 so it shows
                    // first. It is added only when it holds a device.
                    if (mRoomBeans.size() > 0 && mRoomBeans.get(0).name.equals(getString(R.string.ungrouped_devices))) {
                        mRoomBeans.get(0).deviceBeanList = roomBean.deviceBeanList;
                    } else {
                        mRoomBeans.add(0, roomBean);
                    }
                }
            }
            // Removes later duplicates by List.contains, so RoomBean.equals decides what counts as
            // equal.
            removeRoomDuplicate(mRoomBeans);
            // The flag tells the adapter whether the home has any device at all.
            mRoomRecycleAdapter.changeData(mRoomBeans, mDeviceBeans.size() > 0);
        } else {
            // A null or empty room response, which can come from empty server data, is replaced
            // with an empty list. Devices of this home then all go into the ungrouped room.
            mRoomBeans = new ArrayList<>();
            // Only devices of this home count; the ungrouped room is added only if one matches, so
            // the adapter may receive an empty list.
            if (mDeviceBeans != null && mDeviceBeans.size() > 0) {
                HomeBean.RoomBean roomBean = new HomeBean.RoomBean();
                roomBean.name = getString(R.string.ungrouped_devices);
                for (HomeBean.DeviceBean bean : mDeviceBeans) {
                    if (bean.homeId.equals(homeBean.homeId)) {
                        roomBean.deviceBeanList.add(bean);
                    }
                }
                if (roomBean.deviceBeanList.size() > 0) {
                    mRoomBeans.add(0, roomBean);
                }
            }
            removeRoomDuplicate(mRoomBeans);
            mRoomRecycleAdapter.changeData(mRoomBeans, mDeviceBeans.size() > 0);
        }
    }

    //去除List中的重复项并且保持原List的顺序
    private static void removeDeviceDuplicate(List<HomeBean.DeviceBean> list) {
        // Keeps the first device of each iotId and preserves order, e.g. [a1, b, a2] with a1 and
        // a2 sharing an iotId becomes [a1, b]. The list is refilled in place, so any room that
        // holds it sees the result.
        List<HomeBean.DeviceBean> listTemp = new ArrayList<>(list.size());
        for (HomeBean.DeviceBean bean : list) {
            boolean isExit = false;
            for (HomeBean.DeviceBean deviceBean : listTemp) {
                if (deviceBean.iotId.equals(bean.iotId)) {
                    isExit = true;
                }
            }
            if (!isExit) {
                listTemp.add(bean);
            }
        }
        list.clear();
        list.addAll(listTemp);
    }

    /**
     * Same in-place, order-keeping deduplication for rooms, but equality is RoomBean.equals
     * through List.contains, not an id field.
     */
    private static void removeRoomDuplicate(List<HomeBean.RoomBean> list) {
        List<HomeBean.RoomBean> listTemp = new ArrayList<>(list.size());
        for (HomeBean.RoomBean iterator : list) {
            if (!listTemp.contains(iterator)) {
                listTemp.add(iterator);
            }
        }
        list.clear();
        list.addAll(listTemp);
    }

    @Override
    public void doAction(int position) {
        super.doAction(position);
        // Position 1 routes to the scan page; position 2 calls updateHe.
        switch (position) {
            case 1:
                Router.getInstance().toUrl(getContext(), "page/scan");
                break;
            case 2:
                updateHe();
                break;
        }
    }

    private SpannableStringBuilder upperRightCorner(String humidity) {
        // Sets the third character (index 2) as a smaller superscript, e.g. the % in "65%"; text
        // shorter than three characters makes setSpan throw IndexOutOfBoundsException.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(humidity);
        spannableString.setSpan(new RelativeSizeSpan(0.7f), 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//0.7f为缩放比例，0.7相对于外部文字是差不多的
        spannableString.setSpan(new SuperscriptSpan(), 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * EventBus invokes this method on the main thread because of its name. Any error result closes
     * the dialog and shows a toast; otherwise the request URL string selects the action.
     */
    public void onEventMainThread(EventResult eventResult){
        LogUtils.d("EventResult == " + eventResult);
        if(eventResult.getResponseCode() == EventResult.RESULT_ERROR){
            dismissProgressDialog();
            ToastUtils.toast(getContext(),eventResult.getObject()==null?getString(R.string.network_error):(String) eventResult.getObject());
            return;
        }
        switch (eventResult.getRequestUrl()) {
            case "adddevice_qr_result":
                // A QR scan only records the device id and the flag here; onVisibleToUser opens
                // the account popup once the fragment is shown.
                scanResult = true;
                mScandeviceId = (String) eventResult.getObject();
                break;
            case "https://www.devicecloud.example/api/device/bind-device":
                // The bind result opens the room chooser with the current homeId and the new
                // iotId, so the user can place the device in a room.
                String iotId = (String) eventResult.getObject();
                Intent intent = new Intent();
                intent.putExtra("homeId",mHomeBean.homeId);
                intent.putExtra("iotId", iotId);
                SkipActivityManager.startRoomChooseActivity(mContext,mRoomBeans,null,intent);
                break;
        }
    }
    /**
     * Set by a scan event and consumed once by onVisibleToUser.
     */
    private String mScandeviceId = "";
    private boolean scanResult = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an intent are ignored.
        if (data == null) {
            return;
        }
        Log.d("HomeFragment", "requestCode.requestCode == " + requestCode);
        Log.d("HomeFragment", "requestCode.data == " + data);
        // For request codes 1 and 3, the returned intent gets the current homeId and is forwarded
        // to the room chooser along with the rooms.
        if (requestCode == 1 || requestCode == 3) {
            data.putExtra("homeId",mHomeBean.homeId);
            SkipActivityManager.startRoomChooseActivity(mContext,mRoomBeans,null,data);
        }
    }
    private void showAccountPop(String deviceId) {
        // A second scan while the popup is open does not stack another popup.
        if (mAccountPopup != null && mAccountPopup.isShowing()) {
            return;
        }
        mAccountPopup = (AccountPopup) new AccountPopup(mActivity).createPopup();
        mAccountPopup.setTitleText(deviceId);
        mAccountPopup.sureTextOnClickListener(v -> {
            // Both fields must be non-empty before the popup closes; trimming happens only when
            // the values are sent, so a value of only spaces passes this check.
            if(TextUtils.isEmpty(mAccountPopup.getAccount())||TextUtils.isEmpty(mAccountPopup.getPassword())){
                ToastUtils.toast(mActivity,mActivity.getString(R.string.cannot_be_empty));
                return;
            }
            mAccountPopup.dismiss();
            requestBindDevice(deviceId,mAccountPopup.getAccount().trim(),mAccountPopup.getPassword().trim());
        });
        mAccountPopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void requestBindDevice(String deviceId, String username, String password){
        // The dialog is shown before the pool task starts; the POST sends the device id,
        // credentials, current homeId and identity id, and BindDeviceCallback closes the dialog
        // and reports the result through EventBus.
        showProgressDialog();
        ThreadPoolUtil.execute(()->{
            Map<String, Object> params = new HashMap<>();
            params.put("device_id",deviceId);
            params.put("device_user",username);
            params.put("device_pwd",password);
            params.put("home_id",mHomeBean.homeId);
            params.put("identity_id", OkHttpUtil.getIdentityID());
            OkHttpUtil.getInstance().postData("https://www.devicecloud.example/api/device/bind-device", params, new BindDeviceCallback(this));
        });
    }
}
