/* Stand-in for the Alibaba OpenAccount SDK's entry point OpenAccountSDK (not served by any
   registry): hands out the SDK's services (OAuth, UI, session), one instance of each. */
package com.alibaba.sdk.android.openaccount;

import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OpenAccountSDK {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put(SessionManagerService.class, new SessionManagerService());
        SERVICES.put(OauthService.class, new OauthService());
        SERVICES.put(OpenAccountUIService.class, new OpenAccountUIServiceImpl());
    }

    private OpenAccountSDK() {
    }

    /** The service registered for the type, or null when there is none. */
    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        return type.isInstance(service) ? type.cast(service) : null;
    }
}
