/*
 * Renders one channel row under a device node in a selectable tree and keeps its checkbox in step
 * with a selection held by the item helper factory. The check state shown comes from the factory,
 * not from a flag on the row. isChoose builds a copy of the parent device's EqupInfo with this
 * channel's number as its mode and asks the factory whether that copy is selected. chooseItem and
 * chooseStatusToDown build the same kind of per-channel copy, filled with the channel name and
 * replay settings, hand it to the factory's chooseAction and then ask the item manager to redraw.
 * For SN-local devices, selecting first queries the device inside a runnable posted through
 * BitdogInterface and only goes ahead if the device reports online. The row's info button opens a
 * settings screen for IoT devices or a favorites detail screen for locally saved devices.
 */
package com.fenlenia.lsplat.bitdog.widget.treerecycle.modle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.FavoritesDetailActivity;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItem;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItemGroup;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.ViewHolder;
import com.fenlenia.lsplat.work.mode.ChannelInfoEntity;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.fenlenia.lsplat.work.mode.IotDevice;
import com.fenlenia.lsplat.work.mode.IotDeviceChannel;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.json.JSONObject;

public class ChannelParent extends TreeItem<ChannelInfoEntity> {

    /**
     * Taken from the channel label view on the first bind and kept afterwards; showLoading and
     * dismissLoading do nothing before a bind has set it, or when it is not a BaseActivity.
     */
    private Context context = null;
    private RelativeLayout channelLay;
    private ImageView chooseImg;
    private TextView tongdao;
    private View device_info;

    @Override
    public boolean isChoose() {
        // Selection is derived rather than read from the stored flag: with no parent group, no
        // device data or no channel data, the channel counts as unselected.
        TreeItemGroup group = getParentItem();
        if (group != null) {
            EqupInfo equpInfo = (EqupInfo) group.getData();
            if (equpInfo != null) {
                ChannelInfoEntity channelInfoEntity = getData();
                if (channelInfoEntity != null) {
                    try {
                        // Works on a clone so the parent's EqupInfo keeps its own mode; the copy
                        // names this one channel, e.g. device D with channel 3 becomes a copy of D
                        // whose mode is 3.
                        EqupInfo copy = equpInfo.clone();
                        if (copy != null) {
                            // IoT channels are told apart by IoT id, so the copy takes the
                            // channel's own id; this relies on the channel data being an
                            // IotDeviceChannel whenever the parent is an IoT device.
                            if (copy.isIotDevice()) {
                                ((IotDevice)copy).setIotId(((IotDeviceChannel)data).getIotId());
                            }
                            copy.setMode(channelInfoEntity.getChannel());
                            if (getItemHelperFactory() != null) {
                                // A result of zero or more means selected, and a negative result
                                // means not selected.
                                return getItemHelperFactory().isChoose(copy) >= 0;
                            }
                        }
                    } catch (Exception exception) {
                        // A failed clone or cast is logged, and the channel then reads as
                        // unselected.
                        exception.printStackTrace();
                    }
                }
            }
        }
         return false;
    }

    private void showLoading() {
        if (context != null) {
            if (context instanceof BaseActivity) {
                ((BaseActivity)context).showProgressDialog();
            }
        }
    }

    private void dismissLoading() {
        if (context != null) {
            if (context instanceof BaseActivity) {
                ((BaseActivity)context).dismissProgressDialog();
            }
        }
    }

    @Override
    public void chooseItem() {
        // Does nothing at all unless a factory exists and it is in selection mode.
        if (getItemHelperFactory() != null && getItemHelperFactory().isNeedChoose()) {
            // Because isChoose is computed from the factory, flipping the stored flag does not
            // change what isChoose returns below, so the checks that follow still see the
            // selection as it was before the tap.
            setChoose(!isChoose());
            ChannelInfoEntity channelInfoEntity = getData();
            TreeItemGroup group = getParentItem();
            if (group != null) {
                EqupInfo equpInfo = (EqupInfo) group.getData();
                if (equpInfo != null) {
                    // An SN-local device that is not yet selected must be confirmed online before
                    // it is added; a deselect, or any other device type, goes straight to the else
                    // branch.
                    if (equpInfo.checkIsSNLocaleDevice() && !isChoose()) {
                        // The query runs inside a posted runnable and the method returns at once,
                        // so the redraw at the end of chooseItem is skipped on this path and done
                        // inside the nested runnable instead.
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                showLoading();
                                try {
                                    // Queries the device by its id; only a result code of 0 with a
                                    // JSONObject payload is read further, and every other outcome
                                    // just ends with the loading dialog dismissed.
                                    Result result = BitdogInterface.getInstance().exec(2039, "{\"device_id\":\"" + equpInfo.getEqupId() + "\",\"save\":2,\"valid\":1}", 2);
                                    if (result != null) {
                                        if (result.getExecResult() == 0) {
                                            Object object = result.getObj();
                                            if (object != null && object instanceof JSONObject) {
                                                JSONObject res = (JSONObject) object;
                                                if (res != null) {
                                                    JSONObject deviceJson = res.optJSONObject("data");
                                                    // The device's current state comes from the
                                                    // payload's data object and is used only for its
                                                    // online status.
                                                    EqupInfo locale = EqupInfo.parse(deviceJson);
                                                    if (!locale.isOnLine()) {
                                                        // An offline device is not selected, and the user
                                                        // only sees a toast.
                                                        ToastUtils.ToastMessageRes(BitdogInterface.getInstance().getApplicationContext(), R.string.device_offline);
                                                    } else {
                                                        // The selection itself happens in a second posted
                                                        // runnable, which also closes the loading dialog.
                                                        BitdogInterface.getInstance().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dismissLoading();
                                                                if (channelInfoEntity != null) {
                                                                    try {
                                                                        EqupInfo locale_local =equpInfo.clone();
                                                                        if (locale_local != null) {
                                                                            if (locale_local.isIotDevice()) {
                                                                                ((IotDevice)locale_local).setIotId(((IotDeviceChannel)data).getIotId());
                                                                            }
                                                                            // Unlike the non-SN path, this copy carries the
                                                                            // online state just fetched instead of the cached
                                                                            // one.
                                                                            locale_local.setIfOnLine(locale.getIfOnLine());
                                                                            locale_local.setMode(channelInfoEntity.getChannel());
                                                                            // A channel without a name gets a fallback label,
                                                                            // e.g. channel 5 becomes CH5.
                                                                            if (TextUtils.isEmpty(channelInfoEntity.getChannel_name())) {
                                                                                locale_local.setChannelName("CH" + channelInfoEntity.getChannel());
                                                                            } else {
                                                                                locale_local.setChannelName(channelInfoEntity.getChannel_name());
                                                                            }
                                                                            locale_local.setReplay_data_rate(channelInfoEntity.getReplay_data_rate());
                                                                            locale_local.setReplay_video_type(channelInfoEntity.getReplay_video_type());
                                                                            // chooseStatusToUp runs after the action, so it
                                                                            // reports the factory's updated state to the parent
                                                                            // group.
                                                                            getItemHelperFactory().chooseAction(locale_local, true);
                                                                            chooseStatusToUp(isChoose());
                                                                        }
                                                                    } catch (Exception exception) {
                                                                        exception.printStackTrace();
                                                                    }


                                                                }
                                                                if (getItemManager() != null) {
                                                                    getItemManager().notifyDataChanged();
                                                                }
                                                            }
                                                        }, 3);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                // Runs whatever the query's outcome, including after the offline
                                // toast or a caught exception.
                                dismissLoading();
                            }
                        }, 1);


                        return;
                    } else {
                        // Builds the same per-channel copy as the SN path but keeps the cached
                        // online state; chooseAction gets true here whether the tap is selecting
                        // or deselecting.
                        if (channelInfoEntity != null) {
                            try {
                                EqupInfo locale_local =equpInfo.clone();
                                if (locale_local != null) {
                                    if (locale_local.isIotDevice()) {
                                        ((IotDevice)locale_local).setIotId(((IotDeviceChannel)data).getIotId());
                                    }
                                    locale_local.setMode(channelInfoEntity.getChannel());
                                    if (TextUtils.isEmpty(channelInfoEntity.getChannel_name())) {
                                        locale_local.setChannelName("CH" + channelInfoEntity.getChannel());
                                    } else {
                                        locale_local.setChannelName(channelInfoEntity.getChannel_name());
                                    }
                                    locale_local.setReplay_data_rate(channelInfoEntity.getReplay_data_rate());
                                    locale_local.setReplay_video_type(channelInfoEntity.getReplay_video_type());
                                    getItemHelperFactory().chooseAction(locale_local, true);
                                    chooseStatusToUp(isChoose());
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Reached on every path except the SN-local add, which redraws from its own runnable.
            if (getItemManager() != null) {
                getItemManager().notifyDataChanged();
            }
        }
    }

    @Override
    public void chooseStatusToUp(boolean isChoose) {
        // Only forwards to the parent group, and only in selection mode; the channel keeps no
        // summary state of its own.
        if (getItemHelperFactory() != null && getItemHelperFactory().isNeedChoose()) {
            TreeItemGroup group =getParentItem();
            if (group != null) {
                group.chooseStatusToUp(isChoose);
            }

        }
    }

    @Override
    public void chooseStatusToDown(boolean isChoose) {
        if (getItemHelperFactory() != null && getItemHelperFactory().isNeedChoose()) {
            // Returns early when the factory already holds this channel in the requested state, so
            // repeated cascades from the group do not send the same action twice.
            if (isChoose() == isChoose) {
                return;
            }
            setChoose(isChoose);
            ChannelInfoEntity channelInfoEntity = getData();
            TreeItemGroup group =getParentItem();
            if (group != null) {
                EqupInfo equpInfo = (EqupInfo) group.getData();
                if (equpInfo != null) {
                    if (channelInfoEntity != null) {
                        try {
                            EqupInfo locale_local =equpInfo.clone();
                            if (locale_local != null) {
                                if (locale_local.isIotDevice()) {
                                    ((IotDevice)locale_local).setIotId(((IotDeviceChannel)data).getIotId());
                                }
                                locale_local.setMode(channelInfoEntity.getChannel());
                                if (TextUtils.isEmpty(channelInfoEntity.getChannel_name())) {
                                    locale_local.setChannelName("CH" + channelInfoEntity.getChannel());
                                } else {
                                    locale_local.setChannelName(channelInfoEntity.getChannel_name());
                                }
                                locale_local.setReplay_data_rate(channelInfoEntity.getReplay_data_rate());
                                locale_local.setReplay_video_type(channelInfoEntity.getReplay_video_type());

                                // Unlike chooseItem, this passes false and does no online check,
                                // even for SN-local devices.
                                getItemHelperFactory().chooseAction(locale_local, false);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }
            if (getItemManager() != null) {
                getItemManager().notifyDataChanged();
            }
        }
    }
    @Override
    protected int initLayoutId() {
        return R.layout.item_three;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder) {
        KLog.getInstance().d("channel onBindViewHolder channel = %s", getData()).print();
        tongdao = (TextView) holder.getView(R.id.channel);
        // Cached once so that the loading helpers can reach the hosting activity on later taps.
        if (context == null) {
            context = tongdao.getContext();
        }
        chooseImg = holder.getImageView(R.id.nvr_choose_img);
        channelLay = (RelativeLayout) holder.getView(R.id.channel_layout);
        device_info = holder.getView(R.id.device_info);
        TreeItemGroup group = getParentItem();
        // Hidden first and then shown for IoT channels outside category 1, and for locally saved
        // devices that are not SN-local.
        device_info.setVisibility(View.GONE);
        if (group != null) {
            EqupInfo equpInfo = (EqupInfo) group.getData();
            if (((equpInfo.isIotDevice() || data.isIotDevice()) && !"1".equals(equpInfo.getCateId())) || (equpInfo != null && equpInfo.isLocaleSaveDevice() && !equpInfo.checkIsSNLocaleDevice())) {
                device_info.setVisibility(View.VISIBLE);
            }
        }
        holder.setText(R.id.channel_name, getData().getChannel_name());

        if (tongdao != null) {
            // The channel number label shows only when the channel name is just the channel number
            // as text; a null name leaves it hidden.
            if (String.valueOf(getData().getChannel()).equals(getData().getChannel_name())) {
                tongdao.setVisibility(View.VISIBLE);
            } else {
                tongdao.setVisibility(View.GONE);
            }
        }
        channelLay.setOnClickListener(new View.OnClickListener() { // 设备通道的点击事件 先响应上级组
            @Override
            public void onClick(View v) {
                // The parent is told false before the toggle; chooseItem later reports the
                // factory's real state upward, after the online check on the SN-local path.
                chooseStatusToUp(false);
                chooseItem();
            }
        });
        device_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TreeItemGroup group = getParentItem();
                if (group != null) {
                    EqupInfo equpInfo = (EqupInfo) group.getData();
                    // IoT channels open a settings screen by an action name built from the app's
                    // package, passing a DeviceBean made from the channel and filled with the
                    // parent's id and category; the return keeps the local-save branch from
                    // running too.
                    if (equpInfo.isIotDevice() || data.isIotDevice()) {
                        Intent intent = new Intent(v.getContext().getPackageName() + ".SettingsActivity");
                        HomeBean.DeviceBean device = ((IotDeviceChannel)data).toDeviceBean();
                        device.setDeviceId(equpInfo.getEqupId());
                        device.setCateName(equpInfo.getCateName());
                        device.setCateId(equpInfo.getCateId());
                        device.setDevice_model(((IotDeviceChannel)data).getNodeType());
                        device.setChannel(""+data.getChannel());
                        device.nickName = ((IotDeviceChannel)data).getNickName();
                        intent.putExtra("settingdevice", device);
                        v.getContext().startActivity(intent);
                        return;
                    }
                    // Locally saved devices open the favorites detail for a per-channel copy that
                    // carries this channel's name and number.
                    if (equpInfo.isLocaleSaveDevice() && data != null) {
                        EqupInfo equpInfo1 = equpInfo.clone();
                        if (equpInfo1.isIotDevice()) {
                            ((IotDevice)equpInfo1).setIotId(((IotDeviceChannel)data).getIotId());
                        }
                        equpInfo1.setChannelName(data.getChannel_name());
                        equpInfo1.setMode(data.getChannel());
                        FavoritesDetailActivity.start(v.getContext(), equpInfo1);
                    }
                }
            }
        });

        // In selection mode the checkbox takes the place of the info button and overrides the
        // visibility chosen above.
        if (getItemHelperFactory() != null && getItemHelperFactory().isNeedChoose()) {
            chooseImg.setVisibility(View.VISIBLE);
            device_info.setVisibility(View.GONE);
        } else {
            chooseImg.setVisibility(View.GONE);
        }
        // The icon follows the factory's selection, so it changes only once the factory has been
        // updated and the list is redrawn.
        if (isChoose()) {
            chooseImg.setImageResource(R.drawable.icon_checked_3x);
        } else {
            chooseImg.setImageResource(R.drawable.icon_uncheck_3x);
        }
    }
}
