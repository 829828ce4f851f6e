/*
 * Hosts the main screen, a drawer layout whose content area holds swapped fragments and whose
 * start drawer holds a menu panel. On creation it may send the user to an agreement screen, loads
 * the main fragment, requests storage and phone permissions leading to one-time setup, and asks
 * for a version check. The version result comes back through an EventBus subscriber that chooses
 * between an upgrade popup, limited to once per twelve hours for the same version code, and an
 * announcement popup, gated by an announcement version cached in StringCache. Orientation tracking
 * by ScreenOrientationUtil is started or stopped as the drawer opens and closes, the upgrade popup
 * shows and the activity is destroyed.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.common.apptools.GooglePlayUtil;
import com.common.apptools.ScreenOrientationUtil;
import com.common.apptools.TimeUtil;
import com.common.apptools.log.KLog;
import com.common.appview.pop.AppSettingPopup;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.bitdog.base.BitVisionIml;
import com.fenlenia.lsplat.bitdog.service.SystemEventService;
import com.fenlenia.lsplat.bitdog.ui.fragment.MainFragment;
import com.fenlenia.lsplat.bitdog.ui.fragment.MainMenuFragment;
import com.fenlenia.lsplat.bitdog.utils.GlideCacheUtil;
import com.fenlenia.lsplat.bitdog.utils.MyPermissionUtils;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.action.LoginHandle;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.VersionBean;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.nineoldandroids.view.ViewHelper;

import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {

    public final static String MAIN_MENU_FRAGMENT_TAG = "fragment_mainmenufg";
    public final static String ACTION = "com.pellarel.brodcast";
    public final static String OrginAction = "com.pellarel.orign";
    private static final int REQUEST_CODE = 250;
    private DrawerLayout mDrawerlayout;
    private AppSettingPopup pop;
    private VersionBean versionInfo;
    /**
     * Filled by initLeftMenu from the display metrics, in pixels.
     */
    private int windowsHeight, windowsWight;
    /**
     * Cleared at the end of onCreate; the permission request and version check run only while it
     * is still true.
     */
    private boolean isFirstEnter = true;

    /**
     * Requested together under request code 112; once granted, init runs.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    private long exist = 0;
    /**
     * Lets init run at most once, since the permission callback, onRequestPermissionsResult and
     * doAction can each reach it.
     */
    private boolean isInit = false;
    /**
     * Kept in a field so the sure button and onDestroy can dismiss the popup that is showing.
     */
    private AppSettingPopup announcementPop = null;

    /**
     * When LoginHandle says a country must be chosen, an implicit intent by action string is
     * started with login_flag set to "login" instead of opening this activity.
     */
    public static void start(Context context) {
        Intent intent;
        if (LoginHandle.getInstance().isNeedToChooseCountry()){
            intent = new Intent("com.fenlenia.lsplat.lsbtvapp.ChooseCountryActivity");
            intent.putExtra("login_flag","login");
        }else {
            intent = new Intent(context, MainActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        if (BitVisionIml.getInstance().hasMain()) {
            BitVisionIml.getInstance().destoryActivityIsNotMain();
        }
        // Called from onCreate on the UI thread, so runOnUiThread runs this at once, before the
        // layout is set; when the cached value does not match the fixed marker, the agreement
        // screen is started and finish is called, but the rest of onCreate still runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String agreenClick = StringCache.getInstance().queryCache("kasa", "");
                if (!"ass".equals(agreenClick)) {
                    Intent gui = new Intent(MainActivity.this, FirstAgreeActivity.class);
                    startActivity(gui);
                    finish();
                }
            }
        });

        setContentView(R.layout.activity_main_bv);
        initLeftMenu();
        initView();
        // After recreation the fragment manager restores the earlier content fragment, so
        // replacing it again is skipped.
        if (savedInstanceState == null) {
            replaceFragment(new MainFragment());
        }
        ScreenOrientationUtil.getInstance().start(this);

        if (isFirstEnter) {
            //检查权限,初始化
            MyPermissionUtils.checkAndRequestMorePermissions(this, permissions, 112, new MyPermissionUtils.PermissionRequestSuccessCallBack() {

                @Override
                public void onHasPermission() {
                    //已经授权
                    init();
                }
            });
            //检查版本
            checkVersion();
        }
        isFirstEnter = false;
    }


    /**
     * Sizes the drawer panel to the full screen height and two thirds of the width; the division
     * is done first in integers, e.g. 1081 / 3 = 360, times 2 gives 720.
     */
    private void initLeftMenu() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowsWight = dm.widthPixels;
        windowsHeight = dm.heightPixels;
        View view = findViewById(R.id.menu);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = windowsHeight;
        params.width = windowsWight / 3 * 2;
        view.setLayoutParams(params);
    }

    /**
     * Replaces whatever sits in fg_content; commit is asynchronous and, as a plain commit, throws
     * if called after the activity state has been saved.
     */
    public void replaceFragment(Fragment fg) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.fg_content, fg);
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the code used in onCreate is handled; results for other codes are ignored here.
        if (requestCode == 112) {
            if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                //权限获取成功
                init();
            }
        }
    }

    @Override
    public void bindServiceSuccess() {
        // The service may not be available yet, so the time computing flag is set only when one is
        // returned.
        SystemEventService service = getSystemEventService();
        if (service != null) {
            service.setTimeCompute(true);
        }
    }


    private void initView() {
        mDrawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        mDrawerlayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            /*
            *Drawabale滑动时的回调
            * 参数:slideOffset: 0-1,Drawable打开时为1，反之为0
            * */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Child 0 is the main content view, which is moved and scaled against the menu.
                View content = mDrawerlayout.getChildAt(0);
                View menu = drawerView;

                // Worked values: offset 0 gives content scale 1, menu scale 0.7, alpha 0.6; offset
                // 0.5 gives scale 0.5, content 0.9, menu 0.85, alpha 0.8 and content moved half
                // the menu width; offset 1 gives content 0.8, menu 1, alpha 1, moved the full
                // width.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;
                float leftScale = 1 - 0.3f * scale;
                //设置为小，放大到大
                ViewHelper.setScaleX(menu, leftScale);
                ViewHelper.setScaleY(menu, leftScale);
                ViewHelper.setAlpha(menu, 0.6f + 0.4f * (1 - scale));

                ViewHelper.setTranslationX(content, menu.getMeasuredWidth() * (1 - scale));
                // Pivot at the left edge, vertical middle, so the content shrinks toward its left
                // side while sliding right.
                ViewHelper.setPivotX(content, 0);
                ViewHelper.setPivotY(content, content.getMeasuredHeight() / 2);
                content.invalidate();
                ViewHelper.setScaleX(content, rightScale);
                ViewHelper.setScaleY(content, rightScale);

            }

            /**
             * Drawable打开后的回调
             *  @param drawerView : Drawable实例
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                // Orientation tracking pauses while the menu is open and is restarted in
                // onDrawerClosed.
                ScreenOrientationUtil.getInstance().stop();
            }

            /**
             * @param drawerView drawerView 的实例
             */
            @Override
            public void onDrawerClosed(View drawerView) {
                // Lets the content fragment react to the drawer closing, only when it extends
                // BaseFragment.
                Fragment contentFragment = getContentFragment();
                if (contentFragment != null && contentFragment instanceof BaseFragment) {
                    ((BaseFragment) contentFragment).onDrawerClosed();
                }
                ScreenOrientationUtil.getInstance().start(MainActivity.this);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    @Override
    public void showFragment(String fragmentTag) {
        // After the base class shows the fragment, the drawer closes with animation so the chosen
        // fragment is visible.
        super.showFragment(fragmentTag);
        if (mDrawerlayout != null) {
            mDrawerlayout.closeDrawer(GravityCompat.START, true);
        }
    }

    @Override
    public int getFramentLayoutID(String tag) {
        // The menu tag gets 0 while every other tag maps to fg_content; addFragment registers the
        // menu fragment under this same tag.
        if (MAIN_MENU_FRAGMENT_TAG.equals(tag)) {
            return 0;
        }
        return R.id.fg_content;
    }

    @Override
    public void addFragment() {
        super.addFragment();
        addFragment(MAIN_MENU_FRAGMENT_TAG, MainMenuFragment.class);
    }

    public void openMenu() {
        if (mDrawerlayout != null) {
            mDrawerlayout.openDrawer(GravityCompat.START);
        }
    }


    @Override
    public void onBackPressed() {
        // Example: a press at t shows the toast and stores t; another at t+1500 exits, while one
        // at t+2500 shows the toast again.
        if (System.currentTimeMillis() - exist > 2000) {
            ToastUtils.ToastMessage(this, getString(R.string.twopress));
            exist = System.currentTimeMillis();
        } else {
            exitApp();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While the upgrade popup is up, the screen is forced to portrait, orientation tracking
        // stops and the drawer handling below is skipped.
        if (pop != null && pop.isShowing()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenOrientationUtil.getInstance().stop();
            return;
        }
        // The drawer is closed after a 200 ms delay rather than at once.
        mDrawerlayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                mDrawerlayout.closeDrawer(GravityCompat.START, true);
            }
        }, 200);
        // The menu can be opened in portrait; in landscape it is locked closed.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Writes the guide key the first time the window gains focus; later focus changes find
            // it stored and write nothing.
            if (!StringCache.getInstance().queryCache("guide_fhd_key", "").equals("guide_fhd_key")) {
                StringCache.getInstance().addCache("guide_fhd_key", "guide_fhd_key");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both popups are dismissed only if showing, and orientation tracking is stopped for good.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
        if (announcementPop != null && announcementPop.isShowing()) {
            announcementPop.dismiss();
        }
        ScreenOrientationUtil.getInstance().stop();
    }

    private void init() {
        if (isInit) return;
        isInit = true;
        FileManager.initDir();
        // The default "0" marks a first start, which never clears the cache.
        String lastStartTimeStr = StringCache.getInstance().queryCache("last_start_time", "0");
        try {
            long lastStartTime = Long.parseLong(lastStartTimeStr);
            // Example: last start 1,000,000 ms and now 87,400,000 ms differ by 86,400,000, exactly
            // one day, so the Glide image cache is cleared.
            if (lastStartTime != 0 && (TimeUtil.getCurrentTime() - lastStartTime) >= 24 * 60 * 60 * 1000) {
                GlideCacheUtil.getInstance().clearImageAllCache(MainActivity.this);
                KLog.getInstance().e("距离上次启动大于一天，清除缓存").print();
            } else {
                KLog.getInstance().e("距离上次启动小于一天，不清除缓存").print();
            }
            // Written inside the try, so a stored value that fails to parse leaves the old value
            // in place.
            StringCache.getInstance().addCache("last_start_time", String.valueOf(TimeUtil.getCurrentTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only for a non-null bean while isShowing() is true and the result code is 0; any other
     * event is dropped.
     */
    @Subscribe
    public void checkVersion(VersionBean versionBean) {
        if (versionBean != null && isShowing()) {
            KLog.getInstance().d("MainActivity---versionBean222----%s", versionBean).print();
            if (versionBean.getResultCode() == 0) {
                versionInfo = versionBean;
                boolean showVersion = false;
                // Only a server version code higher than the installed one can lead to the upgrade
                // popup.
                if (versionInfo.getVersionCode() > MyUtils.getversionCode(this)) {
                    showVersion = true;
                    //判断是否是12小时已经弹出
                    String time = StringCache.getInstance().queryCache("app_upgrade_tips_show_time", "");
                    String showVersionCode = StringCache.getInstance().queryCache("app_upgrade_tips_show_versionCode", "");
                    // Throttling applies only when the last popup was for this same version code;
                    // a newer code always shows again.
                    if (!TextUtils.isEmpty(showVersionCode) && showVersionCode.equals("" + versionInfo.getVersionCode())) {
                        //如果为同一版本
                        if (!TextUtils.isEmpty(time)) {
                            try {
                                Long showTime = Long.valueOf(time);
                                Long currentTime = System.currentTimeMillis();
                                Long checkTime = currentTime - (12 * 60 * 60 * 1000);
                                // Example: shown at T and checked at T+11h, showTime is still at
                                // or after now minus 12h, so only the announcement is offered.
                                if (showTime >= checkTime) {
                                    //12小时内已经弹出过
                                    showVersion = false;
                                    pop = null;
                                    showAnnouncement(versionBean);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // showVersion stays true, so the announcement is not shown here; the popup
                    // buttons call showAnnouncement instead.
                    BitdogInterface.getInstance().post(new Runnable() {

                        @Override
                        public void run() {
                            showUpdatePop(versionInfo);
                        }
                    }, 3);
                }
                if (!showVersion) {
                    showAnnouncement(versionBean);
                }
            }
        }
    }

    private void showAnnouncement(final VersionBean versionBean) {
        // The cached announcement version defaults to "0"; a non-numeric value is caught below and
        // nothing is shown.
        String version_str = StringCache.getInstance().queryCache("locale_announcement_v", "0");
        try {
            final int versionInt = Integer.valueOf(version_str);
            if (versionInt < versionBean.getAnnouncementVersion()) {
                //公告版本高于本地版本，显示公告
                announcementPop = (AppSettingPopup) new AppSettingPopup(this).createPopup();
                announcementPop.setTitleText(getString(R.string.announcement))
                        .setContentText(versionBean.getAnnouncementContent())
                        .setOneButton(true)
                        .setSureText(getString(R.string.sure))
                        .sureTextOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                announcementPop.dismiss();
                            }
                        });
                // Showing is posted to the drawer view so it runs from the view's message queue;
                // if the view is missing, nothing is shown and the cached version is not advanced.
                final View anchorView = findViewById(R.id.drawerlayout);
                if (anchorView != null) {
                    anchorView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Saving the announcement version just before showing means each
                            // announcement version is shown at most once.
                            StringCache.getInstance().addCache("locale_announcement_v", String.valueOf(versionBean.getAnnouncementVersion()));
                            announcementPop.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the upgrade popup; both buttons dismiss it and then offer the announcement,
     * so the two popups appear one after the other.
     */
    private void showUpdatePop(final VersionBean versionBean) {
        pop = (AppSettingPopup) new AppSettingPopup(this).createPopup();
        pop.setTitleText(getString(R.string.uptip))
                .setContentText(versionBean.getUpdateLog())
                .setSureText(getString(R.string.sure));
        pop.cancelTextOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pop.dismiss();
                showAnnouncement(versionBean);
            }
        });
        pop.sureTextOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pop.dismiss();
                // On the "defaultservice" channel storage permissions are requested with flag 1,
                // the flag doAction treats as an update; other channels open the store page.
                if ("defaultservice".equals(GooglePlayUtil.getPublicChannel(getApplicationContext()))) {
                    checkThePermisson(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1, getString(R.string.write_permi));
                } else {
                    GooglePlayUtil.openAppRating(getApplicationContext());
                }
                showAnnouncement(versionBean);
            }
        });
        // Strategy "1" leaves only the sure button.
        if ("1".equals(versionInfo.getUpdateStrategy())) {
            pop.setOneButton(true);
        }
        pop.getContentView().setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int keycode, KeyEvent arg2) {
                // Back dismisses the popup only under strategy "0"; otherwise the key is not
                // consumed here.
                if (keycode == KeyEvent.KEYCODE_BACK && "0".equals(versionInfo.getUpdateStrategy())) {
                    pop.dismiss();
                    return true;
                }
                return false;
            }
        });
        final View anchorView = findViewById(R.id.drawerlayout);
        if (anchorView != null) {
            anchorView.post(new Runnable() {

                @Override
                public void run() {
                    pop.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                }
            });
        }
        // Time and version code are stored right away, before the posted show runs, and feed the
        // twelve-hour check in checkVersion.
        StringCache.getInstance().addCache("app_upgrade_tips_show_time", "" + System.currentTimeMillis());
        StringCache.getInstance().addCache("app_upgrade_tips_show_versionCode", "" + versionBean.getVersionCode());
    }

    private void startDownload() {
        if (versionInfo == null) {
        }
    }

    @Override
    public void doAction(int flag) {
        super.doAction(flag);
        // Flag 1 runs init only when write storage permission is held, then calls startDownload.
        if (flag == 1) {//更新
            if (MyPermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                init();
            }
            startDownload();
        }
    }

    /**
     * Only sends the request; the answer arrives in the VersionBean subscriber above.
     */
    private void checkVersion() {
        BitVisionIml.getInstance().requestVersion();
    }

    @Override
    public boolean hasFragment() {
        return true;
    }

}
