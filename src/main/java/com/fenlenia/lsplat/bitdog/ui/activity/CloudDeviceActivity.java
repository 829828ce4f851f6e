/*
 * Shows the cloud-storage service for one device, or for one channel of a recorder, and lets the
 * user buy or claim a plan. onCreate reads the device and channel from the intent, builds the
 * views, and initData sends a query command through BitdogInterface.exec. The reply comes back as
 * an OrderItemEvent; requestOrderItemEvent updates the service badge and expiry text, splits the
 * order items into two maps, and feeds them to the two AlertPushFragment pages. A purchase or gift
 * choice arrives as a ChangeOrPayEvent, which sends a payment or claim command. Its outcome
 * arrives as a PayResultEvent or a Result, which marks the device as using cloud storage and runs
 * the query again. The fields equpInfo, mChannelId, orderItems, the two maps and the fragment list
 * are shared across these handlers.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.apptools.TimeUtil;
import com.common.appview.pop.AppSettingPopup;
import com.common.appview.titleview.TitleView;
import com.google.android.material.tabs.TabLayout;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.base.BitVisionIml;
import com.fenlenia.lsplat.bitdog.bean.ChangeOrPayEvent;
import com.aliyun.iot.ilop.herospeed.page.adapter.MyFragmentPagerAdapter;
import com.fenlenia.lsplat.bitdog.ui.dialog.AgreementPopUtils;
import com.fenlenia.lsplat.bitdog.ui.fragment.AlertPushFragment;
import com.aliyun.iot.ilop.herospeed.utils.CircleImageView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.LoginOutPop;
import com.fenlenia.lsplat.work.mode.CouldTypeBean;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.IotDevice;
import com.fenlenia.lsplat.work.mode.OrderItem;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.mode.event.OrderItemEvent;
import com.fenlenia.lsplat.work.mode.event.PayResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDeviceActivity extends BaseActivity {

    /**
     * Views are looked up in initView; they stay null when the intent carries no device, which is
     * why onCreate returns early in that case.
     */
    private TitleView mTitle;
    private CircleImageView mDeviceIcon;
    private TextView mDeviceName;
    private ImageView mVipImg;
    private ImageView mIvSlide;
    private TextView mServiceStatus;
    private TabLayout mCloudTab;
    private ViewPager mViewpager;
    private LinearLayout mHandle;
    private LinearLayout mContent;
    private SlidingDrawer mSlidingdrawer;
    private ArrayList<Fragment> mFragments;
    private MyFragmentPagerAdapter adapter;
    /**
     * Page titles, in the order the pages are added in requestOrderItemEvent: movePushFragment
     * first, allPushFragment second.
     */
    private int[] mTitleId = {R.string.alert_push, R.string.cloud_video};
    private TextView mServiceTxt;
    /**
     * Built on the first successful query and then updated in place through requestData.
     * movePushFragment shows moveMap (items of type "2") and allPushFragment shows allMap (items
     * of type "1").
     */
    private AlertPushFragment movePushFragment, allPushFragment;
    /**
     * Items from the latest query result; they are cleared before each pull-to-refresh and before
     * the re-query in onResume.
     */
    private List<OrderItem> orderItems;
    private SmartRefreshLayout refreshLayout;
    private ClassicsHeader mClassicsHeader;
    private EqupInfo equpInfo;
    /**
     * Expiry as a count of seconds since the epoch, since requestOrderItemEvent multiplies it by
     * 1000 before comparing it with currentTimeMillis; "0" clears the cloud flag.
     */
    private String endTime;
    private String mIsActive;
    /**
     * Both maps use the key "wechatdata" for the CNY price lists and "PAYPALdata" for the USD
     * lists; each query overwrites the entries and may store null.
     */
    private Map<String, List<CouldTypeBean>> moveMap = new HashMap<>();
    private Map<String, List<CouldTypeBean>> allMap = new HashMap<>();
    private Context mContext;
    private LoginOutPop tipsPop;
    private TextView mDeviceVideoInfo;
    private AppSettingPopup mAgreementPop;
    private UserInfo users;
    /**
     * Stays -1 when the intent has no "channelID" extra. It is sent as a string in the "channel"
     * field, so with no extra the request carries "-1".
     */
    private int mChannelId = -1;
    /**
     * Set when a non-CNY payment starts and consumed once by onResume, which then queries the
     * service again.
     */
    private boolean needCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_device);
        mContext = this;
        initView();
        if (equpInfo == null) {
            return;
        }
        initSlidingdrawer();
        initFragments();
        initViewPager();
        intiTable();
        setPullRefresher();
        // Kept in the users field; the "confirmpay" branch of changedEvent reads the user again
        // into a local of the same name.
        users = (UserInfo) BitdogInterface.getInstance().getData("userInfo");

        // Runs the query before the agreement pop is built, so results can arrive while the pop is
        // up.
        initData();
        // Dismisses any pop still held before the field is replaced, so two pops are never left
        // showing at once.
        if (mAgreementPop != null && mAgreementPop.isShowing()) {
            mAgreementPop.dismiss();
        }

        // The Runnable finishes this screen when the pop calls it. createPop may return null, and
        // then no pop is shown.
        mAgreementPop = AgreementPopUtils.createPop(this, 503, null, new Runnable() {
            @Override
            public void run() {
                CloudDeviceActivity.this.finish();
            }
        });
        if (mAgreementPop != null) {
            // Posting defers showAtLocation until mContent is attached and laid out; a PopupWindow
            // needs its anchor's window token, which is not ready during onCreate.
            mContent.post(new Runnable() {
                @Override
                public void run() {
                    mAgreementPop.showAtLocation(mContent, Gravity.CENTER, 0, 0);
                }
            });
        }
    }

    /**
     * Reads the device and channel from the intent, binds the views, and fills the header; every
     * later step depends on equpInfo being set here.
     */
    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("equpInfo")) {
                equpInfo = (EqupInfo) intent.getSerializableExtra("equpInfo");
            }
            if (intent.hasExtra("channelID")) {
                // The default 1 applies only when the extra exists but is not an int; when the
                // extra is absent, mChannelId keeps -1.
                mChannelId = intent.getIntExtra("channelID", 1);
            }
        }
        // Without device info nothing can be queried, so the screen closes before any view
        // lookups. onCreate then skips the init calls that follow.
        if (equpInfo == null) {
            finish();
            return;
        }

        mTitle = findViewById(R.id.cloud_service_title);
        mDeviceIcon = findViewById(R.id.device_icon);
        mDeviceName = findViewById(R.id.device_name);
        mVipImg = findViewById(R.id.service_vip_img);
        mIvSlide = findViewById(R.id.iv_slide);
        mServiceStatus = findViewById(R.id.service_status);
        mCloudTab = findViewById(R.id.cloud_tab);
        mViewpager = findViewById(R.id.cloud_viewpager);
        mHandle = findViewById(R.id.handle);
        mContent = findViewById(R.id.content);
        mSlidingdrawer = findViewById(R.id.slidingdrawer);
        mServiceTxt = findViewById(R.id.service_txt);
        refreshLayout = findViewById(R.id.refreshLayout);
        mDeviceVideoInfo = findViewById(R.id.device_video_info);

        // A clickable content view consumes ACTION_DOWN, so the touch listener from
        // initSlidingdrawer also receives the matching UP or CANCEL that decides whether the
        // drawer closes.
        mContent.setClickable(true);

        mTitle.setTitle(getString(R.string.service));

        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The underline spans the whole text, from index 0 to its length; empty text gives an
        // empty span.
        String content = String.valueOf(mServiceTxt.getText());
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mServiceTxt.setText(spannableString);
        mServiceTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens WebActivity with no extras.
                Intent intent = new Intent();
                intent.setClass(mContext, WebActivity.class);
                mContext.startActivity(intent);
            }
        });
        // The extra video info line is shown only for non-IoT devices.
        if (equpInfo.isIotDevice()) {
            mDeviceVideoInfo.setVisibility(View.GONE);
        } else {
            mDeviceVideoInfo.setVisibility(View.VISIBLE);
        }
        setContent();
    }

    /**
     * Shows the progress dialog and sends the service query for the current device; the dialog is
     * dismissed when requestOrderItemEvent receives the matching reply.
     */
    private void initData() {
        showProgressDialog();
        JSONObject obj = new JSONObject();
        // The command depends on the device kind. IoT devices send 2085 with "iot_id". Others send
        // 3006 with "device_id" and the channel as a string, so channel 2 gives "channel":"2".
        int cmd = 3006;
        if (equpInfo.isIotDevice()) {
            cmd = 2085;
            try {
                obj.put("iot_id", ((IotDevice) equpInfo).getIotId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            cmd = 3006;
            try {
                obj.put("device_id", equpInfo.getEqupId());
                obj.put("channel", String.valueOf(mChannelId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // No result is returned here; requestOrderItemEvent picks up events whose cmd is 3006 or
        // 2085.
        BitdogInterface.getInstance().exec(cmd, obj.toString(), 1);
    }

    //下拉刷新头部初始化
    private void setPullRefresher() {
        // The cast assumes the layout's refresh header is a ClassicsHeader. Its last-update label
        // uses the date pattern stored in the last_update string resource.
        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Old items are dropped before the query; the spinner is stopped later by
                // finishRefresh in requestOrderItemEvent.
                if (orderItems != null && orderItems.size() > 0) {
                    orderItems.clear();
                }
                initData();
            }
        });
    }

    /**
     * Fills the header from equpInfo before any query result exists; requestOrderItemEvent later
     * rewrites the badge and status text.
     */
    private void setContent() {
        String deviceType = equpInfo.getDeviceDetatilTypeName();
        if (deviceType != null) {
            // A type name containing "IPC" gets a camera icon, and detail type "IPC_5" gets the
            // fish-eye drawable instead. Any other name gets the recorder icon and the channel
            // appended, so name "Gate" on channel 3 shows "Gate " + channel label + "3". A null
            // type name leaves the icon and name as the layout has them.
            if (deviceType.contains("IPC")) {
                if ("IPC_5".equals(equpInfo.getDeviceDetatilType())) {
                    mDeviceIcon.setImageResource(R.drawable.icon_device_fish_3x);
                } else {
                    mDeviceIcon.setImageResource(R.drawable.icon_device_ipc_3x);
                }
                mDeviceName.setText(equpInfo.getDeviceName());
            } else {
                mDeviceIcon.setImageResource(R.drawable.icon_device_nvr_3x);
                mDeviceName.setText(equpInfo.getDeviceName() + " " + getString(R.string.channel) + mChannelId);
            }
        }
        // Only "1" turns the badge on. In that case the status text keeps its layout value until a
        // query supplies the expiry date.
        if ("1".equals(equpInfo.getUseCloudStorage())) {
            mVipImg.setImageResource(R.drawable.service_vip_on3x);
        } else {
            mVipImg.setImageResource(R.drawable.service_vip_off3x);
            mServiceStatus.setText(getString(R.string.service_state));
        }
    }

    //抽屉开关回调，在内容区松手且未向上拖动时关闭抽屉
    private void initSlidingdrawer() {
        // Closes the drawer when a touch on the content ends without an upward drag.
        mContent.setOnTouchListener(new View.OnTouchListener() {

            int lastX, lastY; // 记录按下时的位置

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // offsetY is positive when the finger ended above where it went down. For
                        // example, down at y=800 and up at y=800 gives 0, so the drawer closes; up
                        // at y=700 gives 100, so it stays open.
                        int offsetY = lastY - (int) event.getRawY();
                        if (offsetY < 1) {
                            mSlidingdrawer.animateClose();
                        }
                        break;
                }
                // Returning false lets the clickable content view handle the event as well, which
                // keeps the gesture flowing to this listener.
                return false;
            }
        });
        mSlidingdrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                // The arrow image follows the drawer state: down when open, up when closed.
                mIvSlide.setImageResource(R.drawable.down);
            }
        });
        mSlidingdrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                mIvSlide.setImageResource(R.drawable.up);
            }
        });
        mSlidingdrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollStarted() {
            }

            @Override
            public void onScrollEnded() {
            }
        });
    }

    private void initFragments() {
        // The list starts empty, so the pager shows no pages until the first successful query
        // fills it.
        mFragments = new ArrayList<>();
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        mViewpager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // mFragments is filled later in requestOrderItemEvent, followed by notifyDataSetChanged;
        // the titles come from mTitleId.
        adapter = new MyFragmentPagerAdapter(this, getSupportFragmentManager(), mFragments, mTitleId);
        mViewpager.setAdapter(adapter);
    }

    private void intiTable() {
        // The tab labels are taken from the adapter's page titles. A limit of 2 keeps both pages
        // alive when the user switches tabs.
        mCloudTab.setupWithViewPager(mViewpager);
        mViewpager.setOffscreenPageLimit(2);
        mViewpager.setCurrentItem(0);
    }

    /**
     * 订单请求订阅事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestOrderItemEvent(OrderItemEvent event) {
        if (event == null) {
            return;
        }
        // Only replies to the two query commands are handled here; events for other commands are
        // ignored.
        if (event.getCmd() == 3006 || event.getCmd() == 2085) {
            dismissProgressDialog();
            if (event.getResultCode() == 0) {
                // finishRefresh(delay ms, success, noMoreData) stops the pull spinner after 500 ms
                // and marks the refresh as successful.
                refreshLayout.finishRefresh(500, true, false);
                orderItems = event.getOrderItems();
                endTime = event.getmTimeInfo();
                mIsActive = event.getmIsActive();
                // When the reply has no expiry, the refresh stops but the badge, maps and pages
                // are left as they are.
                if (endTime != null) {
                    try {
                        // For example, "1700000000" becomes 1700000000000 ms; if that is later
                        // than now, the flag becomes "1". A past time leaves the flag unchanged,
                        // and a non-numeric string throws and is ignored.
                        if (Long.valueOf(endTime) * 1000 > System.currentTimeMillis()) {
                            equpInfo.setUseCloudStorage("1");
                        }
                    } catch (Exception e) {
                    }

                    if ("0".equals(endTime)) {
                        equpInfo.setUseCloudStorage("0");
                        equpInfo.setUse_cloud_storage("0");
                    }

                    if ("1".equals(equpInfo.getUseCloudStorage())) {
                        mServiceStatus.setText(String.format(getString(R.string.valid_date), TimeUtil.timedate(endTime)));
                        mVipImg.setImageResource(R.drawable.service_vip_on3x);
                    } else {
                        mVipImg.setImageResource(R.drawable.service_vip_off3x);
                        mServiceStatus.setText(getString(R.string.service_state));
                    }
                    List<CouldTypeBean> wechatTypeCNYList = null;
                    List<CouldTypeBean> wechatTypeUSDList = null;
                    List<CouldTypeBean> alertTypeCNYList = null;
                    List<CouldTypeBean> alertTypeUSDList = null;

                    // The order list is read by position. Entries 0 and 1 are read when present,
                    // and each has a type: "1" fills the alert lists and "2" fills the wechat lists.
                    // If both entries have the same type, the second overwrites the first and the
                    // other pair stays null; so does a pair whose entry is missing.
                    if (orderItems.size() > 0 && orderItems.get(0).getType().equals("1")) {
                        // alertType lists end up in allMap and wechatType lists in moveMap below.
                        alertTypeCNYList = orderItems.get(0).getCouldTypeCNYList();
                        alertTypeUSDList = orderItems.get(0).getCouldTypeUSDList();
                    } else if (orderItems.size() > 0 && orderItems.get(0).getType().equals("2")) {
                        wechatTypeCNYList = orderItems.get(0).getCouldTypeCNYList();
                        wechatTypeUSDList = orderItems.get(0).getCouldTypeUSDList();
                    }

                    if (orderItems.size() > 1 && orderItems.get(1).getType().equals("1")) {
                        alertTypeCNYList = orderItems.get(1).getCouldTypeCNYList();
                        alertTypeUSDList = orderItems.get(1).getCouldTypeUSDList();
                    } else if (orderItems.size() > 1 && orderItems.get(1).getType().equals("2")) {
                        wechatTypeCNYList = orderItems.get(1).getCouldTypeCNYList();
                        wechatTypeUSDList = orderItems.get(1).getCouldTypeUSDList();
                    }

                    // A missing type stores null under its keys, so each fragment receives the map
                    // as built, null entries included.
                    moveMap.put("wechatdata", wechatTypeCNYList);
                    moveMap.put("PAYPALdata", wechatTypeUSDList);
                    allMap.put("wechatdata", alertTypeCNYList);
                    allMap.put("PAYPALdata", alertTypeUSDList);

                    // The locale string decides the currency key. "zh_CN" contains "zh" and
                    // selects "wechatdata" (CNY); "en_US" selects "PAYPALdata" (USD).
                    String local = String.valueOf(Locale.getDefault());
                    if (local.contains("zh")) {
                        // Both fragments are created together the first time. After that, existing
                        // instances receive the new maps through requestData, so the pages are not
                        // recreated on refresh.
                        if (movePushFragment == null || allPushFragment == null) {
                            movePushFragment = AlertPushFragment.getInstance(moveMap, "wechatdata", mIsActive);
                            allPushFragment = AlertPushFragment.getInstance(allMap, "wechatdata", mIsActive);
                        } else {
                            movePushFragment.requestData(moveMap, "wechatdata", mIsActive);
                            allPushFragment.requestData(allMap, "wechatdata", mIsActive);
                        }
                    } else {
                        if (movePushFragment == null || allPushFragment == null) {
                            movePushFragment = AlertPushFragment.getInstance(moveMap, "PAYPALdata", mIsActive);
                            allPushFragment = AlertPushFragment.getInstance(allMap, "PAYPALdata", mIsActive);
                        } else {
                            movePushFragment.requestData(moveMap, "PAYPALdata", mIsActive);
                            allPushFragment.requestData(allMap, "PAYPALdata", mIsActive);
                        }
                    }
                    // The list is rebuilt in the same order as mTitleId, then the adapter is told
                    // to redraw.
                    mFragments.clear();
                    mFragments.add(movePushFragment);
                    mFragments.add(allPushFragment);
                    adapter.notifyDataSetChanged();
                }

            } else {
                // A failed query stops the spinner after 1000 ms with success false, and
                // handleError receives the code, command and message.
                refreshLayout.finishRefresh(1000, false, false);
                handleError(event.getResultCode(), event.getCmd(), event.getErrMsg());
            }
        }
    }

    /**
     * 领取赠送时长和支付订阅事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changedEvent(final ChangeOrPayEvent event) {
        if (event == null) {
            return;
        }
        String orderId = event.getmOrderID();
        // mFunction picks the action; values not listed here do nothing.
        switch (event.getmFunction()) {
            case "paypalpay": {
                // The two payment-finished cases pass the order id to both fragments under the
                // matching currency key, then refresh the pager.
                movePushFragment.changeData("PAYPALdata", orderId);
                allPushFragment.changeData("PAYPALdata", orderId);
                adapter.notifyDataSetChanged();
            }
            break;
            case "wechatpay": {
                movePushFragment.changeData("wechatdata", orderId);
                allPushFragment.changeData("wechatdata", orderId);
                adapter.notifyDataSetChanged();
            }
            break;
            case "freegiftorder": {
                // Gift claims first ask for confirmation; the claim command is sent from
                // showEditPop.
                showEditPop(event);
            }
            break;
            case "confirmpay": {
                final CouldTypeBean bean = event.getmTypeBean();
                // A "CNY" plan sends its payment command directly. The IoT path is taken if either
                // the bean or the device reports IoT.
                if (bean.getCurrency().equals("CNY")) {
                    //去微信支付
                    showProgressDialog();
                    JSONObject jobj = new JSONObject();
                    if (event.getmTypeBean().isIotDevice() || equpInfo.isIotDevice()) {
                        try {
                            jobj.put("c_id", bean.getPfeId());
                            jobj.put("iot_id", ((IotDevice) equpInfo).getIotId());
                            jobj.put("immediate", true);
                            jobj.put("pay_config", "bitvision-android");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // IoT CNY payments use command 2087 with "c_id" from getPfeId; non-IoT
                        // payments use 3011 with "pfe_id", device and channel. payPalEvent handles
                        // both results.
                        BitdogInterface.getInstance().exec(2087, jobj.toString(), 1);
                    } else {
                        try {
                            jobj.put("pfe_id", bean.getPfeId());
                            jobj.put("device_id", equpInfo.getEqupId());
                            jobj.put("channel", String.valueOf(mChannelId));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BitdogInterface.getInstance().exec(3011, jobj.toString(), 1);
                    }
                } else {
                    //去PayPal支付
                    needCheck = true;
                    UserInfo users = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                    JSONObject jobj = new JSONObject();
                    if (event.getmTypeBean().isIotDevice() || equpInfo.isIotDevice()) {
                        try {
                            jobj.put("base_api", "https://www.pay-gateway.example/home/order/paypal?");
                            // This path reads the plan id through getPfcId, while the CNY paths
                            // use getPfeId.
                            jobj.put("pfe_id", event.getmTypeBean().getPfcId());
                            jobj.put("iot_id", ((IotDevice) equpInfo).getIotId());
                            jobj.put("user_id", users.getUserId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Both branches send command 3010; they differ only in the device fields.
                        // payPalEvent handles the reply.
                        BitdogInterface.getInstance().exec(3010, jobj.toString(), 1);
                    } else {
                        try {
                            jobj.put("base_api", "https://www.pay-gateway.example/home/order/paypal?");
                            jobj.put("user_id", users.getUserId());
                            jobj.put("device_id", equpInfo.getEqupId());
                            jobj.put("channel", String.valueOf(mChannelId));
                            jobj.put("pfe_id", event.getmTypeBean().getPfcId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BitdogInterface.getInstance().exec(3010, jobj.toString(), 1);
                    }
                }
            }
            break;
        }
    }

    /**
     * Besides the normal resume, re-queries the service once after a non-CNY payment started, then
     * clears the flag so later resumes do nothing extra.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needCheck) {
            needCheck = false;
            // The old items are cleared before the query, as in pull-to-refresh.
            if (orderItems != null && orderItems.size() > 0) {
                orderItems.clear();

            }
            initData();
            // The extra command 2014, with "need_cache" set to "0", is sent only when BitVisionIml
            // reports a cloud service activity.
            if (BitVisionIml.getInstance().hasCloudServiceActivity()) {
                BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"0\"}", 1);
            }
        }
    }

    /**
     * Handles Result replies for commands 2086 and 2088; a result with any other cmd is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCloudResult(Result result) {
        // Command 2086 is the IoT gift claim sent from showEditPop. On success the flag is set and
        // initData re-queries, which shows the dialog again and updates the badge and date when
        // the reply arrives.
        if (result.getCmd() == 2086) {
            if (result.getExecResult() != 0) {
                dismissProgressDialog();
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            } else {
                equpInfo.setUseCloudStorage("1");
                initData();
                ToastUtils.ToastMessage(this, getString(R.string.get_the_success));
            }

        } else if (result.getCmd() == 2088) {
            dismissProgressDialog();
            // 0 marks success and re-queries, 30004 shows the cancel message, and any other code
            // goes to handleError with the result object as its message.
            switch (result.getExecResult()) {
                case 0:
                    equpInfo.setUseCloudStorage("1");
                    initData();
                    ToastUtils.ToastMessage(this, getString(R.string.pay_success));
                    break;
                case 30004:
                    ToastUtils.ToastMessage(this, getString(R.string.payment_cancle));
                    break;
                default:
                    dismissProgressDialog();
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                    break;
            }
        }

    }

    /**
     * 支付及领取结果订阅事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payPalEvent(PayResultEvent event) {
        if (event == null) {
            return;
        }
        // Command 3010 is the non-CNY payment. Codes without a case here only dismiss the dialog.
        if (event.getCmd() == 3010) {
            dismissProgressDialog();
            switch (event.getResultCode()) {
                case 0:
                    equpInfo.setUseCloudStorage("1");
                    // The status first shows the event's expiry; if the event's use-cloud flag is
                    // not "1", the badge is turned off and the plain status text replaces the
                    // date.
                    mServiceStatus.setText(String.format(getString(R.string.valid_date), TimeUtil.timedate(event.getmTimeInfo())));
                    if ("1".equals(event.getmUseCloud())) {
                        mVipImg.setImageResource(R.drawable.service_vip_on3x);
                    } else {
                        mVipImg.setImageResource(R.drawable.service_vip_off3x);
                        mServiceStatus.setText(getString(R.string.service_state));
                    }
                    // The re-query replaces the text set above once its reply arrives.
                    initData();
                    Log.e("CloudDeviceActivity", "payPalEvent: " + getString(R.string.pay_success));
                    break;
                case 30004:
                    ToastUtils.ToastMessage(this, getString(R.string.payment_cancle));
                    break;
                case 30005:
                    ToastUtils.ToastMessage(this, getString(R.string.order_invalid));
                    break;
                case 30006:
                    if (event.getErrMsg() != null) {
                        ToastUtils.ToastMessage(this, event.getErrMsg());
                    }
                    break;

            }
        } else if (event.getCmd() == 3007) {
            if (event.getResultCode() != 0) {
                dismissProgressDialog();
                handleError(event.getResultCode(), event.getCmd(), event.getErrMsg());
            } else {
                equpInfo.setUseCloudStorage("1");
                mServiceStatus.setText(String.format(getString(R.string.valid_date), TimeUtil.timedate(event.getmTimeInfo())));
                if ("1".equals(event.getmUseCloud())) {
                    mVipImg.setImageResource(R.drawable.service_vip_on3x);
                } else {
                    mVipImg.setImageResource(R.drawable.service_vip_off3x);
                    mServiceStatus.setText(getString(R.string.service_state));
                }
                initData();
                ToastUtils.ToastMessage(this, getString(R.string.get_the_success));
            }
        } else if (event.getCmd() == 3011) {
            dismissProgressDialog();
            switch (event.getResultCode()) {
                case 0:
                    equpInfo.setUseCloudStorage("1");
                    initData();

                    ToastUtils.ToastMessage(this, getString(R.string.pay_success));
                    // The date shown comes from endTime of the last query, not from this event;
                    // the re-query started above updates it when its reply arrives.
                    mServiceStatus.setText(String.format(getString(R.string.valid_date), TimeUtil.timedate(endTime)));
                    if ("1".equals(event.getmUseCloud())) {
                        mVipImg.setImageResource(R.drawable.service_vip_on3x);
                    } else {
                        mVipImg.setImageResource(R.drawable.service_vip_off3x);
                        mServiceStatus.setText(getString(R.string.service_state));
                    }
                    break;
                case 30004:
                    Log.e("PayActivity123", "返回到这里");
                    ToastUtils.ToastMessage(this, getString(R.string.payment_cancle));
                    break;
                // For 30006, the server message is shown only when one is present; a null message
                // shows nothing.
                case 30006:
                    if (event.getErrMsg() != null) {
                        ToastUtils.ToastMessage(this, event.getErrMsg());
                    }
                    break;
                default:
                    dismissProgressDialog();
                    handleError(event.getResultCode(), event.getCmd(), event.getErrMsg());
                    break;
            }
        } else if (event.getCmd() == 2087) {
            dismissProgressDialog();
            switch (event.getResultCode()) {
                case 0:
                    equpInfo.setUseCloudStorage("1");
                    initData();
                    ToastUtils.ToastMessage(this, getString(R.string.pay_success));
                    break;
                case 30004:
                    ToastUtils.ToastMessage(this, getString(R.string.payment_cancle));
                    break;
                case 30006:
                    if (event.getErrMsg() != null) {
                        ToastUtils.ToastMessage(this, event.getErrMsg());
                    }
                    break;
                default:
                    dismissProgressDialog();
                    handleError(event.getResultCode(), event.getCmd(), event.getErrMsg());
                    break;
            }
        }
    }

    /**
     * Builds a new confirmation pop on each call and keeps it in tipsPop so both button listeners
     * can dismiss it.
     */
    private void showEditPop(final ChangeOrPayEvent event) {
        tipsPop = (LoginOutPop) new LoginOutPop(this).createPopup();
        tipsPop.setContentText(getString(R.string.gift_tips))
                .cancelTextOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   tipsPop.dismiss();
                                               }
                                           }
                ).sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop is closed and the progress dialog shown before the claim is sent; the
                // reply handler dismisses the dialog.
                tipsPop.dismiss();
                showProgressDialog();
                JSONObject jobj = new JSONObject();
                // IoT claims use command 2086 with "iot_id" and "immediate", and their result is
                // handled in getCloudResult. Others use 3007 with device, plan id and channel,
                // handled in payPalEvent.
                int cmd = 3007;
                try {
                    if (event.getmTypeBean().isIotDevice() || equpInfo.isIotDevice()) {
                        cmd = 2086;
                        jobj.put("iot_id", ((IotDevice) equpInfo).getIotId());
                        jobj.put("immediate", true);
                    } else {
                        jobj.put("device_id", equpInfo.getEqupId());
                        jobj.put("pfe_id", event.getmTypeBean().getPfeId());
                        jobj.put("channel", String.valueOf(mChannelId));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BitdogInterface.getInstance().exec(cmd, jobj.toString(), 1);
            }
        });
        // The pop is centred over the root layout cloud_device_linear.
        tipsPop.showAtLocation(findViewById(R.id.cloud_device_linear), Gravity.CENTER, 0, 0);
    }
}
