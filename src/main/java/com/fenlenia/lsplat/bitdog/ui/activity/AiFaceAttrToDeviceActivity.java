/*
 * Collects a face photo plus a name, ID number and phone, and uploads them to a device as one JSON
 * command. The picture comes from the gallery, the camera or an in-app face gallery; gallery and
 * camera images go through UCrop, then compressImg and compressBitmap shrink the result and store
 * its path in filePath. submit checks the inputs, faceStorage builds the command and calls
 * BitdogInterface, and the device's answer comes back as an EventBus Result handled in
 * getTheResult. Every temporary image sits under tempDir, which onDestroy empties.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.GlideCacheUtil;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.StringUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.PicChangePopup;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Serves as the click listener for the two image views, the name field and the three popup rows,
 * all dispatched by view id in onClick.
 */
public class AiFaceAttrToDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AiFaceAttrToDeviceActivity.class.getSimpleName();

    private TitleView mTitle;
    /**
     * faceImgAdd is the placeholder, hidden once a compressed image exists; faceImgShow then
     * displays that image, and tapping either one reopens the picker popup.
     */
    private ImageView faceImgAdd, faceImgShow;
    private EditText editTextUserName, editTextCredentialsNumber, editTextPhoneNumber;
    /**
     * Rebuilt on each showChangeIconPop call; the album, photo and aiface rows belong to it, so it
     * already exists when onClick dismisses it.
     */
    private PicChangePopup picChangePopup;
    //  图任选择相册临时存储文件夹
    private File tempDir = null;
    //  图任选择相册或拍照后存储文件的路径
    private File tempFile = null;
    /**
     * Read from the "equpInfo" extra; faceStorage takes the device id and local user and password
     * from it.
     */
    private EqupInfo equpInfo;
    /**
     * Stays null until a compression finishes, and submit refuses to send while it is null; it
     * points at the final JPEG inside tempDir.
     */
    private String filePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_face_attr_to_device);
        initView();
        initData();
        // The directory is created when missing because the UCrop output, the Luban output and the
        // camera file are all written into it.
        tempDir = new File(FileManager.getIconFileDir());
        if (!tempDir.exists()) {
            boolean mkdirs = tempDir.mkdirs();
        }
        // One file name for the whole activity, so each camera shot overwrites the previous one.
        tempFile = new File(tempDir, MediaUtils.getPhotoFileName());
    }

    private void initData() {
        Intent intent = getIntent();
        equpInfo = (EqupInfo) intent.getSerializableExtra("equpInfo");
    }

    private void initView() {
        mTitle = findViewById(R.id.face_device_title);
        faceImgAdd = findViewById(R.id.face_img_add);
        faceImgShow = findViewById(R.id.face_img_show);

        editTextUserName = findViewById(R.id.face_username);
        editTextCredentialsNumber = findViewById(R.id.face_credentials_number);
        editTextPhoneNumber = findViewById(R.id.face_phone_number);


        mTitle.setTitle(getString(R.string.face_storage));
        mTitle.setTitleRightText(getString(R.string.submit));
        //  返回
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //  提交
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        faceImgAdd.setOnClickListener(this);
        faceImgShow.setOnClickListener(this);
        editTextUserName.setOnClickListener(this);
        // All three fields use the same hint swap: gaining focus stores the hint in the view tag
        // and clears it, losing focus puts the tag back. Restoring depends on the tag set at focus
        // gain, and a focus loss always follows a gain.
        editTextUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                EditText editText = (EditText) view;
                if (!b) {
                    editText.setHint(editText.getTag().toString());
                } else {
                    editText.setTag(editText.getHint().toString());
                    editText.setHint(null);
                }
            }
        });

        editTextCredentialsNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                EditText editText = (EditText) view;
                if (!b) {
                    editText.setHint(editText.getTag().toString());
                } else {
                    editText.setTag(editText.getHint().toString());
                    editText.setHint(null);
                }
            }
        });

        editTextPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                EditText editText = (EditText) view;
                if (!b) {
                    editText.setHint(editText.getTag().toString());
                } else {
                    editText.setTag(editText.getHint().toString());
                    editText.setHint(null);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The album and photo rows request different permissions under codes 3 and 4, which match
        // the cases in doAction; the aiface row opens its gallery without any permission step.
        switch (view.getId()) {
            case R.id.face_img_show:
            case R.id.face_img_add:
                showChangeIconPop();
                break;
            case R.id.album_rel:
                picChangePopup.dismiss();
                checkThePermisson(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3, getString(R.string.write_permi));
                break;
            case R.id.photo_rel:
                picChangePopup.dismiss();
                checkThePermisson(this, new String[]{Manifest.permission.CAMERA}, 4, getString(R.string.camera_permi));
                break;
            case R.id.aiface_rel:
                picChangePopup.dismiss();
                Action.startAiFaceGalleryActivity(this);
                break;
        }
    }

    //  提交
    private void submit() {
        String username = editTextUserName.getText().toString().trim();
        String credentialsNumber = editTextCredentialsNumber.getText().toString().trim();
        String phone = editTextPhoneNumber.getText().toString().trim();

        // The name is checked before the image, while the ID number and phone may be sent as empty
        // strings.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(AiFaceAttrToDeviceActivity.this, getString(R.string.user_null), Toast.LENGTH_SHORT).show();
            return;
        }

        if (filePath == null) {
            Toast.makeText(AiFaceAttrToDeviceActivity.this, getString(R.string.img_null), Toast.LENGTH_SHORT).show();
            return;
        }


        KLog.getInstance().e("UCrop.REQUEST_CROP-----submit 姓名： %s ", username + " \n 证件类型：" + credentialsNumber + " \n 手机：" + phone + " \n 照片：" + filePath).print();

        // Encoding to UTF-8 and decoding with the same charset gives back equal text for ordinary
        // strings, so the name reaches faceStorage unchanged.
        faceStorage(new String(username.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8), credentialsNumber, phone);
    }

    //  显示更换头像枕
    private void showChangeIconPop() {
        picChangePopup = (PicChangePopup) new PicChangePopup(this).createPopup();
        // Each row's click is routed to this activity's onClick, which handles album_rel,
        // photo_rel and aiface_rel.
        picChangePopup.albumClick(this).photoClick(this).aifaceClick(this);
        picChangePopup.setTitleText(getString(R.string.click_upload));
        picChangePopup.showAtLocation(findViewById(R.id.activity_ai_face_to_device), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onActivityResult(int request, int result, Intent intent) {
        super.onActivityResult(request, result, intent);
        KLog.getInstance().d("menu onActivityResult request = %d , result = %d", request, result).pIntent(intent).print();
        // Only RESULT_OK is handled, so a cancelled picker, camera or crop leaves the current
        // image as it was.
        if (result == RESULT_OK) {
            switch (request) {
                // The gallery returns a content Uri in the intent; it is cropped with tempDir as
                // the output location.
                case MediaUtils.REQUEST_GALLERY:
                    if (intent != null) {
                        MediaUtils.initUCrop(intent.getData(), tempDir, this);
                    }
                    break;
                // UCrop's output is a file Uri, so getPath yields a file path that Luban can load.
                case UCrop.REQUEST_CROP:
                    final Uri resultUri = UCrop.getOutput(intent);
                    if (resultUri != null) {
                        compressImg(resultUri.getPath());
                    }
                    break;
                // The camera wrote into tempFile and returns no data Uri, so the Uri is rebuilt
                // from tempFile before cropping.
                case MediaUtils.REQUEST_CAMERA:
                    Uri photoUri = getImgUri();
                    MediaUtils.initUCrop(photoUri, tempDir, this);
                    break;
                case UCrop.RESULT_ERROR:
                    final Throwable cropError = UCrop.getError(intent);
                    break;
            }
        }
    }

    public void compressImg(String path) {

        // Files under 80 KB are left uncompressed by Luban; output goes to tempDir so onDestroy
        // removes it.
        Luban.with(this).load(new File(path)).ignoreBy(80).setTargetDir(tempDir.getAbsolutePath()).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                // 压缩开始前调用
            }

            @Override
            public void onSuccess(File file) {
                // 压缩成功后调用，返回压缩后的图片文件
                filePath = compressBitmap(file.getPath());
                faceImgAdd.setVisibility(View.GONE);
                Glide.with(getBaseContext()).load(filePath).into(faceImgShow);
            }

            @Override
            public void onError(Throwable e) {
                // 当压缩过程出现问题时调用
            }
        }).launch();

    }

    /**
     * Encodes at quality 50 first; while the result is over 100 KB it re-encodes at 90, 80 and so
     * on, since quality starts at 100. With integer division 103,423 bytes gives 100 and passes,
     * while 103,424 gives 101 and forces a retry. The final bytes are decoded and written over the
     * input file at quality 50.
     */
    public String compressBitmap(String imageFile) {

        Bitmap bitmap = BitmapFactory.decodeFile(imageFile);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;

        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

        while ((baos.toByteArray().length / 1024) > 100) {

            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        Bitmap newBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);

        File myCaptureFile = new File(imageFile);
        try {
            FileOutputStream out = new FileOutputStream(myCaptureFile);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    /**
     * From API 24 the camera needs a content Uri; the authority packageName + ".fileProvider" has
     * to match the provider declared in the manifest, and older releases take a plain file Uri.
     */
    private Uri getImgUri() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", tempFile);
        } else {
            return Uri.fromFile(tempFile);
        }
    }


    /**
     * Code 3 opens the gallery and code 4 starts the camera writing into tempFile, matching the
     * codes passed to checkThePermisson in onClick.
     */
    @Override
    public void doAction(int code) {
        super.doAction(code);
        switch (code) {
            case 3:
                MediaUtils.openLocalImage(this);
                break;
            case 4:
                MediaUtils.takePhoto(tempFile, this);
                break;
        }
    }

    /**
     * With inJustDecodeBounds only the header is read and no pixels are allocated; the method
     * returns {width, height}, and Android sets both to -1 when the file cannot be decoded.
     */
    public int[] getImageWidthHeight(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        //不去读取图片，仅获取图片尺寸
        options.inJustDecodeBounds = true;

        //如果存在，则获取尺寸信息
        BitmapFactory.decodeFile(filePath, options);
        //获取图片高度
        int height = options.outHeight;
        //获取图片宽度
        int width = options.outWidth;

        int[] arr = new int[2];
        arr[0] = width;
        arr[1] = height;
        return arr;
    }

    /**
     * The outer object carries the command and device login; face_lib_info carries the picture.
     * For example, a 90,000-byte JPEG gives face_lib_data_len 90000 and about 120,000 Base64
     * characters in face_lib_data.
     */
    private void faceStorage( String username, String credentialsNumber, String phone) {
        int[] imageWidthHeight = getImageWidthHeight(filePath);

        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", "cmd_upload_face_lib");
            obj.put("device_id", equpInfo.getEqupId());
            obj.put("dev_username", equpInfo.getLocalUser());
            obj.put("dev_passwd", equpInfo.getLocalPwd());

            JSONObject obj1 = new JSONObject();
            obj1.put("face_lib_data_len", new File(filePath).length());
            obj1.put("face_lib_pic_width", imageWidthHeight[0]);
            obj1.put("face_lib_pic_height", imageWidthHeight[1]);
            obj1.put("face_lib_name", username);
            obj1.put("face_lib_pic_type", "JPG");
            obj1.put("face_lib_pic_phone", phone);
            obj1.put("face_lib_pic_IDcard", credentialsNumber);
            obj1.put("face_lib_data", StringUtils.imageToBase64(filePath));

            obj.put("face_lib_info", obj1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // The call result only shows whether the request was accepted; with 0 a progress dialog
        // waits for the final reply, which arrives in getTheResult.
        Result result = BitdogInterface.getInstance().exec(3021, obj.toString(), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTheResult(Result result) {

        // Every posted Result reaches this method, so replies to other commands are ignored and
        // leave the dialog showing.
        if (result.getCmd() != 3021) return;
        dismissProgressDialog();
        KLog.getInstance().e("AiFaceAttrToDeviceActivity----changeDvicePwd--result--- %s", result).print();
        if (result.getExecResult() == 0) {
            ToastUtils.ToastMessage(this, getString(R.string.action_success));
            finish();
        } else {
            // Failures go to the shared handleError with the code, command and payload; the
            // activity stays open so the user can try again.
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setAiFaceImg(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            compressImg(filePath);
        } else {
            Toast.makeText(AiFaceAttrToDeviceActivity.this, getString(R.string.img_null), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emptying tempDir deletes the crops and the compressed image that filePath points to, so
        // the path is not valid after this point.
        if (tempDir != null) {
            clearImageFile();
        }
    }

    /**
     * 退出时，清除临时文件夹中的临时照片
     */
    private void clearImageFile() {
        GlideCacheUtil.getInstance().deleteFolderFile(tempDir);
    }
}
