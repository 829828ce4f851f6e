/*
 * Shows the details of one saved favorite device or channel and lets the user rename it or remove
 * it from favorites. The start helper packs an EqupInfo into the Intent, and initView reads it
 * back, fills the labels and hides the channel rows for IPC devices. Rename and delete each send a
 * command through BitdogInterface.exec and show a progress dialog only when the call is accepted.
 * The reply arrives later as a Result event in getResult, which tells the two apart by command
 * number (2066 rename, 2067 delete). The typed name waits in newDevicename between sending the
 * rename and receiving its result.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.common.appview.pop.EditPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.LoginOutPop;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FavoritesDetailActivity extends BaseActivity {

    private TitleView titleView;
    private TextView deviceType;
    private TextView serialNumber;
    private TextView deviceName;
    private TextView deviceChannelName;
    private TextView deviceChannel;
    /**
     * Set only from the Intent extra in initView; the device-name row and the delete button both
     * return early while it is null.
     */
    private EqupInfo equpInfo;
    private EditPopup editPopup;
    /**
     * Last name the user confirmed in the edit popup, kept so getResult can apply it to the right
     * label once the 2066 reply arrives; starts empty, and getResult skips an empty value.
     */
    private String newDevicename = "";
    private LoginOutPop unBindPop;

    /**
     * The EqupInfo travels as a Serializable extra under the key "equpInfo", which initView reads
     * back with getSerializableExtra, so the key must match on both sides.
     */
    public static void start(Context context, EqupInfo info){
        Intent intent = new Intent(context,FavoritesDetailActivity.class);
        intent.putExtra("equpInfo", info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_detail);
        initView();
    }

    private void initView(){
        titleView = findViewById(R.id.favorites_title);
        deviceType = findViewById(R.id.device_type);
        serialNumber = findViewById(R.id.serial_number);
        deviceName = findViewById(R.id.device_name);
        deviceChannelName = findViewById(R.id.channel_name);
        deviceChannel = findViewById(R.id.channel_id);

        findViewById(R.id.device_name_relay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only IPC devices rename the device itself; for other types this row does
                // nothing, and renaming goes through the channel-name row instead.
                if (equpInfo == null || !equpInfo.isIPC()) return;
                /**
                 * 修改设备名称
                 */
                showEditPop();
            }
        });

        findViewById(R.id.device_chanel_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 编辑通道名称
                 */
                showEditPop();
            }
        });

        titleView.setTitle(getString(R.string.device_detail));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setTitleRightText(getString(R.string.delete));
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (equpInfo==null){
                    return;
                }
                // A new popup is built on every tap, and unBindPop is overwritten so the cancel
                // and confirm listeners dismiss the one currently shown.
                unBindPop = (LoginOutPop) new LoginOutPop(FavoritesDetailActivity.this).createPopup();
                unBindPop.setContentText(getString(R.string.ensuredelete))
                 .cancelTextOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         dismissProgressDialog();
                         unBindPop.dismiss();
                     }
                 }).sureTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Command 2067 takes the device id and the channel number from getAbsMode,
                        // e.g. id A1 on channel 3 gives {"device_id":"A1","channel_id":3}.
                        Result ff = BitdogInterface.getInstance().exec(2067,String.format("{\"device_id\":\"%s\",\"channel_id\":%d}",equpInfo.getEqupId(),equpInfo.getAbsMode()),1);
                        // Zero means the command was accepted, and the dialog then stays up until
                        // getResult handles the 2067 reply; a null or non-zero result just closes
                        // the popup without a message.
                        if (ff != null && ff.getExecResult() == 0){
                            showProgressDialog();
                        }
                        unBindPop.dismiss();
                    }
                });
                unBindPop.showAtLocation(findViewById(R.id.device_name_relay), Gravity.CENTER, 0, 0);
            }
        });

        // Without an Intent or the equpInfo extra there is nothing to show, so the screen closes
        // at once.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        if (intent.hasExtra("equpInfo")) {
            equpInfo = (EqupInfo) intent.getSerializableExtra("equpInfo");
            if (equpInfo != null) {
                deviceType.setText(equpInfo.getDeviceDetatilTypeName());
                serialNumber.setText(equpInfo.getEqupId());
                deviceName.setText(equpInfo.getDeviceName());
                // IPC devices have no separate channel, so the channel name and number rows are
                // hidden; for other types an empty channel name falls back to "CH" plus the
                // channel number, e.g. CH2 when getAbsMode returns 2.
                if (equpInfo.isIPC()){
                    findViewById(R.id.channel_line).setVisibility(View.GONE);
                    findViewById(R.id.device_chanel_name).setVisibility(View.GONE);
                    findViewById(R.id.channel_number_rl).setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(equpInfo.getChannelName())){
                        deviceChannelName.setText("CH" + equpInfo.getAbsMode());
                    }else {
                        deviceChannelName.setText(equpInfo.getChannelName());
                    }
                    findViewById(R.id.channel_line).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_chanel_name).setVisibility(View.VISIBLE);
                }
                // The channel number label is filled for both types, even though its row is hidden
                // for IPC devices.
                deviceChannel.setText(""+equpInfo.getAbsMode());
            }
        } else {
            finish();
        }
    }

    /**
     * Builds a fresh popup whose title, hint and prefilled text come from the label the rename
     * will change: the device name for IPC, the channel name otherwise. equpInfo must be non-null
     * here because isIPC is called on it directly.
     */
    private void showEditPop() {
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        if (equpInfo.isIPC()){
            editPopup.setTitleText(getString(R.string.device_name));
            editPopup.setEditHint(getString(R.string.set_device_name_tips));
            editPopup.setNameEdit(deviceName.getText().toString());
        } else {
            editPopup.setTitleText(getString(R.string.channel_name_tx));
            editPopup.setEditHint(getString(R.string.input_channel_name));
            editPopup.setNameEdit(deviceChannelName.getText().toString());
        }

        editPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDevicename = editPopup.getEditText();
                // Empty input is rejected with a hint that matches the field being edited, and the
                // popup stays open so the user can correct it.
                if (TextUtils.isEmpty(newDevicename)) {
                    if (equpInfo.isIPC()){
                        Toast.makeText(FavoritesDetailActivity.this, R.string.set_device_name_tips, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FavoritesDetailActivity.this, R.string.channel_name_tips, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // When the typed text equals the current device-name label, the popup closes and
                // no command is sent.
                if (newDevicename.equals(deviceName.getText().toString())){
                    editPopup.dismiss();
                    return;
                }
                // Command 2066 carries the new name through escapeJson so quotes or backslashes
                // cannot break the hand-built JSON, e.g. a"b is sent as a\"b.
                Result ff = BitdogInterface.getInstance().exec(2066,String.format("{\"device_id\":\"%s\",\"channel_id\":%d,\"name\":\"%s\"}",equpInfo.getEqupId(),equpInfo.getAbsMode(),escapeJson(newDevicename)),1);
                if (ff != null && ff.getExecResult() == 0){
                    showProgressDialog();
                }
                editPopup.dismiss();
            }
        }).cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPopup.dismiss();
            }
        });

        editPopup.showAtAnchorView(findViewById(R.id.device_name_relay),0,0);
    }

    // 转义后可安全放入 JSON 字符串中
    private static String escapeJson(String value) {
        // JSONObject.quote returns the value escaped and wrapped in double quotes, and the
        // substring drops those two outer quotes, e.g. he said "hi" becomes he said \"hi\", ready
        // to sit inside a quoted format slot.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Runs on the main thread because it updates views; it receives every Result posted on the
     * bus, so it acts only on commands 2067 and 2066.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getResult(Result result){
        if (result == null)return;
        if (result.getCmd() == 2067){ // 移除收藏
            dismissProgressDialog();
            // Only a successful removal closes the screen; a failure just clears the dialog and
            // leaves the details showing.
            if (result.getExecResult() == 0){
                finish();
            }
        } else if (result.getCmd() == 2066){ // 修改名称
            dismissProgressDialog();
            if (result.getExecResult() == 0){
                // The new name goes to the same label showEditPop prefilled, chosen again with
                // isIPC.
                if (equpInfo.isIPC()){
                    if (!TextUtils.isEmpty(newDevicename)){
                        deviceName.setText(newDevicename);
                    }
                } else {
                    if (!TextUtils.isEmpty(newDevicename)){
                        deviceChannelName.setText(newDevicename);
                    }
                }
            }
        }
    }
}
