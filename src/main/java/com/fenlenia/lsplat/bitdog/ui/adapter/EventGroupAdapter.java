/*
 * Lists event messages in a RecyclerView. Each row shows a device name joined to an alarm-type
 * label, a time of day and a rounded picture loaded with Glide. A choose mode lets the user select
 * rows. setData copies the given messages into the display list and also keeps the caller's list;
 * chooseAll and the total reported to the listener use the caller's list, while binding and clicks
 * use the display list. In choose mode a tap on the picture toggles that message in the selection,
 * and outside it the tap opens the event detail screen.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.common.apptools.TimeUtil;
import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.EventDetailActivity;
import com.fenlenia.lsplat.bitdog.utils.GlideRoundTransform;
import com.fenlenia.lsplat.work.mode.IEventMsg;
import com.fenlenia.lsplat.work.mode.IotEventMsgInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.util.ArrayList;
import java.util.List;

public class EventGroupAdapter extends RecyclerView.Adapter<EventGroupAdapter.ViewHolder> {

    private Context mContext;
    private boolean canChoose = false;
    /**
     * Display list owned by the adapter; binding, clicks and the item count read it.
     */
    private List<IEventMsg> datas;
    /**
     * The list passed to setData, kept as given. chooseAll copies from it, dateChanged reports its
     * size and clear empties it.
     */
    private List<IEventMsg> files;
    /**
     * Alarm labels loaded once here and indexed by getEventType for non-IoT types.
     */
    private String[] mAlarmType;
    private ChooseStatusListener listener;
    private List<IEventMsg> chooseList = new ArrayList<>();

    public EventGroupAdapter(Context context) {
        this.datas = new ArrayList<>();
        this.mContext = context;
        mAlarmType = mContext.getResources().getStringArray(R.array.alarm_array);
    }

    public List<IEventMsg> getChoose() {
        return chooseList;
    }

    public void setChooseStatusListener(ChooseStatusListener listener) {
        this.listener = listener;
    }

    /**
     * No redraw is requested here. chooseAll and dateChanged read the stored list, so they need
     * setData to have run first.
     */
    public void setData(List<IEventMsg> files) {
        datas.clear();
        datas.addAll(files);
        this.files = files;
    }

    /**
     * The caller's list from setData is emptied too, not only the display list.
     */
    public void clear() {
        datas.clear();
        if (files != null) {
            files.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Both branches end in a redraw and a listener report, since removeAllChoose also calls
     * dateChanged.
     */
    public void setCanChoose(boolean canChoose) {
        this.canChoose = canChoose;
        if (!this.canChoose) {
            removeAllChoose();
        } else {
            dateChanged();
        }
    }

    /**
     * The duplicate check uses the message type's own equals, while isChoose matches by id and
     * creation time instead.
     */
    public void addChoose(IEventMsg event) {
        if (event == null) {
            return;
        }
        if (!chooseList.contains(event)) {
            chooseList.add(event);
        }
        dateChanged();
    }

    public void chooseAll() {
        chooseList.clear();
        chooseList.addAll(files);
        dateChanged();
    }

    /**
     * List.remove drops the first element equal to the event by equals. If none matches, nothing
     * is removed, but the redraw and report still run.
     */
    public void removeChoose(IEventMsg event) {
        if (event == null) {
            return;
        }
        chooseList.remove(event);
        dateChanged();
    }

    public void removeAllChoose() {
        chooseList.clear();
        dateChanged();
    }

    /**
     * Outside choose mode no message counts as selected, even if the selection list still holds
     * entries.
     */
    public boolean isChoose(IEventMsg event) {
        if (!canChoose) {
            return false;
        }
        if (event == null) {
            return false;
        }
        // Two messages match when both the id from getIdPos and the creation time are equal, so a
        // different object for the same event still shows as selected.
        for (IEventMsg msg : chooseList) {
            if (msg.getIdPos().equals(event.getIdPos()) && msg.getCreate_time().equals(event.getCreate_time())) {
                return true;
            }
        }
        return false;
    }

    private void dateChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.chooseStatus(chooseList.size(), files.size());
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.event_group_recycle_item, null);
        return new ViewHolder(view);
    }

    /**
     * 根据后台type对应返回编辑报警类型
     */
    private String getEventType(String type, boolean isIot) {
        String typeStr = "";
        if (isIot) {
            // IoT types are 1-based into iot_event_type. Index 0, values above the array length,
            // and non-numbers all fall back to the generic alarm string. For example, "3"
            // maps to element 2.
            String[] mIotAlarmTypes = BitdogInterface.getInstance().getApplicationContext().getResources().getStringArray(R.array.iot_event_type);
            try {
                int index = Integer.valueOf(type);
                if (index > 0 && index <= mIotAlarmTypes.length) {
                    typeStr = mIotAlarmTypes[index - 1];
                }
            } catch (Exception e) {
            }
        } else {
            // Types "1" to "3" use separate string resources, and "4" to "23" map to element n-1
            // of mAlarmType, so "7" gives element 6. Both "24" and "25" use element 23. Any other
            // value uses the generic alarm string.
            switch (type) {
                case "1":
                    typeStr = mContext.getString(R.string.alarm_str);
                    break;
                case "2":
                    typeStr = mContext.getString(R.string.infrared_alarm);
                    break;
                case "3":
                    typeStr = mContext.getString(R.string.smoke_alarm);
                    break;
                case "4":
                    typeStr = mAlarmType[3];
                    break;
                case "5":
                    typeStr = mAlarmType[4];
                    break;
                case "6":
                    typeStr = mAlarmType[5];
                    break;
                case "7":
                    typeStr = mAlarmType[6];
                    break;
                case "8":
                    typeStr = mAlarmType[7];
                    break;
                case "9":
                    typeStr = mAlarmType[8];
                    break;
                case "10":
                    typeStr = mAlarmType[9];
                    break;
                case "11":
                    typeStr = mAlarmType[10];
                    break;
                case "12":
                    typeStr = mAlarmType[11];
                    break;
                case "13":
                    typeStr = mAlarmType[12];
                    break;
                case "14":
                    typeStr = mAlarmType[13];
                    break;
                case "15":
                    typeStr = mAlarmType[14];
                    break;
                case "16":
                    typeStr = mAlarmType[15];
                    break;
                case "17":
                    typeStr = mAlarmType[16];
                    break;
                case "18":
                    typeStr = mAlarmType[17];
                    break;
                case "19":
                    typeStr = mAlarmType[18];
                    break;
                case "20":
                    typeStr = mAlarmType[19];
                    break;
                case "21":
                    typeStr = mAlarmType[20];
                    break;
                case "22":
                    typeStr = mAlarmType[21];
                    break;
                case "23":
                    typeStr = mAlarmType[22];
                    break;
                case "24":
                case "25":
                    typeStr = mAlarmType[23];
                    break;
                default:
                    typeStr = mContext.getString(R.string.alarm_str);
                    break;
            }
        }
        // An empty string from either branch, such as an unmatched IoT index or an empty array
        // entry, falls back to the generic alarm label.
        if (TextUtils.isEmpty(typeStr)) {
            typeStr = mContext.getString(R.string.alarm_str);
        }
        return typeStr;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        IEventMsg msg = null;
        try {
            // An index outside the display list leaves msg null and the catch lets binding go on;
            // the null check below then leaves the row's views as they were.
            msg = datas.get(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        KLog.getInstance().e("EventGroupActivity----msg----- %s", msg).print();
        Log.d("debug", "debug msg msg = " + msg);
        if (msg != null) {
            String etypeStr = getEventType(msg.getType(), msg.isIotDevice());
            // The label is the device name, an underscore and the type, so a device "Cam1" gives
            // "Cam1_" followed by the type text. IoT messages of the IoT info type use their
            // second device name instead.
            String name = msg.getDevice_name() + "_" + etypeStr;

            if (msg.isIotDevice() && msg instanceof IotEventMsgInfo) {
                name = ((IotEventMsgInfo) msg).getDevice_name2() + "_" + etypeStr;
            }

            viewHolder.name.setText(name);
            // Only the hour, minute and second of the creation time are shown.
            viewHolder.time.setText(TimeUtil.getStringToDate(msg.getCreate_time(), "HH:mm:ss"));
            // The picture is center-cropped first and then rounded with a radius argument of 3.
            // The placeholder shows while loading, and animation is turned off.
            Glide.with(mContext)
                    .load(msg.getPic())
                    .transform(new CenterCrop(mContext), new GlideRoundTransform(mContext, 3))
                    .placeholder(R.drawable.event_group_zhanwei_img)
                    .dontAnimate()
                    .into(viewHolder.img);

            if (canChoose) {
                viewHolder.selectImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectImg.setVisibility(View.GONE);
            }

            // Selected rows get a gray multiply filter and the checked icon; other rows have the
            // filter cleared, because a recycled view may still carry it.
            if (canChoose && isChoose(datas.get(i))) {
                viewHolder.img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                viewHolder.selectImg.setBackgroundResource(R.drawable.icon_checked_3x);
            } else {
                viewHolder.selectImg.setBackgroundResource(R.drawable.icon_uncheck_3x);
                viewHolder.img.clearColorFilter();
            }
            // The bind position is stored under the image's id key, and the click handler reads it
            // back from this tag.
            viewHolder.img.setTag(R.id.event_img, i);
            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag(R.id.event_img) == null) {
                        return;
                    }
                    if (view.getTag(R.id.event_img) instanceof Integer) {
                        int pos = (int) view.getTag(R.id.event_img);
                        // The display list may have shrunk, for example through clear, since this
                        // row was bound.
                        if (pos >= datas.size()) {
                            return;
                        }
                        // Toggling goes through addChoose and removeChoose, which redraw and
                        // report to the listener.
                        if (canChoose) {
                            if (isChoose(datas.get(pos))) {
                                removeChoose(datas.get(pos));
                            } else {
                                addChoose(datas.get(pos));
                            }
                        } else {
                            EventDetailActivity.start(mContext, datas.get(pos));
                        }
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView time, name;
        ImageView img, selectImg;

        public ViewHolder(View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.event_time);
            name = (TextView) view.findViewById(R.id.event_device_name);
            img = (ImageView) view.findViewById(R.id.event_img);
            selectImg = (ImageView) view.findViewById(R.id.select_img);
        }
    }


    /**
     * The first argument is the number of selected messages and the second the size of the list
     * given to setData.
     */
    public interface ChooseStatusListener {
        void chooseStatus(int pos, int total);
    }
}
