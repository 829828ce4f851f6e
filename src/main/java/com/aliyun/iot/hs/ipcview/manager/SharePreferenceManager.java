/*
 * Acts as a process-wide hub between the code that reads camera properties and the pages that show
 * them. A reader calls the setters or the ...Callback methods. Each one stores what it keeps, then
 * calls every registered listener synchronously on the caller's thread, so a page learns of a
 * change from the property name it receives and reads the value back through the getters. Most
 * settings are single fields, so they always hold the device read last; only stream quality is
 * kept per iotId. String values go to the app's preferences, or to a map in memory while the
 * application object does not exist yet.
 */
package com.aliyun.iot.hs.ipcview.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.iot.ilop.herospeed.HSApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera settings last read from a device (SettingsCtrl fills them from its properties) and
 * the pages that listen for them. Each property setter stores the value and tells every listener
 * onCallSet(property name); the end of a full read is onCallSet(""). Values that concern one
 * device (versions, supported features, time zone, stream quality, record types, alarm area) are
 * passed on as onCallSetValue / onCallSetArrayValue(property name, iotId, value).
 * <p>
 * Device settings live in memory: they are read again from the device whenever a page opens. The
 * string cache and the chosen room (group id) are kept in the app's preferences.
 */
public class SharePreferenceManager {

    /**
     * The preferences file of this cache, kept apart from the application's own file.
     */
    private static final String PREFS = "hs_ipcview_cache";
    private static final String KEY_GROUP_ID = "groupId";
    /** Key of onCallSet sent when a full property read has ended. */
    public static final String KEY_DOWNLOAD_OVER = "";

    /** A page that wants to hear about settings read from devices. */
    public interface OnCallSetListener {
        /** The stored setting named key changed; "" when a full read has ended. */
        void onCallSet(String key);

        /** A text value of one device: key is the property name, iotId the device. */
        void onCallSetValue(String key, String iotId, String value);

        /** A list value of one device (null when the device has none). */
        void onCallSetArrayValue(String key, String iotId, Object[] value);
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final SharePreferenceManager INSTANCE = new SharePreferenceManager();

    /**
     * Copy-on-write: each dispatch iterates a snapshot, so a listener that registers or
     * unregisters during a callback does not disturb it, and a listener removed mid-dispatch still
     * gets the current call.
     */
    private final List<OnCallSetListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The only per-device setting; it is a plain HashMap, so synchronized blocks on the map itself
     * guard it.
     */
    private final Map<String, Integer> streamVideoQuality = new HashMap<>();
    /** Used only when no application context is known. */
    private final Map<String, String> memoryCache = new HashMap<>();

    private int dayNightMode;
    private String alarmTime = "";
    private int imageFlip;
    private boolean alarmSwitch;
    private int motionDetectSensitivity;
    private int voiceDetectSensitivity;
    private int alarmFrequencyLevel;
    private int nvrAlarmFrequencyLevel;
    private int storageStatus;
    private float storageTotalCapacity;
    private float storageRemainingCapacity;
    private int storageRecordMode;
    private String nvrStorage = "";
    private boolean micSwitch;

    private SharePreferenceManager() {
    }

    public static SharePreferenceManager getInstance() {
        return INSTANCE;
    }

    // ---- listeners ----

    /** Adds a listener; adding the same one twice has no effect. */
    public void registerOnCallSetListener(OnCallSetListener listener) {
        // Duplicates are judged by equals, so a page object added twice still gets each call once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removes a listener; this may be done from inside a callback. */
    public void unRegisterOnCallSetListener(OnCallSetListener listener) {
        listeners.remove(listener);
    }

    private void callSet(String key) {
        for (OnCallSetListener listener : listeners) {
            listener.onCallSet(key);
        }
    }

    private void callSetValue(String key, String iotId, String value) {
        for (OnCallSetListener listener : listeners) {
            listener.onCallSetValue(key, iotId, value);
        }
    }

    /** A full read of a device's properties has ended. */
    public void downLoadOverCallback() {
        callSet(KEY_DOWNLOAD_OVER);
    }

    /** A text property of device iotId, such as "IpcVersion" or "PropertySupport". */
    public void deviceSupportCallback(String key, String iotId, String value) {
        callSetValue(key, iotId, value);
    }

    /** The time zone property of device iotId, passed on as text. */
    public void deviceTimeZoonCallback(String key, String iotId, int timeZone) {
        // Converted to text so it can use onCallSetValue; time zone 8 arrives as "8".
        callSetValue(key, iotId, String.valueOf(timeZone));
    }

    /** A list property of device iotId ("DeviceRecordTypes", "AlarmArea"); null when absent. */
    public void deviceAlarmAreaCallback(String key, String iotId, Object[] value) {
        // A null array is passed on as null, not as an empty array.
        for (OnCallSetListener listener : listeners) {
            listener.onCallSetArrayValue(key, iotId, value);
        }
    }

    // ---- settings of the device last read ----

    /** Stores the stream quality (0 main, 1 sub, 2 third) of device iotId and passes it on. */
    public void setStreamVideoQuality(String key, String iotId, int quality) {
        // The lock covers only the put; listeners are called outside it, and a listener that reads
        // getStreamVideoQuality already sees the new value.
        synchronized (streamVideoQuality) {
            streamVideoQuality.put(iotId, quality);
        }
        callSetValue(key, iotId, String.valueOf(quality));
    }

    /** The stream quality last read from device iotId; 0 (main stream) when none was read. */
    public int getStreamVideoQuality(String iotId) {
        synchronized (streamVideoQuality) {
            Integer quality = streamVideoQuality.get(iotId);
            // Guards the unboxing: an iotId never stored, or null, gives 0 instead of a
            // NullPointerException.
            return quality == null ? 0 : quality;
        }
    }

    public int getDayNightMode() {
        return dayNightMode;
    }

    public void setDayNightMode(int dayNightMode) {
        this.dayNightMode = dayNightMode;
        // Listeners compare the property name they receive, which does not always match the
        // setter: setVoiceDetectSensitivity reports VoiceDetectionSensitivity,
        // setNVRAlarmFrequencyLevel reports AlarmPushInterval, and setStorageRemainingCapacity
        // reports StorageRemainCapacity.
        callSet("DayNightMode");
    }

    /** The alarm notification plan, as the JSON text of its array. */
    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        // null is stored as empty text, so getAlarmTime never returns null.
        this.alarmTime = alarmTime == null ? "" : alarmTime;
        callSet("AlarmNotifyPlan");
    }

    public int getImageFlip() {
        return imageFlip;
    }

    public void setImageFlip(int imageFlip) {
        this.imageFlip = imageFlip;
        callSet("ImageFlipState");
    }

    public boolean getAlarmSwitch() {
        return alarmSwitch;
    }

    public void setAlarmSwitch(boolean alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
        callSet("AlarmSwitch");
    }

    public int getMotionDetectSensitivity() {
        return motionDetectSensitivity;
    }

    public void setMotionDetectSensitivity(int motionDetectSensitivity) {
        this.motionDetectSensitivity = motionDetectSensitivity;
        callSet("MotionDetectSensitivity");
    }

    public int getVoiceDetectSensitivity() {
        return voiceDetectSensitivity;
    }

    public void setVoiceDetectSensitivity(int voiceDetectSensitivity) {
        this.voiceDetectSensitivity = voiceDetectSensitivity;
        callSet("VoiceDetectionSensitivity");
    }

    public int getAlarmFrequencyLevel() {
        return alarmFrequencyLevel;
    }

    public void setAlarmFrequencyLevel(int alarmFrequencyLevel) {
        this.alarmFrequencyLevel = alarmFrequencyLevel;
        callSet("AlarmFrequencyLevel");
    }

    public int getNVRAlarmFrequencyLevel() {
        return nvrAlarmFrequencyLevel;
    }

    public void setNVRAlarmFrequencyLevel(int nvrAlarmFrequencyLevel) {
        this.nvrAlarmFrequencyLevel = nvrAlarmFrequencyLevel;
        callSet("AlarmPushInterval");
    }

    /** Card or disk state: 0 normal, any other value a fault the storage page shows. */
    public int getStorageStatus() {
        return storageStatus;
    }

    public void setStorageStatus(int storageStatus) {
        this.storageStatus = storageStatus;
        callSet("StorageStatus");
    }

    public float getStorageTotalCapacity() {
        return storageTotalCapacity;
    }

    public void setStorageTotalCapacity(float storageTotalCapacity) {
        this.storageTotalCapacity = storageTotalCapacity;
        callSet("StorageTotalCapacity");
    }

    public float getStorageRemainingCapacity() {
        return storageRemainingCapacity;
    }

    public void setStorageRemainingCapacity(float storageRemainingCapacity) {
        this.storageRemainingCapacity = storageRemainingCapacity;
        callSet("StorageRemainCapacity");
    }

    public int getStorageRecordMode() {
        return storageRecordMode;
    }

    public void setStorageRecordMode(int storageRecordMode) {
        this.storageRecordMode = storageRecordMode;
        callSet("StorageRecordMode");
    }

    /** A recorder's disks, as the JSON text of its DiskInfo property. */
    public String getNvrStorage() {
        return nvrStorage;
    }

    public void setNvrStorage(String nvrStorage) {
        // As with the alarm plan, null becomes empty text.
        this.nvrStorage = nvrStorage == null ? "" : nvrStorage;
        callSet("DiskInfo");
    }

    public boolean getMicSwitch() {
        return micSwitch;
    }

    public void setMicSwitch(boolean micSwitch) {
        this.micSwitch = micSwitch;
        callSet("MicSwitch");
    }

    // ---- kept in the app's preferences ----

    /** The room chosen for the device being bound. */
    public void setGroupId(String groupId) {
        putString(KEY_GROUP_ID, groupId);
    }

    public String getGroupId() {
        // Empty text when no room was chosen.
        return getStringCache(KEY_GROUP_ID, "");
    }

    public void setStringCache(String key, String value) {
        putString(key, value);
    }

    public String getStringCache(String key, String defaultValue) {
        SharedPreferences prefs = prefs();
        // With no application yet, fall back to the memory map, using the same default rule.
        if (prefs == null) {
            synchronized (memoryCache) {
                String value = memoryCache.get(key);
                return value == null ? defaultValue : value;
            }
        }
        return prefs.getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        // A null key is ignored rather than stored.
        if (key == null) {
            return;
        }
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            synchronized (memoryCache) {
                memoryCache.put(key, value);
            }
            return;
        }
        // apply writes to disk in the background, but getString sees the new value at once.
        prefs.edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs() {
        // Null only before the application object has been constructed, since its constructor sets
        // the instance.
        Context context = HSApplication.getInstance();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
