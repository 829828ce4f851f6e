/*
 * Shares a set of devices with another account identified by email. The id list comes from the
 * intent extra, the entered address must be non-empty, and the ids plus the address go to the
 * share endpoint. A progress dialog covers the request. Success shows a toast and closes the
 * screen, while failure shows the server message and leaves the form open for another try.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.minovel.bitpark.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareToUserActivity extends BaseActivity implements View.OnClickListener{

    /**
     * This uses the same extra key as the QR screen, so ids passed from there arrive unchanged.
     */
    private List<String> mShareIotIds;

    private TitleView mShareUserTitle;
    private LinearLayout mShareUserLl;
    private TextView mShareToUserComplete;
    private EditText mEmailEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_user);
        initView();
    }

    private void initView() {
        mShareIotIds = (List<String>) getIntent().getSerializableExtra("intent_device_iotids");
        // Closing here, before the complete button gets its listener, means submit can never run
        // without an id list.
        if (null == mShareIotIds) {
            finish();
            return;
        }
        mShareUserTitle = findViewById(R.id.share_user_title);
        mShareUserLl = findViewById(R.id.share_user_ll);
        mShareToUserComplete = findViewById(R.id.share_to_user_complete);
        mEmailEt = findViewById(R.id.email_et);
        mShareToUserComplete.setOnClickListener(this);
        mShareUserTitle.setTitle(R.string.share_to_user);
        mShareUserTitle.setLeftButtonOnClickListener(v -> finish());
        mShareUserTitle.setRightImgVisibility(View.GONE);
    }

    private void submit(){
        // Trimming first means an entry of only spaces counts as empty and is rejected with the
        // email tip instead of being sent.
        String email = mEmailEt.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, getString(R.string.login_email_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog shown here is dismissed in both network callbacks.
        showProgressDialog();
        requestShareToUser(mShareIotIds,email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_to_user_complete:
                submit();
                break;
        }
    }

    private void requestShareToUser(List<String> iotIds,String email) {
        Map<String, Object> map = new HashMap<>();
        map.put("iotIdList", iotIds);
        map.put("accountAttr",email);
        // accountAttrType tells the endpoint that accountAttr holds an email address.
        map.put("accountAttrType","EMAIL");
        IOTHttpUtil.getInstance().postMapAsyn("/uc/shareDevicesAndScenes", "1.0.8", map, new NetCall() {
            @Override
            public String success(String response) {
                Log.d("ShareToUserActivity =", " ##qrKey##  " + response);
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    ToastUtils.toast(mContext, getString(R.string.share_success));
                    // Finishing only after the dialog is dismissed and the toast is shown returns
                    // the user to the previous screen once the share is accepted.
                    finish();
                });
                return response;
            }

            @Override
            public void failed(String response) {
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    // A null reply falls back to the generic network error string, and otherwise
                    // the raw reply text is shown.
                    ToastUtils.toast(mContext, response == null ? getString(R.string.network_error) : response);
                });
            }
        });
    }

}
