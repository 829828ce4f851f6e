/*
 * Lets the user add, rename and delete homes, keeping the on-screen list in step with the cloud.
 * The list starts from the "intent_name_family" extra, or empty if it is missing. Each change
 * starts from a popup: confirming shows a progress dialog and posts a request. On success the home
 * list is queried again, and that query closes the dialog and refreshes the adapter in place. On
 * failure the dialog closes and a toast shows the error. Creating a home also creates a default
 * room in it.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.page.adapter.FamilyManagerRecycleAdapter;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.aliyun.iot.ilop.herospeed.pop.EditPopup;
import com.common.appview.pop.TipPop;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.google.gson.reflect.TypeToken;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyManagerActivity extends BaseActivity {
    private TitleView mFamilyTitle;
    private RecyclerViewForEmpty mFamilyManagerRecycle;
    private TextView mCreateFamilyTx;
    private FamilyManagerRecycleAdapter mFamilyManagerRecycleAdapter;
    /**
     * A new popup is built on every open, and its click lambdas read this field, so they act on
     * the popup just shown.
     */
    private EditPopup mEditPopup;

    private List<HomeBean> mHomeBeanList;
    /**
     * Rebuilt on each delete tap, in the same way as mEditPopup.
     */
    private TipPop mTipPop;

    /**
     * Mode flags for showEditHomeNamePop: EDIT_ADD creates a home and EDIT_CHANGE renames the home
     * that was tapped.
     */
    private static final int EDIT_ADD = 1;
    private static final int EDIT_CHANGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_manager);
        initView();
        initData();
    }

    private void initView() {
        mFamilyTitle = findViewById(R.id.family_title);
        mFamilyTitle.setLeftButtonOnClickListener(v -> finish());
        mFamilyTitle.setTitle(R.string.family_manage);

        mFamilyManagerRecycle = findViewById(R.id.family_manager_recycle);
        mCreateFamilyTx = findViewById(R.id.create_family_tx);
        mFamilyTitle.setRightImgVisibility(View.GONE);
    }

    private void initData() {
        Intent intent = getIntent();
        mHomeBeanList = (List<HomeBean>) intent.getSerializableExtra("intent_name_family");
        mCreateFamilyTx.setOnClickListener(v -> showEditHomeNamePop(EDIT_ADD, null));
        // The empty fallback keeps the later clear and addAll in requestHomeList working on a
        // non-null list.
        if (mHomeBeanList==null){
            mHomeBeanList = new ArrayList<>();
        }

        // The adapter receives this same list instance; requestHomeList mutates it rather than
        // swapping it out.
        mFamilyManagerRecycleAdapter = new FamilyManagerRecycleAdapter(this, mHomeBeanList);
        mFamilyManagerRecycle.setHasFixedSize(true);
        mFamilyManagerRecycle.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);

        mFamilyManagerRecycle.setLayoutManager(linearLayoutManager);
        mFamilyManagerRecycle.setAdapter(mFamilyManagerRecycleAdapter);
        mFamilyManagerRecycleAdapter.setOnItemClickListener(new FamilyManagerRecycleAdapter.OnItemClickListener() {
            @Override
            public void itemClick(HomeBean homeBean) {
                showEditHomeNamePop(EDIT_CHANGE, homeBean);
            }

            @Override
            public void itemDeleteClick(HomeBean homeBean) {
                showTipPop(homeBean);
            }
        });
    }

    /**
     * The title is family_name when adding and change_name when renaming. Names are limited to 40
     * characters. A rename starts with the current name filled in. Confirming closes the popup
     * before the request starts, so the progress dialog is the only thing on screen while it runs.
     */
    private void showEditHomeNamePop(int type, HomeBean homeBean) {
        mEditPopup = (EditPopup) new EditPopup(this)
                .createPopup();
        mEditPopup.setTitleText(getString(type == EDIT_ADD ? R.string.family_name : R.string.change_name))
                .setEditHint(getString(R.string.hint_family_name))
                .setInputLimit(true)
                .setNameLength(40);
        if (type == EDIT_CHANGE && homeBean != null)
            mEditPopup.setNameEdit(homeBean.name);
        mEditPopup.sureTextOnClickListener(v -> {
            mEditPopup.dismiss();
            showProgressDialog();
            if (type == EDIT_ADD) {
                requestCreateHome(mEditPopup.getEditText());
            } else {
                if (homeBean == null) return;
                requestUpdateHome(homeBean.homeId,
                        mEditPopup.getEditText());
            }
        }).cancelTextOnClickListener(v -> mEditPopup.dismiss());
        mEditPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }


    /**
     * Asks for confirmation first; only the sure button starts the delete request, and cancel just
     * closes the tip.
     */
    private void showTipPop(HomeBean homeBean) {
        mTipPop = (TipPop) new TipPop(this)
                .createPopup();
        mTipPop.setContentText(getString(R.string.delete_home_tips))
                .sureTextOnClickListener(v -> {
                    mTipPop.dismiss();
                    showProgressDialog();
                    requestHomeDelete(homeBean.homeId);
                })
                .cancelTextOnClickListener(v -> mTipPop.dismiss());
        mTipPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    /**
     * Success does not close the progress dialog itself; the requestHomeList call it triggers
     * closes it once the list has been fetched again.
     */
    private void requestUpdateHome(String homeId, String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        params.put("name", name);
        IOTHttpUtil.getInstance().postMapAsyn("/living/home/update", "1.0.0", params, new NetCall() {
            @Override
            public String success(String responseBody) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestHomeList();

                    }
                });
                return responseBody;
            }

            @Override
            public void failed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.toast(mContext, error != null ? error : getString(R.string.network_error));

                    }
                });
            }
        });
    }

    /**
     * The success body is taken as the new home's id and passed on as the homeId for the default
     * room.
     */
    private void requestCreateHome(String homeName) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", homeName);
        IOTHttpUtil.getInstance().postMapAsyn("/living/home/create", "1.0.1", params, new NetCall() {
            @Override
            public String success(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("LY == homeId", String.valueOf(data));
                        // A null body means there is no id to use, so only the dialog is closed
                        // and the list is not refreshed.
                        if (data != null) {
                            requestHomeList();
                            // Starts alongside the list refresh rather than after it, so the two
                            // replies can arrive in either order.
                            requestCreateRoom(data, getString(R.string.defaut_room));
                        } else {
                            dismissProgressDialog();
                        }
                    }
                });
                return data;
            }

            @Override
            public void failed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.toast(mContext, error != null ? error : getString(R.string.network_error));
                    }
                });
            }


        });
    }


    /**
     * position carries a home id. Success is only logged. Failure shows a toast but leaves the
     * progress dialog to requestHomeList.
     */
    private void requestCreateRoom(String position, String roomName) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", position);
        params.put("name", roomName);
        IOTHttpUtil.getInstance().postMapAsyn("/living/home/room/create", "1.0.1", params, new NetCall() {
            @Override
            public String success(String responseBody) {
                Log.d("LY == RoomId", responseBody);
                return responseBody;
            }

            @Override
            public void failed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(mContext, error != null ? error : getString(R.string.network_error));
                    }
                });
            }
        });
    }

    /**
     * On success the list is queried again, which removes the deleted home from view and closes
     * the dialog.
     */
    private void requestHomeDelete(String homeId) {
        Map<String, Object> params = new HashMap<>();
        params.put("homeId", homeId);
        IOTHttpUtil.getInstance().postMapAsyn("/living/home/delete", "1.0.0", params, new NetCall() {
            @Override
            public String success(String responseBody) {
                Log.d("LY == delete_home", "success");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestHomeList();
                    }
                });
                return responseBody;
            }

            @Override
            public void failed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.toast(mContext, error != null ? error : getString(R.string.network_error));
                    }
                });
            }
        });
    }

    /**
     * Asks for the first page of up to 20 homes, so an account with more homes shows only those
     * 20. Every add, rename and delete path ends here on success.
     */
    private void requestHomeList() {
        Map<String, Object> homeParams = new HashMap<>();
        homeParams.put("pageNo", 1);
        homeParams.put("pageSize", 20);
        IOTHttpUtil.getInstance().postMapAsyn("/living/home/query", "1.0.0", homeParams, new NetCall() {
            @Override
            public String success(String responseBody) {
                Log.d("HomeBean ==data ", responseBody);
                List<HomeBean> homeBeans = (List<HomeBean>) GsonUtils.fromJson(responseBody, new TypeToken<List<HomeBean>>() {
                }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed before the null check, so it closes even when
                        // parsing yields null; in that case the old list stays on screen.
                        dismissProgressDialog();
                        if (homeBeans == null) return;
                        // Clearing and refilling keeps the instance the adapter holds. Example: 3
                        // shown homes and a reply of 2 leave exactly those 2 in the list.
                        mHomeBeanList.clear();
                        mHomeBeanList.addAll(homeBeans);
                        mFamilyManagerRecycleAdapter.changeData(mHomeBeanList);
                        Log.d("HomeBean == ", mHomeBeanList.toString());
                    }
                });
                return responseBody;
            }

            @Override
            public void failed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Falls back to the generic network message when the error text is null.
                        ToastUtils.toast(mContext, error != null ? error : getString(R.string.network_error));

                    }
                });
            }
        });
    }
}
