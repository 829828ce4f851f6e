/* Stand-in for the Alibaba OpenAccount SDK's OpenAccountSession (not served by any registry): the
   signed-in account, its id, the login name it was given and its profile fields. */
package com.alibaba.sdk.android.openaccount.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OpenAccountSession {
    private final String userId;
    private final String loginId;
    private final long loginTime;
    private final Map<String, Object> profile;

    public OpenAccountSession(String userId, String loginId, long loginTime, Map<String, Object> profile) {
        this.userId = userId;
        this.loginId = loginId;
        this.loginTime = loginTime;
        this.profile = Collections.unmodifiableMap(new LinkedHashMap<>(profile));
    }

    public String getUserId() {
        return userId;
    }

    /** The account name the user signed in with (an email or a phone number). */
    public String getLoginId() {
        return loginId;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public String getDisplayName() {
        return text("displayName");
    }

    public String getEmail() {
        return text("email");
    }

    public String getMobile() {
        return text("mobile");
    }

    public Map<String, Object> getProfile() {
        return profile;
    }

    /** A copy of this session with the given profile fields added or replaced. */
    public OpenAccountSession withProfile(Map<String, Object> changes) {
        Map<String, Object> merged = new LinkedHashMap<>(profile);
        merged.putAll(changes);
        return new OpenAccountSession(userId, loginId, loginTime, merged);
    }

    private String text(String key) {
        Object value = profile.get(key);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public String toString() {
        return "OpenAccountSession[" + userId + ", " + loginId + ", " + profile + "]";
    }
}
