/*
 * Base fragment that tracks whether it is really on screen and passes dialog, navigation and
 * service requests to a hosting BaseActivity. Show and hide signals from setUserVisibleHint,
 * onHiddenChanged and pause/resume go through onShow/onHide and the two flags, and isShowing()
 * combines the flags. Subclasses implement languageChanged, which runs when the String event
 * "event_refresh_language" reaches onEvent on the main thread. checkThePermisson either calls
 * doAction at once or starts a request or a settings popup. The answer to a request returns
 * through onRequestPermissionsResult, which maps request codes 1–5 back to doAction.
 */
package com.fenlenia.lsplat.bitdog.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.common.apptools.log.KLog;
import com.common.appview.pop.AppSettingPopup;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.service.SystemEventService;
import com.fenlenia.lsplat.bitdog.utils.JumpPermissionUtils;
import com.fenlenia.lsplat.bitdog.utils.MyPermissionUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.HandleErrorCode;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * fragment 基类
 */

public abstract class BaseFragment extends Fragment {
    /**
     * Action codes passed to doAction(); onRequestPermissionsResult maps request codes 1–5 onto
     * them.
     */
    private static final String TAG = "BaseFragment";
    public static final int VIDEO_PREW= 1;
    public static final int SCREEN_PREW= 2;
    public static final int IMAGE_PREW= 3;
    public static final int CAMERA_PREW= 4;
    public static final int VOICE_PREW= 5;
    public static final int AI_FACE= 6;

    /**
     * Set in onPause and cleared in onResume, so isShowing() reports false while the fragment is
     * paused even if isShowing is still true.
     */
    private boolean isRunPause=false;
    /**
     * Raw visibility flag, written by onCreateView, onShow, onHide and setShowing; read through
     * isShowing() together with isRunPause.
     */
    private boolean isShowing=false;

    /**
     * Holds the latest settings popup so its click listeners can dismiss it; each
     * showToAppSettingPop call replaces it.
     */
    private AppSettingPopup setPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        KLog.getInstance().d(getClass().getName() + "##onCreateView running").tag(TAG).print();
        // Counts a freshly created view as showing, so a fragment that never gets a hint or hidden
        // callback still reports visible.
        isShowing=true;
        return super.onCreateView(inflater, container, bundle);
    }

    /**
     * Changes the flag directly, without the logging that onShow/onHide do.
     */
    public void setShowing(boolean show){
        isShowing=show;
    }

    public boolean isRunPause(){
        return isRunPause;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // The constant is on the left, so a null event is simply ignored instead of throwing.
        if("event_refresh_language".equals(event)){
            languageChanged();
        }
    }

    /**
     * Returns null when the fragment is detached or its host is not a BaseActivity, so callers
     * must check the result.
     */
    public SystemEventService getSystemEventService(){
        FragmentActivity fa=getActivity();

        if(fa!=null && fa instanceof BaseActivity ){
            return ((BaseActivity) fa).getSystemEventService();
        }
        return null;
    }

    public  void onShow(){
        isShowing=true;
        KLog.getInstance().d(getClass().getName() + "##onShow running").tag(TAG).print();
    }
    public void onHide(){
        isShowing=false;
        KLog.getInstance().d(getClass().getName() + "##onHide running").tag(TAG).print();
    }

    /**
     * Example: visible (isShowing true) but paused (isRunPause true) gives true && false, which is
     * false.
     */
    public boolean isShowing(){
        return isShowing && !isRunPause;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
            onShow();
        else
            onHide();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        KLog.getInstance().d(getClass().getName() + "##onHiddenChanged running").tag(TAG).print();
        if(hidden){
            onHide();
        }else {
            onShow();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.getInstance().d(getClass().getName() + "##onActivityResult running").tag(TAG).print();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        KLog.getInstance().d(getClass().getName() + "##onAttach running").tag(TAG).print();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KLog.getInstance().d(getClass().getName() + "##onCreate running").tag(TAG).print();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KLog.getInstance().d(getClass().getName() + "##onActivityCreated running").tag(TAG).print();
    }

    @Override
    public void onStart() {
        super.onStart();
        KLog.getInstance().d(getClass().getName() + "##onStart running").tag(TAG).print();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onShow runs again only when the fragment was paused while marked showing. On the first
        // resume isRunPause is false, so the value set in onCreateView stands. The flag is cleared
        // afterwards so isShowing() turns true again.
        if(isRunPause&&isShowing){
            onShow();
        }
        isRunPause=false;
        KLog.getInstance().d(getClass().getName() + "##onResume running").tag(TAG).print();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KLog.getInstance().d(getClass().getName() + "##onConfigurationChanged running").tag(TAG).print();
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunPause=true;
        KLog.getInstance().d(getClass().getName() + "##onPause running").tag(TAG).print();
    }

    @Override
    public void onStop() {
        super.onStop();
        KLog.getInstance().d(getClass().getName() + "##onStop running").tag(TAG).print();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KLog.getInstance().d(getClass().getName() + "##onDestroyView running").tag(TAG).print();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.getInstance().d(getClass().getName() + "##onDestroy running").tag(TAG).print();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KLog.getInstance().d(getClass().getName() + "##onDetach running").tag(TAG).print();
    }

    /**
     * Called from onEvent on the main thread when the language refresh event arrives.
     */
    abstract public void languageChanged();

    public void onDrawerClosed(){}

    public void closeAll(){}

    /**
     * Receives one of the action codes above, either straight from checkThePermisson or after a
     * granted request.
     */
    public void doAction(int who){}


    public void showFragment(String fragmentName){
        // A null or empty name is ignored. A host that is not a BaseActivity also makes this call
        // do nothing.
        if(TextUtils.isEmpty(fragmentName))
            return;
        FragmentActivity fa=getActivity();
        if(fa!=null && fa instanceof BaseActivity ){
            ((BaseActivity) fa).showFragment(fragmentName);
        }
    }

    public void showProgressDialog(){
        if(getActivity()!=null && getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).showProgressDialog();
        }
    }

    public void dismissProgressDialog(){
        if(getActivity()!=null && getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).dismissProgressDialog();
        }
    }


    public void handleError(final int errorCode ,final int cmd,final Object obj){
        // Errors that arrive while the fragment is hidden or paused are dropped, not queued.
        if(!isShowing()){
            return;
        }
        // The Toast and dialog work run as a Runnable through BitdogInterface.post, with the same
        // mode argument that requestVersion uses.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The result is used as a string resource id; 0 means no message is mapped for
                // this error and command.
                int errorText=HandleErrorCode.getInstance().error(errorCode,cmd);
                // 15: login session expired
                if(errorCode== 15){
                    dismissProgressDialog();
                    Toast.makeText(getContext(), getString(R.string.login_timeout),Toast.LENGTH_SHORT).show();
                    Action.startLoginActivity(getActivity(),0);
                }else if(errorText!=0){
                    String errorStr=getString(errorText);
                    // The suffix shows cmd, not errorCode; for example cmd 1001 gives
                    // "<message>,code:1001".
                    Toast.makeText(getContext(), errorStr+",code:"+cmd,Toast.LENGTH_SHORT).show();
                }else if(obj!=null && obj instanceof String){
                    Toast.makeText(getContext(), obj+",code:"+cmd,Toast.LENGTH_SHORT).show();
                }
            }
        },3);
    }


    /**
     * 该方法用于判断是否获取了权限
     */
    public void checkThePermisson(final Context context, final String[] permissions,final int code,final String settingPermissionText){
        // The callback picks exactly one of three outcomes: already granted, denied but askable
        // again, or denied with "don't ask".
        MyPermissionUtils.checkMorePermissions(context, permissions, new MyPermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                doAction(code);
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                ToastUtils.ToastMessage(context,getString(R.string.need_permission));
                // The request code equals the action code, so a grant for codes 1–5 comes back to
                // the same doAction value through onRequestPermissionsResult.
                MyPermissionUtils.requestMorePermissions(context,permissions,code);
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                ToastUtils.ToastMessage(context,getString(R.string.need_permission));
                showToAppSettingPop(context,settingPermissionText);
            }
        });
        // Runs right after the check starts, whatever its outcome. Each non-empty permission name
        // is cached with itself as the value; a null array is skipped.
        if(permissions!=null){
            for(String str:permissions){
                if(!TextUtils.isEmpty(str)) {
                    StringCache.getInstance().addCache(str, str);
                }
            }
        }

    }

    /**
     * 打开设置权限界面
     *
     */
    private void showToAppSettingPop(Context context, String permissioner) {
        // A new popup is built on every call and overwrites the field.
        setPopup = (AppSettingPopup) new AppSettingPopup(context).createPopup();
        setPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpPermissionUtils.GoToSetting(getActivity());
                setPopup.dismiss();
            }
        });
        setPopup.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopup.dismiss();
            }
        });
        setPopup.setPermissText(permissioner);
        // The popup is shown 100 ms later through a Handler on the calling thread's Looper.
        // getActivity() must still return a value at that moment, because the result is used
        // without a check.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Anchoring to android.R.id.content centres the popup over the activity's whole
                // content area.
                View viewid = getActivity().findViewById(android.R.id.content);
                setPopup.showAtLocation(viewid, Gravity.CENTER, 0, 0);

            }
        },100);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request codes 1–5 are handled. A denial, or any other code, leads to no doAction
        // call.
        switch (requestCode) {
            case 1:
                if(MyPermissionUtils.isPermissionRequestSuccess(grantResults)){
                    doAction(VIDEO_PREW);
                }
                break;
            case 2:
                if(MyPermissionUtils.isPermissionRequestSuccess(grantResults)){
                    doAction(SCREEN_PREW);
                }
                break;
            case 3:
                if(MyPermissionUtils.isPermissionRequestSuccess(grantResults)){
                    doAction(IMAGE_PREW);
                }
                break;
            case 4:
                if(MyPermissionUtils.isPermissionRequestSuccess(grantResults)){
                    doAction(CAMERA_PREW);
                }
                break;
            case 5:
                if(MyPermissionUtils.isPermissionRequestSuccess(grantResults)){
                    doAction(VOICE_PREW);
                }
                break;
        }
    }

}
