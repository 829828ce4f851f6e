/*
 * Collects a feedback message, a contact email, an optional phone number and an optional picture,
 * and sends them as command 2050 through BitdogInterface. To add a picture, onClick opens a
 * chooser popup and requests a permission with index 3 (storage) or 4 (camera). Once the
 * permission is granted, doAction starts the matching MediaUtils flow, and onActivityResult stores
 * the chosen file path in imgUri and shows a preview. submit validates the text fields and shows a
 * progress dialog when the command is accepted. feedBackEvent then closes the screen on success or
 * passes the error code to handleError.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.PicChangePopup;
import com.fenlenia.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mTitle;
    private EditText mSuggestEdit;
    private ImageView mAddImg;
    private ImageView show_img;
    private EditText mAddressEdit;
    private EditText mPhoneEdit;

    /**
     * Local file path of the chosen picture, sent as the "pic" field; it stays empty when no
     * picture was picked.
     */
    private String imgUri = "";

    private File tempDir = null;
    /**
     * Camera output target, named once in onCreate, so the photo can be read back from the same
     * path when the camera returns.
     */
    private File tempFile = null;
    private PicChangePopup picChangePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        // The cache directory is created before the file is named so the camera has a folder to
        // write tempFile into.
        tempDir = new File(FileManager.getCacheFileDir());
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        tempFile = new File(tempDir,MediaUtils.getPhotoFileName());

        initView();
    }

    private void initView() {
        mTitle = findViewById(R.id.feedback_title);
        mSuggestEdit = findViewById(R.id.suggest_edit);
        mAddImg = findViewById(R.id.add_img);
        show_img = findViewById(R.id.show_img);
        mAddressEdit = findViewById(R.id.address_edit);
        mPhoneEdit = findViewById(R.id.phone_edit);


        mTitle.setTitle(getString(R.string.feed_back));
        mTitle.setTitleRightText(getString(R.string.submit));

        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Only the add-image button is wired here; the popup's album and photo rows reach the same
        // onClick through albumClick and photoClick in showChangeIconPop.
        mAddImg.setOnClickListener(this);
    }

    private void showChangeIconPop() {
        picChangePopup = (PicChangePopup) new PicChangePopup(this).createPopup();
        picChangePopup.albumClick(this).photoClick(this).isAiface(false);
        picChangePopup.setTitleText(getString(R.string.upload_tips));
        picChangePopup.showAtLocation(findViewById(R.id.feed_back_linear), Gravity.BOTTOM,0,0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.add_img) {//添加图片
            showChangeIconPop();
        } else if (id == R.id.album_rel) {//本地相册
            picChangePopup.dismiss();
            // The indexes 3 and 4 come back in doAction after the permission check and pick the
            // gallery or the camera; the gallery asks for the storage permissions and the camera
            // asks for CAMERA.
            checkThePermisson(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},3,getString(R.string.write_permi));
        } else if (id == R.id.photo_rel) {//拍照
            picChangePopup.dismiss();
            checkThePermisson(this,new String[]{Manifest.permission.CAMERA},4,getString(R.string.camera_permi));
        }
    }

    private void submit() {
        String content = mSuggestEdit.getText().toString().trim();
        String address = mAddressEdit.getText().toString().trim();
        String phone = mPhoneEdit.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, getString(R.string.content_null), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(address) || !Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            Toast.makeText(this, getString(R.string.mail_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The message and phone are escaped for JSON; the outcome arrives later as a Result event
        // in feedBackEvent.
        Result result = BitdogInterface.getInstance().exec(2050, String.format("{\"message\":\"%s\",\"email\":\"%s\",\"phone\":\"%s\",\"pic\":\"%s\"}",escapeJson(content),address,escapeJson(phone),imgUri), 1);
        // Zero means the request was accepted; the progress dialog then stays up until
        // feedBackEvent handles the 2050 reply.
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    // 转义后可安全放入 JSON 字符串中
    private static String escapeJson(String value) {
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    @Subscribe
    public void feedBackEvent(Result result){
        // Receives every Result on the event bus; a null event only clears the dialog, and only
        // command 2050 is acted on.
        if (result == null){
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e( "feedBackEvent----result------ %s",result).print();
        if (result.getCmd() == 2050){
            if (result.getExecResult() == 0){
                dismissProgressDialog();
                ToastUtils.ToastMessage(FeedBackActivity.this,getString(R.string.submit_success));
                finish();
            } else {
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLog.getInstance().d( "feedBack onActivityResult request = %d , result = %d",requestCode,resultCode).pIntent(data).print();
        // Only successful returns are handled, so cancelling the camera or gallery keeps any
        // earlier selection.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MediaUtils.REQUEST_CAMERA://拍照
                    // A camera photo was written to tempFile, so the path comes from that file
                    // rather than the returned Intent, and the preview loads the Uri built by
                    // MediaUtils.getImgUri.
                    Uri uri = MediaUtils.getImgUri(this, tempFile);
                    if (uri != null){
                        if (tempFile != null) {
                            imgUri = tempFile.getAbsolutePath();
                        }
                        mAddImg.setVisibility(View.GONE);
                        Glide.with(FeedBackActivity.this).load(uri).into(show_img);
                    }
                    break;
                case MediaUtils.REQUEST_GALLERY://相册
                    if (data != null) {
                        // A gallery pick returns a content Uri, which is resolved to a file path
                        // that is both previewed and later sent as "pic".
                        imgUri = MediaUtils.getRealPathFromURI(this, data.getData());
                        Glide.with(FeedBackActivity.this).load(imgUri).into(show_img);
                        mAddImg.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    public void doAction(int index) {
        super.doAction(index);
        // The index is the request number passed to checkThePermisson in onClick: 3 opens the
        // gallery, 4 takes a photo into tempFile.
        switch (index){
            case 3:
                MediaUtils.openLocalImage(this);
                break;
            case 4:
                MediaUtils.takePhoto(tempFile,this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
