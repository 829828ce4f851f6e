/*
 * Shows live preview for the one device passed in the fragment arguments, on top of the paging
 * player view and controls inherited from PreviewFragment. onCreateView picks a layout from the
 * device's isLocalePlayer flag and builds the player's resource list. isIPC devices get a single
 * one-screen entry. Other devices get one clone per channel. Clicks and touches are routed by view
 * id to the player view, and portrait and landscape buttons share one branch. addClick and
 * getDeviceList form a round trip through SingDeviceManagerActivity that is matched by the tag 91.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.common.apptools.ButtonUtil;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitdog.ui.activity.SingDeviceManagerActivity;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.player.view.ScrollPagePlayerView;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields such as scrollPagePlayView, mUtcLl, popup and onPlay are not declared here and come from
 * the parent class chain.
 */
public class SNPreViewFragment extends PreviewFragment {
    private View view;
    /**
     * Device read from the arguments in onCreateView; it stays null when the key is absent, and
     * onDestroy and addClick then do nothing.
     */
    private EqupInfo equpInfo;
    private  SNPreViewFragment snPreViewFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setShowing(true);
        setNeedFavoritesView(false);
        // If the arguments lack the device key, view stays null and the fragment returns no UI.
        view = null;
        Bundle bundle = getArguments();
        if (bundle != null && bundle.get("sn_login_play_device_key") != null){
            equpInfo = (EqupInfo) bundle.getSerializable("sn_login_play_device_key");
            if (equpInfo != null) {
                // The layout depends on isLocalePlayer; a locale player first has
                // JniDeleteDevSession called with its id before its layout is inflated.
                if (!equpInfo.isLocalePlayer()){
                    //sn直播
                    view = init(R.layout.sn_preview_fg_layout);
                }else {
                    NativeMediaPlayer.JniDeleteDevSession(equpInfo.getEqupId());
                    view = init(R.layout.locale_preview_fg_layout);
                }

                // The list is captured by the posted runnables below, so the player receives it
                // only when they run.
                List<EqupInfo> resource = new ArrayList<>();
                if (equpInfo.isIPC()){
                    if (getScrollPagePlayView() != null) {
                        // View.post queues the setup until the view runs its message queue, after
                        // init has returned the inflated layout.
                        getScrollPagePlayView().post(new Runnable() {
                            @Override
                            public void run() {
                                // The order is fixed: one screen, mode 128, add2Play, then the
                                // device is added and handed over, so the list is empty until this
                                // point.
                                getScrollPagePlayView().setScreenNumber(1);
                                screenTextNum(1);
                                getScrollPagePlayView().addMode(128);
                                getScrollPagePlayView().add2Play();
                                resource.add(equpInfo);
                                getScrollPagePlayView().setResource(resource);

                            }
                        });
                    }
                }else {
                    // Builds one entry per channel numbered from 1; for example channelSum 4 gives
                    // four clones with modes 1 to 4 and their channel names, while 0 leaves the
                    // list empty.
                    int channelSum = equpInfo.getChannelSum();
                    for (int i = 1;i <= channelSum;i++){
                        // Each channel works on a clone, so setMode and setChannelName never
                        // change equpInfo itself.
                        EqupInfo info = equpInfo.clone();
                        info.setMode(i);
                        info.setChannelName(equpInfo.getChannelOrderName(i));
                        resource.add(info);
                    }
                    getScrollPagePlayView().post(new Runnable() {
                        @Override
                        public void run() {
                            getScrollPagePlayView().setResource(resource);
                        }
                    });
                }


            }
        }
        snPreViewFragment = this;
        return view;
    }
    @Override
    public void onClick(View v) {
        // The portrait id and its land_ counterpart fall into the same branch.
        int i = v.getId();
        if (i == R.id.favorites || i == R.id.land_favorites) {
            if (scrollPagePlayView != null) {
                scrollPagePlayView.chooseFavoritesAction();
            }
        } else if (i == R.id.one_screen || i == R.id.four_screen || i == R.id.nine_screen || i == R.id.sixteen_screen) {
            // Screen-count buttons are ignored while ButtonUtil.isFastClick reports a rapid
            // repeat.
            if (ButtonUtil.isFastClick()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.one_screen) {
                screenTextNum(1);
            } else if (id == R.id.four_screen) {
                screenTextNum(4);
            } else if (id == R.id.nine_screen) {
                screenTextNum(9);
            } else if (id == R.id.sixteen_screen) {
                screenTextNum(16);
            }
        } else if (i == R.id.land_fluent) {
            // The stream popup opens only while checkPlaying(onPlay) is true; the flag passed to
            // showPop is true for the landscape button.
            if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                showPop(true);
            }
        } else if (i == R.id.flunt) {
            if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                showPop(false);
            }
        } else if (i == R.id.video_prew || i == R.id.land_video_prew) {
            // Hides mUtcLl and restores mNotUtcLl, the same swap done before close, mute and
            // screenshot actions.
            if (mUtcLl.getVisibility() == View.VISIBLE) {
                mUtcLl.setVisibility(View.GONE);
                mNotUtcLl.setVisibility(View.VISIBLE);
            }
            if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                if (ButtonUtil.isFastDoubleClick(R.id.video_prew)) {
                    return;
                }
                // Request code 1 here and 2 for the screen button tell the two storage-permission
                // requests apart.
                checkThePermisson(getContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1, getString(R.string.write_permi));
            }
        } else if (i == R.id.screen_prew || i == R.id.land_screen_prew) {
            mScreenPrew.setText(getString(R.string.screen));
            if (mUtcLl.getVisibility() == View.VISIBLE) {
                mUtcLl.setVisibility(View.GONE);
                mNotUtcLl.setVisibility(View.VISIBLE);
            }
            if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                if (ButtonUtil.isFastDoubleClick(R.id.video_prew)) {
                    return;
                }
                checkThePermisson(getContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 2, getString(R.string.write_permi));
            }
        } else if (i == R.id.ptz_prew || i == R.id.land_ptz_prew) {
            if (ButtonUtil.isFastDoubleClick(R.id.ptz_prew)) {
                return;
            }
            // In landscape only mUtcLlLand toggles; in portrait mUtcLl and mNotUtcLl swap, so
            // exactly one of the pair is visible.
            if (screenIsLand) {
                if (mUtcLlLand.getVisibility() != View.VISIBLE) {
                    mUtcLlLand.setVisibility(View.VISIBLE);
                } else {
                    mUtcLlLand.setVisibility(View.GONE);
                }
            } else {
                if (mUtcLl.getVisibility() != View.VISIBLE) {
                    mUtcLl.setVisibility(View.VISIBLE);
                    mNotUtcLl.setVisibility(View.GONE);
                } else {
                    mUtcLl.setVisibility(View.GONE);
                    mNotUtcLl.setVisibility(View.VISIBLE);
                }
            }
        } else if (i == R.id.close_prew || i == R.id.land_close_prew) {
            if (ButtonUtil.isFastDoubleClick(R.id.close_prew)) {
                return;
            }
            if (mUtcLl.getVisibility() == View.VISIBLE) {
                mUtcLl.setVisibility(View.GONE);
                mNotUtcLl.setVisibility(View.VISIBLE);
            }
            scrollPagePlayView.closePlayChoose();
        } else if (i == R.id.close_all_prew || i == R.id.land_close_all_prew) {
            if (ButtonUtil.isFastDoubleClick(R.id.close_all_prew)) {
                return;
            }
            if (mUtcLl.getVisibility() == View.VISIBLE) {
                mUtcLl.setVisibility(View.GONE);
                mNotUtcLl.setVisibility(View.VISIBLE);
            }
            scrollPagePlayView.allPlayClose();
        } else if (i == R.id.mute_prew || i == R.id.land_mute_prew) {
            if (ButtonUtil.isFastDoubleClick(R.id.mute_prew)) {
                return;
            }
            if (mUtcLl.getVisibility() == View.VISIBLE) {
                mUtcLl.setVisibility(View.GONE);
                mNotUtcLl.setVisibility(View.VISIBLE);
            }
            scrollPagePlayView.volume();
        } else if (i == R.id.bd_resolution || i == R.id.bd_txt) {
            // For each stream button, both popups are dismissed before the label, switchStream and
            // toast are applied.
            if (popup != null) {
                popup.dismiss();
            }
            if (customizeDevicePopup != null){
                customizeDevicePopup.dismiss();
            }
            // When checkSuperHighStream is true, every label moves up one step: this button reads
            // hd_text instead of bd_text, hd reads fhd, and fluency reads bd_text. A null player
            // counts as false. The stream indices are bd 1, hd 0 and fluency 2.
            mFlunt.setText(getString(scrollPagePlayView == null || !scrollPagePlayView.checkSuperHighStream() ? R.string.bd_text : R.string.hd_text));
            mLand_fluent.setText(getString(scrollPagePlayView == null || !scrollPagePlayView.checkSuperHighStream() ? R.string.bd_text : R.string.hd_text));
            scrollPagePlayView.switchStream(1);
            Toast.makeText(getContext(), getString(scrollPagePlayView == null || !scrollPagePlayView.checkSuperHighStream() ? R.string.bd_text : R.string.hd_text), Toast.LENGTH_SHORT).show();
        } else if (i == R.id.hd_resolution || i == R.id.hd_txt) {
            if (popup != null) {
                popup.dismiss();
            }
            if (customizeDevicePopup != null){
                customizeDevicePopup.dismiss();
            }
            mFlunt.setText(getString(scrollPagePlayView == null || !scrollPagePlayView.checkSuperHighStream() ? R.string.hd_text : R.string.fhd));
            mLand_fluent.setText(getString(scrollPagePlayView == null || !scrollPagePlayView.checkSuperHighStream() ? R.string.hd_text : R.string.fhd));
            scrollPagePlayView.switchStream(0);
            Toast.makeText(getContext(), getString(scrollPagePlayView == null || !scrollPagePlayView.checkSuperHighStream() ? R.string.hd_text : R.string.fhd), Toast.LENGTH_SHORT).show();
        } else if (i == R.id.flu_resolution || i == R.id.flu_txt) {
            if (popup != null) {
                popup.dismiss();
            }
            if (customizeDevicePopup != null){
                customizeDevicePopup.dismiss();
            }
            mFlunt.setText(getString(scrollPagePlayView == null || !scrollPagePlayView.checkSuperHighStream() ? R.string.fluency_tv : R.string.bd_text));
            mLand_fluent.setText(getString(scrollPagePlayView == null || !scrollPagePlayView.checkSuperHighStream() ? R.string.fluency_tv : R.string.bd_text));
            scrollPagePlayView.switchStream(2);
            Toast.makeText(getContext(), getString(scrollPagePlayView == null || !scrollPagePlayView.checkSuperHighStream() ? R.string.fluency_tv : R.string.bd_text), Toast.LENGTH_SHORT).show();
        } else if (i == R.id.customize_txt) {
            // Clears isTalkClick and closes the popup. With no current device it returns before
            // any progress dialog; otherwise isIPC picks the device-info request or the
            // channel-info request.
            isTalkClick = false;
            if (customizeDevicePopup != null){
                customizeDevicePopup.dismiss();
            }
            mEqupInfo = scrollPagePlayView.getCurrentDevice();
            if (mEqupInfo == null) {
                return;
            }
            showProgressDialog();
            if (mEqupInfo.isIPC()){
                requestDeviceInfo(mEqupInfo);
            }else {
                requestChannelInfo(mEqupInfo);
            }
        }else if (i == R.id.no_img){
            Action.startImageActivity(getContext());
        }else if (i == R.id.device_call){
            if (ButtonUtil.isFastDoubleClick(R.id.device_call)) {
                return;
            }
            // isNVRCall is set before the RECORD_AUDIO request with code 5, so the flag is already
            // set when that request is made.
            isNVRCall = true;
            checkThePermisson(getContext(), new String[]{"android.permission.RECORD_AUDIO"}, 5, getString(R.string.voice_permi));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only locale players release a session here, with JniDeleteDevLocalSession, matching the
        // JniDeleteDevSession call made in onCreateView.
        if (equpInfo != null && equpInfo.isLocalePlayer()){
            NativeMediaPlayer.JniDeleteDevLocalSession(equpInfo.getEqupId());
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
            // Maps each control to a utcControl code: add 0, less 1, up 2, down 3, left 4, right
            // 5, ok 6. The raw event is passed along so the player sees both press and release.
            int i = view.getId();
        if (i == R.id.utc_add || i == R.id.utc_add_land) {
            if (scrollPagePlayView != null) {
                scrollPagePlayView.utcControl(0, event);
            }
        } else if (i == R.id.utc_less || i == R.id.utc_less_land) {
            if (scrollPagePlayView != null) {
                scrollPagePlayView.utcControl(1, event);
            }
        } else if (i == R.id.utc_up_img || i == R.id.utc_up_img_land) {
            if (scrollPagePlayView != null) {
                scrollPagePlayView.utcControl(2, event);
            }
        } else if (i == R.id.utc_left_img || i == R.id.utc_left_img_land) {
            if (scrollPagePlayView != null) {
                scrollPagePlayView.utcControl(4, event);
            }
        } else if (i == R.id.utc_down_img || i == R.id.utc_down_img_land) {
            if (scrollPagePlayView != null) {
                scrollPagePlayView.utcControl(3, event);
            }
        } else if (i == R.id.utc_right_img || i == R.id.utc_right_img_land) {
            if (scrollPagePlayView != null) {
                scrollPagePlayView.utcControl(5, event);
            }
        } else if (i == R.id.utc_ok_tx || i == R.id.utc_ok_tx_land) {
            if (scrollPagePlayView != null) {
                scrollPagePlayView.utcControl(6, event);
            }
        }
        // Returning true for every view consumes the whole touch sequence, so later events of the
        // gesture keep arriving here.
        return true;
    }

    @Override
    public void playCheckError(EqupInfo info, boolean flag) {
        // info and flag are not used. Any check failure shows the account and password error and
        // closes the host activity, but only while the fragment is attached.
        if (getActivity() != null){
            ToastUtils.ToastMessage(getContext(),getString(R.string.device_account_password_error));
            getActivity().finish();
        }
    }

    @Override
    public void addClick() {
        // An isIPC device plays all its views in place. Other devices open
        // SingDeviceManagerActivity with the current player devices and tag 91.
        if (equpInfo != null ) {
            if(equpInfo.isIPC()){
                if (getScrollPagePlayView() != null){
                    getScrollPagePlayView().playAll();
                }
            }else {
                SingDeviceManagerActivity.start(this,equpInfo,getScrollPagePlayView().getPlayerDevices(),91);
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceList(DeviceListEvent deviceListEvent){
        // EventBus delivers this on the main thread. Only events tagged 91 with tag2 equal to 1
        // replace the player's resource list; all others are ignored.
        if (deviceListEvent != null && deviceListEvent.getTag() == 91) {
            if(deviceListEvent.getTag2() == 1){
                scrollPagePlayView.setResource(deviceListEvent.getObj());
            }
        }
    }
}
