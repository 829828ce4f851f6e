/*
 * Specialises VRFragment to play exactly one device taken from the fragment arguments.
 * onCreateView reads the device and builds the parent's view only when one is present, returning
 * null otherwise. onResume then hands the player view a one-entry list. onDestroy releases the
 * local session for a LAN device. The add button and check errors are redirected: the first
 * replays, the second closes the activity.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.LocalePlayerActivity;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.player.view.VRView;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * VR (fisheye) player for the single device handed in the arguments under
 * LocalePlayerActivity.SN_LOGIN_DEVICE_KEY, as SNPreViewFragment is for other devices: it plays
 * only that device, never opens the device manager, and closes the screen on a login error.
 */
public class SnVrFragment extends VRFragment {
    private EqupInfo equpInfo;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marked as showing before the view exists, so the first onResume plays the device.
        setShowing(true);
        // Reset so that, without a device in the arguments, null is returned rather than an
        // earlier view.
        view = null;
        Bundle bundle = getArguments();
        // Both the key's presence and a non-null cast result are needed; otherwise no player view
        // is built.
        if (bundle != null && bundle.get(LocalePlayerActivity.SN_LOGIN_DEVICE_KEY) != null) {
            equpInfo = (EqupInfo) bundle.getSerializable(LocalePlayerActivity.SN_LOGIN_DEVICE_KEY);
            if (equpInfo != null) {
                if (equpInfo.isLocalePlayer()) {
                    // A device played over the LAN drops its session through the server first;
                    // its local session is released in onDestroy.
                    NativeMediaPlayer.JniDeleteDevSession(equpInfo.getEqupId());
                }
                view = super.onCreateView(inflater, container, savedInstanceState);
            }
        }
        return view;
    }

    /**
     * Hands the player view this fragment's one device, after the view is laid out.
     */
    private void playDevice() {
        final VRView playView = getScrollPagePlayView();
        if (playView == null || equpInfo == null) {
            return;
        }
        playView.post(new Runnable() {
            @Override
            public void run() {
                // A fresh one-entry list on every call, so the player never shares a list with
                // this fragment.
                List<EqupInfo> resource = new ArrayList<>();
                resource.add(equpInfo);
                playView.setResource(resource);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Plays the device on first showing, and again after onPause closed the players.
        if (isShowing()) {
            playDevice();
        }
    }

    @Override
    public void addClick() {
        // The add button replays this device instead of opening the device manager.
        VRView playView = getScrollPagePlayView();
        if (playView != null) {
            // Does nothing when there is no player view.
            playView.playAll();
        }
    }

    @Override
    public void playCheckError(EqupInfo info, boolean errorAccount) {
        // Any check error means the user and password handed in do not open the device: the
        // screen says so and closes.
        if (getActivity() != null) {
            // With no host activity there is no context for the message and nothing to close, so
            // the error is dropped.
            ToastUtils.ToastMessage(getContext(), getString(R.string.device_account_password_error));
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a LAN device has a local session to release, and the parent's teardown has already
        // run by then.
        if (equpInfo != null && equpInfo.isLocalePlayer()) {
            NativeMediaPlayer.JniDeleteDevLocalSession(equpInfo.getEqupId());
        }
    }
}
