/*
 * Base activity that applies the language context, forces portrait and makes the status bar
 * transparent. It can also wrap each content layout in a frame with a colored view sized to the
 * status bar. A subclass turns on that wrapper by calling setStatusColor before setContentView.
 * setContentView then inflates the shared base layout, places the subclass layout inside it and
 * colors the status view. The activity also lazily creates a FragmentLayout bound to the support
 * fragment manager, and supplies container ids to it through defineFragmentLayoutID.
 */
package com.talroria.appbaselib.component;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.talroria.appbaselib.R;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;

public abstract class BaseActivity extends FragmentActivity implements FragmentLayout.FragmentLayoutId {

    private FragmentLayout fragmentLayout = null;
    /**
     * Color drawn behind the status bar by the status view; its luminance also decides whether
     * dark status bar text is requested.
     */
    private int statusTargetColorResource = Color.WHITE;
    /**
     * Fallback color used below API 23 when the target color is light, because dark status bar
     * text cannot be set there.
     */
    private int statusSupportColorResource = Color.BLACK;
    /**
     * Set only by setStatusColor on API 19 and up, and read by setContentView, so it must be set
     * before the layout is applied.
     */
    private boolean isNeedStatusView = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageManager.replaceLanguage(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is added, hence before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses whatever statusTargetColorResource holds at this point, which is white unless
        // setStatusColor ran earlier; a later color change does not update the text color by
        // itself.
        setStatusBarFullTransparent();
    }

    @Override
    public void setContentView(int layoutResID) {
        if(isNeedStatusView) {
            View childView = View.inflate(this, layoutResID, null);
            View rootView = View.inflate(this, R.layout.base_activity_layout, null);
            FrameLayout internal_content = rootView.findViewById(R.id.internal_content);
            internal_content.addView(childView);
            super.setContentView(rootView);
            setStatusView();
        } else {
            super.setContentView(layoutResID);
        }
    }

    public void setStatusColor(int targetColor, int supportColor) {
        this.statusTargetColorResource = targetColor;
        // Keeps the support color dark: a light value is ignored and the previous one, black by
        // default, is kept.
        if(isDark(supportColor)) {
            statusSupportColorResource = supportColor;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            isNeedStatusView = true;
        }
    }


    /**
     * 设置全透明状态栏
     */
    protected void setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= 21) {//21表示5.0
            Window window = getWindow();
            //取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //添加Flag把状态栏设为可绘制模式
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if(Build.VERSION.SDK_INT >=19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Dark text is requested when the target color is light; for the default white, luminance
        // 1.0 is not below 0.5, so dark text mode is chosen.
        setStatusBarTextColor(!isDark(statusTargetColorResource));
    }

    /**
     * 设置状态栏文字颜色
     *
     * @param darkTextMode 暗色文字模式
     */
    public void setStatusBarTextColor(boolean darkTextMode) {
        View heightMatrix = getWindow().getDecorView();
        if (darkTextMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setSystemUiVisibility replaces all flags, so this drops the LAYOUT_STABLE flag
                // set in setStatusBarFullTransparent; below API 23 dark mode changes nothing.
                heightMatrix.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                heightMatrix.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }


    private void setStatusView() {
        View statusView = findViewById(R.id.internal_status_view);
        int statusBarHeight = getStatusBarHeight();
        if (Build.VERSION.SDK_INT < 19) {
            statusView.setVisibility(View.GONE);
        } else {
            //android21开始才能改状态栏颜色
            //android6以下手机状态栏为黑色，顶到状态栏的界面都设置为黑色背景
            //android6及以上如果有顶到状态栏的界面则正常设置颜色
            if (Build.VERSION.SDK_INT < 23 && !isDark(statusTargetColorResource)) {
                statusView.setBackgroundColor(statusSupportColorResource);
            } else {
                statusView.setBackgroundColor(statusTargetColorResource);
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) statusView.getLayoutParams();
            // Sizing the view to the system status bar height makes the wrapped content start just
            // below the transparent bar.
            layoutParams.height = statusBarHeight;
            statusView.setLayoutParams(layoutParams);
        }
    }


    /**
     * 获取状态栏的高度
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimension is missing, which leaves the height at
        // 0.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }


    private boolean isDark(@ColorInt int color) {
        double luminance = ColorUtils.calculateLuminance(color);
        KLog.d("BaseActivity isDark luminance is : " + luminance);
        // Luminance runs from 0 for black to 1 for white, so colors below the midpoint count as
        // dark; every call is logged.
        return luminance < 0.5;
    }



    public FragmentLayout getFragmentLayout() {
        // Passing this activity as the FragmentLayoutId means a subclass must override
        // defineFragmentLayoutID to return a container id, otherwise adding or replacing a
        // fragment throws.
        if(fragmentLayout == null) {
            fragmentLayout = new FragmentLayoutIml(getSupportFragmentManager(), this);
        }
        return fragmentLayout;
    }


    @Override
    public int defineFragmentLayoutID(String fragmentKEY) {
        // 0 means no container; FragmentLayoutIml throws IllegalArgumentException whenever it
        // needs a container id and gets 0 or less.
        return 0;
    }
}
