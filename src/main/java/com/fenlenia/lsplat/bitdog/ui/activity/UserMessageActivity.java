/*
 * Shows the logged-in user's profile from BitdogInterface's cached "userInfo" and lets the user
 * change the avatar or open editors for nickname, real name and password. The avatar goes through
 * several steps: popup, then a permission request (3 for gallery, 4 for camera), then doAction,
 * then the result cropped with UCrop, then the crop decoded into photo and compressed by Luban,
 * then uploaded with command 2029. getResult handles the 2029 reply: it shows the new bitmap,
 * stores the new icon path in the cache and sends 2089 with the URL the server returned. onResume
 * reloads the cache on every return, so edits made in UserMsg_SettingActivity show up here.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.utils.CircleImageView;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.PicChangePopup;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UserMessageActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mUseMsgTitle;
    private ImageView mBackgroundImg;
    private CircleImageView mHeadImg;
    private TextView mNameNick;
    private LinearLayout mNicknameRel;
    private TextView mNameReal;
    private LinearLayout mRealnameRel;
    private TextView mEmailTextview;
    private RelativeLayout mEmailRel;
    private RelativeLayout mChangepswRel;
    /**
     * A new popup is created on every avatar tap. The album and photo branches of onClick dismiss
     * it, so they rely on it having been shown.
     */
    private PicChangePopup picChangePopup;
    private File tempDir = null;
    private File tempFile = null;
    /**
     * Path of the Luban output. After a successful 2029 reply it is stored as the user's icon
     * path.
     */
    private String imgpath;
    /**
     * Reloaded in every onResume. getResult writes the new icon path into it and puts it back into
     * the cache.
     */
    private UserInfo info;
    /**
     * Decoded crop result. It is only shown once the 2029 upload succeeds.
     */
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);
        initView();
        tempDir = new File(FileManager.getIconFileDir());
        // 若无文件夹，则新建
        if (!tempDir.exists())
            tempDir.mkdirs();
        // One camera target per screen instance. The camera capture and the crop input after
        // it both use this file.
        tempFile=new File(tempDir,MediaUtils.getPhotoFileName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called here, so getIntent() keeps returning the intent the activity was
        // first started with.
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the cache on every resume picks up changes saved by the name editor. Without
        // cached data the screen closes.
        info = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
        if (info != null) {
            mNameNick.setText(info.getSubName());
            mNameReal.setText( info.getRealName());
            mEmailTextview.setText(info.getEmail());
            // Only the round head image gets a placeholder. The background stays empty until the
            // load finishes.
            Glide.with(this).load(info.getUserIconPath()).placeholder(R.drawable.no_icon).dontAnimate().into(mHeadImg);
            Glide.with(this).load(info.getUserIconPath()).dontAnimate().into(mBackgroundImg);
        } else {
            finish();
        }

    }

    private void initView() {
        mUseMsgTitle = findViewById(R.id.use_msg);
        mBackgroundImg = findViewById(R.id.background_img);
        mHeadImg = findViewById(R.id.head_img);
        mNameNick = findViewById(R.id.name_nick);
        mNicknameRel = findViewById(R.id.nickname_rel);
        mNameReal = findViewById(R.id.name_real);
        mRealnameRel = findViewById(R.id.realname_rel);
        mEmailTextview = findViewById(R.id.email_textview);
        mEmailRel = findViewById(R.id.email_rel);
        mChangepswRel = findViewById(R.id.changepsw_rel);
        mUseMsgTitle.setStatus(0);
        mUseMsgTitle.setMidleText(getString(R.string.user_center));
        mUseMsgTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // album_rel and photo_rel live in the popup and reach this same onClick through
        // albumClick(this) and photoClick(this).
        mNicknameRel.setOnClickListener(this);
        mRealnameRel.setOnClickListener(this);
        mChangepswRel.setOnClickListener(this);
        mHeadImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_img) {
            showChangeIconPop();
        } else if (id == R.id.nickname_rel) {
            // The text shown now is passed as the starting value. The editor compares against it
            // to spot an unchanged entry.
            Action.startUserMsg_SettingActivity(UserMessageActivity.this, UserMsg_SettingActivity.User_nickName_setting, mNameNick.getText().toString());
        } else if (id == R.id.realname_rel) {
            Action.startUserMsg_SettingActivity(UserMessageActivity.this, UserMsg_SettingActivity.User_relname_setting, mNameReal.getText().toString());
        } else if (id == R.id.changepsw_rel) {
            Action.startChangePswActivity(UserMessageActivity.this);
        } else if (id == R.id.album_rel) {
            // The popup closes before the permission request. Codes 3 and 4 come back through
            // doAction.
            picChangePopup.dismiss();
            checkThePermisson(UserMessageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3, getString(R.string.write_permi));
        } else if (id == R.id.photo_rel) {
            picChangePopup.dismiss();
            checkThePermisson(UserMessageActivity.this, new String[]{Manifest.permission.CAMERA}, 4, getString(R.string.camera_permi));
        }
    }

    private void showChangeIconPop() {

        picChangePopup = (PicChangePopup) new PicChangePopup(UserMessageActivity.this).createPopup();
        picChangePopup.albumClick(this).photoClick(this).isAiface(false);
        picChangePopup.showAtLocation(findViewById(R.id.user_msg_linear), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results go on to cropping or uploading.
        KLog.getInstance().d("menu onActivityResult request = %d , result = %d", requestCode, resultCode).pIntent(data).print();

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Gallery picks crop the returned content Uri. Camera shots crop
                // tempFile through getImgUri.
                case MediaUtils.REQUEST_GALLERY:
                    if (data != null)
                        MediaUtils.initUCrop(data.getData(), tempDir, UserMessageActivity.this);
                    break;
                case MediaUtils.REQUEST_CAMERA:
                    // The camera case crops through getImgUri over the same tempFile that
                    // takePhoto wrote.
                    MediaUtils.initUCrop(getImgUri(), tempDir, UserMessageActivity.this);
                    break;
                case UCrop.REQUEST_CROP:
                    if (resultCode == RESULT_OK) {
                            // The output Uri from UCrop is decoded for display, and its path is
                            // handed to Luban as a file path.
                            Uri imgUri1 = UCrop.getOutput(data);
                            KLog.getInstance().e("UCrop.REQUEST_CROP-----imguri %s",imgUri1).print();
                            if (imgUri1!=null) {
                                try {
                                    // If the stream cannot be opened, compression is skipped and
                                    // nothing is uploaded.
                                    photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(imgUri1));
                                    configCompress(imgUri1.getPath());
                                    KLog.getInstance().e("UCrop.REQUEST_CROP-----imgpath1 %s",imgpath).print();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                    } else if (resultCode == UCrop.RESULT_ERROR) {
                        final Throwable cropError = UCrop.getError(data);
                    }

                    break;
                case UCrop.RESULT_ERROR:
                    final Throwable cropError = UCrop.getError(data);
                    break;
            }
        }
    }

    private void configCompress(String path) {
        // Luban writes the compressed file into tempDir and reports through the listener. The
        // upload happens only in onSuccess, so onError leaves the screen unchanged with no
        // message.
        Luban.with(this)
                .load(new File(path))
                .setTargetDir(tempDir.getAbsolutePath())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        imgpath = file.getPath();
                        KLog.getInstance().e("UCrop.REQUEST_CROP-----imgpath2 %s", imgpath).print();
                        // exec returns an immediate Result. The progress dialog is shown only when
                        // it is 0, and the final reply arrives later in getResult.
                        Result set = BitdogInterface.getInstance().exec(2029, String.format("{\"file_path\":\"%s\"}", imgpath), 1);
                        if (set.getExecResult() == 0) {
                            showProgressDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }).launch();
    }

    private Uri getImgUri() {
        Uri outuri = null;
        // Below API 24 a plain file Uri is used. From 24 on, file Uris given to other apps raise
        // FileUriExposedException, so a FileProvider content Uri is built instead. Its authority
        // must match the provider declared for this package.
        if (Build.VERSION.SDK_INT < 24) {
            outuri = Uri.fromFile(tempFile);
        } else {
            outuri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", tempFile);
        }
        return outuri;
    }


    @Override
    public void doAction(int action) {
        super.doAction(action);
        switch (action) {

            // Code 3 opens the gallery, whose result arrives as REQUEST_GALLERY. Code 4 starts the
            // camera into tempFile, whose result arrives as REQUEST_CAMERA.
            case 3:
                MediaUtils.openLocalImage(UserMessageActivity.this);
                break;
            case 4:
                MediaUtils.takePhoto(tempFile, UserMessageActivity.this);
                break;
        }
    }

    @Subscribe
    public void getResult(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        // Only 2029 replies are handled. The 2089 request sent below gets no handling here.
        if (result.getCmd() == 2029) {
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                // The bitmap kept from the crop step fills both the head and the background image.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        mHeadImg.setImageBitmap(photo);
                        mBackgroundImg.setImageBitmap(photo);
                    }
                }, 3);
                // The cache now holds the local compressed path, so the next onResume loads the
                // new avatar.
                info.setUserIconPath(imgpath);
                BitdogInterface.getInstance().putData("userInfo", info);
                Object obj = result.getObj();
                if (obj != null) {
                    JSONObject json = new JSONObject();
                    try {
                        // The reply payload is parsed as JSON and its "data" string is sent as
                        // avatarUrl, with loginName taken from the nickname. A parse failure skips
                        // 2089, but the local update above has already happened.
                        JSONObject object = new JSONObject(obj.toString());
                        json.put("avatarUrl",object.optString("data"));
                        json.put("loginName",info.getSubName());
                        BitdogInterface.getInstance().exec(2089,json.toString(),1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A failure shows a toast and then passes the code and payload to BaseActivity's
                // handleError.
                ToastUtils.ToastMessage(UserMessageActivity.this, getString(R.string.set_failed));
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }

    }

}
