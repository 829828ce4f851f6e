/*
 * Routes the account's event, face, cloud-storage and unbind commands to the cloud API through one
 * HttpRequest, and hands the album commands to a LocalMediaWork it owns. Most handlers ask
 * HttpRequest in mode 2 so the raw answer comes back unposted. They turn its "data" into model
 * objects and only then apply the caller's mode through deliver(), which posts only in mode 1 and
 * always returns. data() and isObject() guard the parsing, so a refused or malformed answer gives
 * an empty list or BAD_PARAMS rather than an exception. Deleting faces also clears the phone's
 * records and pictures, but only for the results the cloud confirms.
 */
package com.fenlenia.lsplat.work;

import android.text.TextUtils;
import android.util.Base64;

import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.api.HttpAPI;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.AlarmDeviceInfo;
import com.fenlenia.lsplat.work.mode.CloudDeviceBean;
import com.fenlenia.lsplat.work.mode.EventMsgInfo;
import com.fenlenia.lsplat.work.mode.IEventMsg;
import com.fenlenia.lsplat.work.mode.OrderItem;
import com.fenlenia.lsplat.work.mode.event.AlarmDeviceList;
import com.fenlenia.lsplat.work.mode.event.CloudDeviceEvent;
import com.fenlenia.lsplat.work.mode.event.EventMsgEvent;
import com.fenlenia.lsplat.work.mode.event.OrderItemEvent;
import com.fenlenia.lsplat.work.net.HttpRequest;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.interf.LSCoreInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud account's alarm events (3001 devices with events, 3002 a device's events of a day,
 * paged, 3008 delete events), AI face results (3018 captured, 3019 compared with the face library,
 * 3020 delete), cloud storage (3003 the devices with storage, 3006 the plans of a device channel)
 * the application to unbind a device held by another account (4002), and the pictures and videos
 * taken on the phone (2060 list, 2061 delete, through LocalMediaWork).
 *
 * 3001, 3002, 3003 and 3006 answer with their typed events (AlarmDeviceList, EventMsgEvent,
 * CloudDeviceEvent, OrderItemEvent), the others with a Result; in mode 1 the answer is posted on
 * EventBus, in mode 2 it is returned (a typed event as the Result's obj).
 */
public class WebDeviceDetailWork implements LSCoreInterface.Worker {
    /** A request that cannot be made from the command's JSON. */
    public static final int BAD_PARAMS = 10004;
    /** The face results' pictures: the folder group the player writes them to. */
    private static final int FACE_IMAGE_GROUP = 5;

    /**
     * Shared by every handler; the worker keeps no other state between calls.
     */
    private final HttpRequest http = new HttpRequest();
    /** The pictures and videos on the phone (2060 list, 2061 delete). */
    private final LocalMediaWork localMedia = new LocalMediaWork();

    @Override
    public void init() {
    }

    @Override
    public boolean isMyCmd(int cmd) {
        switch (cmd) {
            case 3001:
            case 3002:
            case 3003:
            case 3006:
            case 3008:
            case 3018:
            case 3019:
            case 3020:
            case 4002:
                return true;
            case LocalMediaWork.CMD_SCAN:
            case LocalMediaWork.CMD_DELETE:
                // LocalMediaWork is asked again, so it stays the judge of its own commands.
                return localMedia.isMyCmd(cmd);
            default:
                return false;
        }
    }

    @Override
    public Result worked(int cmd, String json, int mode) {
        switch (cmd) {
            case 3001:
                return alarmDevices(cmd, mode);
            case 3002:
                return alarmMessages(cmd, json, mode);
            case 3003:
                return cloudDevices(cmd, mode);
            case 3006:
                return orderTypes(cmd, json, mode);
            case 3008:
                // Passed on with the caller's mode, so HttpRequest both posts and returns here.
                // The keys name the fields HttpRequest takes from json.
                return http.commonRequest(keys("am_ids", "null_data"), json, HttpAPI.actionDeleteAlarmMessages, cmd, mode, true);
            case 3018:
                return faces(cmd, "face_capture_attr", json, mode);
            case 3019:
                return faces(cmd, "face_compare_result", json, mode);
            case 3020:
                return deleteFaces(cmd, json, mode);
            case 4002:
                return applyUnbind(cmd, json, mode);
            case LocalMediaWork.CMD_SCAN:
            case LocalMediaWork.CMD_DELETE:
                return localMedia.worked(cmd, json, mode);
            default:
                // Never reached for a command isMyCmd accepts. Anything else gets BAD_PARAMS
                // through the usual delivery.
                return deliver(Result.getFastResult(BAD_PARAMS, cmd), mode);
        }
    }

    // ---- alarm events --------------------------------------------------------------------------

    private Result alarmDevices(int cmd, int mode) {
        // Mode 2 with no keys: the answer comes back here to be parsed before the caller's mode is
        // applied.
        Result result = http.commonRequest(null, "", HttpAPI.actionGetAlarmDeviceList, cmd, 2, false);
        List<AlarmDeviceInfo> devices = new ArrayList<>();
        JSONArray data = data(result);
        for (int i = 0; data != null && i < data.length(); i++) {
            // parse can give null for an entry it cannot read. Such entries are skipped rather
            // than failing the whole list.
            AlarmDeviceInfo info = AlarmDeviceInfo.parse(data.optJSONObject(i));
            if (info != null) {
                devices.add(info);
            }
        }
        // The account's IoT devices with messages of the last 7 days (2081: each one's latest) come with them.
        Result iot = BitdogInterface.getInstance().exec(2081, "", 2);
        // The IoT devices are added even when the cloud request was refused. The answer's code
        // stays the cloud request's, so a refusal is reported with only the IoT devices in the
        // list.
        if (iot != null && iot.getExecResult() == 0 && iot.getObj() instanceof List) {
            for (Object item : (List<?>) iot.getObj()) {
                devices.add((AlarmDeviceInfo) item);
            }
        }
        return deliver(cmd, result.getExecResult(), new AlarmDeviceList(cmd, result.getExecResult(), devices), mode);
    }

    /** {"device_id", "timeStamp" (the day's start, s), "am_id" (the last event shown, "0" none)}. */
    private Result alarmMessages(int cmd, String json, int mode) {
        // HttpRequest fills the keys from this JSON, so a null or non-object json is refused
        // first. The event then goes out with BAD_PARAMS and a null list.
        if (!isObject(json)) {
            return deliver(cmd, BAD_PARAMS, new EventMsgEvent(cmd, BAD_PARAMS, null), mode);
        }
        Result result = http.commonRequest(keys("device_id", "timeStamp", "am_id"), json, HttpAPI.actionGetAlarmMessageList, cmd, 2, true);
        List<IEventMsg> events = new ArrayList<>();
        JSONArray data = data(result);
        for (int i = 0; data != null && i < data.length(); i++) {
            EventMsgInfo info = EventMsgInfo.parse(data.optJSONObject(i));
            if (info != null) {
                events.add(info);
            }
        }
        return deliver(cmd, result.getExecResult(), new EventMsgEvent(cmd, result.getExecResult(), events), mode);
    }

    // ---- cloud storage -------------------------------------------------------------------------

    private Result cloudDevices(int cmd, int mode) {
        Result result = http.commonRequest(null, "", HttpAPI.actionGetCloudStorageDeviceList, cmd, 2, false);
        List<CloudDeviceBean> devices = new ArrayList<>();
        JSONArray data = data(result);
        for (int i = 0; data != null && i < data.length(); i++) {
            CloudDeviceBean bean = CloudDeviceBean.parse(data.optJSONObject(i));
            if (bean != null) {
                devices.add(bean);
            }
        }
        return deliver(cmd, result.getExecResult(), new CloudDeviceEvent(cmd, result.getExecResult(), devices), mode);
    }

    /**
     * {"device_id", "channel"}: the plans, event recording first (type "2") then all-day recording
     * (type "1"), with the channel's storage end and whether its free plan is used.
     */
    private Result orderTypes(int cmd, String json, int mode) {
        OrderItemEvent event = new OrderItemEvent();
        event.setCmd(cmd);
        if (!isObject(json)) {
            event.setResultCode(BAD_PARAMS);
            return deliver(cmd, BAD_PARAMS, event, mode);
        }
        Result result = http.commonRequest(keys("device_id", "channel"), json, HttpAPI.actionGetOrderType, cmd, 2, true);
        event.setResultCode(result.getExecResult());
        // On success both plan types are always added, in the fixed order event then stream, even
        // when the answer has no commodity_list. In that case OrderItem.parse receives null. A
        // missing end_time or is_active falls back to "0".
        if (result.getExecResult() == 0 && result.getObj() instanceof JSONObject) {
            JSONObject data = ((JSONObject) result.getObj()).optJSONObject("data");
            JSONObject plans = data == null ? null : data.optJSONObject("commodity_list");
            List<OrderItem> items = new ArrayList<>();
            items.add(OrderItem.parse(plans == null ? null : plans.optJSONArray("event"), "2"));
            items.add(OrderItem.parse(plans == null ? null : plans.optJSONArray("stream"), "1"));
            event.setOrderItems(data == null ? "0" : data.optString("end_time", "0"),
                    data == null ? "0" : data.optString("is_active", "0"), items);
        } else if (result.getObj() != null) {
            event.setErrMsg(result.getObj().toString());
        }
        return deliver(cmd, result.getExecResult(), event, mode);
    }

    // ---- AI faces ------------------------------------------------------------------------------

    /** "" for all, or {"timestamp": the day's start, ms} or {"name": part of the name}. */
    private Result faces(int cmd, String type, String json, int mode) {
        JSONObject body = new JSONObject();
        try {
            // An empty json asks for every result. Keys other than timestamp and name are dropped,
            // and type always comes from the command.
            JSONObject given = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            body.put("type", type);
            if (given.has("timestamp")) {
                // optLong turns a timestamp that is not a number into 0 instead of failing.
                body.put("timestamp", given.optLong("timestamp"));
            }
            if (given.has("name")) {
                body.put("name", given.optString("name"));
            }
        } catch (JSONException e) {
            return deliver(Result.getFastResult(BAD_PARAMS, cmd), mode);
        }
        Result result = http.commonRequest(null, body.toString(), HttpAPI.actionGetAiFaceList, cmd, 2, false);
        if (result.getExecResult() == 0) {
            List<FaceAttrInfo> list = new ArrayList<>();
            JSONArray data = data(result);
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    list.add(FaceAttrInfo.prease(item));
                }
            }
            // The obj changes from the answer JSON to the parsed list only on success; a refusal
            // keeps its own obj.
            result.setObj(list);
        }
        return deliver(result, mode);
    }

    /**
     * [{"capture_pic_name", "compare_lib_pic_name", "compare_cap_pic_name"}]: deleted in the cloud,
     * then the phone's copies of the deleted results (records and pictures) go too.
     */
    private Result deleteFaces(int cmd, String json, int mode) {
        JSONObject body;
        try {
            // The json must be a JSON array. A null json is caught here together with the parse
            // error.
            body = new JSONObject().put("faces", new JSONArray(json));
        } catch (JSONException | NullPointerException e) {
            return deliver(Result.getFastResult(BAD_PARAMS, cmd), mode);
        }
        Result result = http.commonRequest(null, body.toString(), HttpAPI.actionDeleteAiFaces, cmd, 2, false);
        // Only the results the answer lists under data.deleted are removed locally, so results the
        // cloud kept stay on the phone.
        if (result.getExecResult() == 0 && result.getObj() instanceof JSONObject) {
            JSONObject data = ((JSONObject) result.getObj()).optJSONObject("data");
            JSONArray deleted = data == null ? null : data.optJSONArray("deleted");
            for (int i = 0; deleted != null && i < deleted.length(); i++) {
                JSONObject item = deleted.optJSONObject(i);
                if (item != null) {
                    forgetLocally(FaceAttrInfo.prease(item));
                }
            }
        }
        return deliver(result, mode);
    }

    private static void forgetLocally(FaceAttrInfo info) {
        try {
            // An IllegalStateException from DBAction is taken to mean there is no database. The
            // pictures are removed anyway.
            DBAction.getInstance().deleteFaceAttrInfo(info);
        } catch (IllegalStateException e) {
            // no database on this bus: only the pictures are kept here
        }
        String dir = FileManager.getMediaImgDir(FACE_IMAGE_GROUP);
        for (String name : new String[]{info.getCapturePicName(), info.getCompareLibPicName(), info.getCompareCapPicName()}) {
            // A name containing "/" is skipped, so only plain names directly inside the face
            // folder are ever deleted.
            if (!TextUtils.isEmpty(name) && !name.contains("/")) {
                File file = new File(dir, name);
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    // ---- unbind application --------------------------------------------------------------------

    /** {"device_id", "email", "pic": the photo's path}; the photo goes with it (base64). */
    private Result applyUnbind(int cmd, String json, int mode) {
        JSONObject body;
        try {
            JSONObject given = new JSONObject(json);
            File photo = new File(given.optString("pic"));
            byte[] bytes = Work.read(photo);
            // An unreadable or empty photo is refused before any request is made.
            if (bytes == null || bytes.length == 0) {
                return deliver(Result.getFastResult(BAD_PARAMS, cmd), mode);
            }
            body = new JSONObject().put("device_id", given.optString("device_id"))
                    .put("email", given.optString("email"))
                    .put("pic", Base64.encodeToString(bytes, Base64.NO_WRAP))
                    .put("pic_name", photo.getName());
        } catch (JSONException | NullPointerException e) {
            return deliver(Result.getFastResult(BAD_PARAMS, cmd), mode);
        }
        // Sent with the caller's mode, so HttpRequest does the posting for this command.
        return http.commonRequest(null, body.toString(), HttpAPI.actionApplyUnbindDevice, cmd, mode, false);
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The request's keys, each filled from the command's JSON. */
    private static Map<String, Object> keys(String... names) {
        Map<String, Object> params = new HashMap<>();
        for (String name : names) {
            // The empty string is only a placeholder; the value comes from the command's JSON.
            params.put(name, "");
        }
        return params;
    }

    private static boolean isObject(String json) {
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    /** The answer's "data" list, or null when the request was refused. */
    private static JSONArray data(Result result) {
        // A refused request and a success whose obj is not JSON both give null. The callers' loops
        // then produce empty lists.
        if (result.getExecResult() != 0 || !(result.getObj() instanceof JSONObject)) {
            return null;
        }
        return ((JSONObject) result.getObj()).optJSONArray("data");
    }

    /** A typed answer: posted in mode 1, and the obj of the Result returned. */
    private static Result deliver(int cmd, int code, Object event, int mode) {
        // Only mode 1 posts. In every mode the event rides along as the returned Result's obj.
        if (mode == 1) {
            EventBus.getDefault().post(event);
        }
        return Result.getFastResult(code, cmd).setObj(event);
    }

    private static Result deliver(Result result, int mode) {
        // The Result that is posted is the same object that is returned.
        if (mode == 1) {
            EventBus.getDefault().post(result);
        }
        return result;
    }
}
