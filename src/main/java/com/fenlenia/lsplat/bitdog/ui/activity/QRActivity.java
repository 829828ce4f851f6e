/*
 * Scans a QR code with the camera, or decodes one from a gallery image, and routes the decoded
 * text by its content and by startMode. onCreate reads startMode, builds the views, registers a
 * screen on/off receiver and creates the decoder manager. Each onResume asks for the camera
 * permission, and the granted branch of doAction wakes the scanner; onPause puts it to sleep and
 * onDestroy releases it. Decoded text flows into solveResult, which returns it to the caller as
 * "scan_result", opens a binding screen, or posts a share code to the server, and then closes the
 * screen. A popup also lets the user type a serial number by hand.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.iot.aep.sdk.scan.manager.MZXingManager;
import com.aliyun.iot.aep.sdk.scan.manager.OnDecodeOverListener;
import com.aliyun.iot.aep.sdk.scan.utils.AlbumPathUtils;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.common.apptools.AnimationUtil;
import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.interfaces.OnScanerListener;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.common.appview.pop.EditPopup;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码扫描
 */
public class QRActivity extends BaseActivity implements View.OnClickListener {

    private MediaPlayer mediaPlayer;
    private TitleView mSearchTitle;
    private SurfaceView mCapturePreview;
    private ImageView mCaptureScanLine;
    private View mCaptureCropLayout;
    private ImageView mQrPicture;
    private ImageView mQrFlash;
    private View mActivityQr;
    private boolean hasPermission = false;
    /**
     * 扫描成功 标识
     */
    public static final int SCAN_SUCCESS = 1;
    /**
     * 扫描失败
     */
    public static final int SCAN_FAILD = 2;
    /**
     * Shared by the scan path in solveResult and the manual-entry popup in onClick; each
     * overwrites it before use.
     */
    private String serial;

    private EditPopup editPopup;
    /**
     * Parts of the last result that contained ";", as produced by solveResult.
     */
    private String[] device;
    /**
     * Static so a caller can set it before the activity starts; onDestroy clears it, so each
     * listener serves one screen. It is consulted only for decodes from a picture.
     */
    private static OnScanerListener mScanerListener;
    private static final String ALBUM_PATH
            = Environment.getExternalStorageDirectory() +
            File.separator + "fengci/";
    // 扫描成功后声音
    private static final float BEEP_VOLUME = 0.5f;
    // 扫描成功后振动
    private static final long VIBRATE_DURATION = 200L;
    private boolean playBeep;
    private boolean vibrate;
    private MZXingManager mzXingManager;
    private String mResult;

    private static final int PHOTO_REQUEST_GALLERY = 2; // 从相册中选择
    /**
     * Stays SN_LOGIN_MODE unless the launching intent carries a "startMode" extra.
     */
    private int startMode = SN_LOGIN_MODE;
    public static final int SN_LOGIN_MODE = 0x74;//需要返回序列号 在登入时候使用
    public static final int SHARE_DEVICE_MODE = 0x1fb; //扫描分享设备
    public static final int ADD_DEVICE_MODE = 0x1de;
    public static final int UNBIND_DEVICE_MODE = 0x1fd;

    /**
     * 扫描成功后处理回调
     *
     * @param listener 扫描监听
     */
    public static void setScanerListener(OnScanerListener listener) {
        mScanerListener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取intent对象
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("startMode")) {
            startMode = intent.getIntExtra("startMode", SN_LOGIN_MODE);
        }
        // initView must run before initCamera, because initCamera hands mCapturePreview to the
        // manager, and initView is what looks that view up.
        setContentView(R.layout.activity_qr);
        initView();
        registerScreenActionReceiver();
        initCamera();
    }

    /**
     * 初始化viwe
     */
    private void initView() {
        mSearchTitle = findViewById(R.id.search_title);
        mCapturePreview = findViewById(R.id.capture_preview);
        mCaptureScanLine = findViewById(R.id.capture_scan_line);
        mCaptureCropLayout = findViewById(R.id.capture_crop_layout);
        mQrPicture = findViewById(R.id.qr_picture);
        mQrFlash = findViewById(R.id.qr_flash);
        mActivityQr = findViewById(R.id.activity_qr);

        mSearchTitle.setTitle(getString(R.string.scan_the_serial_number));
        // Only ADD_DEVICE_MODE gets the "input" text that opens the manual serial popup.
        if (startMode == ADD_DEVICE_MODE) {
            mSearchTitle.setTitleRightText(getString(R.string.input));
        }
        mSearchTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearchTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditPop();
            }
        });
        AnimationUtil.scaleUpDowm(mCaptureScanLine);
        mQrPicture.setOnClickListener(this);
        mQrFlash.setOnClickListener(this);
        // Unbinding hides the gallery, torch and manual-entry controls, so the camera is the only
        // input.
        if (startMode == UNBIND_DEVICE_MODE) {//解绑进入的时候
            mQrPicture.setVisibility(View.GONE);
            mQrFlash.setVisibility(View.GONE);
            mSearchTitle.setRightTextVisibility(View.GONE);
        } else {//搜索的时候
            mQrPicture.setVisibility(View.VISIBLE);
            mQrFlash.setVisibility(View.VISIBLE);
            mSearchTitle.setRightTextVisibility(View.VISIBLE);
        }
    }


    /**
     * 弹出输入序列号
     */
    private void showEditPop() {
        editPopup = (EditPopup) new EditPopup(this).createPopup();
        editPopup.setTitleText(getString(R.string.serial_number))
                .setEditHint(getString(R.string.please_input_serial))
                .setNameLength(13).sureTextOnClickListener(this).cancelTextOnClickListener(this);
        editPopup.showAtLocation(findViewById(R.id.activity_qr), Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Request code 2 matches the camera branch of doAction, which wakes
        // the scanner again after onPause made it dormant.
        checkThePermisson(this, new String[]{Manifest.permission.CAMERA},
                2, getString(R.string.camera_permi));
    }

    @Override
    protected void onPause() {
        if (mzXingManager != null) {
            mzXingManager.dormant();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared before release so a later screen does not deliver results to a listener left
        // over from this one.
        mScanerListener = null;
        if (mzXingManager != null) {
            mzXingManager.releaseSelf();
        }
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * 手电筒
     */
    boolean flag = true;

    private void light() {
        if (null != mzXingManager) {
            if (flag) {
                flag = false;
                // 开闪光灯
                mzXingManager.getCameraManager().setTorch(true);
                mQrFlash.setImageResource(R.drawable.s_light_on);
            } else {
                flag = true;
                // 关闪光灯
                mzXingManager.getCameraManager().setTorch(false);
                mQrFlash.setImageResource(R.drawable.s_light_off);
            }
        }
    }


    @Override
    public void doAction(int requesstCode) {
        super.doAction(requesstCode);
        // Code 2 is the camera request made in onResume, and code 1 is the storage request made by
        // the gallery button.
        switch (requesstCode) {
            case 2: // 相机权限
                mzXingManager.wakeup();
                mCapturePreview.setVisibility(View.VISIBLE);
                // initBeepSound builds the player at most once, because it checks that mediaPlayer
                // is still null.
                initBeepSound();
                break;
            case 1: // 存储权限
                getPicture();//本地相册
                break;
            default:
                break;
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // Screen-off is only logged; the following screen-on finishes the activity, so locking
            // and unlocking the device closes the scanner.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                KLog.getInstance().e("QRActivity onReceive ACTION_SCREEN_OFF------").print();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                KLog.getInstance().e("QRActivity onReceive ACTION_SCREEN_ON------").print();
                finish();
            }
        }
    };

    /**
     * 注册屏幕锁屏和解锁获取监听
     */
    private void registerScreenActionReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(receiver, mIntentFilter);
    }

    /**
     * 扫描结果处理
     *
     * @param result 扫描到的结果
     */
    private void solveResult(String result) {
        // The order of checks matters: text containing both ";" and "token" takes this first
        // branch, and "device_id=" is only looked for when neither is present.
        if (result.contains(";")) {
            device = result.split(";");
            KLog.getInstance().d("QRActivity-----device.length-------- %s", device.length).print();
            // For example "A;B;C" gives three parts and opens device settings. "A;B;" also gives
            // only two, since split drops trailing empty strings, so it falls to the default
            // branch.
            switch (device.length) {
                case 3:
                    Action.AddDeviceSettingActivity(this, result, 1);
                    finish();
                    break;
                default:
                    String sn = "";
                    if (!TextUtils.isEmpty(result)) {
                        // In SHARE_DEVICE_MODE neither branch runs, so the screen just closes with
                        // no result.
                        if (startMode == SN_LOGIN_MODE || startMode == UNBIND_DEVICE_MODE) {
                            Intent intent = new Intent();
                            intent.putExtra("scan_result", result.trim());
                            setResult(RESULT_OK, intent);
                        } else if (startMode == ADD_DEVICE_MODE) {
                            //进入首次绑定提示界面
                            Action.startSerialBindDeivceActivity(this, result, 2, sn, 0);
                        }
                    } else {
                        ToastUtils.ToastMessage(this, getString(R.string.scan_error));
                    }
                    finish();
                    break;
            }
        } else if (result.contains("token")) {
            KLog.getInstance().d("QRActivity-----device.length-------- %s", result).print();
            Action.AddDeviceSettingActivity(this, result, 1);
            finish();
        } else if (result.contains("device_id=")) {
            String id = "";
            // 没有 device_id= 之后的内容时保持为空
            try {
                // For "x?device_id=ABC" id becomes "ABC". For text ending in "device_id=", split
                // leaves one element, index 1 throws, and id stays empty.
                id = result.split("device_id=")[1];
            } catch (Exception e) {
            }
            // Only the login and unbind modes accept a device id; every other mode shows an error
            // toast and closes.
            if (startMode == SN_LOGIN_MODE || startMode == UNBIND_DEVICE_MODE) {
                Intent intent = new Intent();
                intent.putExtra("scan_result", id);
                setResult(RESULT_OK, intent);
            } else {
                ToastUtils.ToastMessage(this, getString(R.string.device_id_error));
            }
            finish();
        } else if (result.contains("THING_SHARE")) {//分享设备
            ToastUtils.ToastMessage(this, getString(R.string.device_id_error));
            finish();
        } else {
            String sn = "";
            if (!TextUtils.isEmpty(result)) {
                if (startMode == SN_LOGIN_MODE || startMode == UNBIND_DEVICE_MODE) {
                    Intent intent = new Intent();
                    intent.putExtra("scan_result", result.trim());
                    setResult(RESULT_OK, intent);
                } else if (startMode == ADD_DEVICE_MODE) {
                    serial = result;
                    // Here a scanned serial starting with "6" or "12" is rejected, for example
                    // "1234..." gets the error toast while "1300..." goes on. Typed serials with
                    // those prefixes instead go to SerialBindIotActivity in onClick.
                    if (!serial.startsWith("6") && !serial.startsWith("12")) {
                        //进入首次绑定提示界面
                        Action.startSerialBindDeivceActivity(this, serial, 2, sn, 0);
                    } else {
                        ToastUtils.ToastMessage(this, getString(R.string.device_id_error));
                    }
                    finish();
                } else if (startMode == SHARE_DEVICE_MODE) {
                    // an IoT share code (its qrKey): the screen closes once the devices are bound
                    requestBindShareDeviceByQR(result.trim());
                    // Returning skips the finish below, so the screen stays open with the progress
                    // dialog until one of the network callbacks closes it.
                    return;
                }
            } else {
                ToastUtils.ToastMessage(this, getString(R.string.scan_error));
            }
            finish();
        }
    }

    /**
     * 扫描分享二维码
     */
    private void requestBindShareDeviceByQR(String qrKey) {
        Map<String, Object> param = new HashMap<>();
        param.put("qrKey", qrKey);
        showProgressDialog();
        // The callbacks post their work with runOnUiThread before touching dialogs or toasts.
        // Success and failure both dismiss the dialog and finish, and a null error message falls
        // back to the network error text.
        IOTHttpUtil.getInstance().postMapAsyn("/uc/scanBindByShareQrCode", "1.0.8", param, new NetCall() {
            @Override
            public String success(String result) {
                QRActivity.this.runOnUiThread(() -> {
                    dismissProgressDialog();
                    com.alibaba.sdk.android.openaccount.ui.util.ToastUtils.toast(QRActivity.this,
                            getString(com.minovel.bitpark.R.string.bind_success));
                    finish();
                });
                return result;
            }

            @Override
            public void failed(String errorMsg) {
                QRActivity.this.runOnUiThread(() -> {
                    dismissProgressDialog();
                    com.alibaba.sdk.android.openaccount.ui.util.ToastUtils.toast(QRActivity.this,
                            errorMsg == null ? getString(com.minovel.bitpark.R.string.network_error) : errorMsg);
                    finish();
                });
            }
        });
    }

    /**
     * 获取本地图片
     */
    private void getPicture() {
        MediaUtils.openLocalImage(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.qr_flash) {
            light();
        } else if (id == R.id.qr_picture) {
            // A grant reaches doAction with code 1, which opens the image picker.
            checkThePermisson(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    1, getString(R.string.write_permi));
        } else if (id == R.id.sure) {//输入序列号 点击确定
            // An empty entry or one shorter than 13 characters (for example "ABC") shows a toast
            // and returns with the popup still open. Only a valid entry dismisses it and closes
            // the screen.
            serial = editPopup.getEditText();
            if (TextUtils.isEmpty(serial)) {
                ToastUtils.ToastMessage(this, getString(R.string.please_input_serial));
                return;
            }
            if (serial.length() < 13) {
                ToastUtils.ToastMessage(this, getString(R.string.device_id_error));
                return;
            }
            if (serial.startsWith("6") || serial.startsWith("12")) {
                //启用ilop首次绑定提示界面
                Intent intent = new Intent(getPackageName() + ".SerialBindIotActivity");
                intent.putExtra("startkey", serial);
                startActivity(intent);
            } else {
                //进入首次绑定提示界面
                Action.startSerialBindDeivceActivity(this, serial, 2, "", 0);
            }
            editPopup.dismiss();
            finish();
        } else if (id == R.id.cancel) {
            editPopup.dismiss();
        }
    }

    /**
     * 从相册选图返回后解码图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Non-OK results, such as a cancelled pick, skip both the decoding and the super call.
        if (resultCode == RESULT_OK) {
            // Only the gallery result is decoded. An empty path from AlbumPathUtils is ignored and
            // no toast is shown.
            if (requestCode == MediaUtils.REQUEST_GALLERY) {
                String path = AlbumPathUtils.decodeImagePathFromIntent(this,
                        data);
                if (!TextUtils.isEmpty(path)) {
                    if (mzXingManager != null) {
                        // The outcome arrives later through onDecodeSucessFormPic or
                        // onDecodeFailFromPic in the listener set in initCamera.
                        mzXingManager.decodefrompic(path);
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // 使用音乐音频流播放提示音
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Rewinding on completion lets the next start replay the beep from the
                    // beginning.
                    mp.seekTo(0);
                }
            });
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor is closed once the player has its data source, before prepare is
                // called.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // Dropping the player on failure makes playBeepSoundAndVibrate skip the sound,
                // while vibration still follows its own flag.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        // Sound needs both the flag and a prepared player; vibration depends only on vibrate and
        // lasts VIBRATE_DURATION milliseconds.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity by default, so back always closes the
        // scanner without a result.
        finish();
    }
    private void initCamera() {
        mzXingManager = new MZXingManager(this, mCapturePreview);
        // Places the scan area at half the height of the preview.
        mzXingManager.scanAreaVerticalPosition(0.5f);
        mzXingManager.setOnDecodeResultListener(new OnDecodeOverListener() {

            @Override
            public void onDecodeSucessFormPic(String result) {
                // A picture decode hands its text to the static listener when one is set, and
                // otherwise runs solveResult. A null result is reported as an image recognition
                // failure in the same way.
                mResult = result;
                if (mResult != null) {
                    if (mScanerListener == null) {
                        solveResult(mResult);
                    } else {
                        mScanerListener.onSuccess("From to Picture", mResult);
                    }
                } else {
                    if (mScanerListener == null) {
                        ToastUtils.ToastMessage(QRActivity.this, getString(R.string.image_recognition_failed));
                    } else {
                        mScanerListener.onFail("From to Picture", getString(R.string.image_recognition_failed));
                    }
                }
            }

            @Override
            public void onDecodeSucess(String result) {
                // Camera decodes always go through solveResult, even when a static listener is
                // set.
                mResult = result;
                solveResult(mResult);
            }

            @Override
            public void onDecodeFailFromPic() {
                // Failed picture and camera decodes only show a toast, and the screen stays open
                // for another try.
                ToastUtils.ToastMessage(QRActivity.this, getString(R.string.image_recognition_failed));
            }

            @Override
            public void onDecodeFail() {
                ToastUtils.ToastMessage(QRActivity.this, getString(R.string.scan_error));
            }
        });
    }
}
