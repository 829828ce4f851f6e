/*
 * Inflates the subclass layout once through getLayoutId and initView, and hands back the same
 * cached view whenever the fragment's view is created again. Tracks whether the fragment is really
 * on screen across resume and pause, pager visibility hints and show/hide calls, and passes that
 * state down to nested BaseFragment children. All of these paths end in onVisibleToUser, which
 * drops repeated values, so subclasses that override it must call super or the tracked state stops
 * updating. It also wraps runtime permission checks: a held or later granted permission ends in
 * doAction with the request code. Progress dialog calls go to the host activity.
 */
package com.aliyun.iot.ilop.herospeed.page.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.iot.hs.ipcview.manager.SharePreferenceManager;
import com.fenlenia.lsplat.bitdog.utils.JumpPermissionUtils;
import com.fenlenia.lsplat.bitdog.utils.MyPermissionUtils;
import com.common.appview.pop.AppSettingPopup;
import com.minovel.bitpark.R;

import java.util.List;

public abstract class BaseFragment extends Fragment implements BaseInterface {

    /**
     * Request codes for checkThePermisson; onRequestPermissionsResult reacts only to these two
     * values and ignores any other code.
     */
    public static final int CAMERA_HOME = 1;
    public static final int LOCATION_HOME = 2;
    public Activity mActivity;
    /**
     * Mirrors the last visibility value that onVisibleToUser accepted.
     */
    public boolean isShowing = false;
    /**
     * Kept after the view is destroyed, so the layout is inflated and initView runs only once per
     * fragment instance.
     */
    public View rootView;
    protected Context mContext;
    private AppSettingPopup mSetPopup;

    /**
     * Does nothing when the host is not a BaseActivity; the same check applies to
     * dismissProgressDialog.
     */
    public void showProgressDialog() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog();
        }
    }

    public void dismissProgressDialog() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }
    }

    /**
     * Last value that onVisibleToUser accepted; used to drop duplicate notifications.
     */
    private boolean isVisibleToUser;
    /**
     * Last visibility reported by a pager hint or a show/hide change, or set true when shown;
     * parents and children read it, and onPause does not clear it, so onResume can restore it.
     */
    private boolean isLastVisibleToUser;
    /**
     * True from onCreateView until the first accepted visibility change, so the first onResume
     * trusts getUserVisibleHint instead.
     */
    private boolean isFirstCreate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mActivity = getActivity();
        isFirstCreate = true;
        // A reused view may still be attached to its old container, and Android refuses to add a
        // view that already has a parent, so it is detached first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the fragment shows if its user hint is true (the default outside a
        // pager). Later resumes show it only if it was last reported visible and its parent
        // BaseFragment is too, so a child inside a hidden parent stays hidden.
        if ((isFirstCreate && getUserVisibleHint())
                ||
                (isLastVisibleToUser && getParentFragmentLastVisibleToUser())
        ) {
            onVisibleToUser(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports hiding only if the fragment was last reported visible; the duplicate guard in
        // onVisibleToUser drops it if it is already hidden.
        if (isLastVisibleToUser) {
            onVisibleToUser(false);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before notifying, because setChildVisibleToUser and any child's onResume read
        // this flag.
        this.isLastVisibleToUser = isVisibleToUser;
        onVisibleToUser(this.isLastVisibleToUser);
        setChildVisibleToUser(isLastVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isLastVisibleToUser = !hidden;
        onVisibleToUser(isLastVisibleToUser);
        setChildVisibleToUser(isLastVisibleToUser);
    }

    /**
     * Returns true when there is no parent or the parent is not a BaseFragment, so top-level
     * fragments are never held back.
     */
    private boolean getParentFragmentLastVisibleToUser() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof BaseFragment) {
            return ((BaseFragment) parentFragment).isLastVisibleToUser;
        }
        return true;
    }

    /**
     * 若在嵌套Fragment里面，需要将显示的状态传递给子Fragment
     */
    private void setChildVisibleToUser(boolean isVisibleToUser) {
        List<Fragment> fragments;
        try {
            // getChildFragmentManager can throw when the fragment is not attached. The fallback
            // then walks the fragment's own manager, which holds its siblings, and stops if that
            // manager is null too.
            fragments = getChildFragmentManager().getFragments();
        } catch (Exception e) {
            e.printStackTrace();
            if (getFragmentManager() == null) {
                return;
            }
            fragments = getFragmentManager().getFragments();
        }
        if (fragments.size() > 0) {
            for (Fragment i : fragments) {
                if (i instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) i;
                    // Only children that were themselves last visible are notified, so a child
                    // hidden inside its parent does not appear when the parent does.
                    if (baseFragment.isLastVisibleToUser) {
                        ((BaseFragment) i).onVisibleToUser(isVisibleToUser);
                    }
                }
            }
        }
    }

    /**
     * 重写此方法来监控显示与隐藏状态
     */
    public void onVisibleToUser(boolean isVisibleToUser) {
        // Duplicate guard: for example, onHiddenChanged(false) followed by onResume on the same
        // shown fragment applies true only once.
        if (this.isVisibleToUser == isVisibleToUser) {
            return;
        }
        this.isVisibleToUser = isVisibleToUser;
        // Any accepted change ends first-create mode, so later resumes depend on
        // isLastVisibleToUser.
        isFirstCreate = false;
        if (isVisibleToUser) {
            // Being shown through onResume also marks the fragment as last visible, so a later
            // pause and resume pair hides and restores it.
            isLastVisibleToUser = true;
        }
        isShowing = isVisibleToUser;
    }

    /**
     * Asks MyPermissionUtils about the whole set. If held, it runs doAction(code). If denied
     * before, it toasts and requests again with the same code. If denied with "don't ask again",
     * it toasts and offers a popup that leads to app settings.
     */
    public void checkThePermisson(Context context, String[] permissions, int code, String permissionTip) {
        MyPermissionUtils.checkMorePermissions(context, permissions, new MyPermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                doAction(code);
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                ToastUtils.toast(context, getString(R.string.need_permission));
                MyPermissionUtils.requestMorePermissions(context, permissions, code);
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                ToastUtils.toast(context, getString(R.string.need_permission));
                showToAppSettingPop(context, permissionTip);
            }
        });
        // Each non-empty permission name is cached in shared preferences under its own name,
        // whatever the check's result.
        if (permissions != null) {
            for (String permission : permissions) {
                if (!TextUtils.isEmpty(permission))
                    SharePreferenceManager.getInstance().setStringCache(permission, permission);
            }
        }
    }

    private void showToAppSettingPop(Context context, String tip) {
        // A new popup is made on each call and kept in mSetPopup, so both click listeners can
        // dismiss it.
        mSetPopup = (AppSettingPopup) new AppSettingPopup(context).createPopup();
        mSetPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpPermissionUtils.GoToSetting(getActivity());
                mSetPopup.dismiss();
            }
        });
        mSetPopup.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSetPopup.dismiss();
            }
        });
        mSetPopup.setPermissText(tip);
        // Shown 100 ms later on the current thread's looper, anchored on the activity content
        // view, so the fragment must still be attached when the Runnable runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSetPopup.showAtLocation(getActivity().findViewById(android.R.id.content)
                        , Gravity.CENTER, 0, 0);
            }
        }, 100);
    }

    /**
     * Hook with an empty default; subclasses override it to act on the request code once the
     * permission is held.
     */
    public void doAction(int action) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_HOME:
                // doAction runs only when MyPermissionUtils reports the grant results as a
                // success.
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(CAMERA_HOME);
                }
                break;
            case LOCATION_HOME:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(LOCATION_HOME);
                }
                break;
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight(Context context) {
        // Stays 0 when the platform has no status_bar_height dimension.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 沉浸式状态栏
     */
    public void addStateBarHeight(View view) {
        // The view's layout params must be MarginLayoutParams, or the cast throws. Example: height
        // 48 px with a 24 px status bar becomes 72 px with 24 px top padding. Each call adds the
        // height again.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.height += getStatusBarHeight(mContext);
        view.setLayoutParams(params);
        view.setPadding(0, getStatusBarHeight(mContext), 0, 0);
    }
}
