/*
 * Base activity that hides the title bar and makes the status bar transparent, with the layout
 * drawn beneath it. It records the display width and height once, in onCreate, and creates a
 * progress dialog that subclasses show and hide through showProgressDialog and
 * dismissProgressDialog. Those helpers, the screen-size getters and addStateBarHeight depend on
 * state set in onCreate, so they are only meaningful after super.onCreate has run. doAction is an
 * empty hook that subclasses override to act on a request type.
 */
package com.aliyun.iot.hs.ipcview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class BaseActivity extends Activity {

    public Context mContext;
    private Display display;
    private Dialog mProdialog;
    private int displayWidth;
    private int displayHeight;

    /**
     * 请求外部存储权限
     */
    public static final int WRITE_EXTERNAL = 1;
    /**
     * 请求摄像头权限
     */
    public static final int CAMERA_PERMISSION = 2;
    /**
     * 请求扫码连接wifi
     */
    public static final int SCAN_WIFI = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, which is why this
        // comes before super.onCreate and before any subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext = this;
        setStatusBarFullTransparent();
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        // These sizes are read once here and never refreshed, so after a rotation or resize they
        // still hold the values from creation.
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        initDialog();
    }

    public int getScreentHeight() {
        return displayHeight;
    }

    public int getSceenWeght() {
        return displayWidth;
    }

    protected void setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21表示5.0
            //SYSTEM_UI_FLAG_LAYOUT_STABLE: 活动的布局显示贯穿系统窗口，但状态栏可能覆盖视图
            //SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN: 隐藏状态栏，这个标志应该与SYSTEM_UI_FLAG_LAYOUT_STABLE结合，否则布局可能会在状态栏出现或隐藏是调整大小
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            Window window = getWindow();
            // Translucent status bar
            window.clearFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams
                    .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19 ){//19表示4.4
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // This runs on every API level after the branch above, and setSystemUiVisibility replaces
        // rather than adds to the earlier value, so the final flags are light status bar plus
        // layout fullscreen.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    }

    /**
     * The view is made taller by the status bar height and given the same top padding, so its
     * content keeps its original height below the bar; for example, 48 px plus 24 px gives 72 px
     * with 24 px of padding. The view's layout params must be MarginLayoutParams, and its other
     * paddings are reset to 0.
     */
    public void addStateBarHeight(View v) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        params.height += getStatusBarHeight(mContext);
        v.setLayoutParams(params);
        v.setPadding(0, getStatusBarHeight(mContext), 0, 0);
    }

    //获取状态栏高度
    public int getStatusBarHeight(Context context) {
        // Returns 0 when the system dimension cannot be found.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen","android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * 初始化dialog
     */
    private void initDialog() {
        mProdialog = new ProcessDialog(this);
        // Touching outside the dialog does not dismiss it.
        mProdialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 展示进程dialog
     */
    public void showProgressDialog() {
        // The null and isShowing checks make repeated calls harmless.
        if (mProdialog != null && !mProdialog.isShowing())
            mProdialog.show();
    }

    /**
     * 结束进程dialog
     */
    public void dismissProgressDialog() {
        if (mProdialog != null && mProdialog.isShowing())
            mProdialog.dismiss();
    }

    /**
     * 根据不同的权限请求开始摄像头、wifi等界面，由子类实现
     * @param requestType 权限请求类型
     */
    public void doAction(int requestType) {
    }

    /**
     * 判断Activity是否存在
     */
    public boolean activityExist() {
        // Returns true only while the activity is neither finishing nor destroyed.
        return !(isDestroyed() || isFinishing());
    }
}
