/* Stand-in for the Aliyun IoT SDK's UserInfo (not served by any registry): the signed-in user held
 * by LoginBusiness; callers read and update these fields directly. */
package com.aliyun.iot.aep.sdk.login.data;

public class UserInfo {

    public String userId;
    public String userNick;
    public String userPhone;
    public String userEmail;
    public String userAvatarUrl;

    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + ", userNick=" + userNick + ", userEmail=" + userEmail + "}";
    }
}
