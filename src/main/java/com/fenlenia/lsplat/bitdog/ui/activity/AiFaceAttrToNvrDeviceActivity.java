/*
 * Lets the user enroll a face photo with a name, ID number and phone number into one of a device's
 * face attribute libraries, and add or delete those libraries. The device details and its current
 * library list arrive as intent extras, and the activity finishes if either is missing. A photo
 * from the camera, the system gallery or an in-app gallery screen goes through UCrop cropping,
 * then Luban compression, then resizeBitmap, and the result is stored in filePath. Submitting
 * sends command 3021 through BitdogInterface, and adding or deleting a library sends command 1002.
 * The answers come back as EventBus Result events in getTheResult, which either refreshes the list
 * or closes the screen.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.apptools.SizeUtil;
import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.NvrAiFaceStorageAdapter;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.StringUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.pop.NvrAiFacePopup;
import com.fenlenia.lsplat.bitdog.widget.pop.PicChangePopup;
import com.fenlenia.lsplat.btv.player.bean.DeviceNativeInfo;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * The activity itself is the click listener for its own views and for the rows of the picture
 * popup, so onClick handles both sets of ids.
 */
public class AiFaceAttrToNvrDeviceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AiFaceAttrToNvrDeviceActivity";

    /**
     * A new picture popup is created on each showChangeIconPop call; onClick dismisses whichever
     * one was shown last.
     */
    private PicChangePopup picChangePopup;
    private NvrAiFacePopup nvrAiFacePopup;
    private EqupInfo equpInfo;
    private DeviceNativeInfo deviceNativeInfo;
    /**
     * tempDir holds the camera photo, the UCrop output directory and Luban's compressed files;
     * tempFile is the fixed camera target.
     */
    private File tempDir = null;
    private File tempFile = null;

    private TitleView mTitle;
    private NvrAiFaceStorageAdapter mAiFaceStorageAdapter;
    private TextView mAiFaceAdd;//添加属性库按钮
    private RecyclerView mAiFaceStorageRecy;
    private ImageView faceImgAdd;
    private ImageView faceImgShow;
    private EditText editTextUserName;
    private EditText editTextCredentialsNumber;
    private EditText editTextPhoneNumber;

    /**
     * Stays null until a compression succeeds; submit refuses to send while it is null.
     */
    private String filePath;
    /**
     * choosePosition indexes the selected library in datas; deletePosition is -1 unless a delete
     * is waiting for the refreshed list.
     */
    private int choosePosition = 0;
    private int deletePosition = -1;
    /**
     * Replaced by the device's own list in initData and again on each successful 1002 refresh, so
     * the adapter and this field share the same list.
     */
    private List<String> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_aiface_attr_to_device);
        initView();
        initData();

        // This runs even when initData has already called finish, so the directory is created
        // either way.
        tempDir = new File(FileManager.getIconFileDir());
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // The name is picked once per activity, so every camera shot on this screen writes to the
        // same file.
        tempFile = new File(tempDir, MediaUtils.getPhotoFileName());
    }

    private void initView() {
        mTitle = findViewById(R.id.face_device_title);
        mAiFaceAdd = findViewById(R.id.ai_face_add);
        faceImgAdd = findViewById(R.id.face_img_add);
        faceImgShow = findViewById(R.id.face_img_show);
        editTextUserName = findViewById(R.id.face_username);
        editTextCredentialsNumber = findViewById(R.id.face_credentials_number);
        editTextPhoneNumber = findViewById(R.id.face_phone_number);
        mAiFaceStorageRecy = findViewById(R.id.ai_face_recycler);
        mAiFaceStorageAdapter = new NvrAiFaceStorageAdapter(this);
    }

    private void initData() {
        Intent intent = getIntent();
        equpInfo = (EqupInfo) intent.getSerializableExtra("equpInfo");
        deviceNativeInfo = (DeviceNativeInfo) intent.getSerializableExtra("deviceNativeInfo");
        // Both extras are required: equpInfo supplies the id and credentials for every request,
        // and deviceNativeInfo supplies the initial library list.
        if ((equpInfo == null || deviceNativeInfo == null)) {
            this.finish();
            return;
        }
        // This may be null, in which case setRecyParam and getChooseLibrary both return without
        // doing anything.
        datas = deviceNativeInfo.getFaceAttrLibrary();
        setRecyParam(datas);
        mTitle.setTitle(getString(R.string.face_storage));
        mTitle.setTitleRightText(getString(R.string.submit));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        mAiFaceStorageRecy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAiFaceStorageRecy.setItemAnimator(new DefaultItemAnimator());
        mAiFaceStorageRecy.setAdapter(mAiFaceStorageAdapter);
        mAiFaceStorageAdapter.setData(datas);
        getChooseLibrary();


        mAiFaceAdd.setOnClickListener(this);
        faceImgAdd.setOnClickListener(this);
        faceImgShow.setOnClickListener(this);

        editTextUserName.setOnClickListener(this);
        // On focus the hint is saved in the view's tag and cleared, so it is not shown while
        // typing. On blur it is restored from that tag, which focus set earlier.
        editTextUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                EditText editText = (EditText) view;
                if (!hasFocus) {
                    editText.setHint(editText.getTag().toString());
                } else {
                    editText.setTag(editText.getHint().toString());
                    editText.setHint(null);
                }
            }
        });

        // Same hint-hiding swap as for the name field.
        editTextCredentialsNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                EditText editText = (EditText) view;
                if (!hasFocus) {
                    editText.setHint(editText.getTag().toString());
                } else {
                    editText.setTag(editText.getHint().toString());
                    editText.setHint(null);
                }
            }
        });

        // Same hint-hiding swap as for the name field.
        editTextPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                EditText editText = (EditText) view;
                if (!hasFocus) {
                    editText.setHint(editText.getTag().toString());
                } else {
                    editText.setTag(editText.getHint().toString());
                    editText.setHint(null);
                }
            }
        });

        // Tapping a row only records the selection. Delete sends the request at once with that
        // row's name and remembers the row, so getChooseLibrary can shift the selection once the
        // shorter list arrives.
        mAiFaceStorageAdapter.setOnItemClickListener(new NvrAiFaceStorageAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                choosePosition = position;
            }

            @Override
            public void onDeleteClick(int position) {
                deletePosition = position;
                addAndDeleteLibrary("delete_face_attr_library", datas.get(position));
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ai_face_add: //添加
                addAiFace();
                break;
            case R.id.face_img_add:
            case R.id.face_img_show:
                showChangeIconPop();
                break;
            // photo_rel, aiface_rel and album_rel are rows of picChangePopup, which gets this
            // activity as their listener in showChangeIconPop.
            case R.id.photo_rel:
                picChangePopup.dismiss();
                String[] cameraPermission = new String[]{Manifest.permission.CAMERA};
                // Request code 4 leads doAction to open the camera with tempFile as the target.
                checkThePermisson(this, cameraPermission, 4, getString(R.string.camera_permi));
                break;
            case R.id.aiface_rel:
                picChangePopup.dismiss();
                Action.startAiFaceGalleryActivity(this);
                break;
            case R.id.album_rel:
                picChangePopup.dismiss();
                //检查权限
                String[] writePermission = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                // Request code 3 leads doAction to open the local image picker.
                checkThePermisson(this, writePermission, 3, getString(R.string.write_permi));
                break;
            default:
                break;
        }
    }

    /**
     * Keeps choosePosition inside datas after the list changes and passes the result to the
     * adapter as its default selection.
     */
    private void getChooseLibrary() {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        // After a delete, a selection below the removed row moves up one so that it stays on the
        // same library name. deletePosition is then reset to -1, so a later refresh from an add
        // leaves the selection where it is.
        if (deletePosition != -1) {
            if (choosePosition > deletePosition) {
                choosePosition--;
            }
            deletePosition = -1;
        }
        // Clamps to the last row when the list shrank. Example: choosePosition 3 with a 2-item
        // list steps down to 1.
        while (choosePosition >= datas.size()) {
            choosePosition--;
        }
        if (mAiFaceStorageAdapter != null)
            mAiFaceStorageAdapter.setDefauteChoose(choosePosition);
    }

    private void addAiFace() {
        showAiFaceNamePopop();
    }

    /**
     * Sizes the list to 40.5dp per row, showing at most four rows. Example: 3 rows give 121.5dp, 6
     * rows give 162dp, and an empty list still keeps one row's height.
     */
    private void setRecyParam(List<String> list) {
        ViewGroup.LayoutParams params = mAiFaceStorageRecy.getLayoutParams();
        if (list == null) return;
        if (list.size() > 4) {
            params.height = SizeUtil.dp2px(162.0f, this);
        } else if (list.size() == 0) {
            params.height = SizeUtil.dp2px(40.5f, this);
        } else {
            params.height = SizeUtil.dp2px((float) (40.5 * list.size()), this);
        }
        mAiFaceStorageRecy.setLayoutParams(params);
    }

    /**
     * Checks run in this order: name, then image, then library. Credentials and phone may be left
     * empty and are sent as empty strings.
     */
    private void submit() {
        String faceUserName = editTextUserName.getText().toString().trim();
        String faceCredentialsNumber = editTextCredentialsNumber.getText().toString().trim();
        String facePhoneNumber = editTextPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(faceUserName)) {
            Toast.makeText(this, getString(R.string.user_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (filePath == null) {
            Toast.makeText(this, getString(R.string.img_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // The library sent is the one at choosePosition, as last set by a row tap or by
        // getChooseLibrary.
        if (datas == null || datas.isEmpty() || TextUtils.isEmpty(datas.get(choosePosition))) {
            Toast.makeText(this, getString(R.string.nvr_aiface_empty_item), Toast.LENGTH_SHORT).show();
            return;
        }
        KLog.getInstance().e("UCrop.REQUEST_CROP-----submit 姓名： %s ", faceUserName + " \n 证件类型：" + faceCredentialsNumber + " \n 手机：" + facePhoneNumber + " \n 照片：" + filePath).print();
        faceStorage(faceUserName, faceCredentialsNumber, facePhoneNumber, datas.get(choosePosition));
    }

    /**
     * A new popup is built on each call. The sure button leaves it open when the name is empty and
     * otherwise closes it and sends the add request.
     */
    private void showAiFaceNamePopop() {
        nvrAiFacePopup = (NvrAiFacePopup) new NvrAiFacePopup(this).createPopup();
        nvrAiFacePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                nvrAiFacePopup.dismiss();
            }
        });
        nvrAiFacePopup.setSureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String aiFaceName = nvrAiFacePopup.getAiFaceName();
                if (TextUtils.isEmpty(aiFaceName))
                    return;
                nvrAiFacePopup.dismiss();
                addAndDeleteLibrary("add_face_attr_library", aiFaceName);
            }
        });

        // The showing check applies only to this new popup, so a popup shown earlier is not
        // checked here.
        if ((nvrAiFacePopup != null) && !(nvrAiFacePopup.getPopupWindow().isShowing())) {
            nvrAiFacePopup.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER,
                    0, 0);
        }
    }

    private void showChangeIconPop() {
        picChangePopup = (PicChangePopup) new PicChangePopup(this).createPopup();
        picChangePopup.albumClick(this);
        picChangePopup.photoClick(this);
        picChangePopup.aifaceClick(this);
        picChangePopup.setTitleText(getString(R.string.click_upload));
        picChangePopup.showAtLocation(findViewById(R.id.activity_ai_face_to_device),
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * Only RESULT_OK results are handled. Gallery and camera results go to UCrop, and the crop
     * result goes on to compression.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.getInstance().d("menu onActivityResult request = %d , result = %d", requestCode, resultCode).pIntent(data).print();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The gallery pick: the chosen image Uri goes to cropping. For the camera, the
                // photo was written to tempFile, so that file's Uri goes to cropping.
                case MediaUtils.REQUEST_GALLERY:
                    if (data != null) {
                        MediaUtils.initUCrop(data.getData(), tempDir, this);
                    }
                    break;

                case MediaUtils.REQUEST_CAMERA:
                    MediaUtils.initUCrop(getImgUri(), tempDir, this);
                    break;
                case UCrop.REQUEST_CROP:
                    //裁剪完成
                    final Uri uri = UCrop.getOutput(data);
                    if (uri != null) {
                        compressImg(uri.getPath());
                    }
                    break;
                case UCrop.RESULT_ERROR:
                    UCrop.getError(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Luban writes a compressed copy into tempDir. On success that copy is trimmed by
     * resizeBitmap, its path becomes filePath, and the placeholder is swapped for a preview. On
     * error filePath keeps its earlier value.
     */
    public void compressImg(String filePath) {
        Luban.with(this)
                .load(new File(filePath))                     //传入要压缩的图片
                .setTargetDir(tempDir.getAbsolutePath())     //设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        //压缩成功后调用，返回压缩后的图片文件
                        AiFaceAttrToNvrDeviceActivity.this.filePath = resizeBitmap(file.getPath());
                        faceImgAdd.setVisibility(View.GONE);
                        Glide.with(AiFaceAttrToNvrDeviceActivity.this.getBaseContext())
                                .load(AiFaceAttrToNvrDeviceActivity.this.filePath)
                                .into(faceImgShow);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }).launch();    //启动压缩
    }

    /**
     * Trims an odd width or height by one pixel from the right or bottom edge, then re-encodes the
     * image as JPEG at quality 50 over the same file and returns the same path. Example: 1081x721
     * becomes 1080x720; an image already 1080x720 is still re-encoded.
     */
    public String resizeBitmap(String filePath) {
        int[] imageWidth_Height = getImageWidthHeight(filePath);
        if (imageWidth_Height[0] % 2 != 0) {
            imageWidth_Height[0] = imageWidth_Height[0] - 1;
        }
        if (imageWidth_Height[1] % 2 != 0) {
            imageWidth_Height[1] = imageWidth_Height[1] - 1;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // createBitmap with origin 0,0 keeps the top-left region, so only the last column or row
        // is dropped.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth_Height[0], imageWidth_Height[1]);

        File outputFile = new File(filePath);
        try {
            FileOutputStream out = new FileOutputStream(outputFile);
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);

            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * On API 24 and above a content Uri from the FileProvider authority package name plus
     * ".fileProvider" is used; older versions get a plain file Uri. Either way it points at
     * tempFile, the file takePhoto was given.
     */
    private Uri getImgUri() {
        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", tempFile);
        } else {
            imageUri = Uri.fromFile(tempFile);
        }
        return imageUri;
    }

    /**
     * Codes 3 and 4 are the request codes passed to checkThePermisson in onClick: 3 opens the
     * image picker and 4 opens the camera.
     */
    @Override
    public void doAction(int action) {
        super.doAction(action);
        switch (action) {
            case 3:
                MediaUtils.openLocalImage(this);
                break;
            case 4:
                MediaUtils.takePhoto(tempFile, this);
                break;
            default:
                break;
        }
    }

    /**
     * inJustDecodeBounds reads only the image header, so no pixels are loaded; the result is
     * {width, height}.
     */
    public int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }


    /**
     * 新增或删除属性库
     *
     * @param cmd   新增或删除的参数名
     * @param param 属性库名称
     */
    private void addAndDeleteLibrary(String cmd, String param) {
        // The request is a cmd_set_param on channel 0, with the key chosen by cmd and the library
        // name as its value, sent as command 1002. Only a zero exec result shows the progress
        // dialog, which getTheResult dismisses when the answer arrives.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "cmd_set_param");
            object.put("device_id", equpInfo.getEqupId());
            object.put("dev_username", equpInfo.getLocalUser());
            object.put("dev_passwd", equpInfo.getLocalPwd());
            object.put("channel_id", 0);
            object.put("channel", 0);
            object.put("cmd_type", "channel_info");
            object.put(cmd, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Result result = BitdogInterface.getInstance().exec(1002, object.toString(), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    //人脸入库
    private void faceStorage(String faceUserName, String faceCredentialsNumber, String facePhoneNumber, String categoryListOfProperties) {
        int[] imageWidth_Height = getImageWidthHeight(filePath);
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "cmd_upload_face_lib");
            object.put("device_id", equpInfo.getEqupId());
            object.put("dev_username", equpInfo.getLocalUser());
            object.put("dev_passwd", equpInfo.getLocalPwd());
            object.put("face_attr_library", categoryListOfProperties);
            JSONObject obj = new JSONObject();
            obj.put("face_lib_data", StringUtils.imageToBase64(filePath));
            obj.put("face_lib_data_len", new File(filePath).length());
            obj.put("face_lib_pic_width", imageWidth_Height[0]);
            obj.put("face_lib_pic_height", imageWidth_Height[1]);
            obj.put("face_lib_name", faceUserName);
            obj.put("face_lib_pic_type", "JPG");
            obj.put("face_lib_pic_phone", facePhoneNumber);
            obj.put("face_lib_pic_IDcard", faceCredentialsNumber);
            object.put("face_lib_info", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A zero exec result shows the progress dialog, which stays until the 3021 answer reaches
        // getTheResult.
        Result result = BitdogInterface.getInstance().exec(3021, object.toString(), 1);
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }


    /**
     * Receives every Result event and hands the handling to BitdogInterface.post with argument 3.
     * The progress dialog is dismissed for any command, even ones this screen did not send.
     */
    @Subscribe
    public void getTheResult(Result result) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                // A successful upload shows a toast and closes the screen; a failure goes to
                // handleError with the code, command and payload.
                if (result.getCmd() == 3021) {
                    KLog.getInstance().e("AiFaceAttrToNvrDeviceActivity----changeDvicePwd--result--- %s", result).print();
                    if (result.getExecResult() == 0) {
                        ToastUtils.ToastMessage(getBaseContext(), getString(R.string.action_success));
                        finish();
                    } else {
                        handleError(result.getExecResult(), result.getCmd(), result.getObj());
                    }
                } else if (result.getCmd() == 1002) {
                    if (result.getExecResult() == 0) {
                        // A successful add or delete answer carries the device's updated info,
                        // whose library list replaces datas and resizes and refreshes the list.
                        deviceNativeInfo = (DeviceNativeInfo) result.getObj();
                        // A missing payload or list leaves the current list and selection as they
                        // were.
                        if (deviceNativeInfo == null || deviceNativeInfo.getFaceAttrLibrary() == null) {
                            return;
                        }
                        datas = deviceNativeInfo.getFaceAttrLibrary();
                        setRecyParam(datas);
                        mAiFaceStorageAdapter.setData(datas);
                        getChooseLibrary();
                    } else {
                        handleError(result.getExecResult(), result.getCmd(), result.getObj());
                    }
                }
            }
        }, 3);
    }

    /**
     * Handled on the main thread because it starts compression, which updates views. An empty path
     * shows the same no-image toast that submit uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setAiFaceImg(String imgPath) {
        if (!TextUtils.isEmpty(imgPath)) {
            compressImg(imgPath);
        } else {
            Toast.makeText(this, getString(R.string.img_null), Toast.LENGTH_SHORT).show();
        }
    }
}
