/*
 * Turns a sign-in request into a cloud call and, on success, into shared state. signedIn sets
 * WorkContext, opens the IoT session, fetches UserInfo, writes the login history and starts the
 * platform sign-in. login and the third-party methods differ only in the request body they build
 * and the password they keep, and every path ends in signedIn or failed. The mode argument decides
 * delivery: every mode returns the Result and updates LoginHandle's status, but only mode 1 also
 * posts to EventBus. Third-party sign-ins always use mode 1.
 */
package com.fenlenia.lsplat.work.action;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.api.HttpAPI;
import com.fenlenia.lsplat.work.mode.LoginRecord;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.net.HttpRequest;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Signs in to the cloud: with account and password (commands 2003 and 2069) or with a third-party
 * token (command 2004, from WebLoginOrPayWork), and fetches the account's info (2005).
 *
 * A successful sign-in is answered in this order: the Result of the sign-in command (code 0, obj
 * the cloud's answer), then the account's UserInfo (cmd 2005, also kept as data "userInfo"), and
 * then the platform sign-in is started (exec 1003 with need_return 0, whose Result DeviceWorker
 * posts sticky): the login screens wait for all three. The sign-in is kept in the phone's login
 * history (DBAction), with the password unless the caller asked for it not to be kept. The IoT
 * session is opened with the authorization code that the sign-in's answer carries.
 */
public class AccountAction {
    /** loginType of a sign-in with account and password. */
    public static final String ACCOUNT_LOGIN = "account_login";
    /** The command whose answer is the UserInfo. */
    public static final int USER_INFO_CMD = 2005;
    /**
     * The exec command that starts the platform sign-in, sent only after the cloud sign-in has
     * succeeded.
     */
    private static final int PLATFORM_LOGIN_CMD = 1003;

    private final HttpRequest http = new HttpRequest();

    /**
     * Third-party sign-ins: the provider's token signs in to the cloud account it stands for
     * (made on first use), answered under cmd (2004) on EventBus. extra (empty from
     * WebLoginOrPayWork) is not needed by the cloud.
     */
    public Result wechatLogin(int cmd, String token, String extra) {
        // type goes into the request body, while loginType goes into the login history and
        // WorkContext; extra is never read.
        return thirdLogin(cmd, "wechat", "wechat_login", token);
    }

    public Result googleLogin(int cmd, String token, String extra) {
        return thirdLogin(cmd, "google", "google_login", token);
    }

    public Result lineLogin(int cmd, String token, String extra) {
        // loginType is "Line_login" as written; of the loginType strings, only "google_login" is
        // compared anywhere here.
        return thirdLogin(cmd, "line", "Line_login", token);
    }

    /**
     * Sign-in with {"account", "password" (its MD5), "save"}: "save" 1 keeps the account in the
     * history without its password; 0 or no "save" (a saved sign-in replayed, an account switch)
     * keeps the password too.
     */
    public Result login(int cmd, String json, int mode) {
        String account;
        String password;
        boolean keepPassword;
        try {
            // A null json becomes "", which JSONObject rejects with JSONException, so it ends in
            // the 10004 failure below like any unreadable text.
            JSONObject given = new JSONObject(json == null ? "" : json);
            // Only the account is trimmed: " a " signs in as "a", while the password is sent
            // exactly as given.
            account = given.optString("account").trim();
            password = given.optString("password");
            // save 1 gives keepPassword false, so the history gets "" as the password; any other
            // value, or no "save", keeps it.
            keepPassword = given.optInt("save", 0) != 1;
        } catch (JSONException e) {
            account = "";
            password = "";
            keepPassword = false;
        }
        // An empty account or password never reaches the cloud; it fails at once with 10004 under
        // the caller's cmd.
        if (account.isEmpty() || password.isEmpty()) {
            return failed(Result.getFastResult(10004, cmd), mode);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("account", account).put("password", password);
        } catch (JSONException e) {
            return failed(Result.getFastResult(10004, cmd), mode);
        }
        Result answer = http.commonRequest(null, body.toString(), HttpAPI.actionLogin, cmd, 2, false);
        if (answer.getExecResult() != 0) {
            return failed(answer, mode);
        }
        return signedIn(answer, account, keepPassword ? password : "", ACCOUNT_LOGIN, mode);
    }

    /**
     * The signed-in account's info, as the UserInfo of cmd; on success it is also kept as data
     * "userInfo".
     */
    public UserInfo requestUserInfo(int cmd) {
        Result answer = http.commonRequest(null, "", HttpAPI.actionGetUserInfo, cmd, 2, false);
        if (answer.getExecResult() != 0) {
            // On failure the UserInfo carries the error code and the raw answer, and nothing is
            // stored under "userInfo".
            return new UserInfo(cmd, answer.getExecResult(), answer.getObj());
        }
        // A missing "data" is parsed as an empty object rather than passed on as null.
        JSONObject data = ((JSONObject) answer.getObj()).optJSONObject("data");
        UserInfo info = UserInfo.parse(cmd, data == null ? new JSONObject() : data);
        BitdogInterface.getInstance().putData("userInfo", info);
        return info;
    }

    /**
     * Gives a new password to the account's entry in the login history, if a password is kept
     * there (after a change or a reset).
     */
    public static void updateKeptPassword(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        try {
            List<LoginRecord> records = DBAction.getInstance().queryLoginRecords();
            for (LoginRecord record : records) {
                // Entries kept without a password (a save 1 sign-in, or a third-party one) stay
                // without one, so a change never adds a password the user chose not to keep.
                if (account.equals(record.getAccount()) && !TextUtils.isEmpty(record.getPassword())) {
                    record.setPassword(password);
                    // The record read back has a time above 0, so saveLoginRecord keeps that time
                    // instead of stamping now.
                    DBAction.getInstance().saveLoginRecord(record);
                }
            }
        } catch (RuntimeException e) {
            // no database yet: there is no history to update
        }
    }

    private Result thirdLogin(int cmd, String type, String loginType, String token) {
        if (TextUtils.isEmpty(token)) {
            // Third-party sign-ins always report in mode 1, so every outcome, including an empty
            // token, is posted on EventBus.
            return failed(Result.getFastResult(10004, cmd), 1);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("type", type).put("token", token);
        } catch (JSONException e) {
            return failed(Result.getFastResult(10004, cmd), 1);
        }
        Result answer = http.commonRequest(null, body.toString(), HttpAPI.actionThirdLogin, cmd, 2, false);
        if (answer.getExecResult() != 0) {
            return failed(answer, 1);
        }
        JSONObject data = ((JSONObject) answer.getObj()).optJSONObject("data");
        // The account name comes from the answer's data, or "" when there is none; these sign-ins
        // never keep a password.
        return signedIn(answer, data == null ? "" : data.optString("account"), "", loginType, 1);
    }

    private Result signedIn(Result answer, String account, String keptPassword, String loginType, int mode) {
        // Shared state changes first. ACCOUNT and isGoogleLogin (false for every loginType but
        // "google_login") are overwritten even if the UserInfo request below then fails.
        WorkContext.ACCOUNT = account;
        WorkContext.isGoogleLogin = "google_login".equals(loginType);
        LoginHandle.getInstance().updateStatus(LoginHandle.WEB_LOGIN_OK);
        JSONObject data = ((JSONObject) answer.getObj()).optJSONObject("data");
        // Only started here: its outcome arrives later through LoginHandle's status, not through
        // this method's return.
        openIotSession(data == null ? "" : data.optString("auth_code"));
        // Fetched under 2005 whatever cmd the sign-in used; if it fails, the history entry is
        // still written from the error UserInfo's getters.
        UserInfo info = requestUserInfo(USER_INFO_CMD);

        LoginRecord record = new LoginRecord();
        record.setAccount(account);
        record.setPassword(keptPassword);
        record.setLoginType(loginType);
        record.setUserId(info.getUserId());
        record.setIconUrl(info.getUserIconPath());
        record.setUserName(!TextUtils.isEmpty(info.getSubName()) ? info.getSubName() : info.getRealName());
        record.setTime(System.currentTimeMillis());
        try {
            DBAction.getInstance().saveLoginRecord(record);
        } catch (RuntimeException e) {
            // The sign-in stands without its history entry (no database yet).
        }

        // The sign-in Result is posted before the UserInfo, in the order the login screens wait
        // for them; other modes get only the returned answer.
        if (mode == 1) {
            EventBus.getDefault().post(answer);
            EventBus.getDefault().post(info);
        }
        try {
            JSONObject platform = new JSONObject().put("user_name", account).put("local_ip", "").put("need_return", 0);
            // The outcome of exec is not read: this method returns the cloud's answer whatever the
            // platform sign-in does.
            BitdogInterface.getInstance().exec(PLATFORM_LOGIN_CMD, platform.toString(), 1);
        } catch (JSONException e) {
            // not reached: the values are plain
        }
        return answer;
    }

    /**
     * The IoT session follows the cloud sign-in: the cloud's answer carries the account's
     * authorization code for the IoT platform, which LoginHandle keeps (a change of country signs
     * in again with it) and which opens the IoT session (AL_LOGIN_OK, or AL_LOGIN_ERR when it is
     * refused). The log out (2027) ends it.
     */
    private static void openIotSession(String authCode) {
        // The code is stored before authCodeLogin starts, so it is kept even when the IoT sign-in
        // is refused.
        LoginHandle.getInstance().setAliCode(authCode);
        LoginBusiness.authCodeLogin(authCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                LoginHandle.getInstance().updateStatus(LoginHandle.AL_LOGIN_OK);
                // The user id is saved only once the IoT session is open; a refused session leaves
                // "login_user_id" as it was.
                WorkContext.saveUserId();
            }

            @Override
            public void onLoginFailed(int code, String message) {
                LoginHandle.getInstance().updateStatus(LoginHandle.AL_LOGIN_ERR);
            }
        });
    }

    private static Result failed(Result result, int mode) {
        // Every failure, in any mode, sets WEB_LOGIN_ERR; only mode 1 also posts the Result.
        LoginHandle.getInstance().updateStatus(LoginHandle.WEB_LOGIN_ERR);
        if (mode == 1) {
            EventBus.getDefault().post(result);
        }
        return result;
    }
}
