/*
 * Collects the server endpoints the app uses as string constants; nothing is computed at run time
 * beyond joining strings. The top-level constants are full URLs made by appending a relative path
 * to BASE_API, and since BASE_API ends in a slash those paths are written without a leading one.
 * The nested IOTApi class holds host-less paths that begin with a slash, many followed by a
 * _VERSION constant holding a dotted version number, and nothing in this class joins them to a
 * host. There is no mutable state and no required call order.
 */
package com.aliyun.iot.ilop.herospeed.http;

/**
 * Every member is a static final String, so callers read the values through the class name and
 * never need an instance.
 */
public class IotHttpApi {

    /**
     * Every top-level URL below is a constant expression built from this value, so the compiler
     * inlines the joined strings into the classes that use them. Changing the host therefore means
     * recompiling those classes, not just this one. Example: BASE_API + "consumer/account/login"
     * yields the host, one slash, then consumer/account/login.
     */
    public static final String BASE_API = "https://www.service-host.example/";


    /**
     * The plain and by-phone register-code variants differ only in their last path segment, and
     * both sit under consumer/account/ with the login and register endpoints.
     */
    public static final String GET_REGISTER_CODE_URL = BASE_API + "consumer/account/get-register-code";
    public static final String GET_REGISTER_CODE_BY_PHONE_URL = BASE_API+"consumer/account/get-register-code-by-phone";

    /**
     * 登陆
     */
    public static final String LOGIN_URL = BASE_API + "consumer/account/login";

    /**
     * 注册
     */
    public static final String REGISTER_URL = BASE_API + "consumer/account/register";

    /**
     * 重置密码前先发送邮箱验证码
     */
    public static final String SEND_FORGET_PWD_MAIL_URL = BASE_API +
            "consumer/account/send-forget-pwd-mail";

    /**
     * 重置密码
     */
    public static final String RESET_PWD_URL = BASE_API + "consumer/account/reset-pwd";


    /**
     * 设置昵称
     */
    public static final String SET_NICK_NAME_URL = BASE_API + "api/user/set-nick-name";

    /**
     * Phone counterpart of SEND_FORGET_PWD_MAIL_URL, but its path ends in
     * send-forget-code-by-phone with no pwd segment, so match server routes by path rather than by
     * constant name.
     */
    public static final String SEND_FORGET_PWD_PHONE_URL = BASE_API+"consumer/account/send-forget-code-by-phone";


    /**
     * 设置密码
     */
    public static final String SET_PASSWORD_URL = BASE_API + "api/user/set-password";

    /**
     * Unlike the other constants, this value already ends in a question mark, so callers append
     * query parameters directly, e.g. PAYPAL + "a=1", with no further separator.
     */
    public static final String PAYPAL = BASE_API + "home/order/paypal?";
    /**
     * The payment endpoints do not share one prefix: CHECK_PAYPAL_ORDER uses api/, ALIPAY and
     * CHECK_ALIPAY_ORDER use consumer/, and the two WECHAT constants use bitvision/, so each must
     * keep its own prefix when paths are edited.
     */
    public static final String CHECK_PAYPAL_ORDER = BASE_API + "api/order/check-paypal-order";
    public static final String ALIPAY = BASE_API + "consumer/order/pay-order-by-ali";
    /**
     * Paired with CHECK_WECHAT_ORDER two lines below; both live under bitvision/order/.
     */
    public static final String WECHAT_ORDER = BASE_API + "bitvision/order/pay-cloud-storage-order-by-we-chat";
    public static final String CHECK_ALIPAY_ORDER = BASE_API + "consumer/order/check-ali-pay";
    public static final String CHECK_WECHAT_ORDER = BASE_API + "bitvision/order/check-we-chat-order";
    /**
     * The agreement URLs already carry a query string (p_id=7), so any extra parameter must be
     * joined with an ampersand, not a question mark; the same holds for CLOUD_STORAGE_AGREEMENT
     * and SERVICE_AGREEMENT.
     */
    public static final String PRIVACY_POLICY = BASE_API + "common/agreement/privacy-policy" + "?p_id=7";
    /**
     * The same path string is assigned again to GET_FRIEND_LIST further down, so both names reach
     * one endpoint, and editing only one of them splits them apart.
     */
    public static final String GET_ORDER_LIST = BASE_API + "consumer/order/order-list";
    /**
     * Sits under api/order/ rather than consumer/order/ like the order-list entry above it.
     */
    public static final String GET_ACTIVE = BASE_API + "api/order/get-actives";
    public static final String CLOUD_STORAGE_AGREEMENT = BASE_API + "common/agreement/cloud-storage-agreement?p_id=7";
    public static final String SERVICE_AGREEMENT = BASE_API + "common/agreement/service-agreement?p_id=7";

    /**
     * Third-party sign-in endpoints, both under consumer/account/ alongside LOGIN_URL.
     */
    public static final String WECHAT_LOGIN = BASE_API + "consumer/account/wx-login";
    public static final String GOOGLE_LOGIN = BASE_API + "consumer/account/google";

    /**
     * GET_DEVICE_IOTID shares its last segment with GET_IOTID_FOR_DN further down, but the
     * prefixes differ (api/device/ versus common/device/), so these are two separate endpoints.
     */
    public static final String GET_ALL_DEVICE = BASE_API + "api/device/get-all-devices";
    public static final String GET_DEVICE_IOTID = BASE_API + "api/device/get-device-iot-id";

    /**
     * 获取cookie
     */
    public static final String GET_COOKIE = BASE_API + "consumer/account/get-cookie";

    //获取订单列表（套餐列表）
    public static final String GET_ORDER_TYPE = BASE_API + "bitvision/order/get-order-type";

    //获取意见反馈历史列表
    public static final String GET_RECORD_LIST = BASE_API + "common/account/get-feedback-list";
    //提交意见反馈
    public static final String SET_SUGGEST_URL = BASE_API + "common/account/feedback-message";
    //上传意见反馈图片
    public static final String SET_SUGGEST_IMG_URL = BASE_API + "common/image/upload-feedback-image";
    //更换用户头像
    public static final String SET_USER_IMG_URL = BASE_API + "consumer/user/set-user-img";

    /**
     * 获取好友记录
     */
    public static final String GET_FRIENDS = BASE_API + "consumer/user/get-relationship-record";
    /**
     * 添加好友
     */
    public static final String ADD_FRIEND = BASE_API + "consumer/user/build-relationship-whit-user";
    /**
     * 搜索好友
     */
    public static final String SEARCH_USER = BASE_API + "consumer/user/search-user";
    /**
     * 同意添加好友
     */
    public static final String AGREE_REQUEST_FRIEND = BASE_API + "consumer/user/argee-relationship";
    /**
     * 删除好友
     */
    public static final String DELETE_REQUEST_FRIEND = BASE_API + "consumer/user/delete-relationship-apply";

    //注销账号
    public static final String LOGOUT = BASE_API + "consumer/user/cancle-account";

    //绑定手机
    public static final String BIND_PHONE = BASE_API + "consumer/user/bind-phone";

    //绑定邮箱
    public static final String BIND_EMAIL = BASE_API + "consumer/user/bind-mail";
    //发送注销验证码
    public static final String LOGOUT_CODE = BASE_API + "consumer/user/send-cancle-account-code";
    //发送绑定手机验证码
    public static final String BIND_PHONE_CODE = BASE_API + "consumer/user/send-bind-phone-code";
    //发送绑定邮箱验证码
    public static final String BIND_EMAIL_CODE = BASE_API + "consumer/user/send-bind-mail-code";


    /**
     * 查询订单列表
     */
    public static final String GET_FRIEND_LIST = BASE_API + "consumer/order/order-list";
    /**
     * 使用免费云存套餐
     */
    public static final String FREE_CLOUD_STORAGE = BASE_API + "bitvision/order/use-free-cloud-storage";
    /**
     * 通过用户id绑定设备
     */
    public static final String IOT_BIND_DEVICE = BASE_API + "bitvision/device/bind-user-and-device";
    /**
     * 获取设备列表新
     */
    public static final String IOT_GET_DEVICE_LIST = BASE_API + "bitvision/device/get-all-devices-relation";
    /**
     * 设置设备名称
     */
    public static final String SET_DEVICE_NAME = BASE_API + "bitvision/device/set-device-nickname";
    /**
     * 修改设备分组
     */
    public static final String CHANGE_DEVICE_GROUP = BASE_API + "bitvision/device/change-device-to-another-cate";
    /**
     * 设备分享
     */
    public static final String IOT_SHARE_DEVICE_GROUP = BASE_API + "bitvision/device/set-share-device-record";
    /**
     * 解绑设备
     */
    public static final String IOT_UNBIND_DEVICE = BASE_API + "bitvision/device/break-device";
    /**
     * 设置用户归属国家
     */
    public static final String SET_USER_COUNTRY = BASE_API + "bitvision/user/set-user-country";

    /**
     * Under bitvision/device/ together with IOT_BIND_DEVICE, IOT_UNBIND_DEVICE and the other
     * device-binding endpoints.
     */
    public static final String APPLY_BIND_RECORD = BASE_API + "bitvision/device/add-bind-device-record";

    /**
     * Same final segment as GET_DEVICE_IOTID but under common/device/.
     */
    public static final String GET_IOTID_FOR_DN = BASE_API + "common/device/get-device-iot-id";


    /**
     * Together with APPLY_IOT_DEVICE_UNBIND, these two are the only top-level endpoints under
     * common/usual/.
     */
    public static final String DEVICE_BIND_ADDRESS = BASE_API + "common/usual/get-device-bind-address";
    /**
     * Named in lower camel case unlike every other constant here, so references must spell it
     * exactly as checkDeviceBindVerifyCode.
     */
    public static final String checkDeviceBindVerifyCode = BASE_API + "common/usual/check-device-need-verify";


    //绑定手机与设备
    public static final String BIND_PHONE_DEVICE = BASE_API + "consumer/user/bind-phone-with-imei";
    //解绑手机与设备
    public static final String UNBIND_PHONE_DEVICE = BASE_API + "consumer/user/cancle-phone-with-imei";

    //申请解绑设备
    public static final String APPLY_IOT_DEVICE_UNBIND = BASE_API + "common/usual/apply-for-uniting-device";
    //修改密码
    public static final String CHANGE_PSW = BASE_API + "consumer/user/set-password";
    //发送修改密码验证码
    public static final String CHANGE_PSW_CODE = BASE_API + "/consumer/user/send-reset-password-code";




    //IoT工程的API
    public class IOTApi {

        /**
         * IOT绑定中的POP绑定 APA地址
         */
        public static final String IOT_BIND_BINDFORTOKEN = "/awss/enrollee/user/bind";
        /**
         * Each version constant is tied by name to the path declared just before it; this one goes
         * with IOT_BIND_BINDFORTOKEN. IOT_USER_BIND below holds the same path string but has no
         * version of its own.
         */
        public static final String IOT_BIND_BINDFORTOKEN_VERSION = "1.0.7";
        /**
         * IOT绑定中的设备信息获取 APA地址
         */
        public static final String IOT_BIND_GETDEVICEINFO = "/awss/token/check";
        /**
         * Goes with IOT_BIND_GETDEVICEINFO; IOT_BIND_BY_TOKEN, which follows, shares the
         * /awss/token prefix but has no version constant.
         */
        public static final String IOT_BIND_GETDEVICEINFO_VERSION = "1.0.9";
        /**
         * IOT绑定中通过TOKEN绑定
         */
        public static final String IOT_BIND_BY_TOKEN = "/awss/token/user/bind";

        /**
         * Same string as IOT_BIND_BINDFORTOKEN, so both names address one path.
         */
        public static final String IOT_USER_BIND = "/awss/enrollee/user/bind";

        /**
         * The /iotx/account/ paths here have no paired version constant.
         */
        public static final String IOT_QUERY_IDENTITYLIST = "/iotx/account/queryIdentityList";

        public static final String UPLOAD_USER_INFO = "/iotx/account/modifyAccount";


        /**
         * IOT获取设备列表 APA地址
         */
        public static final String IOT_QUERYDEVICE_BY_USER = "/uc/listBindingByAccount";
        /**
         * Paired with IOT_QUERYDEVICE_BY_USER; the /uc/ unbind path below carries the same version
         * value.
         */
        public static final String IOT_QUERYDEVICE_BY_USER_VERSION = "1.0.8";

        /**
         * IOT取消绑定设备 APA地址
         */
        public static final String IOT_SETTING_UNBINDDEVICE = "/uc/unbindAccountAndDev";
        public static final String IOT_SETTING_UNBINDDEVICE_VERSION = "1.0.8";
        /**
         * IOT注销账号 APA地址
         */
        public static final String IOT_UNREGISTER = "/account/unregister";
        /**
         * Paired with IOT_UNREGISTER, which is the only /account/ path in this class.
         */
        public static final String IOT_UNREGISTER_VERSION = "1.0.6";
        /**
         * IOT子设备绑定 APA地址
         */
        public static final String IOT_SUBDEVICEBIND = "/awss/time/window/user/bind";
        /**
         * Paired with IOT_SUBDEVICEBIND under /awss/time/window/.
         */
        public static final String IOT_SUBDEVICEBIND_VERSION = "1.0.8";

        /**
         * IOT 推送消息查询
         */
        public static final String IOT_QUERY_PUSH_MESSAGE = "/message/center/query/push/message";
        /**
         * IOT 查询设备消息记录
         */
        public static final String IOT_MESSAGE_QUERY = "/message/center/push/record/query";
        /**
         * Each message-centre operation has its own version: query 1.0.1, modify 1.0.6 and delete
         * 1.0.7.
         */
        public static final String IOT_MESSAGE_QUERY_VERSION = "1.0.1";
        /**
         * IOT 修改设备消息记录
         */
        public static final String IOT_MESSAGE_UPDATE = "/message/center/record/modify";
        public static final String IOT_MESSAGE_UPDATE_VERSION = "1.0.6";

        /**
         * Declared directly before IOT_MESSAGE_CLEAR, so unlike the other pairs the version comes
         * ahead of the path it sits next to. Its name reads VLEAR, so search for it as spelled.
         */
        public static final String IOT_MESSAGE_VLEAR_VERSION = "1.0.7";
        /**
         * IOT 清除设备消息记录
         */
        public static final String IOT_MESSAGE_CLEAR = "/message/center/record/delete";
        /**
         * IOT 查询设备列表(子设备)
         */
        public static final String IOT_SUBDEVICELIST = "/living/device/subdevice/query";
        /**
         * Paired with IOT_SUBDEVICELIST under /living/device/.
         */
        public static final String IOT_SUBDEVICELIST_VERSION = "1.0.0";
        /**
         * 注册校验
         */
        public static final String IOT_REGISTER_CHECK = "/user/account/regcheck";
        /**
         * Paired with IOT_REGISTER_CHECK, the only /user/account/ path here.
         */
        public static final String IOT_REGISTER_CHECK_VERSION = "1.0.0";
        /**
         * 获取分享记录
         */
        public static final String IOT_SHARED_RECORD_QUERY = "/living/user/device/shared/record/query";
        /**
         * 获取分享设备
         */
        public static final String IOT_SHARED_DEVICE_LIST = "/living/user/device/shared/query";


        /**
         * 更新设备归类
         */
        public static final String IOT_DEVICE_UPDATE = "/living/home/room/device/full/update";
        /**
         * 移动设备位置
         */
        public static final String IOT_DEVICE_MOVE = "/living/home/device/move";
        /**
         * 查询新home
         */
        public static final String IOT_HOME_QUERY = "/living/home/query";
        /**
         * 创建新home
         */
        public static final String IOT_HOME_CREATE = "/living/home/create";
        /**
         * 更新home
         */
        public static final String IOT_HOME_UPDATE = "/living/home/update";
        /**
         * 删除home
         */
        public static final String IOT_HOME_DELETE = "/living/home/delete";

        /**
         * 查询设备
         */
        public static final String IOT_HOME_ELEMENT_QUERY = "/living/home/element/query";
        /**
         * 查询设备
         */
        public static final String IOT_HOME_DEVICE_QUERY = "/living/home/element/query";

        /**
         * 刷新设备位置
         */
        public static final String IOT_HOME_DEVICE_REORDER = "/living/home/element/reorder";

        /**
         * 查询房间
         */
        public static final String IOT_HOME_ROOM_QUERY = "/living/home/room/query";
        /**
         * 创建房间
         */
        public static final String IOT_HOME_ROOM_CREATE = "/living/home/room/create";
        /**
         * 更新房间
         */
        public static final String IOT_HOME_ROOM_UPDATE = "/living/home/room/update";
        /**
         * 删除房间
         */
        public static final String IOT_HOME_ROOM_DELETE = "/living/home/room/delete";
        /**
         * 刷新房间内设备位置
         */
        public static final String IOT_ROOM_DEVICE_REORDER = "/living/home/room/device/reorder";

        /**
         * 云端获取图片
         */
        public static final String IOT_QUERY_CLOUD_IMG_LIST = "/vision/customer/picture/querybytime";
        /**
         * Paired with IOT_QUERY_CLOUD_IMG_LIST; the /vision/ paths use versions in the 2.x range,
         * while most others in this class are 1.x.
         */
        public static final String IOT_QUERY_CLOUD_IMG_LIST_VERSION = "2.1.1";

        /**
         * No path constant in this class shares this version's name prefix, so only its name links
         * it to a request.
         */
        public static final String API_PATH_VIDEO_LIST_QUERY_VERSION = "2.1.3";

        /**
         * OTA升级版本查询
         */
        public static final String IOT_OTA_UPGRADE_DEVICE = "/living/ota/firmware/file/get";
        /**
         * The three OTA paths each keep version 1.0.0 in a separate constant, so changing one does
         * not change the others.
         */
        public static final String IOT_OTA_UPGRADE_DEVICE_VERSION = "1.0.0";
        /**
         * OTA升级进度查询
         */
        public static final String IOT_OTA_UPGRADE_PROGRESS = "/living/ota/progress/get";
        public static final String IOT_OTA_UPGRADE_PROGRESS_VERSION = "1.0.0";
        /**
         * OTA升级确认
         */
        public static final String IOT_OTA_UPGRADE_SUBMIT = "/living/ota/confirm";
        public static final String IOT_OTA_UPGRADE_SUBMIT_VERSION = "1.0.0";

        /**
         * 设置设备名称
         */
        public static final String IOT_SET_DEVICE_NICKNAME = "/uc/setDeviceNickName";


        /**
         * Under /uc/ with the binding and sharing paths, and no version constant accompanies it.
         */
        public static final String IOT_GET_ORDER_NAME = "/uc/getByAccountAndDev";



        /**
         * Unlike the other nested paths, this is a single-level /subdevices/list; its version is
         * the next constant.
         */
        public static final String HOME_DEVICE_SUB_DEVICE_LIST = "/subdevices/list";
        public static final String HOME_DEVICE_SUB_DEVICE_LIST_VERSION = "1.0.6";


        /**
         * 由事件id 查询云端录像
         */
        public static final String IOT_GETBYEVENTID = "/vision/customer/vod/getbyeventid";

        /**
         * 由事件id 查询云端图片
         */
        public static final String IOT_PIC_GETBYEVENT = "/vision/customer/pic/getbyevent";

        /**
         * 远程后台抓取图片服务
         */
        public static final String IOT_PIC_SNATSHOP = "/vision/customer/picture/trigger";
        /**
         * The /vision/ picture paths carry different versions: trigger 2.0.0, query by ids 2.1.0
         * and query by time 2.1.1.
         */
        public static final String IOT_PIC_SNATSHOP_VERSION = "2.0.0";

        /**
         *通过id 从云端获取图片
         */
        public static final String IOT_GETPIC_FORID = "/vision/customer/picture/querybyids";
        public static final String IOT_GETPIC_FORID_VERSION = "2.1.0";


        /**
         * Product lookup under /thing/, with no paired version constant.
         */
        public static final String QUERY_PRODUCT_INFO = "/thing/detailInfo/queryProductInfoByProductKey";


        /**
         * The generate and scan-bind paths for share QR codes sit together under /uc/.
         */
        public static final String IOT_CREATE_SHARE_QR = "/uc/generateShareQrCode";

        public static final String IOT_SCAN_BIND_BY_SHARE_QR_CODE = "/uc/scanBindByShareQrCode";

        public static final String IOT_LIST_BIND_BY_DEV = "/uc/listBindingByDev";

        /**
         * None of the /uc/ sharing and sorting paths below has a version constant.
         */
        public static final String IOT_SHARE_DEVICE_AND_SCENES = "/uc/shareDevicesAndScenes";
        public static final String IOT_SHARE_NOTICE_LIST = "/uc/getShareNoticeList";
        public static final String IOT_CANCEL_SHARE = "/uc/cancelShare";
        public static final String IOT_CONFIRE_SHARE = "/uc/confirmShare";
        public static final String IOT_CLOUD_FILE_GET = "/vision/customer/vod/cloudfile/get";
        public static final String IOT_UNBIND_BY_MANAGER = "/uc/unbindByManager";
        public static final String IOT_CLEAR_SHARE_NOTICE_LIST = "/uc/clearShareNoticeList";
        public static final String IOT_SORT_DEVICES = "/uc/sortDevices";
        /**
         * Same string as IOT_MESSAGE_CLEAR, so both names address one path.
         */
        public static final String IOT_RECORD_DELETE = "/message/center/record/delete";

        /**
         * DELETE_PIC pairs with DELETE_PIC_VERSION 2.0.0, the same value as
         * IOT_PIC_SNATSHOP_VERSION.
         */
        public static final String DELETE_PIC = "/vision/customer/picture/batchdelete";
        public static final String DELETE_PIC_VERSION = "2.0.0";

        /**
         * Token creation lives under /living/awss/, not under the /awss/token/ prefix used by the
         * token paths above.
         */
        public static final String REQUEST_TOKEN = "/living/awss/token/create";

    }


}
