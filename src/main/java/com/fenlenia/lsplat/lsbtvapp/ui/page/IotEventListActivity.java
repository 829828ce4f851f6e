/*
 * Shows one day's IoT event messages for a single device, or for a group when the id is a JSON
 * array, and lets the user delete selected ones. Both fetching (command 2082) and deleting
 * (command 2084) go through the BitdogInterface singleton. Replies arrive asynchronously on the
 * EventBus subscriber. refresh resolves the id and group flag once and restarts paging. load
 * reuses the nextToken taken from the previous 2082 reply, so it depends on refresh having run
 * first.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.bitdog.ui.activity.EventGroupActivity;
import com.fenlenia.lsplat.work.mode.IEventMsg;
import com.fenlenia.lsplat.work.mode.IotEventMsgInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class IotEventListActivity extends EventGroupActivity {

    private String iotId;//物联网设备Id
    /**
     * Paging cursor: refresh resets it to 0, each successful 2082 reply replaces it from its first
     * item, and load sends it.
     */
    private int nextToken  = 0;
    /**
     * Single-device form: the id is inserted as a quoted JSON string, with 20 MESSAGE results
     * between two millisecond bounds.
     */
    private static final String request_params = "{\"nextToken\":%d,\"maxResults\":20,\"type\":\"MESSAGE\",\"iotId\":\"%s\",\"startCreateTime\":%d,\"endCreateTime\":%d}";
    /**
     * Group form: the id text is inserted unquoted, so a string such as ["a","b"] becomes the
     * iotIds array.
     */
    private static final String request_params2 = "{\"nextToken\":%d,\"maxResults\":20,\"type\":\"MESSAGE\",\"iotIds\":%s,\"startCreateTime\":%d,\"endCreateTime\":%d}";
    /**
     * -1 means not yet decided, 0 means one device and 1 means an id list; it is set once, on the
     * first refresh.
     */
    private int isNvr = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iotViewSetting();
    }

    @Override
    public void refresh(String dayTime) {
        // The id is read once and kept for every later refresh and load.
        if (iotId == null) {
            iotId = getDeviceId_2();
        }
        if (isNvr == -1) {
            isNvr = 0;
            // an id list given as a JSON array marks an NVR
            if (iotId.startsWith("[") && iotId.endsWith("]")) {
                isNvr = 1;
            }
        }
        isRefreshMode = true;
        // Start again from the first page of the chosen day.
        nextToken = 0;
        long[] time = getDayTime(dayTime);
        String params;
        if (isNvr == 1) {
            params = String.format(request_params2, nextToken, iotId, time[0], time[1]);
        } else {
            params = String.format(request_params, nextToken, iotId, time[0], time[1]);
        }
        showProgressDialog();
        // The reply is handled in iotEventMsgResult, which also closes the progress dialog.
        BitdogInterface.getInstance().exec(2082, params, 1);
    }

    @Override
    public void load(String dayTime) {
        isRefreshMode = false;
        // Unlike refresh, this does not resolve iotId or isNvr, so both must already be set by a
        // refresh.
        long[] time = getDayTime(dayTime);
        String params;
        if (isNvr == 1) {
            params = String.format(request_params2, nextToken, iotId, time[0], time[1]);
        } else {
            params = String.format(request_params, nextToken, iotId, time[0], time[1]);
        }
        showProgressDialog();
        BitdogInterface.getInstance().exec(2082, params, 1);
    }

    @Subscribe
    public void iotEventMsgResult(Result result) {
        if (result == null) {
            return;
        }
        KLog.getInstance().d("debug getResult cmd = %d", result.getCmd()).print();
        if (result.getCmd() == 2082) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                try {
                    Object obj = result.getObj();
                    // A payload that is not a list is ignored, after the dialog has already been
                    // dismissed.
                    if (obj == null || !(obj instanceof List)) {
                        return;
                    }
                    List<IotEventMsgInfo> infos = (List<IotEventMsgInfo>)obj ;
                    if (infos != null && infos.size() > 0) {
                        IotEventMsgInfo info = infos.get(0);
                        if (info != null) {
                            // The token for the next page is read only from the first item of the
                            // list.
                            nextToken = info.getNextToken();
                        }
                    }
                    // An empty list is passed on as well.
                    showData(infos);

                } catch (Exception e) {

                }
            } else {
                handleError(result.getExecResult(), 2082, result.getObj());
            }
        } else if (result.getCmd() == 2084) {
            dismissProgressDialog();
            // Only failures are handled; a successful delete just closes the dialog.
            if (result.getExecResult() != 0) {
                handleError(result.getExecResult(), 2082, result.getObj());
            }
        }
    }

    @Override
    public void delete(List<IEventMsg> selItems) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for(int i = 0 ; i < selItems.size() ; i++) {
            IEventMsg info = selItems.get(i);
            // Each selected item contributes its getIdPos value, giving a body like {"ids":[a,b]}.
            array.put(info.getIdPos());
        }
        try {
            object.put("ids",array);
        } catch (Exception e) {

        }
        showProgressDialog();
        BitdogInterface.getInstance().exec(2084,object.toString(), 1);
    }

    /**
     * dayTime is in epoch seconds, e.g. "1700000000" becomes 1700000000000 ms; an empty or
     * unparsable value falls back to now. The result holds local 00:00:00 and 23:59:59 of that
     * day. The millisecond field is never cleared, so both bounds keep the milliseconds of the
     * starting time.
     */
    private long[] getDayTime(String dayTime) {
        long[] time = new long[2];
        long current = 0;
        if (TextUtils.isEmpty(dayTime)) {
            current = System.currentTimeMillis();
        } else {
            try {
                current = Long.valueOf(dayTime) * 1000;
            } catch (Exception e) {
                current = System.currentTimeMillis();
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(current);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        time[0] = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        time[1] = calendar.getTimeInMillis();
        return time;

    }
}
