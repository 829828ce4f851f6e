/*
 * Shows AI face images fetched through BitdogInterface on two tabs, captured images and compared
 * images, with select and delete in edit mode. User actions (tab clicks, typing in the search box,
 * picking a date, deleting) send numbered commands with exec. The replies arrive later as Result
 * events on scanImage, which posts back through BitdogInterface.post to replace the list and
 * refresh the adapter. The chooseCapture flag is the shared state that decides which command a
 * query sends and which replies are accepted, so a list reply for the other tab is ignored.
 * isSelectAll follows the adapter's selection so the select-all button label stays in step.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.bitdog.ui.adapter.ImageAiFaceAdapter;
import com.fenlenia.lsplat.bitdog.ui.dialog.MyDatePickerDialog;
import com.fenlenia.lsplat.bitdog.ui.view.MyRecycleView;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiFaceImageFragment extends BaseFragment implements View.OnClickListener, ImageAiFaceAdapter.ChooseStatusListener {
    private LinearLayout mImageBottomLl,mFunctionLl;
    private TextView mCaptureTx, mComparedTx,mSeleceAll,mDeleteBtn;
    private MyRecycleView mAiRecycle;
    private ImageAiFaceAdapter faceAdapter;
    private List<FaceAttrInfo> faceAttrInfos;
    private RelativeLayout mNoMsgRl;
    /**
     * Starts false, but initView calls captureByClick, which sets it true, so the capture tab is
     * active once the view exists.
     */
    private boolean chooseCapture = false; //选中抓拍图片
    /**
     * Written by both seleceAllClick and the adapter's chooseStatus callback, and reset to false
     * whenever a tab is selected.
     */
    private boolean isSelectAll = false; //是否全选
    private DatePickerDialog.OnDateSetListener dateListener;
    /**
     * Holds the last picked date and is only read inside dateListener.
     */
    private Calendar cn;
    private EditText mTvSearch;
    private LinearLayout mLlSearch;
    private ImageView mCancelIV,mDateIv,mSearchIv;
    /**
     * Replaced with a new 300 ms transition each time beginDelayedTransition runs.
     */
    private AutoTransition mSet;
    /**
     * The arguments bundle is empty; the fragment reads no arguments.
     */
    public static AiFaceImageFragment newInstance() {
        Bundle args = new Bundle();
        AiFaceImageFragment fragment = new AiFaceImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ai_face_image, container, false);
        initView(view);
        // The guard prevents a second registration when the view is created again for the same
        // fragment, since EventBus throws if an already registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the capture query on every resume, whichever tab is selected; scanImage drops the
        // 3018 reply when chooseCapture is false.
        requestCaptureAiImage();
    }

    private void initView(View view) {
        mNoMsgRl = view.findViewById(R.id.no_msg_rl);
        mImageBottomLl = view.findViewById(R.id.image_bottom_ll);
        mCaptureTx = view.findViewById(R.id.capture_tx);
        mComparedTx = view.findViewById(R.id.compared_tx);
        mAiRecycle = view.findViewById(R.id.ai_recycle);
        mSeleceAll = view.findViewById(R.id.selece_all);
        mDeleteBtn = view.findViewById(R.id.delete_btn);
        mTvSearch = view.findViewById(R.id.tv_search);
        mLlSearch = view.findViewById(R.id.ll_search);
        mCancelIV = view.findViewById(R.id.cancel);
        mDateIv = view.findViewById(R.id.date_iv);
        mSearchIv = view.findViewById(R.id.search_iv);
        mFunctionLl = view.findViewById(R.id.function_ll);

        mCaptureTx.setOnClickListener(this);
        mComparedTx.setOnClickListener(this);
        mSeleceAll.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mCancelIV.setOnClickListener(this);
        mDateIv.setOnClickListener(this);
        mSearchIv.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        //滑动到底部
        layoutManager.setStackFromEnd(true);
        // With reverse layout, adapter position 0 is drawn at the bottom and later items stack
        // above it.
        layoutManager.setReverseLayout(true);
        mAiRecycle.setLayoutManager(layoutManager);
        // The adapter starts with this empty list; scanImage later assigns the reply list to
        // faceAttrInfos and passes it on with setData.
        faceAttrInfos = new ArrayList<FaceAttrInfo>();
        faceAdapter = new ImageAiFaceAdapter(getContext(), faceAttrInfos);
        faceAdapter.setChooseStatusListener(this);
        mAiRecycle.setAdapter(faceAdapter);

        mTvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every text change sends a name query for the current tab right away. This
                // includes the empty text that reduce sets.
                requestImageByName(charSequence.toString());
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Selects the capture tab at startup. It sets chooseCapture true and sends a 3018 request,
        // and onResume sends another one when the fragment first appears.
        captureByClick();

        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // The DatePicker reports months zero-based, as Calendar expects, so i1 goes
                // straight into set. Hour, minute and second are then zeroed, so picking 5 March
                // gives that day at 00:00:00 in the default time zone.
                cn = Calendar.getInstance();
                cn.set(i, i1, i2);
                cn.set(Calendar.HOUR_OF_DAY, 0);
                cn.set(Calendar.MINUTE, 0);
                cn.set(Calendar.SECOND, 0);
                //查询
                requestImageByCalender(cn.getTimeInMillis());
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistration happens only here, so the subscription lasts from the first onCreateView
        // until the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id to the seven views wired in initView.
        int id = view.getId();
        if (id == R.id.capture_tx) {
            captureByClick();
        } else if (id == R.id.compared_tx) {
            comparedByClick();
        } else if (id == R.id.selece_all) {
            seleceAllClick();
        } else if (id == R.id.delete_btn) {
            deleteClick();
        } else if (id == R.id.cancel) {
            reduce();
        } else if (id == R.id.date_iv) {
            showCalender();
        } else if (id == R.id.search_iv) {
            expand();
        }
    }

    @Override
    public void chooseStatus(int chooseNum, int faceNum) {
        // When every item is chosen, the button switches to its clear-all label, so the next tap
        // runs clearAllChoose. With an empty list both counts are 0, which also counts as all
        // chosen.
        if (chooseNum == faceNum) {
            mSeleceAll.setText(R.string.select_null);
            mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_unselect_all_3x), null, null);
            isSelectAll = true;
        } else {
            mSeleceAll.setText(R.string.select_all);
            mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_select_all_3x), null, null);
            isSelectAll = false;
        }
    }

    @Override
    public void languageChanged() {

    }

    /**
     * 编辑状态
     * @param chooseCapture true：进入编辑 false：退出编辑
     */
    public void setEditImage(boolean chooseCapture){
        // Edit mode shows the bottom bar with select-all and delete, and lets the adapter accept
        // choices only while it is on.
        if(chooseCapture){
            mImageBottomLl.setVisibility(View.VISIBLE);
            faceAdapter.setCanChoose(true);
        }else{
            mImageBottomLl.setVisibility(View.GONE);
            faceAdapter.setCanChoose(false);
        }
    }
    /**
     * 选择日历
     */
    private void showCalender(){
        //获取当前选择的语言 表示默认的 Locale 对象
        Locale locale = getResources().getConfiguration().locale;
        // Sets the process-wide default locale to the app's configured locale so the picker built
        // next uses it. Every later default-locale formatting uses it too.
        Locale.setDefault(locale);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // Opens on today's date, and the chosen date goes to dateListener.
        MyDatePickerDialog dpdg = new MyDatePickerDialog(
                getActivity(),
                dateListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dpdg.show();
    }


    /**
     * 点击抓拍
     */
    private void captureByClick() {
        // Search is hidden on the capture tab and offered only on the compared tab.
        mSearchIv.setVisibility(View.INVISIBLE);
        mCaptureTx.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.choose_yes3x), null, null, null);
        mComparedTx.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.choose_no3x), null, null, null);
        // The request goes out before chooseCapture becomes true; scanImage checks chooseCapture
        // only when the reply event arrives.
        requestCaptureAiImage();
        mSeleceAll.setText(R.string.select_all);
        mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_select_all_3x), null, null);
        isSelectAll = false;
        //抓拍图片置为 true
        chooseCapture = true;
    }
    /**
     * 点击对比
     */
    private void comparedByClick() {
        mSearchIv.setVisibility(View.VISIBLE);
        mCaptureTx.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.choose_no3x), null, null, null);
        mComparedTx.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.choose_yes3x), null, null, null);
        // Mirrors captureByClick for the compared tab: sends 3019 and leaves chooseCapture false,
        // so only 3019 list replies are applied.
        requestComparedAiImage();
        mSeleceAll.setText(R.string.select_all);
        mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_select_all_3x), null, null);
        isSelectAll = false;
        //抓拍图片置为 false
        chooseCapture = false;
    }

    /**
     * 点击全选
     */
    private void seleceAllClick() {
        // An empty list has nothing to select, so the label and isSelectAll stay unchanged.
        if(faceAttrInfos.isEmpty()){
            return;
        }
        // isSelectAll tells which action the button currently stands for: choose everything, or
        // clear the choice.
        if (!isSelectAll) {//未全选状态时
            mSeleceAll.setText(R.string.select_null);
            mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_unselect_all_3x), null, null);
            faceAdapter.allChoose();
            isSelectAll = true;
        } else {
            mSeleceAll.setText(R.string.select_all);
            mSeleceAll.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_select_all_3x), null, null);
            faceAdapter.clearAllChoose();
            isSelectAll = false;
        }

    }

    /**
     *展开
     */
    private void expand() {
        // The bar is made visible and the function row hidden first. The width change is posted so
        // it runs after layout, which lets the transition animate it to full width.
        mLlSearch.setVisibility(View.VISIBLE);
        mFunctionLl.setVisibility(View.GONE);
        mLlSearch.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLlSearch.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mLlSearch.setLayoutParams(layoutParams);
                beginDelayedTransition(mLlSearch);
            }
        });
    }
    /**
     * 缩小
     */
    private void reduce() {
        // Clearing the text fires onTextChanged, which sends a name query with an empty name for
        // the current tab.
        mTvSearch.setText("");
        mLlSearch.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLlSearch.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mLlSearch.setLayoutParams(layoutParams);
                beginDelayedTransition(mLlSearch);
            }
        });
        // These visibility changes take effect at once, before the posted width reset runs.
        mLlSearch.setVisibility(View.GONE);
        mFunctionLl.setVisibility(View.VISIBLE);
    }
    /**
     * 过渡动画
     * @param view
     */
    private void beginDelayedTransition(ViewGroup view) {
        // TransitionManager animates the layout changes made under view in the next frame, over
        // 300 ms.
        mSet = new AutoTransition();
        mSet.setDuration(300);
        TransitionManager.beginDelayedTransition(view, mSet);
    }

    /**
     * 点击删除
     */
    private void deleteClick() {
        // Builds one JSON object per chosen item with its three picture names and sends the array
        // as command 3020. The progress dialog shown here is dismissed by scanImage when a
        // successful 3020 reply arrives.
        if(faceAdapter == null)return;
        List<FaceAttrInfo> chooseList = faceAdapter.getChoose();
        // With no choice, a toast asks the user to select photos and nothing is sent.
        if (chooseList == null || chooseList.size() == 0) {
            ToastUtils.ToastMessage(getContext(), getString(R.string.select_photos));
            return;
        }
        try {
            JSONArray arr = new JSONArray();
            for (FaceAttrInfo faceAttrInfo :chooseList) {
                JSONObject jsonObject =new JSONObject();
                jsonObject.put("capture_pic_name",faceAttrInfo.getCapturePicName());
                jsonObject.put("compare_lib_pic_name",faceAttrInfo.getCompareLibPicName());
                jsonObject.put("compare_cap_pic_name",faceAttrInfo.getCompareCapPicName());
                arr.put(jsonObject);
            }
            Result res = BitdogInterface.getInstance().exec(3020, arr.toString(), 1);
            // The dialog is shown only when exec returned a Result.
            if (res != null) {
                showProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 抓拍AI图像请求
     */
    private void requestCaptureAiImage() {
        // Sent with an empty parameter string, so the query carries no name or timestamp field.
        BitdogInterface.getInstance().exec(3018, "", 1);
    }
    /**
     * 对比AI图像请求
     */
    private void requestComparedAiImage() {
        BitdogInterface.getInstance().exec(3019, "", 1);
    }
    /**
     * 根据日历查询的AI图片
     * @param timeInMillis
     */
    private void requestImageByCalender(long timeInMillis) {
        JSONObject json = new JSONObject();
        try {
            json.put("timestamp", timeInMillis);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //根据 chooseCapture 查询不同类型的AI图片
        int cmd = chooseCapture ? 3018 : 3019;
        BitdogInterface.getInstance().exec(cmd, json.toString(), 1);
    }
    /**
     * 根据名称查询AI图片
     * @param name
     */
    private void requestImageByName(String name) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //根据 chooseCapture 查询不同类型的AI图片
        int cmd = chooseCapture ? 3018 : 3019;
        BitdogInterface.getInstance().exec(cmd, json.toString(), 1);
    }
    private void dateEmptyShowView() {
        // An empty list shows the placeholder instead of the RecyclerView; the list is passed to
        // the adapter in both cases.
        if (faceAttrInfos.size() < 1) {
            mAiRecycle.setVisibility(View.GONE);
            mNoMsgRl.setVisibility(View.VISIBLE);
        } else {
            mAiRecycle.setVisibility(View.VISIBLE);
            mNoMsgRl.setVisibility(View.GONE);
        }
        faceAdapter.setData(faceAttrInfos);
    }

    /**
     * Receives every Result posted on the default EventBus. Only exec result 0 is applied, and
     * list replies only when they match the current tab, so a late 3018 reply after switching to
     * compared is dropped. The UI work runs inside the runnables given to BitdogInterface.post.
     */
    @Subscribe
    public void scanImage(final Result result) {
        if (result == null)
            return;
        //加载数据
        if (result.getExecResult() == 0) {
            if (result.getCmd() == 3018 && chooseCapture) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The reply object replaces faceAttrInfos, and dateEmptyShowView hands it
                        // to the adapter.
                        faceAttrInfos = (List<FaceAttrInfo>) result.getObj();
                        //界面数据显示
                        dateEmptyShowView();
                    }
                }, 3);
            } else if (result.getCmd() == 3019 && !chooseCapture) {
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        faceAttrInfos = (List<FaceAttrInfo>) result.getObj();
                        //界面数据显示
                        dateEmptyShowView();
                    }
                }, 3);
            } else if (result.getCmd() == 3020) {//删除
                // After a successful delete, the fragment leaves edit mode and runs the current
                // tab's click again, which resets select-all and fetches the list again.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        mImageBottomLl.setVisibility(View.GONE);
                        faceAdapter.setCanChoose(false);
                        if(chooseCapture){
                            captureByClick();
                        }else {
                            comparedByClick();
                        }
                    }
                }, 3);
            }
        } else {
            // Any non-zero result, for any command, goes to handleError along with its command and
            // object.
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }
}
