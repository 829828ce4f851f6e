/*
 * onCreate reads the extras and starts bind at once. bind posts the chosen bind request, and its
 * success hands on to moveToRoom. Both paths end in finishBind, which returns to the main thread
 * and calls showResult. showResult sets bound, the only state the action button reads: true closes
 * the screen, false runs bind again. The iotId field is shared by the steps, because bind may
 * replace it with the one the server answers.
 */
package com.aliyun.iot.ilop.herospeed.page.device.bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.common.appview.titleview.TitleView;
import com.minovel.bitpark.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds a newly added device to the signed-in account, in the home and room picked before
 * (RoomChooseActivity hands over "productKey", "deviceName", "token", "iotId", "homeId" and
 * "groupId", the room). A device that came with a bind token is bound with it
 * (/awss/token/user/bind), one without by the enrollee bind (/awss/enrollee/user/bind); the bound
 * device is then placed in the room (/living/home/device/move). The screen shows how it went:
 * "Start using" closes it (the home tab lists the device when it comes back to the front),
 * "Try again" repeats a failed bind.
 */
public class BindAndUseActivity extends BaseActivity {

    private String productKey;
    private String deviceName;
    private String token;
    private String iotId;
    private String homeId;
    private String roomId;

    private TextView statusText;
    private TextView actionText;
    /**
     * False until showResult reports success; a room move that failed still counts as bound.
     */
    private boolean bound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_bind_and_use);
        // A start without extras is read as empty, so every field is null and the check below
        // reports no device.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        productKey = extras.getString("productKey");
        deviceName = extras.getString("deviceName");
        token = extras.getString("token");
        iotId = extras.getString("iotId");
        homeId = extras.getString("homeId");
        roomId = extras.getString("groupId");

        TitleView title = findViewById(R.id.hs_bind_title);
        title.setTitle(getString(R.string.bind_and_use_title));
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView nameText = findViewById(R.id.hs_bind_device_name);
        nameText.setText(TextUtils.isEmpty(deviceName) ? "" : deviceName);
        statusText = findViewById(R.id.hs_bind_status);
        actionText = findViewById(R.id.hs_bind_action);
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bound) {
                    finish();
                } else {
                    bind();
                }
            }
        });

        // Without productKey and deviceName there is nothing to bind: the failure is shown and the
        // button hidden, so Back is the only way out.
        if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(deviceName)) {
            showResult(false, getString(R.string.bind_and_use_no_device));
            actionText.setVisibility(View.GONE);
            return;
        }
        bind();
    }

    private void bind() {
        statusText.setText(R.string.bind_and_use_binding);
        // Hidden while a request runs, so a second tap cannot start another bind; showResult shows
        // it again.
        actionText.setVisibility(View.GONE);
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", productKey);
        params.put("deviceName", deviceName);
        // homeId and roomId are sent only when present; empty values are left out of the request.
        if (!TextUtils.isEmpty(homeId)) {
            params.put("homeId", homeId);
        }
        if (!TextUtils.isEmpty(roomId)) {
            params.put("roomId", roomId);
        }
        String path;
        String version;
        // The token decides both path and version: the token bind at 1.0.8, the enrollee bind at
        // 1.0.7. A retry reuses the same token.
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
            path = "/awss/token/user/bind";
            version = "1.0.8";
        } else {
            path = "/awss/enrollee/user/bind";
            version = "1.0.7";
        }
        IOTHttpUtil.getInstance().postMapAsyn(path, version, params, new NetCall() {
            @Override
            public String success(String data) {
                // The server's iotId wins when it is non-empty. An answer that is not a JSON
                // object, or has no iotId, keeps the id from the extras.
                String boundId = iotId;
                try {
                    String answered = new JSONObject(data).optString("iotId");
                    if (!TextUtils.isEmpty(answered)) {
                        boundId = answered;
                    }
                } catch (JSONException e) {
                    // no iotId in the answer: the one handed over stays
                }
                // Stored before moveToRoom, which reads the field.
                iotId = boundId;
                moveToRoom();
                return data;
            }

            @Override
            public void failed(String msg) {
                // A null, empty or blank message is replaced by the network error text, so the
                // result never ends with an empty line.
                finishBind(false, TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.trim())
                        ? getString(R.string.network_error) : msg);
            }
        });
    }

    /** Puts the bound device in the chosen room; without a room or an iotId it is bound as it is. */
    private void moveToRoom() {
        if (TextUtils.isEmpty(homeId) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(iotId)) {
            finishBind(true, null);
            return;
        }
        // The move takes a list of devices, each a map holding its iotId; here the list holds only
        // the bound one.
        Map<String, Object> device = new HashMap<>();
        device.put("iotId", iotId);
        List<Map<String, Object>> deviceList = new ArrayList<>();
        deviceList.add(device);
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("roomId", roomId);
        params.put("deviceList", deviceList);
        IOTHttpUtil.getInstance().postMapAsyn("/living/home/device/move", "1.0.0", params, new NetCall() {
            @Override
            public String success(String data) {
                finishBind(true, null);
                return data;
            }

            @Override
            public void failed(String msg) {
                // The device is bound; only its room could not be set.
                finishBind(true, getString(R.string.bind_and_use_room_failed));
            }
        });
    }

    /**
     * The network callbacks may arrive on any thread, so the view work goes through runOnUiThread.
     * If the screen has finished or been destroyed meanwhile, the result is dropped.
     */
    private void finishBind(final boolean ok, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activityExist()) {
                    return;
                }
                dismissProgressDialog();
                showResult(ok, message);
            }
        });
    }

    private void showResult(boolean ok, String message) {
        bound = ok;
        // The message, when there is one, goes on a second line. For example, a failed move shows
        // the success text, a line break, then the room-failed text.
        String text = getString(ok ? R.string.bind_and_use_success : R.string.bind_and_use_failed);
        if (!TextUtils.isEmpty(message)) {
            text = text + "\n" + message;
        }
        statusText.setText(text);
        // Success offers Start using and failure Try again, matching what the click listener does
        // with bound.
        actionText.setText(ok ? R.string.bind_and_use_start : R.string.bind_and_use_retry);
        actionText.setVisibility(View.VISIBLE);
    }
}
