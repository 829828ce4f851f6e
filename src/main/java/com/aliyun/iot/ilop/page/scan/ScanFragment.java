/*
 * Hosts a camera preview surface and drives QR scanning through an MZXingManager, and can also
 * decode an image picked from the album. The manager is built in onViewCreated from the inflated
 * layout. It is then woken in onResume, made dormant in onPause and released in onDestroy, so
 * those methods rely on onViewCreated having run. A result listener and an overlay view may be
 * supplied before or after the view exists. They are kept in fields and applied when the manager
 * is created, or forwarded at once if it already exists. While an album picture is shown, the back
 * key returns to live preview scanning.
 */
package com.aliyun.iot.ilop.page.scan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iot.aep.sdk.scan.manager.MZXingManager;
import com.aliyun.iot.aep.sdk.scan.manager.OnDecodeOverListener;
import com.aliyun.iot.aep.sdk.scan.utils.AlbumPathUtils;

/**
 * FileName: ScanFragment.java
 * Fun: 二维码扫描外部使用的fragment
 */
public class ScanFragment extends Fragment {

    /**
     * Null until onViewCreated. The setters check for this, but the lifecycle, key and
     * activity-result handlers call it directly.
     */
    private MZXingManager decodeManager;
    private OnDecodeOverListener decodeListener;
    private SurfaceView previewView;
    private ScanOverlayView scanView;
    private ViewGroup rootView;

    public ScanFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept so initPreviewView can find the surface after this method returns.
        rootView = (ViewGroup) inflater.inflate(R.layout.scan_frgment,container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initPreviewView();
        initDecoder();
    }

    private void initPreviewView() {
        previewView = (SurfaceView) rootView.findViewById(R.id.scan_preview_surfaceview);
    }

    private void initDecoder() {
        decodeManager = new MZXingManager(this, previewView);

        // 初始化监听事件
        if (decodeListener != null) {
            decodeManager.setOnDecodeResultListener(decodeListener);
        }
        if (scanView != null) {
            decodeManager.setViewScanView(scanView);
        }
    }
    public void setDecodeOverListener(OnDecodeOverListener listener) {
        decodeListener = listener;
        if(decodeManager != null){
            decodeManager.setOnDecodeResultListener(listener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindBackKeyListener();
        decodeManager.wakeup();
    }

    private void bindBackKeyListener() {
        if(getView()!=null){
            // The root is made focusable and takes focus so that its key listener receives the
            // back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK && decodeManager.isShowingPicFromAlbum()) {
                        ret = true;
                        // 正在显示相册图片时，返回键恢复预览扫描
                        decodeManager.restartPreviewDecode(0);
                    }
                    // For other keys, or when no album picture is shown, false is returned so back
                    // is handled normally.
                    return ret;
                }
            });
        }
    }

    @Override
    public void onPause() {
        decodeManager.dormant();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        decodeManager.releaseSelf();
        super.onDestroy();
    }

    /**
     * 从相册选取二维码图片
     */
    public void pickImageFromAlbum() {
        Intent intent;
        // Above API 19 the media-store image picker is used; on older versions a generic chooser
        // limited to openable images is used. Request code 1 is matched in onActivityResult.
        if (Build.VERSION.SDK_INT > 19) {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Only request code 1 with RESULT_OK is handled, and a null path extracted from the intent
        // is skipped.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            final String path = AlbumPathUtils.decodeImagePathFromIntent(getActivity(),data);
            if (path != null) {
                decodeManager.decodefrompic(path);
            }
        }
    }
    public void setScanAreaVerticalPosition(float position){
        if(decodeManager!=null){
            decodeManager.scanAreaVerticalPosition(position);
        }
    }
    public void setScanView(ScanOverlayView scanView){
        // The overlay is stored so initDecoder can pass it on when it is set before the view
        // exists.
        this.scanView = scanView;
        if(decodeManager!=null){
            decodeManager.setViewScanView(scanView);
        }
    }
}
