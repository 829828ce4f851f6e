/*
 * Shows a paged list of push messages for one day picked on a month timeline, and lets the user
 * open a message (marking it read) or delete all of them. Picking a date works out that day's
 * window in seconds and calls loadMessageData, which posts a query, appends the parsed MessageBean
 * page to the list on the UI thread, then asks each message's device for the picture of its event
 * id. Pull-down refresh reloads page one of the current window; pull-up asks for the next page
 * while haveMoreData holds. The messages list, loadpageNum, haveMoreData and the search window are
 * shared by the timeline, the refresh listeners and the network callbacks.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.message.part.DatePickerTimeline;
import com.aliyun.iot.ilop.herospeed.message.part.MonthView;
import com.aliyun.iot.ilop.herospeed.page.adapter.MessageAdapter;
import com.aliyun.iot.ilop.herospeed.page.base.BaseFragment;
import com.aliyun.iot.ilop.herospeed.page.bean.MessageBean;
import com.aliyun.iot.ilop.herospeed.page.bean.MessageDetailPic;
import com.common.appview.pop.TipPop;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.minovel.bitpark.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment {
    private static final String TAG = "MessageFragment";
    /**
     * Number of records asked for in each query page.
     */
    private static final int PAGESIZE = 20;
    public static final String MESSAGE_MESSAGE = "MESSAGE";
    private static final String MESSAGE_NOTICE = "NOTICE";
    private LinearLayout defaultLin;
    private AppCompatImageView deleteAll;
    private ListView messageListView;
    /**
     * The adapter keeps this same list, so changes to it show after notifyDataSetChanged; the
     * field is replaced only if it is null.
     */
    private List<MessageBean> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private Calendar calendar;
    private DatePickerTimeline timeline;
    private TipPop mTipPop;

    /**
     * Next page number to request: a fresh load resets it to 1 and each successful response adds
     * one.
     */
    private int loadpageNum = 0;
    /**
     * Set to false once the server reports no records or returns no data array; pull-up then stops
     * without a request.
     */
    private boolean haveMoreData = true;

    /**
     * Window bounds in seconds, not milliseconds; both stay 0 until a date is picked.
     */
    private long startSearchTIme = 0;
    private long endSearchTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //是否显示缺省or列表
    private void showDefaultOrList(boolean isshowDefault) {
        // Posted to the UI thread because it is called from network callbacks.
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isshowDefault) {
                    defaultLin.setVisibility(View.VISIBLE);
                    messageListView.setVisibility(View.GONE);
                } else {
                    defaultLin.setVisibility(View.GONE);
                    messageListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initView(View view) {
        defaultLin = (LinearLayout) view.findViewById(R.id.nomessage_default);
        messageListView = (ListView) view.findViewById(R.id.messagesList);
        timeline = (DatePickerTimeline) view.findViewById(R.id.timeline);
        // Must run after the timeline is found and after the calendar field is set, since the
        // visible range is built from it.
        initDataPicker();
        deleteAll = (AppCompatImageView) view.findViewById(R.id.deleteall);
        // Needs messageListView found first, as the adapter is attached to it here.
        initMessageAdapter();//refresh listview

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.message_video_refreshLayout);

        deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipPop();
            }
        });
        setRefreshString();
        // Runs after refreshLayout is found; the listeners are attached to it.
        setPullRefresher();

    }

    private void initMessageAdapter() {
        // The adapter is given the fragment's own messages list, not a copy, so later adds and
        // clears reach it.
        adapter = new MessageAdapter(getActivity(), messages);
        messageListView.setAdapter(adapter);
        //需要网络请求 判断是否以阅读 true 其他：false
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Fire-and-forget server update; the local read flag is set right after without
                // waiting for the reply.
                updateMessage(messages.get(i));//do update network state
                // Set before the bean goes into the Intent, so the detail screen gets it already
                // marked read.
                messages.get(i).setIsRead(1);
                adapter.updateChangedItemBean(i, messages.get(i));
                refreshView(false);

                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                // MessageBean is passed through a Serializable cast, so the detail screen gets a
                // serialized copy, and changes there do not reach this list.
                intent.putExtra("selectMessage", (Serializable) messages.get(i));
                startActivity(intent);
            }
        });
    }

    private void showTipPop(){
        // A new popup is built on each tap; confirm closes it, shows the progress dialog and
        // starts the delete, while cancel only closes it.
        mTipPop = (TipPop) new TipPop(getActivity()).createPopup();
        mTipPop.setContentText(getString(R.string.hs_setting_clear_message))
                .sureTextOnClickListener(view -> {
                    mTipPop.dismiss();
                    showProgressDialog();
                    deleteAllMessage();
                }).cancelTextOnClickListener(view -> {
                    mTipPop.dismiss();
                });
        mTipPop.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.message_fragment_layout;
    }

    @Override
    public void initView() {
        // Has to be assigned before initView(rootView), because initDataPicker reads it to set the
        // visible range and the selected day.
        calendar = Calendar.getInstance();
        initView(rootView);
    }

    private void setRefreshString() {
        // These are static fields, so the texts are shared by every ClassicsHeader and
        // ClassicsFooter, not just this fragment's.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.pull_down_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.refreshing);
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.release_to_refresh);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.refresh_complete);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.refresh_failed);
        ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.last_update);

        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.pull_up_load);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.realse_load);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getString(R.string.refreshing);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.load_complete);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.load_failed);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.load_all);
    }

    //设置上拉下拉监听器
    private void setPullRefresher() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // loadMessageData with isLoadMore false clears the list and sets the page to 1
                // again; a new adapter is also bound to the same list.
                messages.clear();
                loadpageNum = 0;
                initMessageAdapter();
                loadMessageData(startSearchTIme, endSearchTime, loadpageNum, MESSAGE_MESSAGE, false);//刷新
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Page number comes from loadpageNum, which the last successful response moved on;
                // after page 1 it is 2, so the next pull-up asks for records 21 to 40.
                if (haveMoreData) {
                    synchronized (getActivity()) {
                        loadMessageData(startSearchTIme, endSearchTime, loadpageNum, MESSAGE_MESSAGE, true);
                    }
                } else {
                    // With nothing left to fetch, only the footer spinner is stopped.
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    private void updateMessage(MessageBean messageBean) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", messageBean.getId());
        paramsMap.put("type", messageBean.getType());
        paramsMap.put("isRead", 1);
        Map<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("requestDTO", paramsMap);
        // Reply body is returned unused and failures are ignored, so the local read flag can
        // differ from the server's.
        IOTHttpUtil.getInstance().postMapAsyn("/message/center/record/modify", "1.0.6", requestDTO, new NetCall() {
            @Override
            public String success(String body) {
                return body;
            }

            @Override
            public void failed(String error) {
            }
        });
    }

    private void clearAllMessage() {
        AlertDialog.Builder builder2 = null;
        // Confirmation built as a holo light AlertDialog: cancel does nothing, and confirm calls
        // deleteAllMessage with no progress dialog.
        builder2 = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder2.setTitle(R.string.hs_setting_clear_message);
        builder2.setNegativeButton(R.string.ipc_cancle, null);
        builder2.setPositiveButton(R.string.hs_setting_sll_clear, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteAllMessage();
                    }
                });
        builder2.create().show();
    }

    private void deleteAllMessage() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("type", "MESSAGE");
        paramsMap.put("minId", 30);//todo get the min

        Map<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("requestDTO", paramsMap);
        // Uses the same requestDTO wrapper as the other calls to the message center.
        IOTHttpUtil.getInstance().postMapAsyn("/message/center/record/delete", "1.0.6", requestDTO, new NetCall() {
            @Override
            public String success(String body) {
                Log.d(TAG, "response data " + body);
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Passing true switches to the empty placeholder; the messages list itself
                        // is not cleared here.
                        refreshView(true);

                    }
                });
                return body;
            }

            @Override
            public void failed(String error) {
                dismissProgressDialog();
            }
        });

    }

    private void initDataPicker() {
        timeline.setDateLabelAdapter(new MonthView.DateLabelAdapter() {
            @Override
            public CharSequence getLabel(Calendar calendar, int index) {
                // Calendar months start at 0, so index 0 is shown as 1; the year keeps only its
                // remainder after 2000.
                String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
                String year = Integer.toString(calendar.get(Calendar.YEAR) % 2000);
                return month + "/" + year;
            }
        });

        timeline.setOnDateSelectedListener(new DatePickerTimeline.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day, int index) {
                Log.d(TAG, "onDateSelected year is " + year + " mounth is " + month + " day is " + day);
                // A fresh Calendar is used so the fragment's calendar field, which fixed the
                // visible range, stays unchanged.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                // Dividing by 1000 drops the milliseconds left over from getInstance, and the
                // query multiplies by 1000 again, so the window runs from 00:00:00.000 to
                // 23:59:59.000 local time.
                startSearchTIme = calendar.getTimeInMillis() / 1000;
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                endSearchTime = calendar.getTimeInMillis() / 1000;
                // isLoadMore is false, so whatever loadpageNum holds, the request is for page 1
                // and the list starts empty.
                loadMessageData(startSearchTIme, endSearchTime, loadpageNum, MESSAGE_MESSAGE, false);
                Log.d(TAG, "onDateSelected mills startSearchTIme is " + startSearchTIme + " endSearchTime is " + endSearchTime);
            }
        });
        // Dates can be picked from the same day one year back up to today, and today starts
        // selected.
        timeline.setFirstVisibleDate(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timeline.setLastVisibleDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timeline.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void loadMessageData(long start, long end, int loadpageNum, String type, boolean isLoadMore) {
        // Dismissed again in the success, failure and parse-error paths.
        showProgressDialog();
        if (!isLoadMore) {
            if (messages == null) {
                messages = new ArrayList<>();
            } else {
                messages.clear();
            }
            // Both the parameter and the field are reset, so the request below sends pageNo 1 and
            // the field agrees with it.
            loadpageNum = 1;
            this.loadpageNum = 1;
            haveMoreData = true;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("pageNo", loadpageNum);
        paramsMap.put("pageSize", PAGESIZE);
        paramsMap.put("type", type);
        paramsMap.put("startCreateTime", start * 1000);
        paramsMap.put("endCreateTime", end * 1000);
        Map<String, Object> requestDTO = new HashMap<>();
        requestDTO.put("requestDTO", paramsMap);
        // Times go out in milliseconds, e.g. a start of 1000 seconds is sent as 1000000.
        IOTHttpUtil.getInstance().postMapAsynForFirstData("/message/center/push/record/query", "1.0.1", requestDTO, new NetCall() {
            @Override
            public String success(String body) {
                dismissProgressDialog();
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                Log.d(TAG, "response data is " + body);
                JSONObject object;
                try {
                    object = new JSONObject(body);
                    // A total of zero ends paging and shows the empty placeholder instead of the
                    // list.
                    if (object.getInt("total") == 0) {
                        showToast(getResources().getString(R.string.my_message_no_message));
                        haveMoreData = false;
                        showDefaultOrList(true);
                        return body;
                    }
                    // A reply with a total but no data array means earlier pages already held
                    // everything; the list stays visible and paging stops.
                    if (!object.has("data")) {
                        showToast(getResources().getString(R.string.my_message_read_over));
                        haveMoreData = false;
                        showDefaultOrList(false);
                        return body;
                    }
                    org.json.JSONArray dataArray = object.getJSONArray("data");
                    // The org.json array is turned back into text so fastjson can map each element
                    // to a MessageBean.
                    List<MessageBean> currMessages = JSON.parseArray(dataArray.toString(), MessageBean.class);
                    Log.d(TAG, "currMessages size is " + currMessages.size());
                    // The list is changed only on the UI thread, where the adapter reads it; the
                    // picture lookups start from there too.
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messages.addAll(currMessages);
                            getMessagePicDetail(messages.size(),currMessages);
                            refreshView(false);
                        }
                    });
                    // Runs on the callback thread right after the UI task is posted, so the next
                    // pull-up asks for the page after this one.
                    MessageFragment.this.loadpageNum++;
                } catch (JSONException e) {
                    dismissProgressDialog();
                    showToast(getResources().getString(R.string.my_message_read_error));
                    e.printStackTrace();
                }
                return body;
            }

            @Override
            public void failed(String error) {
                Log.d(TAG, "onFailure");
                dismissProgressDialog();
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                showToast(getResources().getString(R.string.my_message_read_error));
            }
        });
    }

    private void getMessagePicDetail(int messagesSize,List<MessageBean> currMessages){
        // An empty page starts no picture requests.
        if(currMessages.size() < 1)
            return;
        List<String> list = new ArrayList<>();
        int start = messagesSize - currMessages.size();
        for(int i = 0;i<currMessages.size();i++){
            // Effectively final copy of the index, so each async callback writes to its own
            // message.
            int k = i;
            list.removeAll(list);
            // Event id comes from the message's extParam JSON, parsed as MessageBean.extParam;
            // each request holds just this one id.
            list.add(JSON.parseObject(currMessages.get(i).getExtData().getExtParam(), MessageBean.extParam.class).getEventId());
            // One picture request per message on the page, sent to the device named by the
            // message's iotId.
            IPCManager.getInstance().getDevice(currMessages.get(i).getIotId()).getDevPictureFileByEventId(list, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, Exception e) {

                    Log.d(TAG, "onFailure .........");
                }

                @Override
                public void onResponse(IoTRequest request, IoTResponse response) {
                    List<MessageDetailPic> messageDetailPics = new ArrayList<>();
                    Log.d(TAG, "getRecordPlan2Dev     code:"+response.getCode()+"      data:["+response.getData()+"]      id:"+response.getId());
                    Object data = response.getData();
                    // No data or an empty pictureList leaves the message without a picture.
                    if (data == null) {
                        return;
                    }
                    try {
                        messageDetailPics = JSONArray.parseArray(((JSONObject) data).getString("pictureList"), MessageDetailPic.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }if(messageDetailPics.size() < 1)
                        return;
                    // Only the first picture is kept; the bean is the same object held in
                    // messages, so the list shows it after the refresh.
                    currMessages.get(k).setMessageDetailPic(messageDetailPics.get(0));
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(false);
                        }
                    });
                }
            }, "2.1.0");
        }
    }

    private void refreshView(boolean needDefault) {
        // Passing true shows the placeholder and hides the list; false does the reverse.
        showDefaultOrList(needDefault);
        adapter.notifyDataSetChanged();
    }

    private void showToast(String toast) {
        // Posted to the UI thread because the callers include network callbacks.
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
