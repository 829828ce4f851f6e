/*
 * Turns one cloud device record into the app's EqupInfo model so that cloud devices can be listed
 * next to other equipment. parse reads the JSON and sets the fields. It sets the type, model code
 * and online flag from nodeType and status, and fills in both permission sets. When the record has
 * no nickname, parse also starts an asynchronous request that names the device after its
 * deviceName. The deviceName field holds the equipment id, while getDeviceName and setDeviceName
 * work on the nickname. toDeviceBean builds a HomeBean.DeviceBean for the home page, and each IoT
 * channel becomes an entry in a channel list.
 */
package com.fenlenia.lsplat.work.mode;

import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import android.text.TextUtils;

import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IotDevice extends EqupInfo {

    private static final long serialVersionUID = 8259365524463416623L;
    /**
     * The cloud id of the device, sent with the nickname request and listed in subDeviceIotIdList
     * for the channels.
     */
    private String iotId;
    private String productKey;
    private String productName;
    private String productModel;
    private String productImage;
    private String categoryKey;
    private String categoryImage;
    private String nodeType;
    private String netType;
    private String identityAlias;
    private String identityId;
    private String thingType;
    private String nickName;
    /**
     * Holds the equipment id: getEqupId and setEqupId read and write this field, while
     * setDeviceName writes nickName instead.
     */
    private String deviceName;
    /**
     * Only the value 1 counts as online, both in isOnLine and in the ifOnLine flag that parse
     * sets.
     */
    private int status;
    /**
     * parse reads this with optInt, so a record with no owned key gets 0 and is sorted into the
     * non-owned category by getCateId.
     */
    private int owned;
    private long gmtModified;
    private boolean isSubDevice;
    private String panelPageRouterUrl;

    private int iotCloudtype = 0;
    private long iotCloudEndTime = 0;

    public void setIotCloudType(int iotCloudtype){
        this.iotCloudtype = iotCloudtype;
    }

    public void setIotCloudEndTime(long iotCloudEndTime){
        this.iotCloudEndTime = iotCloudEndTime;
    }

    public int getIotCloudtype() {
        return iotCloudtype;
    }

    public long getIotCloudEndTime() {
        return iotCloudEndTime;
    }

    @Override
    public String getEqupId() {
        return deviceName;
    }

    @Override
    public void setEqupId(String equpId) {
        this.deviceName = equpId;
    }

    @Override
    public String getCateId() {
        if (owned == 0) {
            return "1";  //非本人拥有的设备归入分类 1
        }
        return super.getCateId();
    }

    public boolean isSubDevice() {
        return isSubDevice;
    }

    public void setSubDevice(boolean subDevice) {
        isSubDevice = subDevice;
    }

    public String getPanelPageRouterUrl() {
        return panelPageRouterUrl;
    }

    public void setPanelPageRouterUrl(String panelPageRouterUrl) {
        this.panelPageRouterUrl = panelPageRouterUrl;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    /**
     * Falls back to deviceName when the nickname is null or empty, so callers always get a display
     * name if deviceName is set.
     */
    public String getNickName() {
        if (TextUtils.isEmpty(nickName)) {
            return deviceName;
        }
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    /**
     * Returns the display name, not the raw deviceName field, which getEqupId returns.
     */
    @Override
    public String getDeviceName() {
        if (TextUtils.isEmpty(nickName)) {
            return deviceName;
        }
        return nickName;
    }

    /**
     * Writes nickName, so the equipment id stays the same; after setDeviceName("Porch"),
     * getDeviceName gives "Porch" and getEqupId still gives the cloud deviceName.
     */
    @Override
    public void setDeviceName(String deviceName) {
        this.nickName = deviceName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public int getOwned() {
        return owned;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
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

    /**
     * Any status other than 1, including the default 0, reports offline.
     */
    @Override
    public boolean isOnLine() {
        return this.status == 1;
    }

    /**
     * nodeType "DEVICE" counts as IPC and "GATEWAY" counts as NVR; any other value is neither,
     * even though parse labels every non-GATEWAY record as IPC.
     */
    @Override
    public boolean isIPC() {
        return "DEVICE".equals(nodeType);
    }

    @Override
    public boolean isNVR() {
        return "GATEWAY".equals(nodeType);
    }

    /**
     * Returns null for null input. A missing key becomes "" for strings, 0 for numbers and false
     * for booleans, so no field set here is left null.
     */
    public static IotDevice parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        IotDevice iotDevice = new IotDevice();
        iotDevice.setIdentityId(json.optString("identityId"));
        iotDevice.setIotId(json.optString("iotId"));
        // Assigned directly because setDeviceName would write nickName instead of the id.
        iotDevice.deviceName = json.optString("deviceName");
        iotDevice.setProductKey(json.optString("productKey"));
        iotDevice.setProductName(json.optString("productName"));
        iotDevice.setProductImage(json.optString("productImage"));
        iotDevice.setProductModel(json.optString("productModel"));
        iotDevice.setCategoryKey(json.optString("categoryKey"));
        iotDevice.setCategoryImage(json.optString("categoryImage"));
        iotDevice.setPanelPageRouterUrl(json.optString("panelPageRouterUrl"));
        // Kept in a local variable for the empty check below; optString returns "" when the key is
        // missing, and TextUtils.isEmpty treats that as empty.
        String nickName = json.optString("nickName");
        iotDevice.setNickName(nickName);
        iotDevice.setNetType(json.optString("netType"));
        iotDevice.setThingType(json.optString("thingType"));
        iotDevice.setStatus(json.optInt("status"));
        iotDevice.setOwned(json.optInt("owned"));
        iotDevice.setNodeType(json.optString("nodeType"));
        iotDevice.setIdentityAlias(json.optString("identityAlias"));
        iotDevice.setSubDevice(json.optBoolean("isSubDevice"));
        iotDevice.setGmtModified(json.optLong("gmtModified"));
        // For example, status 1 gives "1" and status 2 gives "0".
        iotDevice.setIfOnLine(iotDevice.status == 1 ? "1" : "0");
        // Any other nodeType, including an empty one, takes the IPC branch with model "2000".
        if ("GATEWAY".equals(iotDevice.nodeType)) { // NVR
            iotDevice.setEquoModle("2100");
            iotDevice.setDeviceDetatilType("NVR");
            iotDevice.setDeviceType("NVR");
        } else { // IPC
            iotDevice.setEquoModle("2000");
            iotDevice.setDeviceDetatilType("IPC");
            iotDevice.setDeviceType("IPC");
        }
        // Both the cloud and local permission sets get the result of DevicePermisionParse.all().
        iotDevice.setPermision(DevicePermisionParse.all());
        iotDevice.setLocalePermision(DevicePermisionParse.all());
        // With no nickname, getDeviceName returns deviceName, so the request asks for the device
        // name to become the nickname. The returned object keeps its empty nickName, and parse
        // does not wait for the request.
        if (TextUtils.isEmpty(nickName)) {
            requestSetDeviceNickName(iotDevice.getDeviceName(), iotDevice.getIotId());
        }
        return iotDevice;
    }

    /**
     * Posts asynchronously to "/uc/setDeviceNickName" with API version "1.0.6". On success it
     * sends the iot id and nickname to BitdogInterface.exec under code 2093 and returns the
     * response string unchanged. Failures are ignored.
     */
    private static void requestSetDeviceNickName(final String deviceName, final String iotId) {
        Map<String, Object> map = new HashMap<>();
        map.put("nickName", deviceName);
        map.put("iotId", iotId);
        IOTHttpUtil.getInstance().postMapAsyn("/uc/setDeviceNickName", "1.0.6", map, new NetCall() {
            @Override
            public String success(String jsonString) {
                // The keys here (iot_id, nickname) differ from the request map keys (iotId,
                // nickName).
                JSONObject noticeJson = new JSONObject();
                try {
                    noticeJson.put("iot_id", iotId);
                    noticeJson.put("nickname", deviceName);
                    BitdogInterface
                            .getInstance()
                            .exec(2093,
                                    noticeJson.toString(), 1);
                } catch (JSONException e) {
                    // A JSONException thrown while building the notice is only printed, and exec
                    // is skipped for that call.
                    e.printStackTrace();
                }
                return jsonString;
            }

            @Override
            public void failed(String error) {
            }
        });
    }

    @Override
    public boolean isIotDevice() {
        return true;
    }

    /**
     * Copies the raw nickName field, which can be empty, unlike getNickName. homeId is always "",
     * and the device id is the deviceName.
     */
    public HomeBean.DeviceBean toDeviceBean() {
        HomeBean.DeviceBean deviceBean = new HomeBean.DeviceBean();
        deviceBean.nickName = nickName;
        deviceBean.iotId = iotId;
        deviceBean.deviceName = deviceName;
        deviceBean.homeId = "";
        deviceBean.nodeType = nodeType;
        deviceBean.productModel = productModel;
        deviceBean.status = status;
        deviceBean.setDeviceId(deviceName);
        deviceBean.setCateId(getCateId());
        deviceBean.setCateName(getCateName());
        deviceBean.setDevice_model(getNodeType());
        // When getInfoEntitys returns null, channelList and subDeviceIotIdList stay unset. Entries
        // that are not IoT are skipped, so both lists can be empty.
        if (getInfoEntitys() != null) {
            List<HomeBean.DeviceBean> list = new ArrayList<>();
            List<String> subDeviceIdList = new ArrayList<>();
            for (ChannelInfoEntity channelInfoEntity : getInfoEntitys()) {
                if (channelInfoEntity.isIotDevice()) {
                    // Entries that report isIotDevice are treated as IotDeviceChannel.
                    IotDeviceChannel iotDeviceChannel = (IotDeviceChannel) channelInfoEntity;
                    HomeBean.DeviceBean deviceBean_temp = iotDeviceChannel.toDeviceBean();
                    // The parent's category, device id and model replace the channel's own values,
                    // so every channel bean points back to this device; the nickname then becomes
                    // the channel name.
                    deviceBean_temp.setCateId(getCateId());
                    deviceBean_temp.setCateName(getCateName());
                    deviceBean_temp.setDeviceId(getEqupId());
                    deviceBean_temp.setDevice_model(getNodeType());
                    // The channel number becomes a string, for example 3 gives "3".
                    deviceBean_temp.setChannel(iotDeviceChannel.getChannel() + "");
                    deviceBean_temp.nickName = iotDeviceChannel.getChannel_name();
                    list.add(deviceBean_temp);
                    // Entries are added in step, so index i here matches index i of the channel
                    // list.
                    subDeviceIdList.add(iotDeviceChannel.getIotId());
                }
            }
            deviceBean.channelList = list;
            deviceBean.subDeviceIotIdList = subDeviceIdList;
        }
        return deviceBean;
    }

    @Override
    public EqupInfo clone() {
        IotDevice iotDevice = new IotDevice();
        // The base copy is taken from this device. The six fields assigned below are specific to
        // this class.
        iotDevice = (IotDevice) clone(iotDevice);
        iotDevice.iotId = iotId;
        iotDevice.deviceName = deviceName;
        iotDevice.nickName = nickName;
        iotDevice.status = status;
        iotDevice.owned = owned;
        iotDevice.nodeType = nodeType;
        return iotDevice;
    }

    @Override
    public String toString() {
        // Prints only nodeType, deviceName, iotId and owned.
        return "IotDevice{" +
                ", nodeType='" + nodeType + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", iotId='" + iotId + '\'' +
                ", owned=" + owned +
                '}';
    }
}
