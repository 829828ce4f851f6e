/*
 * Screen for adding or editing one directly connected device, either as an IP camera or recorder
 * given by address, port and login, or as a serial-number device logged in locally. onCreate reads
 * the mode and device from the Intent, and initView then builds the matching form and fills it.
 * Save and login clicks send JSON commands through BitdogInterface. Results come back as Result or
 * SerialNumberDeviceInfoEvent objects to the @Subscribe handlers, which close the progress dialog
 * and either finish or report the error. The type string, changeInfo, url and the serial fields
 * are shared between the click path and these result handlers.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.google.android.material.textfield.TextInputLayout;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.LoginOutPop;
import com.fenlenia.lsplat.work.mode.DirectInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.event.SerialNumberDeviceInfoEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 直连添加设备和编辑
 */
public class DirectAddDeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept so a second tap on the delete text can be ignored while the confirmation popup is
     * already showing.
     */
    private LoginOutPop deleteDialog;
    /** 1 正常进入 2编辑 */
    public static final int NormalEnter = 1;
    public static final int EditDevice = 2;
    /**
     * Holds NormalEnter or EditDevice from the Intent, or -1 when the extra is absent; initView
     * and onClick branch on it.
     */
    private int TYPE_CLASS = -1;
    private TitleView mTitle;
    private TextView mAddIpc, mAddDvr, mAddXvr, saveBtn;
    private EditText mDeviceName, mDeviceAddress, mDeviceRtsp,
        mDeviceUsername, mDevicePwd, mDeviceChannelNumber;
    /**
     * Address form of the edited device, built from device in initView; delete, the native session
     * cleanup and saveOK read its ip and port.
     */
    private DirectInfo changeInfo;
    /**
     * Device passed by startEdit; stays null in create mode because startCreate sends no "content"
     * extra.
     */
    private EqupInfo device;

    /**
     * Server the edited device currently uses, sent as old_url in the edit command.
     */
    private String url;
    /**
     * Current kind as a string ("IPC", "SN", "NVR", or the stored device type once an edited
     * device is loaded); the channel checks, the delete choice and the JSON payloads all read it.
     */
    private String type;

    private Context context;

    private ScrollView formContent;
    private LinearLayout snLoginLocale;
    private TextInputLayout mSnSerialInput;
    private TextInputLayout mSnDevNameInput;
    private TextInputLayout mSnAccountInput;
    private TextInputLayout mSnPwdInput;
    /**
     * Serial form values saved by submitSN so the 2054 result handler can reuse them in its
     * follow-up 2039 command.
     */
    private String serial = "";
    private String devName = "";
    private String account = "";
    private String password = "";
    private ImageView scanView;

    /**
     * Opens the screen in edit mode and passes the device as a Serializable extra under "content".
     */
    public static void startEdit(Context context, EqupInfo equpInfo) {
        Intent intent = new Intent(context, DirectAddDeviceActivity.class);
        intent.putExtra("type", EditDevice);
        intent.putExtra("content", equpInfo);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in create mode with no device.
     */
    public static void startCreate(Context context) {
        Intent intent = new Intent(context, DirectAddDeviceActivity.class);
        intent.putExtra("type", NormalEnter);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentData must run before initView, because initView reads TYPE_CLASS and device to
        // pick and fill the form.
        super.onCreate(savedInstanceState);
        getIntentData();
        context = this;
        setContentView(R.layout.activity_direct_add_device);
        initView();
    }

    private void getIntentData(){
        Intent intent = getIntent();
        // -1 is the fallback when no "type" extra was sent, and initView then takes the edit
        // branch.
        TYPE_CLASS = intent.getIntExtra("type", -1);
        device = (EqupInfo) intent.getSerializableExtra("content");
        if (device != null){
            // Only a passed device supplies url, so create mode leaves it null.
            url = device.getDeviceConnectServer();
        }
    }

    private void initView() {
        mTitle = findViewById(R.id.direct_add_title);
        mAddIpc = findViewById(R.id.add_ipc);
        mAddDvr = findViewById(R.id.add_dvr);
        mAddXvr = findViewById(R.id.add_xvr);
        saveBtn = findViewById(R.id.save_btn);
        mDeviceName = findViewById(R.id.device_name);
        mDeviceAddress = findViewById(R.id.device_address);
        mDeviceRtsp = findViewById(R.id.device_rtsp);
        mDeviceUsername = findViewById(R.id.device_username);
        mDevicePwd = findViewById(R.id.device_pwd);
        mDeviceChannelNumber = findViewById(R.id.device_channel_number);
        formContent = findViewById(R.id.form_content);
        snLoginLocale = findViewById(R.id.serial_login_lin);
        mSnSerialInput = findViewById(R.id.sn_serial_input);
        mSnDevNameInput = findViewById(R.id.sn_dev_name_input);
        mSnAccountInput = findViewById(R.id.sn_account_input);
        mSnPwdInput = findViewById(R.id.sn_pwd_input);
        scanView = findViewById(R.id.scan_sn);
        findViewById(R.id.login).setOnClickListener(this);
        scanView.setOnClickListener(this);

        // The title always carries a delete action; below it is hidden in create mode and shown in
        // edit mode.
        mTitle.setTitle(getString(R.string.add_direct_device));
        mTitle.setTitleRightText(getString(R.string.delete));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning here stops a second popup from stacking over the open one.
                if (deleteDialog != null && deleteDialog.isShowing()){
                    return;
                }
                deleteDialog = (LoginOutPop) new LoginOutPop(DirectAddDeviceActivity.this).createPopup();
                deleteDialog.setContentText(getString(R.string.ensuredelete));
                deleteDialog.sureTextOnClickListener(new View.OnClickListener()  {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        // Serial-number devices are removed by serial with command 2073, and the
                        // screen closes at once without waiting for a result; address devices go
                        // through deleteDiertDevice and wait for getResult.
                        if ("SN".equals(type)){
                            if (device != null) {
                                BitdogInterface.getInstance().exec(2073,String.format("{\"device_id\":%s}",JSONObject.quote(device.getEqupId())),1);
                                finish();
                            }
                        }else{
                            deleteDiertDevice();
                        }
                    }
                });
                deleteDialog.showAtLocation(mTitle, Gravity.CENTER, 0,0);
            }
        });

        mAddIpc.setOnClickListener(this);
        mAddDvr.setOnClickListener(this);
        mAddXvr.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        // Create mode starts on the IPC form. Any other mode is treated as editing, and the form
        // is chosen from the stored device.
        if (TYPE_CLASS == NormalEnter){
            chooseType(1);
            mTitle.setRightTextVisibility(View.GONE);
        }else{
            mTitle.setRightTextVisibility(View.VISIBLE);
            if (device != null) {
                // A serial-number device gets the serial form with its serial locked: the input is
                // disabled and the scan icon hidden, so only name and login can change.
                if (device.checkIsSNLocaleDevice()){
                    chooseType(2);
                    if (!TextUtils.isEmpty(device.getEqupId())) {
                        mSnSerialInput.getEditText().setText(device.getEqupId());
                        mSnSerialInput.getEditText().setSelection(device.getEqupId().length());
                        mSnSerialInput.setEnabled(false);
                        scanView.setEnabled(false);
                        scanView.setVisibility(View.GONE);
                    }
                    // The name falls back to the serial when the device has none.
                    String devName = TextUtils.isEmpty(device.getDeviceName()) ? device.getEqupId() : device.getDeviceName();
                    mSnDevNameInput.getEditText().setText(devName);
                    if (!TextUtils.isEmpty(device.getLocalUser())) {
                        mSnAccountInput.getEditText().setText(device.getLocalUser());
                        mSnAccountInput.getEditText().setSelection(device.getLocalUser().length());
                    }
                    if (!TextUtils.isEmpty(device.getLocalPwd())) {
                        mSnPwdInput.getEditText().setText(device.getLocalPwd());
                    }
                }else {
                    // createDirectInfo may yield null, in which case the screen finishes because
                    // there is no address data to edit.
                    if (changeInfo == null) {
                        changeInfo = device.createDirectInfo();
                    }
                    if (changeInfo == null) {
                        finish();
                        return;
                    }
                    int t;
                    // Only "IPC" maps to the IPC form; every other device type opens the recorder
                    // form (case 3).
                    if (changeInfo.getDeviceType().equals("IPC")) {
                        t = 1;
                    } else {
                        t = 3;
                    }
                    chooseType(t);
                    KLog.getInstance().d("DirectAddDeviceActivity changeInfo = %s", changeInfo).print();
                    // type was just set by chooseType, so an IPC device always shows one channel.
                    if (type.contains("IPC")){
                        mDeviceChannelNumber.setText("1");
                    }else {
                        mDeviceChannelNumber.setText(String.valueOf(changeInfo.getChannelNumber()));
                    }
                    mDeviceAddress.setText(changeInfo.getIp());
                    mDeviceName.setText(changeInfo.getDeviceName());
                    mDeviceRtsp.setText(String.valueOf(changeInfo.getPort()));
                    // type is replaced by the stored device type, with "DVR" renamed to "NVR", so
                    // an edit submits the device's own kind instead of the form's label.
                    type = changeInfo.getDeviceType();
                    if ("DVR".equals(type)){
                        type = "NVR";
                    }
                    mDeviceUsername.setText(changeInfo.getUser());
                    mDevicePwd.setText(changeInfo.getPassword());
                }
            }
        }

        // The watcher is added after the fields are filled, so the initial values above are not
        // checked. Later setText calls from chooseType do trigger it, but "1" and "4" pass.
        mDeviceChannelNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is left alone so the user can clear it and type a new number.
                String text = s.toString().trim();
                if (text.equals("")){
                    return;
                }
                if(type == null){
                    return;
                }
                int number;
                try {
                    number = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    number = Integer.MAX_VALUE;//too long for an int, so over either limit
                }
                if (type.contains("DVR")){
                    // A value over the limit, or text that is not an int (one too long for an
                    // int), is reset to the default of 4, which fires this watcher again with a
                    // value that passes.
                    if (number > 32) {
                        mDeviceChannelNumber.setText("4");
                        ToastUtils.ToastMessage(context, String.format(getString(R.string.inputchannel), 32));
                        return;
                    }
                }else if (type.contains("NVR")){
                    // Example: with type "NVR", typing 70 gives 70 > 64, so the field resets to
                    // "4" and a toast names 64 as the limit.
                    if (number > 64) {
                        mDeviceChannelNumber.setText("4");
                        ToastUtils.ToastMessage(context, String.format(getString(R.string.inputchannel), 64));
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The three type buttons only switch forms in create mode; in edit mode the kind is fixed
        // by the stored device.
        if (id == R.id.add_ipc) {
            if (TYPE_CLASS == NormalEnter){
                chooseType(1);
            }
        } else if (id == R.id.add_dvr) {
            if (TYPE_CLASS == NormalEnter){
                chooseType(2);
            }
        } else if (id == R.id.add_xvr) {
            if (TYPE_CLASS == NormalEnter){
                chooseType(3);
            }
        } else if (id == R.id.save_btn) {
            submit();
        } else if (id == R.id.login) {
            submitSN();
        } else if (id == R.id.scan_sn) {
            // Opens the QR scanner with request code 6, and onActivityResult picks up the scanned
            // serial.
            Intent intent = new Intent(this, QRActivity.class);
            intent.putExtra("startMode", 116);
            startActivityForResult(intent, 6);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with request code 6 fills the serial; a cancelled or empty scan
        // leaves the field unchanged.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            String sn = data.getStringExtra("scan_result");
            if (!TextUtils.isEmpty(sn)) {
                mSnSerialInput.getEditText().setText(sn);
                // The caret is moved to the end of the scanned text; any failure here is only
                // logged.
                try {
                    mSnSerialInput.getEditText().setSelection(sn.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /** 1 IPC, 2 SN, 3 NVR */
    private void chooseType(int type) {
        // Each case shows one of the two forms, highlights its button with title_red and clears
        // the other two. IPC locks channels at 1 and makes the field non-focusable; NVR makes it
        // editable and starts at 4.
        switch (type) {
            case 2:
                formContent.setVisibility(View.GONE);
                snLoginLocale.setVisibility(View.VISIBLE);
                this.type = "SN";
                mAddIpc.setBackgroundColor(0);
                mAddDvr.setBackgroundColor(getResources().getColor(R.color.title_red));
                mAddXvr.setBackgroundColor(0);

                break;
            case 1:
                formContent.setVisibility(View.VISIBLE);
                snLoginLocale.setVisibility(View.GONE);
                this.type = "IPC";
                mAddIpc.setBackgroundColor(getResources().getColor(R.color.title_red));
                mAddDvr.setBackgroundColor(0);
                mAddXvr.setBackgroundColor(0);
                mDeviceChannelNumber.setFocusableInTouchMode(false);
                mDeviceChannelNumber.setFocusable(false);
                mDeviceChannelNumber.setText("1");

                mDeviceRtsp.setHint(R.string.hint_rtsp);
                break;
            case 3:
                formContent.setVisibility(View.VISIBLE);
                snLoginLocale.setVisibility(View.GONE);
                this.type = "NVR";
                mAddIpc.setBackgroundColor(0);
                mAddDvr.setBackgroundColor(0);
                mAddXvr.setBackgroundColor(getResources().getColor(R.color.title_red));
                mDeviceChannelNumber.setFocusableInTouchMode(true);
                mDeviceChannelNumber.setFocusable(true);
                mDeviceChannelNumber.setText("4");
                mDeviceRtsp.setHint(R.string.hint_rtsp);
                break;
        }
    }

    private void submit() {
        String name = mDeviceName.getText().toString().trim();//设备名称
        String ip = mDeviceAddress.getText().toString().trim();//设备IP地址
        String rtsp = mDeviceRtsp.getText().toString().trim();//RTSP端口
        // Fields are checked in order (name, IP and port together, then user, password, channel
        // count), and the first empty one stops the save with its own message.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(ip) || TextUtils.isEmpty(rtsp)) {
            ToastUtils.ToastMessage(this, getString(R.string.rtspInputError));
            return;
        }
        String user = mDeviceUsername.getText().toString().trim();//用户名
        if (TextUtils.isEmpty(user)){
            Toast.makeText(this, getString(R.string.user_null), Toast.LENGTH_SHORT).show();
            return;
        }
        String pwd = mDevicePwd.getText().toString().trim();//密码
        if (TextUtils.isEmpty(pwd)){
            Toast.makeText(this, getString(R.string.psw_null), Toast.LENGTH_SHORT).show();
            return;
        }
        String number = mDeviceChannelNumber.getText().toString().trim();//频道数
        if (TextUtils.isEmpty(number)){
            Toast.makeText(this, getString(R.string.channel_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // Before sending, the channel count is checked against the same upper limits as the
        // watcher, plus a floor of 4. A value below 4 is reset to "4" without a message, so the
        // user must press save again. Example: NVR with 2 becomes 4 and nothing is sent.
        if (type != null) {
            if (type.contains("DVR")){
                if (Integer.parseInt(number) > 32) {
                    mDeviceChannelNumber.setText("4");
                    ToastUtils.ToastMessage(context, String.format(getString(R.string.inputchannel), 32));
                    return;
                }
                if (Integer.parseInt(number)<4){
                    mDeviceChannelNumber.setText("4");
                    return;
                }
            }else if (type.contains("NVR")){
                if (Integer.parseInt(number) > 64) {
                    mDeviceChannelNumber.setText("4");
                    ToastUtils.ToastMessage(context, String.format(getString(R.string.inputchannel), 64));
                    return;
                }
                if (Integer.parseInt(number)<4){
                    mDeviceChannelNumber.setText("4");
                    return;
                }
            }
        }
        KLog.getInstance().e("DirectAddDeviceActivity number = %s", number).print();
        // The command is built and sent inside a Runnable given to BitdogInterface.post. String
        // fields go through JSONObject.quote for escaping, while type, port and channel count go
        // inside literal quotes as typed.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
                // Edit sends 2048 with the old server URL. Create sends 2047 with deviceId made of
                // ip and port, so IP "host" with port 554 gives "host:554".
                if (TYPE_CLASS == EditDevice){
                    BitdogInterface.getInstance().exec(2048,String.format("{\"old_url\":%s,\"deviceType\":\"%s\",\"deviceName\":%s,\"ip\":%s,\"port\":\"%s\",\"user\":%s,\"password\":%s,\"channelNumber\":\"%s\"}",JSONObject.quote(url),type,JSONObject.quote(name),JSONObject.quote(ip),rtsp,JSONObject.quote(user),JSONObject.quote(pwd),number), 1);
                }else {
                    BitdogInterface.getInstance().exec(2047,String.format("{\"deviceId\":%s,\"deviceType\":\"%s\",\"deviceName\":%s,\"ip\":%s,\"port\":\"%s\",\"user\":%s,\"password\":%s,\"channelNumber\":\"%s\"}",JSONObject.quote(ip+":"+rtsp),type,JSONObject.quote(name),JSONObject.quote(ip),rtsp,JSONObject.quote(user),JSONObject.quote(pwd),number), 1);
                }
            }
        }, 1);
    }

    private void deleteDiertDevice(){
        // Deletion reuses every stored field of changeInfo as the device key. The progress dialog
        // shows only if the command was accepted (0), and the outcome then arrives in getResult.
        Result result = BitdogInterface.getInstance().exec(2049,String.format("{\"deviceType\":\"%s\",\"deviceName\":%s,\"ip\":%s,\"port\":\"%s\",\"user\":%s,\"password\":%s,\"channelNumber\":\"%s\"}",changeInfo.getDeviceType(),JSONObject.quote(changeInfo.getDeviceName()),JSONObject.quote(changeInfo.getIp()),changeInfo.getPort(),JSONObject.quote(changeInfo.getUser()),JSONObject.quote(changeInfo.getPassword()),changeInfo.getChannelNumber()), 1);
        if (result.getExecResult() == 0){
            showProgressDialog();
        }
    }

    /**
     * Handles results for add (2047), edit (2048) and delete (2049) and ignores all other
     * commands. A null result only clears the progress dialog.
     */
    @Subscribe
    public void getResult(Result result){
        if (result == null){
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("DirectAddDeviceActivity result = %s", result).print();
        if (result.getCmd() == 2047 || result.getCmd() == 2048 || result.getCmd() == 2049){
            if (result.getExecResult() == 0) {
                try {
                    // After an edit or delete, the native media session keyed by the old ip:port
                    // is closed so it is not reused; a failure there is only logged and the screen
                    // still closes.
                    if (result.getCmd() == 2048 || result.getCmd() == 2049) {
                        NativeMediaPlayer.JniDeleteDevLocalSession(changeInfo.getIp() + ":" + changeInfo.getPort());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dismissProgressDialog();
                finish();
            } else {
                // Any nonzero code goes to handleError with the command and payload, and the
                // screen stays open.
                handleError(result.getExecResult(), result.getCmd(),result.getObj());
            }

        }
    }

    /**
     * Collects the serial form, clears old errors and checks serial, then account, then password.
     * Because && stops early, only the first empty field is marked.
     */
    private void submitSN() {
        mSnSerialInput.setErrorEnabled(false);
        serial = mSnSerialInput.getEditText().getText().toString().trim();
        devName = mSnDevNameInput.getEditText().getText().toString().trim();
        account = mSnAccountInput.getEditText().getText().toString().trim();
        password = mSnPwdInput.getEditText().getText().toString().trim();
        mSnSerialInput.setErrorEnabled(false);
        mSnAccountInput.setErrorEnabled(false);
        mSnPwdInput.setErrorEnabled(false);
        if (validateSerial(serial) &&
            validateAccount(account) &&
            validatePassword(password)) {
            //先进行试登录，成功后再调用添加设备

            Result result = BitdogInterface.getInstance().exec(2054,String.format("{\"device_id\":%s,\"account\":%s,\"password\":%s,\"dev_name\":%s,\"valid\":0,\"save\":0}",JSONObject.quote(serial),JSONObject.quote(account),JSONObject.quote(password),JSONObject.quote(devName)),1);
            // The trial login (2054 with valid and save set to 0) is tried first; if accepted, the
            // result arrives in getResultSNLocale. If it is refused or returns null, the add
            // command 2039 is sent directly.
            if (result != null && result.getExecResult() == 0){
                showProgressDialog();
            }else {
                Result r1 = BitdogInterface.getInstance().exec(2039, String.format("{\"device_id\":%s,\"dev_name\":%s,\"account\":%s,\"password\":%s}",JSONObject.quote(serial),JSONObject.quote(devName),JSONObject.quote(account),JSONObject.quote(password)),1);
                if (r1.getExecResult() == 0) {
                    showProgressDialog();
                }
            }

        }
    }

    @Subscribe
    public void getResultSNLocale(Result result){
        if (result == null){
            return;
        }
        if (result.getCmd() == 2054) {
            if (result.getExecResult() == 10015) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.device_offline));
            } else if (result.getExecResult() == 10016) {
                dismissProgressDialog();
                ToastUtils.ToastMessage(this, getString(R.string.device_account_password_error));
            } else if (result.getExecResult() == 0) {
                // A success that carries an EqupInfo is treated as finished; saveOK runs only when
                // isShowing() is true.
                if (result.getObj() != null && result.getObj() instanceof EqupInfo) {
                    dismissProgressDialog();
                    if (isShowing()) {
                        saveOK();
                    }
                } else {
                    // A success without device data goes on to the add command 2039, built from
                    // the saved serial fields but without dev_name.
                    Result r1 = BitdogInterface.getInstance().exec(2039, String.format("{\"device_id\":%s,\"account\":%s,\"password\":%s}",JSONObject.quote(serial) ,JSONObject.quote(account) ,JSONObject.quote(password)),1);
                    if (r1.getExecResult() == 0){
                        //添加设备
                        showProgressDialog();
                    }
                }
            } else {
                handleError(result.getExecResult(), result.getCmd(),result.getObj());
            }
        }

    }

    @Subscribe
    public void getResultSN(SerialNumberDeviceInfoEvent event) {
        if (event == null){
            return;
        }
        if (event.getCmd() == 2039) {
            dismissProgressDialog();
            if (event.getResultCode() == 0) {
                if (isShowing()) {
                    saveOK();
                }
            } else {
                handleError(event.getResultCode(), event.getCmd(),event.getErrMsg());
            }
        }
    }

    /**
     * Closes the native session for changeInfo's ip:port, logging any failure, then clears the
     * dialog and finishes.
     */
    private void saveOK() {
        try {
            NativeMediaPlayer.JniDeleteDevLocalSession(changeInfo.getIp() + ":" + changeInfo.getPort());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissProgressDialog();
        finish();
    }

    /**
     * The three validators share one rule: an empty value marks its own input with the write_tips
     * error and returns false.
     */
    private boolean validateSerial(String value) {
        if (TextUtils.isEmpty(value)) {
            showError(mSnSerialInput, getString(R.string.write_tips));
            return false;
        }
        return true;
    }

    private boolean validateAccount(String value) {
        if (TextUtils.isEmpty(value)) {
            showError(mSnAccountInput, getString(R.string.write_tips));
            return false;
        }
        return true;
    }

    private boolean validatePassword(String value) {
        if (TextUtils.isEmpty(value)) {
            showError(mSnPwdInput, getString(R.string.write_tips));
            return false;
        }
        return true;
    }


    /**
     * The field is made focusable again before requestFocus, so the cursor lands on the field that
     * failed.
     */
    private void showError(TextInputLayout inputLayout, String error) {
        inputLayout.setError(error);
        inputLayout.getEditText().setFocusable(true);
        inputLayout.getEditText().setFocusableInTouchMode(true);
        inputLayout.getEditText().requestFocus();
    }

}
