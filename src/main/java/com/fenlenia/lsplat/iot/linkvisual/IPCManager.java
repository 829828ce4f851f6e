/*
 * Keeps one wrapper Device per iotId and forwards each camera call to the panel the LinkVisual SDK
 * holds for that id. The wrapper holds no camera state of its own, only the id, so its results
 * always come from the SDK's current panel. Access to the shared id map is serialized by
 * getDevice's lock.
 */
package com.fenlenia.lsplat.iot.linkvisual;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The IoT players' door to the LinkVisual camera panel: getDevice(iotId) gives the camera's
 * properties, PTZ and card-record calls, which go to the LinkVisual SDK's IPCManager. Each answer
 * comes back, as the SDK gives it, to the IPanelCallback on the SDK's thread.
 */
public final class IPCManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final IPCManager INSTANCE = new IPCManager();

    /**
     * Guarded by getDevice's synchronized lock; entries are only added in this class.
     */
    private final Map<String, Device> devices = new HashMap<>();

    private IPCManager() {
    }

    public static IPCManager getInstance() {
        return INSTANCE;
    }

    /** The camera with this iotId; the same object is handed out for the same id. */
    public synchronized Device getDevice(String iotId) {
        // HashMap accepts a null key, so getDevice(null) also returns a cached Device whose id is
        // null.
        Device device = devices.get(iotId);
        if (device == null) {
            device = new Device(iotId);
            devices.put(iotId, device);
        }
        return device;
    }

    /** One camera: its LinkVisual panel, kept by the SDK with the camera's properties. */
    public static final class Device {

        private final String iotId;

        private Device(String iotId) {
            this.iotId = iotId;
        }

        public String getIotId() {
            return iotId;
        }

        /**
         * Looked up on every call instead of cached, so each call reaches whatever panel the SDK
         * holds for the id at that moment.
         */
        private com.aliyun.iotx.linkvisual.IPCManager.DevicePanel panel() {
            return com.aliyun.iotx.linkvisual.IPCManager.getInstance().getDevice(iotId);
        }

        /** Writes the given properties (name to value) to the camera. */
        public void setProperties(Map<String, Object> items, IPanelCallback callback) {
            // The callback gets the SDK's answer unchanged, on the SDK's thread.
            panel().setProperties(items, callback);
        }

        /** Reads all properties: {"code":200,"data":{"Name":{"value":...,"time":ms},...}}. */
        public void getProperties(IPanelCallback callback) {
            panel().getProperties(callback);
        }

        /** Moves the camera: cmd is the PTZ action code, step its speed. */
        public void PTZActionControl(int cmd, int step, IPanelCallback callback) {
            // Values are passed straight through; no range check is made here.
            panel().PTZActionControl(cmd, step, callback);
        }

        /**
         * Lists the card recordings of recordType between begin and end (seconds), at most
         * pageSize of them, as {"code":200,"data":{"TimeList":[...]}}.
         */
        public void queryCardTimeList(long begin, long end, int pageSize, int recordType, IPanelCallback callback) {
            panel().queryCardTimeList(begin, end, pageSize, recordType, callback);
        }
    }
}
