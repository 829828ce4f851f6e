/*
 * Lists the account's device groups as a tree and, in choose mode, lets a player screen pick
 * devices and channels. onCreate decides the mode from the request-code extra and builds the
 * views, the adapter and the ItemHelperFactory. onResume and every successful 2014 Result call
 * loadDevices, which fetches the groups through a nested pair of BitdogInterface.post calls and
 * hands them to showGroups. The factory holds the ticked devices across reloads, so each fresh
 * tree only needs its group marks recomputed by syncMarks. In choose mode the title's right text
 * calls done, which posts the factory's choice on EventBus and closes the screen.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.ItemHelperFactory;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.TreeRecyclerAdapter;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItem;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItemGroup;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.modle.DeviceGroupParent;
import com.fenlenia.lsplat.work.WebDeviceWork;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Group;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The account's device tree: groups, their devices and a recorder's channels.
 * <p>
 * Opened plainly (Action.startDeviceManagerActivity: the drawer's entry and the main screen's title
 * button) it lists the devices, a device row's info button opens its detail screen, and the bar
 * below adds a device by QR code, by Wi-Fi, from the local network or by its IP address. Opened with start(...) by a player screen it lets the user
 * tick the devices and channels to show, starting from the ones the player shows now (or, when it
 * passes none, the ones cached for its play mode), and "OK" posts them as a DeviceListEvent
 * tagged with the caller's request code (tag2 0: the players' list).
 * <p>
 * The tree comes from command 2014 (mode 2, the groups kept in this session when there are some);
 * without a signed-in account only the serial-number devices kept on this phone are listed.
 */
public class DeviceManagerActivity extends BaseActivity {

    /**
     * Only start() writes these extras, and onCreate switches on choose mode from the mere
     * presence of REQUEST_CODE.
     */
    private static final String PLAY_MODE = "play_mode";
    private static final String PLAYER_DEVICES = "player_devices";
    private static final String REQUEST_CODE = "request_code";

    private TitleView mTitle;
    private RecyclerView mDeviceRecycle;
    private TextView mEmptyText;
    private TreeRecyclerAdapter adapter;
    /**
     * Created once in initView and reused by every showGroups, because it holds the ticked devices
     * (setChooseList/getChooseList) and the groups' expand flags from one load to the next.
     */
    private ItemHelperFactory factory;

    /** True when a player screen opened this screen to choose devices. */
    private boolean chooseMode;
    /**
     * Read only in choose mode; on a plain opening both stay 0.
     */
    private int playMode;
    private int requestCode;
    /** The groups are opened once, on the first load; later loads keep the user's choice. */
    private boolean firstLoad = true;

    /**
     * @param playMode      the caller's play mode (1 preview, 2 playback, 4 VR, 7 AI player): whose
     *                      cached devices are ticked when playerDevices is null
     * @param playerDevices the devices the caller's players show now, ticked at the start; may be null
     * @param requestCode   the tag of the DeviceListEvent posted back
     */
    public static void start(Context context, int playMode, List<EqupInfo> playerDevices, int requestCode) {
        Intent intent = new Intent(context, DeviceManagerActivity.class);
        intent.putExtra(PLAY_MODE, playMode);
        intent.putExtra(REQUEST_CODE, requestCode);
        if (playerDevices != null) {
            // The list is copied into an ArrayList so putExtra gets a Serializable. An empty list
            // is still put, and initChosen then ticks nothing rather than falling back to the
            // cache.
            intent.putExtra(PLAYER_DEVICES, new ArrayList<>(playerDevices));
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);
        Intent intent = getIntent();
        // The key's presence decides the mode, not its value, so a request code of 0 still means
        // choose mode.
        chooseMode = intent != null && intent.hasExtra(REQUEST_CODE);
        if (chooseMode) {
            playMode = intent.getIntExtra(PLAY_MODE, 1);
            requestCode = intent.getIntExtra(REQUEST_CODE, 0);
        }
        initView();
        // initChosen must follow initView because it writes into the factory that initView
        // creates.
        if (chooseMode) {
            initChosen(intent);
        }
    }

    private void initView() {
        mTitle = findViewById(R.id.device_manager_title);
        mDeviceRecycle = findViewById(R.id.device_manager_recycle);
        mEmptyText = findViewById(R.id.device_manager_empty);

        mTitle.setTitle(getString(chooseMode ? R.string.device_manager_choose_title : R.string.device_manage));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The add bar is hidden in choose mode; its buttons keep their listeners but cannot be
        // reached.
        findViewById(R.id.device_manager_add_bar).setVisibility(chooseMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.device_manager_add_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action.startQRActivity(DeviceManagerActivity.this, QRActivity.ADD_DEVICE_MODE);
            }
        });
        findViewById(R.id.device_manager_add_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action.startAddDeviceByWifiActivity(DeviceManagerActivity.this, AddDeviceByWifiActivity.CONNECT_WIFI_PHONE_MODE);
            }
        });
        findViewById(R.id.device_manager_add_lan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action.startSearchLocalDeviceActivity(DeviceManagerActivity.this);
            }
        });
        findViewById(R.id.device_manager_add_ip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DirectAddDeviceActivity.startCreate(DeviceManagerActivity.this);
            }
        });
        if (chooseMode) {
            mTitle.setTitleRightText(getString(R.string.sure));
            mTitle.setRightTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    done();
                }
            });
        }

        adapter = new TreeRecyclerAdapter();
        factory = new ItemHelperFactory(adapter);
        // Set before any tree is built, so every row of the first load is created knowing whether
        // it can be ticked.
        factory.setNeedChoose(chooseMode);
        mDeviceRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mDeviceRecycle.setAdapter(adapter);
    }

    /**
     * Ticks the devices the caller shows now; without them, those cached for its play mode.
     */
    @SuppressWarnings("unchecked")
    private void initChosen(Intent intent) {
        Serializable given = intent.getSerializableExtra(PLAYER_DEVICES);
        // The player's own list, when present, replaces the cache. It is set at once, before the
        // first load shows the tree.
        if (given instanceof List) {
            factory.setChooseList((List<EqupInfo>) given);
            return;
        }
        // Otherwise the play-mode cache is read inside a post tagged 1 and applied in a nested
        // post tagged 3, the same two-step pattern loadDevices uses.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final List<EqupInfo> cached = playCache(playMode);
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Only when the user has not ticked anything in the meantime.
                        if (factory.getChooseList().isEmpty()) {
                            factory.setChooseList(cached);
                            // The tree may already be shown by then, so its group marks are
                            // recomputed and the adapter refreshed. syncMarks returns false for a
                            // null list, and showGroups syncs the marks anyway when the first tree
                            // arrives.
                            syncMarks(adapter.getItems());
                            adapter.notifyDataChanged();
                        }
                    }
                }, 3);
            }
        }, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded on every return, so a device renamed, moved or unbound in its detail screen shows
        // as it is now.
        loadDevices();
    }

    /**
     * A device list fetched anew (2014 posted, as after an IoT device is bound, renamed or
     * unbound): the tree shows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceList(Result result) {
        // Only a successful 2014 triggers a reload; other commands' Results on the bus are
        // ignored. isFinishing stops a reload on a closing screen.
        if (result != null && result.getCmd() == 2014 && result.getExecResult() == 0 && !isFinishing()) {
            loadDevices();
        }
    }

    private void loadDevices() {
        // The dialog is dismissed in the inner post after deviceGroups returns, including when it
        // returned an empty list after an error.
        showProgressDialog();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final List<Group> groups = deviceGroups();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showGroups(groups);
                    }
                }, 3);
            }
        }, 1);
    }

    /**
     * Runs off the main thread. The signed-in account's groups (2014); without an account the
     * serial-number devices of this phone. A failed 2014 is told to the user and lists nothing.
     */
    @SuppressWarnings("unchecked")
    private List<Group> deviceGroups() {
        List<Group> groups = new ArrayList<>();
        // Comparing "true" against the stored value means a missing value counts as signed out.
        if (!"true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            List<EqupInfo> local = serialNumberDevices();
            // An empty local list adds no group, so the screen shows its empty text instead of an
            // empty group row.
            if (!local.isEmpty()) {
                Group group = new Group(Group.LOCAL_ID, getString(R.string.work_devices_group_local));
                group.setDevices(local);
                groups.add(group);
            }
            return groups;
        }
        // The request JSON and the third argument 2 are passed as they stand; the raw Result is
        // logged before it is read.
        Result result = BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"1\"}", 2);
        KLog.getInstance().d("DeviceManagerActivity device list %s", result).print();
        // Only Group entries whose isLine() is false are kept; anything else in the list is
        // dropped without notice.
        if (result != null && result.getExecResult() == 0 && result.getObj() instanceof List) {
            for (Object item : (List<Object>) result.getObj()) {
                if (item instanceof Group && !((Group) item).isLine()) {
                    groups.add((Group) item);
                }
            }
        } else if (result != null) {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
        return groups;
    }

    private static List<EqupInfo> serialNumberDevices() {
        List<EqupInfo> devices = new ArrayList<>();
        try {
            for (EqupInfo device : DBAction.getInstance().querySNPlayerDevices()) {
                // Each device is marked local and put under Group.LOCAL_ID, so the tree places it
                // in the local group that deviceGroups builds. Devices for which isIPC() is false
                // also get mode 1.
                device.setSNLocaleDevice(true);
                device.setCateId(Group.LOCAL_ID);
                if (!device.isIPC()) {
                    device.setMode(1);
                }
                devices.add(device);
            }
        } catch (IllegalStateException e) {
            // no database in this process
        }
        return devices;
    }

    private static List<EqupInfo> playCache(int playMode) {
        try {
            // Like serialNumberDevices, this yields an empty list when there is no database, and
            // initChosen then ticks nothing.
            return DBAction.getInstance().queryPlayCache(playMode);
        } catch (IllegalStateException e) {
            return new ArrayList<>();
        }
    }

    private void showGroups(List<Group> groups) {
        // The groups arrive through a post after the query, so the screen may already be closing.
        if (isFinishing()) {
            return;
        }
        // Groups are expanded only on the first load. On later loads a group the user collapsed
        // stays collapsed, and a group that first appears later starts with the factory's default.
        if (firstLoad) {
            firstLoad = false;
            for (Group group : groups) {
                factory.setExpand(group.getGroupId(), true);
            }
        }
        // Rows are rebuilt from scratch on each load. syncMarks runs before setItems so the group
        // rows' ticks show on the first draw.
        List<TreeItem> items = factory.createTreeItemList(groups, DeviceGroupParent.class, null);
        syncMarks(items);
        adapter.setItems(items);
        // The empty text and the list swap visibility based on the group count, not the device
        // count.
        mEmptyText.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        mDeviceRecycle.setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * A new tree knows the ticked devices and channels (the factory keeps them) but not its group
     * rows' marks: a group row is ticked when one of its rows is. Returns whether any row is.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean syncMarks(List<TreeItem> items) {
        boolean any = false;
        if (items == null) {
            return false;
        }
        for (TreeItem item : items) {
            if (item == null) {
                continue;
            }
            // A group with children takes its mark from them. For a group holding devices A and B
            // with only B ticked, the recursion returns true and the group is ticked; with neither
            // ticked the group is unticked even if it was ticked before. A leaf keeps its own
            // mark.
            if (item instanceof TreeItemGroup && ((TreeItemGroup) item).getChildCount() > 0) {
                item.setChoose(syncMarks(((TreeItemGroup) item).getChilds()));
            }
            // The mark is read after the recursion, so a group counts exactly when one of its
            // children does, and this carries up through nested groups.
            if (item.isChoose()) {
                any = true;
            }
        }
        return any;
    }

    /**
     * Hands the ticked devices (one per channel, in the order ticked) to the player screen.
     */
    private void done() {
        // The list goes out as the factory returns it; the log records only its size and the tag.
        List<EqupInfo> chosen = factory.getChooseList();
        KLog.getInstance().d("DeviceManagerActivity chosen %d for tag %d", chosen.size(), requestCode).print();
        EventBus.getDefault().post(new DeviceListEvent(requestCode, 0, chosen));
        finish();
    }
}
