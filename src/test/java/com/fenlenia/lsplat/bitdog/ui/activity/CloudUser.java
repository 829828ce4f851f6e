/*
 * Prepares a signed-in cloud account for screen tests that start past the login screen. It puts
 * the account straight into the simulated cloud's state, then drives the app's bus with command
 * numbers. The tests call signIn before bindCamera. Every bus call goes through the same exec
 * shape.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import static org.junit.Assert.assertEquals;

import com.bn.pinview.AppDriver;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Group;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.json.JSONObject;

import java.util.List;

/** A user of the screens' tests: an account signed in through the app's bus, and its camera. */
final class CloudUser {
    static final String ACCOUNT = "ana@example.org";
    /** The MD5 of the password "a", as the app sends it. */
    static final String PASSWORD = "0c9669ec677a29edba9daea8a68227df";
    /** The simulated camera of devices.json. */
    static final String CAMERA = "1000000000001";

    private CloudUser() {
    }

    /** Makes the account on the cloud and signs in as the login screen does (2003, then 2005). */
    static void signIn(AppDriver app) throws Exception {
        // The account is stored with the same password hash that 2003 sends, so the cloud's check
        // matches.
        app.server.state.accounts.put(ACCOUNT, new JSONObject().put("account", ACCOUNT).put("email", ACCOUNT)
                .put("password", PASSWORD).put("user_id", "20000001").put("nick_name", ""));
        assertEquals(0, exec(2003, new JSONObject().put("account", ACCOUNT).put("password", PASSWORD)
                .put("local_ip", "").put("save", 0)).getExecResult());
        // The user info from 2005 is stored on the bus as userInfo, and islogin is set to the
        // string true, so screens that read these values find a signed-in user.
        Result info = BitdogInterface.getInstance().exec(2005, "", 2);
        assertEquals(0, info.getExecResult());
        BitdogInterface.getInstance().putData("userInfo", info.getObj());
        BitdogInterface.getInstance().putData("islogin", "true");
    }

    /** Binds the camera to the account (2034) and returns it as the device list holds it. */
    @SuppressWarnings("unchecked")
    static EqupInfo bindCamera() throws Exception {
        assertEquals(0, exec(2034, new JSONObject().put("device_id", CAMERA).put("local_user", "admin")
                .put("local_pwd", "door1234").put("verify", "")).getExecResult());
        // 2014 returns groups of devices; the loops return the first device in any group whose id
        // equals CAMERA.
        Result list = BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"0\"}", 2);
        for (Group group : (List<Group>) list.getObj()) {
            for (EqupInfo device : group.getDevices()) {
                if (CAMERA.equals(device.getEqupId())) {
                    return device;
                }
            }
        }
        // Reached only when no group holds the camera, so the test fails here instead of getting
        // null.
        throw new AssertionError("the camera is not in the device list");
    }

    /**
     * Sends a command with a JSON body through the bus, passing the same third argument, 2, that
     * every bus call in these tests passes.
     */
    static Result exec(int cmd, JSONObject json) {
        return BitdogInterface.getInstance().exec(cmd, json.toString(), 2);
    }
}
