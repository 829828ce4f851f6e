/*
 * Holds the full address of every cloud action as a string constant, built by appending a module
 * and a kebab-case action path to BASE. Callers pass these strings to their own HTTP code. The
 * class keeps no state and sends nothing. Related actions are grouped by comment, but the module
 * in each path decides where the request goes. That module is not always the one the grouping
 * suggests.
 */
package com.fenlenia.lsplat.work.api;

/**
 * The cloud API's addresses. Each action's path is its name in kebab case under its module.
 */
public class HttpAPI {
    /**
     * Root of every address below: each action is BASE + "/" + module + "/" + path, so changing it
     * moves all of them at once.
     */
    public static final String BASE = "https://api.vendor-portal.example/bitvision";

    // orders and cloud storage
    public static final String actionPayCloudStorageOrderByWeChat = BASE + "/order/pay-cloud-storage-order-by-we-chat";
    public static final String actionCheckWeChatOrder = BASE + "/order/check-we-chat-order";
    /**
     * Shows the naming rule: CheckPayPalOrder is split at each capital into check-pay-pal-order,
     * under the order module.
     */
    public static final String actionCheckPayPalOrder = BASE + "/order/check-pay-pal-order";
    public static final String actionUsingTheGiftForDeviceFromUs = BASE + "/order/using-the-gift-for-device-from-us";

    // accounts
    public static final String actionSendRegisterCode = BASE + "/user/send-register-code";
    public static final String actionRegister = BASE + "/user/register";
    public static final String actionLogin = BASE + "/user/login";
    public static final String actionThirdLogin = BASE + "/user/third-login";
    public static final String actionLogout = BASE + "/user/logout";
    public static final String actionGetUserInfo = BASE + "/user/get-user-info";
    public static final String actionSetNickName = BASE + "/user/set-nick-name";
    public static final String actionSetRealName = BASE + "/user/set-real-name";
    public static final String actionChangePassword = BASE + "/user/change-password";
    public static final String actionSendResetCode = BASE + "/user/send-reset-code";
    public static final String actionResetPassword = BASE + "/user/reset-password";
    public static final String actionUploadAvatar = BASE + "/user/upload-avatar";
    public static final String actionSendFeedback = BASE + "/user/send-feedback";
    public static final String actionSetLineSwitch = BASE + "/user/set-line-switch";
    public static final String actionGetAgreementUrl = BASE + "/user/get-agreement-url";
    public static final String actionGetPlatformServer = BASE + "/user/get-platform-server";
    public static final String actionGetAppVersion = BASE + "/user/get-app-version";
    /**
     * The three push actions use the push module, not user, although they are grouped with the
     * account addresses here.
     */
    public static final String actionGetPushSwitch = BASE + "/push/get-push-switch";
    public static final String actionSetPushSwitch = BASE + "/push/set-push-switch";
    public static final String actionRegisterPush = BASE + "/push/register-push";

    // events, AI faces and cloud storage
    public static final String actionGetAlarmDeviceList = BASE + "/alarm/get-alarm-device-list";
    public static final String actionGetAlarmMessageList = BASE + "/alarm/get-alarm-message-list";
    public static final String actionDeleteAlarmMessages = BASE + "/alarm/delete-alarm-messages";
    public static final String actionGetAiFaceList = BASE + "/face/get-ai-face-list";
    public static final String actionDeleteAiFaces = BASE + "/face/delete-ai-faces";
    /**
     * A request to the unbind module; it is a different address from actionUnbindDevice in the
     * device module.
     */
    public static final String actionApplyUnbindDevice = BASE + "/unbind/apply-unbind-device";
    /**
     * Listed with the event addresses, but served by the order module, like the payment actions
     * above.
     */
    public static final String actionGetCloudStorageDeviceList = BASE + "/order/get-cloud-storage-device-list";
    public static final String actionGetOrderType = BASE + "/order/get-order-type";

    // devices
    public static final String actionGetDeviceList = BASE + "/device/get-device-list";
    public static final String actionBindDevice = BASE + "/device/bind-device";
    public static final String actionCheckDeviceNeedVerify = BASE + "/device/check-device-need-verify";
    public static final String actionUnbindDevice = BASE + "/device/unbind-device";
    public static final String actionRenameDevice = BASE + "/device/rename-device";
    public static final String actionRenameChannel = BASE + "/device/rename-channel";
    public static final String actionAddDeviceGroup = BASE + "/device/add-device-group";
    public static final String actionMoveDeviceToGroup = BASE + "/device/move-device-to-group";
    public static final String actionSetDeviceLocalAccount = BASE + "/device/set-device-local-account";
    public static final String actionSetReplayDataRate = BASE + "/device/set-replay-data-rate";
    public static final String actionSetReplayVideoType = BASE + "/device/set-replay-video-type";
    /**
     * Three separate device-module addresses for sharing: one gets a share token, and two add a
     * shared device, either by token or by the device's local account.
     */
    public static final String actionGetShareToken = BASE + "/device/get-share-token";
    public static final String actionAddSharedDeviceByToken = BASE + "/device/add-shared-device-by-token";
    public static final String actionAddSharedDeviceByLocalAccount = BASE + "/device/add-shared-device-by-local-account";
    public static final String actionGetShareMembers = BASE + "/device/get-share-members";
    public static final String actionRemoveShareMembers = BASE + "/device/remove-share-members";
    public static final String actionCheckLocalUserRight = BASE + "/device/check-local-user-right";
    /**
     * Get and delete of the serial-number records share the path stem serial-number-device-record
     * and differ only in the verb.
     */
    public static final String actionGetSerialNumberDeviceRecord = BASE + "/device/get-serial-number-device-record";
    public static final String actionDeleteSerialNumberDeviceRecord = BASE + "/device/delete-serial-number-device-record";
    /**
     * Add, edit and delete of direct devices are three addresses that differ only in their verb
     * prefix.
     */
    public static final String actionAddDirectDevice = BASE + "/device/add-direct-device";
    public static final String actionEditDirectDevice = BASE + "/device/edit-direct-device";
    public static final String actionDeleteDirectDevice = BASE + "/device/delete-direct-device";
    /**
     * Demo devices have their own list, stream address and play-record actions, apart from the
     * account's list at actionGetDeviceList.
     */
    public static final String actionGetDemoDeviceList = BASE + "/device/get-demo-device-list";
    public static final String actionGetDemoStreamUrl = BASE + "/device/get-demo-stream-url";
    public static final String actionAddDemoPlayRecord = BASE + "/device/add-demo-play-record";
}
