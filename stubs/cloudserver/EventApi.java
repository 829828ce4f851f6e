/*
 * Part of the replacement for the maker's cloud API (see CloudServer): the alarm events that the
 * account's devices report (listed per device, a day at a time and paged by event id; deleted on
 * request), the AI face results they report (captured faces and faces matched against the face
 * library), and the applications to unbind a device that another account holds, with a photo.
 *
 * Events and faces come from the devices: recordAlarm and recordFace are the device side (tests and
 * the start command call them). An event or face belongs to the account that owned the device when
 * it was reported, and is shown only while that account still owns the device (CloudState.devices).
 */
package cloudserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps all data in memory for one server, which of(server) finds again. recordAlarm and
 * recordFace take ids from one shared counter, so events and faces are numbered in report order.
 * The listing handlers walk the skip-list maps newest first through descendingMap. The recording
 * and listing calls first run prune, which drops records older than LIMIT_DAYS by the current
 * clock. Every listing and deleting handler checks visible, which compares a record's stored owner
 * with the device's owner in CloudState at that moment. Both delete handlers check every named
 * item before removing any, so one unknown item fails the whole request.
 */
public class EventApi {
    public static final int NOT_YOUR_DEVICE = 301;
    public static final int NO_SUCH_EVENT = 302;
    public static final int NO_SUCH_FACE = 303;
    public static final int BAD_IMAGE = 304;
    public static final int BAD_EMAIL = 305;
    public static final int DEVICE_NOT_BOUND = 306;
    public static final int DEVICE_IS_YOURS = 307;
    public static final int APPLICATION_PENDING = 308;

    /** How many days of events and faces the cloud keeps. */
    public static final int LIMIT_DAYS = 7;
    /** Events in one page of the event list. */
    public static final int PAGE_SIZE = 20;
    public static final String FACE_CAPTURE = "face_capture_attr";
    public static final String FACE_COMPARE = "face_compare_result";

    private static final String PREFIX = "/bitvision";
    private static final long DAY_MS = TimeUnit.DAYS.toMillis(1);
    private static final Map<CloudServer, EventApi> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    private final CloudState state;
    private final AtomicLong nextId = new AtomicLong(1);
    /** Alarm events by id (ids grow with time): am_id, device_id, owner, type, create_time (ms), pic_id. */
    private final ConcurrentSkipListMap<Long, JSONObject> alarms = new ConcurrentSkipListMap<>();
    /** The events' pictures (JPEG) by id. */
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    /** AI face results by id, in the form the app reads (FaceAttrInfo), plus face_id, device_id, owner. */
    private final ConcurrentSkipListMap<Long, JSONObject> faces = new ConcurrentSkipListMap<>();
    /** Unbind applications, oldest first. */
    private final List<JSONObject> applications = Collections.synchronizedList(new ArrayList<JSONObject>());

    private EventApi(CloudState state) {
        this.state = state;
    }

    static void register(CloudServer server) {
        final EventApi api = new EventApi(server.state);
        INSTANCES.put(server, api);
        server.on(PREFIX + "/alarm/get-alarm-device-list", api::alarmDevices);
        server.on(PREFIX + "/alarm/get-alarm-message-list", api::alarmMessages);
        server.on(PREFIX + "/alarm/delete-alarm-messages", api::deleteAlarmMessages);
        server.on(PREFIX + "/alarm/alarm-picture", api::alarmPicture);
        server.on(PREFIX + "/face/get-ai-face-list", api::faceList);
        server.on(PREFIX + "/face/delete-ai-faces", api::deleteFaces);
        server.on(PREFIX + "/unbind/apply-unbind-device", api::applyUnbind);
    }

    /** The events part of a running server. */
    public static EventApi of(CloudServer server) {
        return INSTANCES.get(server);
    }

    // ---- the device side -----------------------------------------------------------------------

    /**
     * A device reports an alarm: type is the alarm kind ("1" motion, ... as the event screens name
     * them), picture its snapshot (JPEG bytes) or null. Returns the event's id, or -1 when the
     * device is bound to no account (the cloud drops the report then).
     */
    public long recordAlarm(String deviceId, String type, byte[] picture) throws JSONException {
        String owner = ownerOf(deviceId);
        if (owner == null) {
            return -1;
        }
        prune();
        long id = nextId.getAndIncrement();
        String picId = "";
        if (picture != null && picture.length > 0) {
            picId = "p" + id;
            pictures.put(picId, picture.clone());
        }
        alarms.put(id, new JSONObject().put("am_id", id).put("device_id", deviceId).put("owner", owner)
                .put("type", type == null || type.isEmpty() ? "1" : type)
                .put("create_time", System.currentTimeMillis()).put("pic_id", picId));
        return id;
    }

    /**
     * A device reports an AI face result, in the form of its face message: "type"
     * (face_capture_attr or face_compare_result), "age", "sex", "eyeocc", "headwear", "name",
     * "similarity", "time" (ms, now when missing) and the picture names "capture_pic_name",
     * "compare_lib_pic_name", "compare_cap_pic_name". Returns the result's id, or -1 when the
     * device is bound to no account.
     */
    public long recordFace(String deviceId, JSONObject face) throws JSONException {
        String type = face.optString("type");
        if (!FACE_CAPTURE.equals(type) && !FACE_COMPARE.equals(type)) {
            throw new IllegalArgumentException("not a face result type: " + type);
        }
        String owner = ownerOf(deviceId);
        if (owner == null) {
            return -1;
        }
        prune();
        long id = nextId.getAndIncrement();
        JSONObject record = new JSONObject().put("face_id", id).put("device_id", deviceId).put("owner", owner)
                .put("type", type).put("time", face.optLong("time", System.currentTimeMillis()));
        for (String key : new String[]{"age", "sex", "eyeocc", "headwear", "similarity"}) {
            record.put(key, face.optInt(key));
        }
        for (String key : new String[]{"name", "capture_pic_name", "compare_lib_pic_name", "compare_cap_pic_name"}) {
            record.put(key, face.optString(key));
        }
        faces.put(id, record);
        return id;
    }

    /** The unbind applications received, oldest first. */
    public List<JSONObject> unbindApplications() {
        synchronized (applications) {
            return new ArrayList<>(applications);
        }
    }

    // ---- alarm events --------------------------------------------------------------------------

    /** The account's devices that have events: newest event's time (s) and picture, newest first. */
    private JSONObject alarmDevices(CloudServer.Call call) throws JSONException {
        String account = call.account();
        if (account == null) {
            return notSignedIn(call);
        }
        prune();
        Map<String, JSONObject> newest = new LinkedHashMap<>();
        for (JSONObject event : alarms.descendingMap().values()) {
            String deviceId = event.getString("device_id");
            if (!newest.containsKey(deviceId) && visible(event, account)) {
                newest.put(deviceId, event);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject event : newest.values()) {
            String deviceId = event.getString("device_id");
            list.put(new JSONObject().put("device_id", deviceId).put("device_name", deviceName(deviceId))
                    .put("last_time", String.valueOf(event.getLong("create_time") / 1000L))
                    .put("limit_days", String.valueOf(LIMIT_DAYS))
                    .put("pic", pictureUrl(call, event)));
        }
        return call.ok(list);
    }

    /**
     * One page of a device's events of one day, newest first: the day starting at timeStamp
     * (seconds), before the event am_id when it names one ("0" or none: from the day's newest).
     */
    private JSONObject alarmMessages(CloudServer.Call call) throws JSONException {
        String account = call.account();
        if (account == null) {
            return notSignedIn(call);
        }
        String deviceId = call.need("device_id");
        long dayStart = number(call.need("timeStamp"), "timeStamp") * 1000L;
        long before = cursor(call.params.optString("am_id"));
        if (!account.equals(ownerOf(deviceId))) {
            return call.fail(NOT_YOUR_DEVICE, "the device " + deviceId + " is not bound to this account");
        }
        prune();
        JSONArray list = new JSONArray();
        NavigableMap<Long, JSONObject> older = before > 0 ? alarms.headMap(before, false) : alarms;
        for (JSONObject event : older.descendingMap().values()) {
            long time = event.getLong("create_time");
            if (deviceId.equals(event.getString("device_id")) && visible(event, account)
                    && time >= dayStart && time < dayStart + DAY_MS) {
                list.put(new JSONObject().put("am_id", String.valueOf(event.getLong("am_id")))
                        .put("device_id", deviceId).put("device_name", deviceName(deviceId))
                        .put("type", event.getString("type")).put("create_time", String.valueOf(time))
                        .put("pic", pictureUrl(call, event)));
                if (list.length() == PAGE_SIZE) {
                    break;
                }
            }
        }
        return call.ok(list);
    }

    /** Deletes the events am_ids (all or none: each must be an event of the account's devices). */
    private JSONObject deleteAlarmMessages(CloudServer.Call call) throws JSONException {
        String account = call.account();
        if (account == null) {
            return notSignedIn(call);
        }
        JSONArray ids = call.params.optJSONArray("am_ids");
        if (ids == null || ids.length() == 0) {
            return call.fail(CloudServer.BAD_REQUEST, "no events named");
        }
        List<Long> found = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            long id = cursor(ids.optString(i));
            JSONObject event = alarms.get(id);
            if (event == null || !visible(event, account)) {
                return call.fail(NO_SUCH_EVENT, "no such event: " + ids.optString(i));
            }
            found.add(id);
        }
        for (Long id : found) {
            JSONObject event = alarms.remove(id);
            if (event != null && !event.optString("pic_id").isEmpty()) {
                pictures.remove(event.optString("pic_id"));
            }
        }
        return call.ok(new JSONObject().put("count", found.size()));
    }

    private JSONObject alarmPicture(CloudServer.Call call) throws JSONException {
        byte[] picture = pictures.get(call.need("id"));
        if (picture == null) {
            return call.fail(CloudServer.NOT_FOUND, "no such picture");
        }
        return call.raw("image/jpeg", picture);
    }

    // ---- AI faces ------------------------------------------------------------------------------

    /**
     * The account's face results of one type, newest first; only those of the day starting at
     * "timestamp" (ms) when given, only those whose name holds "name" when given.
     */
    private JSONObject faceList(CloudServer.Call call) throws JSONException {
        String account = call.account();
        if (account == null) {
            return notSignedIn(call);
        }
        String type = call.need("type");
        if (!FACE_CAPTURE.equals(type) && !FACE_COMPARE.equals(type)) {
            return call.fail(CloudServer.BAD_REQUEST, "unknown face type " + type);
        }
        String timestamp = call.params.optString("timestamp");
        long dayStart = timestamp.isEmpty() ? -1 : number(timestamp, "timestamp");
        String name = call.params.optString("name").trim().toLowerCase(Locale.ROOT);
        prune();
        JSONArray list = new JSONArray();
        for (JSONObject face : faces.descendingMap().values()) {
            long time = face.getLong("time");
            if (type.equals(face.getString("type")) && visible(face, account)
                    && (dayStart < 0 || (time >= dayStart && time < dayStart + DAY_MS))
                    && (name.isEmpty() || face.optString("name").toLowerCase(Locale.ROOT).contains(name))) {
                list.put(faceJson(face));
            }
        }
        return call.ok(list);
    }

    /**
     * Deletes the face results named in "faces" by their picture names (all or none) and answers
     * the deleted results under "deleted", so that the phone can drop its copies.
     */
    private JSONObject deleteFaces(CloudServer.Call call) throws JSONException {
        String account = call.account();
        if (account == null) {
            return notSignedIn(call);
        }
        JSONArray named = call.params.optJSONArray("faces");
        if (named == null || named.length() == 0) {
            return call.fail(CloudServer.BAD_REQUEST, "no faces named");
        }
        List<Long> found = new ArrayList<>();
        for (int i = 0; i < named.length(); i++) {
            JSONObject wanted = named.optJSONObject(i);
            boolean any = false;
            for (JSONObject face : faces.values()) {
                if (wanted != null && visible(face, account) && samePictures(face, wanted)) {
                    found.add(face.getLong("face_id"));
                    any = true;
                }
            }
            if (!any) {
                return call.fail(NO_SUCH_FACE, "no such face picture: " + (wanted == null ? "" : wanted.optString("capture_pic_name")
                        + wanted.optString("compare_cap_pic_name")));
            }
        }
        JSONArray deleted = new JSONArray();
        for (Long id : found) {
            JSONObject face = faces.remove(id);
            if (face != null) {
                deleted.put(faceJson(face));
            }
        }
        return call.ok(new JSONObject().put("deleted", deleted));
    }

    private static boolean samePictures(JSONObject face, JSONObject wanted) {
        boolean named = false;
        for (String key : new String[]{"capture_pic_name", "compare_lib_pic_name", "compare_cap_pic_name"}) {
            String name = wanted.optString(key);
            if (!name.isEmpty()) {
                named = true;
                if (!name.equals(face.optString(key))) {
                    return false;
                }
            }
        }
        return named;
    }

    private static JSONObject faceJson(JSONObject face) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"type", "age", "sex", "eyeocc", "headwear", "name", "similarity", "time",
                "capture_pic_name", "compare_lib_pic_name", "compare_cap_pic_name"}) {
            json.put(key, face.get(key));
        }
        return json;
    }

    // ---- unbind applications -------------------------------------------------------------------

    /**
     * An application to unbind a device that another account holds: the device ("device_id", the
     * first 13 characters of its serial), a contact address ("email") and a photo of the device's
     * label ("pic", base64). One application per device and applicant is open at a time.
     */
    private JSONObject applyUnbind(CloudServer.Call call) throws JSONException {
        String account = call.account();
        if (account == null) {
            return notSignedIn(call);
        }
        String serial = call.need("device_id");
        String email = call.need("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return call.fail(BAD_EMAIL, "not an e-mail address");
        }
        byte[] photo;
        try {
            photo = Base64.getMimeDecoder().decode(call.need("pic"));
        } catch (IllegalArgumentException e) {
            photo = null;
        }
        if (photo == null || !isImage(photo)) {
            return call.fail(BAD_IMAGE, "the photo could not be read");
        }
        String deviceId = null;
        for (String id : state.devices.keySet()) {
            if (id.equals(serial) || id.startsWith(serial)) {
                deviceId = id;
                break;
            }
        }
        if (deviceId == null) {
            return call.fail(DEVICE_NOT_BOUND, "the device " + serial + " is not bound to any account: add it directly");
        }
        if (account.equals(ownerOf(deviceId))) {
            return call.fail(DEVICE_IS_YOURS, "the device " + deviceId + " is already bound to this account");
        }
        synchronized (applications) {
            for (JSONObject open : applications) {
                if (open.getString("device_id").equals(deviceId) && open.getString("account").equals(account)) {
                    return call.fail(APPLICATION_PENDING, "an application for this device is already being reviewed");
                }
            }
            int id = applications.size() + 1;
            applications.add(new JSONObject().put("id", id).put("device_id", deviceId).put("account", account)
                    .put("email", email).put("pic_name", call.params.optString("pic_name"))
                    .put("pic_size", photo.length).put("time", System.currentTimeMillis()));
            return call.ok(new JSONObject().put("id", id));
        }
    }

    /** A JPEG or PNG, by its first bytes. */
    private static boolean isImage(byte[] data) {
        boolean jpeg = data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        boolean png = data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        return jpeg || png;
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The account the device is bound to, or null. */
    private String ownerOf(String deviceId) {
        JSONObject device = deviceId == null ? null : state.devices.get(deviceId);
        if (device == null) {
            return null;
        }
        synchronized (device) {
            String owner = device.optString("owner");
            return owner.isEmpty() ? null : owner;
        }
    }

    private String deviceName(String deviceId) {
        JSONObject device = state.devices.get(deviceId);
        if (device == null) {
            return deviceId;
        }
        synchronized (device) {
            String name = device.optString("device_name");
            return name.isEmpty() ? deviceId : name;
        }
    }

    /** Reported while the account owned the device, which it still does. */
    private boolean visible(JSONObject record, String account) {
        return account.equals(record.optString("owner")) && account.equals(ownerOf(record.optString("device_id")));
    }

    private static String pictureUrl(CloudServer.Call call, JSONObject event) {
        String picId = event.optString("pic_id");
        return picId.isEmpty() ? "" : call.address() + PREFIX + "/alarm/alarm-picture?id=" + picId;
    }

    /** Drops events and faces older than LIMIT_DAYS. */
    private void prune() {
        long oldest = System.currentTimeMillis() - LIMIT_DAYS * DAY_MS;
        for (Iterator<JSONObject> it = alarms.values().iterator(); it.hasNext(); ) {
            JSONObject event = it.next();
            if (event.optLong("create_time") < oldest) {
                pictures.remove(event.optString("pic_id"));
                it.remove();
            }
        }
        faces.values().removeIf(face -> face.optLong("time") < oldest);
    }

    /** An event id as the app sends it; 0 for none ("", "0", "null"). */
    private static long cursor(String text) {
        try {
            return Math.max(0, Long.parseLong(text.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long number(String text, String key) throws JSONException {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new JSONException("not a number: " + key);
        }
    }

    private static JSONObject notSignedIn(CloudServer.Call call) {
        return call.fail(CloudServer.NOT_LOGGED_IN, "not signed in");
    }
}
