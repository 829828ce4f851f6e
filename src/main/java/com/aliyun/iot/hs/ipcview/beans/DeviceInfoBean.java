/*
 * Holds one bound device as a plain data bean: each getter returns its field and each setter
 * replaces it as given, with no checks or conversions, so null strings and zero numbers pass
 * through unchanged. Because it is Serializable, a whole device can be put into an Intent or
 * Bundle and handed to another screen.
 */
package com.aliyun.iot.hs.ipcview.beans;

import java.io.Serializable;

/**
 * One device bound to the signed-in account, as /uc/listBindingByAccount lists it: who it is bound
 * to, its ids and names, node type (e.g. GATEWAY), thing type (DEVICE, VIRTUAL, VIRTUAL_SHADOW),
 * status (1 online), whether the account owns it (owned 1) or has it shared, its times (ms since
 * 1970) and the home and room it is placed in.
 */
public class DeviceInfoBean implements Serializable {
    private String identityId;
    private String identityAlias;
    /**
     * The rest of the code identifies a device by this key: the camera's stored picture is the
     * file iotId.jpg, and SharePreferenceManager keys per-device settings and callbacks by this
     * value.
     */
    private String iotId;
    private String productKey;
    private String productName;
    private String deviceName;
    private String nickName;
    private String nodeType;
    private String thingType;
    /**
     * Kept as the raw number; a bean whose setter was never called holds 0 here, which reads as
     * not online.
     */
    private int status;
    /**
     * Also raw: the unset default 0 does not mean owned, so an unfilled bean looks shared.
     */
    private int owned;
    /**
     * Millisecond times are long because they far exceed the int range.
     */
    private long bindTime;
    private long gmtModified;
    /**
     * Home and room ids stay text and are null until set.
     */
    private String homeId;
    private String roomId;

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getThingType() {
        return thingType;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOwned() {
        return owned;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public long getBindTime() {
        return bindTime;
    }

    public void setBindTime(long bindTime) {
        this.bindTime = bindTime;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
