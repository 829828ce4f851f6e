/*
 * Loads the groups on a background task, shows them with the device's present group preselected,
 * and on OK either returns the picked group at once or first sends the move and returns the group
 * when the answer comes. The groups list changes only in showGroups; submit reads it using the
 * adapter's chosen position. movingTo holds the move's target and also shows that a move is
 * pending: submit sends no second move while it is set, and moveResult accepts a 2035 answer only
 * then.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.DeviceGroupEditAdapter;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.Group;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the account's own device groups (the device list of command 2014, without the
 * shared devices' and this phone's groups).
 * <p>
 * Extras: "check_type" 1 moves the device "equip_id" (now in the group named "group_name") to the
 * group picked, with command 2035; 2 only picks a group for a device being added. Either way the
 * result (RESULT_OK) carries "change_group_only" (the group's name) and "cate_Id" (its id); a
 * move that fails, or picking the group the device is in, gives no result.
 */
public class DeviceGroupEditActivity extends BaseActivity {

    /**
     * check_type values; anything other than 1, a missing extra included, is handled as choosing.
     */
    public static final int TYPE_MOVE = 1;
    public static final int TYPE_CHOOSE = 2;

    private TitleView mTitle;
    private RecyclerView mGroupRecycle;
    private TextView mEmptyText;
    private DeviceGroupEditAdapter adapter;
    private final List<Group> groups = new ArrayList<>();

    private int checkType;
    private String groupName;
    private String equipId;
    /** The group a move was sent for, until its answer comes. */
    private Group movingTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_group_edit);
        Intent intent = getIntent();
        checkType = intent.getIntExtra("check_type", TYPE_CHOOSE);
        // The detail screens put a TextView's text, which need not be a String.
        CharSequence name = intent.getCharSequenceExtra("group_name");
        groupName = name == null ? null : name.toString();
        equipId = intent.getStringExtra("equip_id");
        initView();
        loadGroups();
    }

    private void initView() {
        mTitle = findViewById(R.id.device_group_edit_title);
        mGroupRecycle = findViewById(R.id.device_group_edit_recycle);
        mEmptyText = findViewById(R.id.device_group_edit_empty);

        mTitle.setTitle(getString(R.string.choose_group));
        mTitle.setTitleRightText(getString(R.string.sure));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        adapter = new DeviceGroupEditAdapter(this);
        // The adapter is told not to offer editing, since this screen only picks a group.
        adapter.setCanEdit(false);
        adapter.setData(groups);
        mGroupRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mGroupRecycle.setAdapter(adapter);
    }

    /**
     * The account's own groups, read off the main thread from 2014 (the groups kept in this
     * session when there are some). The device's present group is marked.
     */
    @SuppressWarnings("unchecked")
    private void loadGroups() {
        showProgressDialog();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final List<Group> own = new ArrayList<>();
                // Here the groups are read from the Result that exec returns, not from a later bus
                // event.
                Result result = BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"1\"}", 2);
                if (result != null && result.getExecResult() == 0 && result.getObj() instanceof List) {
                    // Entries that are not Group objects are skipped.
                    for (Object item : (List<Object>) result.getObj()) {
                        if (!(item instanceof Group)) {
                            continue;
                        }
                        Group group = (Group) item;
                        // Dropped: entries with isLine set, and the groups whose ids are
                        // Group.SHARED_ID or Group.LOCAL_ID.
                        if (group.isLine() || Group.SHARED_ID.equals(group.getGroupId())
                                || Group.LOCAL_ID.equals(group.getGroupId())) {
                            continue;
                        }
                        own.add(group);
                    }
                } else if (result != null) {
                    // On an error own stays empty, so the empty text shows; a null result also
                    // gives an empty list, but without error handling.
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
                // Handed on with post(..., 3) so the dialog and the views change outside the
                // worker; an empty list still goes through, which hides the dialog and shows the
                // empty text.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showGroups(own);
                    }
                }, 3);
            }
        }, 1);
    }

    private void showGroups(List<Group> own) {
        groups.clear();
        groups.addAll(own);
        // Matched by name because only the name is passed in, so the first group with that name
        // wins. The result stays -1 when the name is missing or not among the account's own
        // groups; that -1 goes to the adapter as the initial choice.
        int present = -1;
        for (int i = 0; i < groups.size(); i++) {
            if (groupName != null && groupName.equals(groups.get(i).getGroupName())) {
                present = i;
                break;
            }
        }
        adapter.setChoosePositionInitial(present);
        adapter.notifyDataSetChanged();
        mEmptyText.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void submit() {
        int position = adapter.getChoosePosition();
        // Catches both no choice (a negative position) and a position past the end of the list.
        if (position < 0 || position >= groups.size()) {
            ToastUtils.ToastMessage(this, getString(R.string.choose_group));
            return;
        }
        Group group = groups.get(position);
        if (checkType != TYPE_MOVE) {
            giveBack(group);
            return;
        }
        if (group.getGroupName() != null && group.getGroupName().equals(groupName)) {
            // The device is in this group already.
            finish();
            return;
        }
        // With no device id, or with a move already pending, nothing is sent.
        if (TextUtils.isEmpty(equipId) || movingTo != null) {
            return;
        }
        String json;
        try {
            // If building the body fails, nothing is sent and no dialog shows.
            json = new JSONObject().put("device_id", equipId).put("cate_id", group.getGroupId()).toString();
        } catch (Exception e) {
            return;
        }
        Result result = BitdogInterface.getInstance().exec(2035, json, 1);
        // Only an accepted request sets movingTo; after a refused one the screen is unchanged and
        // OK can be tapped again.
        if (result.getExecResult() == 0) {
            movingTo = group;
            showProgressDialog();
        }
    }

    /**
     * EventBus's default thread mode runs this on the thread that posted the Result; giveBack,
     * which finishes the screen, is handed on with post(..., 3).
     */
    @Subscribe
    public void moveResult(Result result) {
        if (result == null || result.getCmd() != 2035 || movingTo == null) {
            return;
        }
        KLog.getInstance().d("DeviceGroupEditActivity move result %s", result).print();
        // Copied and cleared before anything else, so a second 2035 answer finds movingTo null and
        // is ignored, and after a failed move the user can try again.
        final Group group = movingTo;
        movingTo = null;
        dismissProgressDialog();
        if (result.getExecResult() == 0) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    giveBack(group);
                }
            }, 3);
        } else {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }

    private void giveBack(Group group) {
        Intent data = new Intent();
        // Extra names are case-sensitive: cate_Id has a capital I.
        data.putExtra("change_group_only", group.getGroupName());
        data.putExtra("cate_Id", group.getGroupId());
        setResult(RESULT_OK, data);
        finish();
    }
}
