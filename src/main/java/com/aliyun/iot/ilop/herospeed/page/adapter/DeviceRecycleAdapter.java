/*
 * Builds the home-screen device card list, grouping each gateway with its sub devices. The
 * constructor reorders the input: gateways that list sub-device ids come first, each collecting
 * its matching non-gateway devices into channelList. Every remaining device not marked gone
 * follows. onBindViewHolder sizes each card by its position and loads a snapshot only for online
 * devices. It also wires two click handlers, which read the position back from the view tag and
 * pass device data to OnItemMoreClickListener. The gone flag set during construction marks devices
 * already placed under a gateway and is checked again when building the online-device selection.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.aliyun.iot.ilop.herospeed.page.widget.verificationCode.DensityUtils;
import com.aliyun.iot.ilop.herospeed.utils.CornerUtil;
import com.aliyun.iot.ilop.herospeed.utils.ScreenTools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovel.bitpark.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose displayed list is built once in the constructor; the list passed in is not kept,
 * but its DeviceBean objects are shared and modified (gone, channelList).
 */
public class DeviceRecycleAdapter extends RecyclerView.Adapter<DeviceRecycleAdapter.ViewHolder> {
    private Context mContext;
    private List<HomeBean.DeviceBean> mDeviceBeans;
    /**
     * Receives every click from both handlers; it must be set before any card is tapped, because
     * the handlers call it without a null check.
     */
    private OnItemMoreClickListener mListener;

    public void setOnItemClickListener(OnItemMoreClickListener listener){
        mListener = listener;
    }

    public DeviceRecycleAdapter(Context context, List<HomeBean.DeviceBean> deviceBeans){
        mContext = context;
        mDeviceBeans = new ArrayList<>();
        if (deviceBeans != null && deviceBeans.size() > 0){

            for (HomeBean.DeviceBean deviceBean : deviceBeans){
                // A gateway counts as a group only when it has at least one sub-device id. Marking
                // it gone keeps the final loop from adding it a second time. Every nodeType must
                // be non-null for contains to work.
                if (deviceBean.nodeType.contains("GATEWAY") && deviceBean.subDeviceIotIdList != null && deviceBean.subDeviceIotIdList.size() > 0){
                    deviceBean.gone = true;
                    mDeviceBeans.add(deviceBean);
                }
            }

            // Matches each listed sub id against all non-gateway input devices by iotId, so a
            // device can join more than one gateway's channelList.
            for (HomeBean.DeviceBean deviceBean : mDeviceBeans){
                for (String subIotId : deviceBean.subDeviceIotIdList){
                    for (HomeBean.DeviceBean subDev: deviceBeans){
                        if (!subDev.nodeType.contains("GATEWAY")){//非网关子设备
                            if (subDev.iotId.equals(subIotId)){
                                subDev.gone = true;
                                deviceBean.channelList.add(subDev);
                            }
                        }
                    }
                }
            }

            // Needed because the same iotId can be matched more than once, for example when it
            // repeats in subDeviceIotIdList or in the input.
            for (HomeBean.DeviceBean deviceBean : mDeviceBeans){
                removeDeviceDuplicate(deviceBean.channelList);
            }

            // Example: input [G (GATEWAY, subs a,b), a, b, c] gives mDeviceBeans [G, c], with
            // G.channelList [a, b].
            for (HomeBean.DeviceBean deviceBean : deviceBeans){
                if (!deviceBean.gone){
                    mDeviceBeans.add(deviceBean);
                }
            }
        }
    }

    /**
     * 去差list中重复数据方法
     */
    private static void removeDeviceDuplicate(List<HomeBean.DeviceBean> moreList) {
        // Keeps the first bean for each iotId in its original order, using a quadratic scan. The
        // result is written back into the same list object.
        List<HomeBean.DeviceBean> listTemp = new ArrayList<>(moreList.size());
        for (HomeBean.DeviceBean bean : moreList) {
            boolean found = false;
            for (HomeBean.DeviceBean device : listTemp) {
                if (device.iotId.equals(bean.iotId)) {
                    found = true;
                }
            }
            if (!found){
                listTemp.add(bean);
            }
        }
        //清空原来的数据
        moreList.clear();
        //将过滤后的数据添加到原来的集合中
        moreList.addAll(listTemp);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_device_layout, parent,false);
        ViewHolder viewHolder = new ViewHolder(contentView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HomeBean.DeviceBean deviceBean = mDeviceBeans.get(position);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With an odd count the last card stands alone and gets the full screen width minus 20dp.
        // For example, with 5 items, position 4 is stretched and 120dp tall.
        if (mDeviceBeans.size()%2 == 1 && position == mDeviceBeans.size() - 1){
            lp.height = DensityUtils.dp2px(mContext, 120);
            int width = ScreenTools.getScreenWidth(mContext) - DensityUtils.dp2px(mContext, 20);
            lp.width = width;
            lp.setMargins(DensityUtils.dp2px(mContext, 10),0, DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 5));
        }else {
            // Otherwise odd positions get a 3dp left margin and even positions a 3dp right margin,
            // so neighbouring cards sit 6dp apart.
            if (position%2 == 1){
                lp.setMargins(DensityUtils.dp2px(mContext, 3),0, DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 5));
            }else {
                lp.setMargins(DensityUtils.dp2px(mContext, 10),0, DensityUtils.dp2px(mContext, 3), DensityUtils.dp2px(mContext, 5));
            }
        }
        holder.paraentRl.setLayoutParams(lp);
        CornerUtil.clipViewCornerByDp(holder.paraentRl, DensityUtils.dp2px(mContext, 8));

        String nickName = deviceBean.nickName;
        holder.deviceNameTx.setText(TextUtils.isEmpty(nickName) ? deviceBean.deviceName : nickName);
        holder.deviceTypeTx.setText(deviceBean.nodeType);
        // The position is stored in the tag so the shared-style listener can look up the bean when
        // clicked.
        holder.deviceStatus.setTag(position);
        holder.deviceStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                HomeBean.DeviceBean db = mDeviceBeans.get(position);
                // Builds a new bean field by field rather than passing db. channelList is still
                // the same list object as the original's.
                HomeBean.DeviceBean deviceBean1 = new HomeBean.DeviceBean();
                deviceBean1.iotId = db.iotId;
                deviceBean1.deviceName = db.deviceName;
                deviceBean1.homeName = db.homeName;
                deviceBean1.nickName = db.nickName;
                deviceBean1.homeId = db.homeId;
                deviceBean1.roomId = db.roomId;
                deviceBean1.nodeType = db.nodeType;
                deviceBean1.status = db.status;
                deviceBean1.productModel = db.productModel;
                deviceBean1.subDeviceIotIdList = db.subDeviceIotIdList;
                deviceBean1.gone = db.gone;
                deviceBean1.channelList = db.channelList;
                if (deviceBean1.nodeType.contains("GATEWAY")) {
                    List<String> subDeviceList = new ArrayList<>();
                    //因为在获取设备列表时，过滤了网关下所有的子设备，只保留了NVR设备，在传递数据上是减少了传递子设备，所以这里更进行数据传递时回复上去
                    for (HomeBean.DeviceBean bean : db.channelList) {
                        subDeviceList.add(bean.iotId);
                    }
                    // The gateway's own iotId is appended after its channel ids, so the listener
                    // receives the full id set with the gateway last.
                    subDeviceList.add(deviceBean1.iotId);
                    deviceBean1.subDeviceIotIdList = subDeviceList;
                }

                mListener.itemMoreClick(deviceBean1);
            }
        });
        // Only status 1 loads the snapshot file named after the iotId. Disk and memory caching are
        // both turned off, so every bind rereads the file. A missing or unreadable file falls back
        // to the offline drawable.
        if (deviceBean.status == 1){
            File file = new File(Environment.getExternalStorageDirectory() + "/hsiot/deviceImg/" + deviceBean.iotId + ".jpg");
            Glide.with(mContext).load(file).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.home_offline_bg_2x).error( R.drawable.home_offline_bg_2x).into(holder.deviceBgIv);
        }else {
            Glide.with(mContext).load(R.drawable.no_device_bg).into(holder.deviceBgIv);
        }
        // Tapping a gateway sends its channels. Tapping an online non-gateway sends that device
        // plus the other online devices. Tapping an offline device only shows a toast.
        holder.deviceCv.setTag(position);
        holder.deviceCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                HomeBean.DeviceBean deviceBean = mDeviceBeans.get(position);
                //点击了网关，将此网关下属信息全部传递过去，在线的排在前面
                if (deviceBean.nodeType.contains("GATEWAY")) {
                    List<HomeBean.DeviceBean> channelList = new ArrayList<>();
                    for (HomeBean.DeviceBean db : deviceBean.channelList) {
                        // Online channels are inserted at index 0 and others appended, so online
                        // ones lead in reverse order. For example, [A on, B off, C on] becomes [C,
                        // A, B].
                        channelList.add(db.status == 1 ? 0 : channelList.size(), db);
                    }
                    mListener.itemNvrClick(channelList);
                } else {
                    if (deviceBean.status == 1) {
                        List<HomeBean.DeviceBean> selectDevice = new ArrayList<>();
                        // The tapped device is always first. Later entries exclude itself,
                        // gateways, gone devices and anything offline, and keep adapter order.
                        selectDevice.add(mDeviceBeans.get(position));
                        for (HomeBean.DeviceBean bean : mDeviceBeans) {
                            if (bean.status == 1 && !deviceBean.iotId.equals(bean.iotId) && !bean.nodeType.contains("GATEWAY") && !bean.gone) {
                                selectDevice.add(bean);
                            }
                        }
                        Log.d("DeviceRecycleAdapter", "selectDevice == " + selectDevice.toString());
                        mListener.itemIPCClick(selectDevice);

                    } else {
                        ToastUtils.toast(mContext, mContext.getString(R.string.hs_home_device_offline));//设备不在线状态
                    }
                }
            }
        });

        // Non-gateway cards show the offline overlay when status is not 1 and hide both NVR views.
        // Gateway cards hide the overlay, show the NVR icon and display the channel count as text.
        if (!deviceBean.nodeType.contains("GATEWAY")){
            holder.offLienLl.setVisibility(deviceBean.status == 1 ? View.GONE : View.VISIBLE);
            holder.nvrBgIv.setVisibility(View.GONE);
            holder.deviceNvrIv.setVisibility(View.GONE);
        }else {
            holder.offLienLl.setVisibility(View.GONE);
            holder.deviceNvrIv.setVisibility(View.VISIBLE);
            holder.nvrBgIv.setText(""+deviceBean.channelList.size());
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items.
        return mDeviceBeans == null ? 0 : mDeviceBeans.size();
    }

    /**
     * Caches the card's child views, found once when the item layout is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView nvrBgIv;
        ImageView deviceBgIv;
        ImageView deviceNvrIv;
        TextView offlineTips;
        LinearLayout offLienLl;
        TextView deviceNameTx;
        TextView deviceTypeTx;
        ImageView deviceStatus;
        RelativeLayout deviceCv;
        RelativeLayout paraentRl;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceBgIv = itemView.findViewById(R.id.device_bg_iv);
            deviceNvrIv = itemView.findViewById(R.id.device_nvr_iv);
            offlineTips = itemView.findViewById(R.id.offline_tips);
            offLienLl = itemView.findViewById(R.id.off_lien_ll);
            deviceNameTx = itemView.findViewById(R.id.device_name_tx);
            deviceTypeTx = itemView.findViewById(R.id.device_type_tx);
            deviceStatus = itemView.findViewById(R.id.device_status);
            deviceCv = itemView.findViewById(R.id.device_cv);
            paraentRl = itemView.findViewById(R.id.parent_rl);
            nvrBgIv = itemView.findViewById(R.id.nvr_bg_iv);
        }
    }
    /**
     * Three callbacks: the status icon reports a single device copy, while a card tap reports a
     * list for an IPC or a gateway.
     */
    public interface OnItemMoreClickListener{//关联点击
         void itemMoreClick(HomeBean.DeviceBean deviceBean);
         void itemIPCClick(List<HomeBean.DeviceBean> deviceBeans);
         void itemNvrClick(List<HomeBean.DeviceBean> deviceBeans);
    }
}
