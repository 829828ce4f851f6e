/*
 * Drives the account menu screen: it shows the user's name, account and avatar, sends menu taps to
 * other screens or to sign-in, and changes the nickname, the avatar or the session through popups.
 * Sign-in state is read from the "islogin" value held by BitdogInterface and counts only when it
 * equals the string "true". All popups share one click handler, and the type field tells the sure
 * and cancel buttons which popup they belong to. An avatar change goes from a permission check to
 * the camera or gallery, then UCrop, then Luban compression, then exec(2029). EventBus then
 * delivers the Result and UserInfo replies that update the header.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.aliyun.iot.ilop.herospeed.utils.CircleImageView;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.common.appview.pop.EditPopup;
import com.fenlenia.lsplat.bitdog.widget.pop.LoginOutPop;
import com.fenlenia.lsplat.bitdog.widget.pop.PicChangePopup;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Listens for clicks on its own views and also on the buttons of the popups it builds, so all of
 * these taps end up in one onClick switch.
 */
public class MainMenuFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView mHeadImg;
    private TextView mDemo;  //指尖体验
    private TextView mPhotoManage;
    private TextView mEventMsg;
    private TextView mCloudService;
    private TextView mChangePwd; //修改密码
    private TextView mSerialLogin; //序列登录
    private TextView mDeviceManage;
    private TextView userName;
    private ImageView editUserName;
    private ImageView changHeadIcon;
    private LinearLayout loginOut;
    private TextView email;
    private TextView aiManage;

    /**
     * Holds a string resource id, not text, so setText(int) resolves it in the current locale and
     * languageChanged can apply it again.
     */
    private static final int defaultUserName = R.string.please_login;
    /**
     * Each of the three popups is rebuilt every time it is shown and stays null until first shown,
     * which is why onConfigurationChanged checks for null.
     */
    private EditPopup editPopup;
    private LoginOutPop loginOutPop;
    private PicChangePopup picChangePopup;
    /**
     * Holds the name as displayed when the edit popup opened; the sure handler compares it with
     * the edited text so an unchanged name sends nothing.
     */
    private String name;
    /**
     * Keeps the edited name until the 2024 reply arrives, when getResult writes it into users as
     * the sub name.
     */
    private String updateName;
    /**
     * Set to 1 by showEditPop and 2 by showLoginOutPop; the shared sure and cancel cases branch on
     * it.
     */
    private int type;
    /**
     * Filled only in onResume when signed in, and later read by the 2024 branch of getResult.
     */
    private UserInfo users;
    private LinearLayout setting;
    private String tempIconName = "";
    private File tempDir = null;
    /**
     * The camera writes into this file, and getImgUri later builds a URI for the same file, so
     * both must refer to it for the life of the view.
     */
    private File tempFile = null;
    /**
     * Holds the cropped image decoded before upload; it is put in the header only after the 2029
     * reply reports success.
     */
    private Bitmap photo;
    private String imgpath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        // EventBus throws if the same subscriber registers twice, so this must stay paired with
        // the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        initView(view);
        tempDir = new File(FileManager.getIconFileDir());
        // Creates the icon directory on first use; the result of mkdirs is not checked.
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        tempFile = new File(tempDir, MediaUtils.getPhotoFileName());
        // A null or any other value counts as signed out here.
        if (!"true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            // 主页自动登录
            BitdogInterface.getInstance().exec(2027, "", 1);
        }
        return view;
    }

    /**
     * Binds the views and points every clickable one at this fragment's onClick.
     */
    private void initView(View view) {
        mHeadImg = (CircleImageView) view.findViewById(R.id.head_img);
        mDemo = (TextView) view.findViewById(R.id.demo);
        mPhotoManage = (TextView) view.findViewById(R.id.photo_manage);
        mEventMsg = (TextView) view.findViewById(R.id.event_msg);
        mCloudService = (TextView) view.findViewById(R.id.service);
        mChangePwd = (TextView) view.findViewById(R.id.change_pwd);
        mSerialLogin = (TextView) view.findViewById(R.id.serial_login);
        mDeviceManage = (TextView) view.findViewById(R.id.device_manage);
        userName = (TextView) view.findViewById(R.id.username);
        editUserName = (ImageView) view.findViewById(R.id.user_name_edit_img);
        changHeadIcon = (ImageView) view.findViewById(R.id.chang_head_icon);
        email = (TextView) view.findViewById(R.id.email);
        loginOut = (LinearLayout) view.findViewById(R.id.login_out);
        setting = (LinearLayout) view.findViewById(R.id.setting);
        aiManage = (TextView) view.findViewById(R.id.ai_manage);

        mHeadImg.setOnClickListener(this);
        mDemo.setOnClickListener(this);
        mPhotoManage.setOnClickListener(this);
        mEventMsg.setOnClickListener(this);
        mCloudService.setOnClickListener(this);
        mChangePwd.setOnClickListener(this);
        mSerialLogin.setOnClickListener(this);
        loginOut.setOnClickListener(this);
        setting.setOnClickListener(this);
        editUserName.setOnClickListener(this);
        changHeadIcon.setOnClickListener(this);
        mDeviceManage.setOnClickListener(this);
        aiManage.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so user data stored under "userInfo" while other screens were open
        // shows up on return.
        if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            users = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
            KLog.getInstance().e("MainMenuFragment----onResume---UserInfo--%s", users).print();
            // With a null user the header keeps whatever it showed before.
            if (users != null) {
                setName(users);
                editUserName.setVisibility(View.VISIBLE);
                email.setText(WorkContext.ACCOUNT);
                // Glide shows the no_icon placeholder until the icon path loads; dontAnimate turns
                // off its default transition.
                Glide.with(this.getContext())
                        .load(users.getUserIconPath())
                        .placeholder(R.drawable.no_icon)
                        .dontAnimate()
                        .into(mHeadImg);
            }
        } else {
            // Signed-out header: default icon, the please-login text and an empty account line.
            mHeadImg.setImageResource(R.drawable.no_icon);
            userName.setText(defaultUserName);
            email.setText("");
        }
    }

    /**
     * Picks the first non-empty of sub name, then real name, then email. For example, an empty sub
     * name and a set real name show the real name; if both are empty the email is shown even when
     * it is empty too.
     */
    private void setName(UserInfo user) {
        if (!TextUtils.isEmpty(user.getSubName())) {
            userName.setText(user.getSubName());
        } else if (!TextUtils.isEmpty(user.getRealName())) {
            userName.setText(user.getRealName());
        } else {
            userName.setText(user.getEmail());
        }
    }

    @Override
    public void onClick(View v) {
        // One switch handles the menu views plus the popup buttons album_rel, photo_rel, sure and
        // cancel.
        switch (v.getId()) {
            case R.id.head_img:
                // Signed-out taps on gated items open the login screen with -1 instead of the
                // target screen.
                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    Action.startUserMessageActivity(MainMenuFragment.this.getContext());
                } else {
                    Action.startLoginActivity(MainMenuFragment.this.getContext(), -1);
                }
                break;
            case R.id.chang_head_icon:
                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    showChangeIconPop();
                } else {
                    Action.startLoginActivity(MainMenuFragment.this.getContext(), -1);
                }
                break;
            case R.id.user_name_edit_img:
                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    // The prefill is the displayed text, so it may be the real name or email
                    // chosen by setName rather than a stored nickname.
                    name = userName.getText().toString();
                    // An empty displayed name opens no popup.
                    if (!TextUtils.isEmpty(name)) {
                        showEditPop(name);
                    }
                } else {
                    ToastUtils.ToastMessage(this.getContext(), getString(R.string.no_login));
                }
                break;
            case R.id.demo:
                Action.startDemoActivity(MainMenuFragment.this.getContext());
                break;
            case R.id.photo_manage:
                Action.startImageActivity(this.getContext());
                break;
            case R.id.event_msg:
                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    Action.startEventDeviceActivity(this.getContext());
                } else {
                    Action.startLoginActivity(MainMenuFragment.this.getContext(), -1);
                }
                break;
            case R.id.service:
                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    Action.startCloudServiceActivity(this.getContext());
                } else {
                    Action.startLoginActivity(MainMenuFragment.this.getContext(), -1);
                }
                break;
            case R.id.change_pwd:
                break;
            case R.id.serial_login:
                break;
            case R.id.device_manage:
                Action.startDeviceManagerActivity(this.getContext());
                break;
            case R.id.ai_manage:
                // Request code 6 comes back through doAction after the storage permissions are
                // granted, which then opens the AI manager screen.
                checkThePermisson(this.getContext(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        6, getString(R.string.write_permi));
                break;
            case R.id.album_rel:
                // The picker popup closes before the permission request; code 3 leads to the
                // gallery in doAction.
                picChangePopup.dismiss();
                checkThePermisson(this.getContext(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        3, getString(R.string.write_permi));
                break;
            case R.id.photo_rel:
                picChangePopup.dismiss();
                // Code 4 leads to the camera in doAction once the camera permission is granted.
                checkThePermisson(this.getContext(),
                        new String[]{Manifest.permission.CAMERA},
                        4, getString(R.string.camera_permi));
                break;
            case R.id.setting:
                Action.startSettingActivity(this.getContext());
                break;
            case R.id.login_out:
                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    showLoginOutPop();
                } else {
                    ToastUtils.ToastMessage(this.getContext(), getString(R.string.no_login));
                }
                break;
            case R.id.sure:
                if (type == 2) {  //退出登录
                    // Marks the session as signed out both in BitdogInterface and in the string
                    // cache, sends the same exec(2027) call that onCreateView makes when nobody is
                    // signed in, and then resets the header to its signed-out state.
                    BitdogInterface.getInstance().putData("islogin", "false");
                    StringCache.getInstance().addCache("exit_login_status", "false");
                    BitdogInterface.getInstance().exec(2027, "", 1);
                    mHeadImg.setImageResource(R.drawable.no_icon);
                    userName.setText(defaultUserName);
                    email.setText("");
                    // Hides the edit icon so the name cannot be edited while signed out; onResume
                    // shows it again after sign-in.
                    editUserName.setVisibility(View.GONE);
                    loginOutPop.dismiss();
                } else if (type == 1) { //编辑用户信息
                    // name was set just before showEditPop, so it is non-null when type is 1.
                    updateName = editPopup.getEditText();
                    if (!TextUtils.isEmpty(updateName)) {
                        if (name.equals(updateName)) {
                            editPopup.dismiss();
                            return;
                        }
                        // The popup closes as soon as the request is sent; the outcome arrives
                        // later through getResult.
                        updateUsername(updateName);
                        editPopup.dismiss();
                    } else {
                        // Empty input keeps the popup open and only shows a toast.
                        ToastUtils.ToastMessage(this.getContext(), getString(R.string.user_null));
                    }
                }
                break;
            case R.id.cancel:
                if (type == 1) {  //取消编辑
                    editPopup.dismiss();
                } else if (type == 2) {//取消退出登录
                    loginOutPop.dismiss();
                }
                break;
        }
    }

    private void showChangeIconPop() {
        // Album and photo buttons route back into onClick as album_rel and photo_rel.
        picChangePopup = (PicChangePopup) new PicChangePopup(this.getContext()).createPopup();
        picChangePopup.albumClick(this).photoClick(this)
                .isAiface(false);
        // Anchored to the activity's content root, so it appears at the bottom of the whole
        // window.
        picChangePopup.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    private void showEditPop(String username) {
        // type must be set before the popup can be tapped, or sure and cancel would act for the
        // wrong popup.
        type = 1;
        editPopup = (EditPopup) new EditPopup(this.getContext()).createPopup();
        editPopup.setTitleText(getString(R.string.update_username))
                .setNameEdit(username)
                .setEditHint(getString(R.string.update_username))
                .sureTextOnClickListener(this)
                .cancelTextOnClickListener(this);
        editPopup.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    private void showLoginOutPop() {
        // Sets type to 2 so that sure signs out and cancel closes this popup.
        type = 2;
        loginOutPop = (LoginOutPop) new LoginOutPop(this.getContext()).createPopup();
        loginOutPop.setContentText(getString(R.string.logout))
                .cancelTextOnClickListener(this)
                .sureTextOnClickListener(this);
        loginOutPop.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    /**
     * 动态权限回调，代理
     */
    @Override
    public void doAction(int type) {
        super.doAction(type);
        // The codes match those passed to checkThePermisson in onClick: 4 for the camera, 3 for
        // the gallery and 6 for the AI manager.
        switch (type) {
            case 4:
                // The photo goes into tempFile, which is why the REQUEST_CAMERA result rebuilds
                // its URI from that file.
                MediaUtils.takePhoto(tempFile, this);
                break;
            case 3:
                MediaUtils.openLocalImage(this);
                break;
            case 6:
                Action.startAiManagerActivity(this.getContext());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLog.getInstance().d("menu onActivityResult request = %d , result = %d", requestCode, resultCode).pIntent(data).print();
        // Any result other than RESULT_OK ends here, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Camera and gallery results both feed UCrop, and the crop result then leads to decoding
        // and compression.
        switch (requestCode) {
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // UCrop reads the cropped image's output URI from the returned intent.
                    final Uri imguri = UCrop.getOutput(data);
                    KLog.getInstance().e("UCrop.REQUEST_CROP-----imguri %s", imguri).print();
                    if (imguri != null) {
                        try {
                            // The whole bitmap is decoded and kept in photo for display once the
                            // upload succeeds.
                            Bitmap tempBitmap = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(imguri));
                            photo = tempBitmap;
                            // The path of the crop output is passed to Luban as a File.
                            configCompress(imguri.getPath());
                            KLog.getInstance().e("UCrop.REQUEST_CROP-----imgpath1 %s",imgpath).print();
                        } catch (FileNotFoundException e) {
                            // A missing crop file is only logged, so no upload starts.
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
            // The camera return: the photo was written to tempFile, so its URI is rebuilt
            // from that file rather than read from data.
            case MediaUtils.REQUEST_CAMERA:
                // getImgUri picks a content or file URI for tempFile depending on the Android
                // version.
                MediaUtils.initUCrop(getImgUri(), tempDir, this);
                break;
            // The gallery return, where the picked image URI arrives in data; a null
            // intent is ignored.
            case MediaUtils.REQUEST_GALLERY:
                if (data != null) {
                    Uri uri = data.getData();
                    MediaUtils.initUCrop(uri, tempDir, this);
                }
                break;
        }
    }

    /**
     * Luban writes the compressed copy into tempDir and reports it through onSuccess, which starts
     * the upload.
     */
    private void configCompress(String path) {
        Luban.with(this.getContext())
                .load(new File(path))
                .setTargetDir(tempDir.getAbsolutePath())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        imgpath = file.getPath();
                        KLog.getInstance().e("UCrop.REQUEST_CROP-----imgpath2 %s",imgpath).print();
                        // The compressed file's path is wrapped in JSON; for example /d/a.jpg
                        // becomes {"file_path":"/d/a.jpg"}.
                        Result result = BitdogInterface.getInstance().exec(2029, String.format("{\"file_path\":\"%s\"}", imgpath), 1);
                        // An immediate exec result of 0 shows the progress dialog, which getResult
                        // later dismisses; a non-zero result shows nothing.
                        if (result.getExecResult() == 0) {
                            showProgressDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }).launch();
    }

    private Uri getImgUri() {
        Uri imgUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws.
            imgUri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".fileProvider", tempFile);
        } else {
            imgUri = Uri.fromFile(tempFile);
        }
        return imgUri;
    }

    private void updateUsername(String name) {
        // escape for embedding in the JSON string value
        String escaped = name.replace("\\", "\\\\").replace("\"", "\\\"");
        Result result = BitdogInterface.getInstance().exec(2024, String.format("{\"nick_name\":\"%s\"}", escaped), 1);
        // The dialog stays up until getResult receives the 2024 reply.
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * EventBus calls this for every posted Result; with the default POSTING mode it runs on the
     * thread that posted the event.
     */
    @Subscribe
    public void getResult(Result result) {
        // A null event still clears the progress dialog so the screen does not stay blocked.
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        // Only replies to the nickname (2024) and avatar (2029) requests are handled; every other
        // command is ignored.
        if (result.getCmd() == 2024 || result.getCmd() == 2029) {
            KLog.getInstance().d("getResult-----reslut %s", result).print();
            if (result.getExecResult() == 0) {
                dismissProgressDialog();
                switch (result.getCmd()) {
                    case 2024:
                        BitdogInterface.getInstance().post(() -> {
                            // Updates the cached user with the name from the edit popup and stores
                            // it back, so the next onResume shows the same name.
                            users.setSubName(updateName);
                            BitdogInterface.getInstance().putData("userInfo", users);
                            setName(users);
                        }, 3);
                        break;
                    case 2029:
                        // Shows the cropped bitmap at once, while requestUserinfo fetches the
                        // server's updated user data.
                        BitdogInterface.getInstance().post(() ->
                            mHeadImg.setImageBitmap(photo),
                                3);
                        requestUserinfo();
                        break;
                }
            } else {
                // On failure the dialog closes, a toast appears, and the code, command and payload
                // go to handleError.
                dismissProgressDialog();
                ToastUtils.ToastMessage(this.getContext(), getString(R.string.set_failed));
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    /**
     * Sends exec(2005); the reply arrives as a UserInfo event in getUserInfo, and the immediate
     * result is only logged.
     */
    private void requestUserinfo() {
        Result result = BitdogInterface.getInstance().exec(2005, "", 1);
        if (result.getExecResult() == 0) {
            KLog.getInstance().d("requestUserinfo  result = " + result).print();
        }
    }

    @Subscribe
    public void getUserInfo(UserInfo userInfo) {
        // A null event clears the dialog so a stalled request does not leave it showing.
        if (userInfo == null) {
            KLog.getInstance().e("requestUserinfo getUserInfo userInfo is null!!! ").print();
            dismissProgressDialog();
            return;
        }
        if (userInfo.getCmd() == 2005) {
            if (userInfo.getExecResultCode() == 0) {
                // The reply replaces the stored user, then is read back from the same key before
                // the name is refreshed.
                BitdogInterface.getInstance().putData("userInfo", userInfo);
                UserInfo info = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                if (info != null) {
                    BitdogInterface.getInstance().post(() -> {
                        setName(info);
                        dismissProgressDialog();
                    }, 3);
                }
            } else {
                dismissProgressDialog();
                // A non-zero code closes the dialog and goes to handleError.
                handleError(userInfo.getExecResultCode(), userInfo.getCmd(), userInfo.getObj());
            }
        }
    }

    @Override
    public void languageChanged() {
        // Reloads every menu label from resources so the texts follow the newly chosen language.
        Activity activity = this.getActivity();
        mDeviceManage.setText(R.string.device_manage);
        mDeviceManage.setSelected(true);
        mPhotoManage.setText(R.string.photo_manage);
        mPhotoManage.setSelected(true);
        mEventMsg.setText(R.string.event_msg);
        mEventMsg.setSelected(true);
        mCloudService.setText(R.string.service);
        mCloudService.setSelected(true);
        mDemo.setText(R.string.demo);
        mDemo.setSelected(true);
        mChangePwd.setText(R.string.change_pwd);
        mSerialLogin.setText(R.string.serial_login);
        aiManage.setText(R.string.ai_manage);
        aiManage.setSelected(true);
        ((TextView) activity.findViewById(R.id.setting_text)).setText(R.string.device_setting);
        ((TextView) activity.findViewById(R.id.login_out_text)).setText(R.string.login_out);
        // A signed-in user's name is not a resource, so only the signed-out placeholder is set
        // again.
        if (!"true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            userName.setText(defaultUserName);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Switching to landscape closes any open popup; a switch to portrait leaves them as they
        // are.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (editPopup != null && editPopup.isShowing()) {
                editPopup.dismiss();
            }
            if (loginOutPop != null && loginOutPop.isShowing()) {
                loginOutPop.dismiss();
            }
            if (picChangePopup != null && picChangePopup.isShowing()) {
                picChangePopup.dismiss();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the register call in onCreateView, so bus events stop once
        // the view is gone.
        EventBus.getDefault().unregister(this);
    }
}
