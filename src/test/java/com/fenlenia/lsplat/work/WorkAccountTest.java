/*
 * Drives the account commands of Work through BitdogInterface.exec against a CloudServer started
 * anew for each test. setUp points HttpHelper at that server and sets up the bus with Work. It
 * then signs ACCOUNT up: it asks for a register code, reads the code back from the server's
 * AccountApi, and registers with the MD5 of PASSWORD. Each test signs in through command 2003 with
 * login and checks what the bus and the server answer. The call helper reaches the server directly
 * with HttpRequest, bypassing the bus.
 */
package com.fenlenia.lsplat.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.apptools.MD5Util;
import com.fenlenia.lsplat.work.api.HttpAPI;
import com.fenlenia.lsplat.work.db.SQLiteHelper;
import com.fenlenia.lsplat.work.mode.LoginRecord;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.mode.event.LoginHistoryEvent;
import com.fenlenia.lsplat.work.net.HttpRequest;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloudserver.AccountApi;
import cloudserver.CloudServer;

/** The account commands of Work, through the bus against the cloud server replacement. */
@RunWith(RobolectricTestRunner.class)
public class WorkAccountTest {
    private static final String ACCOUNT = "ana@example.org";
    private static final String PASSWORD = "first-Pass1";

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer();
        // The port that start returns goes into the cloud address below, so the requests made
        // through HttpHelper reach this server.
        int port = server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // StringCache is opened on the application before the address is cached in it.
        StringCache.getInstance().init(app);
        StringCache.getInstance().addCache(HttpHelper.CLOUD_SERVER_KEY, "http://127.0.0.1:" + port);
        // No cookie from an earlier test is sent to the new server.
        HttpHelper.getInstance().clearCookie();
        BitdogInterface.getInstance().registeredWorker(Work.class);
        BitdogInterface.getInstance().init(app, new SQLiteHelper(app));
        // clearData runs after init and empties bus data left by earlier tests, such as the
        // "userInfo" entry that loginThenUserInfo checks.
        BitdogInterface.getInstance().clearData();

        assertEquals(0, call(HttpAPI.actionSendRegisterCode, new JSONObject().put("username", ACCOUNT)).getExecResult());
        // register on the server refuses any code but the one it stored for this address, so the
        // test reads that code back from AccountApi.
        String code = AccountApi.of(server).registerCode(ACCOUNT);
        // The server stores the password in the form it is sent, here the MD5. Every later sign-in
        // must send that same MD5.
        assertEquals(0, call(HttpAPI.actionRegister, new JSONObject().put("username", ACCOUNT)
                .put("password", MD5Util.getMD5Encoding(PASSWORD)).put("code", code)).getExecResult());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginThenUserInfo() throws Exception {
        Result login = login(ACCOUNT, MD5Util.getMD5Encoding(PASSWORD));
        assertEquals(0, login.getExecResult());

        // In mode 2 the worker's answer comes back as the return value, so the profile fetched
        // after the sign-in is in getObj as a UserInfo.
        Result answer = BitdogInterface.getInstance().exec(2005, "", 2);
        assertEquals(0, answer.getExecResult());
        UserInfo info = (UserInfo) answer.getObj();
        assertEquals(2005, info.getCmd());
        assertEquals(ACCOUNT, info.getEmail());
        assertFalse(info.getUserId().isEmpty());
        // The bus keeps the very same UserInfo object under "userInfo", not a copy.
        assertSame(info, BitdogInterface.getInstance().getData("userInfo"));

        // The sign-in is kept in the history with its password ("save" 0).
        LoginHistoryEvent history = (LoginHistoryEvent) BitdogInterface.getInstance().exec(2028, "", 2).getObj();
        // The newest record is first in the list. It holds the MD5 that the sign-in sent, not the
        // plain password.
        LoginRecord newest = history.getLoginRecordList().get(0);
        assertEquals(ACCOUNT, newest.getAccount());
        assertEquals(MD5Util.getMD5Encoding(PASSWORD), newest.getPassword());
        assertEquals(info.getUserId(), newest.getUserId());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Result login = login(ACCOUNT, MD5Util.getMD5Encoding("not-the-password"));
        // The server's WRONG_PASSWORD reaches the caller unchanged as the exec result, with a
        // String as the object.
        assertEquals(AccountApi.WRONG_PASSWORD, login.getExecResult());
        assertTrue(login.getObj() instanceof String);
        // With no sign-in having succeeded, profile command 2005 is answered with 15 instead of 0.
        assertEquals(15, BitdogInterface.getInstance().exec(2005, "", 2).getExecResult());
    }

    @Test
    public void takenAccountCannotRegister() throws Exception {
        // Both the code request and register refuse a taken address before they look at any code,
        // so the made-up "000000" never matters.
        assertEquals(AccountApi.ACCOUNT_TAKEN,
                call(HttpAPI.actionSendRegisterCode, new JSONObject().put("username", ACCOUNT)).getExecResult());
        assertEquals(AccountApi.ACCOUNT_TAKEN, call(HttpAPI.actionRegister, new JSONObject().put("username", ACCOUNT)
                .put("password", MD5Util.getMD5Encoding("other-Pass2")).put("code", "000000")).getExecResult());
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        assertEquals(0, login(ACCOUNT, MD5Util.getMD5Encoding(PASSWORD)).getExecResult());
        String wrongOld = new JSONObject().put("old_pwd", "guessed-Pass").put("new_pwd", "second-Pass2").toString();
        // A wrong old password is refused with WRONG_OLD_PASSWORD, and the stored password is left
        // as it was.
        assertEquals(AccountApi.WRONG_OLD_PASSWORD, BitdogInterface.getInstance().exec(2026, wrongOld, 2).getExecResult());

        // old_pwd and new_pwd are plain here, while the server compares old_pwd with the stored
        // MD5 string. The 0 here and the later sign-in with the MD5 of "second-Pass2" therefore
        // show that command 2026 hashes both before sending.
        String change = new JSONObject().put("old_pwd", PASSWORD).put("new_pwd", "second-Pass2").toString();
        assertEquals(0, BitdogInterface.getInstance().exec(2026, change, 2).getExecResult());
        assertEquals(AccountApi.WRONG_PASSWORD, login(ACCOUNT, MD5Util.getMD5Encoding(PASSWORD)).getExecResult());
        assertEquals(0, login(ACCOUNT, MD5Util.getMD5Encoding("second-Pass2")).getExecResult());
    }

    /**
     * Signs in through command 2003 in mode 2, so the Result is the server's answer as the bus
     * passes it on. The password must already be an MD5.
     */
    private static Result login(String account, String md5) throws Exception {
        String json = new JSONObject().put("account", account).put("password", md5).put("local_ip", "")
                .put("save", 0).toString();
        return BitdogInterface.getInstance().exec(2003, json, 2);
    }

    private static Result call(String url, JSONObject body) {
        // Sends the body straight to the given cloud URL with HttpRequest, for the calls these
        // tests make without the bus.
        return new HttpRequest().commonRequest(null, body.toString(), url, 0, 2, false);
    }
}
