/*
 * Shows the locally stored images in a list and deletes the ones the user picks, by sending
 * command 2060 (scan) or 2061 (delete) through BitdogInterface. Neither command returns its data
 * directly: the answer comes back later as a Result event on EventBus, which scanImage sorts by
 * command number. The view changes it triggers are queued through BitdogInterface.post. A
 * successful delete leaves edit mode and issues a fresh scan, so the list is rebuilt from the new
 * scan result. onResume asks for storage permissions with request code 1, and doAction turns
 * action 1 into a scan.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.common.appview.recycle.RecyclerViewForEmpty;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.bitdog.ui.adapter.ImageAdapter;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ChooseStatusListener so the adapter can report how many items are chosen out of how
 * many, which drives the select-all button.
 */
public class LocalImageFragment extends BaseFragment implements View.OnClickListener, ImageAdapter.ChooseStatusListener {

    private RecyclerViewForEmpty mImageRecycle;
    private ImageAdapter mAdapter;
    private TextView mSeleceAll;
    private TextView mDeleteBtn;
    private LinearLayout mImageBottomLl;
    /**
     * Set only in chooseStatus; onClick reads it to decide between choosing everything and
     * clearing the choice.
     */
    private boolean isSelectAll = false;
    private TextView noContent;
    /**
     * The list currently shown: replaced by each scan answer, set to an empty list on a failed
     * scan, and emptied before a delete that covers every item.
     */
    private List<ImageInfo> datas;
    /**
     * A single background thread, used only on the successful-scan path before the update is
     * posted.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static LocalImageFragment newInstance() {

        Bundle args = new Bundle();

        LocalImageFragment fragment = new LocalImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_image, container, false);
        // EventBus refuses a second registration of the same subscriber, and onCreateView can run
        // again for the same fragment when its view is rebuilt.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request code 1 here is the same action number that doAction turns into a scan.
        checkThePermisson(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1, getString(R.string.write_permi));

    }

    @Override
    public void doAction(int action) {
        super.doAction(action);
        if (action == 1) {
            scanImageCallBack();
        }
    }

    private void scanImageCallBack() {
        // The empty payload asks for a scan; the list arrives later as a Result with command 2060
        // in scanImage.
        BitdogInterface.getInstance().exec(2060, "", 1);
    }

    private void deleteChoose() {
        List<ImageInfo> list = mAdapter.getChoose();
        // With nothing chosen, only a toast is shown and no delete command is sent.
        if (list == null || list.size() == 0) {
            ToastUtils.ToastMessage(getContext(), getString(R.string.select_photos));
            return;
        }

        try {
            // One object per chosen image with path, file_name and playMode; choosing two images
            // gives an array of two such objects.
            JSONArray jsonArray = new JSONArray();
            for (ImageInfo crashBean : list) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("path", crashBean.getPath());
                jsonObject.put("file_name", crashBean.getFileName());
                jsonObject.put("playMode", crashBean.getPlayMode());
                jsonArray.put(jsonObject);
            }
            // When every row is chosen, for example 5 of 5, the list and adapter are emptied at
            // once. With 3 of 5 the rows stay until the rescan after a successful delete replaces
            // them.
            if (list.size() == mAdapter.getItemCount()) {
                datas.clear();
                mAdapter.clear();
            }
            BitdogInterface.getInstance().exec(2061, jsonArray.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default EventBus delivery, so this runs on the posting thread. Results with commands other
     * than 2060 and 2061 are ignored.
     */
    @Subscribe
    public void scanImage(Result result) {
        if (result == null)
            return;
        if (result.getCmd() == 2060) {
            if (result.getExecResult() == 0) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        BitdogInterface.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // getObj is cast to a list of ImageInfo, so the scan answer must
                                // carry that type.
                                datas = (List<ImageInfo>)result.getObj();
                                upDateView();
                            }
                        },3);
                    }
                });

            } else {
                // A failed scan shows the empty state before the error is handed to handleError.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        datas = new ArrayList<>();
                        upDateView();
                    }
                },3);
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
            }
        } else if (result.getCmd() == 2061) {
            if (result.getExecResult() == 0) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // After a successful delete, the bottom bar is hidden and choosing is
                        // turned off before a new scan refreshes the list.
                        mImageBottomLl.setVisibility(View.GONE);
                        mAdapter.setCanChoose(false);
                        scanImageCallBack();
                    }
                },3);

            }else
                handleError(result.getExecResult(),result.getCmd(),result.getObj());
        }
    }



    private void upDateView(){
        // A null list and an empty list both lead to the empty-state branch.
        if (datas != null && datas.size() >= 1) {
            mImageRecycle.setVisibility(View.VISIBLE);
            noContent.setVisibility(View.GONE);
            mAdapter.setData(datas);
            // The choose listener is set again on every non-empty update.
            mAdapter.setChooseStatusListener(this);
        } else {
            mImageRecycle.setVisibility(View.GONE);
            noContent.setVisibility(View.VISIBLE);
            mAdapter.setData(new ArrayList<ImageInfo>());
        }
    }

    @Override
    public void languageChanged() {

    }

    private void initView(View view) {
        mImageRecycle = (RecyclerViewForEmpty) view.findViewById(R.id.image_recycle);
        mSeleceAll = (TextView) view.findViewById(R.id.selece_all);
        mDeleteBtn = (TextView) view.findViewById(R.id.delete_btn);
        mImageBottomLl = (LinearLayout) view.findViewById(R.id.image_bottom_ll);

        noContent = view.findViewById(R.id.no_msg_text);
        mImageRecycle.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new ImageAdapter(getContext());
        mImageRecycle.setAdapter(mAdapter);
        // The same no_msg_text view serves as the recycler's empty view and as noContent, which
        // upDateView toggles.
        mImageRecycle.setEmptyView(view.findViewById(R.id.no_msg_text));

        mSeleceAll.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.selece_all) {
            if (mAdapter == null)
                return;
            // The button label switches to the opposite action. isSelectAll itself is updated by
            // chooseStatus when the adapter reports the new counts.
            if (!isSelectAll) {
                mSeleceAll.setText(R.string.select_null);
                mAdapter.chooseAll();
            } else {
                mSeleceAll.setText(R.string.select_all);
                mAdapter.removeAllChoose();
            }
        } else if (id == R.id.delete_btn) {
            deleteChoose();
        }
    }

    @Override
    public void chooseStatus(int choose, int all) {
        // Equal counts mean all items are chosen: 4 of 4 sets the "select none" label and
        // isSelectAll to true, while 3 of 4 sets the "select all" label and false. A count of 0 of
        // 0 also takes the first branch.
        if (choose == all) {
            mSeleceAll.setText(R.string.select_null);
            mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                    .getDrawable(R.drawable.icon_unselect_all_3x), null, null);
            isSelectAll = true;
        } else {
            mSeleceAll.setText(R.string.select_all);
            mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                    .getDrawable(R.drawable.icon_select_all_3x), null, null);
            isSelectAll = false;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Needs initView to have run, since it uses the bottom bar and the adapter created there.
     */
    public void setEditImage(boolean isEdit) {
        if (isEdit) {
            mImageBottomLl.setVisibility(View.VISIBLE);
            mAdapter.setCanChoose(true);
        } else {
            mImageBottomLl.setVisibility(View.GONE);
            mAdapter.setCanChoose(false);
        }
    }


}
