/*
 * Shows the devices found by a local network search, passed in through the intent, and opens a
 * login popup for the one tapped. The tap handler runs command 2065 with the device id to fetch a
 * cached account string, then initPop shows an AccountPopup prefilled with it. After the user
 * confirms a non-empty account and password, both are stored on the device's EqupInfo and
 * SNPlayActivity starts. The serial field links the two steps: the tap handler sets it and the
 * popup uses it as its title.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.appview.pop.AccountPopup;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.SearchResultAdapter;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.LocalDevice;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity {

    private TitleView mTitle;
    private RecyclerView mRecycle;
    /**
     * The initial empty list is replaced by the intent's "searchs" list in getData before the
     * adapter is built.
     */
    private List<LocalDevice> devices = new ArrayList<>();
    private SearchResultAdapter adapter;
    /**
     * Set by the tap handler and read by initPop as the popup title, so it always holds the id of
     * the device tapped last.
     */
    private String serial;

    private AccountPopup popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        getData();
        initView();
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        // Must run before initView, because the adapter is created with whatever list devices
        // holds at that point.
        devices = bundle.getParcelableArrayList("searchs");
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.search_device_title);
        mRecycle = (RecyclerView) findViewById(R.id.device_search_recycle);
        mTitle.setTitle(getString(R.string.lan_search));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new SearchResultAdapter(this, devices);
        mRecycle.setAdapter(adapter);
        adapter.setOnItemClickListener(new SearchResultAdapter.SearchItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The size check only guards setting serial; when the list is empty,
                        // serial keeps any earlier value.
                        if (devices != null && devices.size() > 0) {
                            serial = devices.get(position).getDeviceId();
                        }
                        // For a device with id ID this sends {"device_id":"ID"}; a failed or null
                        // result leaves accounts as an empty string.
                        Result result = BitdogInterface.getInstance().exec(2065, String.format("{\"device_id\":\"%s\"}", serial), 2);
                        String accounts = "";
                        if (result != null && result.getExecResult() == 0) {//获取缓存密码成功
                            // Only a String payload is used as the cached account; any other type
                            // leaves the popup account field empty.
                            if (result.getObj() != null && result.getObj() instanceof String) {
                                accounts = (String) result.getObj();
                            }
                        }
                        // The popup is built from the tapped device's EqupInfo together with the
                        // account text found above.
                        initPop(devices.get(position).item2EqupInfo(), accounts);
                    }
                }, 1);
            }
        });
    }

    /**
     * A null EqupInfo shows no popup; otherwise the popup is built in a task posted with argument
     * 3.
     */
    private void initPop(EqupInfo equpInfo, String accounts) {
        if (equpInfo == null)
            return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // An open popup is closed before a new one is created, so only one login popup is
                // on screen at a time.
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                popup = (AccountPopup) new AccountPopup(SearchResultActivity.this).createPopup();
                popup.setTitleText(serial);
                popup.setAccount(accounts);

                popup.sureTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String account = popup.getAccount().trim();
                        String paw = popup.getPassword().trim();
                        // Empty fields are checked after trimming, so input made only of spaces is
                        // rejected and focus moves to the field that needs filling.
                        if (TextUtils.isEmpty(account)) {
                            ToastUtils.ToastMessage(SearchResultActivity.this, getString(R.string.paw_null));
                            popup.getView(R.id.account).requestFocus();
                            return;
                        }
                        if (TextUtils.isEmpty(paw)) {
                            ToastUtils.ToastMessage(SearchResultActivity.this, getString(R.string.paw_null));
                            popup.getView(R.id.password).requestFocus();
                            return;
                        }

                        // The entered credentials are stored on the EqupInfo before it is handed
                        // to SNPlayActivity.
                        equpInfo.setLocalUser(account);
                        equpInfo.setLocalPwd(paw);
                        SNPlayActivity.start(SearchResultActivity.this, equpInfo);
                        popup.dismiss();


                    }
                });
                // The new popup is anchored at the top left of the result layout and shown only if
                // it is not already visible.
                if (popup != null && !popup.getPopupWindow().isShowing()) {
                    popup.showAtAnchorView(SearchResultActivity.this.findViewById(R.id.search_result_layout), 0, 0);
                }
            }
        }, 3);

    }

}
