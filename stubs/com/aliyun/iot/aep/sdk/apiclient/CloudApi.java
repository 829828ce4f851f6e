/* Part of the stand-in for the Aliyun IoT SDK's API client (not served by any registry): answers each
 * API path the app sends from the memory in CloudState, for the account signed in through the
 * credential manager. Success is code 200 with data shaped as the callers parse it (lists as
 * {"total","pageNo","pageSize","data":[...]}); errors are 401 (no session), 403 (not yours),
 * 404 (unknown path), 460 (bad or unknown parameters) and 6618 (device owned by another account). */
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.CloudState.Account;
import com.aliyun.iot.aep.sdk.apiclient.CloudState.Binding;
import com.aliyun.iot.aep.sdk.apiclient.CloudState.Device;
import com.aliyun.iot.aep.sdk.apiclient.CloudState.Home;
import com.aliyun.iot.aep.sdk.apiclient.CloudState.Message;
import com.aliyun.iot.aep.sdk.apiclient.CloudState.QrShare;
import com.aliyun.iot.aep.sdk.apiclient.CloudState.Room;
import com.aliyun.iot.aep.sdk.apiclient.CloudState.ShareBatch;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class CloudApi {

    static final int OK = 200;
    static final int NOT_SIGNED_IN = 401;
    static final int FORBIDDEN = 403;
    static final int NOT_FOUND = 404;
    static final int BAD_PARAMS = 460;
    static final int SERVER_ERROR = 500;
    static final int BOUND_BY_OTHER = 6618;

    static final Set<String> PATHS = new HashSet<>(Arrays.asList(
            "/living/home/query", "/living/home/create", "/living/home/update", "/living/home/delete",
            "/living/home/room/query", "/living/home/room/create", "/living/home/room/update",
            "/living/home/room/delete", "/living/home/device/query", "/living/home/device/move",
            "/awss/enrollee/user/bind", "/awss/token/user/bind", "/awss/time/window/user/bind",
            "/uc/listBindingByAccount", "/uc/getByAccountAndDev", "/uc/unbindAccountAndDev",
            "/uc/setDeviceNickName", "/uc/listBindingByDev", "/uc/unbindByManager",
            "/uc/generateShareQrCode", "/uc/scanBindByShareQrCode", "/uc/shareDevicesAndScenes",
            "/uc/getShareNoticeList", "/uc/clearShareNoticeList", "/uc/confirmShare",
            "/living/user/device/shared/query", "/living/user/device/shared/record/query",
            "/message/center/push/record/query", "/message/center/query/push/message",
            "/message/center/record/modify", "/message/center/record/delete",
            "/vision/customer/pic/getbyevent", "/vision/customer/vod/getbyeventid",
            "/iotx/account/queryIdentityList", "/iotx/account/modifyAccount", "/account/unregister",
            "/thing/detailInfo/queryProductInfoByProductKey", "/thing/properties/set",
            "/thing/properties/get", "/thing/ota/listByUser"));

    /** The answer to one call. */
    static final class Reply {
        final int code;
        final Object data;
        final String message;

        Reply(int code, Object data, String message) {
            this.code = code;
            this.data = data;
            this.message = message;
        }
    }

    private static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private CloudApi() {
    }

    static Reply handle(String path, Map<String, Object> rawParams) {
        if (path == null || !PATHS.contains(path)) {
            return new Reply(NOT_FOUND, null, "API not found: " + path);
        }
        String me = IoTCredentialManageImpl.getInstance(null).getIoTIdentity();
        if (me == null) {
            return new Reply(NOT_SIGNED_IN, null, "identity is not signed in");
        }
        synchronized (CloudState.LOCK) {
            try {
                CloudState.account(me);
                Object params = toJson(rawParams);
                Params p = new Params(params instanceof JSONObject ? (JSONObject) params : new JSONObject());
                return new Reply(OK, route(path, me, p), "success");
            } catch (ApiError e) {
                return new Reply(e.code, null, e.getMessage());
            } catch (JSONException | RuntimeException e) {
                return new Reply(SERVER_ERROR, null, "server error: " + e);
            }
        }
    }

    private static Object route(String path, String me, Params p) throws ApiError, JSONException {
        switch (path) {
            case "/living/home/query":
                return homeQuery(me, p);
            case "/living/home/create":
                return homeCreate(me, p);
            case "/living/home/update":
                return homeUpdate(me, p);
            case "/living/home/delete":
                return homeDelete(me, p);
            case "/living/home/room/query":
                return roomQuery(me, p);
            case "/living/home/room/create":
                return roomCreate(me, p);
            case "/living/home/room/update":
                return roomUpdate(me, p);
            case "/living/home/room/delete":
                return roomDelete(me, p);
            case "/living/home/device/query":
                return homeDeviceQuery(me, p);
            case "/living/home/device/move":
                return deviceMove(me, p);
            case "/awss/enrollee/user/bind":
            case "/awss/time/window/user/bind":
                return bind(me, p, false);
            case "/awss/token/user/bind":
                return bind(me, p, true);
            case "/uc/listBindingByAccount":
                return listBindingByAccount(me, p);
            case "/uc/getByAccountAndDev":
                return bindingJson(myBinding(me, p.required("iotId")));
            case "/uc/unbindAccountAndDev":
                return unbind(me, p);
            case "/uc/setDeviceNickName":
                return setNickName(me, p);
            case "/uc/listBindingByDev":
                return listBindingByDev(me, p);
            case "/uc/unbindByManager":
                return unbindByManager(me, p);
            case "/uc/generateShareQrCode":
                return generateShareQr(me, p);
            case "/uc/scanBindByShareQrCode":
                return scanShareQr(me, p);
            case "/uc/shareDevicesAndScenes":
                return shareToAccount(me, p);
            case "/uc/getShareNoticeList":
                return shareNoticeList(me, p, false);
            case "/uc/clearShareNoticeList":
                return clearShareNotices(me);
            case "/uc/confirmShare":
                return confirmShare(me, p);
            case "/living/user/device/shared/query":
                return sharedDeviceQuery(me, p);
            case "/living/user/device/shared/record/query":
                return shareNoticeList(me, p, true);
            case "/message/center/push/record/query":
                return messageQuery(me, p.dto());
            case "/message/center/query/push/message":
                return pushMessageQuery(me, p.dto());
            case "/message/center/record/modify":
                return messageModify(me, p.dto());
            case "/message/center/record/delete":
                return messageDelete(me, p.dto());
            case "/vision/customer/pic/getbyevent":
                return picturesByEvent(me, p);
            case "/vision/customer/vod/getbyeventid":
                return recordingByEvent(me, p);
            case "/iotx/account/queryIdentityList":
                return queryIdentityList(p);
            case "/iotx/account/modifyAccount":
                return modifyAccount(me, p);
            case "/account/unregister":
                return unregister(me);
            case "/thing/detailInfo/queryProductInfoByProductKey":
                return productInfo(p);
            case "/thing/properties/set":
                return propertiesSet(me, p);
            case "/thing/properties/get":
                return propertiesGet(me, p);
            case "/thing/ota/listByUser":
                return otaList();
            default:
                throw new ApiError(NOT_FOUND, "API not found: " + path);
        }
    }

    // ---- homes and rooms ----

    private static Object homeQuery(String me, Params p) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (Home home : CloudState.homesOf(me)) {
            list.add(new JSONObject()
                    .put("homeId", home.homeId)
                    .put("name", home.name)
                    .put("myRole", "ADMIN")
                    .put("currentHome", home.current)
                    .put("createMillis", home.createMillis));
        }
        return page(list, p);
    }

    private static Object homeCreate(String me, Params p) throws ApiError {
        Home home = new Home(me, p.required("name"));
        home.current = CloudState.currentHome(me) == null;
        CloudState.homes.put(home.homeId, home);
        return home.homeId;
    }

    private static Object homeUpdate(String me, Params p) throws ApiError {
        Home home = myHome(me, p.required("homeId"));
        String name = p.str("name");
        if (name != null && !name.isEmpty()) {
            home.name = name;
        }
        return new JSONObject();
    }

    private static Object homeDelete(String me, Params p) throws ApiError {
        Home home = myHome(me, p.required("homeId"));
        CloudState.homes.remove(home.homeId);
        CloudState.rooms.values().removeIf(room -> room.homeId.equals(home.homeId));
        for (Binding binding : CloudState.bindingsOf(me)) {
            if (home.homeId.equals(binding.homeId)) {
                binding.homeId = null;
                binding.roomId = null;
            }
        }
        List<Home> left = CloudState.homesOf(me);
        if (home.current && !left.isEmpty()) {
            left.get(0).current = true;
        }
        return new JSONObject();
    }

    private static Object roomQuery(String me, Params p) throws ApiError, JSONException {
        Home home = myHome(me, p.required("homeId"));
        List<JSONObject> list = new ArrayList<>();
        for (Room room : CloudState.rooms.values()) {
            if (!room.homeId.equals(home.homeId)) {
                continue;
            }
            int count = 0;
            for (Binding binding : CloudState.bindingsOf(me)) {
                if (room.roomId.equals(binding.roomId)) {
                    count++;
                }
            }
            list.add(new JSONObject()
                    .put("roomId", room.roomId)
                    .put("name", room.name)
                    .put("backgroudImage", room.backgroundImage)
                    .put("deviceCnt", count)
                    .put("createMillis", room.createMillis));
        }
        return page(list, p);
    }

    private static Object roomCreate(String me, Params p) throws ApiError {
        Home home = myHome(me, p.required("homeId"));
        Room room = new Room(home.homeId, p.required("name"));
        room.backgroundImage = p.str("backgroudImage");
        CloudState.rooms.put(room.roomId, room);
        return room.roomId;
    }

    private static Object roomUpdate(String me, Params p) throws ApiError {
        Room room = room(myHome(me, p.required("homeId")), p.required("roomId"));
        String name = p.str("name");
        if (name != null && !name.isEmpty()) {
            room.name = name;
        }
        if (p.has("backgroudImage")) {
            room.backgroundImage = p.str("backgroudImage");
        }
        return new JSONObject();
    }

    private static Object roomDelete(String me, Params p) throws ApiError {
        Room room = room(myHome(me, p.required("homeId")), p.required("roomId"));
        CloudState.rooms.remove(room.roomId);
        for (Binding binding : CloudState.bindings) {
            if (room.roomId.equals(binding.roomId)) {
                binding.roomId = null;
            }
        }
        return new JSONObject();
    }

    private static Object homeDeviceQuery(String me, Params p) throws ApiError, JSONException {
        Home home = myHome(me, p.required("homeId"));
        List<JSONObject> list = new ArrayList<>();
        for (Binding binding : CloudState.bindingsOf(me)) {
            if (home.homeId.equals(binding.homeId)) {
                list.add(homeDeviceJson(me, binding));
            }
        }
        return page(list, p);
    }

    private static Object deviceMove(String me, Params p) throws ApiError {
        Home home = myHome(me, p.required("homeId"));
        String roomId = p.str("roomId");
        if (roomId != null && !roomId.isEmpty()) {
            room(home, roomId);
        } else {
            roomId = null;
        }
        JSONArray items = p.requiredList("deviceList");
        List<Binding> moved = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String iotId = item != null ? item.optString("iotId", null) : items.optString(i, null);
            moved.add(myBinding(me, iotId));
        }
        for (Binding binding : moved) {
            binding.homeId = home.homeId;
            binding.roomId = roomId;
            binding.gmtModified = System.currentTimeMillis();
        }
        return new JSONObject();
    }

    // ---- binding ----

    private static Object bind(String me, Params p, boolean needToken) throws ApiError, JSONException {
        String productKey = p.required("productKey");
        String deviceName = p.required("deviceName");
        if (needToken) {
            p.required("token");
        }
        Home home = null;
        String homeId = p.str("homeId");
        if (homeId != null && !homeId.isEmpty()) {
            home = myHome(me, homeId);
        } else {
            home = CloudState.currentHome(me);
        }
        String roomId = p.str("roomId");
        if (roomId != null && !roomId.isEmpty() && home != null) {
            room(home, roomId);
        } else {
            roomId = null;
        }

        Device device = CloudState.device(productKey, deviceName);
        if (device == null) {
            device = new Device(productKey, deviceName);
            String nodeType = p.str("nodeType");
            device.nodeType = nodeType != null && !nodeType.isEmpty() ? nodeType : "DEVICE";
            device.productName = p.str("productName");
            CloudState.devices.put(device.iotId, device);
        }
        Binding owner = CloudState.ownerBinding(device.iotId);
        if (owner != null && !owner.identityId.equals(me)) {
            throw new ApiError(BOUND_BY_OTHER, "the device is bound to another account");
        }
        if (owner == null) {
            owner = new Binding(me, device.iotId, 1);
            CloudState.bindings.add(owner);
        }
        if (home != null) {
            owner.homeId = home.homeId;
            owner.roomId = roomId;
        }
        owner.gmtModified = System.currentTimeMillis();
        // A device that has just been bound has come on line to do so.
        device.status = 1;
        if ("GATEWAY".equals(device.nodeType)) {
            // A recorder's channels (its sub-devices, "<name>_<n>") are bound with it.
            for (Device channel : CloudState.devices.values()) {
                if (channel.deviceName.startsWith(device.deviceName + "_") && CloudState.ownerBinding(channel.iotId) == null) {
                    Binding sub = new Binding(me, channel.iotId, 1);
                    sub.homeId = owner.homeId;
                    CloudState.bindings.add(sub);
                    channel.status = 1;
                }
            }
        }
        return new JSONObject()
                .put("iotId", device.iotId)
                .put("productKey", device.productKey)
                .put("deviceName", device.deviceName);
    }

    /** The bind above for an account, as the maker's cloud asks it (CloudState.bindDevice): the iotId. */
    static String bindFor(String me, String productKey, String deviceName, String homeId) {
        try {
            JSONObject params = new JSONObject().put("productKey", productKey).put("deviceName", deviceName).put("homeId", homeId);
            return ((JSONObject) bind(me, new Params(params), false)).getString("iotId");
        } catch (ApiError | JSONException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static Object listBindingByAccount(String me, Params p) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (Binding binding : CloudState.bindingsOf(me)) {
            list.add(bindingJson(binding));
        }
        return page(list, p);
    }

    private static Object unbind(String me, Params p) throws ApiError {
        Binding binding = myBinding(me, p.required("iotId"));
        if (binding.owned == 1) {
            CloudState.releaseDevice(binding.iotId);
        } else {
            CloudState.bindings.remove(binding);
        }
        return new JSONObject();
    }

    private static Object setNickName(String me, Params p) throws ApiError {
        Binding binding = myBinding(me, p.required("iotId"));
        String nickName = p.str("nickName");
        if (nickName == null) {
            throw new ApiError(BAD_PARAMS, "nickName is missing");
        }
        binding.nickName = nickName;
        binding.gmtModified = System.currentTimeMillis();
        return new JSONObject();
    }

    private static Object listBindingByDev(String me, Params p) throws ApiError, JSONException {
        Binding mine = myBinding(me, p.required("iotId"));
        Device device = CloudState.devices.get(mine.iotId);
        boolean filter = p.str("owned") != null && !p.str("owned").isEmpty();
        int owned = p.integer("owned", -1);
        List<JSONObject> list = new ArrayList<>();
        for (Binding binding : CloudState.bindingsOfDevice(mine.iotId)) {
            if (filter && binding.owned != owned) {
                continue;
            }
            list.add(new JSONObject()
                    .put("identityId", binding.identityId)
                    .put("identityAlias", CloudState.alias(binding.identityId))
                    .put("iotId", binding.iotId)
                    .put("deviceName", device.deviceName)
                    .put("bindTime", binding.bindTime)
                    .put("status", device.status)
                    .put("owned", binding.owned));
        }
        return page(list, p);
    }

    private static Object unbindByManager(String me, Params p) throws ApiError {
        String target = p.required("targetIdentityId");
        if (target.equals(me)) {
            throw new ApiError(BAD_PARAMS, "the manager cannot unbind itself");
        }
        List<String> iotIds = ownedDevices(me, p.requiredList("iotIdList"));
        for (String iotId : iotIds) {
            Binding binding = CloudState.binding(target, iotId);
            if (binding != null) {
                CloudState.bindings.remove(binding);
            }
        }
        for (ShareBatch batch : CloudState.shares.values()) {
            if (batch.receiverId.equals(target) && batch.status == CloudState.SHARE_AGREED
                    && !hasAnyBinding(target, batch.iotIds)) {
                batch.status = CloudState.SHARE_UNBOUND;
                batch.gmtModified = System.currentTimeMillis();
            }
        }
        return new JSONObject();
    }

    // ---- sharing ----

    private static Object generateShareQr(String me, Params p) throws ApiError, JSONException {
        List<String> iotIds = ownedDevices(me, p.requiredList("iotIdList"));
        String qrKey = CloudState.newId();
        CloudState.qrShares.put(qrKey, new QrShare(me, iotIds));
        return new JSONObject().put("qrKey", qrKey);
    }

    private static Object scanShareQr(String me, Params p) throws ApiError, JSONException {
        QrShare share = CloudState.qrShares.get(p.required("qrKey"));
        if (share == null) {
            throw new ApiError(BAD_PARAMS, "the share code is not valid");
        }
        if (share.initiatorId.equals(me)) {
            throw new ApiError(BAD_PARAMS, "these devices are already yours");
        }
        List<String> bound = new ArrayList<>();
        for (String iotId : share.iotIds) {
            Binding owner = CloudState.ownerBinding(iotId);
            if (owner == null || !owner.identityId.equals(share.initiatorId)) {
                continue;
            }
            if (CloudState.binding(me, iotId) == null) {
                addSharedBinding(me, iotId);
            }
            bound.add(iotId);
        }
        if (bound.isEmpty()) {
            throw new ApiError(BAD_PARAMS, "the shared devices are no longer available");
        }
        ShareBatch batch = new ShareBatch(share.initiatorId, me, bound, CloudState.SHARE_AGREED);
        CloudState.shares.put(batch.batchId, batch);
        return new JSONObject().put("iotIdList", new JSONArray(bound));
    }

    private static Object shareToAccount(String me, Params p) throws ApiError, JSONException {
        List<String> iotIds = ownedDevices(me, p.requiredList("iotIdList"));
        String attr = p.required("accountAttr");
        String type = p.str("accountAttrType");
        Account target = null;
        for (Account account : CloudState.accounts.values()) {
            String value = "EMAIL".equalsIgnoreCase(type) ? account.email
                    : "PHONE".equalsIgnoreCase(type) ? account.phone : null;
            if (attr.equalsIgnoreCase(value) || attr.equalsIgnoreCase(account.loginName)) {
                target = account;
                break;
            }
        }
        if (target == null) {
            throw new ApiError(BAD_PARAMS, "no account found for " + attr);
        }
        if (target.identityId.equals(me)) {
            throw new ApiError(BAD_PARAMS, "devices cannot be shared with their owner");
        }
        ShareBatch batch = new ShareBatch(me, target.identityId, iotIds, CloudState.SHARE_PENDING);
        CloudState.shares.put(batch.batchId, batch);
        Message notice = new Message(target.identityId, "NOTICE", null);
        notice.title = "Device share";
        notice.body = CloudState.alias(me) + " shared " + iotIds.size() + " device(s) with you";
        CloudState.messages.add(notice);
        return new JSONObject().put("batchId", batch.batchId);
    }

    private static Object shareNoticeList(String me, Params p, boolean sentOnly) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        List<ShareBatch> batches = new ArrayList<>(CloudState.shares.values());
        for (int i = batches.size() - 1; i >= 0; i--) {
            ShareBatch batch = batches.get(i);
            boolean involved = batch.initiatorId.equals(me) || (!sentOnly && batch.receiverId.equals(me));
            if (!involved || batch.hiddenFor.contains(me)) {
                continue;
            }
            list.add(new JSONObject()
                    .put("batchId", batch.batchId)
                    .put("initiatorIdentityId", batch.initiatorId)
                    .put("initiatorAlias", CloudState.alias(batch.initiatorId))
                    .put("receiverIdentityId", batch.receiverId)
                    .put("receiverAlias", CloudState.alias(batch.receiverId))
                    .put("isReceiver", batch.receiverId.equals(me) ? 1 : 0)
                    .put("status", batch.status)
                    .put("gmtCreate", batch.gmtCreate)
                    .put("gmtModified", batch.gmtModified)
                    .put("deviceName", displayName(batch.initiatorId, batch.iotIds.get(0)))
                    .put("iotIdList", new JSONArray(batch.iotIds))
                    .put("batchInfo", new JSONObject().put("recordCount", batch.iotIds.size())));
        }
        return page(list, p);
    }

    private static Object clearShareNotices(String me) {
        Iterator<ShareBatch> it = CloudState.shares.values().iterator();
        while (it.hasNext()) {
            ShareBatch batch = it.next();
            if (batch.initiatorId.equals(me) || batch.receiverId.equals(me)) {
                batch.hiddenFor.add(me);
                if (batch.hiddenFor.contains(batch.initiatorId) && batch.hiddenFor.contains(batch.receiverId)) {
                    it.remove();
                }
            }
        }
        return new JSONObject();
    }

    /** The receiver answers pending shares: agree (1/true) binds the devices, anything else refuses. */
    private static Object confirmShare(String me, Params p) throws ApiError {
        List<String> ids = new ArrayList<>();
        JSONArray list = p.list("batchIdList");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                ids.add(list.optString(i));
            }
        } else {
            ids.add(p.required("batchId"));
        }
        boolean agree = p.flag("agree");
        List<ShareBatch> batches = new ArrayList<>();
        for (String id : ids) {
            ShareBatch batch = CloudState.shares.get(id);
            if (batch == null) {
                throw new ApiError(BAD_PARAMS, "share not found: " + id);
            }
            if (!batch.receiverId.equals(me)) {
                throw new ApiError(FORBIDDEN, "the share is not addressed to this account");
            }
            if (batch.status != CloudState.SHARE_PENDING) {
                throw new ApiError(BAD_PARAMS, "the share is no longer pending");
            }
            batches.add(batch);
        }
        for (ShareBatch batch : batches) {
            batch.status = agree ? CloudState.SHARE_AGREED : CloudState.SHARE_REFUSED;
            batch.gmtModified = System.currentTimeMillis();
            if (!agree) {
                continue;
            }
            for (String iotId : batch.iotIds) {
                Binding owner = CloudState.ownerBinding(iotId);
                if (owner != null && owner.identityId.equals(batch.initiatorId)
                        && CloudState.binding(me, iotId) == null) {
                    addSharedBinding(me, iotId);
                }
            }
        }
        return new JSONObject();
    }

    private static Object sharedDeviceQuery(String me, Params p) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (Binding binding : CloudState.bindingsOf(me)) {
            if (binding.owned == 0) {
                list.add(bindingJson(binding));
            }
        }
        return page(list, p);
    }

    // ---- message center ----

    private static Object messageQuery(String me, Params dto) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (Message message : matchingMessages(me, dto, null)) {
            list.add(messageJson(message));
        }
        int pageNo = Math.max(1, dto.integer("pageNo", 1));
        int pageSize = Math.max(1, dto.integer("pageSize", 20));
        JSONObject result = new JSONObject()
                .put("total", list.size())
                .put("pageNo", pageNo)
                .put("pageSize", pageSize);
        int from = (pageNo - 1) * pageSize;
        // A page past the end carries no "data", which the message screen reads as "no more".
        if (from < list.size()) {
            result.put("data", new JSONArray(list.subList(from, Math.min(list.size(), from + pageSize))));
        }
        return result;
    }

    private static Object pushMessageQuery(String me, Params dto) throws JSONException {
        Set<String> iotIds = new HashSet<>();
        JSONArray ids = dto.list("iotIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                iotIds.add(ids.optString(i));
            }
        } else if (dto.str("iotId") != null && !dto.str("iotId").isEmpty()) {
            iotIds.add(dto.str("iotId"));
        }
        List<Message> found = matchingMessages(me, dto, iotIds.isEmpty() ? null : iotIds);
        int from = Math.max(0, dto.integer("nextToken", 0));
        int max = Math.max(1, dto.integer("maxResults", 20));
        JSONArray data = new JSONArray();
        for (int i = from; i < found.size() && i < from + max; i++) {
            data.put(messageJson(found.get(i)));
        }
        int next = from + data.length();
        return new JSONObject()
                .put("nextToken", next < found.size() ? next : -1)
                .put("data", data);
    }

    private static Object messageModify(String me, Params dto) throws ApiError {
        Message message = myMessage(me, dto.requiredLong("id"));
        if (dto.has("isRead")) {
            message.isRead = dto.integer("isRead", message.isRead);
            message.gmtModified = System.currentTimeMillis();
        }
        return new JSONObject();
    }

    /** Deletes one message ("id"), or every message of the type whose id is at least "minId". */
    private static Object messageDelete(String me, Params dto) throws ApiError, JSONException {
        int count = 0;
        if (dto.has("id")) {
            CloudState.messages.remove(myMessage(me, dto.requiredLong("id")));
            count = 1;
        } else if (dto.has("minId")) {
            long minId = dto.requiredLong("minId");
            String type = dto.str("type");
            Iterator<Message> it = CloudState.messages.iterator();
            while (it.hasNext()) {
                Message message = it.next();
                if (message.identityId.equals(me) && message.id >= minId
                        && (type == null || type.isEmpty() || type.equals(message.type))) {
                    it.remove();
                    count++;
                }
            }
        } else {
            throw new ApiError(BAD_PARAMS, "id or minId is missing");
        }
        return new JSONObject().put("count", count);
    }

    private static Object picturesByEvent(String me, Params p) throws ApiError, JSONException {
        String iotId = myBinding(me, p.required("iotId")).iotId;
        Set<String> eventIds = new HashSet<>();
        JSONArray ids = p.requiredList("eventIds");
        for (int i = 0; i < ids.length(); i++) {
            eventIds.add(ids.optString(i));
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray pictures = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (Message message : CloudState.messages) {
            if (message.identityId.equals(me) && iotId.equals(message.iotId) && message.picUrl != null
                    && eventIds.contains(message.eventId) && seen.add(message.eventId)) {
                pictures.put(new JSONObject()
                        .put("iotId", iotId)
                        .put("eventId", message.eventId)
                        .put("picUrl", message.picUrl)
                        .put("thumbUrl", message.thumbUrl != null ? message.thumbUrl : message.picUrl)
                        .put("pictureTime", String.valueOf(message.gmtCreate))
                        .put("pictureTimeUTC", utc.format(new Date(message.gmtCreate))));
            }
        }
        return new JSONObject().put("pictureList", pictures);
    }

    /** The cloud recording that the camera made of its event: one clip, named after the event. */
    private static Object recordingByEvent(String me, Params p) throws ApiError, JSONException {
        String iotId = myBinding(me, p.required("iotId")).iotId;
        String eventId = p.required("eventId");
        for (Message message : CloudState.messages) {
            if (message.identityId.equals(me) && iotId.equals(message.iotId) && eventId.equals(message.eventId)) {
                return new JSONObject().put("iotId", iotId).put("eventId", eventId)
                        .put("fileName", "event_" + eventId + ".m3u8")
                        .put("beginTime", String.valueOf(message.gmtCreate));
            }
        }
        throw new ApiError(BAD_PARAMS, "the device has no such event: " + eventId);
    }

    // ---- accounts ----

    private static Object queryIdentityList(Params p) throws ApiError, JSONException {
        JSONArray ids = p.requiredList("identityIds");
        JSONArray result = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            Account account = CloudState.accounts.get(ids.optString(i));
            if (account != null) {
                result.put(new JSONObject()
                        .put("identityId", account.identityId)
                        .put("loginName", account.loginName)
                        .put("nickName", account.nickName)
                        .put("email", account.email)
                        .put("phone", account.phone)
                        .put("avatarUrl", account.avatarUrl));
            }
        }
        return result;
    }

    private static Object modifyAccount(String me, Params p) throws ApiError {
        String identityId = p.str("identityId");
        if (identityId != null && !identityId.isEmpty() && !identityId.equals(me)) {
            throw new ApiError(FORBIDDEN, "only the signed-in account can be changed");
        }
        Account account = CloudState.account(me);
        if (p.has("loginName")) {
            String loginName = p.str("loginName");
            if (loginName == null || loginName.isEmpty()) {
                throw new ApiError(BAD_PARAMS, "loginName is empty");
            }
            account.loginName = loginName;
        }
        if (p.has("nickName")) {
            account.nickName = p.str("nickName");
        }
        if (p.has("email")) {
            account.email = p.str("email");
        }
        if (p.has("phone")) {
            account.phone = p.str("phone");
        }
        if (p.has("avatarUrl")) {
            account.avatarUrl = p.str("avatarUrl");
        }
        if (p.has("mobileLocationCode")) {
            account.mobileLocationCode = p.str("mobileLocationCode");
        }
        return new JSONObject();
    }

    private static Object unregister(String me) {
        CloudState.removeAccount(me);
        // The account is gone, so its session ends with it.
        IoTCredentialManageImpl.setSessionIdentity(null);
        return new JSONObject();
    }

    // ---- things ----

    private static Object productInfo(Params p) throws ApiError, JSONException {
        String productKey = p.required("productKey");
        // In this stub a product key is known only once a device with that key has been bound, and
        // an unknown key gives 460. The Aliyun cloud instead looks the key up in its own product
        // records.
        for (Device device : CloudState.devices.values()) {
            if (device.productKey.equals(productKey)) {
                return new JSONObject()
                        .put("productKey", productKey)
                        .put("productName", device.productName)
                        .put("nodeType", device.nodeType);
            }
        }
        throw new ApiError(BAD_PARAMS, "product not found: " + productKey);
    }

    private static Object propertiesSet(String me, Params p) throws ApiError {
        Device device = CloudState.devices.get(myBinding(me, p.required("iotId")).iotId);
        JSONObject items = p.obj("items");
        if (items == null) {
            throw new ApiError(BAD_PARAMS, "items is missing");
        }
        long now = System.currentTimeMillis();
        Iterator<String> keys = items.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            device.properties.put(key, items.opt(key));
            device.propertyTimes.put(key, now);
        }
        return new JSONObject();
    }

    private static Object propertiesGet(String me, Params p) throws ApiError, JSONException {
        Device device = CloudState.devices.get(myBinding(me, p.required("iotId")).iotId);
        JSONObject result = new JSONObject();
        for (Map.Entry<String, Object> entry : device.properties.entrySet()) {
            result.put(entry.getKey(), new JSONObject()
                    .put("value", entry.getValue())
                    .put("time", device.propertyTimes.get(entry.getKey())));
        }
        return result;
    }

    /** This cloud keeps no firmware catalogue, so none of the account's devices has an upgrade. */
    private static Object otaList() {
        return new JSONArray();
    }

    // ---- helpers ----

    private static Home myHome(String me, String homeId) throws ApiError {
        Home home = CloudState.homes.get(homeId);
        if (home == null) {
            throw new ApiError(BAD_PARAMS, "home not found: " + homeId);
        }
        if (!home.ownerId.equals(me)) {
            throw new ApiError(FORBIDDEN, "the home belongs to another account");
        }
        return home;
    }

    private static Room room(Home home, String roomId) throws ApiError {
        Room room = CloudState.rooms.get(roomId);
        if (room == null || !room.homeId.equals(home.homeId)) {
            throw new ApiError(BAD_PARAMS, "room not found in the home: " + roomId);
        }
        return room;
    }

    private static Binding myBinding(String me, String iotId) throws ApiError {
        Binding binding = iotId == null ? null : CloudState.binding(me, iotId);
        if (binding == null) {
            throw new ApiError(BAD_PARAMS, "the device is not bound to this account: " + iotId);
        }
        return binding;
    }

    private static Message myMessage(String me, long id) throws ApiError {
        for (Message message : CloudState.messages) {
            if (message.id == id && message.identityId.equals(me)) {
                return message;
            }
        }
        throw new ApiError(BAD_PARAMS, "message not found: " + id);
    }

    /** The ids of the list, each of which must be a device the account owns. */
    private static List<String> ownedDevices(String me, JSONArray ids) throws ApiError {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            Binding binding = myBinding(me, ids.optString(i));
            if (binding.owned != 1) {
                throw new ApiError(FORBIDDEN, "only the owner can do this: " + binding.iotId);
            }
            if (!list.contains(binding.iotId)) {
                list.add(binding.iotId);
            }
        }
        if (list.isEmpty()) {
            throw new ApiError(BAD_PARAMS, "no device given");
        }
        return list;
    }

    private static boolean hasAnyBinding(String identityId, List<String> iotIds) {
        for (String iotId : iotIds) {
            if (CloudState.binding(identityId, iotId) != null) {
                return true;
            }
        }
        return false;
    }

    private static void addSharedBinding(String me, String iotId) {
        Binding binding = new Binding(me, iotId, 0);
        Home home = CloudState.currentHome(me);
        binding.homeId = home != null ? home.homeId : null;
        CloudState.bindings.add(binding);
    }

    /** The name an account gives a device: its nickname for it, else the device name. */
    private static String displayName(String identityId, String iotId) {
        Binding binding = CloudState.binding(identityId, iotId);
        if (binding != null && binding.nickName != null && !binding.nickName.isEmpty()) {
            return binding.nickName;
        }
        Device device = CloudState.devices.get(iotId);
        return device != null ? device.deviceName : iotId;
    }

    /** Messages of the account, newest first, filtered by type, creation time and devices. */
    private static List<Message> matchingMessages(String me, Params dto, Set<String> iotIds) {
        String type = dto.str("type");
        String iotId = dto.str("iotId");
        long start = dto.longValue("startCreateTime", 0);
        long end = dto.longValue("endCreateTime", Long.MAX_VALUE);
        List<Message> list = new ArrayList<>();
        for (int i = CloudState.messages.size() - 1; i >= 0; i--) {
            Message message = CloudState.messages.get(i);
            if (!message.identityId.equals(me)
                    || (type != null && !type.isEmpty() && !type.equals(message.type))
                    || message.gmtCreate < start || message.gmtCreate > end) {
                continue;
            }
            if (iotIds != null ? !iotIds.contains(message.iotId)
                    : iotId != null && !iotId.isEmpty() && !iotId.equals(message.iotId)) {
                continue;
            }
            list.add(message);
        }
        return list;
    }

    private static JSONObject bindingJson(Binding binding) throws JSONException {
        Device device = CloudState.devices.get(binding.iotId);
        return new JSONObject()
                .put("identityId", binding.identityId)
                .put("identityAlias", CloudState.alias(binding.identityId))
                .put("iotId", binding.iotId)
                .put("productKey", device.productKey)
                .put("productName", device.productName)
                .put("deviceName", device.deviceName)
                .put("nickName", binding.nickName)
                .put("nodeType", device.nodeType)
                .put("thingType", "DEVICE")
                .put("status", device.status)
                .put("owned", binding.owned)
                .put("bindTime", binding.bindTime)
                .put("gmtModified", binding.gmtModified)
                .put("homeId", binding.homeId)
                .put("roomId", binding.roomId);
    }

    private static JSONObject homeDeviceJson(String me, Binding binding) throws JSONException {
        JSONObject json = bindingJson(binding);
        Home home = CloudState.homes.get(binding.homeId);
        Room room = binding.roomId != null ? CloudState.rooms.get(binding.roomId) : null;
        json.put("homeName", home != null ? home.name : null);
        json.put("roomName", room != null ? room.name : null);
        Device device = CloudState.devices.get(binding.iotId);
        if ("GATEWAY".equals(device.nodeType)) {
            // The gateway's channels are the account's devices named "<gateway name>_<n>".
            JSONArray channels = new JSONArray();
            for (Binding other : CloudState.bindingsOf(me)) {
                Device channel = CloudState.devices.get(other.iotId);
                if (channel.deviceName.startsWith(device.deviceName + "_")) {
                    channels.put(channel.iotId);
                }
            }
            json.put("subDeviceIotIdList", channels);
        }
        return json;
    }

    private static JSONObject messageJson(Message message) throws JSONException {
        Device device = message.iotId != null ? CloudState.devices.get(message.iotId) : null;
        JSONObject extData = new JSONObject()
                .put("nickName", device != null ? displayName(message.identityId, message.iotId) : null)
                .put("productName", device != null ? device.productName : null)
                .put("extParam", new JSONObject().put("eventId", message.eventId).toString());
        return new JSONObject()
                .put("id", message.id)
                .put("type", message.type)
                .put("iotId", message.iotId)
                .put("deviceName", device != null ? device.deviceName : null)
                .put("productKey", device != null ? device.productKey : null)
                .put("title", message.title)
                .put("body", message.body)
                .put("eventId", message.eventId)
                .put("isRead", message.isRead)
                .put("gmtCreate", message.gmtCreate)
                .put("gmtModified", message.gmtModified)
                .put("extData", extData);
    }

    private static JSONObject page(List<JSONObject> all, Params p) throws JSONException {
        int pageNo = Math.max(1, p.integer("pageNo", 1));
        int pageSize = Math.max(1, p.integer("pageSize", 20));
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        return new JSONObject()
                .put("total", all.size())
                .put("pageNo", pageNo)
                .put("pageSize", pageSize)
                .put("data", new JSONArray(all.subList(from, to)));
    }

    /** Turns request values (maps, lists, arrays, fastjson or org.json values) into org.json values. */
    static Object toJson(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean || value == JSONObject.NULL) {
            return value;
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray json = new JSONArray();
            for (Object item : (Collection<?>) value) {
                json.put(toJson(item));
            }
            return json;
        }
        if (value.getClass().isArray()) {
            JSONArray json = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                json.put(toJson(Array.get(value, i)));
            }
            return json;
        }
        return value.toString();
    }

    /** Read access to request parameters; JSON text given where an object or list is expected is parsed. */
    private static final class Params {
        private final JSONObject json;

        Params(JSONObject json) {
            this.json = json;
        }

        boolean has(String key) {
            return json.has(key);
        }

        /** The value as text, or null when absent or JSON null. */
        String str(String key) {
            Object value = json.opt(key);
            return value == null || value == JSONObject.NULL ? null : value.toString();
        }

        String required(String key) throws ApiError {
            String value = str(key);
            if (value == null || value.isEmpty()) {
                throw new ApiError(BAD_PARAMS, key + " is missing");
            }
            return value;
        }

        int integer(String key, int fallback) {
            return json.optInt(key, fallback);
        }

        long longValue(String key, long fallback) {
            return json.optLong(key, fallback);
        }

        long requiredLong(String key) throws ApiError {
            String text = required(key);
            try {
                return Long.parseLong(text.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(BAD_PARAMS, key + " is not a number: " + text);
            }
        }

        boolean flag(String key) {
            String value = str(key);
            return value != null && ("1".equals(value) || "true".equalsIgnoreCase(value));
        }

        JSONArray list(String key) {
            Object value = parsed(key);
            return value instanceof JSONArray ? (JSONArray) value : null;
        }

        JSONArray requiredList(String key) throws ApiError {
            JSONArray value = list(key);
            if (value == null || value.length() == 0) {
                throw new ApiError(BAD_PARAMS, key + " is missing");
            }
            return value;
        }

        JSONObject obj(String key) {
            Object value = parsed(key);
            return value instanceof JSONObject ? (JSONObject) value : null;
        }

        /** The "requestDTO" wrapper the message-center paths use, or these parameters themselves. */
        Params dto() {
            JSONObject inner = obj("requestDTO");
            return inner != null ? new Params(inner) : this;
        }

        private Object parsed(String key) {
            Object value = json.opt(key);
            if (value instanceof String) {
                String text = ((String) value).trim();
                if (text.startsWith("[") || text.startsWith("{")) {
                    try {
                        return new JSONTokener(text).nextValue();
                    } catch (JSONException e) {
                        return null;
                    }
                }
            }
            return value;
        }
    }
}
