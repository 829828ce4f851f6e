/*
 * Opens a player for one device: start() puts an EqupInfo in the intent, and onCreate reads it,
 * marks it online and titles the screen with its name. onCreate then shows either the VR or the
 * preview fragment with the device in its arguments, and sends command 2064 with the device id and
 * local credentials. Both fragments are registered in addFragment and use the play_view container.
 * The title bar hides in landscape, and orientation tracking runs from onCreate to onDestroy.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.common.apptools.ScreenOrientationUtil;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.service.SystemEventService;
import com.fenlenia.lsplat.bitdog.ui.fragment.SNPreViewFragment;
import com.fenlenia.lsplat.bitdog.ui.fragment.SnVrFragment;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import org.json.JSONObject;

public class LocalePlayerActivity extends BaseActivity {


    private TitleView mTitle;
    private EqupInfo device;
    public static final String VR_FRAGMENT_TAG = "vr_fg_tag";
    public static final String PREVIEW_FRAGMENT_TAG = "preview_fg_tag";

    /**
     * Used both as the intent extra key and as the fragment argument key, so the fragments read
     * the device under the same name.
     */
    public static final String SN_LOGIN_DEVICE_KEY = "sn_login_play_device_key";

    public static void start(Context context,EqupInfo equpInfo) {
        Intent intent = new Intent(context,LocalePlayerActivity.class);
        intent.putExtra(SN_LOGIN_DEVICE_KEY,equpInfo);
        context.startActivity(intent);
    }

    @Override
    public int getFramentLayoutID(String tag) {
        return R.id.play_view;
    }

    @Override
    public void addFragment() {
        super.addFragment();
        addFragment(PREVIEW_FRAGMENT_TAG, SNPreViewFragment.class);
        addFragment(VR_FRAGMENT_TAG, SnVrFragment.class);
    }



    @Override
    public boolean hasFragment() {
        return true;
    }

    /**
     * Turns on time computing once the system event service is bound, and does nothing if it is
     * null.
     */
    @Override
    public void bindServiceSuccess() {
        SystemEventService systemEventService = getSystemEventService();
        if (systemEventService!=null) {
            systemEventService.setTimeCompute(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snplay);
        ScreenOrientationUtil.getInstance().start(this);
        mTitle = findViewById(R.id.sn_login_title);
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent i = getIntent();
        if (i!=null&&i.hasExtra(SN_LOGIN_DEVICE_KEY)){
            device = (EqupInfo) i.getSerializableExtra(SN_LOGIN_DEVICE_KEY);
            if (device!=null){
                device.setIfOnLine("1");
            }
        }

        // Without a device nothing can be shown, so the screen closes.
        if (device==null){
            finish();
            return;
        }

        // The title falls back from the device name to its id, and to "LAN" when the id is null.
        String name = "";

        if (!TextUtils.isEmpty(device.getDeviceName())) {
            name = device.getDeviceName();
        } else {
            name = device.getEqupId();
        }
        if (name==null){
            name = "LAN";
        }

        mTitle.setTitle(name);


        // Only the detail type "IPC_5" gets the VR fragment; every other type gets the preview.
        if ("IPC_5".equals(device.getDeviceDetatilType())){
            showFg(VR_FRAGMENT_TAG);
        } else {
            showFg(PREVIEW_FRAGMENT_TAG);
        }
        // JSONObject.quote wraps and escapes each value, so the payload stays valid JSON.
        BitdogInterface.getInstance().exec(2064, String.format(
                "{\"device_id\":%s,\"account\":%s,\"password\":%s}",
                JSONObject.quote(device.getEqupId()),JSONObject.quote(device.getLocalUser()),JSONObject.quote(device.getLocalPwd())),1);









    }
    public void showFg(String tag) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(SN_LOGIN_DEVICE_KEY, device);
        showFragment(tag, bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The title shows in portrait and hides in landscape.
        if (newConfig.orientation ==Configuration.ORIENTATION_PORTRAIT) {
            if (mTitle!=null) {
                mTitle.setVisibility(View.VISIBLE);
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mTitle!=null) {
                mTitle.setVisibility(View.GONE);
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenOrientationUtil.getInstance().stop();
    }
}
