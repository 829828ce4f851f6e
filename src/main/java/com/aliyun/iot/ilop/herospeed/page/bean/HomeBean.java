/*
 * Serializable model of homes, rooms and devices: a HomeBean holds its rooms, a RoomBean holds its
 * devices, and a DeviceBean can hold further DeviceBean entries as channels. The room, device and
 * channel lists start as empty ArrayLists, so callers can add to them without null checks;
 * subDeviceIotIdList starts null. DeviceBean classifies itself: isNVR compares device_model with
 * "GATEWAY", and isNVRChannel also looks at nodeType and deviceName. The nested classes are
 * static, so each can be built and serialized on its own.
 */
package com.aliyun.iot.ilop.herospeed.page.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeBean implements Serializable {


    /**
     * Starts empty rather than null.
     */
    public List<RoomBean> roomBeanList = new ArrayList<>();
    /**
     * A flag separate from currentHome, and not printed by toString.
     */
    public boolean currentShowHome = false;

    public String homeId;
    public String name;
    public String myRole;
    public boolean currentHome;
    public long createMillis;

    @Override
    public String toString() {
        return "HomeBean{" +
                "homeId='" + homeId + '\'' +
                ", name='" + name + '\'' +
                ", myRole='" + myRole + '\'' +
                ", currentHome=" + currentHome +
                ", createMillis=" + createMillis +
                ", roomBeanList=" + roomBeanList +
                '}';
    }

    public static class DeviceBean implements Serializable {

        public String iotId;
        public String deviceName;
        public String homeName;
        public String nickName;
        public String homeId;
        public String roomId;
        public String nodeType;
        public int status;
        public String productModel;
        public List<String> subDeviceIotIdList;
        /**
         * Channels are DeviceBean objects of the same type, and toString prints them recursively.
         */
        public List<DeviceBean> channelList = new ArrayList<>();
        public boolean gone = false;
        /**
         * Private fields are reached only through the accessors below.
         */
        private boolean isNVRChannel = false;
        private String deviceId;
        private int timeZoon;
        private String cateId;
        private String cateName;
        private String device_model;
        private String channel;


        public boolean isNVRChannel() {
            // True if flagged, or if nodeType is "DEVICE" and deviceName contains "_". Example:
            // "DEVICE" with "cam_2" gives true, and with "cam" gives false. A null deviceName
            // throws only when the flag is false and nodeType is "DEVICE".
            return isNVRChannel || ("DEVICE".equals(nodeType) && deviceName.contains("_"));
        }

        public void setNVRChannel(boolean NVRChannel) {
            isNVRChannel = NVRChannel;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        /**
         * A recorder: the IoT cloud calls it a gateway.
         */
        public boolean isNVR() {
            // The constant comes first, so a null device_model gives false instead of throwing.
            return "GATEWAY".equals(device_model);
        }

        public String getCateId() {
            return cateId;
        }

        public void setCateId(String cateId) {
            this.cateId = cateId;
        }

        public String getCateName() {
            return cateName;
        }

        public void setCateName(String cateName) {
            this.cateName = cateName;
        }

        public String getDevice_model() {
            return device_model;
        }

        public void setDevice_model(String device_model) {
            this.device_model = device_model;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public int getTimeZoon() {
            return timeZoon;
        }

        public void setTimeZoon(int timeZoon) {
            this.timeZoon = timeZoon;
        }

        @Override
        public String toString() {
            // Leaves out deviceId, cateId, cateName, device_model and channel.
            return "DeviceBean{" +
                    "iotId='" + iotId + '\'' +
                    ", deviceName='" + deviceName + '\'' +
                    ", homeName='" + homeName + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", homeId='" + homeId + '\'' +
                    ", roomId='" + roomId + '\'' +
                    ", nodeType='" + nodeType + '\'' +
                    ", status=" + status +
                    ", productModel='" + productModel + '\'' +
                    ", subDeviceIotIdList=" + subDeviceIotIdList +
                    ", channelList=" + channelList +
                    ", gone=" + gone +
                    ", isNVRChannel=" + isNVRChannel +
                    ", timeZoon=" + timeZoon +
                    '}';
        }
    }

    public static class RoomBean implements Serializable {

        public String roomId;
        public String name;
        public String backgroudImage;
        /**
         * Stored as its own value; nothing here derives it from deviceBeanList's size.
         */
        public int deviceCnt;
        public long createMillis;
        /**
         * Starts empty rather than null.
         */
        public List<DeviceBean> deviceBeanList = new ArrayList<>();

        @Override
        public String toString() {
            return "RoomBean{" +
                    "roomId='" + roomId + '\'' +
                    ", name='" + name + '\'' +
                    ", backgroudImage='" + backgroudImage + '\'' +
                    ", deviceCnt=" + deviceCnt +
                    ", createMillis=" + createMillis +
                    ", deviceBeanList=" + deviceBeanList +
                    '}';
        }
    }
}
