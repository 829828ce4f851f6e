/*
 * Base activity that the app's screens extend. During onCreate it removes the title, makes the
 * status bar translucent and tints it, registers with EventBus, binds SystemEventService, builds a
 * progress dialog, locks portrait and, if a subclass opts in, registers and switches fragments by
 * string key. From then on, every finger-down touch tells the bound service setTimeCompute(false),
 * or rebinds if no service is connected yet. Permission checks and grants end in the doAction hook
 * with the request code. Error reports are posted through BitdogInterface and shown as toasts.
 * isShowing is true from onCreate/onResume until onStop/onDestroy, and handleError only reports
 * while it is true.
 */
package com.fenlenia.lsplat.bitdog.base;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.common.apptools.log.KLog;
import com.common.appview.pop.AppSettingPopup;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.service.SystemEventService;
import com.aliyun.iot.hs.ipcview.ProcessDialog;
import com.fenlenia.lsplat.bitdog.utils.JumpPermissionUtils;
import com.fenlenia.lsplat.bitdog.utils.MyPermissionUtils;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.bitdog.utils.SimpleWinCallback;
import com.fenlenia.lsplat.bitdog.utils.SystemBarTintManager;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.HandleErrorCode;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * How showFragment swaps fragments. ADD_MODE keeps each fragment added and hides or shows it.
     * REPLACE_MODE (the default) replaces whatever is in the container.
     */
    public static final int ADD_MODE = 0;
    public static final int REPLACE_MODE = 1;

    /**
     * Tag of the fragment currently shown; it stays null until showFragment first commits.
     */
    private String contentFragmentKEY;
    private FragmentManager fragManager;
    /**
     * Registry from key to fragment class, filled only through addFragment(String, Class).
     * Instances are created lazily with newInstance, so each class needs an accessible no-arg
     * constructor.
     */
    private Map<String, Class<? extends BaseFragment>> fragments = new HashMap<>();
    private int fragmentSwitchMode = REPLACE_MODE;

    public Application myApplication;

    private Dialog prodialog;
    private SystemEventService systemEventService;
    private ServiceConnection serviceConnection;

    private AppSettingPopup setPopup;
    /**
     * Read only once, in initSystemBar during onCreate, so a value set through setStatusColor
     * after that does not change the tint already applied.
     */
    private int statusColor = R.color.title_red;

    protected SystemBarTintManager mTintManager;

    /**
     * Cleared by onStop and onDestroy and set again by onResume; handleError drops errors while it
     * is false.
     */
    private boolean isShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this runs before
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        isShowing = true;
        // Needed for onEvent to receive strings; it is paired with the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this); // 注册EventBus,用来监听各种Event事件。
        this.initSystemBar();
        KLog.getInstance().d(getLocalClassName() + "##onCreate running").print();
        Application application = this.getApplication();
        if (null != application) {
            this.myApplication = application;
        }
        // Binding is asynchronous: systemEventService stays null until onServiceConnected runs.
        bindSystemEventService();
        this.initDialog();
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制竖屏
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fragment manager is only fetched here when the subclass opts in; addFragment() is
        // the hook where a subclass registers its key/class pairs.
        if (this.hasFragment()) {
            this.fragManager = this.getSupportFragmentManager();
            this.addFragment();
        }

        Window window = getWindow();
        if (null != window) {
            // Wraps the existing window callback so every event still reaches it. Only ACTION_DOWN
            // triggers the service call.
            window.setCallback(new SimpleWinCallback(window.getCallback()) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (systemEventService != null) {
                            systemEventService.setTimeCompute(false);
                        } else {
                            bindSystemEventService();
                        }
                    }
                    return super.dispatchTouchEvent(event);
                }
            });
        }
    }

    public Application getMyApplication() {
        return myApplication;
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Reads the cached "language_key" (default "-1"), parses it and writes it back, so the key
     * exists afterwards; with nothing cached, -1 is stored and applied. A non-numeric cached value
     * throws NumberFormatException, which is caught, and the language is left unchanged.
     */
    private void setlanguage() {
        try {
            String lnangKey = "language_key";
            int res = Integer.parseInt(StringCache.getInstance().queryCache(lnangKey, "-1"));
            StringCache.getInstance().addCache(lnangKey, String.valueOf(res));
            MyUtils.setLanguage(this, res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread through EventBus. Only the exact string "event_refresh_language"
     * calls languageChanged; every other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String eventId) {
        if ("event_refresh_language".equals(eventId)) {
            languageChanged(); // 语言切换
        }
    }

    /**
     * Empty hook that subclasses override to reload text after a language switch.
     */
    public void languageChanged() {
    }

    public void solveNavigationBar() {
    }

    /**
     * On KitKat up to Lollipop this sets the translucent status flag. On Lollipop and later it
     * clears the translucent flags, lays content out behind a transparent status bar and lets the
     * window draw bar backgrounds. On every version the tint manager then paints statusColor
     * behind the bar.
     */
    private void initSystemBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        mTintManager = new SystemBarTintManager(this);
        // enabled status bar tint
        mTintManager.setStatusBarTintEnabled(true);
        // set a custom tint color for the status bar
        mTintManager
                .setStatusBarTintResource(statusColor);// 通知栏所需颜色

    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    /**
     * System.exit(0) ends the process, so no lifecycle callbacks such as onDestroy run afterwards;
     * when getApplication() is null, nothing happens.
     */
    public void exitApp() {
        if (getApplication() != null) {
            BitVisionIml.getInstance().exit();
            NativeMediaPlayer.JniAppExit();
            NativeMediaPlayer.JniAppClassExist();
            System.exit(0);
        }
    }

    /**
     * Each call builds a new ServiceConnection and overwrites the field, and onDestroy unbinds
     * only the one stored last. BIND_AUTO_CREATE starts the service if it is not running.
     */
    private void bindSystemEventService() {
        Intent intent = new Intent(this, SystemEventService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A null binder is ignored. Any non-null binder is cast to SystemEventBinder, so
                // the service must return that type.
                if (null != service) {
                    SystemEventService.SystemEventBinder beidog = (SystemEventService.SystemEventBinder) service;
                    systemEventService = beidog.getService();
                    bindServiceSuccess();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Runs once the service is connected and resets its time computation the same way a touch
     * does; subclasses may override it to react to the connection.
     */
    public void bindServiceSuccess() {
        if (null != systemEventService)
            systemEventService.setTimeCompute(false);
    }

    public SystemEventService getSystemEventService() {
        return systemEventService;
    }

    /**
     * One dialog per activity; touching outside it does not cancel it.
     */
    private void initDialog() {
        prodialog = new ProcessDialog(this);
        prodialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The isShowing check runs at call time, and the show itself is posted through BitdogInterface
     * with argument 3. Exceptions from show, for example when the window is already gone, are
     * swallowed.
     */
    public void showProgressDialog() { // 显示进度 Dialog
        if (null != prodialog && !prodialog.isShowing()) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        prodialog.show();
                    } catch (Exception e) {
                    }

                }
            }, 3);
        }

    }

    /**
     * Posted the same way as the show, so a dismiss queued after a show runs after it; the
     * isShowing test happens inside the posted task.
     */
    public void dismissProgressDialog() { //进度 Dialog 关闭
        if (null != prodialog) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (prodialog.isShowing()) {
                            prodialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 3);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        KLog.getInstance().d(getLocalClassName() + "##onStart running").print();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShowing = false;
        KLog.getInstance().d(getLocalClassName() + "##onStop running").print();
    }

    /**
     * Order: the dialog dismiss is queued, the service is unbound before super.onDestroy, and
     * EventBus is unregistered only if it is still registered.
     */
    @Override
    protected void onDestroy() {
        isShowing = false;
        this.dismissProgressDialog();
        if (null != serviceConnection)
            unbindService(serviceConnection);
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);//反注册EventBus
        }
        KLog.getInstance().d(getLocalClassName() + "##onDestroy running").print();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.getInstance().d(getLocalClassName() + "##onActivityResult running").print();

    }

    /**
     * Reapplies the cached language after any configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setlanguage();
        KLog.getInstance().d(getLocalClassName() + "##onConfigurationChanged running").print();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        KLog.getInstance().d(getLocalClassName() + "##onBackPressed running").print();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KLog.getInstance().d(getLocalClassName() + "##onPause running").print();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent() return the new intent instead of the one that first started the
        // activity.
        setIntent(intent);
        KLog.getInstance().d(getLocalClassName() + "##onNewIntent running").print();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the flag cleared in onStop and reapplies the cached language each time the
        // activity returns to the front.
        isShowing = true;
        setlanguage();
        KLog.getInstance().d(getLocalClassName() + "##onResume running").print();
    }

    /**
     * Default false turns off all fragment support: onCreate skips the setup, and showFragment and
     * addFragment(String, Class) return at once.
     */
    public boolean hasFragment() {
        return false;
    }

    public void addFragment() {
    }

    /**
     * Only ADD_MODE gets its own branch in showFragment; any other value behaves as REPLACE_MODE.
     */
    public void setFragmentSwitchMode(int swithMode) {
        this.fragmentSwitchMode = swithMode;
    }

    /**
     * 切换布局时调用
     *
     * @param KEY
     */
    public void showFragment(String KEY) {
        this.showFragment(KEY, null);
    }

    /**
     * 切换布局时调用
     *
     * @param KEY
     * @param args
     */
    public void showFragment(String KEY, Bundle args) {

        // Early exits, in order: no fragment support, the key already shown, an empty key, or an
        // empty registry.
        if (this.hasFragment() == false) {
            return;
        }

        if (this.contentFragmentKEY != null
                && this.contentFragmentKEY.equals(KEY)) {
            return;
        }
        if (TextUtils.isEmpty(KEY)) {
            return;
        }
        if (this.fragments == null || this.fragments.size() == 0) {
            return;
        }
        if (null == this.fragManager) {
            this.fragManager = this.getSupportFragmentManager();
        }

        // The outgoing fragment is looked up by the current tag; it stays null on the first
        // switch.
        BaseFragment from = null;
        if (false == TextUtils.isEmpty(this.contentFragmentKEY)) {
            from = (BaseFragment) this.fragManager
                    .findFragmentByTag(this.contentFragmentKEY);
        }

        // An existing instance with this tag is reused, so the registered class is instantiated
        // only when none is found. The arguments are applied only to a newly created instance.
        BaseFragment content = (BaseFragment) this.fragManager
                .findFragmentByTag(KEY);
        if (content == null) {
            Class<? extends BaseFragment> clz = this.fragments.get(KEY);
            if (clz == null) {
                return;
            }
            try {
                content = clz.newInstance();
                if (args != null && content != null) {
                    content.setArguments(args);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Reached when newInstance threw, in which case the exception was only printed, and the
        // switch is abandoned.
        if (content == null) {
            return;
        }

        FragmentTransaction transaction = this.fragManager.beginTransaction();
        if (fragmentSwitchMode == ADD_MODE) {
            // Already added: this shows it and commits asynchronously. The container IDs of the
            // new and old keys are compared, and the old fragment is hidden only when both share
            // one container, so fragments in other containers stay visible.
            if (content.isAdded()) {  // 已经存在
                if (null != from) {
                    int fromID = this.getFramentLayoutID(KEY);
                    int toID = this.getFramentLayoutID(this.contentFragmentKEY);
                    if (fromID == toID) {
                        transaction.hide(from);
                    }
                }
                transaction.show(content);
                this.contentFragmentKEY = KEY;
                transaction.commitAllowingStateLoss();
            } else {
                // Not yet added: a container ID of 0 or less means getFramentLayoutID was not
                // overridden for this key, and that throws. Otherwise the fragment is added under
                // its key as tag and committed synchronously.
                int containerID = this.getFramentLayoutID(KEY);
                if (containerID <= 0) {
                    throw new IllegalArgumentException(
                            "you must override the function 'getFramentLayoutID'.");
                }
                if (null != from) {
                    int fromID = this.getFramentLayoutID(KEY);
                    int toID = this.getFramentLayoutID(this.contentFragmentKEY);
                    if (fromID == toID) {
                        transaction.hide(from);
                    }
                }
                transaction.add(containerID, content, KEY);
                this.contentFragmentKEY = KEY;
                transaction.commitNowAllowingStateLoss();
            }
        } else {
            // Replace mode always needs a valid container ID. The old fragment is hidden, and then
            // replace removes whatever else sits in that container. The current key is updated
            // before the synchronous commit.
            int containerID = this.getFramentLayoutID(KEY);
            if (containerID <= 0) {
                throw new IllegalArgumentException(
                        "you must override the function 'getFramentLayoutID'.");
            }
            if (null != from) {
                transaction.hide(from);
            }
            this.contentFragmentKEY = KEY;
            transaction.replace(containerID, content, KEY).commitNowAllowingStateLoss();

        }
    }

    /**
     * Subclasses return the container view ID for each key; the default 0 makes showFragment throw
     * whenever it must add or replace.
     */
    public int getFramentLayoutID(String KEY) {
        return 0;
    }

    /**
     * Looks up the fragment whose tag is the current key, fetching the manager on demand because
     * it is only set in onCreate when hasFragment() is true.
     */
    public final Fragment getContentFragment() {
        if (null == this.fragManager) {
            this.fragManager = this.getSupportFragmentManager();
        }
        return this.fragManager.findFragmentByTag(this.contentFragmentKEY);
    }

    public final String getContentFragmentKEY() {
        return this.contentFragmentKEY;
    }

    /**
     * Ignored without fragment support, with an empty key or with a null class. Reusing a key
     * overwrites its earlier class.
     */
    public final void addFragment(String KEY,
                                  Class<? extends BaseFragment> clz) {
        if (this.hasFragment() == false) {
            return;
        }
        if (TextUtils.isEmpty(KEY)) {
            return;
        }
        if (null == clz) {
            return;
        }
        this.fragments.put(KEY, clz);
    }

    public FragmentManager getFragManager() {
        return fragManager;
    }

    /**
     * Returns the registry map itself, so changes made through it affect later showFragment calls.
     */
    public Map<String, Class<? extends BaseFragment>> getFragments() {
        return this.fragments;
    }

    /**
     * Hook called with a request code once a permission is held or granted; the default does
     * nothing.
     */
    public void doAction(int action) {

    }

    /**
     * 处理BitdogInterface信息
     *
     * @param errorCode 错误码
     * @param whaterror 哪个错误
     * @param obj       附加
     */
    public void handleError(final int errorCode, final int whaterror,
                            final Object obj) {
        // Nothing is reported while the activity is stopped. Inside the posted task,
        // HandleErrorCode maps the pair to a string resource or 0, and the dialog is dismissed
        // first. errorCode 15 shows the login timeout and opens login. Otherwise a mapped message
        // shows as "<text>,code:<whaterror>", or, with no mapping and a String obj such as "busy"
        // with whaterror 7, "busy,code:7".
        if (!isShowing) return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int res = 0;
                HandleErrorCode handle = HandleErrorCode.getInstance();
                res = handle.error(errorCode, whaterror);

                prodialog.dismiss();
                if (errorCode == 15) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.login_timeout), Toast.LENGTH_SHORT)
                            .show();
                    Action.startLoginActivity(myApplication, 0);
                } else if (res != 0) {
                    String error = getString(res);
                    Toast.makeText(getApplicationContext(),
                            error + ",code:" + whaterror, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (obj != null && obj instanceof String) {
                        Toast.makeText(getApplicationContext(),
                                obj + ",code:" + whaterror, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }, 3);
    }

    /**
     * True only when the focused view is an EditText and the touch falls outside its rectangle in
     * window coordinates. Example: left 100, top 200, size 300x50 gives x 100..400 and y 200..250;
     * a touch at (150,260) returns true. The comparisons are strict, so a touch exactly on an edge
     * counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((null != v) && (v instanceof EditText)) { // 焦点为输入框时需要进行判定。
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop); // 获取输入框当前的location（实时会变化）
            int left = leftTop[0];
            int top = leftTop[1];
            // 根据输入框的高和宽算出底部和右边位置，然后进行方位判定
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件，不收起键盘
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    //校验权限
    public void checkThePermisson(final Context context, final String[] permisson,
                                  final int code, final String permisstStr) {

        MyPermissionUtils.checkMorePermissions(context, permisson, new MyPermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                doAction(code);
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                //这里表示权限没开启,直接请求，没有弹框提示用户
                ToastUtils.ToastMessage(context, getString(R.string.need_permission));
                MyPermissionUtils.requestMorePermissions(context, permisson, code);
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                //这里表示权限没开启,且用户不再提示，这时候弹框说明权限
                ToastUtils.ToastMessage(context, getString(R.string.need_permission));
                showToAppSettingPop(context, permisstStr);
            }
        });

        if (permisson != null) {
            for (String per : permisson) {
                if (!TextUtils.isEmpty(per))
                    StringCache.getInstance().addCache(per, per);
            }
        }

    }

    //设置权限设置
    private void showToAppSettingPop(final Context context, String permisstStr) {
        // The context is cast to Activity, so it must be one. The popup is rebuilt and the field
        // overwritten on each call.
        final Activity activity = (Activity) context;
        //打开设置浮框
        setPopup = (AppSettingPopup) new AppSettingPopup(context).createPopup();

        setPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpPermissionUtils.GoToSetting(activity);
                setPopup.dismiss();
            }
        });
        // 关闭按钮监听
        setPopup.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopup.dismiss();
            }
        });
        setPopup.setPermissText(permisstStr);
        // The popup is shown 100 ms later on the calling thread's looper, anchored to the first
        // child of the content view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setPopup.showAtLocation(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
            }
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // doAction runs only for the three known request codes and only when the grant succeeds;
        // any other code is ignored.
        switch (requestCode) {
            case WRITE_EXTERNAL:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(WRITE_EXTERNAL);
                }
                break;
            case CAMERA_PERMISSION:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(CAMERA_PERMISSION);
                }
                break;
            case SCAN_WIFI: // 扫一扫
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults))
                    doAction(SCAN_WIFI);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every registered listener sees every event before normal dispatch, and their return
        // values are ignored.
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.onTouch(ev);
        }

        // On finger-down, a tap outside the focused EditText hides the keyboard. isShouldHideInput
        // returns true only for a non-null view, so view is never null on that path.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // For every other action, the window hierarchy gets the event first; only if it is not
        // consumed does the event go through the activity's own dispatch.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);

    }


    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }

    /**
     * The list is iterated during each dispatch, so adding or removing a listener from inside
     * onTouch throws ConcurrentModificationException.
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>();

    public void registerMyOnTouchListener(MyOnTouchListener onTouchListener) {
        onTouchListeners.add(onTouchListener);
    }

    /**
     * Removes one matching entry, so a listener registered twice needs two calls to unregister.
     */
    public void unregisterMyOnTouchListener(MyOnTouchListener onTouchListener) {
        onTouchListeners.remove(onTouchListener);
    }


    /**
     * Request codes shared by checkThePermisson, onRequestPermissionsResult and doAction.
     */
    public static final int WRITE_EXTERNAL = 0x01;
    public static final int CAMERA_PERMISSION = 0x02;
    public static final int SCAN_WIFI = 0x03;


}
