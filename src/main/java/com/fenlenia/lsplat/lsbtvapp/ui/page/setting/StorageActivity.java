/*
 * Shows the storage media of one device and lets the user format storage or change the recording
 * mode. onCreate reads the device and its supported recording types from the intent, builds the
 * views and registers a preferences callback and a message-channel listener. It then asks
 * SettingsCtrl for the device properties. When values land in SharePreferenceManager, the callback
 * runs refreshUI on the UI thread, which redraws from those cached values. A pushed
 * "/thing/properties" message re-requests the properties, so device-side changes flow back through
 * the same path. Gateway devices get a per-disk list with a selection mode for formatting one
 * disk; other devices get a single card's capacity, status and record mode.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.hs.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.hs.ipcview.manager.SharePreferenceManager;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.pop.DeviceSettingPop;
import com.common.appview.pop.TipPop;
import com.aliyun.iot.ilop.herospeed.utils.Formatter;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.aliyun.iotx.linkvisual.mqtt.ChannelManager;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageActivity extends BaseActivity {
    private final static String TAG="StorageActivity";
    private TitleView storageTitle;
    private RecyclerView nvrRecyclerView;
    private Button device_format_btn;
    /**
     * The same list instance is handed to StorageAdapter, so refreshUI refills it in place instead
     * of replacing it, and the adapter sees the new rows after notifyDataSetChanged.
     */
    private List<NvrItem> nvrResource = new ArrayList<>();
    private StorageAdapter storageAdapter;
    private HomeBean.DeviceBean device;
    private TextView totalStorage;
    private TextView avilableStorage;
    private TextView currentModle;
    private DeviceSettingPop sourcePop;
    private TextView tfcardStatus;
    private View recordModeLayout;
    /**
     * The full local list of record mode names. The device's StorageRecordMode value is used
     * directly as an index into it, both in the OK handler and in refreshUI.
     */
    private String recordModStr[];
    private AppCompatImageView statusImg;
    /**
     * The record modes this device supports, in device order. They are shown in the picker, and
     * the helpers below translate positions between this list and recordModStr.
     */
    private List<String>modeStr=new ArrayList<>();
    private TipPop mTipPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);
        recordModStr = getResources().getStringArray(R.array.StorageRecordMode);
        device= (HomeBean.DeviceBean) getIntent().getSerializableExtra("device");
        modeStr=getIntent().getStringArrayListExtra("recordTypes");
        initView();
        // The listener is registered before the properties request, so the callback fired for the
        // reply finds a receiver.
        SharePreferenceManager.getInstance().registerOnCallSetListener(mOnCallListener);
        SettingsCtrl.getInstance().getProperties(device.iotId);
        // The channel listener turns property pushes into a fresh getProperties call, whose result
        // comes back through mOnCallListener.
        ChannelManager.getInstance().registerListener(iMobileMsgListener);
    }

    private void showTipPop(){

        // A confirmation popup. Formatting starts only from its confirm button, and cancel just
        // closes it.
        mTipPop = (TipPop) new TipPop(this).createPopup();
        mTipPop.setContentText(getString(R.string.hs_setting_format_title))
                .sureTextOnClickListener(v -> {
                    mTipPop.dismiss();
                    showProgressDialog();
                    // Gateway devices format a single disk chosen in the list. Other devices
                    // format their one storage medium.
                    if(device.nodeType.contains("GATEWAY")){
                        // This is -1 when no row is selected. The range check also guards against
                        // a stale index after refreshUI has refilled a shorter list.
                        int choosePosition=storageAdapter.getChoosePosition();
                        // Without a valid selected disk nothing is sent, and the progress dialog
                        // shown above is dismissed on this path.
                        if(choosePosition>=0&&choosePosition<nvrResource.size()){
                            NvrItem storageItem=nvrResource.get(choosePosition);
                            // The disk is identified to the device by the DiskNo parsed from the
                            // cached JSON, not by the row position.
                            IPCManager.getInstance().getDevice(device.iotId).nvrFormatStorageMedium(storageItem.DiskNo, new IPanelCallback() {
                                @Override
                                public void onComplete(boolean b, Object o) {
                                    Log.d(TAG,"formatStorageMedium:"+b+"       o:"+(o==null?"null":String.valueOf(o)));
                                    // showToast posts through runOnUiThread, so the toasts work on
                                    // whichever thread delivers onComplete. On success the screen
                                    // closes.
                                    dismissProgressDialog();
                                    if (b) {
                                        showToast(getResources().getString(R.string.hs_setting_format_success));
                                        finish();
                                    } else {
                                        showToast(getResources().getString(R.string.hs_setting_format_failure));
                                    }
                                }
                            });
                        }else {
                            dismissProgressDialog();
                        }
                    }else {
                        // Non-gateway format. The result handling matches the gateway branch:
                        // dismiss the dialog, toast, and finish only on success.
                        IPCManager.getInstance().getDevice(device.iotId).formatStorageMedium(new IPanelCallback() {
                            @Override
                            public void onComplete(boolean b, Object o) {
                                dismissProgressDialog();
                                Log.d(TAG,"formatStorageMedium:"+b+"       o:"+(o==null?"null":String.valueOf(o)));
                                if (b) {
                                    showToast(getResources().getString(R.string.hs_setting_format_success));
                                    finish();
                                } else {
                                    showToast(getResources().getString(R.string.hs_setting_format_failure));
                                }
                            }
                        });
                    }
                })
                .cancelTextOnClickListener(v -> mTipPop.dismiss());
        mTipPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL |Gravity.CENTER ,0,0);
    }
    private void initView(){
        storageTitle= findViewById(R.id.storageTitle);
        storageTitle.setTitle(R.string.card_title);
        storageTitle.setRightImgVisibility(View.GONE);
        storageTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nvrRecyclerView=findViewById(R.id.nvr_storage_list);
        device_format_btn=findViewById(R.id.device_format_btn);
        // Gateway layout: the single-card section and the format button are hidden. The title's
        // right text toggles selection mode, and the format button shows only while that mode is
        // on.
        if(device.nodeType.contains("GATEWAY")){
            nvrRecyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.ipc_storage).setVisibility(View.GONE);
            device_format_btn.setVisibility(View.GONE);
            storageTitle.setTitleRightText(R.string.gallery_edit);
            storageTitle.setRightTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean beChooseMode=storageAdapter.isNeedChoose();
                    // setNeedChoose re-binds every row so the selection marks appear or disappear.
                    // choosePosition is kept, so a previous pick survives leaving and re-entering
                    // the mode.
                    storageAdapter.setNeedChoose(!beChooseMode);
                    if(!beChooseMode){
                        storageTitle.setTitleRightText(R.string.cancel);
                        device_format_btn.setVisibility(View.VISIBLE);
                    }else {
                        storageTitle.setTitleRightText(R.string.gallery_edit);
                        device_format_btn.setVisibility(View.GONE);
                    }
                }
            });

        }else {
            findViewById(R.id.ipc_storage).setVisibility(View.VISIBLE);
        }
        storageAdapter=new StorageAdapter(this,nvrResource);
        nvrRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        nvrRecyclerView.setAdapter(storageAdapter);
        totalStorage = findViewById(R.id.totalStorage);
        avilableStorage = findViewById(R.id.avilableStorage);
        currentModle = findViewById(R.id.currentModle);
        device_format_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gateways may always open the format prompt. Other devices may open it only when
                // the cached status is 0 or 3, which showStorageStatus maps to the normal and
                // not-formatted texts.
                if (device.nodeType.contains("GATEWAY")
                        || SharePreferenceManager.getInstance().getStorageStatus() == 0
                        || SharePreferenceManager.getInstance().getStorageStatus() == 3) {

                    showTipPop();

                } else {
                    showToast(StorageActivity.this, getResources().getString(R.string.device_storage_invilablue));
                }
            }
        });
        statusImg = findViewById(R.id.statusImg);
        tfcardStatus = findViewById(R.id.tfcardStatus);
        recordModeLayout = findViewById(R.id.recordModleRel);
        recordModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created on first use and reused, so its content and listener are
                // reset on every open.
                initPop();
                Log.d("getStorageRecordMode","getStorageRecordMode is " +SharePreferenceManager.getInstance().getStorageRecordMode());
                // If the stored mode index is not below the size of the supported list, the picker
                // falls back to every local mode. Example: stored mode 3 with two supported modes
                // shows all of recordModStr.
                if (SharePreferenceManager.getInstance().getStorageRecordMode() >= modeStr.size()) {
                    modeStr = Arrays.asList(recordModStr);
                }
                sourcePop.settingContent(modeStr);
                // The stored value is a local index, so it is converted to a position in the shown
                // list before being marked as chosen.
                sourcePop.setChoosePosition(getPosFromRecordTypes(SharePreferenceManager.getInstance().getStorageRecordMode()));
                sourcePop.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A result of -1 means nothing was picked, so the popup just closes.
                        int choosePos = sourcePop.getChooseResult();
                        if (choosePos == -1) {
                            sourcePop.dismiss();
                            return;
                        }
                        // The picked name is compared with the name of the current mode. If they
                        // match, no update is sent.
                        if (modeStr.get(choosePos).equals(recordModStr[SharePreferenceManager.getInstance().getStorageRecordMode()])) {
                            sourcePop.dismiss();
                            return;
                        }
                        Map<String, Object> map = new HashMap<>();
                        // The device expects the local index, not the picker position. Example:
                        // recordModStr A,B,C,D and modeStr B,D, picking position 1 gives "D",
                        // which is sent as 3.
                        map.put("StorageRecordMode", getPosFromLocalType(choosePos));
                        SettingsCtrl.getInstance().updateSettings(device.iotId, map);
                        // The progress dialog is closed by refreshUI once the changed properties
                        // arrive through the preferences callback.
                        showProgressDialog();
                        sourcePop.dismiss();
                    }
                });
                sourcePop.showAtLocation(v, Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
            }
        });
    }

    // 根据当前云端一共存在几个录像类型，然后对应本地所有录像类型的位置，转化成集合后的结果
    private int getPosFromLocalType(int posInCollection) {
        String curTypeStr = modeStr.get(posInCollection);
        for (int i = 0;i < recordModStr.length ;i++) {
            if (curTypeStr.equals(recordModStr[i])) {
                return i;
            }
        }
        return 0;
    }

    // 本地的录像类型到设备的录像的列表中的位置
    private int getPosFromRecordTypes(int posInLocal) {
        String curTypeStr = recordModStr[posInLocal];
        for (int i = 0;i < modeStr.size();i++) {
            if (curTypeStr.equals(modeStr.get(i))) {
                return i;
            }
        }
        return 0;
    }

    private void initPop() {
        if(sourcePop==null){
            sourcePop= (DeviceSettingPop)new DeviceSettingPop(this).createPopup();
        }
    }

    /**
     * Posts the toast to the UI thread, so SDK callbacks on other threads can call it directly.
     */
    final void showToast(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(StorageActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Lists gateway disks from the shared nvrResource list. At most one row is selected at a time,
     * and choosePosition is -1 for none.
     */
    class StorageAdapter extends RecyclerView.Adapter<NVRItemViewHolder>{

        private List<NvrItem> resource;
        private Context ctx;
        private int choosePosition=-1;
        private boolean needChoose=false;
        public StorageAdapter(Context ctx,List<NvrItem> resource){
            this.ctx=ctx;
            this.resource=resource;
        }

        private int getChoosePosition(){
            return choosePosition;
        }

        public void setNeedChoose(boolean needChoose){
            this.needChoose=needChoose;
            notifyDataSetChanged();
        }

        public boolean isNeedChoose(){
            return needChoose;
        }

        @NonNull
        @Override
        public NVRItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated without a parent, so no parent layout params are applied to it.
            View itemView=View.inflate(ctx,R.layout.nvr_storage_item_layout,null);
            NVRItemViewHolder nvrHolder=new NVRItemViewHolder(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageView=v.findViewById(R.id.choose_item);
                    // The tag holds the adapter position written in onBindViewHolder. Tapping the
                    // selected row clears the selection, and tapping another row moves it there.
                    int position=(Integer)imageView.getTag();
                    if(position==choosePosition){
                        choosePosition=-1;
                    }else {
                        choosePosition=position;
                    }
                    // A full refresh is needed because both the old and the new selected rows must
                    // be re-bound.
                    notifyDataSetChanged();
                }
            });
            return nvrHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull NVRItemViewHolder holder, int position) {
            // Holders are recycled, so the tag is rewritten on every bind to keep the click
            // handler reading the current position.
            holder.choose_item.setTag(position);
            if(needChoose){
                holder.choose_item.setVisibility(View.VISIBLE);
                if(choosePosition==position){
                    holder.choose_item.setBackgroundResource(R.drawable.click_23x);
                }else {
                    holder.choose_item.setBackgroundResource(R.drawable.click_13x);
                }
            }else {
                holder.choose_item.setVisibility(View.GONE);
            }
            holder.storage_item_title.setText(getString(R.string.nvr_storage_capacity_number)+resource.get(position).getDiskNo());
            // The getters already scale the raw value by 1024*1024 before it is formatted.
            holder.itemTotalStorage.setText(Formatter.formatFileSize(ctx,resource.get(position).getDiskCapacity()));
            holder.itemAvilableStorage.setText(Formatter.formatFileSize(ctx,resource.get(position).getResidualCapacity()));
        }

        @Override
        public int getItemCount() {
            return resource==null?0:resource.size();
        }
    }

    class NVRItemViewHolder extends RecyclerView.ViewHolder{

        private TextView storage_item_title;
        private TextView itemTotalStorage;
        private TextView itemAvilableStorage;
        private ImageView choose_item;
        public NVRItemViewHolder(@NonNull View itemView) {
            super(itemView);
            choose_item=itemView.findViewById(R.id.choose_item);
            storage_item_title=itemView.findViewById(R.id.storage_item_title);
            itemTotalStorage=itemView.findViewById(R.id.itemTotalStorage);
            itemAvilableStorage=itemView.findViewById(R.id.itemAvilableStorage);
        }
    }

    /**
     * One disk entry parsed from the gateway storage JSON. The fields hold raw device values, and
     * only the capacity getters scale them.
     */
    class NvrItem {
        private long DiskCapacity;//存储介质容量
        private long ResidualCapacity;//存储介质剩余容量
        private int DiskNo;//存储卡编号

        public long getDiskCapacity() {
            // The multiplication is done in long. Example: a raw 2048 gives 2,147,483,648.
            return DiskCapacity*1024*1024;
        }

        public void setDiskCapacity(long diskCapacity) {
            DiskCapacity = diskCapacity;
        }

        public long getResidualCapacity() {
            return ResidualCapacity*1024*1024;
        }

        public void setResidualCapacity(long residualCapacity) {
            ResidualCapacity = residualCapacity;
        }

        public int getDiskNo() {
            return DiskNo;
        }

        public void setDiskNo(int diskNo) {
            DiskNo = diskNo;
        }

        /**
         * Uses no state of its own instance, so refreshUI calls it on a throwaway NvrItem. Missing
         * keys default to 0 through optLong and optInt. Any exception ends parsing, and the items
         * collected so far are returned, so the result is never null.
         */
        public List<NvrItem> parse(String resource){
            List<NvrItem> list=new ArrayList<>();
            try {
                JSONArray jsonArray=new JSONArray(resource);
                for(int i=0;i<jsonArray.length();i++){
                    NvrItem nvritem=new NvrItem();
                    JSONObject jsonObject=jsonArray.optJSONObject(i);
                    nvritem.DiskCapacity=jsonObject.optLong("DiskCapacity");
                    nvritem.ResidualCapacity=jsonObject.optLong("ResidualCapacity");
                    nvritem.DiskNo=jsonObject.optInt("DiskNo");
                    list.add(nvritem);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return list;
        }

        @Override
        public String toString() {
            return "NvrItem{" +
                    "DiskCapacity=" + DiskCapacity +
                    ", ResidualCapacity=" + ResidualCapacity +
                    ", DiskNo=" + DiskNo +
                    '}';
        }
    }

    /**
     * onCallSet hops to the UI thread before touching views. The value callbacks are left empty
     * because this screen only reacts to the key notification.
     */
    private SharePreferenceManager.OnCallSetListener mOnCallListener = new SharePreferenceManager.OnCallSetListener() {
        @Override
        public void onCallSet(String key) {
            StorageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUI(key);
                }
            });
        }

        @Override
        public void onCallSetValue(String key, String value, String value1) {

        }

        @Override
        public void onCallSetArrayValue(String key, String value, Object[] value2) {

        }
    };

    private ChannelManager.IMobileMsgListener iMobileMsgListener = new ChannelManager.IMobileMsgListener() {
        @Override
        public void onCommand(String topic, String payload) {
            Log.e("StorageActivity", "ChannelManager.IMobileMsgListener    topic:" + topic + "     msg:" + payload);
            // Only property pushes matter here. They trigger a fresh fetch instead of parsing the
            // payload.
            if (topic.equals("/thing/properties")) {
                SettingsCtrl.getInstance().getProperties(device.iotId);
            }
        }
    };

    /**
     * Rebuilds the screen from cached preference values. A null or blank key only closes the
     * progress dialog.
     */
    private void refreshUI(String key) {
        if (key == null || key.trim().equals("")) {
            dismissProgressDialog();
            return;
        }
        if(device.nodeType.contains("GATEWAY")){//获取nvr的存储介质容量
            // The NVR storage JSON is re-parsed on each refresh, and the list is replaced only
            // when the string is non-empty, so an empty value keeps the old rows.
            String storageStr=SharePreferenceManager.getInstance().getNvrStorage();
            if(!TextUtils.isEmpty(storageStr)){
                List<NvrItem> itemList=new NvrItem().parse(storageStr);
                if(itemList!=null){
                    nvrResource.clear();
                    nvrResource.addAll(itemList);
                    storageAdapter.notifyDataSetChanged();
                }
            }

        }else {
            // 不为0说明状态异常,需要展示异常状态页面
            if (SharePreferenceManager.getInstance().getStorageStatus() != 0) {
                tfcardStatus.setText(showStorageStatus());
                recordModeLayout.setVisibility(View.GONE);
                statusImg.setVisibility(View.VISIBLE);
                totalStorage.setText("0.00");
                avilableStorage.setText("0.00");
                return;
            } else {    // normal
                statusImg.setVisibility(View.GONE);
                recordModeLayout.setVisibility(View.VISIBLE);
                tfcardStatus.setText(showStorageStatus());

                float storageTotal = SharePreferenceManager.getInstance().getStorageTotalCapacity();
                // The value is rounded to two decimals. Example: 29.7256 becomes round(2972.56) =
                // 2973, then 2973 / 100.0 gives "29.73 GB".
                totalStorage.setText(Math.round(storageTotal * 100.0F) / 100.0 + " GB");
                float storageRemaining = SharePreferenceManager.getInstance().getStorageRemainingCapacity();
                avilableStorage.setText(Math.round(storageRemaining * 100.0F) / 100.0 + " GB");
                // The stored mode is used directly as an index into the local name list.
                String curRecordMode = recordModStr[SharePreferenceManager.getInstance().getStorageRecordMode()];
                currentModle.setText(curRecordMode);
            }
        }
        dismissProgressDialog();
    }

    /**
     * Maps the cached status codes 0 through 4 to their string resources. Any other code gives the
     * unknown text.
     */
    private String showStorageStatus() {
        int name = R.string.ipc_setting_sd_normal;
        switch (SharePreferenceManager.getInstance().getStorageStatus()) {
            case 0:
                name = R.string.ipc_setting_sd_normal;
                break;
            case 4:
                name = R.string.ipc_setting_sd_readerror;
                break;
            case 3:
                name = R.string.ipc_setting_sd_not_format;
                break;
            case 2:
                name = R.string.ipc_setting_sd_formatting;
                break;
            case 1:
                name = R.string.ipc_setting_sd_unvaluble;
                break;
            default:
                name = R.string.ipc_setting_sd_unknow;
                break;
        }
        return getResources().getString(name);
    }

    @Override
    protected void onDestroy() {
        // Both listeners are held by singletons, so they are removed here to stop callbacks
        // reaching this activity after it is destroyed.
        SharePreferenceManager.getInstance().unRegisterOnCallSetListener(mOnCallListener);
        ChannelManager.getInstance().unRegisterListener(iMobileMsgListener);
        super.onDestroy();
    }
}
