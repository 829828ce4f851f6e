/*
 * Shows one message group's entries for a single day, with pull-to-refresh, paging, day stepping
 * and multi-select deletion. The intent supplies device id, group id, a timestamp and how many
 * past days may be viewed, and onCreate turns the timestamp into the local midnight held in
 * currentTime. refresh and load both send command 3002 and set isRefreshMode. showData and
 * finishLoadData later read that flag to decide whether the reply replaces or extends datas and
 * which spinner to stop. Day buttons move cn and currentTime and then refresh, while delete sends
 * command 3008 and, on success, leaves edit mode and reloads the day.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.common.apptools.TimeUtil;
import com.common.apptools.log.KLog;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.EventGroupAdapter;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.IEventMsg;
import com.fenlenia.lsplat.work.mode.event.EventMsgEvent;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * 消息组界面
 */
public class EventGroupActivity extends BaseActivity implements View.OnClickListener, EventGroupAdapter.ChooseStatusListener {


    /**
     * Group id from the intent; refresh sends it as am_id, while load sends the last row's id in
     * its place.
     */
    private String am_id;
    /**
     * Day sent as timeStamp with every 3002 request, in seconds as a string; onCreate sets it and
     * changPlayBackDay replaces it.
     */
    private String currentTime;
    /**
     * Calendar of the shown day; getNowTime creates it and changPlayBackDay moves it one day at a
     * time.
     */
    private Calendar cn;
    private int intervalDays;//可查看的历史图像天数

    private EventGroupAdapter adapter;

    private ClassicsHeader mClassicsHeader;
    private TitleView mTitle;
    private FrameLayout mLastDate;
    private TextView mEventGroupDate;
    private FrameLayout mNextDate;
    private RecyclerViewForEmpty mEventRecycle;
    private SmartRefreshLayout refreshLayout;
    /**
     * Rows from all loaded pages; the same list object is handed to the adapter.
     */
    private List<IEventMsg> datas = new ArrayList<>();

    /**
     * True after refresh, false after a load that has a row to page from.
     */
    public boolean isRefreshMode = false;
    private boolean isCanEditorImg = false;


    private LinearLayout mImageBottomLl;

    private TextView  mSeleceAll;
    private TextView mDeleteBtn;
    private boolean isSelectAll = false;
    //显示最远可看的历史图片数
    private TextView limit_days_tv;

    /**
     * Returns the device id read from the intent; null when the extra was absent.
     */
    public String getDeviceId_2() {
        return deviceId;
    }

    private String deviceId;

    private String validTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intent data must be read first, because the timestamp parse below and initView's days
        // label both depend on it.
        getIntentData();
        setContentView(R.layout.activity_event_group);
        // Appending "000" turns seconds into milliseconds. Adding the raw zone offset, without
        // daylight saving, and taking the remainder of a day gives the local time of day, which is
        // subtracted to reach local midnight. Example at UTC+8: "86400" gives 86400000; adding
        // 28800000 gives 115200000, remainder 28800000, so currentTime is 57600. A missing or
        // non-numeric timestamp throws here and leaves currentTime null.
        try {
            //获取时间戳

            long validTime1 = Long.parseLong(validTime+ "000");
            long validTimeFinal = validTime1 + TimeZone.getDefault().getRawOffset();
            long dayFinal = validTimeFinal % (24 * 60 * 60 * 1000L);

            currentTime = String.valueOf((validTime1 - dayFinal)/1000);


        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        initView();
        setPullRefresher();
        // The dialog closes in requestGroupInfo when a 3002 reply or a null event arrives.
        showProgressDialog();


        KLog.getInstance().e("EventGroupActivity----currentTime1----- %s", currentTime).print();
        refresh(currentTime);//获取子消息组
    }

    /**
     * 接收参数
     */
    private void getIntentData() {
        //接收Intent对象
        Intent intent = getIntent();
        if(intent!=null) {
            //获取设备Id
            if(intent.hasExtra("deviceId")) {
                // The device id is read as a Serializable extra and cast to String.
                deviceId = (String)intent.getSerializableExtra("deviceId");
            }
          //获取时间
            validTime = intent.getStringExtra("timeStamp");

            //获取单个消息组Id
            am_id = intent.getStringExtra("am_id");

            //获取该图像可显示天数
            String days = intent.getStringExtra("limit_days");
            // limit_days arrives as a string and is parsed to an integer; a value of 0 makes
            // initView show the generic limit text.
            intervalDays = Integer.parseInt(days);

            KLog.getInstance().e("EventGroupActivity----intervalDays----- %s", intervalDays).print();
        }
    }

    /**
     * 下拉刷新
     */
    private void setPullRefresher() {

        mClassicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        mClassicsHeader.setTimeFormat(new SimpleDateFormat(getString(R.string.last_update), Locale.getDefault()));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Both gestures use the same day; load pages within it, starting after the last
                // row.
                refresh(currentTime);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                load(currentTime);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyUtils.setString(this);
    }

    /**
     * 获取子消息组
     * @param timeStamp
     */
    public void refresh(String timeStamp) {
        KLog.getInstance().e("EventGroupActivity----time----- %s", timeStamp).print();
        // Clearing is posted to the adapter, while isRefreshMode is set at once; the reply is
        // handled on the main thread too, after the clear, which also empties the shown list.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(adapter!=null) {
                    adapter.clear();
                }
            }
        }, 3);
        isRefreshMode = true;

        // Example payload: device "d1", time "57600" and group "g1" give
        // {"device_id":"d1","timeStamp":"57600","am_id":"g1"}. The reply arrives as an
        // EventMsgEvent in requestGroupInfo.
        BitdogInterface.getInstance().exec(3002, String.format("{\"device_id\":\"%s\",\"timeStamp\":\"%s\",\"am_id\":\"%s\"}", deviceId, timeStamp, am_id), 1);
    }


    /**
     * 加载子消息组
     * @param timeStamp
     */
    public void load(String timeStamp) {
        // With rows present, the last row's id becomes the paging cursor sent as am_id. With no
        // rows there is nothing to page from, so a full refresh runs instead, as it also does if
        // building the request throws NumberFormatException.
        if(datas.size()>0) {
            isRefreshMode = false;
            try {
                //获取最后一个子消息组
                String am_id = datas.get(datas.size() - 1).getIdPos();
                BitdogInterface.getInstance().exec(3002, String.format("{\"device_id\":\"%s\",\"timeStamp\":\"%s\",\"am_id\":\"%s\"}", deviceId, timeStamp, am_id), 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                refresh(timeStamp);
            }

        } else {
            refresh(timeStamp);
        }
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread. A null event stops whichever spinner is
     * active as failed, and only command 3002 is handled. An error reply hides the edit button
     * before handleError runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestGroupInfo(EventMsgEvent info){
        if (info==null){
            dismissProgressDialog();
            finishLoadData(1000,false);
            return;
        }
        KLog.getInstance().e("EventGroupActivity----info----- %s", info).print();
        if (info.getCmd()==3002){
            dismissProgressDialog();
            if (info.getResultCode()==0){
                showData(info.getEventMsgs());
            }else {
                finishLoadData(1000,false);
                mTitle.setRightTextVisibility(View.GONE);
                handleError(info.getResultCode(),info.getCmd(),info.getEventMsgs());
            }
        }
    }

    /**
     * 显示子消息组图像数据
     * @param list
     */
    public void showData(List<? extends IEventMsg> list) {

        // The spinner is stopped before the list checks, so it ends even when an empty page
        // returns early below.
        finishLoadData(500,true);
        if(datas==null) {
            datas = new ArrayList<>();
        }
        adapter.setChooseStatusListener(this);

        // A refresh replaces the rows; a load that returns nothing marks the end of paging and
        // leaves the rows as they are.
        if(isRefreshMode) {
            datas.clear();

        } else {//加载
            if(list.size()==0) {
                refreshLayout.finishLoadMoreWithNoMoreData();
                return;
            }
        }

        datas.addAll(list);
        KLog.getInstance().e("EventGroupActivity----datas----- %s", datas).print();

        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Both branches hand over the same list; only the edit button's visibility depends
                // on whether any rows exist.
                if(datas.size()>0) {
                    mTitle.setRightTextVisibility(View.VISIBLE);
                    adapter.setData(datas);
                } else {
                    mTitle.setRightTextVisibility(View.GONE);
                    adapter.setData(datas);
                }
                adapter.notifyDataSetChanged();
            }
        }, 3);
    }

    private void finishLoadData(int delayed, boolean success) {
        // isRefreshMode picks which indicator to close; the last argument, false, leaves the
        // no-more-data state unset.
        if(isRefreshMode) {
            refreshLayout.finishRefresh(delayed,success, false);
        } else {
            refreshLayout.finishLoadMore(delayed,success, false);
        }
    }

    public void iotViewSetting() {
        findViewById(R.id.text_num).setVisibility(View.GONE);
    }



    /**
     * 初始化控件
     */
    private void initView() {
        mTitle = findViewById(R.id.event_group_title);
        mLastDate = findViewById(R.id.last_date);
        mEventGroupDate = findViewById(R.id.event_group_date);
        mNextDate = findViewById(R.id.nextDate);
        mEventRecycle = findViewById(R.id.event_recycle);
        refreshLayout = findViewById(R.id.event_refreshLayout);

        mImageBottomLl = findViewById(R.id.image_bottom_ll);
        mSeleceAll = findViewById(R.id.selece_all);
        mDeleteBtn = findViewById(R.id.delete_btn);
        limit_days_tv = findViewById(R.id.limit_days_tv);

        //设置可查看天数提示
        if(intervalDays!=0) {
            // A limit of 0 shows the generic limit_days text instead of a day count.
            limit_days_tv.setText(String.format(getString(R.string.event_limit_days),intervalDays));
        } else {
            limit_days_tv.setText(getString(R.string.limit_days));
        }
        mTitle.setMidleText(getString(R.string.app_push_msg));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTitleRightText(R.string.edit);
        mTitle.setRightTextVisibility(View.GONE);
        // Edit mode disables refresh, load-more and both day buttons and shows the bottom bar, so
        // the rows cannot change under a selection; leaving it restores them. cancel does the same
        // reset after a delete.
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断当前状态
                if (isCanEditorImg) {//处于可编辑状态
                    mTitle.setTitleRightText(R.string.edit);
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableLoadMore(true);

                    mImageBottomLl.setVisibility(View.GONE);//隐藏下栏控制条
                    isCanEditorImg = !isCanEditorImg;
                    adapter.setCanChoose(isCanEditorImg);

                    mLastDate.setEnabled(true);
                    mNextDate.setEnabled(true);
                } else {//处于不可编辑状态
                    mTitle.setTitleRightText(R.string.cancel);
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableLoadMore(false);
                    mImageBottomLl.setVisibility(View.VISIBLE);//显示下层控制菜单条
                    isCanEditorImg = !isCanEditorImg;
                    adapter.setCanChoose(isCanEditorImg);

                    mLastDate.setEnabled(false);
                    mNextDate.setEnabled(false);
                }
            }
        });

        mEventRecycle.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        adapter = new EventGroupAdapter(this);
        mEventRecycle.setAdapter(adapter);
        mEventRecycle.setEmptyView(findViewById(R.id.no_msg_text));

        mLastDate.setOnClickListener(this);
        mNextDate.setOnClickListener(this);
        mSeleceAll.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        // Must run after onCreate has set currentTime, because getNowTime reads it.
        setTime(getNowTime());//设置当前日期


    }

    //获取当前日期
    private Calendar getNowTime() {
        // currentTime holds seconds, so it is multiplied by 1000; if it is null or not numeric,
        // the calendar falls back to now.
        cn = Calendar.getInstance();
        try {
            cn.setTime(new Date(Long.valueOf(currentTime)*1000L));
        } catch (Exception e) {
            e.printStackTrace();
            cn.setTimeInMillis(System.currentTimeMillis());
        }
        return cn;
    }

    private void setTime(Calendar cn) {
        if (cn == null) {
            return;
        }
        this.cn = cn;
        mEventGroupDate.setText(formatDate(cn.getTime()));
    }

    private static String formatDate(java.util.Date date){
        // A new formatter is built on each call, using the default locale and time zone, not the
        // calendar's zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    @Override
    public void onClick(View v) {
       int id = v.getId();
       switch (id) {
           // Going back is allowed only while checkDate finds the shown day within intervalDays.
           case R.id.last_date:
               //向前滑动天数 发送命令获取图像数据
               if(checkDate(cn)) {
                   if(datas!=null && datas.size()>0) {
                       datas.clear();
                   }
                   showProgressDialog();
                   changPlayBackDay(0);
               }
               break;
           // Going forward is allowed only when the shown day is earlier than this moment one day
           // ago. Example: at noon on the 10th, a day starting on the 9th at 00:00 may move to the
           // 10th, but the 10th itself may not move further.
           case R.id.nextDate:
               //向后滑动天数 发送命令获取图像数据
               Calendar calendar = Calendar.getInstance();
               calendar.add(Calendar.DATE, -1);
               //向后滑动一天
               if(cn.compareTo(calendar)< 0) {
                   if(datas!=null && datas.size()>0) {
                       datas.clear();
                   }
                   showProgressDialog();
                   changPlayBackDay(1);
               }
               break;
           //全选
           case R.id.selece_all:
               if (adapter == null) {
                   return;
               }
               // isSelectAll is set by chooseStatus from the adapter, not toggled here.
               if (!isSelectAll) {

                   mSeleceAll.setText(R.string.select_null);
                   adapter.chooseAll();
               } else {
                   mSeleceAll.setText(R.string.select_all);
                   adapter.removeAllChoose();
               }
               break;
           //删除
           case R.id.delete_btn:
               deleteChoose();
               break;
       }
    }

    /**
     * 删除选中条目
     */
    private void deleteChoose() {
       List<IEventMsg> choose = adapter.getChoose();
        if (choose == null || choose.size()==0) {
            ToastUtils.ToastMessage(this, getString(R.string.select_msg));
            return;
        }
        delete(choose);
    }

    /**
     * 删除多个图像
     * @param choose 
     */
    public void delete(List<IEventMsg> choose) {
        JSONArray amIds = new JSONArray();
        for (int i=0;i<choose.size();i++){
            // Example: ids "a" and "b" give {"am_ids":["a","b"],"null_data":"0"} as the 3008
            // payload.
            amIds.put(choose.get(i).getIdPos());
        }

        KLog.getInstance().e("EventAmid==%s", amIds.toString()).print();
        showProgressDialog();

        BitdogInterface.getInstance().exec(3008,String.format("{\"am_ids\":%s,\"null_data\":\"%s\"}", amIds.toString(), "0"),1);
    }


    /**
     * 删除指定文件  命令回调
     * @param result
     */
    @Subscribe
    public void deleteChoose(Result result){
        // This overload of deleteChoose handles the delete reply. With no thread mode, EventBus
        // calls it on the posting thread, so the UI work on success is posted. Replies for
        // commands 3008 and 2084 are handled alike, and a non-zero exec result goes to
        // handleError.
        if (result==null){
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().e("EventGroupActivity----deleteChoose----- %s", result).print();
        if (result.getCmd()== 3008 || result.getCmd() == 2084){
            dismissProgressDialog();
            int resultCode=result.getExecResult();
            if (resultCode==0){

                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                        refresh(currentTime);
                    }
                },3);
            }else {
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        }
    }






    /**
     * 退出编辑状态
     */
    private void cancel() {
        // Mirrors leaving edit mode from the title button, but forces isCanEditorImg to false
        // rather than toggling it.
        if (adapter != null) {
            isCanEditorImg = false;
            mTitle.setTitleRightText(R.string.edit);
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);

            mImageBottomLl.setVisibility(View.GONE);
            adapter.setCanChoose(isCanEditorImg);
            mLastDate.setEnabled(true);
            mNextDate.setEnabled(true);
        }
    }

    /**
     * 切换日期
     * @param type 0 前一天，其他 后一天
     */
    private void changPlayBackDay(int type) {
        // Calendar is lenient by default, so day 0 or day 32 rolls into the adjacent month;
        // stepping back from the 1st lands on the last day of the previous month.
        int date = cn.get(Calendar.DATE);
        if(type==0) {
            date--;
        } else {
            date++;
        }
        cn.set(Calendar.DATE, date);
        setTime(cn);

        // The zone change stays on cn for later steps. formatDate still formats in the default
        // zone, and TimeUtil.getTime turns that date string into the new currentTime.
        cn.setTimeZone(TimeZone.getTimeZone("GMT"));

        currentTime = TimeUtil.getTime(formatDate(cn.getTime()));

        KLog.getInstance().e("EventGroupActivity----changeTime11----- %s",  currentTime).print();

        refresh(currentTime);
    }

    /**
     * 当前滑动天数是否在可查看天数内
     * @param cn
     * @return
     */
    private boolean checkDate(Calendar cn) {
        //一天的毫秒数
        int oneDay = 24*60*60*1000;
        // Counts whole days from the shown day to now, truncated. A day starting 3.5 days ago
        // counts as 3, so with intervalDays 3 going back is refused; a shown day in the future
        // gives a negative count.
        int days = (int)((Calendar.getInstance().getTimeInMillis() - cn.getTimeInMillis())/oneDay);
        KLog.getInstance().e("EventGroupActivity----checkDate----- %s", days).print();

        if (days < intervalDays){
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void chooseStatus(int status1, int status2) {
        // When the adapter reports two equal values, the button switches to select-none and
        // isSelectAll becomes true, so the next select_all click calls removeAllChoose.
        if (status1 == status2) {
            mSeleceAll.setText(R.string.select_null);
            Drawable drawable_btn_choose_player = getResources().getDrawable(R.drawable.icon_unselect_all_3x);
            mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null, drawable_btn_choose_player, null, null);
            isSelectAll = true;
        } else {
            mSeleceAll.setText(R.string.select_all);
            Drawable drawable_btn_choose_player = getResources().getDrawable(R.drawable.icon_select_all_3x);
            mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null, drawable_btn_choose_player, null, null);
            isSelectAll = false;
        }
    }
}
