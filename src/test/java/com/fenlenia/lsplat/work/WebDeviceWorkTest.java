/*
 * Starts a local CloudServer, points StringCache at it, clears cookies, registers WebDeviceWork
 * with BitdogInterface and empties its data. It then seeds two accounts that share one password.
 * Each test signs in through HttpAPI.actionLogin, sends device commands with exec and reads the
 * account's device groups with 2014 through refresh. Signing in as the other account changes whose
 * view every later command sees, so the order of the calls decides what is checked. Players
 * subscribes on the EventBus to show that a rename reaches a device list held outside the worker.
 */
package com.fenlenia.lsplat.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenlenia.lsplat.work.api.HttpAPI;
import com.fenlenia.lsplat.work.db.SQLiteHelper;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Group;
import com.fenlenia.lsplat.work.mode.Member;
import com.fenlenia.lsplat.work.mode.event.MemberList;
import com.fenlenia.lsplat.work.mode.event.UpdateRAMDataEvent;
import com.fenlenia.lsplat.work.net.HttpRequest;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cloudserver.CloudServer;

/** The device commands of WebDeviceWork, through the bus against the cloud server replacement. */
@RunWith(RobolectricTestRunner.class)
public class WebDeviceWorkTest {
    private static final String OWNER = "owner@example.org";
    private static final String FRIEND = "friend@example.org";
    /**
     * Stored as it stands in both server accounts and sent unchanged by signIn.
     */
    private static final String PASSWORD = "0c9669ec677a29edba9daea8a68227df";

    private CloudServer server;

    /** Holds devices as a player's list does, and takes the device updates as PlayerManager does. */
    public static class Players {
        final List<EqupInfo> devices = new CopyOnWriteArrayList<>();

        @Subscribe
        public void deviceParamsChanged(UpdateRAMDataEvent event) {
            // changeEqupInfo applies the event to the matching entry of devices; the test reads
            // the first entry right after the rename returns.
            UpdateRAMDataEvent.changeEqupInfo(devices, event);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new CloudServer();
        int port = server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        StringCache.getInstance().init(app);
        StringCache.getInstance().addCache(HttpHelper.CLOUD_SERVER_KEY, "http://127.0.0.1:" + port);
        HttpHelper.getInstance().clearCookie();
        BitdogInterface.getInstance().registeredWorker(WebDeviceWork.class);
        BitdogInterface.getInstance().init(app, new SQLiteHelper(app));
        // clearData runs after init, so every test starts from emptied BitdogInterface data.
        BitdogInterface.getInstance().clearData();
        // User ids are handed out in array order: OWNER gets 20000001 and FRIEND gets 20000002.
        int id = 20000001;
        for (String name : new String[]{OWNER, FRIEND}) {
            server.state.accounts.put(name, new JSONObject().put("account", name).put("email", name)
                    .put("password", PASSWORD).put("user_id", String.valueOf(id++)).put("nick_name", ""));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bindListRenameAndShare() throws Exception {
        signIn(OWNER);
        // 2034 binds a device with its local user and password; verify is empty because this id
        // needs no code, unlike 1000000000003 below.
        assertEquals(0, exec(2034, new JSONObject().put("device_id", "1000000000001").put("local_user", "admin")
                .put("local_pwd", "door1234").put("verify", "")).getExecResult());

        EqupInfo bound = device(refresh(), "1000000000001");
        assertNotNull(bound);
        // The name comes from the server's record for this id, since the bind request sent no
        // name.
        assertEquals("Sim IPC Door", bound.getDeviceName());
        assertEquals("admin", bound.getLocalUser());
        assertEquals("door1234", bound.getLocalPwd());
        assertTrue(bound.isOnLine());
        assertTrue(bound.isIPC());

        // A player showing the device takes the new name as soon as the rename is answered.
        Players players = new Players();
        // The list holds a clone, so the new name seen below can only have come from the
        // UpdateRAMDataEvent.
        players.devices.add(bound.clone());
        EventBus.getDefault().register(players);
        try {
            assertEquals(0, exec(2030, new JSONObject().put("device_id", "1000000000001").put("device_name", "Porch")).getExecResult());
            // Checked right after exec returns, so the update must have been delivered by the time
            // the rename is answered.
            assertEquals("Porch", players.devices.get(0).getDeviceName());
        } finally {
            EventBus.getDefault().unregister(players);
        }
        assertEquals("Porch", device(refresh(), "1000000000001").getDeviceName());

        // The QR code's token lets the friend add the device as shared, under a name of its own.
        Result token = exec(3014, new JSONObject().put("device_id", "1000000000001"));
        assertEquals(0, token.getExecResult());
        // The data object of the 3014 reply is turned into the QR text and parsed back, as a scan
        // would read it.
        String qr = ((JSONObject) token.getObj()).optJSONObject("data").toString();
        signIn(FRIEND);
        assertEquals(0, exec(2037, new JSONObject().put("token", new JSONObject(qr).getString("token"))
                .put("device_name", "Ana's door")).getExecResult());
        List<Group> friendGroups = refresh();
        // Shared devices are found under Group.SHARED_ID and keep the local password from the
        // owner's bind.
        Group shared = group(friendGroups, Group.SHARED_ID);
        assertNotNull(shared);
        assertEquals("Ana's door", shared.getDevices().get(0).getDeviceName());
        assertEquals("door1234", shared.getDevices().get(0).getLocalPwd());

        // The session switches back to the owner, since the member list is read from the owner's
        // side.
        signIn(OWNER);
        MemberList members = (MemberList) exec(2033, new JSONObject().put("device_id", "1000000000001")).getObj();
        assertEquals(0, members.getResultCode());
        assertEquals(1, members.getMembers().size());
        Member member = members.getMembers().get(0);
        assertEquals(FRIEND, member.getUserName());
        assertEquals(server.state.accounts.get(FRIEND).getString("user_id"), member.getUserId());

        // 2038 removes members by their user_ids, after which 2033 returns an empty list.
        assertEquals(0, exec(2038, new JSONObject().put("device_id", "1000000000001").put("user_ids", member.getUserId())).getExecResult());
        members = (MemberList) exec(2033, new JSONObject().put("device_id", "1000000000001")).getObj();
        assertTrue(members.getMembers().isEmpty());
    }

    @Test
    public void deviceBoundToAnotherAccountIsRefused() throws Exception {
        signIn(OWNER);
        assertEquals(0, exec(2034, new JSONObject().put("device_id", "1000000000002").put("local_user", "admin")
                .put("local_pwd", "nvr-5678").put("verify", "")).getExecResult());

        signIn(FRIEND);
        Result refused = exec(2034, new JSONObject().put("device_id", "1000000000002").put("local_user", "admin")
                .put("local_pwd", "nvr-5678").put("verify", ""));
        // Binding a device that is already bound to another account answers 202, with a String
        // message as the object, and nothing is added to the list.
        assertEquals(202, refused.getExecResult());
        assertTrue(refused.getObj() instanceof String);
        assertNull(device(refresh(), "1000000000002"));

        // Played anyway, the device is not the friend's: the player's rights check says so.
        Result right = exec(2074, new JSONObject().put("device_id", "1000000000002").put("local_user", "admin"));
        // The rights check answers 0 even when refused; the refusal shows only as data.result
        // being false.
        assertEquals(0, right.getExecResult());
        assertFalse(((JSONObject) right.getObj()).getJSONObject("data").getBoolean("result"));
    }

    @Test
    public void wrongVerifyCodeIsRefused() throws Exception {
        signIn(OWNER);
        // 2051 reports in data whether this id needs a verify code, and it is true here.
        Result needs = exec(2051, new JSONObject().put("device_id", "1000000000003"));
        assertEquals(0, needs.getExecResult());
        assertTrue(((JSONObject) needs.getObj()).optBoolean("data"));

        // bind is reused: each put replaces verify, so the two requests differ only in the code.
        JSONObject bind = new JSONObject().put("device_id", "1000000000003").put("local_user", "admin").put("local_pwd", "");
        // A wrong code answers 204 and binds nothing.
        assertEquals(204, exec(2034, bind.put("verify", "AAAAAA")).getExecResult());
        assertNull(device(refresh(), "1000000000003"));

        assertEquals(0, exec(2034, bind.put("verify", "VR3K7Q")).getExecResult());
        EqupInfo fisheye = device(refresh(), "1000000000003");
        assertNotNull(fisheye);
        assertTrue(fisheye.isVR());
    }

    private static Result exec(int cmd, JSONObject json) {
        return BitdogInterface.getInstance().exec(cmd, json.toString(), 2);
    }

    @SuppressWarnings("unchecked")
    private static List<Group> refresh() {
        // need_cache "0" is sent and the object is expected to be a List<Group>; a code other than
        // 0 fails the test here.
        Result result = BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"0\"}", 2);
        assertEquals(0, result.getExecResult());
        return (List<Group>) result.getObj();
    }

    /**
     * Returns the first group with the id, or null when there is none.
     */
    private static Group group(List<Group> groups, String id) {
        for (Group group : groups) {
            if (id.equals(group.getGroupId())) {
                return group;
            }
        }
        return null;
    }

    /**
     * Gathers the devices of all groups first, then returns the first whose equp id matches, or
     * null; a device listed in two groups is found in the earlier group.
     */
    private static EqupInfo device(List<Group> groups, String id) {
        List<EqupInfo> all = new ArrayList<>();
        for (Group group : groups) {
            all.addAll(group.getDevices());
        }
        for (EqupInfo device : all) {
            if (id.equals(device.getEqupId())) {
                return device;
            }
        }
        return null;
    }

    private static void signIn(String account) throws Exception {
        // Logs in over actionLogin with the shared password; the commands that follow run as this
        // account.
        Result login = new HttpRequest().commonRequest(null, new JSONObject().put("account", account)
                .put("password", PASSWORD).toString(), HttpAPI.actionLogin, 0, 2, false);
        assertEquals(0, login.getExecResult());
    }
}
