/*
 * Centered, dimmed menu popup with four device actions: move, settings, share and cloud video. The
 * caller supplies each action's click handler through the chained setters. setViewStatus enables
 * or greys out the cloud video entry based on the device's nodeType.
 */
package com.aliyun.iot.ilop.herospeed.pop;

import com.common.appview.pop.BaseCustomPopup;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.minovel.bitpark.R;

public class DeviceMorePopup extends BaseCustomPopup {
    /**
     * Kept for the drawable and color lookups in setViewStatus.
     */
    private Context context;
    private TextView moveDevice;
    private TextView mSettingDevice;
    private TextView mShareDevice;
    private TextView mCloudDeviceTv;

    public DeviceMorePopup(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.device_more_pop_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        moveDevice = (TextView)getView(R.id.change_device_tv);
        mSettingDevice = (TextView)getView(R.id.setting_device_tv);
        mShareDevice = (TextView)getView(R.id.share_device_tv);
        mCloudDeviceTv = (TextView)getView(R.id.cloud_device_tv);
    }

    public void setViewStatus(HomeBean.DeviceBean device){
        // Only a nodeType of exactly "DEVICE" enables the cloud entry; every other value disables
        // it. nodeType must be non-null, because equals is called on it.
        if (!device.nodeType.equals("DEVICE")){
            // The drawable goes in the top slot, so the icon sits above the label.
            Drawable drawable = context.getResources().getDrawable(R.drawable.cloud_video_enable);
            mCloudDeviceTv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            mCloudDeviceTv.setTextColor(context.getResources().getColor(R.color.shadow_color));
            // A disabled view does not deliver clicks, so the cloud listener does not fire while
            // the entry is greyed out.
            mCloudDeviceTv.setEnabled(false);
        }else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.cloud_video);
            mCloudDeviceTv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            mCloudDeviceTv.setTextColor(context.getResources().getColor(R.color.color_555555));
            mCloudDeviceTv.setEnabled(true);
        }
    }


    /**
     * Each setter ignores null, keeping any earlier listener, and returns this so calls can be
     * chained.
     */
    public DeviceMorePopup moveDeviceOnClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null)
            moveDevice.setOnClickListener(onClickListener);
        return this;
    }

    public DeviceMorePopup settingDeviceOnClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null)
            mSettingDevice.setOnClickListener(onClickListener);
        return this;
    }

    public DeviceMorePopup shareDeviceOnClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null)
            mShareDevice.setOnClickListener(onClickListener);
        return this;
    }

    public DeviceMorePopup cloudDeviceOnClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null)
            mCloudDeviceTv.setOnClickListener(onClickListener);
        return this;
    }
}
