/*
 * Reads and writes a device's settings through the IPC manager and mirrors the readings into
 * SharePreferenceManager. getProperties requests the device's properties and, in its async
 * callback, walks the returned data object key by key, handing each known property to a setter or
 * a change callback. updateSettings pushes a map of new values and then calls getProperties again,
 * so local state reflects what the device actually holds. Both methods return at once and every
 * result arrives later through callbacks; the one shared instance keeps no state of its own.
 */
package com.aliyun.iot.hs.ipcview.manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.hs.ipcview.utils.LogUtils;
import com.aliyun.iotx.linkvisual.IPCManager;

import java.util.Map;

/**
 * Process-wide singleton with no fields; both methods work only from their arguments and the
 * shared managers they call.
 */
public class SettingsCtrl {

    /**
     * Private so the holder class below creates the only instance.
     */
    private SettingsCtrl() {

    }

    /**
     * Returns the single instance built by the holder class.
     */
    public static SettingsCtrl getInstance() {
        return SettingsCtrlHolder.INSTANCE;
    }

    /**
     * The JVM initialises this nested class, and so builds INSTANCE, only on the first getInstance
     * call, and class initialisation runs once even when several threads arrive together.
     */
    private static class SettingsCtrlHolder {
        public final static SettingsCtrl INSTANCE = new SettingsCtrl();
    }

    /**
     * 获取属性
     */
    public void getProperties(final String deviceId) {
        // The request is async and this method returns before anything is stored, so callers that
        // need the values must wait for downLoadOverCallback; deviceId is captured for use inside
        // the callback.
        IPCManager.getInstance().getDevice(deviceId).getProperties(new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                // A failed call, a null payload, or a payload whose text form is empty ends here
                // with nothing stored and no completion callback.
                if (!isSuccess || data == null || "".equals(String.valueOf(data))) {
                    return;
                }
                // Parsing happens before the try below, so a parse failure here is not handled by
                // that catch.
                JSONObject responseJson = JSONObject.parseObject(String.valueOf(data));
                // A missing code is treated as success; only a code that is present and not 200
                // aborts, so code 404 stops here while a payload with no code key goes on.
                if (responseJson.containsKey("code")) {
                    if (responseJson.getInteger("code") != 200) {
                        return;
                    }
                }
                // Logging comes after the code check, so rejected responses leave no log line
                // here.
                LogUtils.i("getProperties", "response is " + responseJson.toJSONString());

                // Without a data object the response is logged but nothing is stored and
                // downLoadOverCallback is never reached.
                if (responseJson.containsKey("data")) {
                    // An exception anywhere below stops processing at that key: properties already
                    // handled stay stored, later ones are skipped, and downLoadOverCallback is not
                    // called.
                    try {
                        JSONObject jsonObject = responseJson.getJSONObject("data");
                        // Each property arrives as an object whose value field holds the reading;
                        // here that reading is an array of record types passed on as an Object[].
                        if (jsonObject.containsKey("DeviceRecordTypes")) {
                            JSONObject string_property = jsonObject.getJSONObject("DeviceRecordTypes");
                            if (string_property.containsKey("value")) {
                                JSONArray arrayValue = string_property.getJSONArray("value");
                                SharePreferenceManager.getInstance().deviceAlarmAreaCallback("DeviceRecordTypes",
                                        deviceId, arrayValue.toArray());
                            }
                        } else {
                            // Unlike most keys, an absent DeviceRecordTypes is not skipped but
                            // reported explicitly with a null array.
                            SharePreferenceManager.getInstance().deviceAlarmAreaCallback("DeviceRecordTypes",
                                    deviceId, null);
                        }
                        // IpcVersion, DeviceVersion, the three stream properties and AudioProperty
                        // all follow one pattern: the value is read as a string and passed with
                        // its key and deviceId to deviceSupportCallback.
                        if (jsonObject.containsKey("IpcVersion")) {
                            JSONObject string_property = jsonObject.getJSONObject("IpcVersion");
                            if (string_property.containsKey("value")) {
                                String stringVal = string_property.getString("value");
                                SharePreferenceManager.getInstance().deviceSupportCallback("IpcVersion", deviceId,
                                        stringVal);
                            }
                        }
                        if (jsonObject.containsKey("DeviceVersion")) {
                            JSONObject string_property = jsonObject.getJSONObject("DeviceVersion");
                            if (string_property.containsKey("value")) {
                                String stringVal = string_property.getString("value");
                                SharePreferenceManager.getInstance().deviceSupportCallback("DeviceVersion", deviceId,
                                        stringVal);
                            }
                        }
                        if (jsonObject.containsKey("MainStreamProperty")) {
                            JSONObject string_property = jsonObject.getJSONObject("MainStreamProperty");
                            if (string_property.containsKey("value")) {
                                String stringVal = string_property.getString("value");
                                SharePreferenceManager.getInstance().deviceSupportCallback("MainStreamProperty",
                                        deviceId, stringVal);
                            }
                        }
                        if (jsonObject.containsKey("SubStreamProperty")) {
                            JSONObject string_property = jsonObject.getJSONObject("SubStreamProperty");
                            if (string_property.containsKey("value")) {
                                String stringVal = string_property.getString("value");
                                SharePreferenceManager.getInstance().deviceSupportCallback("SubStreamProperty",
                                        deviceId, stringVal);
                            }
                        }
                        if (jsonObject.containsKey("ThirdStreamProperty")) {
                            JSONObject string_property = jsonObject.getJSONObject("ThirdStreamProperty");
                            if (string_property.containsKey("value")) {
                                String stringVal = string_property.getString("value");
                                SharePreferenceManager.getInstance().deviceSupportCallback("ThirdStreamProperty",
                                        deviceId, stringVal);
                            }
                        }
                        if (jsonObject.containsKey("AudioProperty")) {
                            JSONObject string_property = jsonObject.getJSONObject("AudioProperty");
                            if (string_property.containsKey("value")) {
                                String stringVal = string_property.getString("value");
                                SharePreferenceManager.getInstance().deviceSupportCallback("AudioProperty",
                                        deviceId, stringVal);
                            }
                        }
                        //日夜模式
                        if (jsonObject.containsKey("DayNightMode")) {
                            // From here down to StorageRecordMode, most settings are compared with
                            // the stored value and the setter runs only on a change; these setters
                            // take no deviceId, so they hold one value shared by whichever device
                            // was read last.
                            JSONObject object = jsonObject.getJSONObject("DayNightMode");
                            if (object.containsKey("value")) {
                                // getInteger returns an Integer, so a JSON null here fails on
                                // unboxing with a NullPointerException, which the catch below
                                // absorbs.
                                int time = object.getInteger("value");
                                if (time != SharePreferenceManager.getInstance().getDayNightMode()) {
                                    SharePreferenceManager.getInstance().setDayNightMode(time);
                                }
                            }
                        }
                        //告警通知计划
                        if (jsonObject.containsKey("AlarmNotifyPlan")) {
                            JSONObject object = jsonObject.getJSONObject("AlarmNotifyPlan");
                            if (object.containsKey("value")) {
                                JSONArray array = object.getJSONArray("value");
                                // The schedule array is stored as its JSON text without being
                                // parsed, so an array [1,2] is saved as the string "[1,2]".
                                SharePreferenceManager.getInstance().setAlarmTime(array.toJSONString());
                            }
                        }
                        //网络视频质量
                        if (jsonObject.containsKey("StreamVideoQuality")) {
                            JSONObject object = jsonObject.getJSONObject("StreamVideoQuality");
                            if (object.containsKey("value")) {
                                int videoQuality = object.getInteger("value");
                                // Unlike the settings around it, video quality is passed with its
                                // key and deviceId and written without a change check.
                                SharePreferenceManager.getInstance().setStreamVideoQuality("StreamVideoQuality",
                                        deviceId, videoQuality);
                            }
                        }
                        //视频翻转
                        if (jsonObject.containsKey("ImageFlipState")) {
                            JSONObject object = jsonObject.getJSONObject("ImageFlipState");
                            if (object.containsKey("value")) {
                                int imageFlip = object.getInteger("value");
                                if (imageFlip != SharePreferenceManager.getInstance().getImageFlip()) {
                                    SharePreferenceManager.getInstance().setImageFlip(imageFlip);
                                }
                            }
                        }
                        //移动侦测开关
                        if (jsonObject.containsKey("AlarmSwitch")) {
                            JSONObject object = jsonObject.getJSONObject("AlarmSwitch");
                            if (object.containsKey("value")) {
                                int intMotionDetectState = object.getInteger("value");
                                // Only 1 means on; 0, 2 or any other integer maps to false.
                                boolean motionDetectState = intMotionDetectState == 1 ? true : false;
                                if (motionDetectState != SharePreferenceManager.getInstance().getAlarmSwitch()) {
                                    SharePreferenceManager.getInstance().setAlarmSwitch(motionDetectState);
                                }
                            }
                        }
                        //运动侦测灵敏度
                        if (jsonObject.containsKey("MotionDetectSensitivity")) {
                            JSONObject object = jsonObject.getJSONObject("MotionDetectSensitivity");
                            if (object.containsKey("value")) {
                                int sensitivity = object.getInteger("value");
                                // Sensitivity is written only when it differs from the stored
                                // value, so an unchanged reading causes no write.
                                if (sensitivity != SharePreferenceManager.getInstance().getMotionDetectSensitivity()) {
                                    SharePreferenceManager.getInstance().setMotionDetectSensitivity(sensitivity);
                                }
                            }
                        }
                        //声音侦测灵敏度
                        if (jsonObject.containsKey("VoiceDetectionSensitivity")) {
                            JSONObject object = jsonObject.getJSONObject("VoiceDetectionSensitivity");
                            if (object.containsKey("value")) {
                                int sensitivity = object.getInteger("value");
                                if (sensitivity != SharePreferenceManager.getInstance().getVoiceDetectSensitivity()) {
                                    SharePreferenceManager.getInstance().setVoiceDetectSensitivity(sensitivity);
                                }
                            }
                        }
                        //告警频次
                        if (jsonObject.containsKey("AlarmFrequencyLevel")) {
                            JSONObject object = jsonObject.getJSONObject("AlarmFrequencyLevel");
                            if (object.containsKey("value")) {
                                int alarmFrequencyLevel = object.getInteger("value");
                                if (alarmFrequencyLevel != SharePreferenceManager.getInstance().getAlarmFrequencyLevel()) {
                                    SharePreferenceManager.getInstance().setAlarmFrequencyLevel(alarmFrequencyLevel);
                                }
                            }
                        }
                        //NVR告警频次
                        if (jsonObject.containsKey("AlarmPushInterval")) {
                            JSONObject object = jsonObject.getJSONObject("AlarmPushInterval");
                            if (object.containsKey("value")) {
                                int alarmFrequencyLevel = object.getInteger("value");
                                // AlarmPushInterval feeds the NVR frequency setter, which is kept
                                // apart from AlarmFrequencyLevel above, so both values can be
                                // stored side by side.
                                if (alarmFrequencyLevel != SharePreferenceManager.getInstance().getNVRAlarmFrequencyLevel()) {
                                    SharePreferenceManager.getInstance().setNVRAlarmFrequencyLevel(alarmFrequencyLevel);
                                }
                            }
                        }
                        //SD卡或NVR存储状态
                        if (jsonObject.containsKey("StorageStatus")) {
                            JSONObject object = jsonObject.getJSONObject("StorageStatus");
                            if (object.containsKey("value")) {
                                // Storage status is an int compared with the stored status before
                                // it is written.
                                int status = object.getInteger("value");
                                if (status != SharePreferenceManager.getInstance().getStorageStatus()) {
                                    SharePreferenceManager.getInstance().setStorageStatus(status);
                                }
                            }
                        }
                        //获取SD卡或者NVR存储空间容量
                        if (jsonObject.containsKey("StorageTotalCapacity")) {
                            JSONObject object = jsonObject.getJSONObject("StorageTotalCapacity");
                            if (object.containsKey("value")) {
                                // getFloatValue yields 0 for a null value instead of throwing, and
                                // the float comparison is exact, so 64.0 read against a stored
                                // 64.0 skips the write.
                                float totalCapacity = object.getFloatValue("value");
                                if (totalCapacity != SharePreferenceManager.getInstance().getStorageTotalCapacity()) {
                                    SharePreferenceManager.getInstance().setStorageTotalCapacity(totalCapacity);
                                }
                            }
                        }
                        //获取SD卡或者NVR可用存储空间容量
                        if (jsonObject.containsKey("StorageRemainCapacity")) {
                            JSONObject object = jsonObject.getJSONObject("StorageRemainCapacity");
                            if (object.containsKey("value")) {
                                float capacity = object.getFloatValue("value");
                                // Remaining capacity uses the same null-to-0 reading and exact
                                // float comparison as total capacity.
                                if (capacity != SharePreferenceManager.getInstance().getStorageRemainingCapacity()) {
                                    SharePreferenceManager.getInstance().setStorageRemainingCapacity(capacity);
                                }
                            }
                        }
                        //存储录制计划
                        if (jsonObject.containsKey("StorageRecordMode")) {
                            JSONObject object = jsonObject.getJSONObject("StorageRecordMode");
                            if (object.containsKey("value")) {
                                // Record mode is an int compared with the stored mode before
                                // writing, like day-night mode.
                                int time = object.getInteger("value");
                                if (time != SharePreferenceManager.getInstance().getStorageRecordMode()) {
                                    SharePreferenceManager.getInstance().setStorageRecordMode(time);
                                }
                            }
                        }
                        //NVR磁盘信息
                        if (jsonObject.containsKey("DiskInfo")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("DiskInfo");
                            if (jsonObject1.containsKey("value")) {
                                // getString keeps the disk info as raw text, so an object or array
                                // value is stored as its JSON string.
                                String data_json = jsonObject1.getString("value");
                                SharePreferenceManager.getInstance().setNvrStorage(data_json);
                            }
                        }
                        //设备时区
                        if (jsonObject.containsKey("DevTimeZone")) {
                            JSONObject string_property = jsonObject.getJSONObject("DevTimeZone");
                            if (string_property.containsKey("value")) {
                                // The time zone is read as an integer and sent through its own
                                // callback together with the key and deviceId.
                                int stringVal = string_property.getInteger("value");
                                SharePreferenceManager.getInstance().deviceTimeZoonCallback("DevTimeZone",
                                        deviceId, stringVal);
                            }
                        }
                        if (jsonObject.containsKey("PropertySupport")) {
                            JSONObject string_property = jsonObject.getJSONObject("PropertySupport");
                            if (string_property.containsKey("value")) {
                                // PropertySupport goes through deviceSupportCallback under its own
                                // key, like the version and stream strings.
                                String stringVal = string_property.getString("value");
                                SharePreferenceManager.getInstance().deviceSupportCallback("PropertySupport",
                                        deviceId, stringVal);
                            }
                        }
                        //告警区域设置
                        if (jsonObject.containsKey("AlarmArea")) {
                            JSONObject string_property = jsonObject.getJSONObject("AlarmArea");
                            if (string_property.containsKey("value")) {
                                // The alarm area array shares deviceAlarmAreaCallback with
                                // DeviceRecordTypes; only the key string tells the two calls
                                // apart.
                                JSONArray arrayValue = string_property.getJSONArray("value");
                                SharePreferenceManager.getInstance().deviceAlarmAreaCallback("AlarmArea", deviceId,
                                        arrayValue.toArray());
                            }
                        }
                        if (jsonObject.containsKey("MicSwitch")) {
                            JSONObject string_property = jsonObject.getJSONObject("MicSwitch");
                            if (string_property.containsKey("value")) {
                                int actorStatus = string_property.getInteger("value");
                                // The mic state is stored as a boolean, and only the value 1
                                // counts as on.
                                SharePreferenceManager.getInstance().setMicSwitch(actorStatus == 1);
                            }
                        } else {
                            // An absent MicSwitch is reported as the string "-1" through
                            // deviceSupportCallback rather than through setMicSwitch.
                            SharePreferenceManager.getInstance().deviceSupportCallback("MicSwitch", deviceId,
                                    "-1");
                        }
                        // Signals that one full pass over the response has finished; it runs only
                        // when every key above was handled without an exception.
                        SharePreferenceManager.getInstance().downLoadOverCallback();
                    } catch (Exception e) {
                        // Failures are printed, not rethrown, so on this path the caller gets no
                        // completion signal.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 修改属性
     */
    public void updateSettings(final String deviceId, Map<String, Object> propertyMap) {

        // The write is async: the method returns before the device answers, and the outcome shows
        // up only through the re-read that the callback triggers.
        IPCManager.getInstance().getDevice(deviceId).setProperties(propertyMap, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                // Success with a null or empty payload, or with no code key, ends without a
                // re-read; only a 200 code leads to one.
                if (isSuccess) {
                    if (data != null && !"".equals(String.valueOf(data))) {
                        JSONObject response = JSONObject.parseObject(String.valueOf(data));
                        if (response.containsKey("code")) {
                            // A non-200 code ends here with no re-read, so stored values keep
                            // their earlier state.
                            if (response.getInteger("code") != 200) {
                                return;
                            }

                            // 等待设备应用新属性后再重新读取
                            try {
                                // Sleeping blocks whichever thread delivers this callback for two
                                // seconds; an interrupt is swallowed and the re-read simply
                                // happens sooner.
                                Thread.sleep(2000);
                            } catch (Exception e) {

                            }
                            // Re-reading refreshes the stored settings and fires the same
                            // callbacks as an initial load, ending in downLoadOverCallback if
                            // parsing succeeds.
                            getProperties(deviceId);
                        }
                    }
                } else {
                    // After a failed write the properties are read back at once, with no delay, so
                    // local state returns to whatever the device still holds.
                    getProperties(deviceId);
                }
            }
        });
    }


}
