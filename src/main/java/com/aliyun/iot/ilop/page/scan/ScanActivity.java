package com.aliyun.iot.ilop.page.scan;

import android.app.Activity;
import android.os.Bundle;

import com.aliyun.iot.aep.component.scan.ScanManager;
import com.aliyun.iot.aep.sdk.scan.manager.OnDecodeOverListener;

/**
 * The "page/scan" page: ScanFragment under the scan module's top bar (back, "Album"). What it reads
 * goes to each scan plugin registered with ScanManager (the home screen registers the add-device
 * one); a code read ends the page.
 */
public class ScanActivity extends Activity implements OnDecodeOverListener {

    private ScanFragment scanFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);
        scanFragment = new ScanFragment();
        scanFragment.setDecodeOverListener(this);
        getFragmentManager().beginTransaction().replace(R.id.scan_fragment, scanFragment).commit();
        findViewById(R.id.scanactivity_back_linearlayout).setOnClickListener(v -> finish());
        findViewById(R.id.scanactivity_album_textview).setOnClickListener(v -> scanFragment.pickImageFromAlbum());
    }

    @Override
    public void onDecodeSucessFormPic(String result) {
        for (OnDecodeOverListener plugin : ScanManager.getInstance().getPlugins()) {
            plugin.onDecodeSucessFormPic(result);
        }
        finish();
    }

    @Override
    public void onDecodeSucess(String result) {
        for (OnDecodeOverListener plugin : ScanManager.getInstance().getPlugins()) {
            plugin.onDecodeSucess(result);
        }
        finish();
    }

    @Override
    public void onDecodeFailFromPic() {
        for (OnDecodeOverListener plugin : ScanManager.getInstance().getPlugins()) {
            plugin.onDecodeFailFromPic();
        }
    }

    @Override
    public void onDecodeFail() {
        for (OnDecodeOverListener plugin : ScanManager.getInstance().getPlugins()) {
            plugin.onDecodeFail();
        }
    }
}
