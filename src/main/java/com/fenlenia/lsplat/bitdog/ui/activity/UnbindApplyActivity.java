/*
 * Collects a device unbind request: the user scans a serial through QRActivity, photographs the
 * device with the camera, enters an email and name, ticks the agreement, then submits. submit
 * checks the fields, and compressImg shrinks the photo with Luban into tempDir. The compressed
 * file path, device id and email are then sent as command 4002 through BitdogInterface. The reply
 * comes back as an EventBus Result in unbindApply, which on success deletes the photo files and
 * closes the screen. The fields serial and imgUri are filled in onActivityResult and hold the scan
 * and photo state until submit reads them.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UnbindApplyActivity extends BaseActivity implements View.OnClickListener {
    private TitleView mTitle;
    private EditText mEmail,mName;
    private ImageView mScanImg;
    private TextView mScanTipsText,mSerialNumberText;
    private ImageView mUploadImg;
    private TextView mClickUploadText;
    private ImageView mSelectAgree;
    private ImageView mTakePhotoimg;
    private TextView mAgreeText;
    private TextView mUnbindApply;
    /**
     * Agreement checkbox state, flipped on each tap. The submit button only acts while it is true.
     */
    private boolean isChoose=false;
    private Context mContext;
    /**
     * Raw scan result from request 7. It stays null until a scan returns OK, so submit stops at
     * the serial check before any scan.
     */
    private String serial;
    /**
     * Absolute file path (not a Uri string) of the latest accepted camera photo. It is set only
     * after the camera returns RESULT_OK.
     */
    private String imgUri;
    /**
     * Path of Luban's compressed output, sent as the "pic" field of the 4002 request.
     */
    private String filePath;
    /**
     * Icon directory from FileManager, created in onCreate. Camera files and compressed output are
     * both written here.
     */
    private File tempDir = null;
    /**
     * Camera target for the pending shot. It is replaced with a fresh name on every upload or
     * retake tap, and onDestroy deletes it.
     */
    private File tempFile = null;
    /**
     * Built from imgUri in submit and deleted together with tempFile once the 4002 request
     * succeeds.
     */
    private File file;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_apply);
        mContext=this;
        initView();
        // The directory has to exist before any camera tap builds tempFile inside it.
        tempDir = new File(FileManager.getIconFileDir());
        if (!tempDir.exists())
            tempDir.mkdirs();
    }

    private void initView() {
        mTitle = findViewById(R.id.unbind_title);
        mEmail = findViewById(R.id.email);
        mName = findViewById(R.id.name);
        mScanImg = findViewById(R.id.scan_img);
        mScanTipsText = findViewById(R.id.scan_tips_text);
        mSerialNumberText = findViewById(R.id.serial_number_text);
        mUploadImg = findViewById(R.id.upload_img);
        mClickUploadText = findViewById(R.id.click_upload_text);
        mSelectAgree = findViewById(R.id.select_agree);
        mTakePhotoimg = findViewById(R.id.take_photo_img);
        mAgreeText = findViewById(R.id.agree_text);
        mUnbindApply = findViewById(R.id.unbind_apply);
        mTitle.setTitle(getString(R.string.unbind_apply));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mScanImg.setOnClickListener(this);
        mUploadImg.setOnClickListener(this);
        mSelectAgree.setOnClickListener(this);
        mUnbindApply.setOnClickListener(this);
        mSerialNumberText.setOnClickListener(this);
        mTakePhotoimg.setOnClickListener(this);
        findViewById(R.id.agree_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The scan icon and the serial text both open the scanner, so a serial can still be
        // rescanned after the text replaces the icon.
        if (id == R.id.scan_img || id == R.id.serial_number_text) {
            scanImg();
        } else if (id == R.id.upload_img) {
            tempFile = new File(tempDir, MediaUtils.getPhotoFileName());
            // The upload tap only asks for camera permission with code 4. The shot itself is
            // started from doAction case 4, which uses the tempFile set just above.
            checkThePermisson(mContext,new String[]{Manifest.permission.CAMERA},4,getString(R.string.camera_permi));
        } else if (id == R.id.take_photo_img) {
            // Retaking drops the earlier photo once the new shot comes back, so only the latest
            // shot stays on disk.
            tempFile = new File(tempDir, MediaUtils.getPhotoFileName());
            // This retake path skips the permission check. The thumbnail it sits on only becomes
            // visible after a first photo has come back, by which time permission was already
            // asked.
            MediaUtils.takePhoto(tempFile, this);
        } else if (id == R.id.select_agree || id == R.id.agree_layout) {
            // The grey and dark button colours mirror isChoose and show whether a submit tap will
            // do anything.
            if (isChoose) {
                mSelectAgree.setImageResource(R.drawable.unbind_unchoice_3x);
                mUnbindApply.setBackgroundColor(Color.parseColor("#999999"));
                isChoose=!isChoose;
            }else {
                mSelectAgree.setImageResource(R.drawable.unbind_choice_3x);
                mUnbindApply.setBackgroundColor(Color.parseColor("#012F4D"));
                isChoose=!isChoose;
            }
        } else if (id == R.id.unbind_apply) {
            // While the agreement is unticked, a submit tap is ignored with no message.
            if(isChoose){
                submit();
            }
        }
    }

    private void scanImg() {
        Intent intent = new Intent(mContext, QRActivity.class);
        // Request code 7 is matched in onActivityResult, which reads the "scan_result" extra.
        intent.putExtra("startMode", 509);
        startActivityForResult(intent, 7);
    }

    private void submit() {
        // Checks run in a fixed order: empty email, email format, name, serial, then photo. The
        // first failure shows its toast and stops. For example, a valid email and name with no
        // scan yet ends at serial_null.
        String email  = mEmail.getText().toString().trim();
        String name = mName.getText().toString().trim();
        if(TextUtils.isEmpty(email)) {
            ToastUtils.ToastMessage(UnbindApplyActivity.this, getString(R.string.account_null));
            return;
        }
        if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            ToastUtils.ToastMessage(UnbindApplyActivity.this, getString(R.string.mail_error));
            return;
        }
        if(TextUtils.isEmpty(name)) {
            ToastUtils.ToastMessage(UnbindApplyActivity.this, getString(R.string.name_null));
            return ;
        }
        if(TextUtils.isEmpty(serial)){
            ToastUtils.ToastMessage(UnbindApplyActivity.this, getString(R.string.serial_null));
            return ;
        }
        if(TextUtils.isEmpty(imgUri)){
            ToastUtils.ToastMessage(UnbindApplyActivity.this, getString(R.string.img_null));
            return ;
        }
        // The photo is looked up again by its file name under the icon directory, not through
        // imgUri directly.
        file = new File(imgUri);
        if(file != null){
            compressImg(email,FileManager.getIconFileDir()+file.getName());
        }

    }

    public void compressImg(String emailString,String pathString){
        // Luban reports asynchronously through the listener. The 4002 request is only sent from
        // onSuccess, so a failed compression sends nothing and shows no dialog.
        Luban.with(UnbindApplyActivity.this)
                .load(new File(pathString))//传人要压缩的图片
                .setTargetDir(tempDir.getAbsolutePath())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        filePath = file.getPath();
                        JSONObject json = new JSONObject();
                        try {
                            // the device id is the first 13 characters of the scanned serial
                            if (serial.length() >= 13){
                                try {
                                    json.put("device_id",serial.trim().substring(0,13));
                                } catch (Exception e) {
                                    json.put("device_id",serial.trim());
                                }
                            } else {
                                json.put("device_id",serial.trim());
                            }
                            json.put("email",emailString);
                            json.put("pic",filePath);
                            // The dialog is dismissed in unbindApply, either on a null result or
                            // on success.
                            showProgressDialog();
                            BitdogInterface.getInstance().exec(4002,json.toString(), 1);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }).launch();

    }


    @Subscribe
    public void unbindApply(Result result) {
        if(result == null){
            dismissProgressDialog();
            return ;
        }
        KLog.getInstance().e("UnbindApplyActivity----result------ %s",result).print();
        // Results for other commands arriving on the bus are ignored here.
        if (result.getCmd() == 4002){
            if(result.getExecResult() == 0){
                dismissProgressDialog();
                ToastUtils.ToastMessage(UnbindApplyActivity.this, getString(R.string.submit_success));
                // Both the camera file and the file located from imgUri are removed before the
                // screen closes.
                tempFile.delete();
                file.delete();
                finish();
            }else {
                // Non-zero codes go to BaseActivity's handleError along with the command and
                // payload.
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans or camera shots leave serial, imgUri and the views unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 7:
                    // serial is replaced even with an empty value, while the views only switch
                    // over for a non-empty one.
                    serial = data.getStringExtra("scan_result");
                    if(!TextUtils.isEmpty(serial)){
                        mScanImg.setVisibility(View.GONE);
                        mScanTipsText.setVisibility(View.GONE);
                        mSerialNumberText.setVisibility(View.VISIBLE);
                        mSerialNumberText.setText(serial);
                    }

                    break;
                case MediaUtils.REQUEST_CAMERA:
                    // This local Uri shadows the imgUri field. The field is reached through
                    // this.imgUri below.
                    Uri imgUri = MediaUtils.getImgUri(mContext,tempFile);
                    if (imgUri != null) {
                        if (tempFile != null) {
                            try {
                                // The earlier photo is deleted only when its path differs from the
                                // new tempFile, so the file just taken is never removed.
                                if (this.imgUri != null && !this.imgUri.equals(tempFile.getAbsolutePath()))
                                    new File(this.imgUri).delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            this.imgUri=tempFile.getAbsolutePath();
                        }
                        mUploadImg.setVisibility(View.GONE);
                        mClickUploadText.setVisibility(View.GONE);
                        mTakePhotoimg.setVisibility(View.VISIBLE);
                        // The preview fills the retake image, which from now on is the control for
                        // taking another shot.
                        Glide.with(this).load(imgUri).into(mTakePhotoimg);
                    }
                    break;
            }
        }
    }

    @Override
    public void doAction(int action) {
        super.doAction(action);
        switch (action) {
            // Action 4 matches the code passed to checkThePermisson in onClick. It starts the
            // camera into the current tempFile.
            case 4:
                MediaUtils.takePhoto(tempFile, this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes a pending camera file when leaving. After a successful submit it has already
            // been deleted, so the exists check skips it.
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
