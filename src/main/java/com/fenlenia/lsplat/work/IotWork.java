/*
 * Runs the account's IoT commands, the numbers 2075 to 2097, by turning each command's JSON data
 * into a parameter map and sending it through the shared HttpRequest helper, either with
 * commonRequest or with iotHttpRequest. Some commands chain to others through
 * BitdogInterface.exec. Command 2079 pages through every binding, groups channel entries under
 * their gateways and stores the list in the shared "iot_dev_id" slot. Command 2081 and
 * parseCloudDeviceFromIotDevice read that slot, or run 2079 to fill it. Command 2081 calls 2082,
 * which calls 2083 for pictures. A result is returned, or posted on the EventBus when ret is 1,
 * and some branches then return null.
 */
package com.fenlenia.lsplat.work;

import android.content.Intent;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.ilop.herospeed.HSApplication;
import com.common.apptools.log.KLog;
import com.google.gson.reflect.TypeToken;
import com.fenlenia.lsplat.work.mode.ChannelInfoEntity;
import com.fenlenia.lsplat.work.mode.CloudDeviceBean;
import com.fenlenia.lsplat.work.mode.IotDevice;
import com.fenlenia.lsplat.work.mode.IotDeviceChannel;
import com.fenlenia.lsplat.work.mode.IotEventMsgInfo;
import com.fenlenia.lsplat.work.mode.OrderItem;
import com.fenlenia.lsplat.work.mode.OwnIotDevice;
import com.fenlenia.lsplat.work.mode.ShareDeviceUserBean;
import com.fenlenia.lsplat.work.mode.event.OrderItemEvent;
import com.fenlenia.lsplat.work.mode.event.PayResultEvent;
import com.fenlenia.lsplat.work.net.HttpRequest;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.interf.LSCoreInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only instance state is the HttpRequest helper. Device data shared between commands is kept
 * in BitdogInterface's data store, so work done by one call, such as the 2079 listing, is seen by
 * later calls.
 */
public class IotWork implements LSCoreInterface.Worker {

    /**
     * Every request in this worker goes through this one helper, including the requests of nested
     * commands that are routed back here through BitdogInterface.exec.
     */
    private HttpRequest httpRequest = new HttpRequest();
    /**
     * Binds a device in time-window mode with two requests. The first fetches the first page of
     * the account's homes and takes a home id. The second sends productKey (filled from iotId) and
     * deviceName, plus that home id when one was found. The home query uses ret 2 and the bind
     * uses ret 1 whatever the caller's ret is. The bind Result is returned unchanged.
     */
    private Result bindByTime(String iotId, String deviceName, int cmd) {
        Map<String, Object> param = new HashMap<>();

        param.put("pageNo", 1);
        param.put("pageSize", 20);
        KLog.getInstance().d("debug bindByTime query homeId start").print();
        // Asks for page 1 with up to 20 homes; only the first entry is ever used, so a page size
        // of 1 would give the same home id.
        Result retClient = httpRequest.iotHttpRequest(param, "", "/living/home/query", "1.1.0", cmd , 2);

        // Stays empty when the query fails or returns no usable data, and the bind below then goes
        // ahead without a home id.
        String homeId = "";
        if(retClient != null && retClient.getExecResult() == 0 && retClient.getObj() !=null){
            JSONObject json = null;
            // The payload may come back already parsed or as text. A text payload that is not
            // valid JSON is ignored, which leaves json null and the home id empty.
            if(retClient.getObj() instanceof JSONObject){
                json = (JSONObject) retClient.getObj();
            }else if(retClient.getObj() instanceof String){
                try {
                    json = new JSONObject((String) retClient.getObj());
                } catch (JSONException e) {
                }
            }

            if(json != null){
                JSONArray items = json.optJSONArray("data");
                // optJSONArray returns null when "data" is missing, so items is checked here.
                if(items != null && items.length() > 0 && items.optJSONObject(0 )!= null){
                    // The first home wins. For example, data [{"homeId":"h1"},{"homeId":"h2"}]
                    // gives "h1". A first entry without the key gives "" from optString.
                    homeId = items.optJSONObject(0).optString("homeId");
                }
            }
        }

        KLog.getInstance().d("debug bindByTime query homeId = %s", homeId).print();

        Map<String, Object> paramBind = new HashMap<>();
        paramBind.put("productKey", iotId);
        paramBind.put("deviceName", deviceName);
        // The key is left out, rather than sent empty, when no home was found.
        if(!TextUtils.isEmpty(homeId)) {
            paramBind.put("homeId", homeId);
        }
        // Only this time-window path caches the home id, and it caches it even when it is empty;
        // the token path below does not touch the cache.
        StringCache.getInstance().addCache("homeId", homeId);
        // The bind request uses ret 1, so any effect that value has in HttpRequest applies here
        // even when the command itself was run with ret 2.
        return httpRequest.iotHttpRequest(paramBind, "", "/awss/time/window/user/bind", "1.0.8", cmd , 1);
    }

    /**
     * Binds with a token found by local discovery. The home lookup is the same as in bindByTime,
     * without the logging and without the caching. Then productKey, deviceName, token and any home
     * id go to the token-bind request with ret 1.
     */
    private Result bindByToken(String iotId, String deviceName, String token, int cmd) {

        Map<String, Object> param = new HashMap<>();
        param.put("pageNo", 1);
        param.put("pageSize", 20);
        // Same home query as in bindByTime: page 1, 20 per page, ret 2, and a failed query falls
        // back to an empty home id.
        Result retClient = httpRequest.iotHttpRequest(param, "", "/living/home/query", "1.1.0", cmd , 2);

        String homeId = "";
        if(retClient != null && retClient.getExecResult() == 0 && retClient.getObj() !=null){
            JSONObject json = null;
            if(retClient.getObj() instanceof JSONObject){
                json = (JSONObject) retClient.getObj();
            }else if(retClient.getObj() instanceof String){
                try {
                    json = new JSONObject((String) retClient.getObj());
                } catch (JSONException e) {
                }
            }

            if(json != null){
                JSONArray items = json.optJSONArray("data");
                if(items != null && items.length() > 0 && items.optJSONObject(0 )!= null){
                    homeId = items.optJSONObject(0).optString("homeId");
                }
            }
        }

        // The token is sent as given; the caller only reaches this method with a non-empty token
        // from searchIotLocalDevice.
        Map<String, Object> paramToken = new HashMap<>();
        paramToken.put("productKey", iotId);
        paramToken.put("deviceName", deviceName);
        paramToken.put("token", token);
        if(!TextUtils.isEmpty(homeId)) {
            paramToken.put("homeId", homeId);
        }
        return httpRequest.iotHttpRequest(paramToken, "", "/awss/token/user/bind", "1.0.8", cmd, 1);
    }

    /**
     * The value is in minutes, because the await below passes TimeUnit.MINUTES, so a search blocks
     * for at most two minutes.
     */
    private static final long SEARCH_TIME_OUT = 2;

    /**
     * Blocks the calling thread until a device with exactly this deviceName is reported by local
     * discovery, or until the timeout. It returns that device's token, or "" on timeout, on an
     * empty name, or when the matching device carried an empty token. Discovery is stopped on
     * every exit from the wait.
     */
    private String searchIotLocalDevice(final String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return "";
        }
        long start = System.currentTimeMillis();

        // A count of one lets the first match release the wait. Later matches count down a latch
        // already at zero, which does nothing, but they still overwrite the token.
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array, because the anonymous listener may only capture effectively final
        // locals yet has to hand a value back.
        final String[] token = {""};

        // 设置要搜索的发现类型，这里使用全部类型
        EnumSet<DiscoveryType> discoveryTypes = EnumSet.allOf(DiscoveryType.class);

        // 设置发现监听器，用于接收发现设备结果
        IDeviceDiscoveryListener deviceDiscoveryListener = new IDeviceDiscoveryListener() {
            @Override
            public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> devices) {
                if (devices != null) {
                    for (DeviceInfo deviceInfo : devices) {
                        // The match compares the device name exactly. deviceName is known to be
                        // non-empty here, so equals is called on a real string.
                        if (deviceInfo != null && deviceName.equals(deviceInfo.deviceName)) {
                            token[0] = deviceInfo.token;
                            latch.countDown();
                        }
                    }}
            }
        };

        // 开始发现设备
        LocalDeviceMgr.getInstance().startDiscovery(BitdogInterface.getInstance().getApplicationContext(), discoveryTypes, null, deviceDiscoveryListener);

        try{
            // The boolean that tells a match from a timeout is not read; after a timeout token[0]
            // is simply still "".
            latch.await(SEARCH_TIME_OUT, TimeUnit.MINUTES);
        } catch (InterruptedException exception){
            // On interruption the stack trace is printed, the finally block still stops discovery,
            // and whatever token was captured so far is returned.
            exception.printStackTrace();
        } finally {
            // 停止发现设备
            LocalDeviceMgr.getInstance().stopDiscovery();
        }

        return token[0];
    }




    /**
     * The worker needs no setup; the HttpRequest field is built when the instance is created.
     */
    @Override
    public void init() {
    }

    @Override
    public boolean isMyCmd(int cmd) {
        // Both ends are inclusive. For example, 2075 and 2097 are accepted, and 2074 and 2098 are
        // not. The nested exec calls for 2079, 2080, 2082 and 2083 fall inside this range.
        return cmd >= 2075 && cmd <= 2097;
    }

    /**
     * Dispatches on cmd. ret is passed on to most requests, and in several branches a value of 1
     * also posts the result on the EventBus. Some branches then return null instead of the posted
     * result. The 2087 branch, and a cmd with no branch, also end in null, so callers must accept
     * a null Result.
     */
    @Override
    public Result worked(int cmd, String data, int ret) {

        // Like the other commonRequest branches, the map holds key names with empty values, and
        // the raw data string is passed alongside. How the two are combined is left to
        // HttpRequest.
        if(cmd == 2097){
            Map<String, Object> param = new HashMap<>();
            param.put("device_id", "");
            return httpRequest.commonRequest(param, data,"https://api.vendor-portal.example/common/usual/check-device-need-verify", cmd, ret , true);
        }else if(cmd == 2096){
            Map<String, Object> param = new HashMap<>();
            param.put("device_id", "");
            param.put("cate_id", "");
            return httpRequest.commonRequest(param, data,"https://api.vendor-portal.example/bitvision/device/add-bind-device-record", cmd, ret , true);
        }else if(cmd == 2095){
            // Local token binding. It parses productKey and deviceName, searches the LAN for up to
            // two minutes, and binds with the token when one is found. With no token it gives fast
            // result 20007, which is posted first when ret is 1.
            try {
                JSONObject json = new JSONObject(data);
                String iotId = json.optString("productKey");
                String deviceName = json.optString("deviceName");
                // An empty or missing deviceName makes searchIotLocalDevice return "" at once, so
                // the 20007 path is taken without any discovery.
                String token = searchIotLocalDevice(deviceName);

                if(TextUtils.isEmpty(token)){
                    if(ret == 1) {
                        EventBus.getDefault().post(Result.getFastResult(20007, cmd));
                    }
                    return Result.getFastResult(20007, cmd);
                } else {
                    return bindByToken(iotId, deviceName, token, cmd);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(ret == 1){
                    EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                }
                return Result.getFastResult(10004, cmd);
            }
        }
        else if(cmd == 2094){
            // Time-window binding. It only needs productKey and deviceName from data, and a parse
            // failure is handled as in 2095.
            try {
                JSONObject json = new JSONObject(data);
                String iotId = json.optString("productKey");
                String deviceName = json.optString("deviceName");
                return bindByTime(iotId, deviceName, cmd);
            } catch (JSONException e) {
                e.printStackTrace();
                if(ret == 1){
                    EventBus.getDefault().post(Result.getFastResult(10004, cmd));
                }
                return Result.getFastResult(10004, cmd);
            }
        }else if(cmd == 2093){
            // Nickname change. The request result is handed through refreshDeviceLists, so the
            // list refresh runs whether the rename succeeded or failed.
            Map<String, Object> param = new HashMap<>();
            param.put("iot_id", "");
            param.put("nickname", "");
            // The name is set last when a device is bound: the account's device lists take the
            // device (or its new name) now.
            return refreshDeviceLists(httpRequest.commonRequest(param, data,"https://api.vendor-portal.example/bitvision/device/set-device-nickname", cmd, ret , true));
        }else if(cmd == 2075){
            // Sets the account's country; only the "country" key is named in the map.
            Map<String, Object> param = new HashMap<>();
            param.put("country", "");
            return httpRequest.commonRequest(param, data,"https://api.vendor-portal.example/bitvision/user/set-user-country", cmd, ret , true);
        }else if(cmd == 2076){
            // Binds a user to a device. This is the only call here that passes a trailing false to
            // commonRequest, and unlike 2093 it does not trigger a list refresh.
            Map<String, Object> param = new HashMap<>();
            param.put("device_id", "");
            param.put("device_user", "");
            param.put("device_pwd", "");
            param.put("cate_id", "");
            param.put("verify", "");
            return httpRequest.commonRequest(param, data,"https://api.vendor-portal.example/bitvision/device/bind-user-and-device", cmd, ret , true, false);
        }else if(cmd == 2077){
            // Unbinds a device by one of three routes. Data without iot_id uses the device_id
            // route. Data with iot_id and an is_ipc other than 2, including a missing is_ipc (read
            // as 0), unbinds that id once. Only is_ipc equal to 2 first unbinds each IoT channel
            // of the matching device and then the device itself.
            try {
                JSONObject json = new JSONObject(data);
                boolean isIoT = false ,isGW = false;
                String objId = "";
                // iot_id takes precedence; device_id is read only when iot_id is absent, and objId
                // stays "" when neither key is present.
                if(json.has("iot_id")){
                    isIoT = true;
                    objId = json.optString("iot_id");
                    isGW = json.optInt("is_ipc",0) != 2;
                }else if(json.has("device_id")){
                    objId = json.optString("device_id");
                }

                Map<String, Object> param = new HashMap<>();
                // This route takes the device_id from data through commonRequest and refreshes the
                // lists afterwards, whatever the result.
                if(!isIoT){
                    param.put("device_id", "");
                    return refreshDeviceLists(httpRequest.commonRequest(param, data,"https://api.vendor-portal.example/bitvision/device/break-device", cmd, ret , true));
                }else if(isGW){
                    param.put("iotId", objId);
                    return refreshDeviceLists(httpRequest.iotHttpRequest(param, data, "/uc/unbindAccountAndDev", "1.0.8", cmd, ret));
                } else {
                    // Prepared as the failure result (10012) and returned only if at least one
                    // channel unbind fails.
                    Result result = Result.getFastResult(10012, cmd);
                    boolean hasError = false;
                    List<IotDevice> iotDevices = new ArrayList<>();
                    // The cached list is copied first, so the loop runs over a separate list even
                    // if the shared slot is replaced during the requests.
                    List<IotDevice> iotDevs = (List<IotDevice>) BitdogInterface.getInstance().getData("iot_dev_id");
                    if(null != iotDevs){
                        iotDevices.addAll(iotDevs);
                    }
                    for (IotDevice device : iotDevices){
                        // Only a non-IPC device whose id equals objId and that has channels is
                        // handled. getIotId() is called on every cached device, so the loop relies
                        // on each having an id.
                        if(device.getIotId().equals(objId) && !device.isIPC() && device.getInfoEntitys() != null){
                            for(ChannelInfoEntity channel : device.getInfoEntitys()){
                                if(channel.isIotDevice()){
                                    IotDeviceChannel iotDeviceChannel = (IotDeviceChannel) channel;
                                    param.put("iotId", iotDeviceChannel.getIotId());
                                    // Each IoT channel is unbound on its own, reusing the same map
                                    // with iotId overwritten. When several channels fail, the
                                    // payload of the last failure ends up in result.
                                    Result retClient = httpRequest.iotHttpRequest(param, data, "/uc/unbindAccountAndDev", "1.0.8", cmd, ret);
                                    // A null channel result is not counted as an error, and
                                    // neither is a success.
                                    if(retClient != null && retClient.getExecResult() != 0){
                                        hasError = true;
                                        result.setObj(retClient.getObj());
                                    }
                                }
                            }
                        }
                    }

                    // The device itself is unbound, and the lists refreshed, only when no channel
                    // failed; that includes devices with no matching channels. Otherwise the 10012
                    // result is returned without a refresh.
                    if(!hasError){
                        param.put("iotId", objId);
                        return refreshDeviceLists(httpRequest.iotHttpRequest(param, data, "/uc/unbindAccountAndDev", "1.0.8", cmd, ret));
                    } else {
                        if(ret == 1){
                            EventBus.getDefault().post(result);
                        }
                        return result;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if(cmd == 2078){
            // Records a share for the device_id taken through commonRequest.
            Map<String, Object> param = new HashMap<>();
            param.put("device_id", "");
            return httpRequest.commonRequest(param, data,"https://api.vendor-portal.example/bitvision/device/set-share-device-record", cmd, ret , true);
        }else if(cmd == 2079){
            // Builds the whole binding list from page 1, with a running count of 0. It then copies
            // cloud-storage details from the 2080 relation data, groups channels under gateways,
            // and stores the result in the "iot_dev_id" slot.
            DeviceList deviceList = getIotDeviceList(1, cmd ,ret , 0);

            if(deviceList != null && deviceList.hasDevice()){
                // The relation list is fetched through BitdogInterface with ret 2, so nothing is
                // posted for it. Command 2080 lies in this worker's own range.
                Result result = BitdogInterface.getInstance().exec(2080, "", 2);

                if(result != null && result.getExecResult() == 0 && result.getObj() != null){

                    try{
                        // A parsed object is used directly; any other payload is converted with
                        // toString and parsed.
                        JSONObject retJson = null;
                        if(result.getObj() instanceof JSONObject){
                            retJson = (JSONObject)result.getObj();
                        } else {
                            retJson = new JSONObject(result.getObj().toString());
                        }
                        // Each relation entry is looked up by iot_id in iotDeviceMap. That map
                        // holds both devices and channels, so the match may be either kind.
                        JSONArray dataArray = retJson.optJSONArray("data");
                        for (int i = 0; i< dataArray.length(); i++){
                            JSONObject object = dataArray.optJSONObject(i);
                            OwnIotDevice ownIotDevice = OwnIotDevice.parse(object);
                            if(ownIotDevice != null){
                                Object tempObj = deviceList.iotDeviceMap.get(ownIotDevice.getIot_id());
                                if(tempObj != null){
                                    if(tempObj instanceof IotDevice){
                                        IotDevice iotDevicePI = (IotDevice) tempObj;
                                        // When getOwned() is 0, the cate id is forced to "1" and
                                        // no cloud fields are copied. Otherwise cate id, type and
                                        // end time are copied, and each boolean flag is stored as
                                        // text, true as "1" and false as "0", under both spellings
                                        // of its setter.
                                        if(iotDevicePI.getOwned() == 0){
                                            iotDevicePI.setCateId("1");
                                        } else {
                                            iotDevicePI.setCateId(ownIotDevice.getCate_id());
                                            iotDevicePI.setUseCloudStorage(ownIotDevice.isUse_cloudstorage() ? "1" : "0");
                                            iotDevicePI.setCanUseCloudStorage(ownIotDevice.isCan_cloudstorage() ? "1" : "0");
                                            iotDevicePI.setUse_cloud_storage(ownIotDevice.isUse_cloudstorage() ? "1" : "0");
                                            iotDevicePI.setCan_use_cloud_storage(ownIotDevice.isCan_cloudstorage() ? "1" : "0");
                                            iotDevicePI.setIotCloudType(ownIotDevice.getType());
                                            iotDevicePI.setIotCloudEndTime(ownIotDevice.getEnd_time());
                                        }
                                    }
                                    // A matching channel only takes the cloud type and end time.
                                    if(tempObj instanceof IotDeviceChannel){
                                        IotDeviceChannel iotDeviceChannel = (IotDeviceChannel)tempObj;
                                        iotDeviceChannel.setIotCloudType(ownIotDevice.getType());
                                        iotDeviceChannel.setIotCloudEndTime(ownIotDevice.getEnd_time());
                                    }
                                }
                            }
                        }
                    } catch (Exception e){
                    }
                }
            }
            // Runs even when the relation fetch failed. With no top-level device it returns an
            // empty list and leaves the shared slot as it was.
            List<IotDevice> iotDevices = handleChannel(deviceList);

            KLog.getInstance().d("PlayerManager insertPlayCache clearPlayCache hasDev IOT_GET_OWN_DEVICE_LIST size = " + iotDevices.size() + " , cmd = " + cmd).print();

            // This command reports code 0 in every case. A failed listing shows up only as an
            // empty list, and the result is not posted on the EventBus.
            return Result.getFastResult(0, cmd).setObj(iotDevices);
        }else if(cmd == 2080){
            // No parameter map; the data string goes to commonRequest as is, with false as the
            // last flag where the other calls pass true.
            return httpRequest.commonRequest(null, data, "https://api.vendor-portal.example/bitvision/device/get-all-devices-relation", cmd, ret, false);
        }
        else if(cmd == 2081){
            // Collects the newest message of the past seven days for each owned device. It uses
            // the cached device list, or runs 2079 to fill the cache first.
            List<IotDevice> iotDevices = new ArrayList<>();
            Result retResult = null;

            if(BitdogInterface.getInstance().getData("iot_dev_id") != null){
                iotDevices.addAll((List<IotDevice>) BitdogInterface.getInstance().getData("iot_dev_id"));
            } else {
                retResult = BitdogInterface.getInstance().exec(2079, "", 2);
                // The 2079 result is reused as this command's result. Its device list is cleared
                // and its cmd retagged, so a failure can be returned or posted as 2081.
                retResult.setObj(null);
                retResult.setCmd(cmd);
                if(retResult.getExecResult() != 0){
                    if(ret == 1){
                        EventBus.getDefault().post(retResult);
                    }
                    return retResult;
                }
                if(BitdogInterface.getInstance().getData("iot_dev_id") != null){
                    iotDevices.addAll((List<IotDevice>) BitdogInterface.getInstance().getData("iot_dev_id"));
                }
            }
            // With no devices, the result is returned as it stands: the reused 2079 result with a
            // null object, or null when the empty list came from the cache.
            if(iotDevices.size() > 0){
                List<IotEventMsgInfo> msgInfos = new ArrayList<>();

                for(IotDevice device : iotDevices){
                    // Devices whose getOwned() is 0 are not queried for messages.
                    if(device.getOwned() == 0){
                        continue;
                    }
                    String params = "";
                    Result result = null;
                    if(device.isIPC()){
                        // maxResults 1 limits each device to its newest message. The window starts
                        // 24*60*60*1000*7 = 604,800,000 ms, which is seven days, before now. That
                        // product still fits in int arithmetic, below 2,147,483,647.
                        params = String.format("{\"nextToken\":0,\"maxResults\":1,\"type\":\"MESSAGE\",\"iotId\":\"%s\",\"startCreateTime\":%d,\"endCreateTime\":%d}", device.getIotId(), System.currentTimeMillis() - 24 * 60 * 60* 1000 *7, System.currentTimeMillis());
                    } else{
                        // A non-IPC device is queried with an array of its own id followed by each
                        // IoT channel id. For example, a gateway "g" with channels "c1" and "c2"
                        // gives ["g","c1","c2"].
                        JSONArray iots = new JSONArray();
                        iots.put(device.getIotId());
                        if(device.getInfoEntitys() != null){
                            for(ChannelInfoEntity channel : device.getInfoEntitys()){
                                if(channel != null && channel.isIotDevice()){
                                    iots.put(((IotDeviceChannel)channel).getIotId());
                                }
                            }
                        }
                        params = String.format("{\"nextToken\":0,\"maxResults\":1,\"type\":\"MESSAGE\",\"iotIds\":%s,\"startCreateTime\":%d,\"endCreateTime\":%d}", iots.toString(), System.currentTimeMillis() - 24 * 60 * 60* 1000 *7, System.currentTimeMillis());
                    }
                    // Goes through command 2082 with ret 2. On success its object is the parsed
                    // message list.
                    result = BitdogInterface.getInstance().exec(2082, params, 2);
                    try{
                        // Any exception, including a null result, only skips this device's
                        // messages; the loop carries on with the next device.
                        if(result.getExecResult() == 0){
                            Object objRet = result.getObj();
                            if(objRet != null && objRet instanceof List){
                                msgInfos.addAll((List<IotEventMsgInfo>)objRet);
                            }
                        }
                    }catch (Exception e){

                    }
                }
                // The combined result always carries code 0 once devices were found, even if every
                // per-device query failed.
                if(retResult == null){
                    retResult = Result.getFastResult(0, cmd);
                }
                retResult.setObj(msgInfos);
                retResult.setCmd(cmd);
                retResult.setExecResult(0);
            }
            // Unlike 2082, this branch both posts the result and returns it when ret is 1.
            if(ret == 1){
                EventBus.getDefault().post(retResult);
            }
            return retResult;
        }else if(cmd == 2082){
            // Queries push messages. Which keys go into the map is decided by substring checks on
            // the raw data text, not by parsing it.
            Map<String, Object> param = new HashMap<>();
            param.put("nextToken", "");
            param.put("maxResults", "");
            param.put("type", "");
            boolean isGW = false;
            String iotId = "", nvriotId = "", nvriotIds = "";
            if(data.contains("startCreateTime")){
                param.put("startCreateTime", "");
            }
            if(data.contains("endCreateTime")){
                param.put("endCreateTime", "");
            }
            // "iotIds" contains "iotId", so data with an id array passes both checks. The branch
            // below then removes the single key again, for example {"iotIds":[...]} ends with only
            // iotIds. Either key sets isGW.
            if(data.contains("iotId")){
                isGW = true;
                param.put("iotId", "");
            }
            if(data.contains("iotIds")){
                isGW = true;
                param.put("iotIds", "");
                param.remove("iotId");

                // nvriotIds keeps the array's JSON text and nvriotId its first element. Both stay
                // "" if parsing fails, and every message parsed below is stamped with them.
                try {
                    JSONObject json = new JSONObject(data);
                    if(data.contains("iotIds")){
                        JSONArray iots = json.optJSONArray("iotIds");
                        nvriotIds = iots.toString();
                        nvriotId = iots.optString(0);
                    }
                }catch (Exception e){

                }
            }

            List<IotEventMsgInfo> iotEventMsgInfos = new ArrayList<>();
            KLog.getInstance().d("debug getResult cmd params = %s", data).print();
            Result retClient = httpRequest.iotHttpRequest(param, data, "/message/center/query/push/message", "1.0.1", cmd , 2, true, false);
            try {
                KLog.getInstance().d("debug getResult IOT_QUERY_PUSH_MESSAGE ok ret = %s", retClient).print();
                if(retClient != null && retClient.getExecResult() == 0){
                    Object objRet = retClient.getObj();
                    if(objRet != null){
                        // The object is swapped for the list before parsing starts. If an
                        // exception occurs midway, the Result still succeeds and carries the
                        // messages parsed up to that point.
                        retClient.setObj(iotEventMsgInfos);
                        List<String> imageTask = new ArrayList<>();
                        JSONObject retJson = new JSONObject(objRet.toString());
                        JSONArray dataArray = retJson.optJSONArray("data");
                        // The page's nextToken is copied onto every message, so a caller can ask
                        // for the next page from any message.
                        int nextToken = retJson.optInt("nextToken", 0);
                        for (int i = 0; i< dataArray.length(); i++){
                            JSONObject object = dataArray.optJSONObject(i);
                            IotEventMsgInfo iotEventMsgInfo = IotEventMsgInfo.parse(object);
                            if(iotEventMsgInfo != null){
                                iotEventMsgInfo.setNvrIotId(nvriotId);
                                iotEventMsgInfo.setNvrIotIds(nvriotIds);
                                iotEventMsgInfo.setNextToken(nextToken);
                                // The first parsed message's iotId is kept and later used for the
                                // batched picture request of all messages.
                                if(TextUtils.isEmpty(iotId)){
                                    iotId = iotEventMsgInfo.getIotId();
                                }
                                imageTask.add(iotEventMsgInfo.getEventId());
                                // When data named neither iotId nor iotIds, each message gets its
                                // own 2083 request with its own iotId, and the first pictureList
                                // entry fills its picture fields.
                                if(!isGW){
                                    String paramStr = String.format("{\"iotId\":\"%s\",\"eventIds\":[%s]}", iotEventMsgInfo.getIotId(), iotEventMsgInfo.getEventId());
                                    Result iotImageRet = BitdogInterface.getInstance().exec(2083, paramStr, 2);
                                    if(iotImageRet != null && iotImageRet.getExecResult() == 0){
                                        Object iotObj = iotImageRet.getObj();
                                        if(iotObj != null){
                                            JSONObject imgJson = new JSONObject(iotObj.toString());
                                            JSONArray imgArray = imgJson.optJSONArray("pictureList");
                                            if(imgArray != null && imgArray.length() > 0){
                                                JSONObject imgObject = imgArray.optJSONObject(0);
                                                iotEventMsgInfo.setPictureTime(imgObject.optString("pictureTime"));
                                                iotEventMsgInfo.setPictureTimeUTC(imgObject.optString("pictureTimeUTC"));
                                                iotEventMsgInfo.setPicUrl(imgObject.optString("picUrl"));
                                                iotEventMsgInfo.setThumbUrl(imgObject.optString("thumbUrl"));
                                            }
                                        }
                                    }
                                }
                                iotEventMsgInfos.add(iotEventMsgInfo);
                            }
                        }
                        // Id-based queries fetch pictures once for all event ids under the first
                        // message's iotId. Each returned picture is then matched to messages by
                        // equal eventId, and a message without a match keeps empty picture fields.
                        if(isGW && iotEventMsgInfos.size() > 0){
                            JSONObject json = new JSONObject();
                            json.put("iotId", iotId);
                            JSONArray eventIds = new JSONArray();
                            for (IotEventMsgInfo event : iotEventMsgInfos){
                                eventIds.put(event.getEventId());
                            }
                            json.put("eventIds", eventIds);
                            Result iotImageRet = BitdogInterface.getInstance().exec(2083, json.toString(), 2);
                            if(iotImageRet != null && iotImageRet.getExecResult() == 0){
                                Object iotObj = iotImageRet.getObj();
                                if(iotObj != null){
                                    JSONObject imgJson = new JSONObject(iotObj.toString());
                                    JSONArray imgArray = imgJson.optJSONArray("pictureList");
                                    if(imgArray != null){
                                        for (int i = 0; i < imgArray.length(); i++){
                                            JSONObject imgObject = imgArray.optJSONObject(i);
                                            String eventId = imgObject.optString("eventId");
                                            for (IotEventMsgInfo event : iotEventMsgInfos){
                                                if(eventId.equals(event.getEventId())){
                                                    event.setPictureTime(imgObject.optString("pictureTime"));
                                                    event.setPictureTimeUTC(imgObject.optString("pictureTimeUTC"));
                                                    event.setPicUrl(imgObject.optString("picUrl"));
                                                    event.setThumbUrl(imgObject.optString("thumbUrl"));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e){

            }

            // A null request result is replaced by fast result 10012, so a Result always exists to
            // post or return.
            if(retClient == null){
                retClient = Result.getFastResult(10012, cmd);
            }
            retClient.setCmd(cmd);
            // With ret 1 the result is posted and null is returned; otherwise it is returned.
            if(ret == 1){
                EventBus.getDefault().post(retClient);
                return null;
            }else
                return retClient;

        }else if(cmd == 2083){
            // Turns the eventIds array into a list of strings. If parsing fails the map stays
            // empty, and the request is still sent with it.
            Map<String, Object> param = new HashMap<>();
            try {
                JSONObject json = new JSONObject(data);
                String iotId = json.optString("iotId");
                JSONArray eventids = json.optJSONArray("eventIds");
                List<String> eventList = new ArrayList<>();
                for (int i = 0; i < eventids.length(); i++){
                    eventList.add(eventids.optString(i));
                }
                param.put("iotId", iotId);
                param.put("eventIds", eventList);
            }catch (Exception e){

            }
            return httpRequest.iotHttpRequest(param, data, "/vision/customer/pic/getbyevent", "2.1.0", cmd , ret);
        }else if(cmd == 2084){
            // Deletes messages one request at a time. param1 and param0 are reused, with id
            // overwritten on each pass. An id that is not a number throws in Long.valueOf, which
            // is caught, so the ids after it are not deleted.
            Map<String, Object> param0 = new HashMap<>();
            Map<String, Object> param1 = new HashMap<>();
            param1.put("type", "MESSAGE");
            try {
                JSONObject json = new JSONObject(data);
                JSONArray ids = json.optJSONArray("ids");
                for (int i = 0; i< ids.length(); i++){
                    String msgId = ids.optString(i);
                    param1.put("id", Long.valueOf(msgId));
                    param0.put("requestDTO", param1);
                    httpRequest.iotHttpRequest(param0, data, "/message/center/record/delete", "1.0.7", cmd, 2);
                }
            }catch (Exception e){

            }
            // Reports code 0 whatever the individual delete requests returned.
            Result result = Result.getFastResult(0, cmd);
            if(ret == 1){
                EventBus.getDefault().post(result);
                return null;
            }else
                return result;
        }else if(cmd == 2085){
            // Fetches the order types for a device. The request always uses ret 2, and the outcome
            // is carried in an OrderItemEvent rather than in the raw result.
            Map<String, Object> param = new HashMap<>();
            param.put("iot_id", "");

            OrderItemEvent orderItemEvent = new OrderItemEvent();
            orderItemEvent.setCmd(cmd);

            Result retResult = httpRequest.commonRequest(param, data,"https://api.vendor-portal.example/bitvision/order/get-order-type", cmd, 2, true);

            if(retResult != null) {
                if(retResult.getExecResult() == 0){
                    // Only an already parsed payload is read; a text payload leaves the event
                    // without items even on success.
                    if(retResult.getObj() != null && retResult.getObj() instanceof JSONObject){
                        JSONObject json = (JSONObject) retResult.getObj();
                        List<OrderItem> orderItems = new ArrayList<>();
                        JSONObject itemJson = json.optJSONObject("data");
                        String endTime = "";
                        if(itemJson != null){
                            endTime = itemJson.optString("end_time");
                            JSONObject cateJson = itemJson.optJSONObject("commodity_list");
                            if(cateJson != null){
                                // "event" entries are parsed with type "2" and "stream" entries
                                // with "1", and both items are added whether or not parseIot
                                // returned null.
                                OrderItem orderItem_event = OrderItem.parseIot(cateJson.optJSONArray("event"), "2");
                                OrderItem orderItem_time = OrderItem.parseIot(cateJson.optJSONArray("stream"), "1");

                                orderItems.add(orderItem_event);
                                orderItems.add(orderItem_time);
                            }
                        }
                        // Items are set only on success with a parsed payload; endTime is "" when
                        // "data" is missing.
                        orderItemEvent.setOrderItems(endTime, "0", orderItems);
                    }
                } else if(retResult.getObj() != null){
                    // On failure, the payload text becomes the event's error message.
                    orderItemEvent.setErrMsg(retResult.getObj().toString());
                }
            }
            if(retResult == null){
                retResult = Result.getFastResult(10012, cmd);
            }
            // The request's code travels inside the event. The Result returned below always says
            // 0.
            orderItemEvent.setResultCode(retResult.getExecResult());
            // With ret 1 the event is posted and the branch ends at the method's final return
            // null.
            if(ret == 1){
                EventBus.getDefault().post(orderItemEvent);
            }else
                return Result.getFastResult(0, cmd).setObj(orderItemEvent);

        }else if(cmd == 2086){
            // Applies a device's free cloud storage through commonRequest, with iot_id and
            // immediate as the named keys.
            Map<String, Object> param = new HashMap<>();
            param.put("iot_id", "");
            param.put("immediate", "");

            return httpRequest.commonRequest(param, data,"https://api.vendor-portal.example/bitvision/order/use-free-cloud-storage", cmd, ret, true);

        }else if(cmd == 2087){
            // Creates a payment order and may open the payment screen. The PayResultEvent returned
            // by the helper is not used, so this branch ends at the final return null.
            Map<String, Object> param = new HashMap<>();
            param.put("c_id", "");
            param.put("iot_id", "");
            param.put("immediate", "");
            param.put("pay_config", "");

            requestWechatPayOrder(cmd, param, data);

        }else if(cmd == 2088){
            Map<String, Object> param = new HashMap<>();
            param.put("order_id", "");
            param.put("iot_id", "");
            param.put("pay_config", "");

            // Checks the state of an order through commonRequest, with ret passed through as
            // usual.
            return httpRequest.commonRequest(param, data,"https://api.vendor-portal.example/bitvision/order/check-we-chat-order", cmd, ret, true);

        }else if(cmd == 2089){
            // Only the profile keys present in data are copied, with their text values, and the
            // current identity id is always added.
            try {
                Map<String,Object> param = new HashMap<>();
                JSONObject jsondata = new JSONObject(data);
                if(jsondata.has("avatarUrl")){
                    param.put("avatarUrl", jsondata.optString("avatarUrl"));
                }
                if(jsondata.has("email")){
                    param.put("email", jsondata.optString("email"));
                }
                if(jsondata.has("loginName")){
                    param.put("loginName", jsondata.optString("loginName"));
                }
                if(jsondata.has("mobileLocationCode")){
                    param.put("mobileLocationCode", jsondata.optString("mobileLocationCode"));
                }
                if(jsondata.has("modifier")){
                    param.put("modifier", jsondata.optString("modifier"));
                }
                if(jsondata.has("nickName")){
                    param.put("nickName", jsondata.optString("nickName"));
                }
                if(jsondata.has("phone")){
                    param.put("phone", jsondata.optString("phone"));
                }
                param.put("identityId", getIdentityID());
                return  httpRequest.iotHttpRequest(param,data, "/iotx/account/modifyAccount", "1.0.7", cmd, ret);
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure returns 10004, with the exception message as its object when
                // there is one. With ret 1 it is posted instead, and the method returns null.
                Result opErr = Result.getFastResult(10004, cmd);
                if(e.getMessage() != null) {
                    opErr.setObj(e.getMessage());
                }
                if(ret == 1){
                    EventBus.getDefault().post(opErr);
                } else {
                    return  opErr;
                }
            }

        }
        else if(cmd == 2090){
            Map<String, Object> param = new HashMap<>();
            param.put("device_id", "");
            param.put("cate_id", "");

            // Moves a device to another category, with device_id and cate_id as the named keys.
            return httpRequest.commonRequest(param, data,"https://api.vendor-portal.example/bitvision/device/change-device-to-another-cate", cmd, ret, true);

        }
        else if(cmd == 2091){
            // Makes a share QR code for the ids under "iotids". If data cannot be parsed, an empty
            // list is sent. A missing "iotids" array throws outside the try.
            List<String> identityIds = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(data);
                JSONArray idArray = json.optJSONArray("iotids");
                for (int i = 0; i < idArray.length(); i++){
                    identityIds.add(idArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String, Object> param = new HashMap<>();
            param.put("iotIdList", identityIds);
            return httpRequest.iotHttpRequest(param, data, "/uc/generateShareQrCode", "1.0.2", cmd, ret);
        }else if(cmd == 2092){
            // Lists the users bound to one device: first page only, up to 100 bindings, with owned
            // 0. Their profiles are then filled in from a second query.
            Map<String, Object> param = new HashMap<>();
            param.put("pageNo", 1);
            param.put("pageSize", 100);
            param.put("owned", 0);
            try {
                JSONObject json = new JSONObject(data);
                param.put("iotId", json.optString("iotId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Result result = httpRequest.iotHttpRequest(param, data, "/uc/listBindingByDev", "1.0.6", cmd, 2);
            if(result != null && result.getExecResult() == 0 && result.getObj() != null){
                // A TypeToken keeps the element type, so Gson builds ShareDeviceUserBean objects
                // rather than generic maps.
                Type type = new TypeToken<List<ShareDeviceUserBean>>(){}.getType();
                // The payload is assumed to be a JSON string. A JSONObject payload would fail the
                // cast.
                // The members are the page's "data" (IOTHttpUtil hands on the same part).
                List<ShareDeviceUserBean> bodyList = GsonUtils.fromJson(com.alibaba.fastjson.JSONObject.parseObject((String) result.getObj()).getString("data"), type);
                // Users are indexed by identityId. If an id repeats, the last bean wins in the map
                // while the id list keeps every copy.
                if(bodyList != null && bodyList.size() > 0){
                    List<String> identityIds = new ArrayList<>();
                    Map<String, ShareDeviceUserBean> flagBeanMap = new HashMap<>();
                    for (ShareDeviceUserBean bean : bodyList){
                        identityIds.add(bean.identityId);
                        flagBeanMap.put(bean.identityId, bean);
                    }
                    Map<String, Object> qParam = new HashMap<>();
                    qParam.put("identityIds", identityIds);
                    // One request fetches the profiles of all listed identities, with ret 2 like
                    // the binding query.
                    Result qResult = httpRequest.iotHttpRequest(qParam, data, "/iotx/account/queryIdentityList", "1.0.6", cmd, 2);

                    if(qResult != null && qResult.getExecResult() == 0 && qResult.getObj() != null){
                        String userStr = (String)qResult.getObj();

                        try{
                            JSONArray userArray = new JSONArray(userStr);
                            for (int i = 0; i < userArray.length(); i++){
                                // Profiles are matched by identityId; a profile without a matching
                                // binding is ignored.
                                ShareDeviceUserBean bean = flagBeanMap.get(userArray.optJSONObject(i).optString("identityId"));
                                if(bean != null){
                                    bean.setEmailAddr(userArray.optJSONObject(i).optString("email"));
                                    bean.setNickName(userArray.optJSONObject(i).optString("nickName"));
                                    bean.setUserName(userArray.optJSONObject(i).optString("loginName"));
                                    bean.setUserImg(userArray.optJSONObject(i).optString("avatarUrl"));
                                }
                            }
                            // The object becomes the enriched bean list only when the profile text
                            // parses. On a JSONException the raw binding payload stays in place.
                            result.setObj(bodyList);
                        } catch (JSONException exception){
                            exception.printStackTrace();
                        }
                    } else {
                        // When the profile query fails, the object is cleared, so the caller gets
                        // success with no data.
                        result.setObj(null);
                    }
                }
            }

            // A null binding result is replaced by fast result 10012 before it is posted or
            // returned.
            if(result == null){
                result = Result.getFastResult(10012, cmd);
            }

            if(ret == 1){
                EventBus.getDefault().post(result);
            }
            return result;
        }

        // Reached by any cmd without a branch, and by the branches above that fall through without
        // returning.
        return null;
    }

    /** The account's device lists are fetched again (2014) after a device has come or gone. */
    private static Result refreshDeviceLists(Result result) {
        // Sent with ret 1 and a need_cache of "0". Its own result is not read, and the given
        // result is passed back unchanged.
        BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"0\"}", 1);
        return result;
    }

    /**
     * Reads the identity from the credential manager built with the HSApplication instance, or
     * returns "" when no manager is available.
     */
    private static String getIdentityID() {
        IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance(HSApplication.getInstance());
        if (ioTCredentialManage != null)
            return ioTCredentialManage.getIoTIdentity();
        else
            return "";
    }

    /**
     * Creates the payment order with ret 2. On success with a parsed payload, its "data" text is
     * used as the order id to open the payment screen. On failure with a text payload, the message
     * is posted on the EventBus. Other shapes post nothing.
     */
    private PayResultEvent requestWechatPayOrder(int cmd, Map<String, Object> param, String data){
        PayResultEvent payResultEvent = new PayResultEvent();
        Result retResult = httpRequest.commonRequest(param, data,"https://api.vendor-portal.example/bitvision/order/pay-cloud-storage-order-by-we-chat", cmd, 2, true);
        payResultEvent.setCmd(cmd);

        if(retResult != null) {
            payResultEvent.setResultCode(retResult.getExecResult());
            Object obj = retResult.getObj();
            if(obj != null){
                // A success posts no event here; the follow-up is left to the payment screen
                // started below.
                if(retResult.getExecResult() == 0 ){
                    if(obj instanceof JSONObject){
                        String orderId = ((JSONObject) obj).optString("data");
                        startPayActivity(data, cmd, orderId);
                    }

                } else {
                    if(obj instanceof String){
                        payResultEvent.setErrMsg(String.valueOf(obj));
                        EventBus.getDefault().post(payResultEvent);
                    }
                }
            }
        }
        return payResultEvent;
    }

    private void startPayActivity(String jsonparam, int cmd, String oid){
        // The action is the app's package name plus ".PayActivity". For example, package "a.b"
        // gives "a.b.PayActivity". Extras pass the raw data, cmd, order id and an isIot flag of
        // true.
        Intent intent = new Intent(BitdogInterface.getInstance().getApplicationContext().getPackageName() + ".PayActivity");
        intent.putExtra("jsondata", jsonparam);
        intent.putExtra("cmd", cmd);
        intent.putExtra("oId", oid);
        intent.putExtra("isIot", true);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from the application
        // context instead of from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BitdogInterface.getInstance().getApplicationContext().startActivity(intent);
    }

    /**
     * Holds one listing. iotDeviceMap maps iotId to either an IotDevice or an IotDeviceChannel,
     * hence its Object values. iotDeviceMapNVR maps the equpId of GATEWAY devices, so channels can
     * find their gateway.
     */
    class DeviceList{
        Map<String, Object> iotDeviceMap = new HashMap<>();
        List<IotDevice> iotDeviceList = new ArrayList<>();
        List<IotDeviceChannel> iotDeviceChannelList = new ArrayList<>();
        Map<String, IotDevice> iotDeviceMapNVR = new HashMap<>();

        public boolean hasDevice() {
            // Counts only top-level devices. A listing made only of channels gives false, and 2079
            // then skips enrichment and grouping.
            return iotDeviceList.size() > 0;
        }
    }

    /**
     * Fetches one page of 100 bindings and recurses while the count before this page is below the
     * reported total and the page was not empty. For example, a total of 250 gives pages of 100,
     * 100 and 50, and then a fourth request returns nothing. ret is passed on to every page
     * request.
     */
    private DeviceList getIotDeviceList(int pageIndex, int cmd, int ret, int listSize){
        DeviceList deviceList = new DeviceList();
        Map<String, Object> param = new HashMap<>();
        param.put("pageNo", pageIndex);
        param.put("pageSize", 100);
        Result retClient = httpRequest.iotHttpRequest(param, "", "/uc/listBindingByAccount", "1.0.8", cmd , ret);
        int total = 0, appendListSize = 0;
        if(retClient != null && retClient.getExecResult() == 0 && retClient.getObj() !=null){
            try {
                JSONObject json = new JSONObject(retClient.getObj().toString());
                total = json.optInt("total");
                JSONArray items = json.optJSONArray("data");

                appendListSize = items.length();
                if(appendListSize > 0){
                    for (int i = 0 ; i < appendListSize; i++){
                        JSONObject object = items.optJSONObject(i);
                        String deviceName = object.optString("deviceName");
                        if(TextUtils.isEmpty(deviceName)){
                            continue;
                        }
                        // An underscore marks a channel and any other name a top-level device. For
                        // example, "ABC_1" becomes a channel and "ABC" a device.
                        if(deviceName.contains("_")){
                            IotDeviceChannel iotDeviceChannel = IotDeviceChannel.parse(object);
                            if(iotDeviceChannel != null){
                                deviceList.iotDeviceMap.put(iotDeviceChannel.getIotId(), iotDeviceChannel);
                                deviceList.iotDeviceChannelList.add(iotDeviceChannel);
                            }
                        } else{
                            IotDevice iotDevice = IotDevice.parse(object);
                            if(iotDevice != null){
                                deviceList.iotDeviceList.add(iotDevice);
                                deviceList.iotDeviceMap.put(iotDevice.getIotId(), iotDevice);
                                KLog.getInstance().d("debug handleChannel iot device iotDeviceMap = %s", deviceList.iotDeviceMap).print();
                                // Only GATEWAY devices are indexed by equpId, so channels of other
                                // node types can never be attached.
                                if("GATEWAY".equals(iotDevice.getNodeType())){
                                    deviceList.iotDeviceMapNVR.put(iotDevice.getEqupId(), iotDevice);
                                }
                            }
                        }

                    }

                    KLog.getInstance().d("debug handleChannel iot device iotDeviceMap = %s", deviceList.iotDeviceMap).print();
                }
            } catch (Exception e) {
            }
        }
        // The condition uses the count before this page. That is why the page after the last full
        // one is still fetched once before recursion stops.
        if(listSize < total && appendListSize > 0){
            DeviceList appendList = getIotDeviceList(pageIndex + 1, cmd ,ret , listSize  + appendListSize);
            // The lists and both maps are merged from later pages, so cloud data and channel
            // grouping reach every binding.
            deviceList.iotDeviceMap.putAll(appendList.iotDeviceMap);
            deviceList.iotDeviceMapNVR.putAll(appendList.iotDeviceMapNVR);
            deviceList.iotDeviceList.addAll(appendList.iotDeviceList);
            deviceList.iotDeviceChannelList.addAll(appendList.iotDeviceChannelList);
        }
        return deviceList;
    }

    /**
     * Attaches each channel to the gateway whose equpId equals the text before its first
     * underscore. It sorts each gateway's channels, stores the top-level list in the "iot_dev_id"
     * slot and returns that same list. Channels with no matching gateway are dropped. An empty
     * listing returns a new empty list without storing it.
     */
    private List<IotDevice> handleChannel(DeviceList deviceList) {
        List<IotDevice> iotDevices = new ArrayList<>();
        if(deviceList != null && deviceList.hasDevice()){
            // With no channels there is nothing to group, so the list is stored and returned as it
            // is.
            if(deviceList.iotDeviceChannelList.size() == 0){
                BitdogInterface.getInstance().putData("iot_dev_id", deviceList.iotDeviceList);
                return deviceList.iotDeviceList;
            }
            for (IotDeviceChannel channel : deviceList.iotDeviceChannelList){
                if(channel != null){
                    String deviceName = channel.getDeviceName();
                    if(!TextUtils.isEmpty(deviceName)){
                        try{
                            // a channel's deviceName starts with its gateway's equpId
                            String[] temp = deviceName.split("_");
                            String equpId = temp[0];
                            IotDevice iotDevice = deviceList.iotDeviceMapNVR.get(equpId);
                            if(iotDevice != null){
                                // The channel list is created on first use. Channels are added to
                                // whatever list the device already has.
                                if(iotDevice.getInfoEntitys() == null){
                                    iotDevice.setInfoEntitys(new ArrayList<>());
                                }
                                iotDevice.getInfoEntitys().add(channel);
                            }
                        }catch (Exception e){

                        }
                    }
                }
            }

            for (Map.Entry<String, IotDevice> entry : deviceList.iotDeviceMapNVR.entrySet()) {
                try{
                    if(entry.getValue().getInfoEntitys() != null){
                        // Sorting uses the channels' natural order. A failure leaves that
                        // gateway's channels in arrival order and the other gateways still get
                        // sorted.
                        Collections.sort(entry.getValue().getInfoEntitys());
                    }
                } catch (Exception exception){
                }
            }
            // The same list object is stored and returned, so later changes to it are seen through
            // the shared slot.
            BitdogInterface.getInstance().putData("iot_dev_id", deviceList.iotDeviceList);
            return deviceList.iotDeviceList;
        }
        return iotDevices;
    }

    /**
     * Builds cloud-storage beans from the cached device list, running 2079 with ret 2 when the
     * cache is empty. Only devices with a non-zero cloud end time are included, and for gateways
     * only channels with a non-zero end time.
     */
    public static List<CloudDeviceBean> parseCloudDeviceFromIotDevice(){
        List<CloudDeviceBean> cloudDeviceBeans = new ArrayList<>();

        // 阿里云部分
        List<IotDevice> iotDevices = new ArrayList<>();
        if(BitdogInterface.getInstance().getData("iot_dev_id") != null){
            iotDevices.addAll((List<IotDevice>) BitdogInterface.getInstance().getData("iot_dev_id"));
        } else {
            // A non-zero code from 2079 returns an empty list. Since 2079 reports 0 in every case,
            // this path then rereads the slot, which may still be empty.
            Result result = BitdogInterface.getInstance().exec(2079, "", 2);
            if (result.getExecResult() == 0) {
                if (BitdogInterface.getInstance().getData("iot_dev_id") != null) {
                    iotDevices.addAll((List<IotDevice>) BitdogInterface.getInstance().getData("iot_dev_id"));
                }
            } else {
                return cloudDeviceBeans;
            }
        }

        if(iotDevices.size() > 0){
            for(IotDevice iotDevice : iotDevices){
                // An end time of 0 leaves the device out entirely, channels included.
                if(iotDevice.getIotCloudEndTime() == 0){
                    continue;
                }
                List<CloudDeviceBean.CloudChannelBean> cloudChannelBeans = new ArrayList<>();
                CloudDeviceBean cloudDeviceBean = new CloudDeviceBean();
                cloudDeviceBean.setIot_id(iotDevice.getIotId());
                cloudDeviceBean.setDevice_id(iotDevice.getEqupId());
                // 机型
                cloudDeviceBean.setDevice_model(iotDevice.getNodeType());
                cloudDeviceBean.setDevice_name(iotDevice.getDeviceName());
                cloudDeviceBean.setIotDevice(true);
                cloudDeviceBean.setEnd_time(String.valueOf(iotDevice.getIotCloudEndTime()));
                // Channel beans are made only for non-IPC devices that have channels. An IPC
                // device gets an empty channel list.
                if(!iotDevice.isIPC() && iotDevice.getInfoEntitys() != null) {
                    if(iotDevice.getIotCloudEndTime() == 0){
                        continue;
                    }
                    for (ChannelInfoEntity entity : iotDevice.getInfoEntitys()){
                        if(entity != null && entity.isIotDevice()){
                            IotDeviceChannel iotDeviceChannel = (IotDeviceChannel) entity;
                            if(iotDeviceChannel.getIotCloudEndTime() == 0){
                                continue;
                            }
                            CloudDeviceBean.CloudChannelBean newChannel = new CloudDeviceBean.CloudChannelBean();
                            // The channel number and end time are stored as text, and each channel
                            // bean also records its gateway's equpId as the device id.
                            newChannel.setChannel(iotDeviceChannel.getChannel()+"");
                            newChannel.setChannelName(iotDeviceChannel.getChannel_name());
                            newChannel.setEndTime(iotDeviceChannel.getIotCloudEndTime() + "");
                            newChannel.setDeviceId(iotDevice.getEqupId());
                            newChannel.setIotId(iotDeviceChannel.getIotId());
                            cloudChannelBeans.add(newChannel);
                        }
                    }
                }
                cloudDeviceBean.setCloudChannelList(cloudChannelBeans);
                cloudDeviceBeans.add(cloudDeviceBean);
            }
        }
        return cloudDeviceBeans;
    }

    private void query(){
    }

    private void getBindUrl(){
    }


}
