/*
 * Lists devices found by a Wi-Fi search and starts binding the one tapped. The list arrives as the
 * parcelable extra "searchs". getData must run before initView, because the adapter is built on
 * that list. A tap passes the device's id, with fixed extra arguments, to the serial bind screen.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.SearchResultAdapter;
import com.fenlenia.lsplat.work.mode.LocalDevice;

import java.util.ArrayList;
import java.util.List;

public class WifiDeviceListActivity extends BaseActivity {
    private TitleView mTitle;
    private RecyclerView mRecycle;
    private SearchResultAdapter adapter;
    private List<LocalDevice> devices = new ArrayList<>();
    private String serial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        getData();
        initView();
    }

    private void getData() {
        // Assumes the intent carries extras; a missing "searchs" key leaves devices null.
        devices = getIntent().getExtras().getParcelableArrayList("searchs");
    }

    private void initView() {
        mTitle = findViewById(R.id.search_device_title);
        mRecycle = findViewById(R.id.device_search_recycle);
        mTitle.setTitle(getString(R.string.wifi_add));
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
            public void onItemClick(View view, int pos) {
                // The guard skips taps when the list is null or empty; pos comes from the adapter
                // over the same list.
                if (devices != null && devices.size() > 0) {
                    // The device id is passed with the fixed values 2, an empty string and 0.
                    Action.startSerialBindDeivceActivity(WifiDeviceListActivity.this, devices.get(pos).getDeviceId(), 2, "", 0);
                }
            }
        });
    }
}
