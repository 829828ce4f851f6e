/*
 * Runs the app's main tabbed screen. onCreate builds four tabs from parallel arrays of fragment
 * classes, titles and icons, asks for a set of permissions, registers a scan plugin, and starts an
 * asynchronous fetch of the account's bound devices. The fetched list is counted, skipping virtual
 * thing types, and the totals go to DeviceSource; a "401" failure logs the user out and returns to
 * StartActivity. onDestroy unregisters the scan plugin under the same key it was registered with.
 * The back button needs two presses within two seconds to end the process.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.scan.ScanManager;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.hs.ipcview.beans.DeviceInfoBean;
import com.aliyun.iot.hs.ipcview.manager.SharePreferenceManager;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.device.DeviceSource;
import com.aliyun.iot.ilop.herospeed.page.device.scan.AddDeviceScanPlugin;
import com.aliyun.iot.ilop.herospeed.page.main.StartActivity;
import com.fenlenia.lsplat.bitdog.utils.MyPermissionUtils;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity {
    private String TAG=MainActivity.class.getSimpleName();
    /**
     * Starts true for each new instance and is cleared at the end of onCreate.
     */
    private boolean isFirstEnter=true;
    /**
     * Requested all together in onCreate with request code 2.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    //首页,消息,云服务,我的
    private Class fragmentClass[] ={HomeFragment.class,MessageFragment.class,CloudServiceFragment.class,MyAccountTabFragment.class};
    private String[] textViewArray=null;
    /**
     * Index i pairs with fragmentClass[i] and textViewArray[i]; createView also reads this array
     * directly by tab position.
     */
    private Integer drawables[]={R.drawable.hs_home_tab_btn,R.drawable.hs_message_tab_btn,R.drawable.hs_cloud_tab_btn,R.drawable.hs_user_tab_btn};
    /**
     * Replaced by the parsed list on each successful device fetch.
     */
    private List<DeviceInfoBean> deviceInfoBeanList=new ArrayList<>();

    /**
     * Launches this screen with a plain intent that carries no extras.
     */
    public static void start(Context context){
        Intent intent=new Intent(context,MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Built here instead of in a field initializer because string resources are only reachable
        // once the activity is attached; the order must match fragmentClass and drawables.
        textViewArray=new String[]{
                getResources().getString(R.string.hs_home_tab_home),
                getResources().getString(R.string.hs_home_tab_message),
                getResources().getString(R.string.hs_home_tab_cloud),
                getResources().getString(R.string.hs_home_tab_mine)
        };
        MyFragmentTabLayout mTabLayout = findViewById(R.id.tab_layout);

        // The three lists must be the same length and in the same order, four entries each here.
        DefaultFragmentTabAdapter adapter = new DefaultFragmentTabAdapter(Arrays.asList(fragmentClass), Arrays.asList(textViewArray), Arrays.asList(drawables)) {
            @Override
            public View createView(int position) {
                // With a null parent, the root layout params from tab_item are not applied to the
                // inflated view.
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_item, null);
                ImageView img = view.findViewById(R.id.img);
                img.setImageResource(drawables[position]);

                TextView tab_text = view.findViewById(R.id.tab_text);
                // The title is hidden, so each tab shows only its icon even though titles are
                // passed to the adapter.
                tab_text.setVisibility(View.GONE);
                return view;
            }

            @Override
            public void onClick(int position) {
                // A click is only logged here.
                ALog.d(TAG, "onClick:"+position);
            }
        };

        mTabLayout.init(getSupportFragmentManager()).setFragmentTabLayoutAdapter(adapter).creat();
        if(isFirstEnter){
            // Uses request code 2; the success callback is empty, so a grant triggers nothing
            // further here.
            MyPermissionUtils.checkAndRequestMorePermissions(this, permissions, 2, new MyPermissionUtils.PermissionRequestSuccessCallBack() {
                @Override
                public void onHasPermission() {

                }
            });
        }
        isFirstEnter=false;

        // The key must match the one passed to unRegisterPlugin in onDestroy.
        ScanManager.getInstance().registerPlugin("AddDeviceScanPlugin", new AddDeviceScanPlugin(this));
        getAllDeviceByUsers();
    }

    /**
     * If every permission is granted, calls doAction with the code. After an earlier denial it
     * shows a toast and asks again with the same code. If the user chose not to be asked again, it
     * only shows the toast.
     */
    public void checkThePermisson(Context context, String[] permission, final int code, String permissionname){


        MyPermissionUtils.checkMorePermissions(context, permission, new MyPermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                //有权限
                doAction(code);
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... deniedPermissions) {
                ToastUtils.toast(context, getString(R.string.need_permission));
                MyPermissionUtils.requestMorePermissions(context, permission, code);
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... deniedPermissions) {
                ToastUtils.toast(context, getString(R.string.need_permission));
            }
        });


        // Runs whatever the check reports; each non-empty permission name is stored as both key
        // and value, and a null array skips this step.
        if(permission!=null){
            for (String p : permission) {
                if(!TextUtils.isEmpty(p)){
                    SharePreferenceManager.getInstance().setStringCache(p,p);
                }
            }
        }

    }


    /**
     * 获取所有的设备列表
     */
    private void getAllDeviceByUsers() {

        // The request is sent with no parameters.
        HashMap<String , Object> args=new HashMap<>();
        IOTHttpUtil.getInstance().postMapAsyn("/uc/listBindingByAccount", "1.0.8", args, new NetCall() {
            @Override
            public String success(String ret) {
                try {

                    // If parsing fails or yields no list, the exception is caught below and the
                    // device counts are not updated.
                    deviceInfoBeanList = JSON.parseArray(ret, DeviceInfoBean.class);
                    int allDevice=0;
                    //过滤VIRTUAL和VIRTUAL_SHADOW类型的设备
                    int onlineDevice=0;
                    // Example: items typed VIRTUAL, a real one with status 1, and a real one with
                    // status 0 give allDevice 2 and onlineDevice 1; type matching ignores case.
                    for (int i = 0; i < deviceInfoBeanList.size(); i++) {
                        if("VIRTUAL".equalsIgnoreCase(deviceInfoBeanList.get(i).getThingType()) || "VIRTUAL_SHADOW".equalsIgnoreCase(deviceInfoBeanList.get(i).getThingType())){
                            continue;
                        }
                        allDevice++;
                        // Only status 1 counts as online; any other value counts as offline.
                        if(deviceInfoBeanList.get(i).getStatus()==1){
                            onlineDevice++;
                        }
                    }
                    //更新设备数量
                    DeviceSource.getInstance().updateDeviceSize(allDevice,onlineDevice);



                }catch (Exception e){
                    e.printStackTrace();
                }
                // The raw response is returned whether or not parsing succeeded.
                return ret;
            }

            @Override
            public void failed(String error) {
                // Only the exact string "401" logs the user out; every other error is ignored.
                if(error!=null&&error.equals("401")){
                    logOut();
                }

            }
        });


    }


    /**
     * 退出登录
     */
    private void logOut() {
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                //需切回主线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(MainActivity.this, getResources().getString(R.string.main_login_error));
                        Intent intent = new Intent(MainActivity.this, StartActivity.class);
                        // If StartActivity is already in the task, the activities above it are
                        // cleared and that instance receives the intent instead of a new one being
                        // created.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        MainActivity.this.finish();

                        // Zero animation ids make the switch to StartActivity show no transition.
                        MainActivity.this.overridePendingTransition(0 ,0);
                    }
                });

            }

            // On a failed logout nothing happens and the user stays on this screen.
            @Override
            public void onLogoutFailed(int i, String s) {

            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScanManager.getInstance().unRegisterPlugin("AddDeviceScanPlugin");
    }
    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    private long exist=0;

    @Override
    public void onBackPressed() {

        long now=System.currentTimeMillis();
        // Example: a press at t shows the toast and stores t; the next press at t+1500 exits,
        // while one at t+2500 shows the toast again and stores the new time.
        if(now-exist>2000){
            ToastUtils.toast(this,getString(R.string.twopress));
            exist=now;
        }else {
            // Ends the whole process rather than just finishing this activity.
            System.exit(0);
        }


    }
}
