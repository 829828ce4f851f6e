package com.fenlenia.lsplat.own;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.iml.ResponseListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cloudserver.AccountApi;
import cloudserver.CloudServer;

/**
 * The second bus: the application's start hands the settings to the own and IoT modules
 * (SEND_INIT), and a command sent with AppCoreIml.exec goes to OwnReceiver (SEND_REQUEST), is
 * posted to the cloud server replacement, and its answer comes back (SEND_RESPONSE,
 * ResponseReceiver) to a registered ResponseListener under the answer command the sender chose.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondBusTest {
    private static final int ANSWER_CMD = 7001;

    private CloudServer server;
    private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
    private final ResponseListener listener = (cmd, code, obj) -> answers.add(new Object[]{cmd, code, obj});

    @Before
    public void setUp() throws Exception {
        server = new CloudServer();
        int port = server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        StringCache.getInstance().init(app);
        StringCache.getInstance().addCache(HttpHelper.CLOUD_SERVER_KEY, "http://127.0.0.1:" + port);
        AppCoreIml.getInstance().registerResponseListener(listener);
    }

    @After
    public void tearDown() {
        AppCoreIml.getInstance().unregisterResponseListener(listener);
        server.stop();
    }

    @Test
    public void ownRequestIsAnsweredToTheListener() throws Exception {
        // The start's SEND_INIT reached both modules: the settings' request fields are in place,
        // and the IoT SDK was set up with the settings' push ids.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("local", Own.getInstance().getHttpHeadParamMap().get("pId"));
        assertEquals("000000000000", IoTSmart.getInitConfig().getPushConfig().fcmSendId);

        String query = new JSONObject().put("url", "https://www.account-host.example/bitvision/user/get-platform-server").toString();
        AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, query, ANSWER_CMD);
        Object[] answer = await(ANSWER_CMD);
        assertEquals(0, answer[1]);
        JSONObject reply = new JSONObject((String) answer[2]);
        assertEquals(0, reply.getInt("code"));
        assertEquals(AccountApi.PLATFORM_PORT, reply.getJSONObject("data").getInt("user_server_port"));

        // A command without its parameters is refused with PARAMS_ERROR.
        AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, "");
        answer = await(OwnCmd.HTTP_REQUEST);
        assertEquals(ErrorCode.PARAMS_ERROR, answer[1]);
    }

    @Test
    public void webLoginTakesAKnownAccountAndRefusesAWrongPassword() throws Exception {
        server.state.accounts.put("ana@example.org", new JSONObject().put("user_id", "10000001").put("password", "pass-md5"));
        AppCoreIml.getInstance().exec(OwnCmd.LOGIN_WEB,
                new JSONObject().put("account", "ana@example.org").put("password", "pass-md5").toString(), ANSWER_CMD);
        JSONObject reply = new JSONObject((String) await(ANSWER_CMD)[2]);
        assertEquals(0, reply.getInt("code"));
        assertEquals("10000001", reply.getJSONObject("data").getString("user_id"));

        AppCoreIml.getInstance().exec(OwnCmd.LOGIN_WEB,
                new JSONObject().put("account", "ana@example.org").put("password", "guessed").toString(), ANSWER_CMD);
        assertEquals(AccountApi.WRONG_PASSWORD, new JSONObject((String) await(ANSWER_CMD)[2]).getInt("code"));
    }

    /**
     * Runs the main looper (where broadcasts are delivered) until an answer under the command is
     * in, for up to 10 s. Others are passed over: Robolectric hands an explicit broadcast to every
     * receiver whose filter takes its action, so a request can be answered more than once here.
     */
    private Object[] await(int cmd) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] answer = answers.poll(20, TimeUnit.MILLISECONDS);
            if (answer != null && (Integer) answer[0] == cmd) {
                return answer;
            }
        }
        throw new AssertionError("no answer to " + cmd + " on the second bus");
    }
}
