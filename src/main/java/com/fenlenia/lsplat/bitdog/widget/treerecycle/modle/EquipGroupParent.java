/*
 * Represents one device as a tree node whose child nodes are its channels, and binds that device's
 * row view: name, online status, icon, VIP badge and click targets. Selection state is kept in two
 * ways. A device without channels reads its chosen state from the item helper factory. A device
 * with channels flips its own flag, pushes it down to the channels, and then recomputes it from
 * them. Each change is then passed up the parent chain, and the item manager is told to redraw.
 * For SN-locale devices, a choose request first fetches the device details and goes ahead only if
 * the device reports online.
 */
package com.fenlenia.lsplat.bitdog.widget.treerecycle.modle;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.DirectAddDeviceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.FavoritesDetailActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.IpcDeviceDetailActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.NvrDeviceDetailActivity;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItem;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.TreeItemGroup;
import com.fenlenia.lsplat.bitdog.widget.treerecycle.item.ViewHolder;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Group;
import com.fenlenia.lsplat.work.mode.IotDevice;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.List;

import org.json.JSONObject;

public class EquipGroupParent extends TreeItemGroup<EqupInfo> {

    /**
     * These view fields are reassigned on every bind, so they point at whichever row holder was
     * bound most recently.
     */
    private ImageView deviceIcon;
    private ImageView deviceStatus;
    private ImageView chooseImg;
    private ImageView deviceVipImg;
    private FrameLayout deviceInfo;
    private RelativeLayout deviceLayout;

    /**
     * Mirrors the factory's isNeedChoose result from the last bind; the row touch listener does
     * nothing while it is false.
     */
    private boolean chooseDevice = false;

    /**
     * Taken from the first bound view and never replaced; the loading dialog is shown only if it
     * is a BaseActivity.
     */
    private Context context = null;

    @Override
    public boolean isChoose() {
        // A device with no channels ignores the stored flag and asks the factory whether it is
        // recorded as chosen; with null data it counts as unchosen.
        if(getChildCount() == 0){
            EqupInfo equpInfo = getData();
            if (equpInfo != null) {
                return getItemHelperFactory().isChooseDevice(equpInfo);
            } else {
                return false;
            }
        }
        return super.isChoose();
    }

    /**
     * The expand key is the parent group id followed by the device id, so group "g1" and device
     * "d7" give "g1d7". With no parent, or a parent without data, the key is just "d7". The
     * parent's data is cast to Group, so this node is expected to sit under a Group node.
     */
    @Override
    public boolean isExpand() {
        if (null != getItemHelperFactory()) {
            EqupInfo equpInfo = getData();
            if (equpInfo != null) {
                TreeItemGroup parenItem = getParentItem();
                String parenId = "";
                if (parenItem != null && parenItem.getData() != null) {
                    parenId = ((Group) (parenItem.getData())).getGroupId();
                }
                return getItemHelperFactory().isExpand(parenId + equpInfo.getEqupId());
            }
        }
        return false;
    }

    /**
     * With channels, the node counts as chosen when at least one non-null child is chosen, so a
     * partly chosen device reads as chosen. With no channels, it falls back to isChoose.
     */
    private boolean checkChoose() {
        if (getChildCount() > 0) {
            List<TreeItem> childlist = getChilds();
            if (childlist != null) {
                for (TreeItem childdata : childlist) {
                    if (childdata == null)
                        continue;
                    if (childdata.isChoose()) {
                        return true;
                    }
                }
            }
            return false;
        }
        return isChoose();
    }

    /**
     * Does nothing before the first bind or when the bound context is not a BaseActivity.
     */
    private void showLoading() {
        if (context != null && context instanceof BaseActivity) {
            ((BaseActivity) context).showProgressDialog();
        }
    }

    private void dismissLoading() {
        if (context != null && context instanceof BaseActivity) {
            ((BaseActivity) context).dismissProgressDialog();
        }
    }

    @Override
    public void chooseItem() {
        // Selection is ignored entirely unless a factory exists and it reports that choosing is
        // enabled.
        if (null != getItemHelperFactory() && getItemHelperFactory().isNeedChoose()) {
            EqupInfo equpInfo = getData();
            // Only an SN-locale device that is not yet chosen takes the query path. The return
            // below skips the normal toggle, while deselecting such a device falls through without
            // a query.
            if (equpInfo != null && equpInfo.checkIsSNLocaleDevice() && !isChoose()) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                            try {
                                // Query the device details to refresh its online state before choosing it
                                String value = String.format("{\"device_id\":\"%s\",\"save\":%d,\"valid\":%d}", equpInfo.getEqupId(), 2, 1);
                                // Runs command 2039 with the JSON built above, for example
                                // {"device_id":"d7","save":2,"valid":1}. An exec result of 0
                                // counts as success, and the response's "data" object is parsed
                                // into a fresh EqupInfo.
                                Result result = BitdogInterface.getInstance().exec(2039, value, 2);
                                if (result != null && result.getExecResult() == 0) {
                                    if (result.getObj() != null && result.getObj() instanceof JSONObject) {
                                        JSONObject object = (JSONObject) result.getObj();
                                        if (object != null) {
                                            EqupInfo equpInfoDetal =  EqupInfo.parse(object.optJSONObject("data"));
                                            // For an offline device, a toast is shown and the
                                            // selection is left unchanged; the loading dialog is
                                            // still closed after the try block.
                                            if (!equpInfoDetal.isOnLine()) {
                                                ToastUtils.ToastMessageRes(BitdogInterface.getInstance().getApplicationContext(), R.string.device_offline);
                                            } else {
                                                // Copies the fresh online flag into the tree's own
                                                // EqupInfo, so later bind and click checks see the
                                                // new state.
                                                equpInfo.setIfOnLine(equpInfoDetal.getIfOnLine());
                                                // Applies the same selection steps as the direct
                                                // path below, inside a second posted runnable.
                                                BitdogInterface.getInstance().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissLoading();
                                                        if (getChildCount() == 0) {
                                                            getItemHelperFactory().chooseAction(equpInfo, true);
                                                            setChoose(checkChoose());
                                                        } else {
                                                            setChoose(!isChoose());
                                                            chooseStatusToDown(isChoose());
                                                            setChoose(checkChoose());
                                                        }
                                                        chooseStatusToUp(isChoose());
                                                        if (isChoose()) {
                                                            onExpandChoose();
                                                        }
                                                        if (null != getItemManager()) {
                                                            getItemManager().notifyDataChanged();
                                                        }
                                                    }
                                                }, 3);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception is only printed; because the catch does not
                                // return, the loading dialog is still dismissed afterwards.
                                e.printStackTrace();
                            }
                        dismissLoading();
                    }
                }, 1);
                return;
            }
            // A device without channels records itself as chosen in the factory and then re-reads
            // that state. A device with channels flips its flag, pushes it to every channel, and
            // recomputes from them, so the final flag reflects what the channels actually hold.
            if (getChildCount() == 0) {
                getItemHelperFactory().chooseAction(equpInfo, true);
                setChoose(checkChoose());
            } else {
                setChoose(!isChoose());
                chooseStatusToDown(isChoose());
                setChoose(checkChoose());
            }
            // Passes the result up so each ancestor group recomputes its own flag; onExpandChoose
            // runs only when the node ends up chosen.
            chooseStatusToUp(isChoose());
            if (isChoose()) {
                onExpandChoose();
            }
            if (null != getItemManager()) {
                getItemManager().notifyDataChanged();
            }
        }
    }

    @Override
    public void chooseStatusToUp(boolean select) {
        // When deselecting, if any child is still chosen, this node keeps its state and only
        // forwards the call to its parent. For example, with channels A (chosen) and B,
        // select=false finds A, forwards to the parent and returns.
        if (!select) {
            List<TreeItem> childlist = getChilds();
            if (childlist != null) {
                for (TreeItem groupItem : childlist) {
                    if (groupItem == null || !groupItem.isChoose())
                        continue;
                    TreeItemGroup parenItem = getParentItem();
                    if (parenItem != null) {
                        parenItem.chooseStatusToUp(select);
                    }
                    return;
                }
            }
        }

        // Only a device without channels whose factory state differs from select reaches
        // chooseAction, and here it is always called with false.
        if (isChoose() != select && getChildCount() == 0) {
            if (null != getItemHelperFactory() && getItemHelperFactory().isNeedChoose()) {
                EqupInfo equpInfo = getData();
                getItemHelperFactory().chooseAction(equpInfo, false);
            }
        }

        // Recomputes this node and keeps climbing; the recursion ends at the node whose
        // getParentItem is null.
        setChoose(checkChoose());
        TreeItemGroup parentItem = getParentItem();
        if (parentItem != null) {
            parentItem.chooseStatusToUp(select);
        }
    }

    @Override
    public void chooseStatusToDown(boolean select) {
        // A device without channels that already matches select returns early, skipping both
        // chooseAction and the recompute.
        if (getChildCount() == 0) {
            if (select == isChoose()) return;
            if (null != getItemHelperFactory() && getItemHelperFactory().isNeedChoose()) {
                EqupInfo equpInfo = getData();
                getItemHelperFactory().chooseAction(equpInfo, false);
            }
        } else {
            // With channels, every non-null child receives the new state first, so the recompute
            // below sees their updated flags.
            List<TreeItem> childlist = getChilds();
            if (childlist != null) {
                for (TreeItem groupItem : childlist) {
                    if (groupItem == null) {
                        continue;
                    }
                    groupItem.chooseStatusToDown(select);
                }
            }
        }
        setChoose(checkChoose());
    }

    @Override
    protected int initLayoutId() {
        return R.layout.item_two;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder) {
        // getData() is dereferenced here with no null check, so data must be set before binding.
        holder.setText(R.id.device_name, getData().getDeviceName());
        deviceInfo = (FrameLayout) holder.getView(R.id.device_info);
        if(context == null){
            context = deviceInfo.getContext();
        }
        deviceLayout = (RelativeLayout) holder.getView(R.id.device_layout);
        deviceIcon = holder.getImageView(R.id.device_img);
        deviceStatus = holder.getImageView(R.id.device_status);
        chooseImg = holder.getImageView(R.id.nvr_choose_img);
        deviceVipImg = holder.getImageView(R.id.device_vip_img);

        if (getData() != null && getData().isOnLine()) {
            deviceStatus.setBackgroundResource(R.drawable.device_online_status);
        } else {
            deviceStatus.setBackgroundResource(R.drawable.device_offline_status);
        }

        // Model "IPC" with detail type "IPC_5" gets the fish icon, any other IPC gets the IPC
        // icon, and every other model gets the NVR icon.
        if ("IPC".equals(getData().getEquoModleStr())) {
            if ("IPC_5".equals(getData().getDeviceDetatilType())) {
                deviceIcon.setImageResource(R.drawable.icon_device_fish_3x);
            } else {
                deviceIcon.setImageResource(R.drawable.icon_device_ipc_3x);
            }
        } else {
            deviceIcon.setImageResource(R.drawable.icon_device_nvr_3x);
        }

        // Every branch ends with the badge hidden; in the cloud-storage branch the off image is
        // still set, then swapped for the on image when UseCloudStorage is "1".
        if ("1".equals(getData().getCateId())
                || "-1".equals(getData().getCateId())
                || "-2".equals(getData().getCateId())) {
            deviceVipImg.setVisibility(View.GONE);
        } else {
            if ("1".equals(getData().getCanUseCloudStorage())) {
                deviceVipImg.setVisibility(View.GONE);
                deviceVipImg.setImageResource(R.drawable.service_vip_off3x);
                if ("1".equals(getData().getUseCloudStorage())) {
                    deviceVipImg.setImageResource(R.drawable.service_vip_on3x);
                }
            } else {
                deviceVipImg.setVisibility(View.GONE);
            }
        }

        EqupInfo equpInfo = getData();
        deviceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direct and SN-locale devices open the edit screen. Locale-saved devices open
                // favorites. Otherwise the detail type decides between the IPC and NVR detail
                // screens, and IoT devices go to the settings screen instead.
                if (equpInfo.isDirect() || equpInfo.checkIsSNLocaleDevice()) {
                    DirectAddDeviceActivity.startEdit(v.getContext(), equpInfo);
                } else {
                    if (equpInfo.isLocaleSaveDevice()) {
                        FavoritesDetailActivity.start(v.getContext(), equpInfo);
                        return;
                    }
                    if (equpInfo.getDeviceDetatilType().contains("IPC")) {
                        if (equpInfo.isIotDevice()){
                            // Builds an implicit action from the package name, so package "a.b"
                            // gives "a.b.SettingsActivity". The cast assumes every device
                            // reporting isIotDevice is an IotDevice instance.
                            Intent intent = new Intent(v.getContext().getPackageName() + ".SettingsActivity");
                            intent.putExtra("settingdevice", ((IotDevice)equpInfo).toDeviceBean());
                            v.getContext().startActivity(intent);
                            return;
                        }
                        Intent intentIpc = new Intent(v.getContext(), IpcDeviceDetailActivity.class);
                        intentIpc.putExtra("equpInfo", equpInfo);
                        v.getContext().startActivity(intentIpc);
                    } else {
                        if (equpInfo.isIotDevice()){
                            Intent intent = new Intent(v.getContext().getPackageName() + ".SettingsActivity");
                            intent.putExtra("settingdevice", ((IotDevice)equpInfo).toDeviceBean());
                            v.getContext().startActivity(intent);
                            return;
                        }
                        Intent intentNvr = new Intent(v.getContext(), NvrDeviceDetailActivity.class);
                        intentNvr.putExtra("equpInfo", equpInfo);
                        v.getContext().startActivity(intentNvr);
                    }
                }
            }
        });
        deviceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is handled, and only in choose mode for IPC detail types.
                // Returning true consumes the gesture, while false leaves it to other handlers.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Context context = v.getContext();
                    if (!chooseDevice || getData() == null || !(getData().getDeviceDetatilType().contains("IPC"))) {
                        return false;
                    }
                    if (getData().isOnLine()) {
                        chooseItem();
                    } else {
                        ToastUtils.ToastMessage(context, context.getResources().getString(R.string.device_offline));
                    }
                    return true;
                }
                return false;
            }
        });
        // This listener has no chooseDevice check; it relies on the checkbox being visible only in
        // choose mode.
        chooseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (getData() != null) {
                    if (getData().isOnLine()) {
                        chooseItem();
                    } else {
                        ToastUtils.ToastMessage(context, context.getResources().getString(R.string.device_offline));
                    }
                }
            }
        });

        // Choose mode shows the checkbox and hides the info button; chooseDevice is set here for
        // the touch listener to read.
        if (null != getItemHelperFactory() && getItemHelperFactory().isNeedChoose()) {
            deviceInfo.setVisibility(View.GONE);
            chooseImg.setVisibility(View.VISIBLE);
            chooseDevice = true;
        } else {
            deviceInfo.setVisibility(View.VISIBLE);
            chooseImg.setVisibility(View.GONE);
            chooseDevice = false;
        }


        if (isChoose()) {
            chooseImg.setImageResource(R.drawable.icon_checked_3x);
        } else {
            chooseImg.setImageResource(R.drawable.icon_uncheck_3x);
        }

        if (getData().isDirect()) {
            holder.setText(R.id.device_type, getData().getLocaleDeviceIp() + "  " + getData().getPort());
            deviceStatus.setVisibility(View.GONE);
        } else {
            holder.setText(R.id.device_type, getData().getDeviceDetatilTypeName());
            if (getData().isLocaleSaveDevice()) {
                deviceStatus.setVisibility(View.GONE);
            } else {
                deviceStatus.setVisibility(View.VISIBLE);
            }
        }

        // Runs last, so it overrides the visibility set above: a non-IPC, locale-saved, non-SN
        // device never shows the info button.
        if (!equpInfo.isIPC() && equpInfo.isLocaleSaveDevice() && !equpInfo.checkIsSNLocaleDevice()) {
            deviceInfo.setVisibility(View.GONE);
        }

    }

    @Override
    protected List<TreeItem> initChildList(EqupInfo equpInfo) {
        // Channel nodes are built as ChannelParent with this node as their parent. Null is
        // returned when there are no entities or no factory, leaving the device without channels.
        if (equpInfo.getInfoEntitys() != null && getItemHelperFactory() != null) {
            return getItemHelperFactory().createTreeItemList(equpInfo.getInfoEntitys(), ChannelParent.class, this);
        }
        return null;
    }

}
