/*
 * Handles device sharing for IoT devices on top of DeviceShareMemberActivity. It asks for a share
 * token (command 2091) covering the device and its IoT channels, and for the member list (command
 * 2092), through BitdogInterface. Replies come back as EventBus Result events in getResultShare,
 * which sets the QR code or the member list. Deleting sends one unbind HTTP request per IoT member
 * and counts down a lock-guarded counter, so the progress dialog closes and deleteHandle runs once
 * the whole batch has been counted off.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.share;

import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.fenlenia.lsplat.bitdog.ui.activity.DeviceShareMemberActivity;
import com.fenlenia.lsplat.work.mode.ChannelInfoEntity;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.IotDevice;
import com.fenlenia.lsplat.work.mode.IotDeviceChannel;
import com.fenlenia.lsplat.work.mode.Member;
import com.fenlenia.lsplat.work.mode.ShareDeviceUserBean;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IotDeviceShareActivity extends DeviceShareMemberActivity {

    /**
     * Members of the current delete batch not yet counted off; the delete loop and the network
     * callbacks both change it, and every access holds lock.
     */
    private int deleteSize = 0;
    private Object lock = new Object();

    @Override
    public void requestShareDeviceToken() {
        EqupInfo equpInfo = getEqupInfo();
        if (equpInfo != null && equpInfo.isIotDevice()) {
            IotDevice device = (IotDevice) equpInfo;
            // Holds the device's own iotId, plus, for a non-IPC device, the iotId of each IoT
            // channel; for example, a recorder with two IoT channels yields three ids.
            JSONArray array = new JSONArray();
            array.put(device.getIotId());
            if (!device.isIPC() && device.getInfoEntitys() != null) {
                for (ChannelInfoEntity info : device.getInfoEntitys()) {
                    if (info != null && info.isIotDevice()) {
                        array.put(((IotDeviceChannel) info).getIotId());
                    }
                }
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("iotids", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showProgressDialog();
            // Sends {"iotids":[...]} as command 2091; the reply arrives later in getResultShare.
            BitdogInterface.getInstance().exec(2091, obj.toString(), 1);
            // The member list is requested right after, so both requests are in flight together.
            requestMemberInfo();
        }
    }

    @Override
    public void requestMemberInfo() {
        EqupInfo equpInfo = getEqupInfo();
        if (equpInfo != null && equpInfo.isIotDevice()) {
            IotDevice device = (IotDevice) equpInfo;
            showProgressDialog();
            JSONObject obj = new JSONObject();
            try {
                obj.put("iotId", device.getIotId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showProgressDialog();
            // Sends {"iotId":...} as command 2092; getResultShare closes the dialog when the reply
            // arrives.
            BitdogInterface.getInstance().exec(2092, obj.toString(), 1);
        }
    }

    @Override
    public void delete(List<Member> member) {
        EqupInfo equpInfo = getEqupInfo();
        if (equpInfo != null && equpInfo.isIotDevice()) {
            IotDevice device = (IotDevice) equpInfo;
            // Uses the same id set as the token request, so the unbind covers the device and its
            // IoT channels.
            List<String> iotIds = new ArrayList<>();
            iotIds.add(device.getIotId());
            if (!device.isIPC() && device.getInfoEntitys() != null) {
                for (ChannelInfoEntity info : device.getInfoEntitys()) {
                    if (info != null && info.isIotDevice()) {
                        iotIds.add(((IotDeviceChannel) info).getIotId());
                    }
                }
            }


            synchronized (lock) {
                // Increases by every member. IoT members send a request; every other member is
                // counted off straight away, so the count still reaches zero.
                deleteSize += member.size();
            }

            showProgressDialog();
            // For example, with three members of which two are IoT, the count goes to 3, the
            // non-IoT one drops it to 2 at once, and each HTTP reply drops it by one until 0
            // closes the dialog.
            for (Member memberItem : member) {
                if (memberItem.isIotDevice()) {
                    // IoT members are cast to ShareDeviceUserBean to read the identity to unbind.
                    requestUnbindByManager(((ShareDeviceUserBean) memberItem).identityId, iotIds);
                } else {
                    deleteItem();
                }
            }
        }

    }

    private void deleteItem() {
        synchronized (lock) {
            // Never drops below zero.
            if (deleteSize > 0) {
                deleteSize--;
            }
            if (deleteSize == 0) {
                dismissProgressDialog();
                deleteHandle();
            }
        }
    }

    private void requestUnbindByManager(String identityId, List<String> iotIds) {
        // One request per member, carrying that member's identity and every iotId to unbind.
        Map<String, Object> params = new HashMap();
        params.put("targetIdentityId", identityId);
        params.put("iotIdList", iotIds);
        IOTHttpUtil.getInstance().postMapAsyn("/uc/unbindByManager", "1.0.6", params, new NetCall() {
            @Override
            public String success(String response) {
                // Success and failure both count down, so the batch completes even when some
                // unbinds fail; the response is returned unchanged.
                deleteItem();
                return response;
            }

            @Override
            public void failed(String error) {
                deleteItem();
            }
        });
    }




    @Subscribe
    public void getResultShare(Result obj) {
        // Only results for commands 2091 and 2092 are handled; all others are ignored.
        if (obj.getCmd() == 2091) {

            // On success the dialog stays open until the 2092 reply closes it; optString yields an
            // empty string when qrKey is absent.
            if (obj.getExecResult() == 0) {
                if (obj.getObj() != null && obj.getObj() instanceof String) {
                    String item = (String) obj.getObj();
                    try {
                        JSONObject jsonObject = new JSONObject(item);
                        setQrCode(jsonObject.optString("qrKey"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                dismissProgressDialog();
                // Passes the failure code, the command and the payload to the base class's
                // handleError.
                handleError(obj.getExecResult(), obj.getCmd(), obj.getObj());
            }
        } else if (obj.getCmd() == 2092) {
            dismissProgressDialog();
            if (obj.getExecResult() == 0) {
                // A successful reply without a list payload shows an empty member list.
                if (obj.getObj() != null && obj.getObj() instanceof List) {
                    List items = (List) obj.getObj();
                    setData(items);
                } else {
                    setData(new ArrayList<>());
                }
            } else {
                dismissProgressDialog();
                handleError(obj.getExecResult(), obj.getCmd(), obj.getObj());
            }
        }
    }
}
