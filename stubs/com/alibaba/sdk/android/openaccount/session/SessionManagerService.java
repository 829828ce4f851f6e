/* Stand-in for the Alibaba OpenAccount SDK's SessionManagerService (not served by any registry):
   holds the one signed-in session in memory. login() makes it from the account name given,
   logout() clears it. No account server is asked. */
package com.alibaba.sdk.android.openaccount.session;

import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SessionManagerService {
    private volatile OpenAccountSession session;

    /** The current session, or null when nobody is signed in. */
    public OpenAccountSession getSession() {
        return session;
    }

    public boolean isLogin() {
        return session != null;
    }

    /**
     * Starts a session for the account name: an email fills the email field, digits the mobile
     * field, and the display name starts as the name itself. The user id is derived from the name,
     * so the same account always gets the same id.
     */
    public OpenAccountSession login(String loginId) {
        String name = loginId.trim();
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("displayName", name);
        if (name.contains("@")) {
            profile.put("email", name);
        } else if (name.matches("\\+?[0-9]+")) {
            profile.put("mobile", name);
        }
        String userId = UUID.nameUUIDFromBytes(("openaccount:" + name.toLowerCase())
                .getBytes(StandardCharsets.UTF_8)).toString();
        OpenAccountSession created = new OpenAccountSession(userId, name, System.currentTimeMillis(), profile);
        session = created;
        return created;
    }

    /** Replaces profile fields of the current session; returns the new session, null if none. */
    public synchronized OpenAccountSession updateProfile(Map<String, Object> changes) {
        OpenAccountSession current = session;
        if (current == null) {
            return null;
        }
        session = current.withProfile(changes);
        return session;
    }

    public void logout() {
        session = null;
    }
}
