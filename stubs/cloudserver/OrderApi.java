/*
 * Part of the replacement for the maker's cloud API (see CloudServer): cloud storage. The plans on
 * offer (all-day recording and alarm recording, each with CNY and USD prices), the storage each
 * device channel (or IoT device, by iot_id) has, the free plan that each of them can claim once,
 * the account's devices with storage, and WeChat orders.
 *
 * No payment can be made here: an order is created UNPAID and stays so, and the order checks
 * answer that it has not been paid. Storage comes only from the free plan.
 *
 * Devices are those of CloudState.devices ("owner" the account), with the type and channels the
 * platform knows them by (the native SDK stand-in's devices.json). IoT devices live in the IoT cloud:
 * their storage is kept by iot_id for whoever asks while signed in. The IoT shell's calls (paths
 * /api/...) are signed with the IoT identity, and the IoT cloud stand-in tells which cameras that
 * identity holds (CloudState.devicesOf), which its device list and plans go by.
 */
package cloudserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class OrderApi {
    public static final int NOT_YOUR_DEVICE = 501;
    public static final int NO_SUCH_CHANNEL = 502;
    public static final int GIFT_USED = 503;
    public static final int NOT_FOR_SALE = 504;
    public static final int WRONG_CURRENCY = 505;
    public static final int NO_SUCH_ORDER = 506;
    public static final int ORDER_NOT_PAID = 507;
    public static final int NO_SUCH_PLAN = 508;

    /** The merchant id that WeChat orders are made out to. */
    public static final String PARTNER_ID = "1900000000";
    public static final String STREAM = "stream";
    public static final String EVENT = "event";

    private static final String PREFIX = "/bitvision/order";
    private static final long DAY_S = TimeUnit.DAYS.toSeconds(1);
    private static final Map<CloudServer, OrderApi> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());
    /** The plans: id, kind, length (days), recordings kept (days), CNY and USD prices (null: free). */
    private static final Object[][] PLANS = {
            {"e-free-7", EVENT, 7, 3, null, null},
            {"e-30", EVENT, 30, 7, "30.00", "4.99"},
            {"e-365", EVENT, 365, 7, "298.00", "45.99"},
            {"s-30", STREAM, 30, 7, "60.00", "8.99"},
            {"s-365", STREAM, 365, 30, "598.00", "89.99"},
    };

    private final CloudState state;
    /** The devices the platform knows (devices.json), by id: their type and channel count. */
    private final Map<String, JSONObject> platform = loadPlatform();
    private final AtomicLong nextOrder = new AtomicLong(1);
    /** Storage by "device_id#channel" or "iot#iot_id": end_time (s, 0 none), gift_used, plan. */
    private final Map<String, JSONObject> storage = new ConcurrentHashMap<>();
    /** Orders by order_id: account, target, pfe_id, currency, price, status, created. */
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();

    private OrderApi(CloudState state) {
        this.state = state;
    }

    static void register(CloudServer server) {
        final OrderApi api = new OrderApi(server.state);
        INSTANCES.put(server, api);
        server.on(PREFIX + "/get-order-type", api::orderTypes);
        server.on(PREFIX + "/get-cloud-storage-device-list", api::cloudDevices);
        server.on(PREFIX + "/using-the-gift-for-device-from-us", api::useGift);
        server.on(PREFIX + "/use-free-cloud-storage", api::useFreeStorage);
        server.on(PREFIX + "/pay-cloud-storage-order-by-we-chat", api::weChatOrder);
        server.on(PREFIX + "/check-we-chat-order", api::checkOrder);
        server.on(PREFIX + "/check-pay-pal-order", api::checkOrder);
        // The IoT shell's paths: its parameters come in the envelope's "param", a PayPal order as
        // "txn_id", a plan as "c_id" (the WeChat order is the plan's CNY price).
        server.on("/api/device/get-all-devices", iot(api::iotDevices));
        server.on("/api/order/get-actives", iot(call -> call.ok(new JSONArray())));
        server.on("/api/order/get-order-type", iot(api::iotOrderTypes));
        server.on("/api/order/use-free-cloud-storage", iot(api::useFreeStorage));
        server.on("/api/order/check-paypal-order", iot(call -> api.checkOrder(rename(call, "txn_id", "order_id"))));
        server.on("/api/order/pay-cloud-storage-order-by-we-chat", iot(call -> {
            call.params.put("c_id", call.params.optString("c_id") + "-cny");
            return api.weChatOrder(call);
        }));
    }

    static CloudServer.Endpoint iot(CloudServer.Endpoint endpoint) {
        return call -> {
            JSONObject inner = call.params.optJSONObject("param");
            for (Iterator<String> keys = inner == null ? null : inner.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                call.params.put(key, inner.get(key));
            }
            return endpoint.handle(call);
        };
    }

    private static CloudServer.Call rename(CloudServer.Call call, String from, String to) throws JSONException {
        if (!call.params.has(to) && call.params.has(from)) {
            call.params.put(to, call.params.get(from));
        }
        return call;
    }

    /** The cloud storage part of a running server. */
    public static OrderApi of(CloudServer server) {
        return INSTANCES.get(server);
    }

    /** An order as kept (a copy), or null. */
    public JSONObject order(String orderId) throws JSONException {
        JSONObject order = orders.get(orderId);
        return order == null ? null : new JSONObject(order.toString());
    }

    // ---- plans and storage ---------------------------------------------------------------------

    /**
     * The plans for a device channel ("device_id", "channel") or an IoT device ("iot_id"), with
     * the storage it has ("end_time", s, "0" for none) and whether its free plan is used
     * ("is_active"), under "commodity_list": {"event": [...], "stream": [...]}, each a price entry.
     */
    private JSONObject orderTypes(CloudServer.Call call) throws JSONException {
        String account = call.account();
        if (account == null) {
            return notSignedIn(call);
        }
        Target target = target(call, account);
        if (target.refusal != null) {
            return target.refusal;
        }
        JSONObject kept = storage(target.key);
        JSONObject list = new JSONObject().put(EVENT, prices(EVENT)).put(STREAM, prices(STREAM));
        synchronized (kept) {
            return call.ok(new JSONObject().put("end_time", String.valueOf(kept.getLong("end_time")))
                    .put("is_active", kept.getBoolean("gift_used") ? "1" : "0")
                    .put("commodity_list", list));
        }
    }

    /**
     * The account's devices that have (or had) storage: a camera with its end time, a recorder
     * with the channels that have one ("channels": [{"channel", "channel_name", "end_time"}]).
     */
    private JSONObject cloudDevices(CloudServer.Call call) throws JSONException {
        String account = call.account();
        if (account == null) {
            return notSignedIn(call);
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : new TreeMap<>(state.devices).entrySet()) {
            String deviceId = entry.getKey();
            JSONObject device = entry.getValue();
            JSONObject info;
            synchronized (device) {
                if (!account.equals(device.optString("owner"))) {
                    continue;
                }
                info = new JSONObject().put("device_id", deviceId)
                        .put("device_name", device.optString("device_name", deviceId))
                        .put("device_model", model(deviceId)).put("is_ipc", model(deviceId).startsWith("IPC"));
            }
            JSONArray channels = new JSONArray();
            long deviceEnd = 0;
            for (int channel = 1; channel <= channelCount(deviceId); channel++) {
                JSONObject kept = storage.get(deviceId + "#" + channel);
                long end = kept == null ? 0 : kept.getLong("end_time");
                if (end > 0) {
                    channels.put(new JSONObject().put("channel", String.valueOf(channel))
                            .put("channel_name", channelName(device, channel)).put("end_time", String.valueOf(end)));
                    deviceEnd = Math.max(deviceEnd, end);
                }
            }
            if (deviceEnd > 0) {
                list.put(info.put("end_time", String.valueOf(deviceEnd)).put("channels", channels));
            }
        }
        return call.ok(list);
    }

    /**
     * The IoT account's cameras (as the IoT cloud lists them), 20 a page ("page", from 1), each with
     * the end of its storage: [{"iot_id", "device_name", "device_type", "can_cloudstorage",
     * "use_cloudstorage", "end_time"}].
     */
    private JSONObject iotDevices(CloudServer.Call call) throws JSONException {
        String account = call.account();
        if (account == null || !account.startsWith("iot:")) {
            return notSignedIn(call);
        }
        List<String[]> devices = com.aliyun.iot.aep.sdk.apiclient.CloudState.devicesOf(account.substring(4));
        int page = Math.max(1, call.params.optInt("page", 1));
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis() / 1000L;
        for (int i = (page - 1) * 20; i < Math.min(devices.size(), page * 20); i++) {
            JSONObject kept = storage("iot#" + devices.get(i)[0]);
            long end;
            synchronized (kept) {
                end = kept.getLong("end_time");
            }
            list.put(new JSONObject().put("iot_id", devices.get(i)[0]).put("device_name", devices.get(i)[1])
                    .put("device_type", "IPC").put("can_cloudstorage", true)
                    .put("use_cloudstorage", end > now).put("end_time", end));
        }
        return call.ok(list);
    }

    /**
     * The plans for the IoT account's camera "iot_id" as the IoT shell reads them: whether its free
     * plan can still be claimed, the end of its storage, and the paid plans of each kind grouped by
     * how long recordings are kept: {"free_cloud_storage", "end_time", "commodity_list": {"event":
     * [{"life_cycle_name", "list": [{"service_cycle_name", "info": {"c_id", "commodity_name",
     * "life_cycle", "service_cycle", "prices": [USD, CNY]}}]}], "stream": [...]}}.
     */
    private JSONObject iotOrderTypes(CloudServer.Call call) throws JSONException {
        String account = call.account();
        if (account == null || !account.startsWith("iot:")) {
            return notSignedIn(call);
        }
        String iotId = call.need("iot_id");
        boolean mine = false;
        for (String[] device : com.aliyun.iot.aep.sdk.apiclient.CloudState.devicesOf(account.substring(4))) {
            mine |= device[0].equals(iotId);
        }
        if (!mine) {
            return call.fail(NOT_YOUR_DEVICE, "the device " + iotId + " is not bound to this account");
        }
        JSONObject kept = storage("iot#" + iotId);
        JSONObject list = new JSONObject().put(EVENT, lifeCycles(EVENT)).put(STREAM, lifeCycles(STREAM));
        synchronized (kept) {
            return call.ok(new JSONObject().put("free_cloud_storage", !kept.getBoolean("gift_used"))
                    .put("end_time", kept.getLong("end_time")).put("commodity_list", list));
        }
    }

    private static JSONArray lifeCycles(String kind) throws JSONException {
        Map<Integer, JSONArray> byLife = new TreeMap<>();
        for (Object[] plan : PLANS) {
            if (!kind.equals(plan[1]) || plan[4] == null) {
                continue;
            }
            JSONObject info = new JSONObject().put("c_id", plan[0])
                    .put("commodity_name", EVENT.equals(kind) ? "Alarm recording" : "All-day recording")
                    .put("life_cycle", String.valueOf(plan[3])).put("service_cycle", String.valueOf(plan[2]))
                    .put("prices", new JSONArray().put(new JSONObject().put("price", plan[5]).put("currency", "USD"))
                            .put(new JSONObject().put("price", plan[4]).put("currency", "CNY")));
            byLife.computeIfAbsent((Integer) plan[3], days -> new JSONArray())
                    .put(new JSONObject().put("service_cycle_name", plan[2] + " days").put("info", info));
        }
        JSONArray cycles = new JSONArray();
        for (Map.Entry<Integer, JSONArray> entry : byLife.entrySet()) {
            cycles.put(new JSONObject().put("life_cycle_name", entry.getKey() + " days").put("list", entry.getValue()));
        }
        return cycles;
    }

    /** Claims the free plan "pfe_id" for a device channel, once per channel. */
    private JSONObject useGift(CloudServer.Call call) throws JSONException {
        String account = call.account();
        if (account == null) {
            return notSignedIn(call);
        }
        Target target = target(call, account);
        if (target.refusal != null) {
            return target.refusal;
        }
        JSONObject price = price(call.need("pfe_id"));
        if (price == null) {
            return call.fail(NO_SUCH_PLAN, "no such plan");
        }
        if (!"1".equals(price.getString("can_be_gift"))) {
            return call.fail(NOT_FOR_SALE, "this plan is not free");
        }
        return claim(call, target, price);
    }

    /** Claims the free plan for an IoT device ("iot_id"), once per device. */
    private JSONObject useFreeStorage(CloudServer.Call call) throws JSONException {
        String account = call.account();
        if (account == null) {
            return notSignedIn(call);
        }
        Target target = target(call, account);
        if (target.refusal != null) {
            return target.refusal;
        }
        JSONObject gift = null;
        for (int i = 0; gift == null && i < prices(EVENT).length(); i++) {
            JSONObject price = prices(EVENT).getJSONObject(i);
            gift = "1".equals(price.getString("can_be_gift")) ? price : null;
        }
        return claim(call, target, gift);
    }

    private JSONObject claim(CloudServer.Call call, Target target, JSONObject price) throws JSONException {
        JSONObject kept = storage(target.key);
        synchronized (kept) {
            if (kept.getBoolean("gift_used")) {
                return call.fail(GIFT_USED, "the free plan has already been used for this device");
            }
            long now = System.currentTimeMillis() / 1000L;
            long end = Math.max(now, kept.getLong("end_time")) + price.getInt("duration") * DAY_S;
            kept.put("end_time", end).put("gift_used", true).put("plan", price.getString("pfsp_id"));
            return call.ok(new JSONObject().put("end_time", String.valueOf(end)).put("check_result", "1"));
        }
    }

    // ---- orders --------------------------------------------------------------------------------

    /**
     * A WeChat order (CNY) for a device channel ("pfe_id", "device_id", "channel") or an IoT device
     * ("c_id", "iot_id"). The order is created unpaid; its id and amount are the answer.
     */
    private JSONObject weChatOrder(CloudServer.Call call) throws JSONException {
        String account = call.account();
        if (account == null) {
            return notSignedIn(call);
        }
        Target target = target(call, account);
        if (target.refusal != null) {
            return target.refusal;
        }
        String priceId = target.iot ? call.need("c_id") : call.need("pfe_id");
        JSONObject price = price(priceId);
        if (price == null) {
            return call.fail(NO_SUCH_PLAN, "no such plan");
        }
        if ("1".equals(price.getString("can_be_gift"))) {
            return call.fail(NOT_FOR_SALE, "the free plan is claimed, not bought");
        }
        if (!"CNY".equals(price.getString("currency"))) {
            return call.fail(WRONG_CURRENCY, "WeChat orders are paid in CNY");
        }
        String orderId = String.format("WX%08d", nextOrder.getAndIncrement());
        JSONObject order = new JSONObject().put("order_id", orderId).put("account", account)
                .put("target", target.key).put("pfe_id", priceId).put("currency", "CNY")
                .put("price", price.getString("price")).put("pay_type", "wechat").put("status", "UNPAID")
                .put("created", System.currentTimeMillis());
        orders.put(orderId, order);
        // What the phone hands to WeChat to pay the order (WeChat's prepay id, a nonce, the time and
        // their signature); WeChat itself is not here, so nothing can pay it.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String time = String.valueOf(System.currentTimeMillis() / 1000L);
        String prepayId = "wx" + orderId + nonce.substring(0, 8);
        // This string is signed without an app id and without a merchant key, unlike WeChat Pay's
        // own app payment signature, which covers the appid field too and appends the merchant's
        // API key before the MD5 is taken.
        String signed = "noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + PARTNER_ID + "&prepayid=" + prepayId + "&timestamp=" + time;
        return call.ok(new JSONObject().put("order_id", orderId).put("price", price.getString("price"))
                .put("currency", "CNY").put("status", "UNPAID").put("package", "Sign=WXPay")
                .put("partner_id", PARTNER_ID).put("prepay_id", prepayId).put("nonce_str", nonce)
                .put("timeStamp", time).put("sign", md5(signed)));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the account's order "order_id" is paid: no order is, so the answer is a refusal. */
    private JSONObject checkOrder(CloudServer.Call call) throws JSONException {
        String account = call.account();
        if (account == null) {
            return notSignedIn(call);
        }
        String orderId = call.need("order_id");
        JSONObject order = orders.get(orderId);
        if (order == null || !account.equals(order.getString("account"))) {
            return call.fail(NO_SUCH_ORDER, "no such order: " + orderId);
        }
        synchronized (order) {
            if (!"PAID".equals(order.getString("status"))) {
                return call.fail(ORDER_NOT_PAID, "the order " + orderId + " has not been paid");
            }
            JSONObject kept = storage(order.getString("target"));
            return call.ok(new JSONObject().put("end_time", String.valueOf(kept.getLong("end_time"))).put("check_result", "1"));
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** What a call is about: a device channel of the account or an IoT device; or its refusal. */
    private static final class Target {
        String key;
        boolean iot;
        JSONObject refusal;
    }

    private Target target(CloudServer.Call call, String account) throws JSONException {
        Target target = new Target();
        String iotId = call.params.optString("iot_id");
        if (!iotId.isEmpty()) {
            target.iot = true;
            target.key = "iot#" + iotId;
            return target;
        }
        String deviceId = call.need("device_id");
        JSONObject device = state.devices.get(deviceId);
        if (device == null || !account.equals(owner(device))) {
            target.refusal = call.fail(NOT_YOUR_DEVICE, "the device " + deviceId + " is not bound to this account");
            return target;
        }
        int channel;
        try {
            channel = Integer.parseInt(call.need("channel").trim());
        } catch (NumberFormatException e) {
            channel = 0;
        }
        if (channel < 1 || channel > channelCount(deviceId)) {
            target.refusal = call.fail(NO_SUCH_CHANNEL, "the device has no channel " + call.params.optString("channel"));
            return target;
        }
        target.key = deviceId + "#" + channel;
        return target;
    }

    private JSONObject storage(String key) throws JSONException {
        JSONObject fresh = new JSONObject().put("end_time", 0L).put("gift_used", false).put("plan", "");
        JSONObject kept = storage.putIfAbsent(key, fresh);
        return kept == null ? fresh : kept;
    }

    /** The price entries of one kind: each plan in CNY and in USD (the free plan in both at 0). */
    private static JSONArray prices(String kind) throws JSONException {
        JSONArray list = new JSONArray();
        for (Object[] plan : PLANS) {
            if (!kind.equals(plan[1])) {
                continue;
            }
            for (String currency : new String[]{"CNY", "USD"}) {
                String price = (String) ("CNY".equals(currency) ? plan[4] : plan[5]);
                String id = plan[0] + "-" + currency.toLowerCase();
                list.put(new JSONObject().put("pfsp_id", plan[0]).put("pfe_id", id).put("pfc_id", id)
                        .put("currency", currency).put("price", price == null ? "0" : price)
                        .put("duration", String.valueOf(plan[2]))
                        .put("life_time", String.valueOf((Integer) plan[3] * DAY_S))
                        .put("life_days", String.valueOf(plan[3]))
                        .put("can_be_gift", price == null ? "1" : "0"));
            }
        }
        return list;
    }

    private static JSONObject price(String priceId) throws JSONException {
        for (String kind : new String[]{EVENT, STREAM}) {
            JSONArray list = prices(kind);
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("pfe_id").equals(priceId)) {
                    return list.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static String owner(JSONObject device) {
        synchronized (device) {
            return device.optString("owner");
        }
    }

    /** The channel count of a device the platform knows (devices.json), else 1. */
    private int channelCount(String deviceId) {
        JSONObject device = platform.get(deviceId);
        return device == null ? 1 : device.optInt("channel_num", 1);
    }

    /** A channel's name as the owner set it (the record's "channel_names"), else "CH<n>". */
    private static String channelName(JSONObject record, int channel) {
        synchronized (record) {
            JSONObject names = record.optJSONObject("channel_names");
            String name = names == null ? "" : names.optString(String.valueOf(channel));
            return name.isEmpty() ? "CH" + channel : name;
        }
    }

    /** The device's type as the device screens name it: "IPC", "IPC_5" (fisheye), "NVR_4". */
    private String model(String deviceId) {
        JSONObject device = platform.get(deviceId);
        String type = device == null ? "IPC" : device.optString("type", "IPC");
        if ("VR".equals(type)) {
            return "IPC_5";
        }
        return "NVR".equals(type) || "DVR".equals(type) ? type + "_" + channelCount(deviceId) : "IPC";
    }

    /** The devices of the native SDK stand-in (devices.json): "type" (params.device_type), "channel_num". */
    private static Map<String, JSONObject> loadPlatform() {
        Map<String, JSONObject> known = new HashMap<>();
        try (InputStream in = OrderApi.class.getResourceAsStream("/com/xc/p2pVideo/devices.json")) {
            if (in == null) {
                return known;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONArray list = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).optJSONArray("devices");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject device = list.getJSONObject(i);
                JSONObject params = device.optJSONObject("params");
                JSONArray channels = device.optJSONArray("channels");
                known.put(device.getString("device_id"), new JSONObject()
                        .put("type", params == null ? "IPC" : params.optString("device_type", "IPC"))
                        .put("channel_num", channels == null ? 1 : Math.max(1, channels.length())));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("devices.json of the native SDK stand-in is unreadable", e);
        }
        return known;
    }

    private static JSONObject notSignedIn(CloudServer.Call call) {
        return call.fail(CloudServer.NOT_LOGGED_IN, "not signed in");
    }
}
