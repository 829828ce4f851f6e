/*
 * Starts a local CloudServer, points StringCache at it, clears cookies and registers Work and
 * WebDeviceDetailWork, then signs up and logs in one account. It also places two devices in the
 * server state: one owned by that account and one by another account. Tests record alarms through
 * EventApi and read them back with 3001, which returns an AlarmDeviceList, and with 3002, which
 * returns the events of a day. They delete events with 3008 and ask 3006 for plans, covering both
 * the own camera and the refusals for the foreign recorder. Most answers come straight back from
 * exec as a Result, but 3008 is also read from the default EventBus, which onResult feeds into a
 * queue that posted() drains.
 */
package com.fenlenia.lsplat.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.apptools.MD5Util;
import com.fenlenia.lsplat.work.api.HttpAPI;
import com.fenlenia.lsplat.work.db.SQLiteHelper;
import com.fenlenia.lsplat.work.mode.AlarmDeviceInfo;
import com.fenlenia.lsplat.work.mode.CouldTypeBean;
import com.fenlenia.lsplat.work.mode.OrderItem;
import com.fenlenia.lsplat.work.mode.event.AlarmDeviceList;
import com.fenlenia.lsplat.work.mode.event.EventMsgEvent;
import com.fenlenia.lsplat.work.mode.event.OrderItemEvent;
import com.fenlenia.lsplat.work.net.HttpRequest;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cloudserver.AccountApi;
import cloudserver.CloudServer;
import cloudserver.EventApi;
import cloudserver.OrderApi;

/** Alarm events and cloud storage plans and orders, through the bus against the cloud server replacement. */
@RunWith(RobolectricTestRunner.class)
public class WebDeviceDetailWorkTest {
    private static final String ACCOUNT = "eve@example.org";
    private static final String PASSWORD = "events-Pass1";
    /**
     * Device ids act both as keys in the server state and as device_id in requests.
     */
    private static final String MY_CAMERA = "1000000000001";
    private static final String OTHER_RECORDER = "1000000000002";
    private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 0x10, 'J', 'F', 'I', 'F', 0};

    /**
     * Results taken from the EventBus by onResult, waiting for posted(cmd).
     */
    private final BlockingQueue<Result> posted = new LinkedBlockingQueue<>();
    private CloudServer server;

    /**
     * Called by EventBus for each posted Result, but only between register in setUp and unregister
     * in tearDown.
     */
    @Subscribe
    public void onResult(Result result) {
        posted.add(result);
    }

    @Before
    public void setUp() throws Exception {
        server = new CloudServer();
        int port = server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        StringCache.getInstance().init(app);
        StringCache.getInstance().addCache(HttpHelper.CLOUD_SERVER_KEY, "http://127.0.0.1:" + port);
        // Cookies are cleared so the session the tests use comes only from this setUp's login.
        HttpHelper.getInstance().clearCookie();
        BitdogInterface.getInstance().registeredWorker(Work.class);
        BitdogInterface.getInstance().registeredWorker(WebDeviceDetailWork.class);
        BitdogInterface.getInstance().init(app, new SQLiteHelper(app));
        EventBus.getDefault().register(this);

        // The account signs up and in; a camera is bound to it, a recorder to someone else.
        call(HttpAPI.actionSendRegisterCode, new JSONObject().put("username", ACCOUNT));
        // The registration code is read back from the server, so actionSendRegisterCode has to run
        // first to create it.
        call(HttpAPI.actionRegister, new JSONObject().put("username", ACCOUNT)
                .put("password", MD5Util.getMD5Encoding(PASSWORD)).put("code", AccountApi.of(server).registerCode(ACCOUNT)));
        String login = new JSONObject().put("account", ACCOUNT).put("password", MD5Util.getMD5Encoding(PASSWORD))
                .put("local_ip", "").put("save", 0).toString();
        // 2003 logs in with the same MD5 of the password that was registered; anything other than
        // 0 stops the setup.
        assertEquals(0, BitdogInterface.getInstance().exec(2003, login, 2).getExecResult());
        // Devices are written straight into the server state after login, and the owner field
        // decides which account a device belongs to.
        server.state.devices.put(MY_CAMERA, new JSONObject().put("device_id", MY_CAMERA).put("owner", ACCOUNT)
                .put("device_name", "Door"));
        server.state.devices.put(OTHER_RECORDER, new JSONObject().put("device_id", OTHER_RECORDER)
                .put("owner", "someone@example.org").put("device_name", "Shop"));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Test
    public void recordedEventIsListedAndDeleted() throws Exception {
        // The returned event id is what the 3008 delete below sends in am_ids.
        long eventId = EventApi.of(server).recordAlarm(MY_CAMERA, "1", JPEG);

        AlarmDeviceList devices = (AlarmDeviceList) BitdogInterface.getInstance().exec(3001, "", 2).getObj();
        assertEquals(0, devices.getResultCode());
        assertEquals(1, devices.getAlarmDeviceLists().size());
        AlarmDeviceInfo device = devices.getAlarmDeviceLists().get(0);
        assertEquals(MY_CAMERA, device.getDevice_id());
        assertEquals("Door", device.getDevice_name());
        assertTrue(device.getPic().contains("/alarm/alarm-picture"));

        // getLast_time gives seconds as a string; events() turns it into the start of that local
        // day.
        List<?> events = events(MY_CAMERA, device.getLast_time()).getEventMsgs();
        assertEquals(1, events.size());

        String delete = new JSONObject().put("am_ids", new JSONArray().put(String.valueOf(eventId)))
                .put("null_data", "0").toString();
        // Unlike the other calls, 3008 is run with 1 as the last argument, and its answer is
        // checked twice: in exec's Result and in the Result posted on the EventBus.
        assertEquals(0, BitdogInterface.getInstance().exec(3008, delete, 1).getExecResult());
        assertEquals(0, posted(3008).getExecResult());

        // Reading the same day again after the delete must give an empty list.
        assertTrue(events(MY_CAMERA, device.getLast_time()).getEventMsgs().isEmpty());
    }

    @Test
    public void deviceOfAnotherAccountIsRefused() throws Exception {
        EventApi.of(server).recordAlarm(OTHER_RECORDER, "1", JPEG);
        // Seconds since the epoch, the unit events() parses.
        String now = String.valueOf(System.currentTimeMillis() / 1000L);

        EventMsgEvent events = events(OTHER_RECORDER, now);
        // The server's refusal code comes through as the result code, with an empty event list
        // rather than null.
        assertEquals(EventApi.NOT_YOUR_DEVICE, events.getResultCode());
        assertTrue(events.getEventMsgs().isEmpty());
        AlarmDeviceList devices = (AlarmDeviceList) BitdogInterface.getInstance().exec(3001, "", 2).getObj();
        // The foreign recorder has an alarm but still does not appear in the 3001 list.
        assertTrue(devices.getAlarmDeviceLists().isEmpty());

        OrderItemEvent plans = plans(OTHER_RECORDER);
        assertEquals(OrderApi.NOT_YOUR_DEVICE, plans.getResultCode());
        assertFalse(plans.getErrMsg().isEmpty());
    }

    @Test
    public void plansOfAChannelAndAnOrderThatStaysUnpaid() throws Exception {
        OrderItemEvent plans = plans(MY_CAMERA);
        assertEquals(0, plans.getResultCode());
        // Time "0" and active "0" are expected while no plan has been bought for the camera.
        assertEquals("0", plans.getmTimeInfo());
        assertEquals("0", plans.getmIsActive());
        assertEquals(2, plans.getOrderItems().size());
        // The two items are told apart by type, so the one typed "1" is found in whichever order
        // the server returns them.
        OrderItem stream = plans.getOrderItems().get(0).getType().equals("1") ? plans.getOrderItems().get(0) : plans.getOrderItems().get(1);
        assertEquals(stream.getCouldTypeCNYList().size(), stream.getCouldTypeUSDList().size());
        CouldTypeBean plan = stream.getCouldTypeCNYList().get(0);
        assertEquals("CNY", plan.getCurrency());
        assertEquals("0", plan.getCanBeGift());

        // The WeChat order (3011) and its check (PayActivity; 2088 for IoT), sent as their carriers
        // send them: WebLoginOrPayWork, PayActivity and IotWork are left out of the build for now.
        // No payment can be made, so the order stays unpaid.
        Result made = call(HttpAPI.actionPayCloudStorageOrderByWeChat, new JSONObject().put("pfe_id", plan.getPfeId())
                .put("device_id", MY_CAMERA).put("channel", "1"));
        assertEquals(0, made.getExecResult());
        // The data field of the reply is itself a JSON string, so it is parsed a second time to
        // reach order_id.
        String orderId = new JSONObject(((JSONObject) made.getObj()).optString("data")).getString("order_id");

        Result checked = call(HttpAPI.actionCheckWeChatOrder, new JSONObject().put("order_id", orderId)
                .put("device_id", MY_CAMERA).put("channel", 1));
        // An unpaid order makes the check return ORDER_NOT_PAID as its result code, with a String
        // as its object.
        assertEquals(OrderApi.ORDER_NOT_PAID, checked.getExecResult());
        assertTrue(checked.getObj() instanceof String);
        assertEquals("UNPAID", OrderApi.of(server).order(orderId).getString("status"));
        assertEquals("0", plans(MY_CAMERA).getmTimeInfo());
    }

    /** The next Result posted for cmd. */
    private Result posted(int cmd) throws InterruptedException {
        // Each poll waits up to 20 s; Results for other commands are discarded, and a poll that
        // times out returns null, which ends the loop and leads to the AssertionError.
        for (Result result; (result = posted.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (result.getCmd() == cmd) {
                return result;
            }
        }
        throw new AssertionError("no answer for " + cmd);
    }

    /** 3002 from the newest event of the local day that holds the given time (s). */
    private static EventMsgEvent events(String deviceId, String seconds) {
        Calendar day = Calendar.getInstance();
        // Calendar.getInstance uses the default time zone, so the midnight set below is local: for
        // example, seconds 1700000000 become that local day's 00:00:00.000, sent again as seconds
        // in timeStamp.
        day.setTimeInMillis(Long.parseLong(seconds) * 1000L);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        String json = String.format("{\"device_id\":\"%s\",\"timeStamp\":\"%s\",\"am_id\":\"%s\"}", deviceId,
                day.getTimeInMillis() / 1000L, "0");
        return (EventMsgEvent) BitdogInterface.getInstance().exec(3002, json, 2).getObj();
    }

    private static OrderItemEvent plans(String deviceId) throws Exception {
        String json = new JSONObject().put("device_id", deviceId).put("channel", "1").toString();
        return (OrderItemEvent) BitdogInterface.getInstance().exec(3006, json, 2).getObj();
    }

    private static Result call(String url, JSONObject body) {
        // Posts the body straight to an HttpAPI url without a worker command number; on success
        // the Result's object is the server reply as a JSONObject, and on a refusal it is a
        // String.
        return new HttpRequest().commonRequest(null, body.toString(), url, 0, 2, false);
    }
}
