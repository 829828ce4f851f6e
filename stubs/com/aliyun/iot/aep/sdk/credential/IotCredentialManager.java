/* Stand-in for the Aliyun IoT SDK's IotCredentialManager types (not served by any registry): holds the
 * identity and IoT token of the signed-in session. The sign-in code reports the session through the
 * static hook IoTCredentialManageImpl.setSessionIdentity(identity) (null when the session ends);
 * the in-memory cloud behind IoTAPIClient reads the identity from here. */
package com.aliyun.iot.aep.sdk.credential;

import android.content.Context;

import java.util.UUID;

public final class IotCredentialManager {

    private IotCredentialManager() {
    }

    /** What callers read from the credential manager. */
    public interface IoTCredentialManage {

        /** The identity id of the signed-in account, or null when no session is open. */
        String getIoTIdentity();

        /** A copy of the session's credential, or null when no session is open. */
        IoTCredentialData getIoTCredential();
    }

    /** The credential of one session: who it is for and the token issued for it. */
    public static final class IoTCredentialData {
        public String identity;
        public String iotToken;
        public long iotTokenCreateTime;

        @Override
        public String toString() {
            return "IoTCredentialData{identity=" + identity + ", iotTokenCreateTime=" + iotTokenCreateTime + "}";
        }
    }

    public static final class IoTCredentialManageImpl implements IoTCredentialManage {

        private static final IoTCredentialManageImpl INSTANCE = new IoTCredentialManageImpl();

        private IoTCredentialData session;

        private IoTCredentialManageImpl() {
        }

        /** The process-wide manager; the context is not needed by this stand-in. */
        public static IoTCredentialManageImpl getInstance(Context context) {
            return INSTANCE;
        }

        /**
         * Hook for the sign-in code: opens a session for the identity with a fresh token, or ends
         * the session when identity is null or empty. Opening the same identity again keeps its
         * token.
         */
        public static void setSessionIdentity(String identity) {
            synchronized (INSTANCE) {
                if (identity == null || identity.isEmpty()) {
                    INSTANCE.session = null;
                    return;
                }
                if (INSTANCE.session != null && identity.equals(INSTANCE.session.identity)) {
                    return;
                }
                IoTCredentialData data = new IoTCredentialData();
                data.identity = identity;
                data.iotToken = UUID.randomUUID().toString().replace("-", "");
                data.iotTokenCreateTime = System.currentTimeMillis();
                INSTANCE.session = data;
            }
        }

        @Override
        public synchronized String getIoTIdentity() {
            return session == null ? null : session.identity;
        }

        @Override
        public synchronized IoTCredentialData getIoTCredential() {
            if (session == null) {
                return null;
            }
            IoTCredentialData copy = new IoTCredentialData();
            copy.identity = session.identity;
            copy.iotToken = session.iotToken;
            copy.iotTokenCreateTime = session.iotTokenCreateTime;
            return copy;
        }
    }
}
