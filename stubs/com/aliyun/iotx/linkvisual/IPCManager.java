/* Stand-in for the LinkVisual SDK's IPCManager (not served by any registry): the cloud panel of each
 * camera, kept in memory. Each device keeps its properties as {"value":...,"time":ms}, so a
 * setProperties is read back by the next getProperties; a set merges into a structured value, and
 * each change is pushed as "/thing/properties" on the persistent channel, as a camera reports it.
 * Every answer is JSON text such as {"code":200,"data":{...}}, given to the IPanelCallback on the
 * SDK's own background thread. The simulated devices of the IoT stand-in's devices.json start with
 * the properties given there and record to their card at the times of day given there ("records",
 * each day; the card's times are the device's clock, in seconds); other cameras have no records.
 * There is no cloud picture store, so picture queries fail. */
package com.aliyun.iotx.linkvisual;

import com.aliyun.alink.linksdk.channel.core.persistent.event.PersistentEventDispatcher;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.CloudState;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IPCManager {

    private static final IPCManager INSTANCE = new IPCManager();

    private static final int CODE_OK = 200;
    private static final int CODE_BAD_REQUEST = 400;
    private static final String PROPERTIES_TOPIC = "/thing/properties";
    private static final long DAY = 24 * 3600;

    private final Gson gson = new Gson();
    private final Map<String, DevicePanel> devices = new HashMap<>();
    private final ExecutorService sdkThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "IPCManager");
        thread.setDaemon(true);
        return thread;
    });

    private IPCManager() {
    }

    public static IPCManager getInstance() {
        return INSTANCE;
    }

    /** Hook: forgets every panel, so each camera starts again as devices.json gives it (e.g. between tests). */
    public synchronized void reset() {
        devices.clear();
    }

    /** The panel of camera iotId, created on first use and kept for the process. */
    public synchronized DevicePanel getDevice(String iotId) {
        DevicePanel panel = devices.get(iotId);
        if (panel == null) {
            panel = new DevicePanel(iotId);
            devices.put(iotId, panel);
        }
        return panel;
    }

    public final class DevicePanel {

        private final String iotId;
        private final Map<String, JsonObject> properties = new LinkedHashMap<>();

        /** Recording times of day on the card, in seconds of the day, as {begin, end}; they repeat every day. */
        private final List<long[]> recordings = new java.util.ArrayList<>();

        /** A simulated device of the IoT stand-in's devices.json starts with its "properties" and "records". */
        private DevicePanel(String iotId) {
            this.iotId = iotId;
            for (org.json.JSONObject item : CloudState.simulatedDevices()) {
                if (!iotId.equals(item.optString("iotId"))) {
                    continue;
                }
                org.json.JSONObject given = item.optJSONObject("properties");
                if (given != null) {
                    JsonObject values = JsonParser.parseString(given.toString()).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> value : values.entrySet()) {
                        store(value.getKey(), value.getValue());
                    }
                }
                org.json.JSONArray records = item.optJSONArray("records");
                for (int i = 0; records != null && i < records.length(); i++) {
                    recordings.add(new long[]{secondOfDay(records.optJSONArray(i).optString(0)), secondOfDay(records.optJSONArray(i).optString(1))});
                }
            }
        }

        /** All properties: {"code":200,"data":{"Name":{"value":...,"time":ms},...}}. */
        public void getProperties(final IPanelCallback callback) {
            sdkThread.execute(() -> {
                JsonObject data = new JsonObject();
                synchronized (properties) {
                    for (Map.Entry<String, JsonObject> entry : properties.entrySet()) {
                        data.add(entry.getKey(), entry.getValue().deepCopy());
                    }
                }
                answer(callback, true, reply(CODE_OK, data, null));
            });
        }

        /** Sets each item; a map value is merged into a stored object value. */
        public void setProperties(Map<String, Object> items, final IPanelCallback callback) {
            final JsonObject changes = new JsonObject();
            if (items != null) {
                for (Map.Entry<String, Object> entry : items.entrySet()) {
                    if (entry.getKey() != null) {
                        changes.add(entry.getKey(), gson.toJsonTree(entry.getValue()));
                    }
                }
            }
            sdkThread.execute(() -> {
                if (changes.size() == 0) {
                    answer(callback, true, reply(CODE_BAD_REQUEST, null, "no property to set"));
                    return;
                }
                JsonObject applied = new JsonObject();
                synchronized (properties) {
                    for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                        applied.add(change.getKey(), store(change.getKey(), change.getValue()));
                    }
                }
                answer(callback, true, reply(CODE_OK, new JsonObject(), null));
                pushChanges(applied);
            });
        }

        /** Moves the camera: cmd is the PTZ action code, step its speed. */
        public void PTZActionControl(final int cmd, final int step, final IPanelCallback callback) {
            // The camera never moves in this stub: cmd is never checked, and only a negative step
            // is refused. The SDK sends the action to the device instead.
            sdkThread.execute(() -> {
                if (step < 0) {
                    answer(callback, true, reply(CODE_BAD_REQUEST, null, "negative step"));
                    return;
                }
                answer(callback, true, reply(CODE_OK, new JsonObject(), null));
            });
        }

        /**
         * Records on the card between begin and end (seconds), at most pageSize of type recordType:
         * {"code":200,"data":{"TimeList":[...]}}.
         */
        public void queryCardTimeList(final long begin, final long end, final int pageSize, final int recordType,
                                      final IPanelCallback callback) {
            sdkThread.execute(() -> {
                if (end < begin || pageSize <= 0) {
                    answer(callback, true, reply(CODE_BAD_REQUEST, null, "bad time range or page size"));
                    return;
                }
                JsonArray list = new JsonArray();
                for (long day = Math.floorDiv(begin, DAY); day * DAY <= end && list.size() < pageSize; day++) {
                    for (long[] recording : recordings) {
                        long from = Math.max(begin, day * DAY + recording[0]);
                        long to = Math.min(end, day * DAY + recording[1]);
                        if (from < to && list.size() < pageSize && (recordType == 2 || recordType == 0)) {
                            JsonObject record = new JsonObject();
                            record.addProperty("BeginTime", from);
                            record.addProperty("EndTime", to);
                            record.addProperty("Type", 2);
                            record.addProperty("FileName", iotId + "_" + from);
                            record.addProperty("Size", (to - from) * 64 * 1024);
                            list.add(record);
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.add("TimeList", list);
                answer(callback, true, reply(CODE_OK, data, null));
            });
        }

        public void reboot(final IPanelCallback callback) {
            // No device restarts in this stub: success comes back at once, and properties and card
            // recordings stay as they were. The SDK asks the camera to restart.
            sdkThread.execute(() -> answer(callback, true, reply(CODE_OK, new JsonObject(), null)));
        }

        /** Empties the card: the remaining capacity becomes the total capacity, where known. */
        public void formatStorageMedium(final IPanelCallback callback) {
            sdkThread.execute(() -> {
                JsonObject applied = new JsonObject();
                synchronized (properties) {
                    JsonObject total = properties.get("StorageTotalCapacity");
                    if (total != null && total.has("value")) {
                        applied.add("StorageRemainCapacity", store("StorageRemainCapacity", total.get("value")));
                    }
                    // the card is empty now: its recordings are gone
                    recordings.clear();
                }
                answer(callback, true, reply(CODE_OK, new JsonObject(), null));
                pushChanges(applied);
            });
        }

        /** Empties disk diskNo of a recorder, as listed in its DiskInfo property. */
        public void nvrFormatStorageMedium(final int diskNo, final IPanelCallback callback) {
            sdkThread.execute(() -> {
                JsonObject applied = new JsonObject();
                synchronized (properties) {
                    JsonObject diskInfo = properties.get("DiskInfo");
                    JsonElement value = diskInfo == null ? null : diskInfo.get("value");
                    boolean asText = value != null && value.isJsonPrimitive();
                    JsonArray disks = toArray(value);
                    JsonObject disk = findDisk(disks, diskNo);
                    if (disk != null && disk.has("DiskCapacity")) {
                        disk.add("ResidualCapacity", disk.get("DiskCapacity"));
                        applied.add("DiskInfo", store("DiskInfo",
                                asText ? new JsonPrimitive(disks.toString()) : disks));
                    }
                }
                if (applied.size() == 0) {
                    answer(callback, false, reply(CODE_BAD_REQUEST, null, "no disk " + diskNo));
                    return;
                }
                answer(callback, true, reply(CODE_OK, new JsonObject(), null));
                pushChanges(applied);
            });
        }

        /** Cloud pictures of the given alarm events; there is no picture store in this build. */
        public void getDevPictureFileByEventId(final List<String> eventIds, final IoTCallback callback,
                                               String apiVersion) {
            // In this stub apiVersion is ignored and every call fails. The SDK uses apiVersion as
            // the version of its cloud request for the pictures.
            sdkThread.execute(() -> {
                if (callback != null) {
                    callback.onFailure(null, new IllegalStateException("no picture stored for events " + eventIds));
                }
            });
        }

        /** Caller holds properties. Stores value (merging objects) and returns the stored entry. */
        private JsonObject store(String name, JsonElement value) {
            JsonObject old = properties.get(name);
            JsonElement merged = value;
            if (old != null && old.has("value") && old.get("value").isJsonObject() && value.isJsonObject()) {
                JsonObject combined = old.getAsJsonObject("value").deepCopy();
                for (Map.Entry<String, JsonElement> field : value.getAsJsonObject().entrySet()) {
                    combined.add(field.getKey(), field.getValue());
                }
                merged = combined;
            }
            JsonObject entry = new JsonObject();
            entry.add("value", merged.deepCopy());
            entry.addProperty("time", System.currentTimeMillis());
            properties.put(name, entry);
            return entry.deepCopy();
        }

        private void pushChanges(JsonObject applied) {
            if (applied.size() == 0) {
                return;
            }
            JsonObject message = new JsonObject();
            message.addProperty("iotId", iotId);
            message.add("items", applied);
            PersistentEventDispatcher.getInstance().dispatch(PROPERTIES_TOPIC,
                    message.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static long secondOfDay(String time) {
        String[] parts = time.split(":");
        return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60;
    }

    private static JsonArray toArray(JsonElement value) {
        if (value == null) {
            return new JsonArray();
        }
        if (value.isJsonArray()) {
            return value.getAsJsonArray().deepCopy();
        }
        if (value.isJsonPrimitive()) {
            try {
                JsonElement parsed = JsonParser.parseString(value.getAsString());
                if (parsed.isJsonArray()) {
                    return parsed.getAsJsonArray();
                }
            } catch (RuntimeException ignored) {
                // not a JSON array: no disks
            }
        }
        return new JsonArray();
    }

    private static JsonObject findDisk(JsonArray disks, int diskNo) {
        for (JsonElement element : disks) {
            if (element.isJsonObject()) {
                JsonElement no = element.getAsJsonObject().get("DiskNo");
                if (no != null && no.isJsonPrimitive() && no.getAsJsonPrimitive().isNumber() && no.getAsInt() == diskNo) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String reply(int code, JsonObject data, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        if (data != null) {
            reply.add("data", data);
        }
        if (message != null) {
            reply.addProperty("message", message);
        }
        return reply.toString();
    }

    private static void answer(IPanelCallback callback, boolean success, String result) {
        if (callback != null) {
            callback.onComplete(success, result);
        }
    }
}
