/*
 * Photo manager with two tabs, local images and AI-face images, each held in a fragment inside the
 * same frame. Switching tabs shows one fragment and hides the other rather than replacing it. The
 * title's right text toggles edit mode in whichever fragment is showing, and asks the AI-face
 * fragment's isShowing to decide which one that is. Tab clicks restyle both labels and end edit
 * mode on the tab being left. EventBus Results for commands 2061 and 3020 end local edit mode on
 * success or go to handleError.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.fragment.AiFaceImageFragment;
import com.fenlenia.lsplat.bitdog.ui.fragment.LocalImageFragment;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;

public class ImageActivity extends BaseActivity implements View.OnClickListener{

    private TitleView mTitle;
    private TextView mLocalTx;
    private TextView mAiFaceTx;
    private FrameLayout mImageFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        initView();
        // Both fragments are added at first creation, or picked up from the restored ones after a
        // recreation. The AI-face one is added first so
        // aiFaceImageFragment is non-null before the title listener reads it, then the local one
        // is shown.
        if(savedInstanceState != null){
            // The FragmentManager has already restored both fragments at this point, and picking
            // them up keeps the show methods from adding second copies into image_frame.
            for(Fragment f : getSupportFragmentManager().getFragments()){
                if(f instanceof LocalImageFragment) imageFragment = (LocalImageFragment) f;
                else if(f instanceof AiFaceImageFragment) aiFaceImageFragment = (AiFaceImageFragment) f;
            }
        }
        showAiFaceImageFragment();
        showLocalImageFragment();
    }

    private void initView(){
        mTitle = (TitleView) findViewById(R.id.image_title);
        mTitle.setTitle(getString(R.string.photo_manage));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTitleRightText(getString(R.string.edit));
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right text itself holds the mode. While it reads edit, a tap starts editing
                // in the showing fragment; any other text means editing is on, and a tap ends it.
                // The check compares against the localized string, so both must come from the same
                // resource.
                if(mTitle.getTitleRightText().equals(getString(R.string.edit))){
                    if(!aiFaceImageFragment.isShowing()){
                        localImageResetUi(false);
                    }else {
                        aiFaceImageResetUi(false);
                    }
                }else {
                    if(!aiFaceImageFragment.isShowing()){
                        localImageResetUi(true);
                    }else {
                        aiFaceImageResetUi(true);
                    }
                }
            }
        });
        mLocalTx = (TextView) findViewById(R.id.local_tx);
        mAiFaceTx = (TextView) findViewById(R.id.ai_face_tx);
        mImageFrame = (FrameLayout) findViewById(R.id.image_frame);

        mLocalTx.setOnClickListener(this);
        mAiFaceTx.setOnClickListener(this);
    }

    /**
     * Null until the first showLocalImageFragment call or until it is recovered from a restored
     * state.
     */
    LocalImageFragment imageFragment = null;
    /**
     * Adds the fragment only on the first call; later calls just show it and hide the other one.
     * commit() schedules the transaction instead of running it at once.
     */
    public void showLocalImageFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(imageFragment == null){
            imageFragment = LocalImageFragment.newInstance();
            ft.add(R.id.image_frame, imageFragment);
        }
        ft.show(imageFragment);
        if(aiFaceImageFragment != null)
            ft.hide(aiFaceImageFragment);
        ft.commit();
    }

    /**
     * Null until the first showAiFaceImageFragment call or until it is recovered from a restored
     * state.
     */
    AiFaceImageFragment aiFaceImageFragment = null;
    /**
     * Mirror of showLocalImageFragment: added once, then shown while the local fragment is hidden.
     */
    public void showAiFaceImageFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(aiFaceImageFragment == null){
            aiFaceImageFragment = AiFaceImageFragment.newInstance();
            ft.add(R.id.image_frame, aiFaceImageFragment);
        }
        ft.show(aiFaceImageFragment);
        if(imageFragment != null)
            ft.hide(imageFragment);
        ft.commit();
    }

    /**
     * cancel=true leaves edit mode, setting the text back to edit and turning the fragment's edit
     * flag off, while false enters it. The null check covers the time before the fragment exists.
     */
    private void localImageResetUi(boolean cancel){
        if(cancel){
            mTitle.setTitleRightText(R.string.edit);
            if(imageFragment != null){
                imageFragment.setEditImage(false);
            }
        }else {
            mTitle.setTitleRightText(R.string.cancel);
            if(imageFragment != null){
                imageFragment.setEditImage(true);
            }
        }
    }

    /**
     * Same edit toggle as localImageResetUi, applied to the AI-face fragment.
     */
    private void aiFaceImageResetUi(boolean cancel){
        if(cancel){
            mTitle.setTitleRightText(R.string.edit);
            if(aiFaceImageFragment != null){
                aiFaceImageFragment.setEditImage(false);
            }
        }else {
            mTitle.setTitleRightText(R.string.cancel);
            if(aiFaceImageFragment != null){
                aiFaceImageFragment.setEditImage(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Highlights the local label, shows the local fragment and turns off editing in the
            // AI-face fragment now hidden; aiFaceImageResetUi sets the title text to edit a second
            // time.
            case R.id.local_tx:
                mLocalTx.setTextColor(getResources().getColor(R.color.white));
                mAiFaceTx.setTextColor(getResources().getColor(R.color.title_red));
                mLocalTx.setBackgroundResource(R.drawable.shape_left_full_red_bg);
                mAiFaceTx.setBackgroundResource(R.color.transparent);
                showLocalImageFragment();
                mTitle.setTitleRightText(getString(R.string.edit));
                aiFaceImageResetUi(true);
                break;
            // Mirror of the local tab: highlights the AI-face label, shows its fragment and ends
            // local editing.
            case R.id.ai_face_tx:
                mLocalTx.setTextColor(getResources().getColor(R.color.title_red));
                mAiFaceTx.setTextColor(getResources().getColor(R.color.white));
                mLocalTx.setBackgroundResource(R.color.transparent);
                mAiFaceTx.setBackgroundResource(R.drawable.shape_right_full_red_bg);
                showAiFaceImageFragment();
                mTitle.setTitleRightText(getString(R.string.edit));
                localImageResetUi(true);
                break;
        }
    }

    @Subscribe
    public void scanImage(final Result result){
        if(result == null) return;
        if(result.getCmd() == 2061){
            if(result.getExecResult() == 0){
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        localImageResetUi(true);
                    }
                },3);

            }else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }else if(result.getCmd() == 3020){
            if(result.getExecResult() == 0){
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        localImageResetUi(true);
                    }
                },3);

            }else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }
}
