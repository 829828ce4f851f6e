/*
 * Country-picker screen built on the SDK's country list activity. Callers start it by an implicit
 * action string, either plainly or for a result with a login flag extra. As written, onCreate
 * hands off straight to RegisterActivity with "country" and finishes itself. Listeners and
 * callbacks in the same package read its package-private fields (isChoose, isLogin, sendTextView,
 * button) and call getSuperMethod and getResColor. getSuperMethod loads a bundled country list
 * from assets and passes it, by reflection, to a parent method that takes a List, on the UI
 * thread. onDestroy clears the global country-select callback that ConfirmClickListener sets.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.aep.sdk.framework.language.LanguageManager;
import com.aliyun.iot.aep.sdk.page.CountryListActivity;
import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.RegisterActivity;
import com.fenlenia.lsplat.bitdog.utils.SystemBarTintManager;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ChooseCountryActivity extends CountryListActivity {

    /**
     * Launches by action string, so a manifest intent filter must declare that action or
     * startActivity throws ActivityNotFoundException; no login extra is added and no result comes
     * back.
     */
    public static void start(Context context){
        Intent intent = new Intent("com.fenlenia.lsplat.lsbtvapp.ChooseCountryActivity");
        context.startActivity(intent);
    }
    private final static String LOGIN_KEY="login_flag";
    /**
     * Same action as start, plus the "login" extra and startActivityForResult, so the outcome
     * returns to the caller's onActivityResult under requestCode.
     */
    public static void startLogin(Activity activity,int requestCode){
        Intent intent = new Intent("com.fenlenia.lsplat.lsbtvapp.ChooseCountryActivity");
        intent.putExtra(LOGIN_KEY,"login");
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //当你需要开启一个Activity的时候，可能会在多个地方开启，
        //所以应该重写Activity的这个方法，在里面包一下：newBase，
        //然后将包了一下的newBase传递回去，这样每个Activity就可以将自己
        // 接受到的新的语言环境提供给下一个contextWrapper；
        super.attachBaseContext(LanguageManager.replaceLanguage(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because window features cannot be requested once
        // content is set, and the parent may set content during its own onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Forwards to the registration screen with "country" and finishes at once, so this screen
        // shows no list of its own on this path.
        RegisterActivity.start(this, "country");
        finish();
    }

    /**
     * Posts work through BitdogInterface that scans the parent class's declared methods for one
     * taking exactly one List, loads the asset country list, and invokes the method with it on the
     * UI thread. If the asset fails to load, nothing is invoked, but the scan still stops at that
     * first match.
     */
    final void getSuperMethod() {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Method[] methods = CountryListActivity.class.getDeclaredMethods();
                for (Method method : methods) {
                    // setAccessible lets private parent methods be invoked; it is applied to every
                    // method scanned, not only the match.
                    method.setAccessible(true);
                    Class[] classes = method.getParameterTypes();
                    // Keeps only one-parameter methods; getParameterTypes returns an empty array,
                    // not null, for a method with no parameters.
                    if (classes == null || classes.length != 1) {
                        continue;
                    }
                    for (Class clszz : classes) {
                        if (clszz == List.class) {
                            KLog.getInstance().d("debug method name params = " + clszz.getName()).print();
                            // The asset is read and parsed on the posting thread, before control
                            // switches to the UI thread.
                            final List countryList = getLocalCountry();
                            if (countryList != null) {
                                // The call is moved to the UI thread because the parent method may
                                // touch views.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        method.setAccessible(true);
                                        try {
                                            // Reflection failures are printed and not rethrown.
                                            method.invoke(ChooseCountryActivity.this, countryList);
                                        } catch (IllegalAccessException e) {
                                            e.printStackTrace();
                                        } catch (InvocationTargetException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // only the first method taking a List is used
                            return;
                        }

                    }

                }
            }
        }, 1);

    }

    /**
     * Reads assets/country_list.json fully into memory and parses it with fastjson as a JSON array
     * of IoTSmart.Country. Any failure, such as a missing asset, a read error or bad JSON, is
     * printed and returns null, and both streams are closed in finally either way.
     */
    private List<IoTSmart.Country> getLocalCountry() {

        ByteArrayOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = getResources().getAssets().open("country_list.json");
            //create buffer object
            outputStream = new ByteArrayOutputStream();

            //write the data
            byte[] buffer = new byte[1024];
            int i;
            // read returns -1 at end of stream, and each pass copies only the i bytes actually
            // read; for example, a 2500-byte file writes 1024, 1024, then 452.
            while ((i = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, i);
            }

            //finalize
            String result = outputStream.toString();
            return JSON.parseArray(result, IoTSmart.Country.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * From API 19 the status bar is made translucent. From API 21 the translucent flags are
     * cleared instead: content is laid out under the bar, the bar draws its own background, and it
     * is painted transparent. SystemBarTintManager then tints it with title_red.
     */
    private void initSystemBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//透明状态栏
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        //通知栏所需颜色
        tintManager.setStatusBarTintResource(R.color.title_red);
    }

    /**
     * Context.getColor(int) exists only from API 23, so older releases fall back to
     * Resources.getColor.
     */
    final int getResColor(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getColor(id);
        } else {
            return getResources().getColor(id);
        }
    }

    /**
     * Confirm text that CountryChooseListener restyles; it must be non-null when that listener's
     * choose runs.
     */
    TextView sendTextView;

    /**
     * Set to true by CountryChooseListener; while it is false, ConfirmClickListener shows a toast
     * and goes no further.
     */
    boolean isChoose = false;

    /**
     * Ignores layoutResID and always inflates choose_country_layout from the bitvision R class, so
     * any layout the parent asks for is replaced.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(com.fenlenia.lsplat.bitvision.R.layout.choose_country_layout);
    }

    /**
     * Grows the view by the status bar height and pads its top by the same amount; for example, a
     * 48 px view over a 24 px bar becomes 72 px with 24 px top padding. Its layout params must be
     * MarginLayoutParams, or the cast throws.
     */
    private void addStateBarHeight(View stateBarView) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) stateBarView.getLayoutParams();
        layoutParams.height += getStatusBarHeight(this);
        stateBarView.setLayoutParams(layoutParams);//动态设置高度
        stateBarView.setPadding(0, getStatusBarHeight(this), 0, 0);//设置参数
    }

    /**
     * Looks up the system's status_bar_height dimen by name and returns 0 when that id is not
     * found.
     */
    public int getStatusBarHeight(Context ctx) {
        int heightStatusBar = 0;
        Context context = ctx;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            heightStatusBar = context.getResources().getDimensionPixelSize(resourceId);
        }
        return heightStatusBar;
    }

    /**
     * When true, it requests dark status-bar icons on API 23+ and does nothing below that. When
     * false, it sets only the fullscreen-layout and stable flags, which also drops the
     * light-status flag, because setSystemUiVisibility replaces all flags.
     */
    private void setStatusBarTextColor(boolean isTransparent) {
        final View view = getWindow().getDecorView();
        if (isTransparent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * ConfirmClickListener clicks this in code after it registers the country-select callback.
     */
    Button button;

    /**
     * When true, back presses and BackClickListener are ignored, and CountrySetCallback opens
     * MainActivity and runs the login steps instead of opening registration.
     */
    boolean isLogin = false;

    @Override
    public void onBackPressed() {
        if (isLogin) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the global callback so that it no longer reaches this activity, through
        // ConfirmClickListener, after destruction.
        GlobalConfig.getInstance().setCountrySelectCallBack(null);
        super.onDestroy();
    }
}
