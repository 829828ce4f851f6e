/*
 * Every screen of the shell extends this class and calls super.onCreate first. That call hides the
 * title, colours the status bar and builds the single progress dialog that showProgressDialog and
 * dismissProgressDialog share. onDestroy closes that dialog before the window goes. Toasts go
 * through runOnUiThread, so network callbacks may call them directly. Permission results come back
 * through onRequestPermissionsResult, which forwards only fully granted requests to the doAction
 * hook that subclasses override.
 */
package com.aliyun.iot.ilop.herospeed.page.base;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iot.hs.ipcview.ProcessDialog;
import com.minovel.bitpark.R;

/**
 * Base screen of the IoT shell. Screens draw their own title bar, so the window has none; the
 * status bar takes the title bar's colour unless a screen asks for its header to run under it
 * (addStateBarHeight). It offers one progress dialog, toasts that may be shown from any thread,
 * and doAction, which receives a permission request code once its permissions are granted.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The activity itself, set in onCreate; it is null until then.
     */
    protected Context mContext;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, while the window has no content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext = this;
        // The status bar colour can only be set from Lollipop on; older systems keep their default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.appview_title_bg));
        }
        // One dialog per screen, made here so every later show and dismiss works on the same
        // instance.
        progressDialog = new ProcessDialog(this);
        // A tap beside it does not close it; Back still does.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy so the dialog's window does not outlive the activity's,
        // which Android would report as a leaked window.
        dismissProgressDialog();
        super.onDestroy();
    }

    /** Shows the progress dialog; showing it again while it shows does nothing. */
    public void showProgressDialog() {
        // A screen that is finishing or destroyed has no valid window token, and showing a dialog
        // on it would throw; this check makes a late call do nothing.
        if (progressDialog != null && !progressDialog.isShowing() && activityExist()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** False once the screen is finishing or destroyed, so late callbacks can leave it alone. */
    public boolean activityExist() {
        return !(isFinishing() || isDestroyed());
    }

    /** A short toast, shown on the main thread whatever thread calls. */
    public void showToast(final Context context, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null context falls back to this activity.
                Toast.makeText(context == null ? BaseActivity.this : context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(Context context, int messageRes) {
        showToast(context, getString(messageRes));
    }

    /**
     * Lets view (the screen's header) run under a transparent status bar: the status bar's height
     * is added to the view's height and as its top padding. The view's layout params must be
     * margin params with a fixed height; call it once per view.
     */
    public void addStateBarHeight(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // On a system without the dimension this is 0, and the view keeps its size and padding.
        int statusBarHeight = getStatusBarHeight(this);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Only a fixed height grows, because match_parent and wrap_content are negative constants
        // and stay as they are; a wrap_content view grows through the added top padding alone.
        // Example: a 144 px height and a 72 px status bar give 216 px, and a top padding of 0
        // becomes 72, so the content sits below the bar.
        if (params.height > 0) {
            params.height += statusBarHeight;
        }
        view.setLayoutParams(params);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /** The status bar's height in pixels, 0 where the system has none. */
    public int getStatusBarHeight(Context context) {
        // Looks up the platform's own status_bar_height dimension; getIdentifier answers 0 when no
        // such resource exists.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Hook for screens: called with a permission request code once all its permissions are held
     * (by the screen's own check, or below when the user has just granted them).
     */
    public void doAction(int requestCode) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result (the request was interrupted) calls nothing.
        if (grantResults.length == 0) {
            return;
        }
        // One denied permission is enough to skip doAction, so the hook runs only when every
        // permission asked for was granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        doAction(requestCode);
    }
}
