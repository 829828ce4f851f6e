/*
 * Collects the backend addresses the app calls. The outer class holds absolute addresses built on
 * one base address for the account's own server. The nested class holds relative IoT platform
 * paths and the API version strings that go with them. Every value is a compile-time constant
 * string, so nothing here runs or changes at runtime, and callers read the fields directly.
 */
package com.aliyun.iot.ilop.herospeed.http;

public class HttpApi {
    /**
     * Ends with a slash, and every suffix appended below starts without one, so each result has
     * exactly one separator, as in BASE_API + "api/device/get-all-devices". These concatenations
     * are constant expressions that Java inlines into the classes that use them, so changing this
     * value means recompiling those classes too.
     */
    private static final String BASE_API = "https://www.cloud-portal.example/";

    //绑定设备，把设备信息绑定到后台账户体系
    public static final String GET_BIND_DEVICE = BASE_API + "api/device/bind-device";
    //查询与用户绑定的设备的iotId
    public static final String GET_DEVICE_IOTID = BASE_API + "api/device/get-device-iot-id";
    //获取用户权限
    public static final String GET_ORDER_TYPE = BASE_API + "api/order/get-order-type";
    /**
     * The path ends in the plural "get-actives" although the constant name is singular; the
     * string, not the name, decides which endpoint is called.
     */
    public static final String GET_ACTIVE = BASE_API + "api/order/get-actives";
    public static final String GET_ALL_DEVICE = BASE_API + "api/device/get-all-devices";
    //获取免费套餐
    public static final String FREE_CLOUD_STORAGE =
            BASE_API + "api/order/use-free-cloud-storage";
    //paypal查询订单
    public static final String CHECK_PAYPAL_ORDER =
            BASE_API + "api/order/check-paypal-order";
    //微信发起支付
    public static final String WECHAT_ORDER =
            BASE_API + "api/order/pay-cloud-storage-order-by-we-chat";


    /**
     * The three agreement entries sit under "common/agreement" rather than "api/", so a change to
     * the api prefix must leave these alone.
     */
    public static final String PRIVACY_POLICY =
            BASE_API + "common/agreement/privacy-policy";

    public static final String CLOUD_STORAGE_AGREEMENT =
            BASE_API + "common/agreement/cloud-storage-agreement";

    public static final String SERVICE_AGREEMENT =
            BASE_API + "common/agreement/service-agreement";

    /**
     * Shares the api/device prefix with GET_BIND_DEVICE, GET_DEVICE_IOTID and GET_ALL_DEVICE, so
     * moving that prefix means updating all four together.
     */
    public static final String DEVICE_BIND_ADDRESS =
            BASE_API + "api/device/get-device-bind-address";


    /**
     * Not a static nested class, but it holds only static constant strings, so reads such as
     * HttpApi.IOTApi.IOT_HOME_QUERY need no HttpApi instance. Its paths are relative, begin with a
     * slash and are never joined to BASE_API here.
     */
    public class IOTApi {
        /**
         * Each version constant pairs with the path of matching name below, for example
         * IOT_SUBDEVICEBIND_VERSION with IOT_SUBDEVICEBIND; IOT_MESSAGE_VLEAR_VERSION is the one
         * for IOT_MESSAGE_CLEAR. Several versions share the same text, so change the specific
         * constant rather than every equal string, and keep path and version together because
         * IOTHttpUtil's post methods take them as separate arguments.
         */
        public static final String IOT_REGISTER_CHECK_VERSION         = "1.0.0";
        public static final String IOT_MESSAGE_QUERY_VERSION          = "1.0.1";
        public static final String IOT_QUERYDEVICE_BY_USER_VERSION    = "1.0.8";
        public static final String IOT_MESSAGE_VLEAR_VERSION          = "1.0.6";
        public static final String IOT_MESSAGE_UPDATE_VERSION         = "1.0.6";
        public static final String IOT_SUBDEVICELIST_VERSION          = "1.0.0";
        public static final String IOT_SUBDEVICEBIND_VERSION          = "1.0.8";
        public static final String IOT_UNREGISTER_VERSION             = "1.0.6";
        public static final String IOT_SETTING_UNBINDDEVICE_VERSION   = "1.0.2";




        public static final String IOT_REGISTER_CHECK                    = "/user/account/regcheck";
        public static final String IOT_QUERYDEVICE_BY_USER               = "/uc/listBindingByAccount";
        public static final String IOT_MESSAGE_QUERY                     = "/message/center/push/record/query";
        public static final String IOT_MESSAGE_CLEAR                     = "/message/center/record/delete";
        public static final String IOT_MESSAGE_UPDATE                    = "/message/center/record/modify";
        public static final String IOT_SUBDEVICELIST                     = "/living/device/subdevice/query";
        public static final String IOT_UNREGISTER                        = "/account/unregister";
        public static final String IOT_SETTING_UNBINDDEVICE              = "/uc/unbindAccountAndDev";
        public static final String IOT_SUBDEVICEBIND                     = "/awss/time/window/user/bind";
        /**
         * Unlike the paths above it, this one has no version constant in this class, so its caller
         * must supply the version separately.
         */
        public static final String IOT_USER_BIND                         = "/awss/enrollee/user/bind";

        /**
         * The sharing, home, room and shared-device paths from here to the end also have no
         * version constants here.
         */
        public static final String IOT_SCAN_BIND_BY_SHARE_QR_CODE        = "/uc/scanBindByShareQrCode";
        public static final String IOT_SET_DEVICE_NICKNAME               = "/uc/setDeviceNickName";
        public static final String IOT_CREATE_SHARE_QR                   = "/uc/generateShareQrCode";
        public static final String IOT_CANCEL_SHARE                      = "/uc/cancelShare";
        public static final String IOT_LIST_BIND_BY_DEV                  = "/uc/listBindingByDev";
        public static final String IOT_CONFIRE_SHARE                     = "/uc/confirmShare";
        public static final String IOT_SHARE_DEVICE_AND_SCENES           = "/uc/shareDevicesAndScenes";
        public static final String IOT_CLEAR_SHARE_NOTICE_LIST           = "/uc/clearShareNoticeList";
        public static final String IOT_SHARE_NOTICE_LIST                 = "/uc/getShareNoticeList";
        public static final String IOT_UNBIND_BY_MANAGER                 = "/uc/unbindByManager";






        /**
         * The home, room and home-device paths all share the /living/home prefix;
         * IOT_DEVICE_UPDATE sits deeper, under /living/home/room/device.
         */
        public static final String IOT_HOME_CREATE                       = "/living/home/create";
        public static final String IOT_HOME_QUERY                        = "/living/home/query";
        public static final String IOT_HOME_DELETE                       = "/living/home/delete";
        public static final String IOT_HOME_UPDATE                       = "/living/home/update";
        public static final String IOT_HOME_ROOM_QUERY                   = "/living/home/room/query";
        public static final String IOT_HOME_ROOM_CREATE                  = "/living/home/room/create";
        public static final String IOT_HOME_ROOM_DELETE                  = "/living/home/room/delete";
        public static final String IOT_HOME_ROOM_UPDATE                  = "/living/home/room/update";
        public static final String IOT_HOME_DEVICE_QUERY                 = "/living/home/device/query";
        public static final String IOT_DEVICE_MOVE                       = "/living/home/device/move";
        public static final String IOT_DEVICE_UPDATE                     = "/living/home/room/device/full/update";
        public static final String IOT_HOME_ELEMENT_QUERY                = "/living/home/element/query";



        /**
         * Both sit under /living/user/device/shared, apart from the /uc sharing paths above.
         */
        public static final String IOT_SHARED_DEVICE_LIST                = "/living/user/device/shared/query";
        public static final String IOT_SHARED_RECORD_QUERY               = "/living/user/device/shared/record/query";

    }
}
