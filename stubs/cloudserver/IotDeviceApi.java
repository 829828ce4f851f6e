/*
 * Part of the replacement for the maker's cloud API (see CloudServer): the account's IoT devices.
 * The platform knows the simulated IoT cameras and recorders of the IoT stand-in's devices.json by
 * serial number; they are bound on the IoT platform by the app itself (this server answers a bind
 * request with OVER_COUNTRY_BIND, the device's model and the address that names its product key
 * and device name), and the app then records the bind here with the group it chose. Those records
 * are the account's device relations: the group, the nickname and the cloud-storage state of each
 * IoT device. Unbinding a device here (break-device) unbinds it on the IoT platform too. The
 * account's country is kept too. The IoT shell (its calls signed with the IoT identity) binds a
 * scanned device here with the device's user and password of devices.json: it is bound on the IoT
 * platform to that identity, into the home it names.
 */
package cloudserver;

import com.aliyun.iot.aep.sdk.apiclient.CloudState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class IotDeviceApi {
    /** The device is bound through the IoT platform in the phone's region: data names how. */
    static final int OVER_COUNTRY_BIND = 0x80d;

    private static final String PREFIX = "/bitvision";

    /** Relations by account, by serial number: {"iot_id", "device_name", "device_type", "cate_id", "nickname"}. */
    private final Map<String, Map<String, JSONObject>> relations = new HashMap<>();
    private final Map<String, String> countries = new HashMap<>();

    static void register(CloudServer server) {
        final IotDeviceApi api = new IotDeviceApi();
        server.on(PREFIX + "/device/bind-user-and-device", call -> api.signedIn(call, api::bind));
        server.on(PREFIX + "/device/add-bind-device-record", call -> api.signedIn(call, api::record));
        server.on(PREFIX + "/device/get-all-devices-relation", call -> api.signedIn(call, api::relations));
        server.on(PREFIX + "/device/set-device-nickname", call -> api.signedIn(call, api::nickname));
        server.on(PREFIX + "/device/break-device", call -> api.signedIn(call, api::unbind));
        server.on(PREFIX + "/user/set-user-country", call -> api.signedIn(call, api::country));
        server.on("/api/device/bind-device", OrderApi.iot(call -> api.signedIn(call, api::bindScanned)));
    }

    private interface Handler {
        JSONObject handle(CloudServer.Call call, String account) throws JSONException;
    }

    /** The simulated IoT device of this serial number, or null. */
    static JSONObject known(String serial) {
        for (JSONObject device : CloudState.simulatedDevices()) {
            if (device.optString("serial").equals(serial)) {
                return device;
            }
        }
        return null;
    }

    private synchronized JSONObject signedIn(CloudServer.Call call, Handler handler) throws JSONException {
        String account = call.account();
        return account == null ? call.fail(CloudServer.NOT_LOGGED_IN, "please sign in") : handler.handle(call, account);
    }

    private JSONObject bind(CloudServer.Call call, String account) throws JSONException {
        JSONObject device = known(call.need("device_id"));
        if (device == null) {
            return call.fail(DeviceApi.DEVICE_UNKNOWN, "no device has this serial number");
        }
        String url = "https://bind.vendor-portal.example/iot?pk=" + device.getString("productKey") + "&dn=" + device.getString("serial");
        return call.fail(OVER_COUNTRY_BIND, "the device is bound on the IoT platform").put("data", new JSONObject()
                .put("device_model", "GATEWAY".equals(device.optString("nodeType")) ? "NVR" : "IPC").put("url", url));
    }

    /** {"iot_id"} of the device "device_id", bound with its "device_user" and "device_pwd" into "home_id". */
    private JSONObject bindScanned(CloudServer.Call call, String account) throws JSONException {
        if (!account.startsWith("iot:")) {
            return call.fail(CloudServer.NOT_LOGGED_IN, "please sign in");
        }
        JSONObject device = known(call.need("device_id"));
        if (device == null) {
            return call.fail(DeviceApi.DEVICE_UNKNOWN, "no device has this serial number");
        }
        if (!call.need("device_user").equals(device.optString("user")) || !call.need("device_pwd").equals(device.optString("password"))) {
            return call.fail(DeviceApi.WRONG_CREDENTIALS, "wrong device user name or password");
        }
        try {
            return call.ok(new JSONObject().put("iot_id", CloudState.bindDevice(account.substring(4),
                    device.getString("productKey"), device.getString("serial"), call.need("home_id"))));
        } catch (IllegalStateException e) {
            return call.fail(DeviceApi.BOUND_TO_OTHER, e.getMessage());
        }
    }

    private JSONObject record(CloudServer.Call call, String account) throws JSONException {
        String serial = call.need("device_id");
        JSONObject device = known(serial);
        if (device == null) {
            return call.fail(DeviceApi.DEVICE_UNKNOWN, "no device has this serial number");
        }
        Map<String, JSONObject> mine = relations.computeIfAbsent(account, key -> new LinkedHashMap<>());
        JSONObject relation = mine.containsKey(serial) ? mine.get(serial) : new JSONObject().put("iot_id", device.getString("iotId"))
                .put("device_name", serial).put("device_type", device.optString("nodeType")).put("nickname", "");
        mine.put(serial, relation.put("cate_id", call.params.optString("cate_id")));
        return call.ok(null);
    }

    /** {"data": [{"iot_id", "cate_id", "use_cloudstorage", "can_cloudstorage", "type", "end_time", ...}]}: no plan bought. */
    private JSONObject relations(CloudServer.Call call, String account) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject relation : relations.getOrDefault(account, new HashMap<>()).values()) {
            list.put(new JSONObject(relation.toString()).put("use_cloudstorage", false).put("can_cloudstorage", true)
                    .put("type", 0).put("end_time", 0));
        }
        return call.ok(list);
    }

    private JSONObject nickname(CloudServer.Call call, String account) throws JSONException {
        String iotId = call.need("iot_id");
        for (JSONObject relation : relations.getOrDefault(account, new HashMap<>()).values()) {
            if (iotId.equals(relation.optString("iot_id"))) {
                relation.put("nickname", call.params.optString("nickname"));
                return call.ok(null);
            }
        }
        return call.fail(DeviceApi.NOT_YOURS, "no such device of this account");
    }

    /** The owner lets the device go: its record goes, and it is unbound on the IoT platform too. */
    private JSONObject unbind(CloudServer.Call call, String account) throws JSONException {
        JSONObject relation = relations.getOrDefault(account, new HashMap<>()).remove(call.need("device_id"));
        if (relation == null) {
            return call.fail(DeviceApi.NOT_YOURS, "no such device of this account");
        }
        CloudState.unbindDevice(relation.getString("iot_id"));
        return call.ok(null);
    }

    private JSONObject country(CloudServer.Call call, String account) throws JSONException {
        countries.put(account, call.need("country"));
        return call.ok(null);
    }
}
