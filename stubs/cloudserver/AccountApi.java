/*
 * Part of the replacement for the maker's cloud API (see CloudServer): the accounts. Register with
 * an e-mail code, password and third-party sign-in (also the second bus's web login), the account's profile (names, picture,
 * password, reset by e-mail code), feedback, the motion-push and line switches, the agreement
 * pages, the platform server's address and the app's release.
 *
 * Passwords are kept as the app sends them (their MD5). No e-mail is sent here: the codes are kept
 * and tests read them through resetCode / registerCode.
 */
package cloudserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountApi {
    public static final int WRONG_PASSWORD = 101;
    public static final int NO_SUCH_ACCOUNT = 102;
    public static final int ACCOUNT_TAKEN = 103;
    public static final int WRONG_CODE = 104;
    public static final int WRONG_OLD_PASSWORD = 105;
    public static final int BAD_EMAIL = 106;
    public static final int BAD_IMAGE = 107;
    public static final int NO_SUCH_PAGE = 108;
    public static final int OTHER_USER = 109;
    public static final int NO_SUCH_FILE = 110;

    /** The platform server's ports when devices.json names none. */
    public static final int PLATFORM_PORT = 6001;
    public static final int PLATFORM_TCP_PORT = 6002;

    private static final String PREFIX = "/bitvision";
    private static final String[] THIRD_PARTIES = {"wechat", "google", "line"};
    private static final String[] PAGE_TITLES = {"Cloud storage terms of service", "Privacy policy", "User agreement"};
    private static final Map<CloudServer, AccountApi> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    private final CloudState state;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextId = new AtomicInteger(10000001);
    /** E-mail codes sent, by account: for a password reset, and for a new account. */
    private final Map<String, String> resetCodes = new ConcurrentHashMap<>();
    private final Map<String, String> registerCodes = new ConcurrentHashMap<>();
    /** Accounts of third-party sign-ins, by "type:token". */
    private final Map<String, String> thirdAccounts = new ConcurrentHashMap<>();
    /** Uploaded pictures by id; their content types beside. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    /** Push registrations by account: the user id whose messages the phone takes. */
    private final Map<String, JSONObject> pushRegistrations = new ConcurrentHashMap<>();
    private final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<JSONObject>());
    private volatile JSONObject release = new JSONObject();

    private AccountApi(CloudState state) {
        this.state = state;
    }

    static void register(CloudServer server) {
        final AccountApi api = new AccountApi(server.state);
        INSTANCES.put(server, api);
        server.on(PREFIX + "/user/send-register-code", api::sendRegisterCode);
        server.on(PREFIX + "/user/register", api::register);
        server.on(PREFIX + "/user/login", api::login);
        server.on(PREFIX + "/user/third-login", api::thirdLogin);
        server.on("/origin/account/login", api::originLogin);
        server.on(PREFIX + "/user/logout", api::logout);
        server.on(PREFIX + "/user/get-user-info", api::userInfo);
        server.on(PREFIX + "/user/set-nick-name", call -> api.setName(call, "nick_name"));
        server.on(PREFIX + "/user/set-real-name", call -> api.setName(call, "real_name"));
        server.on(PREFIX + "/user/change-password", api::changePassword);
        server.on(PREFIX + "/user/send-reset-code", api::sendResetCode);
        server.on(PREFIX + "/user/reset-password", api::resetPassword);
        server.on(PREFIX + "/user/upload-avatar", api::uploadAvatar);
        server.on(PREFIX + "/user/avatar-file", api::avatarFile);
        server.on(PREFIX + "/user/send-feedback", api::sendFeedback);
        server.on(PREFIX + "/user/set-line-switch", api::setLineSwitch);
        server.on(PREFIX + "/user/get-agreement-url", api::agreementUrl);
        server.on(PREFIX + "/user/agreement-page", api::agreementPage);
        server.on(PREFIX + "/user/get-platform-server", api::platformServer);
        // the same answer for the player module's start (BtvInit)
        server.on("/common/account/getUserServerIP", api::platformServer);
        server.on(PREFIX + "/user/get-app-version", api::appVersion);
        server.on(PREFIX + "/push/get-push-switch", api::pushSwitch);
        server.on(PREFIX + "/push/set-push-switch", api::setPushSwitch);
        server.on(PREFIX + "/push/register-push", api::registerPush);
    }

    /** The accounts part of a running server. */
    public static AccountApi of(CloudServer server) {
        return INSTANCES.get(server);
    }

    /** The last password-reset code e-mailed to this account, or null. */
    public String resetCode(String account) {
        return resetCodes.get(account);
    }

    /** The last code e-mailed to this address for a new account, or null. */
    public String registerCode(String address) {
        return registerCodes.get(address);
    }

    /** The feedback received, oldest first. */
    public List<JSONObject> feedback() {
        synchronized (feedback) {
            return new ArrayList<>(feedback);
        }
    }

    /** Puts out a release of the app, which get-app-version answers from now on. */
    public void publishRelease(int versionCode, String versionName, String updateLog, boolean mustUpdate,
                               int announcementVersion, String announcement) throws JSONException {
        release = new JSONObject().put("version_code", versionCode).put("version_name", versionName)
                .put("update_log", updateLog).put("update_strategy", mustUpdate ? "1" : "0")
                .put("announcement_version", announcementVersion).put("announcement_content", announcement);
    }

    // ---- sign-up and sign-in -----------------------------------------------------------------

    private JSONObject sendRegisterCode(CloudServer.Call call) throws JSONException {
        String address = call.need("username");
        if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return call.fail(BAD_EMAIL, "not an e-mail address");
        }
        if (state.accounts.containsKey(address)) {
            return call.fail(ACCOUNT_TAKEN, "this account is already registered");
        }
        registerCodes.put(address, newCode());
        return call.ok(null);
    }

    private JSONObject register(CloudServer.Call call) throws JSONException {
        String address = call.need("username");
        String password = call.need("password");
        String code = call.need("code");
        if (state.accounts.containsKey(address)) {
            return call.fail(ACCOUNT_TAKEN, "this account is already registered");
        }
        if (!code.equals(registerCodes.get(address))) {
            return call.fail(WRONG_CODE, "wrong verification code");
        }
        JSONObject account = newAccount(String.valueOf(nextId.getAndIncrement()), address, address, password);
        if (state.accounts.putIfAbsent(address, account) != null) {
            return call.fail(ACCOUNT_TAKEN, "this account is already registered");
        }
        registerCodes.remove(address);
        return call.ok(new JSONObject().put("user_id", account.getString("user_id")).put("account", address));
    }

    private JSONObject login(CloudServer.Call call) throws JSONException {
        return login(call, call.need("account"), call.need("password"));
    }

    /** The second bus's web login (20001): its fields come inside "param". */
    private JSONObject originLogin(CloudServer.Call call) throws JSONException {
        JSONObject param = call.params.optJSONObject("param");
        if (param == null || param.optString("user_name").isEmpty() || param.optString("password").isEmpty()) {
            return call.fail(CloudServer.BAD_REQUEST, "bad request: missing user_name or password");
        }
        return login(call, param.getString("user_name"), param.getString("password"));
    }

    private JSONObject login(CloudServer.Call call, String name, String password) throws JSONException {
        JSONObject account = state.accounts.get(name);
        if (account == null) {
            return call.fail(NO_SUCH_ACCOUNT, "no such account");
        }
        synchronized (account) {
            if (!password.equals(account.optString("password"))) {
                return call.fail(WRONG_PASSWORD, "wrong password");
            }
        }
        call.signIn(name);
        return call.ok(new JSONObject().put("user_id", account.getString("user_id")).put("account", name)
                .put("auth_code", authCode(account)));
    }

    /**
     * The code that signs the account in to the IoT platform (LoginBusiness.authCodeLogin), given
     * with each sign-in: one per account, made at its first sign-in, so the account keeps its IoT
     * identity and devices.
     */
    private String authCode(JSONObject account) throws JSONException {
        synchronized (account) {
            if (account.optString("auth_code").isEmpty()) {
                account.put("auth_code", new java.math.BigInteger(128, random).toString(36));
            }
            return account.getString("auth_code");
        }
    }

    /** A token of a third party signs in to the one account it stands for, made on first use. */
    private JSONObject thirdLogin(CloudServer.Call call) throws JSONException {
        String type = call.need("type");
        String token = call.need("token");
        boolean known = false;
        for (String party : THIRD_PARTIES) {
            known |= party.equals(type);
        }
        if (!known) {
            return call.fail(CloudServer.BAD_REQUEST, "unknown sign-in type " + type);
        }
        boolean created = false;
        String name;
        synchronized (thirdAccounts) {
            name = thirdAccounts.get(type + ":" + token);
            if (name == null) {
                String userId = String.valueOf(nextId.getAndIncrement());
                name = type + "_" + userId;
                JSONObject account = newAccount(userId, name, "", "").put("third_party", type);
                state.accounts.put(name, account);
                thirdAccounts.put(type + ":" + token, name);
                created = true;
            }
        }
        call.signIn(name);
        return call.ok(new JSONObject().put("user_id", state.accounts.get(name).getString("user_id"))
                .put("account", name).put("created", created).put("auth_code", authCode(state.accounts.get(name))));
    }

    private JSONObject logout(CloudServer.Call call) throws JSONException {
        call.signOut();
        return call.ok(null);
    }

    // ---- the account's profile ---------------------------------------------------------------

    private JSONObject userInfo(CloudServer.Call call) throws JSONException {
        JSONObject account = signedIn(call);
        if (account == null) {
            return notSignedIn(call);
        }
        synchronized (account) {
            JSONObject info = new JSONObject();
            for (String key : new String[]{"user_id", "account", "email", "nick_name", "real_name", "avatar_url"}) {
                info.put(key, account.optString(key));
            }
            return call.ok(info);
        }
    }

    private JSONObject setName(CloudServer.Call call, String key) throws JSONException {
        JSONObject account = signedIn(call);
        if (account == null) {
            return notSignedIn(call);
        }
        String name = call.need(key);
        synchronized (account) {
            account.put(key, name);
        }
        return call.ok(new JSONObject().put(key, name));
    }

    private JSONObject changePassword(CloudServer.Call call) throws JSONException {
        JSONObject account = signedIn(call);
        if (account == null) {
            return notSignedIn(call);
        }
        String old = call.need("old_pwd");
        String now = call.need("new_pwd");
        synchronized (account) {
            if (!old.equals(account.optString("password"))) {
                return call.fail(WRONG_OLD_PASSWORD, "the old password is wrong");
            }
            account.put("password", now);
        }
        return call.ok(null);
    }

    private JSONObject sendResetCode(CloudServer.Call call) throws JSONException {
        String name = call.need("username");
        if (!state.accounts.containsKey(name)) {
            return call.fail(NO_SUCH_ACCOUNT, "no such account");
        }
        resetCodes.put(name, newCode());
        return call.ok(null);
    }

    private JSONObject resetPassword(CloudServer.Call call) throws JSONException {
        String name = call.need("user_name");
        String password = call.need("password");
        String code = call.need("code");
        JSONObject account = state.accounts.get(name);
        if (account == null) {
            return call.fail(NO_SUCH_ACCOUNT, "no such account");
        }
        if (!resetCodes.remove(name, code)) {
            return call.fail(WRONG_CODE, "wrong verification code");
        }
        synchronized (account) {
            account.put("password", password);
        }
        return call.ok(null);
    }

    /** Keeps the picture (base64 in "image") and answers the URL it is served at. */
    private JSONObject uploadAvatar(CloudServer.Call call) throws JSONException {
        JSONObject account = signedIn(call);
        if (account == null) {
            return notSignedIn(call);
        }
        byte[] image = decode(call.need("image"));
        if (image == null || image.length == 0) {
            return call.fail(BAD_IMAGE, "the picture could not be read");
        }
        String id = Integer.toHexString(nextId.getAndIncrement()) + Long.toHexString(random.nextLong());
        files.put(id, image);
        fileTypes.put(id, call.params.optString("file_name").toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        String url = call.address() + PREFIX + "/user/avatar-file?id=" + id;
        synchronized (account) {
            account.put("avatar_url", url);
        }
        return call.ok(url);
    }

    private JSONObject avatarFile(CloudServer.Call call) throws JSONException {
        String id = call.need("id");
        byte[] image = files.get(id);
        if (image == null) {
            return call.fail(NO_SUCH_FILE, "no such file");
        }
        return call.raw(fileTypes.get(id), image);
    }

    private JSONObject sendFeedback(CloudServer.Call call) throws JSONException {
        String message = call.need("message");
        String email = call.need("email");
        JSONObject entry = new JSONObject().put("message", message).put("email", email)
                .put("phone", call.params.optString("phone")).put("time", System.currentTimeMillis());
        String account = call.account();
        entry.put("account", account == null ? "" : account);
        String pic = call.params.optString("pic");
        if (!pic.isEmpty()) {
            byte[] image = decode(pic);
            if (image == null) {
                return call.fail(BAD_IMAGE, "the picture could not be read");
            }
            entry.put("pic_name", call.params.optString("pic_name")).put("pic_size", image.length);
        }
        int id;
        synchronized (feedback) {
            id = feedback.size() + 1;
            feedback.add(entry.put("id", id));
        }
        return call.ok(new JSONObject().put("id", id));
    }

    // ---- switches ----------------------------------------------------------------------------

    private JSONObject setLineSwitch(CloudServer.Call call) throws JSONException {
        JSONObject account = signedIn(call);
        if (account == null) {
            return notSignedIn(call);
        }
        if (!call.params.has("switch")) {
            return call.fail(CloudServer.BAD_REQUEST, "missing switch");
        }
        boolean on = call.params.getBoolean("switch");
        synchronized (account) {
            account.put("line_on", on).put("line_platform", call.params.optInt("platform"));
        }
        return call.ok(new JSONObject().put("switch", on));
    }

    /** Whether motion alarms are pushed to this account's phones (on for a new account). */
    private JSONObject pushSwitch(CloudServer.Call call) throws JSONException {
        JSONObject account = signedIn(call);
        if (account == null) {
            return notSignedIn(call);
        }
        synchronized (account) {
            return call.ok(new JSONObject().put("open", account.optBoolean("push_on", true)));
        }
    }

    private JSONObject setPushSwitch(CloudServer.Call call) throws JSONException {
        JSONObject account = signedIn(call);
        if (account == null) {
            return notSignedIn(call);
        }
        if (!call.params.has("open")) {
            return call.fail(CloudServer.BAD_REQUEST, "missing open");
        }
        boolean open = call.params.getBoolean("open");
        synchronized (account) {
            account.put("push_on", open);
        }
        return call.ok(new JSONObject().put("open", open));
    }

    /** The phone takes the pushes of this user id (its own account's only). */
    private JSONObject registerPush(CloudServer.Call call) throws JSONException {
        JSONObject account = signedIn(call);
        if (account == null) {
            return notSignedIn(call);
        }
        String userId = call.need("user_id");
        if (!userId.equals(account.optString("user_id"))) {
            return call.fail(OTHER_USER, "this user id belongs to another account");
        }
        pushRegistrations.put(account.getString("account"), new JSONObject().put("user_id", userId)
                .put("platform", call.params.optString("platform")).put("time", System.currentTimeMillis()));
        return call.ok(new JSONObject().put("user_id", userId));
    }

    // ---- pages, addresses, release -----------------------------------------------------------

    private JSONObject agreementUrl(CloudServer.Call call) throws JSONException {
        int type = call.params.optInt("agree_type", -1);
        if (type < 0 || type >= PAGE_TITLES.length) {
            return call.fail(NO_SUCH_PAGE, "no such agreement");
        }
        return call.ok(call.address() + PREFIX + "/user/agreement-page?agree_type=" + type);
    }

    private JSONObject agreementPage(CloudServer.Call call) {
        int type = call.params.optInt("agree_type", -1);
        if (type < 0 || type >= PAGE_TITLES.length) {
            return call.fail(NO_SUCH_PAGE, "no such agreement");
        }
        String title = PAGE_TITLES[type];
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head>\n<body><h1>" + title + "</h1>\n"
                + "<p>This page stands in for the service's " + title.toLowerCase() + ".</p>\n"
                + "<p>Accounts, devices and settings are kept by this test server in memory only.</p>\n"
                + "</body></html>\n";
        return call.raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The platform server the player SDK signs in to: the simulated platform's address, when
     * devices.json (the native SDK stand-in's data) names one under "platform", else this machine.
     */
    private JSONObject platformServer(CloudServer.Call call) throws JSONException {
        JSONObject platform = null;
        try (InputStream in = AccountApi.class.getResourceAsStream("/com/xc/p2pVideo/devices.json")) {
            if (in != null) {
                platform = new JSONObject(read(in)).optJSONObject("platform");
            }
        } catch (IOException e) {
            platform = null;
        }
        String ip = platform == null ? "" : platform.optString("ip");
        return call.ok(new JSONObject().put("user_server_ip", ip.isEmpty() ? "127.0.0.1" : ip)
                .put("user_server_port", platform == null ? PLATFORM_PORT : platform.optInt("port", PLATFORM_PORT))
                .put("tcp_user_server_port", platform == null ? PLATFORM_TCP_PORT : platform.optInt("tcp_port", PLATFORM_TCP_PORT)));
    }

    /** The newest release of the app put out (publishRelease); version 0 while there is none. */
    private JSONObject appVersion(CloudServer.Call call) throws JSONException {
        JSONObject now = release;
        return call.ok(new JSONObject().put("version_code", now.optInt("version_code"))
                .put("version_name", now.optString("version_name")).put("update_log", now.optString("update_log"))
                .put("update_strategy", now.optString("update_strategy", "0"))
                .put("announcement_version", now.optInt("announcement_version"))
                .put("announcement_content", now.optString("announcement_content")));
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static JSONObject newAccount(String userId, String name, String email, String password) throws JSONException {
        return new JSONObject().put("account", name).put("email", email).put("password", password)
                .put("user_id", userId).put("nick_name", "").put("real_name", "")
                .put("avatar_url", "").put("created", System.currentTimeMillis());
    }

    private JSONObject signedIn(CloudServer.Call call) {
        String name = call.account();
        return name == null ? null : state.accounts.get(name);
    }

    private static JSONObject notSignedIn(CloudServer.Call call) {
        return call.fail(CloudServer.NOT_LOGGED_IN, "not signed in");
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
