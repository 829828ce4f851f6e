/* Stand-in for the Alibaba OpenAccount SDK's RpcUtils (not served by any registry): calls of the
   account service. No account server is reached here: each call is answered in memory, as JSON
   {"code", "message", "data"} (code 1 = success). "sendEmailTokenRequest" checks the address and
   answers with it and a fresh token; no mail is sent. Other calls fail as unsupported. */
package com.alibaba.sdk.android.openaccount.util;

import com.alibaba.sdk.android.openaccount.model.Result;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public final class RpcUtils {
    /** Failure codes of the in-memory answers. */
    public static final int ERROR_BAD_PARAMETER = 10001;
    public static final int ERROR_UNSUPPORTED = 10004;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private RpcUtils() {
    }

    /**
     * Asks the service {@code target} with the parameters (the operator names the action); risk
     * control data would be added to a real call. Returns the answer.
     */
    public static JSONObject invokeWithRiskControlInfo(String target, Map<String, Object> params, String operator) {
        try {
            if ("sendEmailTokenRequest".equals(target)) {
                return sendEmailToken(params);
            }
            return answer(ERROR_UNSUPPORTED, "unsupported request: " + target + " (" + operator + ")", null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject sendEmailToken(Map<String, Object> params) throws JSONException {
        Object email = params == null ? null : params.get("email");
        if (email == null || !EMAIL.matcher(email.toString().trim()).matches()) {
            return answer(ERROR_BAD_PARAMETER, "Invalid email address", null);
        }
        JSONObject data = new JSONObject();
        data.put("email", email.toString().trim());
        data.put("emailToken", UUID.randomUUID().toString().replace("-", ""));
        return answer(Result.SUCCESS, "", data);
    }

    private static JSONObject answer(int code, String message, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("message", message);
        if (data != null) {
            json.put("data", data);
        }
        return json;
    }
}
