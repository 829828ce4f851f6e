/*
 * Turns the device's per-row bit masks into one AreaBean per cell, lets the user change the cells,
 * and turns them back into masks to save. The cells list is shared throughout. fillCells builds it
 * row by row, so index = row * COLUMNS + column. The adapter, created once the grid is laid out,
 * shows it. touchCell and onClick change it in place, and masks() reads it for save. rows, set
 * once by fillCells, drives the grid height, the touch mapping and the length of the mask array
 * alike.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.aliyun.iot.ilop.herospeed.page.bean.AreaBean;
import com.aliyun.iot.ilop.herospeed.view.SelectRecycleView;
import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.AlarmAreaGridAdapter;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.btv.player.bean.DeviceNativeInfo;
import com.fenlenia.lsplat.btv.player.bean.NvrChannelInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The motion alarm area of a camera (IpcDeviceDetailActivity hands "deviceNativeInfo") or of one
 * recorder channel (ChannelDetailActivity hands "nvrChannelInfo", with the channel number set as
 * the EqupInfo's mode), the device itself under "equipment_key".
 *
 * The area is a grid: getAreaAlarm() holds one bit mask per row, bit c set when cell c of that
 * row raises alarms (22 cells a row, 0x3FFFFF = the whole row). Touching or dragging over the grid
 * marks cells (a drag that starts on a marked cell clears instead). Save sends the rows back as
 * "area_alarm" with cmd_set_param: 1002 for a camera, 4004 for a recorder channel; the answer
 * (Result 1002 / 4004, also read by the detail screen that opened this one) closes the screen.
 */
public class AlarmAreaActivity extends BaseActivity implements View.OnClickListener {

    /** Cells a row: a row's mask has one bit per cell. */
    public static final int COLUMNS = 22;
    /** Rows when the device reports none (the adapter sizes its cells for 18 rows). */
    public static final int DEFAULT_ROWS = 18;

    private TitleView mTitle;
    private SelectRecycleView mGrid;
    private TextView mSelectAll;
    private TextView mClear;

    private DeviceNativeInfo deviceNativeInfo;
    private NvrChannelInfo nvrChannelInfo;
    private EqupInfo info;

    private final List<AreaBean> cells = new ArrayList<>();
    private AlarmAreaGridAdapter adapter;
    private int rows = DEFAULT_ROWS;
    /** While a touch lasts: the state it gives the cells it passes over. */
    private String paintState = AreaBean.AREA_CHOSEED;
    /**
     * Command of the save waiting for its answer (1002 or 4004), -1 while none is pending.
     */
    private int cmd = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_area);
        Intent intent = getIntent();
        if (intent != null) {
            deviceNativeInfo = (DeviceNativeInfo) intent.getSerializableExtra("deviceNativeInfo");
            nvrChannelInfo = (NvrChannelInfo) intent.getSerializableExtra("nvrChannelInfo");
            info = (EqupInfo) intent.getSerializableExtra("equipment_key");
        }
        // A channel's masks win when both extras are present; save makes the same choice, since
        // nvrChannelInfo decides between 4004 and 1002.
        List<Integer> masks = nvrChannelInfo != null ? nvrChannelInfo.getAreaAlarm()
                : deviceNativeInfo != null ? deviceNativeInfo.getAreaAlarm() : null;
        // Without the device or the masks there is nothing to show or send, so the screen closes
        // before any view is set up.
        if (info == null || masks == null) {
            finish();
            return;
        }
        initView();
        // Runs after initView but before the runnables it posted, so rows and cells are ready by
        // the time the grid is sized and the adapter built.
        fillCells(masks);
    }

    private void initView() {
        mTitle = findViewById(R.id.alarm_area_title);
        mGrid = findViewById(R.id.alarm_area_grid);
        mSelectAll = findViewById(R.id.alarm_area_select_all);
        mClear = findViewById(R.id.alarm_area_clear);
        mTitle.setTitle(getString(R.string.alarm_area_title));
        mTitle.setTitleRightText(getString(R.string.alarm_area_save));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mSelectAll.setOnClickListener(this);
        mClear.setOnClickListener(this);

        // One grid column per cell of a row, so adapter position row * COLUMNS + column matches
        // the order in which fillCells adds cells.
        mGrid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        // Each dispatched touch event goes to touchCell, which finds the cell from the coordinates
        // itself.
        mGrid.setmOnDispatchTouchListener(new SelectRecycleView.OnDispatchTouchListener() {
            @Override
            public void onDispatchTouch(MotionEvent ev) {
                touchCell(ev);
            }
        });
        // The adapter sizes its cells from the grid's size, so the grid first takes the height
        // that keeps the cells as wide as high, and the adapter is set once that is laid out.
        mGrid.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = mGrid.getLayoutParams();
                // Keeps cells square: a grid 1100 px wide with 18 rows gets 1100 * 18 / 22 = 900
                // px, which makes every cell 50 by 50 px.
                params.height = mGrid.getWidth() * rows / COLUMNS;
                mGrid.setLayoutParams(params);
                // Posted again so the adapter is built only after the new height has been laid
                // out.
                mGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new AlarmAreaGridAdapter(AlarmAreaActivity.this, cells, mGrid);
                        mGrid.setAdapter(adapter);
                    }
                });
            }
        });
    }

    /** One cell per bit: row r, column c is chosen when bit c of masks[r] is set. */
    private void fillCells(List<Integer> masks) {
        // An empty mask list gives DEFAULT_ROWS blank rows; a null entry, or a row past the end of
        // the list, counts as 0 with no cell marked.
        rows = masks.isEmpty() ? DEFAULT_ROWS : masks.size();
        cells.clear();
        for (int r = 0; r < rows; r++) {
            int mask = r < masks.size() && masks.get(r) != null ? masks.get(r) : 0;
            for (int c = 0; c < COLUMNS; c++) {
                AreaBean bean = new AreaBean();
                bean.setH(r);
                bean.setL(c);
                // Example: mask 5 (binary 101) marks columns 0 and 2 of the row; bits 22 and above
                // are never read.
                bean.setArea((mask & (1 << c)) != 0 ? AreaBean.AREA_CHOSEED : AreaBean.AREA_NOT_SELECT);
                cells.add(bean);
            }
        }
    }

    /** The rows as bit masks, the form the device reads. */
    private JSONArray masks() {
        // Rows with no marked cell stay 0, so the array always has exactly rows entries, in row
        // order.
        int[] rowMasks = new int[rows];
        for (AreaBean bean : cells) {
            if (AreaBean.AREA_CHOSEED.equals(bean.getArea())) {
                // The highest column, 21, sets bit 21, so every mask fits an int; a fully marked
                // row gives 0x3FFFFF, that is 4194303.
                rowMasks[bean.getH()] |= 1 << bean.getL();
            }
        }
        JSONArray array = new JSONArray();
        for (int mask : rowMasks) {
            array.put(mask);
        }
        return array;
    }

    private void touchCell(MotionEvent ev) {
        // Before the adapter exists the cells are not on screen yet, and a zero width or height
        // would give no usable cell.
        if (adapter == null || mGrid.getWidth() <= 0 || mGrid.getHeight() <= 0) {
            return;
        }
        // Example: on a 1100 px grid, x = 530 gives 530 * 22 / 1100 = 10.6, truncated to column
        // 10. Truncation goes toward zero, so a touch slightly left of or above the grid still
        // maps to column or row 0. Farther out, the index falls outside the grid and the event is
        // dropped below.
        int column = (int) (ev.getX() * COLUMNS / mGrid.getWidth());
        int row = (int) (ev.getY() * rows / mGrid.getHeight());
        if (column < 0 || column >= COLUMNS || row < 0 || row >= rows) {
            return;
        }
        int position = row * COLUMNS + column;
        AreaBean bean = cells.get(position);
        // The cell under ACTION_DOWN sets the paint for the whole gesture, the opposite of its own
        // state. Example: a press on a marked cell sets paintState to not selected, so each cell
        // the finger then moves over is cleared.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            paintState = AreaBean.AREA_CHOSEED.equals(bean.getArea())
                    ? AreaBean.AREA_NOT_SELECT : AreaBean.AREA_CHOSEED;
        } else if (ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            // Only DOWN and MOVE paint; UP, CANCEL and every other action stop here.
            return;
        }
        // Only cells that really change are redrawn, so moving within one cell costs nothing.
        if (!paintState.equals(bean.getArea())) {
            bean.setArea(paintState);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Until the adapter is set, the buttons do nothing.
        if (adapter == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.alarm_area_select_all) {
            for (AreaBean bean : cells) {
                bean.setArea(AreaBean.AREA_CHOSEED);
            }
            adapter.notifyDataSetChanged();
        } else if (id == R.id.alarm_area_clear) {
            adapter.cancelData();
        }
    }

    /**
     * cmd_set_param with "area_alarm": 1002 for the camera (channel 0), 4004 for the recorder
     * channel (the 0-based channel of the EqupInfo's mode), as the detail screens send their other
     * settings.
     */
    private void save() {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "cmd_set_param");
            json.put("device_id", info.getEqupId());
            json.put("dev_username", info.getLocalUser());
            json.put("dev_passwd", info.getLocalPwd());
            json.put("cmd_type", "channel_info");
            int channel = nvrChannelInfo != null ? info.getMode() : 0;
            json.put("channel_id", channel);
            json.put("channel", channel);
            json.put("area_alarm", masks());
        } catch (JSONException e) {
            // If the body cannot be built, nothing is sent and cmd stays -1.
            e.printStackTrace();
            return;
        }
        // Recorded so that getTheResult can tell this save's answer from other Results on the bus.
        cmd = nvrChannelInfo != null ? 4004 : 1002;
        Result result = BitdogInterface.getInstance().exec(cmd, json.toString(), 1);
        if (result != null && result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTheResult(Result result) {
        // Results of other commands and of other screens arrive here too; only the answer to this
        // screen's pending save gets past this check.
        if (result == null || cmd == -1 || result.getCmd() != cmd) {
            return;
        }
        KLog.getInstance().d("AlarmAreaActivity result %s", result).print();
        // Cleared first, so a repeated answer is ignored.
        cmd = -1;
        dismissProgressDialog();
        if (result.getExecResult() == 0) {
            ToastUtils.ToastMessage(this, getString(R.string.action_success));
            finish();
        } else if (result.getExecResult() == -14040) {
            // -14040 closes the screen with no message and no error handling.
            finish();
        } else {
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }
}
