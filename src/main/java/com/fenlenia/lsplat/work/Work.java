/*
 * Runs numbered account commands, each given a JSON text and a delivery mode, and answers each
 * with a Result. worked parses the text once and sends each command one of three ways: to the
 * account helper, to the local sign-in database, or as a JSON body through the shared HttpRequest
 * to the cloud. Each branch reshapes the cloud's answer where needed and hands it to deliver. In
 * mode 1 the Result, or an event object in its place, is also posted on the default EventBus, so
 * callers can read the return value or listen for the post. A JSONException or RuntimeException
 * inside any branch becomes a BAD_PARAMS Result carrying the exception's message.
 */
package com.fenlenia.lsplat.work;

import android.text.TextUtils;
import android.util.Base64;

import com.common.apptools.MD5Util;
import com.fenlenia.lsplat.core.interf.ErrorCode;
import com.fenlenia.lsplat.work.action.AccountAction;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.api.HttpAPI;
import com.fenlenia.lsplat.work.mode.LoginAccountInfo;
import com.fenlenia.lsplat.work.mode.LoginRecord;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.mode.event.LoginAccountInfoEvent;
import com.fenlenia.lsplat.work.mode.event.LoginHistoryEvent;
import com.fenlenia.lsplat.work.net.HttpRequest;
import com.pellarel.lsapc.lsacore.interf.LSCoreInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The account commands: sign-in (2003, 2069), the account's info and profile (2005, 2024-2026,
 * 2029), the password reset by e-mail code (2022, 2023), the phone's login history (2028, 2063,
 * 2068), cloud sign-out (2070), feedback (2050), the platform server's address (2062), the
 * agreement pages (2072) and the line switch (3017).
 *
 * PushWork (2006-2009) and ThirdPayWork (2098, 2099) extend this class and return super.worked for
 * their commands: the motion-push switch kept by the cloud and the push registration come from
 * here, the payments' outcome is posted by ThirdPayWork itself. isMyCmd takes only this class's own
 * commands, since Work is registered first.
 *
 * Switch answers (2006, 2008, 3017): 0 means on, SWITCH_OFF off; other codes are failures.
 */
public class Work implements LSCoreInterface.Worker {
    /** The answer of a switch command when the switch is off (no failure). */
    public static final int SWITCH_OFF = 10030;
    /** The history of sign-ins could not be read (no database). */
    public static final int NO_HISTORY = 10001;
    /**
     * The answer code for missing or unreadable input, and for any exception caught in worked.
     */
    private static final int BAD_PARAMS = 10004;
    /**
     * Only these pass isMyCmd; worked also has branches for the push and payment commands, which
     * reach it when subclasses call super.worked.
     */
    private static final int[] COMMANDS = {2003, 2005, 2022, 2023, 2024, 2025, 2026, 2028, 2029, 2050, 2062, 2063,
            2068, 2069, 2070, 2072, 3017};

    /**
     * One helper and one HTTP client per Work instance, shared by every command it runs.
     */
    private final AccountAction accountAction = new AccountAction();
    private final HttpRequest http = new HttpRequest();

    /**
     * Nothing to prepare, since both fields are built with the instance.
     */
    @Override
    public void init() {
    }

    @Override
    public boolean isMyCmd(int cmd) {
        // A linear scan of the seventeen entries; a duplicate number would match the same way.
        for (int own : COMMANDS) {
            if (own == cmd) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Result worked(int cmd, String json, int mode) {
        // parse never returns null, so every branch reads optional keys without checks; a text
        // that is not an object, such as the bare user id of 2007, yields an empty object.
        JSONObject given = parse(json);
        try {
            switch (cmd) {
                case 2003:
                case 2069:
                    // The raw text and mode go to login unchanged, and its Result is returned
                    // without passing through deliver here.
                    return accountAction.login(cmd, json, mode);
                case 2005:
                    // userInfo posts the UserInfo object itself in mode 1, not the Result.
                    return userInfo(cmd, mode);
                case 2022:
                    // The user name is trimmed before it is sent; a missing one goes as an empty
                    // string.
                    return deliver(request(HttpAPI.actionSendResetCode, cmd,
                            new JSONObject().put("username", given.optString("username").trim())), mode);
                case 2023:
                    return resetPassword(cmd, given, mode);
                case 2024:
                    return deliver(request(HttpAPI.actionSetNickName, cmd,
                            new JSONObject().put("nick_name", given.optString("nick_name"))), mode);
                case 2025:
                    return deliver(request(HttpAPI.actionSetRealName, cmd,
                            new JSONObject().put("real_name", given.optString("real_name"))), mode);
                case 2026:
                    return changePassword(cmd, given, mode);
                case 2028:
                    return loginHistory(cmd, mode);
                case 2029:
                    return uploadAvatar(cmd, given, mode);
                case 2050:
                    return feedback(cmd, given, mode);
                case 2062:
                    return platformServer(cmd, mode);
                case 2063:
                    // The record is removed from the local database only, with no cloud request;
                    // the answer is 0 unless the delete throws, which yields BAD_PARAMS.
                    DBAction.getInstance().deleteLoginRecord(given.optString("account"));
                    return deliver(Result.getFastResult(0, cmd), mode);
                case 2068:
                    return loginAccounts(cmd, mode);
                case 2070:
                    return deliver(request(HttpAPI.actionLogout, cmd, new JSONObject()), mode);
                case 2072:
                    return agreementUrl(cmd, given, mode);
                case 3017:
                    // Missing keys default to false and 0; the answer's data.switch is then turned
                    // into 0 or SWITCH_OFF.
                    return deliver(switchAnswer(request(HttpAPI.actionSetLineSwitch, cmd, new JSONObject()
                            .put("switch", given.optBoolean("switch")).put("platform", given.optInt("platform"))),
                            "switch"), mode);
                case 2006:
                    // This reads the switch; for example, data {"open":false} gives SWITCH_OFF.
                    return deliver(switchAnswer(request(HttpAPI.actionGetPushSwitch, cmd, new JSONObject()), "open"), mode);
                case 2007:
                    return registerPush(cmd, json, mode);
                case 2008:
                    // Sets the switch on; the answer reports the state the cloud now holds.
                    return deliver(switchAnswer(request(HttpAPI.actionSetPushSwitch, cmd,
                            new JSONObject().put("open", true)), "open"), mode);
                case 2009:
                    // record_status 1 is a sign-out: the phone stops its push, the account's
                    // switch on the cloud stays as it is (and the session is already gone).
                    if (given.optInt("record_status", 0) == 1) {
                        return deliver(Result.getFastResult(0, cmd), mode);
                    }
                    // This answer skips switchAnswer, so 0 here only means the request succeeded.
                    return deliver(request(HttpAPI.actionSetPushSwitch, cmd, new JSONObject().put("open", false)), mode);
                case 2098:
                case 2099:
                    // The payment was started by ThirdPayWork, which posts its outcome.
                    return Result.getFastResult(0, cmd);
                default:
                    return deliver(Result.getFastResult(ErrorCode.NOT_SUPPORT, cmd), mode);
            }
        } catch (JSONException | RuntimeException e) {
            // String.valueOf turns a null message into the text "null" instead of failing.
            return deliver(Result.getFastResult(BAD_PARAMS, cmd).setObj(String.valueOf(e.getMessage())), mode);
        }
    }

    /**
     * Takes the code from info.getExecResultCode; in mode 1 the UserInfo is posted instead of the
     * Result, so listeners for Result get nothing from 2005.
     */
    private Result userInfo(int cmd, int mode) {
        UserInfo info = accountAction.requestUserInfo(cmd);
        if (mode == 1) {
            EventBus.getDefault().post(info);
        }
        return Result.getFastResult(info.getExecResultCode(), cmd).setObj(info);
    }

    /** {"user_name", "password" (as typed), "code"}: the cloud keeps the password's MD5. */
    private Result resetPassword(int cmd, JSONObject given, int mode) throws JSONException {
        String account = given.optString("user_name").trim();
        String password = given.optString("password");
        if (password.isEmpty()) {
            // An empty password sends no request at all.
            return deliver(Result.getFastResult(BAD_PARAMS, cmd), mode);
        }
        // The same hash is sent to the cloud and, on success, kept locally.
        String md5 = MD5Util.getMD5Encoding(password);
        Result result = request(HttpAPI.actionResetPassword, cmd, new JSONObject().put("user_name", account)
                .put("password", md5).put("code", given.optString("code").trim()));
        // A failed reset leaves the kept password as it was.
        if (result.getExecResult() == 0) {
            AccountAction.updateKeptPassword(account, md5);
        }
        return deliver(result, mode);
    }

    /** {"old_pwd", "new_pwd"} as typed: the cloud compares and keeps their MD5. */
    private Result changePassword(int cmd, JSONObject given, int mode) throws JSONException {
        String old = given.optString("old_pwd");
        String now = given.optString("new_pwd");
        // Both fields must be non-empty; otherwise no request is made.
        if (old.isEmpty() || now.isEmpty()) {
            return deliver(Result.getFastResult(BAD_PARAMS, cmd), mode);
        }
        String md5 = MD5Util.getMD5Encoding(now);
        Result result = request(HttpAPI.actionChangePassword, cmd, new JSONObject()
                .put("old_pwd", MD5Util.getMD5Encoding(old)).put("new_pwd", md5));
        if (result.getExecResult() == 0) {
            // The new hash is kept under WorkContext.ACCOUNT, not a name from the command.
            AccountAction.updateKeptPassword(WorkContext.ACCOUNT, md5);
        }
        return deliver(result, mode);
    }

    /** The history, newest first, posted sticky (LoadingActivity may register after it). */
    private Result loginHistory(int cmd, int mode) {
        int code = 0;
        List<LoginRecord> records;
        try {
            records = DBAction.getInstance().queryLoginRecords();
        } catch (RuntimeException e) {
            code = NO_HISTORY;
            records = Collections.emptyList();
        }
        LoginHistoryEvent event = new LoginHistoryEvent(code, records);
        if (mode == 1) {
            // Being sticky, the last event reaches a subscriber that registers after the post.
            EventBus.getDefault().postSticky(event);
        }
        return Result.getFastResult(code, cmd).setObj(event);
    }

    /**
     * Wraps the same records as LoginAccountInfo and posts them non-sticky; on a failure the list
     * keeps whatever was added before it, and error holds the message.
     */
    private Result loginAccounts(int cmd, int mode) {
        List<LoginAccountInfo> infos = new ArrayList<>();
        int code = 0;
        String error = "";
        try {
            for (LoginRecord record : DBAction.getInstance().queryLoginRecords()) {
                infos.add(new LoginAccountInfo(record));
            }
        } catch (RuntimeException e) {
            code = NO_HISTORY;
            error = String.valueOf(e.getMessage());
        }
        LoginAccountInfoEvent event = new LoginAccountInfoEvent(cmd, code, error, infos);
        if (mode == 1) {
            EventBus.getDefault().post(event);
        }
        return Result.getFastResult(code, cmd).setObj(event);
    }

    /** Sends the picture at "file_path"; obj is the cloud's answer, whose "data" is its URL. */
    private Result uploadAvatar(int cmd, JSONObject given, int mode) throws JSONException {
        // A missing file_path gives new File(""), which is not a file, so read returns null and
        // the answer is BAD_PARAMS.
        File file = new File(given.optString("file_path"));
        byte[] image = read(file);
        // An empty file is refused the same way as an unreadable one.
        if (image == null || image.length == 0) {
            return deliver(Result.getFastResult(BAD_PARAMS, cmd).setObj("cannot read " + file), mode);
        }
        // NO_WRAP keeps the Base64 on one line inside the JSON string; for example, 3 bytes become
        // 4 characters.
        return deliver(request(HttpAPI.actionUploadAvatar, cmd, new JSONObject().put("file_name", file.getName())
                .put("image", Base64.encodeToString(image, Base64.NO_WRAP))), mode);
    }

    /** {"message", "email", "phone", "pic" (a picture's path, or none)}. */
    private Result feedback(int cmd, JSONObject given, int mode) throws JSONException {
        JSONObject body = new JSONObject().put("message", given.optString("message"))
                .put("email", given.optString("email").trim()).put("phone", given.optString("phone"));
        String pic = given.optString("pic");
        // The picture is optional; an unreadable or empty one is dropped and the feedback goes
        // without the pic fields.
        byte[] image = TextUtils.isEmpty(pic) ? null : read(new File(pic));
        if (image != null && image.length > 0) {
            body.put("pic", Base64.encodeToString(image, Base64.NO_WRAP)).put("pic_name", new File(pic).getName());
        }
        return deliver(request(HttpAPI.actionSendFeedback, cmd, body), mode);
    }

    /** obj: {"user_server_ip", "user_server_port", "tcp_user_server_port"}. */
    private Result platformServer(int cmd, int mode) throws JSONException {
        Result result = request(HttpAPI.actionGetPlatformServer, cmd, new JSONObject());
        if (result.getExecResult() == 0) {
            // On success obj becomes the answer's "data" object, or an empty object when there is
            // none; a failure keeps the answer as it came.
            JSONObject data = ((JSONObject) result.getObj()).optJSONObject("data");
            result.setObj(data == null ? new JSONObject() : data);
        }
        return deliver(result, mode);
    }

    /** obj: the URL of the page (a String). */
    private Result agreementUrl(int cmd, JSONObject given, int mode) throws JSONException {
        Result result = request(HttpAPI.actionGetAgreementUrl, cmd,
                new JSONObject().put("agree_type", given.optInt("agree_type")));
        if (result.getExecResult() == 0) {
            // obj becomes the "data" text, or an empty string when the key is absent.
            result.setObj(((JSONObject) result.getObj()).optString("data"));
        }
        return deliver(result, mode);
    }

    /** The text is the user id whose pushes this phone takes. */
    private Result registerPush(int cmd, String userId, int mode) throws JSONException {
        // The whole command text is taken as the user id, so a null or empty text sends nothing.
        if (TextUtils.isEmpty(userId)) {
            return deliver(Result.getFastResult(BAD_PARAMS, cmd), mode);
        }
        return deliver(request(HttpAPI.actionRegisterPush, cmd,
                new JSONObject().put("user_id", userId.trim()).put("platform", "fcm")), mode);
    }

    /** A switch's answer: 0 when data[key] is true, SWITCH_OFF when false; failures as they are. */
    private static Result switchAnswer(Result result, String key) {
        // Failure codes pass through unchanged, so a failed request is never reported as the
        // switch being off.
        if (result.getExecResult() != 0) {
            return result;
        }
        JSONObject data = ((JSONObject) result.getObj()).optJSONObject("data");
        // For example, key "open" with data {"open":true} gives 0, while {"open":false} or no data
        // at all gives 10030.
        return result.setExecResult(data != null && data.optBoolean(key) ? 0 : SWITCH_OFF);
    }

    private Result request(String url, int cmd, JSONObject body) {
        // Every cloud command goes through here with the same fixed arguments; only the body text,
        // address and command number vary.
        return http.commonRequest(null, body.toString(), url, cmd, 2, false);
    }

    private static Result deliver(Result result, int mode) {
        // Any mode other than 1 only returns the Result.
        if (mode == 1) {
            EventBus.getDefault().post(result);
        }
        return result;
    }

    private static JSONObject parse(String json) {
        try {
            // A text that does not start with "{" after trimming, such as "abc", yields an empty
            // object without a parse attempt, and a malformed object also yields an empty one.
            return json == null || !json.trim().startsWith("{") ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The file's bytes, or null when it can't be read. */
    static byte[] read(File file) {
        // Directories and missing paths give null, so callers treat them like read failures.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end and at least one byte before it with this non-empty
            // buffer, so the test on n > 0 ends the loop exactly at the end of the file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A failure partway through drops the bytes read so far and gives null.
            return null;
        }
    }
}
