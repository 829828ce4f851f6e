/*
 * Asks for the captured faces once in onCreate and waits for the answer on the event bus. When it
 * arrives, onFaces replaces faces and hands the new list to the adapter. choose later reads the
 * adapter's checked position and uses it as an index into faces, so the two must hold the same
 * rows; that is why every change to faces is followed by setData.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.common.appview.recycle.RecyclerViewForEmpty;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.adapter.AiFaceGalleryAdapter;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.work.file.FileManager;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Picks one of the captured AI face pictures (Action.startAiFaceGalleryActivity, no extras) for the
 * face library screens. The pictures come from command 3018 (captured AI faces); the one checked
 * when the title's OK is tapped is handed back as its file path, a String posted on EventBus, which
 * AiFaceAttrToDeviceActivity and AiFaceAttrToNvrDeviceActivity take in setAiFaceImg.
 */
public class AiFaceGalleryActivity extends BaseActivity {

    private AiFaceGalleryAdapter mAdapter;
    private List<FaceAttrInfo> faces = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_face_gallery);
        initView();
        // The list does not come back here but later, as a Result through onFaces; if the request
        // is refused, no dialog shows and the grid stays empty.
        Result ret = BitdogInterface.getInstance().exec(3018, "", 1);
        if (ret != null && ret.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    private void initView() {
        TitleView title = findViewById(R.id.ai_face_gallery_title);
        title.setTitle(R.string.ai_face_gallery_title);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setTitleRightText(R.string.sure);
        title.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose();
            }
        });

        RecyclerViewForEmpty recycle = findViewById(R.id.ai_face_gallery_recycle);
        recycle.setLayoutManager(new GridLayoutManager(this, 3));
        recycle.setEmptyView(findViewById(R.id.ai_face_gallery_empty));
        mAdapter = new AiFaceGalleryAdapter(this);
        mAdapter.setData(faces);
        recycle.setAdapter(mAdapter);
    }

    /** Hands the checked picture (the first one while none is checked) back and closes. */
    private void choose() {
        if (faces.isEmpty()) {
            ToastUtils.ToastMessage(this, getString(R.string.img_null));
            return;
        }
        int pos = mAdapter.getCheckPos();
        // Rejects a position left over from an earlier, longer list and a null entry in the list
        // the device sent.
        if (pos < 0 || pos >= faces.size() || faces.get(pos) == null) {
            ToastUtils.ToastMessage(this, getString(R.string.img_null));
            return;
        }
        // The posted value is the String from getMediaImgDir(5) followed by the capture's file
        // name; any subscriber taking a String on the default bus receives it.
        EventBus.getDefault().post(FileManager.getMediaImgDir(5) + faces.get(pos).getCapturePicName());
        finish();
    }

    @SuppressWarnings("unchecked")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFaces(Result result) {
        // Every Result posted on the bus reaches this method, so answers to other commands are
        // dropped here before the dialog is touched.
        if (result == null || result.getCmd() != 3018) {
            return;
        }
        dismissProgressDialog();
        if (result.getExecResult() == 0) {
            // A payload that is not a List gives an empty list rather than null, so faces is never
            // null when choose reads it.
            faces = result.getObj() instanceof List ? (List<FaceAttrInfo>) result.getObj() : new ArrayList<FaceAttrInfo>();
            mAdapter.setData(faces);
        } else {
            // On an error, faces keeps what it held before and the adapter is not touched.
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }
}
