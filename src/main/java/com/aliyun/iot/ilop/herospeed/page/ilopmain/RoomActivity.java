/*
 * Lets the user create a room in a home, or rename or delete an existing room, depending on the
 * intent type. onCreate reads the extras first and closes the screen if they are incomplete. Only
 * after that does it bind the views, because edit mode reads the room's name. The name is edited
 * in a popup and held in a TextView until the create button sends it, and deletion asks for
 * confirmation. Each request shows a progress dialog, and its callbacks return to the UI thread to
 * close the dialog and then either finish or show the error.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.aliyun.iot.ilop.herospeed.pop.EditPopup;
import com.common.appview.pop.TipPop;
import com.minovel.bitpark.R;

import java.util.HashMap;
import java.util.Map;

public class RoomActivity extends BaseActivity {
    private int mType = -1; //1添加分组  2编辑分组
    public static final int ADD_ROOM = 0x001;
    public static final int EDIT_ROOM = 0x002;

    private TitleView mRoomTitle;
    private TextView mRoomNameTx;
    private TextView mCreateRoomTx;
    private LinearLayout mGroupLl;

    /**
     * Room being edited, from the intent_name_room extra. It is required in edit mode and may be
     * null when adding.
     */
    private HomeBean.RoomBean mRoomBean;
    /**
     * Home that owns the room; every request sends it, and initData closes the screen when it is
     * missing.
     */
    private String mHomeId;

    private EditPopup mEditPopup;
    private TipPop mTipPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        initData();
        // finish() in initData cannot stop onCreate, so this return keeps initView from reading a
        // missing room bean.
        if (isFinishing()) {
            return;
        }
        initView();
    }

    private void initView() {
        mRoomTitle = findViewById(R.id.room_title);
        mRoomNameTx = findViewById(R.id.room_name_tx);
        mCreateRoomTx = findViewById(R.id.create_room_tx);
        mGroupLl = findViewById(R.id.group_ll);
        mRoomTitle.setTitleRightText(getString(R.string.delete));
        // Only add mode skips mRoomBean here; in any other mode the title and the name field come
        // from the room.
        mRoomTitle.setTitle(mType == ADD_ROOM ? getString(R.string.add_group) : mRoomBean.name);
        mRoomNameTx.setText(mType == ADD_ROOM ? "" : mRoomBean.name);
        mRoomTitle.setRightImgVisibility(View.GONE);
        // The delete action is hidden when adding, so showTipPop, which reads mRoomBean.roomId, is
        // reached only for an existing room.
        mRoomTitle.setRightTextVisibility(mType == ADD_ROOM ? View.GONE : View.VISIBLE);
        mRoomTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRoomTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipPop();
            }
        });
        mGroupLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditHomeNamePop();
            }
        });

        mCreateRoomTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty trimmed name is rejected with a toast and no request; the same trimmed
                // text is what gets sent.
                if (TextUtils.isEmpty(mRoomNameTx.getText().toString().trim())){
                    ToastUtils.toast(mContext,getString(R.string.group_can_not_null));
                    return;
                }
                // Edit mode renames the room by its roomId, and any other type creates a new room.
                // Both calls pass null for the background image.
                if (mType == EDIT_ROOM){
                    showProgressDialog();
                    requestUpdateRoom(mHomeId,mRoomBean.roomId,mRoomNameTx.getText().toString().trim(),null);
                }else {
                    showProgressDialog();
                    requestCreateRoom(mHomeId,mRoomNameTx.getText().toString().trim(),null);
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        mRoomBean = (HomeBean.RoomBean) intent.getSerializableExtra("intent_name_room");
        mHomeId = intent.getStringExtra("intent_home_id");
        mType = intent.getIntExtra("intent_type_room",-1);
        // finish() only marks the activity to close, so this method keeps running and onCreate
        // checks isFinishing afterwards. A missing type extra reads as -1 and ends up here, as
        // does a missing home id.
        if (mType == -1 || mHomeId == null){
            finish();
        }
        // Editing needs the room bean for its id and current name.
        if (mType == EDIT_ROOM && mRoomBean == null){
            finish();
        }
    }

    /**
     * The popup limits input, caps the name at 20 characters and starts with the current text.
     * Confirming only copies the text into mRoomNameTx, and nothing is sent until the create
     * button is pressed.
     */
    private void showEditHomeNamePop() {
        mEditPopup = (EditPopup) new EditPopup(this).createPopup();
        mEditPopup.setTitleText(getString(R.string.group_name))
                .setEditHint(getString(R.string.hint_room_name))
                .setInputLimit(true)
                .setNameLength(20);
        mEditPopup.setNameEdit(mRoomNameTx.getText().toString().trim());
        mEditPopup.sureTextOnClickListener(view -> {
            mRoomNameTx.setText(mEditPopup.getEditText());
            mEditPopup.dismiss();
        })
                .cancelTextOnClickListener(view -> {
                    mEditPopup.dismiss();
                });
        mEditPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Confirming the prompt shows the progress dialog and then sends the delete for the current
     * room.
     */
    private void showTipPop() {
        mTipPop = (TipPop) new TipPop(RoomActivity.this).createPopup();
        mTipPop.setContentText(RoomActivity.this.getString(R.string.delete_room_tips)).
                sureTextOnClickListener(view -> {
                    mTipPop.dismiss();
                    showProgressDialog();
                    requestDeleteRoom(mHomeId,mRoomBean.roomId);
                })
                .cancelTextOnClickListener(view -> {
                    mTipPop.dismiss();
                });
        mTipPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }


    /**
     * Deletes the room through the home room path with API version 1.0.0. Both callbacks switch
     * with runOnUiThread before dismissing the dialog. Success closes the screen, while failure
     * shows the server error, or network_error when that is null, and leaves the screen open.
     */
    private void requestDeleteRoom(String homeId,String roomId) {
        Map<String,Object> params = new HashMap<>();
        params.put("homeId",homeId);
        params.put("roomId",roomId);
        IOTHttpUtil.getInstance().postMapAsyn("/living/home/room/delete", "1.0.0", params, new NetCall() {
            @Override
            public String success(String response) {
                Log.d("LY == RoomId",response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        finish();
                    }
                });
                return response;
            }

            @Override
            public void failed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.toast(mContext, error == null ? getString(R.string.network_error) : error);
                    }
                });
            }
        });

    }

    /**
     * Creates a room with the given name in homeId using version 1.0.1. It finishes on success and
     * shows a toast on failure, the same way requestDeleteRoom does.
     */
    private void requestCreateRoom(String homeId,String name,String backgroundImage){
        Map<String,Object> params = new HashMap<>();
        params.put("homeId",homeId);
        params.put("name",name);
        params.put("backgroudImage",backgroundImage);
        IOTHttpUtil.getInstance().postMapAsyn("/living/home/room/create", "1.0.1", params, new NetCall() {
            @Override
            public String success(String response) {
                Log.d("LY == RoomId",response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        finish();
                    }
                });
                return response;
            }

            @Override
            public void failed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.toast(mContext, error == null ? getString(R.string.network_error) : error);
                    }
                });
            }
        });

    }

    /**
     * Renames roomId in homeId using version 1.0.1. It sends the same keys as the create request
     * plus roomId and handles the callbacks the same way.
     */
    private void requestUpdateRoom(String homeId,String roomId,String name,String backgroundImage){
        Map<String,Object> params = new HashMap<>();
        params.put("homeId",homeId);
        params.put("roomId",roomId);
        params.put("name",name);
        params.put("backgroudImage",backgroundImage);
        IOTHttpUtil.getInstance().postMapAsyn("/living/home/room/update", "1.0.1", params, new NetCall() {
            @Override
            public String success(String response) {
                Log.d("LY == RoomId",response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        finish();
                    }
                });
                return response;
            }

            @Override
            public void failed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.toast(mContext, error == null ? getString(R.string.network_error) : error);
                    }
                });
            }
        });

    }

}
