/*
 * Runs numbered commands for the core command dispatcher: platform login setup, logout, device
 * setting queries, image push, play cache reset, LAN device search, Wi-Fi provisioning and adding
 * or testing devices. Each command runs inside worked, which either returns a Result at once or
 * returns null and reports later through EventBus, often from a PlatformManager listener callback.
 * The type argument picks the reply channel: several commands refuse type 2 with code 20002, and
 * the search and Wi-Fi commands post events for type 1 but return a Result otherwise. Login and
 * server settings are shared through static fields and singletons such as PlayerClient,
 * WorkContext and StringCache, not held in this worker.
 */
package com.pellarel.player;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.btv.player.bean.AppContext;
import com.fenlenia.lsplat.btv.player.bean.DeviceNativeInfo;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.btv.player.bean.NvrChannelInfo;
import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.action.LoginHandle;
import com.fenlenia.lsplat.work.db.SQLiteHelper;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.LocalDevice;
import com.fenlenia.lsplat.work.mode.event.SearchDeviceResultEvent;
import com.fenlenia.lsplat.work.mode.event.WifiSettingResultEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.interf.LSCoreInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.bean.LoginResult;
import com.pellarel.player.utils.JniRequestUtils;
import com.player.action.PlayerManager;
import com.player.action.TakeCutVideo;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own, so every call works only on its arguments and on the shared
 * singletons and static fields it reads and writes.
 */
public class DeviceWorker implements LSCoreInterface.Worker {

    /**
     * Stores the fully qualified name of TakeCutVideo in the static AppContext field, so any code
     * that reads that field gets this class name as a string.
     */
    @Override
    public void init() {
        AppContext.BV_TAKE_PHOTO_CLASS = TakeCutVideo.class.getName();
    }

    /**
     * Handles one command and returns a Result only on the synchronous paths; where it returns
     * null, the outcome arrives as an EventBus post tagged with cmd, so callers must subscribe to
     * learn it. A command with no case breaks out of the switch and ends with null.
     */
    @Override
    public Result worked(int cmd, String param, int type) {
        switch (cmd){
            // Sets up the platform login. It settles the user name and the server address and
            // ports, starts the login check, and returns success before that check has finished.
            case 1003: {
                // Type 2 is refused with code 20002, so this command only runs when the caller
                // accepts an asynchronous reply; cases 1001-4004, 3021, 2054 and 2057 make the
                // same check.
                if (type == 2) {
                    return Result.getFastResult(20002, cmd);
                }
                String localIP = "";
                String userName = "";
                int platformPort = 0;
                int platformNoSslPort = 0;
                int needReturn = 0;
                // If param is not valid JSON, the exception is only logged and the defaults above
                // stay in force: an empty user name, zero ports and need_return 0.
                try {
                    JSONObject json = new JSONObject(param);
                    userName = json.optString("user_name");
                    localIP = json.optString("local_ip");
                    platformPort = json.optInt("port", 0);
                    platformNoSslPort = json.optInt("no_ssl_port",0);
                    needReturn = json.optInt("need_return");
                } catch ( JSONException e) {
                    e.printStackTrace();
                }
                // A zero or missing port in param does not overwrite the static port already
                // stored, so values from an earlier call survive.
                if (platformPort != 0) {
                    PlayerClient.platformPort = platformPort;
                }
                if (platformNoSslPort != 0) {
                    PlayerClient.platformNoSslPort = platformNoSslPort;
                }

                // A non-empty user name marks the client as logged in. An empty one does not reset
                // the login flag; only the name is cleared later.
                if (TextUtils.isEmpty(userName)) {
                    userName = "";
                } else {
                    PlayerClient.getInstance().setLogin(true);
                }
                if (!TextUtils.isEmpty(localIP) && ( PlayerClient.platformPort != 0 || PlayerClient.platformNoSslPort != 0) ) {
                    PlayerClient.reginPlatform = localIP;
                }else if (!TextUtils.isEmpty( PlayerClient.reginPlatform) && ( PlayerClient.platformPort != 0 || PlayerClient.platformNoSslPort != 0)){
                }else {
                    // The lookup runs with type 2 and is read only if it succeeded with a
                    // JSONObject. Ports are copied together with the IP, even when they are 0, but
                    // only when user_server_ip is non-empty.
                    Result resultP = BitdogInterface.getInstance().exec(2062, "", 2);
                    if (resultP != null) {
                        if (resultP.getExecResult() == 0) {
                            if (resultP.getObj() != null && resultP.getObj() instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) resultP.getObj();
                                localIP = jsonObject.optString("user_server_ip");
                                platformPort = jsonObject.optInt("user_server_port");
                                platformNoSslPort = jsonObject.optInt("tcp_user_server_port");
                                if (!TextUtils.isEmpty(localIP)) {
                                   PlayerClient.reginPlatform = localIP;
                                    PlayerClient.platformPort = platformPort;
                                    PlayerClient.platformNoSslPort = platformNoSslPort;
                                }
                            }
                        }
                    }
                }

                // The user name is stored on every path, and an empty name is stored as "", never
                // null.
                PlayerClient.getInstance().setUserName(userName);

                // need_return is copied into a local that does not change, so the anonymous
                // listener can capture it. Any nonzero value suppresses both sticky posts below.
                int channel = needReturn;
                // The listener runs when the platform login check finishes, after this method has
                // already returned 0 to its caller.
                PlatformManager.getInstance().checkLoginPlatform(new PlatformManager.LoginPlatformListener() {
                    @Override
                    public void loginSuccess() {
                        if (channel == 0) {
                            LoginHandle.getInstance().updateStatus(16);
                            // postSticky keeps the last result on the bus, so a subscriber that
                            // registers after the login finishes still receives code 0 for this
                            // cmd.
                            EventBus.getDefault().postSticky(Result.getFastResult(0, cmd));
                        }
                    }

                    @Override
                    public void loginError() {
                        if (channel == 0) {
                            LoginHandle.getInstance().updateStatus(32);
                            // The failure is also sticky, and LoginHandle is moved to status 32
                            // before the post, so a subscriber that reacts to 10012 sees the
                            // updated status.
                            EventBus.getDefault().postSticky(Result.getFastResult(10012, cmd));
                        }
                    }
                });
                return Result.getFastResult(0, cmd);
            }
            case 2027: {

                 // Command 2071 is skipped when CONTEXT_APP is 2. 2071 is one of the commands
                 // isMyCmd accepts, and its case here recreates the play cache.
                 if (WorkContext.CONTEXT_APP != 2) {
                       BitdogInterface.getInstance().exec(2071, "", 1);
                  }
                // Clears the saved user id, the account, the HTTP cookies, the login flag and the
                // user name before the logout event is posted, so subscribers that react to it
                // find the session already cleared.
                StringCache.getInstance().addCache("login_user_id", "");
                WorkContext.ACCOUNT = "";
                HttpHelper.getInstance().clearCookie();
                PlayerClient.getInstance().setLogin(false);
                PlayerClient.getInstance().setUserName("");
                BitdogInterface.getInstance().clearData();
                // Sent with type 1 after clearData, with a fixed record_status of 1 in the JSON
                // parameter.
                BitdogInterface.getInstance().exec(2009, "{\"record_status\":1}", 1);
                EventBus.getDefault().post(LoginResult.logout());
                LoginHandle.getInstance().exited();
                // Removes every notification this app has shown. getSystemService can return null,
                // hence the check.
                NotificationManager manager = (NotificationManager) BitdogInterface.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.cancelAll();
                }
                return Result.getFastResult(0, cmd);
            }
            // These four commands share one path: check the network, check the request JSON, then
            // send a device setting request. The reply is posted from the listener and the method
            // returns null.
            case 1001:
            case 1002:
            case 4003:
            case 4004: {
                if (type == 2) {
                    return Result.getFastResult(20002, cmd);
                }
                // The network counts as online only when an active network exists and reports
                // isAvailable. Otherwise 10013 is both posted and returned, so either kind of
                // caller sees it.
                ConnectivityManager cm = (ConnectivityManager) BitdogInterface.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean netisOnline = false;
                boolean network = cm != null && cm.getActiveNetworkInfo() != null &&
                        cm.getActiveNetworkInfo().isAvailable();
                if (network) {
                    netisOnline = true;
                }
                if (!netisOnline) {
                    EventBus.getDefault().post(Result.getFastResult(10013, cmd));
                    return Result.getFastResult(10013, cmd);
                }

                JSONObject deviceInfo;
                String user;
                String deviceId;
                try {
                    deviceInfo = new JSONObject(param);
                    user = deviceInfo.optString("dev_username");
                    deviceId = deviceInfo.optString("device_id");
                    // Both channel keys are added as 0 only when neither is present, and param is
                    // serialized again so the outgoing request carries them. Example:
                    // {"cmd":"c","device_id":"A"} becomes that object plus "channel_id":0 and
                    // "channel":0. If only one key is present, nothing is added.
                    if (!deviceInfo.has("channel_id") && !deviceInfo.has("channel") ) {
                        KLog.getInstance().e("nvrChannelInfo---channel_id-1--%s", deviceInfo.opt("channel_id")).print();
                        deviceInfo.put("channel_id", 0);
                        deviceInfo.put("channel",0);
                        param = deviceInfo.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                    return Result.getFastResult(10004, cmd);
                }
                // A request missing cmd, device_id, dev_username or dev_passwd is rejected with
                // 10004, which is posted and returned just like a parse failure.
                if (!checkParams(cmd, deviceInfo)) {
                    EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                    return Result.getFastResult(10004, cmd);
                }
                // Final copies of the device user and id, for the error callback, which needs them
                // for the 2074 query.
                final String userName = user;
                final String deviceId1 = deviceId;
                // Bit 0x100 of playMode sets the first argument. Example: playMode 0x101 gives
                // true and 0x001 gives false; a missing playMode reads as 0, so false.
                PlatformManager.getInstance().deviceSettingRequest((deviceInfo.optInt("playMode") & 0x100) != 0,
                        deviceInfo.optString("device_id"), param, new PlatformManager.DeviceSettingListener() {

                    // Commands 4003 and 4004 read channel info from the reply, the others read
                    // device info. Whichever is read, a not-allowed result posts 20006 with the
                    // localized no-permission text, and an allowed one posts 0 with the info
                    // object.
                    public void success(JniResponseBean bean) {
                        if (bean != null) {
                            if (cmd == 4003 || cmd == 4004) {
                                NvrChannelInfo nvrChannelInfo = bean.channelInfo();
                                KLog.getInstance().e("nvrChannelInfo------%s", nvrChannelInfo).print();
                                if (nvrChannelInfo != null) {
                                    if (!nvrChannelInfo.isAllow()) {
                                        try {
                                            String tip = BitdogInterface.getInstance().getApplicationContext().getString(R.string.no_permission_device);
                                            EventBus.getDefault().post(Result.getFastResult(20006, cmd).setObj(tip));
                                            return;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    EventBus.getDefault().post(Result.getFastResult(0, cmd).setObj(nvrChannelInfo));
                                    return;
                                }
                            } else {
                                DeviceNativeInfo deviceNativeInfo = bean.deviceInfo();
                                KLog.getInstance().e("deviceNativeInfo------%s", deviceNativeInfo).print();
                                if (deviceNativeInfo != null) {
                                    if (!deviceNativeInfo.isAllow() ) {
                                        try {
                                            String tip = BitdogInterface.getInstance().getApplicationContext().getString(R.string.no_permission_device);
                                            EventBus.getDefault().post(Result.getFastResult(20006, cmd).setObj(tip));
                                            return;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    EventBus.getDefault().post(Result.getFastResult(0, cmd).setObj(deviceNativeInfo));
                                    return;
                                }
                            }
                        }
                        // Reached when the reply bean is null or holds no info of the expected
                        // kind.
                        EventBus.getDefault().post(Result.getFastResult(20003, cmd));

                    }

                    @Override
                    public void error(int code) {
                        // For codes 402 and 701, a synchronous 2074 query asks about this device
                        // and local user. JSONObject.quote adds the surrounding quotes and
                        // escapes, so values containing quotes still form valid JSON.
                        if (code == 402 || code == 701) {
                            Result result = BitdogInterface.getInstance().exec(2074, String.format("{\"device_id\":%s,\"local_user\":%s}", JSONObject.quote(deviceId1), JSONObject.quote(userName)), 2);
                            if (result != null && result.getExecResult() == 0
                                    && result.getObj() != null && result.getObj() instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) result.getObj();
                                jsonObject = jsonObject.optJSONObject("data");
                                if (jsonObject != null) {
                                    // Only an explicit false in data.result sends 2073 with locale
                                    // "bind" and posts -14040. A true result, a missing field or a
                                    // failed query falls through to the generic post of the
                                    // original code.
                                    boolean isCurrentUser = jsonObject.optBoolean("result", false);
                                    if (!isCurrentUser) {
                                        BitdogInterface.getInstance().exec(2073, String.format("{\"device_id\":%s,\"locale\":\"bind\"}", JSONObject.quote(deviceId1)), 2);
                                        EventBus.getDefault().post(Result.getFastResult(-14040, cmd));
                                        return;
                                    }
                                }
                            }
                        }
                        // For 703 a short toast is queued through BitdogInterface.post, and the
                        // code is still posted below.
                        if (code == 703) {
                            BitdogInterface.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.no_permission_device, Toast.LENGTH_SHORT).show();
                                }
                            },3);
                        }
                        // 702 is reported to subscribers as 402, so they never see 702 from this
                        // path.
                        if (code == 702) {
                            code = 402;
                        }
                        EventBus.getDefault().post(Result.getFastResult(code, cmd));
                    }
                });
                // The device reply is delivered only on EventBus, so the direct return is null.
                return null;
            }
            // Sends the param JSON as an image push request for its device_id. Every outcome is
            // posted from the listener and the method returns null.
            case 3021: {
                if (type == 2) {
                    return Result.getFastResult(20002, cmd);
                }
                try {
                    JSONObject json = new JSONObject(param);
                    String deviceId = json.optString("device_id");
                    PlatformManager.getInstance().devicePushImageRequest(deviceId, param, new PlatformManager.DeviceSettingListener() {

                        // Reply mapping: a null bean gives 10001, response code 0 gives 0, 402
                        // gives 10016, and any other response code is posted unchanged.
                        public void success(JniResponseBean bean) {
                            if (bean == null) {
                                EventBus.getDefault().post(Result.getFastResult(10001, cmd));
                            } else if (bean.getResponseCode() == 0) {
                                EventBus.getDefault().post(Result.getFastResult(0, cmd));
                            } else if (bean.getResponseCode() == 402) {
                                EventBus.getDefault().post(Result.getFastResult(10016, cmd));
                            } else {
                                EventBus.getDefault().post(Result.getFastResult(bean.getResponseCode(), cmd));
                            }
                        }

                        @Override
                        public void error(int code) {
                            // Transport errors use the same mapping, with -1 taking the place of
                            // the null bean as 10001.
                            if (code == -1) {
                                EventBus.getDefault().post(Result.getFastResult(10001, cmd));
                            } else if (code == 402) {
                                EventBus.getDefault().post(Result.getFastResult(10016, cmd));
                            } else {
                                EventBus.getDefault().post(Result.getFastResult(code, cmd));
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
            // Recreates the play cache table first, then posts LoginResult.clearCache() so
            // listeners only act once the cache has been rebuilt. Nothing is returned to the
            // caller.
            case 2071: {
                SQLiteHelper. reCreatePlayCache();
                EventBus. getDefault().post(LoginResult.clearCache());
                return null;
            }
            // Searches the LAN for devices and blocks the calling thread while it does. Type 1
            // gets a SearchDeviceResultEvent on the bus; any other type gets a Result whose object
            // is that event.
            case 2055: {
                SearchDeviceResultEvent event = new SearchDeviceResultEvent();
                event.setCmd(cmd);
                WifiManager wifiManager = (WifiManager) BitdogInterface.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int state = wifiManager.getWifiState();
                // Wi-Fi must be enabled; otherwise the reply is 10006 and no search runs.
                if (state != WifiManager.WIFI_STATE_ENABLED) {
                    if (type == 1) {
                        event.setResultCode(10006);
                        EventBus.getDefault().post(event);
                    } else {
                        return Result.getFastResult(10006, cmd);
                    }
                    break;
                }
                // Clears the native list first, so devices found by an earlier search are not
                // reported again.
                NativeMediaPlayer.JniDeleteAllLocalDevices();
                List<LocalDevice> nativeDeviceList = null;
                // Polls up to 100 times with a 500 ms sleep before each read, about 50 seconds at
                // most, and stops at the first non-empty parse. An interrupt is only logged and
                // the loop goes on.
                for (int i = 0; i < 100; i++) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String deviceList = NativeMediaPlayer.JniGetLocalDevices();
                    KLog.getInstance().d("search device result :").pjson(deviceList).print();
                    nativeDeviceList = parseSearchDevice(deviceList);
                    if (nativeDeviceList != null && nativeDeviceList.size() > 0) {
                        break;
                    }
                }
                // Both a null result and an empty list count as nothing found, giving 20003.
                if (nativeDeviceList != null && nativeDeviceList.size() > 0) {
                    event.setLocalDevices(nativeDeviceList);
                    event.setResultCode(0);
                } else {
                    event.setResultCode(20003);
                }
                if (type == 1) {
                    EventBus.getDefault().post(event);
                } else {
                    return Result.getFastResult(event.getResultCode(), cmd).setObj(event);
                }
                // After posting for type 1 the switch ends, so the method returns null.
                break;
            }
            // Sends Wi-Fi credentials to nearby devices through the native link sender, then waits
            // for devices to show up in the native list. The reply channel follows the same type
            // rule as 2055.
            case 2056: {
                WifiSettingResultEvent event = new WifiSettingResultEvent();
                event.setCmd(cmd);
                // An empty param gives 10004, before Wi-Fi state is checked.
                if (TextUtils.isEmpty(param)) {
                    if (type == 1) {
                        event.setResultCode(10004);
                        EventBus.getDefault().post(event);
                    } else {
                        return Result.getFastResult(10004, cmd);
                    }
                    break;
                }
                WifiManager wifiManager = (WifiManager) BitdogInterface.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int state = wifiManager.getWifiState();
                if (state != WifiManager.WIFI_STATE_ENABLED) {
                    if (type == 1) {
                        event.setResultCode(10006);
                        EventBus.getDefault().post(event);
                    } else {
                        return Result.getFastResult(10006, cmd);
                    }
                    break;
                }
                try {
                    JSONObject wifiContent = new JSONObject(param);
                    // account is required. password may be absent, in which case optString gives
                    // "" and that is what gets sent.
                    if (!wifiContent.has("account")) {
                        if (type == 1) {
                            event.setResultCode(10004);
                            EventBus.getDefault().post(event);
                        } else {
                            return Result.getFastResult(10004, cmd);
                        }
                        break;
                    }
                    String SSID = wifiContent.optString("account");
                    String password = wifiContent.optString("password");
                    // The encryption type is taken from the saved network whose SSID matches. The
                    // platform stores SSIDs in double quotes, so the name is wrapped before
                    // comparing. With no match it stays OPEN.
                    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                    String encodeType = "OPEN";
                    if (list != null) {
                        for (WifiConfiguration wc : list) {
                            if (wc != null && ("\"" + SSID + "\"").equals(wc.SSID)) {
                                // Indexes 1, 2 and 3 are the platform KeyMgmt values WPA_PSK,
                                // WPA_EAP and IEEE8021X. Later checks overwrite earlier ones, and
                                // so does a later matching entry. Example: a saved network with
                                // only WPA_PSK set and no WEP key gives "WPA-PSK"; the same
                                // network with wepKeys[0] set gives "WEP".
                                if (wc.allowedKeyManagement.get(1)) {
                                    encodeType = "WPA-PSK";
                                }
                                if (wc.allowedKeyManagement.get(2) || wc.allowedKeyManagement.get(3)) {
                                    encodeType = "WPA2-PSK";
                                }
                                if (wc.wepKeys[0] != null) {
                                    encodeType = "WEP";
                                }
                            }
                        }
                    }
                    // The native list is cleared before sending starts, so only devices that
                    // appear during this session are collected.
                    NativeMediaPlayer.JniDeleteAllLocalDevices();
                    NativeMediaPlayer.JniWifiLinkSendOpen(SSID, password, encodeType);
                    NativeMediaPlayer.JniWifiLinkSendStart();
                    List<LocalDevice> nativeDeviceList = null;
                    // Uses the same polling as 2055: up to 100 reads 500 ms apart, stopping at the
                    // first non-empty list.
                    for (int i = 0; i < 100; i++) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        String deviceList = NativeMediaPlayer.JniGetLocalDevices();
                        nativeDeviceList = parseSearchDevice(deviceList);
                        if (nativeDeviceList != null && nativeDeviceList.size() > 0) {
                            break;
                        }
                    }
                    if (nativeDeviceList != null && nativeDeviceList.size() > 0) {
                        // Only the device ids are kept in the event, in the order the native list
                        // returned them.
                        List<String> deviceIdList = new ArrayList<>();
                        for (LocalDevice device : nativeDeviceList) {
                            deviceIdList.add(device.getDeviceId());
                        }
                        event.setDeviceIds(deviceIdList);
                        event.setResultCode(0);
                    } else {
                        event.setResultCode(20003);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    event.setResultCode(10004);
                } finally {
                    NativeMediaPlayer.JniWifiLinkSendStop();
                    NativeMediaPlayer.JniWifiLinkSendClose();
                }
                if (type == 1) {
                    EventBus.getDefault().post(event);
                } else {
                    return Result.getFastResult(event.getResultCode(), cmd).setObj(event);
                }
                break;
            }
            // Sends Wi-Fi station settings to one device as a device setting request. Every
            // outcome is posted on EventBus and the caller gets null.
            case 2057: {
                if (type == 2) {
                    return Result.getFastResult(20002, cmd);
                }
                if (TextUtils.isEmpty(param)) {
                    EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                    return null;
                }
                WifiManager wifiManager = ( WifiManager) BitdogInterface.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int wifiState = wifiManager.getWifiState();
                if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
                    EventBus.getDefault().post(Result.getFastResult(10006, cmd));
                    return null;
                }
                String account;
                String password;
                String devId;
                String nvrIp;
                int nvrPort;
                String nvrUser;
                String nvrPwd;
                try {
                    JSONObject jsonParam = new JSONObject(param);
                    // account, device_id, ip and port must all be present as keys, and device_id
                    // and ip must also be non-empty. A missing password or device credentials are
                    // allowed.
                    if (!jsonParam.has("account") || !jsonParam.has("device_id") || !jsonParam.has("ip") || !jsonParam.has("port")) {
                        EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                        return null;
                    }
                    account = jsonParam.optString("account");
                    password = jsonParam.optString("password");
                    devId = jsonParam.optString("device_id");
                    nvrIp = jsonParam.optString("ip");
                    nvrPort = jsonParam.optInt("port");
                    nvrUser = jsonParam.optString("dev_user");
                    nvrPwd = jsonParam.optString("dev_pwd");
                    if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(nvrIp)) {
                        EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                        return null;
                    }
                    // Empty device credentials fall back to "admin" for both user and password.
                    if (TextUtils.isEmpty(nvrUser)) {
                        nvrUser = "admin";
                    }
                    if (TextUtils.isEmpty(nvrPwd)) {
                        nvrPwd = "admin";
                    }
                    // Detects encryption just as 2056 does, using the named KeyMgmt constants
                    // instead of raw indexes: WPA_PSK, then WPA_EAP or IEEE8021X, then a WEP key,
                    // each overwriting the one before.
                    String encodeType = "OPEN";
                    List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
                    if (configurations != null) {
                        for (WifiConfiguration wifiConfiguration : configurations) {
                            if (wifiConfiguration != null && ("\"" + account + "\"").equals(wifiConfiguration.SSID)) {
                                encodeType = wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) ? "WPA-PSK" : encodeType;
                                if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                                    encodeType = "WPA2-PSK";
                                }
                                if (wifiConfiguration.wepKeys[0] != null) {
                                    encodeType = "WEP";
                                }
                            }
                        }
                    }
                    // Builds a cmd_set_param request fixed to channel 0. The SSID, password and
                    // encryption type are packed by JniRequestUtils.getPostNameParma into the
                    // single staWifiInfo field.
                    JSONObject wifiPostParam = new JSONObject();
                    try {
                        wifiPostParam.put("cmd", "cmd_set_param");
                        wifiPostParam.put("dev_local_ip", nvrIp);
                        wifiPostParam.put("dev_local_port", nvrPort);
                        wifiPostParam.put("device_id", devId);
                        wifiPostParam.put("dev_username", nvrUser);
                        wifiPostParam.put("dev_passwd", nvrPwd);
                        wifiPostParam.put("channel_id", 0);
                        wifiPostParam.put("channel", 0);
                        Map<String, Object> properties = new HashMap<>();
                        properties.put("ssid", account);
                        properties.put("password", password);
                        properties.put("encodeType", encodeType);
                        wifiPostParam.put("staWifiInfo",JniRequestUtils.getPostNameParma(properties));
                        PlatformManager.getInstance().deviceSettingRequest(true, devId, wifiPostParam.toString(), new PlatformManager.DeviceSettingListener() {
                            @Override
                            public void success(JniResponseBean bean) {
                                // Replies use the same mapping as 3021: null bean 10001, 0
                                // success, 402 10016, others passed through.
                                if (bean == null) {
                                    EventBus.getDefault().post(Result.getFastResult(10001, cmd));
                                } else if (bean.getResponseCode() == 0) {
                                    EventBus.getDefault().post(Result.getFastResult(0, cmd));
                                } else if (bean.getResponseCode() == 402) {
                                    EventBus.getDefault().post(Result.getFastResult(10016, cmd));
                                } else {
                                    EventBus.getDefault().post(Result.getFastResult(bean.getResponseCode(), cmd));
                                }
                            }

                            @Override
                            public void error(int code) {
                                if (code == -1) {
                                    EventBus.getDefault().post(Result.getFastResult(10001, cmd));
                                } else if (code == 402) {
                                    EventBus.getDefault().post(Result.getFastResult(10016, cmd));
                                } else {
                                    EventBus.getDefault().post(Result.getFastResult(code, cmd));
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                    return null;
                }
                break;
            }
            // Adds or tests a device. It can first look the device up on the platform, then builds
            // a stream request, tests the device, and can save it to the local database. All
            // outcomes are posted on EventBus.
            case 2054: {
                if (type == 2) {
                    return Result.getFastResult(20002, cmd);
                }
                // An empty param is refused only for type 1. For other types the empty string
                // fails to parse and the catch below posts 10001.
                if (TextUtils.isEmpty(param) && type == 1) {
                    EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                    return null;
                }
                String devId = null;
                String user;
                String pwd;
                String nvrName;
                int netType;
                EqupInfo equipInfo = null;
                try {
                    // The locals go by the JSON fields they hold: nvrName holds "ip", netType
                    // holds "port", save holds "locale" and isSave holds "save". Defaults are
                    // locale 0, save 2 and valid 1 when a key is absent.
                    JSONObject json = new JSONObject(param);
                    devId = json.optString("device_id");
                    user = json.optString("account");
                    pwd = json.optString("password");
                    nvrName = json.optString("ip");
                    netType = json.optInt("port");
                    int save;
                    if (json.has("locale")) {
                        save = json.optInt("locale");
                    } else {
                        save = 0;
                    }

                    int isSave;
                    if (json.has("save")) {
                        isSave = json.optInt("save");
                    } else {
                        isSave = 2;
                    }

                    int valid;
                    if (json.has("valid")) {
                        valid = json.optInt("valid");
                    } else {
                        valid = 1;
                    }

                    String devName = "";
                    if (json.has("dev_name")) {
                        devName = json.optString("dev_name");
                    }
                    if (TextUtils.isEmpty(devId) && type == 1) {
                        EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                        return null;
                    }
                    // With locale 0, a synchronous 2039 call sends the device id, credentials,
                    // name and valid flag, always with save 2. A JSONObject reply yields an
                    // EqupInfo built from its data object, and an offline device is refused with
                    // 10015 for type 1.
                    if (save == 0) {
                        Result result = BitdogInterface.getInstance().exec(2039, String.format("{\"device_id\":%s,\"save\":2,\"account\":%s,\"password\":%s,\"dev_name\":%s,\"valid\":%d}"
                                , JSONObject.quote(devId), JSONObject.quote(user), JSONObject.quote(pwd), JSONObject.quote(devName), valid), 2);
                        if (result != null) {
                            if (result.getExecResult() == 0) {
                                JSONObject jsonObject;
                                if (result.getObj() != null && result.getObj() instanceof JSONObject) {
                                    jsonObject = (JSONObject) result.getObj();
                                    if (jsonObject != null) {
                                        equipInfo = EqupInfo.parse(jsonObject.optJSONObject("data"));
                                    } else {
                                        equipInfo = null;
                                    }
                                    if (equipInfo != null) {
                                        if (!equipInfo.isOnLine() && type == 1) {
                                            EventBus.getDefault().post(Result.getFastResult(10015, cmd));
                                            return null;
                                        }
                                    }
                                }

                            } else if (type == 1) {
                                EventBus.getDefault().post(Result.getFastResult(2001, cmd).setObj(result.getObj()));
                                return null;
                            }
                        }
                    }

                    JSONObject deviceInfo = new JSONObject();
                    // The request body depends on CONTEXT_APP. When it is 2, the body is a live
                    // play command for channel 0 with stream type -1 and the smart_play flag;
                    // otherwise it is a stream info query on channel 0.
                    if (WorkContext.CONTEXT_APP == 2) {
                        deviceInfo.put("cmd", "cmd_play_live_video");
                        deviceInfo.put("device_id", devId);
                        deviceInfo.put("smart_play", PlayerManager.smartDevice);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(0);
                        deviceInfo.put("channels", jsonArray);
                        deviceInfo.put("dev_username", user);
                        deviceInfo.put("dev_passwd", pwd);
                        JSONArray streamTypeArray = new JSONArray();
                        streamTypeArray.put(-1);
                        deviceInfo.put("stream_type", streamTypeArray);
                    } else {
                        deviceInfo.put("cmd", "cmd_get_stream_info");
                        deviceInfo.put("device_id", devId);
                        deviceInfo.put("channel_id", 0);
                        deviceInfo.put("dev_username", user);
                        deviceInfo.put("dev_passwd", pwd);
                    }

                    // The local ip and port are added only when locale is nonzero. With locale 0
                    // the request carries no local address and relies on the platform lookup
                    // above.
                    if (save == 0) {
                    } else {
                        deviceInfo.put("dev_local_ip", nvrName);
                        deviceInfo.put("dev_local_port", netType);
                    }

                    // The device is stored only when the save field is 0 or 1; the default 2 means
                    // test without saving. Example: {"device_id":"A","locale":1,"save":1} skips
                    // the 2039 lookup, so EqupInfo is null while saving is asked for, and 10001 is
                    // posted.
                    boolean canSave = false;
                    if (isSave == 0 || isSave == 1) {
                        canSave = true;
                    }
                    if (equipInfo == null && canSave) {
                        EventBus.getDefault().post(Result.getFastResult(10001, cmd).setObj(null));
                        return null;
                    }
                    // The caller's credentials, and dev_name when non-empty, are written into the
                    // record before it is saved or posted.
                    if (equipInfo != null) {
                        if (!TextUtils.isEmpty(devName)) {
                            equipInfo. setDeviceName(devName);
                        }
                        equipInfo. setLocalUser(user);
                        equipInfo.setLocalPwd(pwd);
                    }
                    final boolean saveData = canSave;
                    final EqupInfo device = equipInfo;
                    // The last argument is true when locale is nonzero, the same case in which the
                    // local address was added to the request.
                    PlatformManager.getInstance().testDeviceStatus(devId, deviceInfo.toString(), save != 0, new PlatformManager.DeviceSettingListener() {

                        public void success(JniResponseBean bean) {
                            // Codes 402, 701 and 702 in a reply are all posted as 10016, and
                            // nothing is saved. Any other reply counts as success: the device is
                            // saved when asked for and posted with code 0, and that device may be
                            // null when saving was not asked for.
                            if (bean != null && (bean.getResponseCode() == 402 || bean.getResponseCode() == 701 || bean.getResponseCode() == 702)) {
                                EventBus.getDefault().post(Result.getFastResult(10016, cmd));
                                return;
                            }
                            if (saveData) {
                                DBAction.getInstance().insertSNPlayerDevice(device);
                            }
                            EventBus.getDefault().post(Result.getFastResult(0, cmd).setObj(device));
                        }

                        @Override
                        public void error(int code) {
                            // Errors use the same three codes for 10016. Every other error posts
                            // 10001 with the device record.
                            if (code == 402 || code == 701 || code == 702) {
                                EventBus.getDefault().post(Result.getFastResult(10016, cmd));
                            } else {
                                EventBus.getDefault().post(Result.getFastResult(10001, cmd).setObj(device));
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(Result.getFastResult(10001, cmd).setObj(equipInfo));
                }
                break;
            }
        }
        // Reached by every case that ends with break, and by commands with no case.
        return null;
    }


    /**
     * Expects an object with a "devices" array and parses each entry with LocalDevice.parse. Null
     * or empty input gives null. A parse error is logged and the entries read so far are kept, so
     * the result may be empty or partial; callers treat null and empty alike as nothing found.
     */
    private List<LocalDevice> parseSearchDevice(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JSONArray deviceList;
        List<LocalDevice> searchList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            deviceList = jsonObject.getJSONArray("devices");
            for (int i = 0; i < deviceList.length(); i++) {
                LocalDevice nativeDevice = new LocalDevice();
                nativeDevice = LocalDevice. parse(deviceList.getJSONObject(i));
                searchList.add(nativeDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchList;
    }

    /**
     * Checks only that the keys cmd, device_id, dev_username and dev_passwd are present. Their
     * values are not checked, so empty strings pass.
     */
    private boolean checkParams(int cmd, JSONObject obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.has("cmd")) {
            return false;
        }
        if (!obj.has("device_id")) {
            return false;
        }
        if (!obj.has("dev_username")) {
            return false;
        }
        if (!obj.has("dev_passwd")) {
            return false;
        }
        return true;
    }


    /**
     * Accepts 1001-1003 and 2054-2057 inclusive, plus 2027, 2071, 3021, 4003 and 4004. Each of
     * these has a case in worked, and a new command has to be added both here and there.
     */
    @Override
    public boolean isMyCmd(int cmd) {
        if (cmd >= 1001 && cmd <= 1003 ) {
            return true;
        }
        if (cmd == 2027 ) {
            return true;
        }
        if (cmd >= 2054 && cmd <= 2057) {
            return true;
        }
        if (cmd == 4003) {
            return true;
        }
        if (cmd == 3021) {
            return true;
        }
        if (cmd == 4004) {
            return true;
        }
        return cmd == 2071;
    }
}
