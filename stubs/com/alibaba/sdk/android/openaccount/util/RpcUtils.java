/* Stand-in for the Alibaba OpenAccount SDK's RpcUtils (not served by any registry): calls of the
   account service. No account server is reached here: each call is answered in memory, as JSON
   {"code", "message", "data"} (code 1 = success), from the accounts it keeps (e-mail and password).
   "sendEmailTokenRequest" checks the address and mails it a fresh six-digit code: no mail leaves
   this machine, the code is logged (tag "RpcUtils") and kept as the address's last mail.
   "emailRegisterRequest" and "emailResetPasswordRequest" take that code ("emailToken") and store or
   replace the password; "loginRequest" checks an account's password. Other calls fail as
   unsupported. */
package com.alibaba.sdk.android.openaccount.util;

import com.alibaba.sdk.android.openaccount.model.Result;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class RpcUtils {
    /** Failure codes of the in-memory answers. */
    public static final int ERROR_BAD_PARAMETER = 10001;
    public static final int ERROR_UNSUPPORTED = 10004;
    public static final int ERROR_WRONG_CODE = 10005;
    public static final int ERROR_ACCOUNT_EXISTS = 10006;
    public static final int ERROR_NO_ACCOUNT = 10007;
    public static final int ERROR_WRONG_PASSWORD = 10008;

    /** Passwords by account (the e-mail address, lower case). */
    private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    /** The last code mailed to each address, until it is used. */
    private static final Map<String, String> MAILED_CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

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
            if ("emailRegisterRequest".equals(target) || "emailResetPasswordRequest".equals(target)) {
                return setPassword(params, "emailRegisterRequest".equals(target));
            }
            if ("loginRequest".equals(target)) {
                return login(params);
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
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        MAILED_CODES.put(key(email), code);
        Log.i("RpcUtils", "mail to " + email.toString().trim() + ": your code is " + code);
        JSONObject data = new JSONObject();
        data.put("email", email.toString().trim());
        data.put("emailToken", UUID.randomUUID().toString().replace("-", ""));
        return answer(Result.SUCCESS, "", data);
    }

    /** The code last mailed to the address and not yet used, or null: the stand-in's mailbox. */
    public static String mailedCode(String email) {
        return MAILED_CODES.get(key(email));
    }

    /** Registers the account ("email", "password") or replaces its password, with the mailed code. */
    private static JSONObject setPassword(Map<String, Object> params, boolean register) throws JSONException {
        String email = text(params, "email");
        String password = text(params, "password");
        if (email.isEmpty() || password.isEmpty()) {
            return answer(ERROR_BAD_PARAMETER, "e-mail and password are required", null);
        }
        if (!text(params, "emailToken").equals(MAILED_CODES.get(key(email)))) {
            return answer(ERROR_WRONG_CODE, "The code is wrong or has expired", null);
        }
        if (register == PASSWORDS.containsKey(key(email))) {
            return register ? answer(ERROR_ACCOUNT_EXISTS, "The account already exists", null)
                    : answer(ERROR_NO_ACCOUNT, "No account has this e-mail", null);
        }
        MAILED_CODES.remove(key(email));
        PASSWORDS.put(key(email), password);
        return answer(Result.SUCCESS, "", new JSONObject().put("email", email));
    }

    /** Checks the password of the account "loginId". */
    private static JSONObject login(Map<String, Object> params) throws JSONException {
        String stored = PASSWORDS.get(key(text(params, "loginId")));
        if (stored == null) {
            return answer(ERROR_NO_ACCOUNT, "No account has this e-mail", null);
        }
        if (!stored.equals(text(params, "password"))) {
            return answer(ERROR_WRONG_PASSWORD, "The password is wrong", null);
        }
        return answer(Result.SUCCESS, "", null);
    }

    private static String text(Map<String, Object> params, String name) {
        Object value = params == null ? null : params.get(name);
        return value == null ? "" : value.toString().trim();
    }

    private static String key(Object email) {
        return email == null ? "" : email.toString().trim().toLowerCase(Locale.ROOT);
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
