/*
 * Edits a single profile text, either the nickname or the real name, chosen by the "type" extra (0
 * or 1) and pre-filled from the "user" extra. Saving sends 2024 for nick_name or 2025 for
 * real_name through BitdogInterface. setName receives the EventBus Result, updates the cached
 * "userInfo" and closes the screen. If the trimmed text equals the starting value, the screen
 * closes without sending any request.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMsg_SettingActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mInfoTitle;
    private EditText mNameEdit;
    private TextView mSaveBtn;
    private TextView mNameText;
    public static final int User_nickName_setting = 0;
    public static final int User_relname_setting = 1;
    /**
     * The starting value from the "user" extra. submit compares the edited text against it.
     */
    private String data;
    /**
     * The trimmed new value. submit sets it, and setName reuses it when updating the cache.
     */
    private String detail;
    /**
     * Indexed by TYPE, so 0 gives change_nick and 1 gives change_real. Callers must pass type 0 or
     * 1, because the default -1 would index outside this array.
     */
    private int[] titlegroup = new int[]{R.string.change_nick, R.string.change_real};
    private int TYPE = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_msg__setting);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // Both extras are read before the views are filled, because the switch below picks the
        // label from TYPE.
        TYPE = intent.getIntExtra("type", -1);
        data = intent.getStringExtra("user");
        mInfoTitle = findViewById(R.id.info_title);
        mNameEdit = findViewById(R.id.name_edit);
        mSaveBtn = findViewById(R.id.save_btn);
        mNameText = findViewById(R.id.name_text);
        switch (TYPE){
            case User_nickName_setting:
                mNameText.setText(getString(R.string.nick_name));
                mNameEdit.setText(data);
                break;
            case User_relname_setting:
                mNameText.setText(getString(R.string.real_name));
                mNameEdit.setText(data);
                break;

        }
        mInfoTitle.setTitle(String.format(getString(titlegroup[TYPE])));
        mInfoTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Puts the cursor after the pre-filled text so typing continues at the end.
        if (mNameEdit.getText().length()!=0){
            mNameEdit.setSelection(mNameEdit.getText()
                    .length());
        }
        mSaveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_btn) {
            submit();
        }
    }

    private void submit() {
        detail = mNameEdit.getText().toString().trim();
        // Whitespace-only input counts as empty after the trim.
        if (TextUtils.isEmpty(detail)) {
            ToastUtils.ToastMessage(UserMsg_SettingActivity.this, getString(R.string.content_null));
            return;
        }
        // For example, a starting value of "Tom" and an entry of " Tom " trim to equal strings, so
        // the screen just closes.
        if (data.equals(detail)) {
            finish();
        } else {
            switch (TYPE){
                case User_nickName_setting:
                    // JSONObject.quote escapes and wraps the value, so Tom becomes
                    // {"nick_name":"Tom"} and a"b becomes "a\"b" inside the JSON.
                    Result setname = BitdogInterface.getInstance().exec(2024, String.format("{\"nick_name\":%s}", JSONObject.quote(detail)), 1);
                    // A 0 here only means the request went out. The progress dialog waits for the
                    // final reply in setName.
                    if (setname.getExecResult() == 0) {
                        showProgressDialog();
                    }
                    break;
                case User_relname_setting:
                    Result result = BitdogInterface.getInstance().exec(2025, String.format("{\"real_name\":%s}", JSONObject.quote(detail)), 1);
                    if (result.getExecResult() == 0) {
                        showProgressDialog();
                    }
                    break;
            }

        }

    }

    @Subscribe
    public void setName(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }

        // A successful nickname change also sends 2089, with both nickName and loginName set to
        // the new value.
        if (result.getCmd() == 2024) {
            if (result.getExecResult() == 0) {

                JSONObject json = new JSONObject();
                try {
                    json.put("nickName",detail);
                    json.put("loginName",detail);
                    BitdogInterface.getInstance().exec(2089,json.toString(),1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissProgressDialog();
                // The cache update and finish() run inside the posted Runnable, not straight away.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        UserInfo info = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                        info.setSubName(detail);
                        BitdogInterface.getInstance().putData("userInfo", info);
                        finish();
                    }
                },3);

            } else {
                ToastUtils.ToastMessage(UserMsg_SettingActivity.this, getString(R.string.set_failed));
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }else if (result.getCmd() == 2025){
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        UserInfo info = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                        info.setRealName(detail);
                        BitdogInterface.getInstance().putData("userInfo", info);
                        finish();
                    }
                },3);
            } else {
                // A failure keeps the screen open, shows a toast and passes the code and payload
                // to handleError.
                ToastUtils.ToastMessage(UserMsg_SettingActivity.this, getString(R.string.set_failed));
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }

    }
}
