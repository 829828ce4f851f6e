/*
 * Runs the account's device commands. worked() first turns the JSON into an object with parse():
 * blank becomes an empty object, and malformed JSON becomes BAD_PARAMS. Most commands go to the
 * cloud API through request() or change(). change() and editDirect() fetch the list again on
 * success through fetchDeviceList(), which rebuilds the groups, stores them and a flat device list
 * in BitdogInterface's session data, posts an UpdateRAMDataEvent and rewrites the database play
 * caches that changed. Serial-number devices live in the database and are patched into the session
 * data by putSerialDevice() without a fetch, while favorites, LAN accounts and the Wi-Fi join work
 * on the phone alone. Answers leave through deliver(), deliverSerial() or typed(), and each posts
 * only in mode 1.
 */
package com.fenlenia.lsplat.work;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.api.HttpAPI;
import com.fenlenia.lsplat.work.mode.DemoInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Group;
import com.fenlenia.lsplat.work.mode.Member;
import com.fenlenia.lsplat.work.mode.event.DemoDeviceList;
import com.fenlenia.lsplat.work.mode.event.MemberList;
import com.fenlenia.lsplat.work.mode.event.SerialNumberDeviceInfoEvent;
import com.fenlenia.lsplat.work.mode.event.UpdateRAMDataEvent;
import com.fenlenia.lsplat.work.net.HttpRequest;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.interf.LSCoreInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Carries the commands of the account's devices: the device list (2014), binding and unbinding,
 * names, groups, channel names, local credentials and playback settings, sharing, direct (IP)
 * devices, serial-number devices, the demo devices, the phone joining a Wi-Fi, the LAN accounts
 * kept on this phone and the favorites. The cloud API's answers come through HttpRequest.
 *
 * After a change on the account the device list is fetched again: it is kept as session data
 * (DATA_GROUPS: the groups of the device tree, DATA_DEVICES: one EqupInfo per device) and posted
 * as an UpdateRAMDataEvent, which the players' device lists take, and the play caches of the
 * database are brought in line with it. The account's IoT devices (IotWork's 2079) join its groups.
 */
public class WebDeviceWork implements LSCoreInterface.Worker {
    /** Session data: List&lt;Group&gt;, the groups of the device tree with their devices. */
    public static final String DATA_GROUPS = "device_groups";
    /** Session data: List&lt;EqupInfo&gt;, every device of the groups once. */
    public static final String DATA_DEVICES = "device_list";

    /** Bad or missing parameters. */
    public static final int BAD_PARAMS = 10004;
    /** The phone's Wi-Fi is off. */
    public static final int WIFI_OFF = 10006;
    /** The Wi-Fi refused to be joined (a device's access point and a wrong password). */
    public static final int WIFI_JOIN_FAILED = 10007;
    /** Nothing kept for the request (no LAN account of the device, no such favorite or device). */
    public static final int NO_DATA = 20003;

    /** The play modes whose cached devices follow the account's list (preview, playback, VR, and their LAN forms). */
    private static final int[] CACHED_PLAY_MODES = {1, 2, 4, 257, 258, 260};
    /**
     * Put before a device id to form the StringCache key of that device's last LAN user: for id
     * "A1" the key is "lan_account_A1".
     */
    private static final String LAN_ACCOUNT_KEY = "lan_account_";
    /**
     * isMyCmd answers from this set, and every command in it has a case in worked(). A new command
     * needs both an entry here and a case there.
     */
    private static final Set<Integer> COMMANDS = new HashSet<>(Arrays.asList(2014, 2030, 2031, 2033, 2034, 2035,
            2036, 2037, 2038, 2039, 2040, 2041, 2042, 2046, 2047, 2048, 2049, 2051, 2053, 2064, 2065, 2066, 2067,
            2073, 2074, 3014, 3015, 4007, 4008));

    /**
     * One HttpRequest serves every command. The handlers mostly call it in mode 2 and deliver the
     * answer themselves.
     */
    private final HttpRequest http = new HttpRequest();

    @Override
    public void init() {
    }

    @Override
    public boolean isMyCmd(int cmd) {
        return COMMANDS.contains(cmd);
    }

    @Override
    public Result worked(int cmd, String json, int mode) {
        // Parsed once up front, even for commands that pass the raw string on, so malformed JSON
        // is refused before any request. HttpRequest still receives the raw json to fill its keys.
        JSONObject params = parse(json);
        if (params == null) {
            return deliver(Result.getFastResult(BAD_PARAMS, cmd), mode);
        }
        switch (cmd) {
            case 2014:
                // A missing need_cache, or any value but "0", lets the session list answer when
                // there is one. "0" always forces a fetch.
                return refresh(cmd, !"0".equals(params.optString("need_cache", "1")), mode);
            case 2030:
                return change(cmd, json, mode, HttpAPI.actionRenameDevice, "device_id", "device_name");
            case 2031:
                return change(cmd, json, mode, HttpAPI.actionUnbindDevice, "device_id");
            case 2033:
                return members(cmd, json, mode);
            case 2034:
                return change(cmd, json, mode, HttpAPI.actionBindDevice, "device_id", "local_user", "local_pwd", "verify");
            case 2035:
                return change(cmd, json, mode, HttpAPI.actionMoveDeviceToGroup, "device_id", "cate_id", "device_name");
            case 2036:
                return change(cmd, json, mode, HttpAPI.actionSetDeviceLocalAccount, "device_id", "local_user", "local_pwd");
            case 2037:
                return change(cmd, json, mode, HttpAPI.actionAddSharedDeviceByToken, "token", "device_name");
            case 2038:
                return request(cmd, json, mode, HttpAPI.actionRemoveShareMembers, "device_id", "user_ids");
            case 2039:
                return serialNumberDevice(cmd, params, mode);
            case 2040:
                return demoList(cmd, mode);
            case 2041:
                return demoStreamUrl(cmd, json, mode);
            case 2042:
                return request(cmd, json, mode, HttpAPI.actionAddDemoPlayRecord, "device_name");
            case 2046:
                return change(cmd, json, mode, HttpAPI.actionRenameChannel, "device_id", "channel", "channel_name");
            case 2047:
                // Adding and deleting a direct device send the same seven keys.
                return change(cmd, json, mode, HttpAPI.actionAddDirectDevice, DIRECT_KEYS);
            case 2048:
                return editDirect(cmd, json, mode);
            case 2049:
                return change(cmd, json, mode, HttpAPI.actionDeleteDirectDevice, DIRECT_KEYS);
            case 2051:
                return request(cmd, json, mode, HttpAPI.actionCheckDeviceNeedVerify, "device_id");
            case 2053:
                return joinWifi(cmd, params, mode);
            case 2064:
                return keepLanAccount(cmd, params, mode);
            case 2065:
                return lanAccount(cmd, params, mode);
            case 2066:
                return renameFavorite(cmd, params, mode);
            case 2067:
                return removeFavorite(cmd, params, mode);
            case 2073:
                return dropDevice(cmd, params, mode);
            case 2074:
                return request(cmd, json, mode, HttpAPI.actionCheckLocalUserRight, "device_id", "local_user");
            case 3014:
                return request(cmd, json, mode, HttpAPI.actionGetShareToken, "device_id");
            case 3015:
                return change(cmd, json, mode, HttpAPI.actionAddSharedDeviceByLocalAccount, "device_id", "local_user", "local_pwd");
            case 4007:
                return change(cmd, json, mode, HttpAPI.actionSetReplayDataRate, "device_id", "channel", "data_rate");
            case 4008:
                return change(cmd, json, mode, HttpAPI.actionSetReplayVideoType, "device_id", "channel", "video_type");
            default:
                return deliver(Result.getFastResult(BAD_PARAMS, cmd), mode);
        }
    }

    /**
     * Shared by 2047 and 2049, and by 2048 with "old_url" added. Being static, it is set before
     * any call can reach worked().
     */
    private static final String[] DIRECT_KEYS = {"deviceType", "deviceName", "ip", "port", "user", "password", "channelNumber"};

    // ---- the account's device list -------------------------------------------------------------------

    /**
     * The account's device groups (obj: List&lt;Group&gt;): those kept in this session when asked
     * to use them and there are some, else fetched from the cloud API, kept and posted.
     */
    private Result refresh(int cmd, boolean useCache, int mode) {
        Object cached = BitdogInterface.getInstance().getData(DATA_GROUPS);
        // A cached answer makes no request and posts no UpdateRAMDataEvent; only the Result is
        // delivered.
        if (useCache && cached instanceof List) {
            return deliver(Result.getFastResult(0, cmd).setObj(cached), mode);
        }
        // Delivered as fetchDeviceList gives it: the refusal as it came on failure, the groups on
        // success.
        Result fetched = fetchDeviceList(cmd);
        return deliver(fetched, mode);
    }

    /** Fetches the device list, keeps it and posts it to the device holders; obj: List&lt;Group&gt;. */
    private Result fetchDeviceList(int cmd) {
        Result answer = http.commonRequest(null, "", HttpAPI.actionGetDeviceList, cmd, 2, false);
        // On a refusal nothing is stored or posted, so the previous session data and play caches
        // stay.
        if (answer.getExecResult() != 0) {
            return answer;
        }
        // The cast relies on HttpRequest giving a JSONObject obj whenever the code is 0.
        JSONObject data = ((JSONObject) answer.getObj()).optJSONObject("data");
        List<Group> groups = buildGroups(data == null ? new JSONObject() : data);
        List<EqupInfo> devices = new ArrayList<>();
        List<EqupInfo> accountDevices = new ArrayList<>();
        for (Group group : groups) {
            for (EqupInfo device : group.getDevices()) {
                devices.add(device);
                // Serial-number devices go into DATA_DEVICES but not into the event, so the
                // players learn of them only through the serial events (forSerialChange and
                // forSerialRemoval).
                if (!device.checkIsSNLocaleDevice()) {
                    accountDevices.add(device);
                }
            }
        }
        // Stored before the event is posted, so a subscriber that reads the session data already
        // finds the new list.
        BitdogInterface.getInstance().putData(DATA_GROUPS, groups);
        BitdogInterface.getInstance().putData(DATA_DEVICES, devices);
        UpdateRAMDataEvent event = UpdateRAMDataEvent.forList(accountDevices);
        EventBus.getDefault().post(event);
        // The play caches are brought in line using the same event that was just posted.
        updatePlayCaches(event);
        return Result.getFastResult(0, cmd).setObj(groups);
    }

    /**
     * The account's own groups, then "1" with the devices shared with the account and "-1" with
     * the direct devices and the serial-number devices of this phone (each only when it has any).
     */
    private List<Group> buildGroups(JSONObject data) {
        List<Group> groups = new ArrayList<>();
        JSONArray own = data.optJSONArray("groups");
        for (int i = 0; own != null && i < own.length(); i++) {
            JSONObject item = own.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // Own groups follow the answer's order; an entry that is not an object is skipped.
            Group group = new Group(item.optString("cate_id"), item.optString("cate_name"));
            group.setDevices(parseDevices(item.optJSONArray("devices"), group, false));
            groups.add(group);
        }
        Group shared = new Group(Group.SHARED_ID, text(R.string.work_devices_group_shared));
        shared.setDevices(parseDevices(data.optJSONArray("shared"), shared, false));
        // IoT devices join before the emptiness check, so a shared group that holds only IoT
        // devices still appears. At this point the list holds only the own groups.
        joinIotDevices(groups, shared);
        if (!shared.getDevices().isEmpty()) {
            groups.add(shared);
        }
        Group local = new Group(Group.LOCAL_ID, text(R.string.work_devices_group_local));
        List<EqupInfo> localDevices = parseDevices(data.optJSONArray("direct"), local, true);
        for (EqupInfo device : serialNumberDevices()) {
            device.setCateId(local.getGroupId());
            device.setCateName(local.getGroupName());
            localDevices.add(device);
        }
        local.setDevices(localDevices);
        // Empty shared and local groups are left out, and the order is always own groups, then
        // shared, then local.
        if (!localDevices.isEmpty()) {
            groups.add(local);
        }
        return groups;
    }

    /**
     * The account's IoT devices (2079, with the groups of 2080's relations) join the group of their
     * cate_id: those shared with the account the shared group, one of no group of the account the
     * first group.
     */
    private static void joinIotDevices(List<Group> groups, Group shared) {
        Result iot = BitdogInterface.getInstance().exec(2079, "", 2);
        // No answer or no list from 2079 leaves the groups unchanged.
        if (iot == null || !(iot.getObj() instanceof List)) {
            return;
        }
        for (Object item : (List<?>) iot.getObj()) {
            EqupInfo device = (EqupInfo) item;
            // By default a device goes to the shared group when its cate_id is SHARED_ID, else to
            // the first own group; an own group with the same id overrides this, the last match
            // winning. For example, with own groups "3" and "7", cate_id "7" goes to "7" and
            // cate_id "9" goes to "3". With no own groups, a device that is not shared is dropped.
            Group home = Group.SHARED_ID.equals(device.getCateId()) ? shared : groups.isEmpty() ? null : groups.get(0);
            for (Group group : groups) {
                if (group.getGroupId().equals(device.getCateId())) {
                    home = group;
                }
            }
            if (home != null) {
                device.setCateId(home.getGroupId());
                device.setCateName(home.getGroupName());
                home.getDevices().add(device);
            }
        }
    }

    private static List<EqupInfo> parseDevices(JSONArray list, Group group, boolean direct) {
        List<EqupInfo> devices = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            EqupInfo device = EqupInfo.parse(list.optJSONObject(i));
            if (device == null) {
                continue;
            }
            device.setCateId(group.getGroupId());
            device.setCateName(group.getGroupName());
            if (direct) {
                device.setDirect(true);
            }
            // Every device that is not an IPC gets mode 1 here, as serialNumberDevice also sets.
            if (!device.isIPC()) {
                device.setMode(1);
            }
            devices.add(device);
        }
        return devices;
    }

    /** The serial-number devices kept on this phone (none when there is no database). */
    private static List<EqupInfo> serialNumberDevices() {
        List<EqupInfo> devices = new ArrayList<>();
        try {
            for (EqupInfo device : DBAction.getInstance().querySNPlayerDevices()) {
                // The flag is what lets fetchDeviceList keep these devices out of the event, and
                // lets putSerialDevice find them again.
                device.setSNLocaleDevice(true);
                devices.add(device);
            }
        } catch (IllegalStateException e) {
            // no database in this process
        }
        return devices;
    }

    /** Brings the devices cached for the players' next start in line with the event. */
    private static void updatePlayCaches(UpdateRAMDataEvent event) {
        try {
            for (int playMode : CACHED_PLAY_MODES) {
                List<EqupInfo> cached = DBAction.getInstance().queryPlayCache(playMode);
                // Play modes with nothing cached are skipped. A cache is rewritten only when
                // changeEqupInfo has left needNotify set.
                if (cached.isEmpty()) {
                    continue;
                }
                UpdateRAMDataEvent.changeEqupInfo(cached, event);
                if (event.needNotify()) {
                    DBAction.getInstance().insertPlayCache(cached, playMode);
                }
            }
        } catch (IllegalStateException e) {
            // no database in this process
        }
    }

    /**
     * A change on the account: sent with the keys of the command's JSON; when it is done the
     * device list is fetched again before the answer goes out, so the players already have the
     * new data when the screens act on the answer.
     */
    private Result change(int cmd, String json, int mode, String url, String... keys) {
        // Asked in mode 2, so the answer is not yet posted. The list is fetched before deliver, so
        // subscribers already hold the new list when the answer arrives. A failed fetch does not
        // change the answer, which stays the change's own.
        Result result = http.commonRequest(keys(keys), json, url, cmd, 2, true);
        if (result.getExecResult() == 0) {
            fetchDeviceList(cmd);
        }
        return deliver(result, mode);
    }

    /** A request whose whole answer (obj: the answer JSON, or the refusal's message) is the result. */
    private Result request(int cmd, String json, int mode, String url, String... keys) {
        // Unlike change(), a success here does not fetch the device list again.
        return deliver(http.commonRequest(keys(keys), json, url, cmd, 2, true), mode);
    }

    /** A direct device edited: the players' copies of the old address take the new one first. */
    private Result editDirect(int cmd, String json, int mode) {
        List<String> keys = new ArrayList<>(Arrays.asList(DIRECT_KEYS));
        keys.add("old_url");
        Result result = http.commonRequest(keys(keys.toArray(new String[0])), json, HttpAPI.actionEditDirectDevice, cmd, 2, true);
        if (result.getExecResult() == 0) {
            // The answer's data is the edited device. Its old_device_id lets the players replace
            // the entry kept under the old address.
            JSONObject data = ((JSONObject) result.getObj()).optJSONObject("data");
            EqupInfo device = EqupInfo.parse(data);
            if (device != null) {
                device.setDirect(true);
                device.setIfOnLine("1");
                device.setCateId(Group.LOCAL_ID);
                device.setCateName(text(R.string.work_devices_group_local));
                // Posted before fetchDeviceList, so the players swap the old entry for the new
                // device first and only then receive the whole list.
                EventBus.getDefault().post(UpdateRAMDataEvent.forChange(data.optString("old_device_id"), device));
            }
            fetchDeviceList(cmd);
        }
        return deliver(result, mode);
    }

    // ---- sharing -------------------------------------------------------------------------------------

    /** The share members as a MemberList (posted with mode 1, the obj of the Result otherwise). */
    private Result members(int cmd, String json, int mode) {
        Result result = http.commonRequest(keys("device_id"), json, HttpAPI.actionGetShareMembers, cmd, 2, true);
        // Built with the answer's code on both paths. On success, members or bought channels
        // missing from the answer become empty lists.
        MemberList list = new MemberList(cmd, result.getExecResult());
        if (result.getExecResult() == 0) {
            JSONObject data = ((JSONObject) result.getObj()).optJSONObject("data");
            List<Member> members = new ArrayList<>();
            JSONArray items = data == null ? null : data.optJSONArray("members");
            for (int i = 0; items != null && i < items.length(); i++) {
                Member member = Member.parse(items.optJSONObject(i));
                if (member != null) {
                    members.add(member);
                }
            }
            list.setMembers(members);
            JSONObject channelInfo = data == null ? null : data.optJSONObject("channel_info");
            JSONArray bought = channelInfo == null ? null : channelInfo.optJSONArray("channels_were_bought");
            List<Integer> channels = new ArrayList<>();
            for (int i = 0; bought != null && i < bought.length(); i++) {
                // optInt gives 0 for an entry that is not a number.
                channels.add(bought.optInt(i));
            }
            list.getChannelInfo().setChannels_were_bought(channels);
        } else {
            list.setErrMsg(String.valueOf(result.getObj()));
        }
        // The Result's obj becomes the MemberList in every mode. In mode 1 typed() posts the list
        // itself, not the Result.
        return typed(result.setObj(list), list, mode);
    }

    // ---- serial-number devices -----------------------------------------------------------------------

    /**
     * The platform's record of a device by serial number. With mode 2 the Result carries the
     * answer JSON (its "data" is the device). With mode 1 the answer is a
     * SerialNumberDeviceInfoEvent, and with "save" 0 (the device's new credentials) or 1 (missing
     * "save": a device added) the device is kept on this phone with the account and password sent.
     */
    private Result serialNumberDevice(int cmd, JSONObject params, int mode) {
        // Trimmed, so an id of only spaces is refused like a missing one.
        String id = params.optString("device_id").trim();
        if (id.isEmpty()) {
            return deliverSerial(Result.getFastResult(BAD_PARAMS, cmd), null, mode);
        }
        // A missing save counts as 1. A save that is present but not a number gives 2 and is never
        // kept. For example, "save":"0" gives 0, and "save":"x" gives 2.
        int save = params.has("save") ? params.optInt("save", 2) : 1;
        JSONObject body = new JSONObject();
        try {
            body.put("device_id", id).put("save", save).put("valid", params.optInt("valid", 0))
                    .put("dev_name", params.optString("dev_name")).put("account", params.optString("account"));
        } catch (JSONException e) {
            return deliverSerial(Result.getFastResult(BAD_PARAMS, cmd), null, mode);
        }
        Result result = http.commonRequest(null, body.toString(), HttpAPI.actionGetSerialNumberDeviceRecord, cmd, 2, false);
        // Mode 2 ends here with the raw answer, so nothing is kept on the phone in that mode, even
        // with save 0 or 1.
        if (result.getExecResult() != 0 || mode == 2) {
            return deliverSerial(result, null, mode);
        }
        EqupInfo device = EqupInfo.parse(((JSONObject) result.getObj()).optJSONObject("data"));
        if (device == null) {
            // An answer without a readable device is reported as HttpRequest.NO_ANSWER.
            return deliverSerial(Result.getFastResult(HttpRequest.NO_ANSWER, cmd), null, mode);
        }
        device.setLocalUser(params.optString("account"));
        device.setLocalPwd(params.optString("password"));
        if (save == 0 || save == 1) {
            EqupInfo kept = keptSerialDevice(id);
            // A blank dev_name keeps the name the phone already had for this device.
            if (kept != null && params.optString("dev_name").trim().isEmpty()) {
                device.setDeviceName(kept.getDeviceName());
            }
            device.setSNLocaleDevice(true);
            device.setCateId(Group.LOCAL_ID);
            device.setCateName(text(R.string.work_devices_group_local));
            if (!device.isIPC()) {
                device.setMode(1);
            }
            try {
                // Deleting first makes the insert replace any earlier record of the id. Without a
                // database the answer is NO_DATA, and no event is posted.
                DBAction.getInstance().deleteSNPlayerDevice(id);
                DBAction.getInstance().insertSNPlayerDevice(device);
            } catch (IllegalStateException e) {
                return deliverSerial(Result.getFastResult(NO_DATA, cmd), null, mode);
            }
            // The players hear of the device first, then the session groups are patched without a
            // fetch.
            EventBus.getDefault().post(UpdateRAMDataEvent.forSerialChange(device));
            putSerialDevice(device, false);
        }
        // The obj becomes the device on every path past the check above. With save 2 the device is
        // returned but neither kept nor posted.
        return deliverSerial(result.setObj(device), device, mode);
    }

    private static EqupInfo keptSerialDevice(String id) {
        for (EqupInfo device : serialNumberDevices()) {
            if (id.equals(device.getEqupId())) {
                return device;
            }
        }
        return null;
    }

    private Result deliverSerial(Result result, EqupInfo device, int mode) {
        // Only mode 1 turns the answer into a SerialNumberDeviceInfoEvent and posts it. The Result
        // itself is returned, never posted.
        if (mode != 1) {
            return result;
        }
        SerialNumberDeviceInfoEvent event = new SerialNumberDeviceInfoEvent(result.getCmd(), result.getExecResult()).setDevice(device);
        if (result.getExecResult() != 0) {
            // The error text is the answer JSON's "msg" when obj is JSON, else obj's string form,
            // which is "null" when there is no obj.
            event.setErrMsg(result.getObj() instanceof JSONObject
                    ? ((JSONObject) result.getObj()).optString("msg") : String.valueOf(result.getObj()));
        }
        EventBus.getDefault().post(event);
        return result;
    }

    /**
     * 2073: with "locale" "bind" the account has no rights on the device any more, and the device
     * list is fetched again; else the serial-number device of this phone is removed (and the
     * platform's record of it for the account).
     */
    private Result dropDevice(int cmd, JSONObject params, int mode) {
        String id = params.optString("device_id").trim();
        if (id.isEmpty()) {
            return deliver(Result.getFastResult(BAD_PARAMS, cmd), mode);
        }
        // For "bind" no unbind request is sent here. The list is only fetched again, and the
        // answer carries just that fetch's code.
        if ("bind".equals(params.optString("locale"))) {
            Result result = fetchDeviceList(cmd);
            return deliver(Result.getFastResult(result.getExecResult(), cmd), mode);
        }
        try {
            // The phone's record goes first. Without a database the answer is NO_DATA, and neither
            // the platform nor the players are told.
            DBAction.getInstance().deleteSNPlayerDevice(id);
        } catch (IllegalStateException e) {
            return deliver(Result.getFastResult(NO_DATA, cmd), mode);
        }
        // The platform's answer does not change the result, which is 0 once the phone's record is
        // gone.
        http.commonRequest(keys("device_id"), params.toString(), HttpAPI.actionDeleteSerialNumberDeviceRecord, cmd, 2, true);
        EventBus.getDefault().post(UpdateRAMDataEvent.forSerialRemoval(id));
        // An EqupInfo carrying only the id is enough, because the removal below matches by id
        // alone.
        EqupInfo removed = new EqupInfo();
        removed.setEqupId(id);
        putSerialDevice(removed, true);
        return deliver(Result.getFastResult(0, cmd), mode);
    }

    /** Puts (or takes out) a serial-number device in the groups kept in this session. */
    @SuppressWarnings("unchecked")
    private void putSerialDevice(EqupInfo device, boolean remove) {
        Object cachedGroups = BitdogInterface.getInstance().getData(DATA_GROUPS);
        Object cachedDevices = BitdogInterface.getInstance().getData(DATA_DEVICES);
        // Without both session entries there is nothing to patch. The next fetch rebuilds the
        // groups from the database anyway.
        if (!(cachedGroups instanceof List) || !(cachedDevices instanceof List)) {
            return;
        }
        // A new outer list is stored in place of the old one. The Group objects are still the ones
        // stored before, so setDevices on the local group below changes them in place.
        List<Group> groups = new ArrayList<>((List<Group>) cachedGroups);
        Group local = null;
        for (Group group : groups) {
            // The last group with LOCAL_ID wins. When there is none, a new local group is added at
            // the end, as buildGroups places it.
            if (Group.LOCAL_ID.equals(group.getGroupId())) {
                local = group;
            }
        }
        if (local == null) {
            local = new Group(Group.LOCAL_ID, text(R.string.work_devices_group_local));
            groups.add(local);
        }
        List<EqupInfo> localDevices = new ArrayList<>();
        for (EqupInfo kept : local.getDevices()) {
            // Only the serial-number device with this id is dropped. A direct device that happens
            // to share the id stays.
            if (!(kept.checkIsSNLocaleDevice() && kept.getEqupId().equals(device.getEqupId()))) {
                localDevices.add(kept);
            }
        }
        if (!remove) {
            localDevices.add(device);
        }
        local.setDevices(localDevices);
        // An emptied local group is removed, matching buildGroups, which never adds an empty one.
        if (localDevices.isEmpty()) {
            groups.remove(local);
        }
        // DATA_DEVICES is rebuilt from every group, so the two session entries always agree.
        List<EqupInfo> devices = new ArrayList<>();
        for (Group group : groups) {
            devices.addAll(group.getDevices());
        }
        BitdogInterface.getInstance().putData(DATA_GROUPS, groups);
        BitdogInterface.getInstance().putData(DATA_DEVICES, devices);
    }

    // ---- demo devices ----------------------------------------------------------------------------------

    private Result demoList(int cmd, int mode) {
        Result result = http.commonRequest(null, "", HttpAPI.actionGetDemoDeviceList, cmd, 2, true);
        DemoDeviceList list = new DemoDeviceList(cmd, result.getExecResult());
        if (result.getExecResult() == 0) {
            // Here data is the demo list itself, not an object wrapping it.
            JSONArray items = ((JSONObject) result.getObj()).optJSONArray("data");
            List<DemoInfo> demos = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                DemoInfo demo = DemoInfo.parse(items.optJSONObject(i));
                if (demo != null) {
                    demos.add(demo);
                }
            }
            list.setDemoInfos(demos);
        } else {
            list.setErrMsg(String.valueOf(result.getObj()));
        }
        // As in members(), the Result's obj is the list in every mode, and mode 1 posts the list
        // itself.
        return typed(result.setObj(list), list, mode);
    }

    /** obj: the stream URL (a String) of the demo device "device_name", stream "type" (main/sub). */
    private Result demoStreamUrl(int cmd, String json, int mode) {
        Result result = http.commonRequest(keys("device_name", "type"), json, HttpAPI.actionGetDemoStreamUrl, cmd, 2, true);
        if (result.getExecResult() == 0) {
            String url = ((JSONObject) result.getObj()).optString("data");
            // A missing or empty "data" string counts as NO_ANSWER, so a success always carries a
            // non-empty URL.
            result = url.isEmpty() ? Result.getFastResult(HttpRequest.NO_ANSWER, cmd) : result.setObj(url);
        }
        return deliver(result, mode);
    }

    // ---- this phone ------------------------------------------------------------------------------------

    /**
     * 2053: the phone joins the Wi-Fi "account" with "password". This build has no radio to switch:
     * with the phone's Wi-Fi on, the network is handed to the native side's Wi-Fi link. A device's
     * access point is joined only with its password, and then the LAN search (2055) finds that
     * device alone; on another network the devices waiting for it join it, so that the search
     * finds them.
     */
    private Result joinWifi(int cmd, JSONObject params, int mode) {
        String ssid = params.optString("account");
        if (ssid.isEmpty()) {
            return deliver(Result.getFastResult(BAD_PARAMS, cmd), mode);
        }
        Context context = BitdogInterface.getInstance().getApplicationContext();
        // No context or no WifiManager is treated the same as Wi-Fi being off.
        WifiManager wifi = context == null ? null
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return deliver(Result.getFastResult(WIFI_OFF, cmd), mode);
        }
        String password = params.optString("password");
        // An empty password opens the link as "OPEN", and any other as "WPA2-PSK".
        NativeMediaPlayer.JniWifiLinkSendOpen(ssid, password, password.isEmpty() ? "OPEN" : "WPA2-PSK");
        int joined;
        // The finally stops and closes the link even if the start throws. Only a start result of 0
        // counts as joined.
        try {
            joined = NativeMediaPlayer.JniWifiLinkSendStart();
        } finally {
            NativeMediaPlayer.JniWifiLinkSendStop();
            NativeMediaPlayer.JniWifiLinkSendClose();
        }
        return deliver(Result.getFastResult(joined == 0 ? 0 : WIFI_JOIN_FAILED, cmd), mode);
    }

    /** 2064: keeps the user name the LAN device "device_id" was opened with ("account"). */
    private Result keepLanAccount(int cmd, JSONObject params, int mode) {
        String id = params.optString("device_id").trim();
        String account = params.optString("account").trim();
        if (id.isEmpty() || account.isEmpty()) {
            return deliver(Result.getFastResult(BAD_PARAMS, cmd), mode);
        }
        // Replaces the name kept earlier for the same device.
        StringCache.getInstance().addCache(LAN_ACCOUNT_KEY + id, account);
        return deliver(Result.getFastResult(0, cmd), mode);
    }

    /** 2065: obj: the user name last used for the LAN device "device_id". */
    private Result lanAccount(int cmd, JSONObject params, int mode) {
        String id = params.optString("device_id").trim();
        // A blank id skips the lookup and gives NO_DATA, the same as a device with no kept name.
        String account = id.isEmpty() ? "" : StringCache.getInstance().queryCache(LAN_ACCOUNT_KEY + id, "");
        if (TextUtils.isEmpty(account)) {
            return deliver(Result.getFastResult(NO_DATA, cmd), mode);
        }
        return deliver(Result.getFastResult(0, cmd).setObj(account), mode);
    }

    /**
     * 2066: renames the favorite "device_id" / "channel_id" to "name" (a camera's device name, a
     * recorder channel's channel name). The favorite is kept anew from the device of the
     * account's list.
     */
    private Result renameFavorite(int cmd, JSONObject params, int mode) {
        String id = params.optString("device_id");
        // A missing or non-numeric channel_id gives -1 and is refused; channel 0 is accepted.
        int channel = params.optInt("channel_id", -1);
        String name = params.optString("name").trim();
        if (id.isEmpty() || channel < 0 || name.isEmpty()) {
            return deliver(Result.getFastResult(BAD_PARAMS, cmd), mode);
        }
        // Looked up before the database is asked. This can fetch the device list under 2014 when
        // the session has none.
        EqupInfo device = accountDevice(id);
        try {
            if (device == null || !DBAction.getInstance().isFavorites(id, channel)) {
                return deliver(Result.getFastResult(NO_DATA, cmd), mode);
            }
            // The favorite is built on a clone of the account device, with the channel as its
            // mode. The new name goes to the device name for an IPC, and to the channel name
            // otherwise.
            EqupInfo favorite = device.clone();
            favorite.setMode(channel);
            favorite.setLocaleSaveDevice(true);
            if (favorite.isIPC()) {
                favorite.setDeviceName(name);
            } else {
                favorite.setChannelName(name);
            }
            // Deleting first makes the insert replace the stored favorite.
            DBAction.getInstance().deleteFavoritesPlayerDevice(id, channel);
            DBAction.getInstance().insertFavoritesPlayerDevice(favorite);
        } catch (IllegalStateException e) {
            return deliver(Result.getFastResult(NO_DATA, cmd), mode);
        }
        return deliver(Result.getFastResult(0, cmd), mode);
    }

    /** 2067: removes the favorite "device_id" / "channel_id". */
    private Result removeFavorite(int cmd, JSONObject params, int mode) {
        String id = params.optString("device_id");
        int channel = params.optInt("channel_id", -1);
        if (id.isEmpty() || channel < 0) {
            return deliver(Result.getFastResult(BAD_PARAMS, cmd), mode);
        }
        try {
            if (!DBAction.getInstance().isFavorites(id, channel)) {
                return deliver(Result.getFastResult(NO_DATA, cmd), mode);
            }
            DBAction.getInstance().deleteFavoritesPlayerDevice(id, channel);
        } catch (IllegalStateException e) {
            return deliver(Result.getFastResult(NO_DATA, cmd), mode);
        }
        return deliver(Result.getFastResult(0, cmd), mode);
    }

    /** The device of this id in the device list kept in this session (fetched when there is none). */
    @SuppressWarnings("unchecked")
    private EqupInfo accountDevice(String id) {
        Object devices = BitdogInterface.getInstance().getData(DATA_DEVICES);
        // A fetch is tried only when no list is stored. If that fails too, the id is not found and
        // the caller answers NO_DATA.
        if (!(devices instanceof List)) {
            // This fetch stores and posts like any refresh, posting an UpdateRAMDataEvent.
            fetchDeviceList(2014);
            devices = BitdogInterface.getInstance().getData(DATA_DEVICES);
        }
        if (devices instanceof List) {
            for (EqupInfo device : (List<EqupInfo>) devices) {
                if (id.equals(device.getEqupId())) {
                    return device;
                }
            }
        }
        return null;
    }

    // ---- helpers -----------------------------------------------------------------------------------------

    private static JSONObject parse(String json) {
        // Blank input counts as an empty object, so commands without parameters pass. Only
        // malformed JSON gives null.
        if (json == null || json.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The keys that HttpRequest fills from the command's JSON (absent ones go out empty). */
    private static Map<String, Object> keys(String... names) {
        // LinkedHashMap keeps the keys in the order given.
        Map<String, Object> keys = new LinkedHashMap<>();
        for (String name : names) {
            keys.put(name, "");
        }
        return keys;
    }

    private static String text(int id) {
        Context context = BitdogInterface.getInstance().getApplicationContext();
        // Without a context the group names become "".
        return context == null ? "" : context.getString(id);
    }

    private static Result deliver(Result result, int mode) {
        // Only mode 1 posts the Result; every mode returns it.
        if (mode == 1) {
            EventBus.getDefault().post(result);
        }
        return result;
    }

    /** With mode 1 the typed answer is posted; otherwise it is the obj of the Result returned. */
    private static Result typed(Result result, Object event, int mode) {
        if (mode == 1) {
            EventBus.getDefault().post(event);
        }
        return result;
    }
}
