/*
 * Part of the replacement for the maker's cloud API (see CloudServer): the account's devices.
 * Binding devices to accounts (a device is bound to one account at a time; the owner unbinds it),
 * their names, groups, channel names, local credentials and playback settings; sharing (a share
 * token shown as a QR code lets another account add the device as shared; the owner lists and
 * removes the members); direct (IP) devices; devices looked up by serial number; the demo devices
 * and their stream URLs; and whether an account has rights on a device.
 *
 * The platform knows the devices of the native SDK stand-in (com/xc/p2pVideo/devices.json): their
 * ids, names, types and channels. Bound devices are kept in CloudState.devices with their
 * "owner" (an account name), the account's own fields beside, and "shares" by account.
 */
package cloudserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

class DeviceApi {
    /** The platform has never seen a device of this id. */
    static final int DEVICE_UNKNOWN = 201;
    /** The device is bound to another account. */
    static final int BOUND_TO_OTHER = 202;
    /** The device needs the verify code of its label to be bound, and none was given. */
    static final int VERIFY_CODE_NEEDED = 203;
    static final int VERIFY_CODE_WRONG = 204;
    /** The device is neither bound to nor shared with this account. */
    static final int NOT_YOURS = 205;
    /** Only the device's owner may do this. */
    static final int NOT_OWNER = 206;
    /** The share token is unknown or over. */
    static final int TOKEN_INVALID = 207;
    /** A device of the account itself cannot be added to it as shared. */
    static final int OWN_DEVICE = 208;
    static final int GROUP_UNKNOWN = 209;
    static final int CHANNEL_UNKNOWN = 210;
    static final int DIRECT_EXISTS = 211;
    static final int DIRECT_UNKNOWN = 212;
    static final int DEMO_UNKNOWN = 213;
    /** The device user name and password given are not the ones the owner keeps for the device. */
    static final int WRONG_CREDENTIALS = 214;
    static final int MEMBER_UNKNOWN = 215;
    static final int GROUP_EXISTS = 216;
    /** The device is bound to no account. */
    static final int NOT_BOUND = 217;

    private static final String PREFIX = "/bitvision/device";
    /** Share tokens last this long. */
    private static final long TOKEN_LIFE_MS = 30 * 60 * 1000L;
    private static final String DEFAULT_GROUP_NAME = "My devices";
    /**
     * The verify codes printed on the labels of the devices that need one to be bound: the device
     * that cannot be reached on a local network has no other way to show that the binder holds it.
     */
    private static final Map<String, String> LABEL_CODES = Collections.singletonMap("1000000000003", "VR3K7Q");

    private final CloudState state;
    private final SecureRandom random = new SecureRandom();
    /** The devices the platform knows, by id, in the order of devices.json. */
    private final Map<String, JSONObject> known = new LinkedHashMap<>();
    /** Device groups by account: cate_id to name, in the order made. */
    private final Map<String, Map<String, String>> groups = new HashMap<>();
    private final AtomicInteger nextGroupId = new AtomicInteger(1001);
    /** Direct devices by account, by "ip:port". */
    private final Map<String, Map<String, JSONObject>> directs = new HashMap<>();
    /** Share tokens: {"device_id", "owner", "expire_time"}. */
    private final Map<String, JSONObject> tokens = new HashMap<>();
    /** Devices looked up by serial number and kept, by account, by device id. */
    private final Map<String, Map<String, JSONObject>> serialRecords = new HashMap<>();
    /** How often each demo device was played, by device id. */
    private final Map<String, Integer> demoPlays = new HashMap<>();

    private DeviceApi(CloudState state) {
        this.state = state;
        loadKnownDevices();
    }

    static void register(CloudServer server) {
        final DeviceApi api = new DeviceApi(server.state);
        server.on(PREFIX + "/get-device-list", call -> api.signedIn(call, api::deviceList));
        server.on(PREFIX + "/bind-device", call -> api.signedIn(call, api::bind));
        server.on(PREFIX + "/check-device-need-verify", call -> api.answer(call, api::needVerify));
        // the same question for devices of other makes (2097): data is {"need_verify": 0 or 1}
        server.on("/common/usual/check-device-need-verify", call -> {
            if (IotDeviceApi.known(call.params.optString("device_id")) != null) {
                return call.ok(new JSONObject().put("need_verify", 0));
            }
            JSONObject answer = api.answer(call, api::needVerify);
            return answer.optInt("code") != 0 ? answer
                    : call.ok(new JSONObject().put("need_verify", answer.optBoolean("data") ? 1 : 0));
        });
        server.on(PREFIX + "/unbind-device", call -> api.signedIn(call, api::unbind));
        server.on(PREFIX + "/rename-device", call -> api.signedIn(call, api::rename));
        server.on(PREFIX + "/rename-channel", call -> api.signedIn(call, api::renameChannel));
        server.on(PREFIX + "/add-device-group", call -> api.signedIn(call, api::addGroup));
        server.on(PREFIX + "/move-device-to-group", call -> api.signedIn(call, api::moveToGroup));
        server.on(PREFIX + "/set-device-local-account", call -> api.signedIn(call, api::setLocalAccount));
        server.on(PREFIX + "/set-replay-data-rate", call -> api.signedIn(call, (c, a) -> api.setReplay(c, a, "data_rate", "replay_data_rate", 0)));
        server.on(PREFIX + "/set-replay-video-type", call -> api.signedIn(call, (c, a) -> api.setReplay(c, a, "video_type", "replay_video_type", 1)));
        server.on(PREFIX + "/get-share-token", call -> api.signedIn(call, api::shareToken));
        server.on(PREFIX + "/add-shared-device-by-token", call -> api.signedIn(call, api::addSharedByToken));
        server.on(PREFIX + "/add-shared-device-by-local-account", call -> api.signedIn(call, api::addSharedByLocalAccount));
        server.on(PREFIX + "/get-share-members", call -> api.signedIn(call, api::shareMembers));
        server.on(PREFIX + "/remove-share-members", call -> api.signedIn(call, api::removeShareMembers));
        server.on(PREFIX + "/check-local-user-right", call -> api.signedIn(call, api::localUserRight));
        server.on(PREFIX + "/get-serial-number-device-record", call -> api.answer(call, api::serialRecord));
        server.on(PREFIX + "/delete-serial-number-device-record", call -> api.answer(call, api::deleteSerialRecord));
        server.on(PREFIX + "/add-direct-device", call -> api.signedIn(call, api::addDirect));
        server.on(PREFIX + "/edit-direct-device", call -> api.signedIn(call, api::editDirect));
        server.on(PREFIX + "/delete-direct-device", call -> api.signedIn(call, api::deleteDirect));
        server.on(PREFIX + "/get-demo-device-list", call -> api.answer(call, api::demoList));
        server.on(PREFIX + "/get-demo-stream-url", call -> api.answer(call, api::demoStreamUrl));
        server.on(PREFIX + "/add-demo-play-record", call -> api.answer(call, api::demoPlayed));
    }

    private interface Handler {
        JSONObject handle(CloudServer.Call call, String account) throws JSONException;
    }

    /** Runs the handler for the signed-in account; 15 without one. One call at a time. */
    private JSONObject signedIn(CloudServer.Call call, Handler handler) throws JSONException {
        String account = call.account();
        if (account == null) {
            return call.fail(CloudServer.NOT_LOGGED_IN, "please sign in");
        }
        synchronized (this) {
            return handler.handle(call, account);
        }
    }

    /** Runs the handler with the signed-in account, or null when nobody is signed in. */
    private JSONObject answer(CloudServer.Call call, Handler handler) throws JSONException {
        String account = call.account();
        synchronized (this) {
            return handler.handle(call, account);
        }
    }

    // ---- the account's devices ------------------------------------------------------------------

    /** {"groups": [{"cate_id", "cate_name", "devices"}], "shared": [...], "direct": [...]}. */
    private JSONObject deviceList(CloudServer.Call call, String account) throws JSONException {
        Map<String, String> own = groupsOf(account);
        Map<String, JSONArray> byGroup = new LinkedHashMap<>();
        for (String cateId : own.keySet()) {
            byGroup.put(cateId, new JSONArray());
        }
        JSONArray shared = new JSONArray();
        for (JSONObject record : sortedDevices()) {
            if (account.equals(record.optString("owner"))) {
                JSONArray list = byGroup.get(record.optString("cate_id"));
                if (list == null) {
                    record.put("cate_id", defaultGroup(account));
                    list = byGroup.get(record.optString("cate_id"));
                }
                list.put(deviceJson(record, account));
            } else if (shareOf(record, account) != null) {
                shared.put(deviceJson(record, account));
            }
        }
        JSONArray groupList = new JSONArray();
        for (Map.Entry<String, JSONArray> entry : byGroup.entrySet()) {
            groupList.put(new JSONObject().put("cate_id", entry.getKey()).put("cate_name", own.get(entry.getKey()))
                    .put("devices", entry.getValue()));
        }
        JSONArray direct = new JSONArray();
        for (JSONObject device : directsOf(account).values()) {
            direct.put(new JSONObject(device.toString()).put("direct", true).put("online", 1).put("cate_id", "-1"));
        }
        return call.ok(new JSONObject().put("groups", groupList).put("shared", shared).put("direct", direct));
    }

    private JSONObject bind(CloudServer.Call call, String account) throws JSONException {
        String id = call.need("device_id");
        JSONObject device = known.get(id);
        if (device == null) {
            return call.fail(DEVICE_UNKNOWN, "no device has this serial number");
        }
        JSONObject record = state.devices.get(id);
        if (record != null && !account.equals(record.optString("owner"))) {
            return call.fail(BOUND_TO_OTHER, "this device is bound to another account");
        }
        String code = LABEL_CODES.get(id);
        if (code != null) {
            String verify = call.params.optString("verify").trim();
            if (verify.isEmpty() || "null".equals(verify)) {
                return call.fail(VERIFY_CODE_NEEDED, "enter the verify code on the device's label");
            }
            if (!code.equalsIgnoreCase(verify)) {
                return call.fail(VERIFY_CODE_WRONG, "wrong verify code");
            }
        }
        if (record == null) {
            record = new JSONObject().put("device_id", id).put("owner", account).put("device_name", device.optString("name", id))
                    .put("cate_id", defaultGroup(account)).put("bind_time", System.currentTimeMillis())
                    .put("channel_names", new JSONObject()).put("shares", new JSONObject());
            state.devices.put(id, record);
        }
        record.put("local_user", call.params.optString("local_user")).put("local_pwd", call.params.optString("local_pwd"));
        return call.ok(deviceJson(record, account));
    }

    /** data: whether binding the device needs the verify code of its label. */
    private JSONObject needVerify(CloudServer.Call call, String account) throws JSONException {
        String id = call.need("device_id");
        if (!known.containsKey(id)) {
            return call.fail(DEVICE_UNKNOWN, "no device has this serial number");
        }
        return call.ok(LABEL_CODES.containsKey(id));
    }

    /** The owner unbinds the device; an account it is shared with drops its share. */
    private JSONObject unbind(CloudServer.Call call, String account) throws JSONException {
        String id = call.need("device_id");
        JSONObject record = state.devices.get(id);
        if (record != null && account.equals(record.optString("owner"))) {
            state.devices.remove(id);
            for (Iterator<JSONObject> it = tokens.values().iterator(); it.hasNext(); ) {
                if (id.equals(it.next().optString("device_id"))) {
                    it.remove();
                }
            }
            return call.ok(new JSONObject().put("device_id", id));
        }
        if (record != null && shareOf(record, account) != null) {
            record.getJSONObject("shares").remove(account);
            return call.ok(new JSONObject().put("device_id", id));
        }
        return call.fail(NOT_YOURS, "this device is not on your account");
    }

    private JSONObject rename(CloudServer.Call call, String account) throws JSONException {
        String id = call.need("device_id");
        String name = call.need("device_name").trim();
        JSONObject fields = accountFields(id, account);
        if (fields == null) {
            return call.fail(NOT_YOURS, "this device is not on your account");
        }
        if (name.isEmpty()) {
            return call.fail(CloudServer.BAD_REQUEST, "the name is empty");
        }
        fields.put("device_name", name);
        return call.ok(new JSONObject().put("device_id", id).put("device_name", name));
    }

    /** Renames channel "channel" (from 1) of a device of the owner. */
    private JSONObject renameChannel(CloudServer.Call call, String account) throws JSONException {
        String id = call.need("device_id");
        String name = call.need("channel_name").trim();
        JSONObject record = state.devices.get(id);
        JSONObject ownerCheck = ownerCheck(call, record, account);
        if (ownerCheck != null) {
            return ownerCheck;
        }
        int channel = channelParam(call);
        if (channel < 1 || channel > channelCount(id)) {
            return call.fail(CHANNEL_UNKNOWN, "the device has no such channel");
        }
        record.getJSONObject("channel_names").put(String.valueOf(channel), name);
        return call.ok(new JSONObject().put("device_id", id).put("channel", channel).put("channel_name", name));
    }

    /** Makes a device group of the account: {"cate_name"} → {"cate_id", "cate_name"}. */
    private JSONObject addGroup(CloudServer.Call call, String account) throws JSONException {
        String name = call.need("cate_name").trim();
        Map<String, String> own = groupsOf(account);
        if (own.containsValue(name)) {
            return call.fail(GROUP_EXISTS, "a group of this name exists");
        }
        String cateId = String.valueOf(nextGroupId.getAndIncrement());
        own.put(cateId, name);
        return call.ok(new JSONObject().put("cate_id", cateId).put("cate_name", name));
    }

    /**
     * Puts a device of the owner into one of the owner's groups (an empty cate_id: the first
     * group), or names a device shared with the account (cate_id "1", the shared devices).
     */
    private JSONObject moveToGroup(CloudServer.Call call, String account) throws JSONException {
        String id = call.need("device_id");
        String cateId = call.params.optString("cate_id").trim();
        String name = call.params.optString("device_name").trim();
        JSONObject record = state.devices.get(id);
        if ("1".equals(cateId)) {
            JSONObject share = record == null ? null : shareOf(record, account);
            if (share == null) {
                return call.fail(NOT_YOURS, "this device is not shared with you");
            }
            if (!name.isEmpty()) {
                share.put("device_name", name);
            }
            return call.ok(deviceJson(record, account));
        }
        JSONObject ownerCheck = ownerCheck(call, record, account);
        if (ownerCheck != null) {
            return ownerCheck;
        }
        Map<String, String> own = groupsOf(account);
        if (cateId.isEmpty()) {
            cateId = defaultGroup(account);
        }
        if (!own.containsKey(cateId)) {
            return call.fail(GROUP_UNKNOWN, "no such device group");
        }
        record.put("cate_id", cateId);
        if (!name.isEmpty()) {
            record.put("device_name", name);
        }
        return call.ok(deviceJson(record, account));
    }

    /** Keeps the user name and password the account logs in to the device with. */
    private JSONObject setLocalAccount(CloudServer.Call call, String account) throws JSONException {
        String id = call.need("device_id");
        String user = call.need("local_user");
        JSONObject fields = accountFields(id, account);
        if (fields == null) {
            return call.fail(NOT_YOURS, "this device is not on your account");
        }
        fields.put("local_user", user).put("local_pwd", call.params.optString("local_pwd"));
        return call.ok(new JSONObject().put("device_id", id));
    }

    /** The account's playback stream (4007) or video type (4008) of a channel (from 1). */
    private JSONObject setReplay(CloudServer.Call call, String account, String param, String key, int min) throws JSONException {
        String id = call.need("device_id");
        int value = call.params.optInt(param, Integer.MIN_VALUE);
        if (value < min) {
            throw new JSONException("bad " + param);
        }
        JSONObject fields = accountFields(id, account);
        if (fields == null) {
            return call.fail(NOT_YOURS, "this device is not on your account");
        }
        int channel = channelParam(call);
        if (channel < 1 || channel > channelCount(id)) {
            return call.fail(CHANNEL_UNKNOWN, "the device has no such channel");
        }
        JSONObject replay = fields.optJSONObject("replay");
        if (replay == null) {
            replay = new JSONObject();
            fields.put("replay", replay);
        }
        JSONObject settings = replay.optJSONObject(String.valueOf(channel));
        if (settings == null) {
            settings = new JSONObject();
            replay.put(String.valueOf(channel), settings);
        }
        settings.put(key, value);
        return call.ok(new JSONObject().put("device_id", id).put("channel", channel).put(key, value));
    }

    /** data.result: whether the account owns the device or has it shared. */
    private JSONObject localUserRight(CloudServer.Call call, String account) throws JSONException {
        String id = call.need("device_id");
        return call.ok(new JSONObject().put("result", accountFields(id, account) != null));
    }

    // ---- sharing ------------------------------------------------------------------------------

    /** {"token", "expire_time"}: another account adds the device with the token. */
    private JSONObject shareToken(CloudServer.Call call, String account) throws JSONException {
        String id = call.need("device_id");
        JSONObject record = state.devices.get(id);
        JSONObject ownerCheck = ownerCheck(call, record, account);
        if (ownerCheck != null) {
            return ownerCheck;
        }
        long now = System.currentTimeMillis();
        for (Iterator<JSONObject> it = tokens.values().iterator(); it.hasNext(); ) {
            if (it.next().optLong("expire_time") < now) {
                it.remove();
            }
        }
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        long expire = now + TOKEN_LIFE_MS;
        tokens.put(token.toString(), new JSONObject().put("device_id", id).put("owner", account).put("expire_time", expire));
        return call.ok(new JSONObject().put("token", token.toString()).put("expire_time", expire));
    }

    private JSONObject addSharedByToken(CloudServer.Call call, String account) throws JSONException {
        JSONObject token = tokens.get(call.need("token"));
        if (token == null || token.optLong("expire_time") < System.currentTimeMillis()) {
            return call.fail(TOKEN_INVALID, "the share code is unknown or over");
        }
        JSONObject record = state.devices.get(token.optString("device_id"));
        if (record == null || !token.optString("owner").equals(record.optString("owner"))) {
            return call.fail(TOKEN_INVALID, "the share code is unknown or over");
        }
        return share(call, record, account, call.params.optString("device_name").trim());
    }

    /** Adds a device shared as "id;user;pwd": the user name and password must be the owner's. */
    private JSONObject addSharedByLocalAccount(CloudServer.Call call, String account) throws JSONException {
        String id = call.need("device_id");
        JSONObject record = state.devices.get(id);
        if (record == null) {
            return call.fail(known.containsKey(id) ? NOT_BOUND : DEVICE_UNKNOWN,
                    known.containsKey(id) ? "this device is bound to no account" : "no device has this serial number");
        }
        if (!account.equals(record.optString("owner"))
                && (!record.optString("local_user").equals(call.params.optString("local_user"))
                || !record.optString("local_pwd").equals(call.params.optString("local_pwd")))) {
            return call.fail(WRONG_CREDENTIALS, "wrong device user name or password");
        }
        return share(call, record, account, "");
    }

    private JSONObject share(CloudServer.Call call, JSONObject record, String account, String name) throws JSONException {
        if (account.equals(record.optString("owner"))) {
            return call.fail(OWN_DEVICE, "this device is already yours");
        }
        JSONObject share = shareOf(record, account);
        if (share == null) {
            share = new JSONObject().put("share_time", System.currentTimeMillis())
                    .put("local_user", record.optString("local_user")).put("local_pwd", record.optString("local_pwd"))
                    .put("device_name", record.optString("device_name"));
            record.getJSONObject("shares").put(account, share);
        }
        if (!name.isEmpty()) {
            share.put("device_name", name);
        }
        return call.ok(deviceJson(record, account));
    }

    /** {"members": [...], "channel_info": {"channels_were_bought": [...]}} for the owner. */
    private JSONObject shareMembers(CloudServer.Call call, String account) throws JSONException {
        String id = call.need("device_id");
        JSONObject record = state.devices.get(id);
        JSONObject ownerCheck = ownerCheck(call, record, account);
        if (ownerCheck != null) {
            return ownerCheck;
        }
        JSONArray members = new JSONArray();
        JSONObject shares = record.getJSONObject("shares");
        for (Iterator<String> it = shares.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONObject user = state.accounts.get(name);
            members.put(new JSONObject().put("user_id", user == null ? name : user.optString("user_id", name))
                    .put("user_name", name)
                    .put("nick_name", user == null ? "" : user.optString("nick_name"))
                    .put("email", user == null ? "" : user.optString("email"))
                    .put("user_img", user == null ? "" : user.optString("avatar_url"))
                    .put("share_time", shares.getJSONObject(name).optLong("share_time")));
        }
        JSONArray bought = record.optJSONArray("channels_were_bought");
        return call.ok(new JSONObject().put("members", members)
                .put("channel_info", new JSONObject().put("channels_were_bought", bought == null ? new JSONArray() : bought)));
    }

    /** Removes the members "user_ids" ("id1#id2", user ids or account names) from the device. */
    private JSONObject removeShareMembers(CloudServer.Call call, String account) throws JSONException {
        String id = call.need("device_id");
        JSONObject record = state.devices.get(id);
        JSONObject ownerCheck = ownerCheck(call, record, account);
        if (ownerCheck != null) {
            return ownerCheck;
        }
        JSONObject shares = record.getJSONObject("shares");
        int removed = 0;
        for (String userId : call.need("user_ids").split("#")) {
            for (String name : new ArrayList<>(shareNames(shares))) {
                JSONObject user = state.accounts.get(name);
                if (name.equals(userId) || (user != null && userId.equals(user.optString("user_id")))) {
                    shares.remove(name);
                    removed++;
                }
            }
        }
        if (removed == 0) {
            return call.fail(MEMBER_UNKNOWN, "none of these users has the device");
        }
        return call.ok(new JSONObject().put("removed", removed));
    }

    // ---- serial-number devices -------------------------------------------------------------------

    /**
     * The platform's record of a device by serial number (online while the platform knows it).
     * An unknown id is refused when "valid" is 1, else answered offline. With "save" 0 or 1 the
     * signed-in account keeps the record.
     */
    private JSONObject serialRecord(CloudServer.Call call, String account) throws JSONException {
        String id = call.need("device_id");
        JSONObject device = known.get(id);
        if (device == null && call.params.optInt("valid", 0) == 1) {
            return call.fail(DEVICE_UNKNOWN, "no device has this serial number");
        }
        String name = call.params.optString("dev_name").trim();
        JSONObject answer;
        if (device == null) {
            answer = new JSONObject().put("device_id", id).put("device_name", name.isEmpty() ? id : name)
                    .put("device_type", "IPC").put("channel_num", 1).put("online", 0);
        } else {
            answer = new JSONObject().put("device_id", id).put("device_name", name.isEmpty() ? device.optString("name", id) : name)
                    .put("device_type", device.optString("type")).put("channel_num", device.optInt("channel_num"))
                    .put("online", 1).put("channels", channelsJson(id, null, null));
        }
        answer.put("local_user", call.params.optString("account"));
        int save = call.params.optInt("save", 2);
        if (account != null && (save == 0 || save == 1)) {
            Map<String, JSONObject> records = serialRecords.get(account);
            if (records == null) {
                records = new LinkedHashMap<>();
                serialRecords.put(account, records);
            }
            records.put(id, new JSONObject().put("device_id", id).put("device_name", answer.optString("device_name"))
                    .put("time", System.currentTimeMillis()));
        }
        return call.ok(answer);
    }

    /** Forgets the signed-in account's record of a serial-number device. */
    private JSONObject deleteSerialRecord(CloudServer.Call call, String account) throws JSONException {
        String id = call.need("device_id");
        Map<String, JSONObject> records = account == null ? null : serialRecords.get(account);
        boolean removed = records != null && records.remove(id) != null;
        return call.ok(new JSONObject().put("device_id", id).put("removed", removed));
    }

    // ---- direct devices -----------------------------------------------------------------------

    private JSONObject addDirect(CloudServer.Call call, String account) throws JSONException {
        JSONObject device = directJson(call);
        Map<String, JSONObject> list = directsOf(account);
        if (list.containsKey(device.getString("device_id"))) {
            return call.fail(DIRECT_EXISTS, "a device at this address is already added");
        }
        list.put(device.getString("device_id"), device);
        return call.ok(device);
    }

    /** Replaces the direct device of stream URL "old_url". */
    private JSONObject editDirect(CloudServer.Call call, String account) throws JSONException {
        String oldUrl = call.need("old_url");
        Map<String, JSONObject> list = directsOf(account);
        String oldId = null;
        for (JSONObject device : list.values()) {
            if (oldUrl.equals(device.optString("url"))) {
                oldId = device.getString("device_id");
            }
        }
        if (oldId == null) {
            return call.fail(DIRECT_UNKNOWN, "no such direct device");
        }
        JSONObject device = directJson(call);
        if (!oldId.equals(device.getString("device_id")) && list.containsKey(device.getString("device_id"))) {
            return call.fail(DIRECT_EXISTS, "a device at this address is already added");
        }
        list.remove(oldId);
        list.put(device.getString("device_id"), device);
        return call.ok(device.put("old_device_id", oldId));
    }

    private JSONObject deleteDirect(CloudServer.Call call, String account) throws JSONException {
        String id = call.need("ip") + ":" + call.need("port");
        if (directsOf(account).remove(id) == null) {
            return call.fail(DIRECT_UNKNOWN, "no such direct device");
        }
        return call.ok(new JSONObject().put("device_id", id));
    }

    /** A direct device from the request's deviceType, deviceName, ip, port, user, password, channelNumber. */
    private static JSONObject directJson(CloudServer.Call call) throws JSONException {
        String ip = call.need("ip").trim();
        int port;
        int channels;
        try {
            port = Integer.parseInt(call.need("port").trim());
            channels = Integer.parseInt(call.params.optString("channelNumber", "1").trim());
        } catch (NumberFormatException e) {
            throw new JSONException("port and channelNumber must be numbers");
        }
        if (port < 1 || port > 65535 || channels < 1 || channels > 64) {
            throw new JSONException("port or channelNumber out of range");
        }
        String type = call.params.optString("deviceType", "IPC").trim().toUpperCase();
        if (type.isEmpty()) {
            type = "IPC";
        }
        String id = ip + ":" + port;
        String name = call.params.optString("deviceName").trim();
        return new JSONObject().put("device_id", id).put("device_name", name.isEmpty() ? id : name)
                .put("device_type", type).put("channel_num", "IPC".equals(type) ? 1 : channels)
                .put("ip", ip).put("port", port).put("url", "rtsp://" + id)
                .put("local_user", call.params.optString("user")).put("local_pwd", call.params.optString("password"));
    }

    // ---- demo devices -------------------------------------------------------------------------

    private JSONObject demoList(CloudServer.Call call, String account) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject device : known.values()) {
            String id = device.getString("device_id");
            list.put(new JSONObject().put("device_id", id).put("device_name", device.optString("name", id))
                    .put("device_type", device.optString("type")).put("is_vr", "VR".equals(device.optString("type")))
                    .put("channel_num", device.optInt("channel_num"))
                    .put("play_count", demoPlays.containsKey(id) ? demoPlays.get(id) : 0));
        }
        return call.ok(list);
    }

    /** data: the stream URL of a demo device (by name or id), "main" or "sub" stream. */
    private JSONObject demoStreamUrl(CloudServer.Call call, String account) throws JSONException {
        JSONObject device = demo(call.need("device_name"));
        String type = call.params.optString("type", "main");
        if (!"main".equals(type) && !"sub".equals(type)) {
            throw new JSONException("type is main or sub");
        }
        if (device == null) {
            return call.fail(DEMO_UNKNOWN, "no such demo device");
        }
        return call.ok("rtsp://demo.vendor-portal.example/live/" + device.getString("device_id") + "/" + type);
    }

    private JSONObject demoPlayed(CloudServer.Call call, String account) throws JSONException {
        JSONObject device = demo(call.need("device_name"));
        if (device == null) {
            return call.fail(DEMO_UNKNOWN, "no such demo device");
        }
        String id = device.getString("device_id");
        int count = (demoPlays.containsKey(id) ? demoPlays.get(id) : 0) + 1;
        demoPlays.put(id, count);
        return call.ok(new JSONObject().put("device_id", id).put("play_count", count));
    }

    private JSONObject demo(String nameOrId) {
        for (JSONObject device : known.values()) {
            if (nameOrId.equals(device.optString("device_id")) || nameOrId.equals(device.optString("name"))) {
                return device;
            }
        }
        return null;
    }

    // ---- records ----------------------------------------------------------------------------------

    /** The fields the account keeps for a device: the record for its owner, the share for others. */
    private JSONObject accountFields(String id, String account) throws JSONException {
        JSONObject record = state.devices.get(id);
        if (record == null) {
            return null;
        }
        return account.equals(record.optString("owner")) ? record : shareOf(record, account);
    }

    /** Null when the account owns the device, else the refusal. */
    private JSONObject ownerCheck(CloudServer.Call call, JSONObject record, String account) throws JSONException {
        if (record != null && account.equals(record.optString("owner"))) {
            return null;
        }
        if (record != null && shareOf(record, account) != null) {
            return call.fail(NOT_OWNER, "only the device's owner can do this");
        }
        return call.fail(NOT_YOURS, "this device is not on your account");
    }

    private static JSONObject shareOf(JSONObject record, String account) throws JSONException {
        JSONObject shares = record.optJSONObject("shares");
        if (shares == null) {
            shares = new JSONObject();
            record.put("shares", shares);
        }
        return shares.optJSONObject(account);
    }

    private static List<String> shareNames(JSONObject shares) {
        List<String> names = new ArrayList<>();
        for (Iterator<String> it = shares.keys(); it.hasNext(); ) {
            names.add(it.next());
        }
        return names;
    }

    /** A bound device as the account sees it (its own name, group, credentials and settings). */
    private JSONObject deviceJson(JSONObject record, String account) throws JSONException {
        String id = record.getString("device_id");
        JSONObject device = known.get(id);
        boolean owner = account.equals(record.optString("owner"));
        JSONObject fields = owner ? record : shareOf(record, account);
        String cateId = owner ? record.optString("cate_id") : "1";
        JSONObject json = new JSONObject().put("device_id", id)
                .put("device_name", fields.optString("device_name", id))
                .put("device_type", device == null ? "IPC" : device.optString("type"))
                .put("channel_num", channelCount(id))
                .put("online", device == null ? 0 : 1)
                .put("local_user", fields.optString("local_user"))
                .put("local_pwd", fields.optString("local_pwd"))
                .put("cate_id", cateId)
                .put("cate_name", owner ? groupsOf(account).get(cateId) : "")
                .put("owner", owner)
                .put("can_use_cloud_storage", owner ? record.optString("can_use_cloud_storage", "1") : "0")
                .put("use_cloud_storage", owner ? record.optString("use_cloud_storage", "0") : "0")
                .put("channels", channelsJson(id, record.optJSONObject("channel_names"), fields.optJSONObject("replay")));
        return json;
    }

    private JSONArray channelsJson(String id, JSONObject names, JSONObject replay) throws JSONException {
        JSONArray channels = new JSONArray();
        for (int channel = 1; channel <= channelCount(id); channel++) {
            String key = String.valueOf(channel);
            JSONObject settings = replay == null ? null : replay.optJSONObject(key);
            channels.put(new JSONObject().put("channel", channel)
                    .put("channel_name", names == null ? "" : names.optString(key))
                    .put("replay_data_rate", settings == null ? 0 : settings.optInt("replay_data_rate", 0))
                    .put("replay_video_type", settings == null ? 1 : settings.optInt("replay_video_type", 1)));
        }
        return channels;
    }

    private int channelCount(String id) {
        JSONObject device = known.get(id);
        return device == null ? 1 : Math.max(1, device.optInt("channel_num", 1));
    }

    private static int channelParam(CloudServer.Call call) {
        try {
            return Integer.parseInt(call.params.optString("channel").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The bound devices by bind time. */
    private List<JSONObject> sortedDevices() {
        List<JSONObject> list = new ArrayList<>(state.devices.values());
        Collections.sort(list, (a, b) -> Long.compare(a.optLong("bind_time"), b.optLong("bind_time")));
        return list;
    }

    /** The account's groups; the first one is made when the account has none. */
    private Map<String, String> groupsOf(String account) {
        Map<String, String> own = groups.get(account);
        if (own == null) {
            own = new LinkedHashMap<>();
            groups.put(account, own);
        }
        if (own.isEmpty()) {
            own.put(String.valueOf(nextGroupId.getAndIncrement()), DEFAULT_GROUP_NAME);
        }
        return own;
    }

    private String defaultGroup(String account) {
        return groupsOf(account).keySet().iterator().next();
    }

    private Map<String, JSONObject> directsOf(String account) {
        Map<String, JSONObject> list = directs.get(account);
        if (list == null) {
            list = new LinkedHashMap<>();
            directs.put(account, list);
        }
        return list;
    }

    /** The devices of devices.json: {"device_id", "name", "type" (its params.device_type), "channel_num"}. */
    private void loadKnownDevices() {
        try (InputStream in = DeviceApi.class.getResourceAsStream("/com/xc/p2pVideo/devices.json")) {
            if (in == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONArray list = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).optJSONArray("devices");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject device = list.getJSONObject(i);
                String id = device.getString("device_id");
                JSONObject params = device.optJSONObject("params");
                JSONArray channels = device.optJSONArray("channels");
                known.put(id, new JSONObject().put("device_id", id).put("name", device.optString("name", id))
                        .put("type", params == null ? "IPC" : params.optString("device_type", "IPC"))
                        .put("channel_num", channels == null ? 1 : Math.max(1, channels.length())));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("devices.json of the native SDK stand-in is unreadable", e);
        }
    }
}
