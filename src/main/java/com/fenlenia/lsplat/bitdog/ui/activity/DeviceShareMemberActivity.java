/*
 * Shows a device's share QR code and the members it is shared with, and lets the user pick members
 * and remove them. Each resume sends command 3014 with the device id. Its reply arrives as a
 * Result event, whose "data" object becomes the QR content before command 2033 asks for the member
 * list. That list arrives as a MemberList event and fills the adapter. Deleting sends command 2038
 * with the chosen user ids, and a successful reply clears the selection, leaves edit mode and asks
 * for the members again.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.CreatQRCodeUtil;
import com.common.apptools.SizeUtil;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.DeviceShareMemberAdapter;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.Member;
import com.fenlenia.lsplat.work.mode.event.MemberList;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DeviceShareMemberActivity extends BaseActivity implements View.OnClickListener{
    private TitleView mTitle;
    private ImageView mQrCodeImg;
    private RecyclerView mShareMemberRecycle;
    private RelativeLayout mDeleteGroupRel;
    private DeviceShareMemberAdapter adapter;
    private EqupInfo equpInfo;
    /**
     * Backing list handed to the adapter; setData clears and refills it in place, so the adapter
     * keeps the same instance.
     */
    private List<Member> members = new ArrayList<>();
    /**
     * Current selection. onClick replaces it with the adapter's chosen list, and delete builds the
     * id string from this field, not from its argument, so it must be set first.
     */
    private List<Member> chooseList = new ArrayList<>();
    /**
     * Last QR image generated by setQrCode.
     */
    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_member);
        initView();
    }

    private void initView() {
        // Stays null when the intent carries no "equpInfo" extra, and onResume then skips all
        // requests.
        equpInfo = (EqupInfo) getIntent().getSerializableExtra("equpInfo");
        mTitle = findViewById(R.id.device_share_member_title);
        mQrCodeImg = findViewById(R.id.qr_code_img);
        mShareMemberRecycle = findViewById(R.id.share_member_recycle);
        mDeleteGroupRel = findViewById(R.id.delete_group_rel);
        mTitle.setTitle(getString(R.string.device_share));
        mTitle.setRightImg(R.drawable.icon_title_edit_3x);
        // The edit icon stays hidden until setData receives at least one member.
        mTitle.setRightImgVisibility(View.GONE);
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the edit icon enters edit mode: it drops any earlier selection, shows the cancel
        // text and reveals the delete bar.
        mTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseList.clear();
                mTitle.setTitleRightText(R.string.cancel);
                mDeleteGroupRel.setVisibility(View.VISIBLE);
                adapter.setCanEdit(true);
            }
        });
        // Tapping the cancel text leaves edit mode and restores the edit icon.
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseList.clear();
                mTitle.setRightImg(R.drawable.icon_title_edit_3x);
                mDeleteGroupRel.setVisibility(View.GONE);
                adapter.setCanEdit(false);
            }
        });

        adapter = new DeviceShareMemberAdapter(this);
        mShareMemberRecycle.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mShareMemberRecycle.setAdapter(adapter);
        mDeleteGroupRel.setOnClickListener(this);

    }

    public EqupInfo getEqupInfo() {
        return equpInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume resets edit mode and fetches the token again, which in turn fetches the
        // members, so the list is fresh after returning to this screen.
        adapter.setCanEdit(false);
        if(equpInfo == null){
            return;
        }
        requestShareDeviceToken();
    }

    public void requestShareDeviceToken() {
        showProgressDialog();
        // For a device id of A1 this gives {"device_id":"A1"}.
        String json = String.format("{\"device_id\":\"%s\"}", equpInfo.getEqupId());
        // The returned Result is not read here; the reply is handled by unBindShareDevice under
        // command 3014.
        BitdogInterface.getInstance().exec(3014, json, 1);
    }

    public void setQrCode(String token) {
        mQrCodeImg.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String content = token;
                    // Posting to the image view defers this until the view is attached, so its
                    // measured size is read after layout; both sides pass through dp2px before
                    // drawing the code.
                    int qrcode_width = SizeUtil.dp2px(mQrCodeImg.getMeasuredWidth(), DeviceShareMemberActivity.this);
                    int qrcode_height = SizeUtil.dp2px(mQrCodeImg.getMeasuredHeight(), DeviceShareMemberActivity.this);
                    qrBitmap = CreatQRCodeUtil.creatQRCode(
                            content, qrcode_width, qrcode_height);
                    mQrCodeImg.setImageBitmap(qrBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    public void requestMemberInfo() {
        String json = String.format("{\"device_id\":\"%s\"}", equpInfo.getEqupId());
        Result res = BitdogInterface.getInstance().exec(2033, json, 1);
        // The progress dialog is shown only when the command was accepted; the reply comes back as
        // a MemberList event.
        if (res.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    public void setData(List<? extends Member> list) {
        if(list == null){
            return;
        }
        if (members == null) {
            members = new ArrayList<>();
        }
        members.clear();
        members.addAll(list);
        // The adapter is given the list here, but the refresh happens in the posted runnable
        // below.
        adapter.setData(members);
        // The edit icon becomes visible only when there is at least one member; an empty list
        // hides it again.
        if (members != null && members.size() > 0) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    mTitle.setRightImgVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }, 3);
        } else {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    mTitle.setRightImgVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }, 3);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getShareMember(MemberList memberList) {
        if(memberList == null){
            dismissProgressDialog();
            return;
        }
        if(memberList.getResultCode() == 0){
            dismissProgressDialog();
            setData(memberList.getMembers());
        }else {
            handleError(memberList.getResultCode(), memberList.getCmd(), memberList.getErrMsg());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.delete_group_rel:
                // Takes the adapter's current choices; a null or empty choice shows a toast
                // instead of sending anything.
                chooseList = adapter.getChoose();
                if(chooseList == null || chooseList.size() < 1){
                    ToastUtils.ToastMessage(this, getString(R.string.delete_null));
                }else {
                    delete(chooseList);
                }
                break;
        }
    }

    public void delete(List<Member> list) {
        // user ids are joined with '#'
        StringBuffer buffer = new StringBuffer();
        // Joins ids with '#', and the last one gets no separator: ids 5, 8 and 9 give "5#8#9", and
        // a single id 5 gives "5".
        for (int i = 0; i < chooseList.size(); i++) {
            if (i == (chooseList.size() - 1)) {
                buffer.append(chooseList.get(i).getUserId());
            } else {
                buffer.append(chooseList.get(i).getUserId());
                buffer.append("#");
            }
        }
        // Sends the device id and the joined ids; the progress dialog is shown only if the command
        // was accepted.
        Result res = BitdogInterface.getInstance().exec(2038,
                String.format("{\"device_id\":\"%s\",\"user_ids\":\"%s\"}", equpInfo.getEqupId(), buffer), 1);
        if(res.getExecResult() == 0){
            showProgressDialog();
        }
    }

    public void deleteHandle(){
        // After a successful delete this clears the selection, posts the UI reset out of edit
        // mode, empties the list and requests the members again, so the screen shows what the
        // device reports.
        chooseList.clear();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                adapter.setCanEdit(false);
                mDeleteGroupRel.setVisibility(View.GONE);
                mTitle.setRightImg(R.drawable.icon_title_edit_3x);
            }
        }, 3);
        members.clear();
        requestMemberInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unBindShareDevice(Result result) {
        if(result == null){
            dismissProgressDialog();
            return;
        }
        if(result.getCmd() == 2038){
            if(result.getExecResult() == 0){
                deleteHandle();
            }else {
                dismissProgressDialog();
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        } else if(result.getCmd() == 3014){
            if(result.getExecResult() == 0){
                // On success the reply object is treated as a JSONObject.
                final JSONObject jsonObject = (JSONObject)result.getObj();
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The "data" object is serialised as the QR content, and members are
                        // requested only after the token arrived, so the progress dialog from
                        // requestShareDeviceToken stays up until the member list is handled.
                        JSONObject obj = jsonObject.optJSONObject("data");
                        setQrCode(obj.toString());
                        requestMemberInfo();
                    }
                }, 3);
            }else {
                dismissProgressDialog();
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Adds nothing beyond the base class teardown.
        super.onDestroy();
    }
}
