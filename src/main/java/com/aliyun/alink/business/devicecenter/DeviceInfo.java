/*
 * Holds the description of one device: product and device identifiers, registration identity,
 * security material, link and bind data, region, a timeout and the device's own AP name, on top of
 * ssid, password, dcType and protocolVersion from BaseDeviceInfo. A new instance starts as
 * AlibabaP2P with every field here null except timeout at 60. copy builds a second holder with the
 * same values, and toString renders them as a JSON-style string.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.api.add.RegionInfo;
import com.aliyun.alink.business.devicecenter.config.model.DCType;

public class DeviceInfo extends BaseDeviceInfo {
    public String productKey = null;
    public String deviceName = null;
    public String productId = null;
    public String deviceId = null;
    public String regProductKey = null;
    public String regDeviceName = null;
    public String productEncryptKey = null;
    public String securityRandom = null;
    public String linkType = null;
    public String bindToken = null;
    public String devType = null;
    public String mac = null;
    public RegionInfo regionInfo = null;
    public int timeout = 60;
    public String deviceApSsid = null;

    public DeviceInfo() {
        // Every new instance, including the one copy builds, starts as AlibabaP2P; copy then
        // overwrites dcType with the source's value.
        this.dcType = DCType.AlibabaP2P;
    }

    /**
     * Shallow field-by-field copy: the strings are immutable, but regionInfo is the same
     * RegionInfo object, so changes made through one instance's regionInfo show in the other.
     */
    public DeviceInfo copy() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.dcType = this.dcType;
        deviceInfo.ssid = this.ssid;
        deviceInfo.password = this.password;
        deviceInfo.protocolVersion = this.protocolVersion;
        deviceInfo.productKey = this.productKey;
        deviceInfo.deviceName = this.deviceName;
        deviceInfo.productId = this.productId;
        deviceInfo.deviceId = this.deviceId;
        deviceInfo.regProductKey = this.regProductKey;
        deviceInfo.regDeviceName = this.regDeviceName;
        deviceInfo.productEncryptKey = this.productEncryptKey;
        deviceInfo.securityRandom = this.securityRandom;
        deviceInfo.linkType = this.linkType;
        deviceInfo.bindToken = this.bindToken;
        deviceInfo.regionInfo = this.regionInfo;
        deviceInfo.timeout = this.timeout;
        deviceInfo.deviceApSsid = this.deviceApSsid;
        deviceInfo.devType = this.devType;
        deviceInfo.mac = this.mac;
        return deviceInfo;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation: values are not escaped, a null field prints as
        // the word null inside quotes, and the int timeout is quoted too, e.g. "timeout":"60".
        StringBuilder sb = new StringBuilder();
        sb.append("{\"productKey\":\"");
        sb.append(this.productKey);
        sb.append("\",\"deviceName\":\"");
        sb.append(this.deviceName);
        sb.append("\",\"productId\":\"");
        sb.append(this.productId);
        sb.append("\",\"deviceId\":\"");
        sb.append(this.deviceId);
        sb.append("\",\"regProductKey\":\"");
        sb.append(this.regProductKey);
        sb.append("\",\"regDeviceName\":\"");
        sb.append(this.regDeviceName);
        // Both this type key and the dcType key below print dcType.
        sb.append("\",\"type\":\"");
        sb.append(this.dcType);
        sb.append("\",\"ssid\":\"");
        sb.append(this.ssid);
        sb.append("\",\"dcType\":\"");
        sb.append(this.dcType);
        sb.append("\",\"linkType\":\"");
        sb.append(this.linkType);
        sb.append("\",\"productEncryptKeyLen\":\"");
        // Only the key's length is written, never its value; a null key prints 0, a 16-character
        // key prints 16.
        String str = this.productEncryptKey;
        sb.append(str == null ? 0 : str.length());
        sb.append("\",\"securityRandom\":\"");
        sb.append(this.securityRandom);
        sb.append("\",\"bindToken\":\"");
        sb.append(this.bindToken);
        sb.append("\",\"regionInfo\":\"");
        sb.append(this.regionInfo);
        sb.append("\",\"timeout\":\"");
        sb.append(this.timeout);
        sb.append("\",\"deviceApSsid\":\"");
        sb.append(this.deviceApSsid);
        sb.append("\",\"devType\":\"");
        sb.append(this.devType);
        sb.append("\",\"mac\":\"");
        sb.append(this.mac);
        sb.append("\",\"protocolVersion\":\"");
        sb.append(this.protocolVersion);
        sb.append("\"}");
        return sb.toString();
    }
}
