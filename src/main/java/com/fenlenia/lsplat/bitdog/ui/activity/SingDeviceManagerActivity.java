/*
 * Lets the user tick which channels of one device should play, starting from the channels that
 * already play, and answers through EventBus rather than an activity result. start gathers the
 * channel numbers (getAbsMode) of the playing entries that share the device's id, and packs the
 * device, those channels and the request code into the intent. onCreate unpacks them, lists
 * channels 1 to getChannelSum and ticks the ones found. sendChoice turns the ticked rows into
 * cloned devices and posts them. The request code travels only as an extra, because the screen is
 * opened with startActivity and the caller tells answers apart by the event's tag.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.EqupInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses which channels of one recorder play (SNPreViewFragment's add button, for a device
 * logged in to by serial number or on the LAN). The channels that already play are ticked. The
 * choice goes back as a DeviceListEvent with the request code as tag and tag2 1 (the single-device
 * player's list): one copy of the device per chosen channel, mode = channel number (from 1), named
 * as the device names that channel.
 */
public class SingDeviceManagerActivity extends BaseActivity {

    /**
     * Intent extra keys; start writes them and onCreate reads them back, so the two must use the
     * same keys.
     */
    private static final String DEVICE_KEY = "sing_device_key";
    private static final String PLAYING_KEY = "sing_device_playing_channels";
    private static final String REQUEST_KEY = "sing_device_request_code";
    /** tag2 of the answer: the single-device player's list. */
    public static final int SING_DEVICE_LIST = 1;

    private TitleView mTitle;
    private ListView mChannelList;

    /**
     * The device passed in; sendChoice clones it once per chosen channel and changes only the
     * clones.
     */
    private EqupInfo device;
    /**
     * Sent back as the event's tag; it is -1 when the extra is missing.
     */
    private int requestCode;

    /**
     * playing: the devices the player shows now; those of this device mark their channel (its
     * mode) as chosen.
     */
    public static void start(Fragment fragment, EqupInfo device, List<EqupInfo> playing, int requestCode) {
        // With no host activity there is no context for the intent, and with no device there is
        // nothing to list, so the call does nothing.
        if (fragment == null || fragment.getActivity() == null || device == null) {
            return;
        }
        ArrayList<Integer> channels = new ArrayList<>();
        if (playing != null) {
            for (EqupInfo info : playing) {
                // Entries of other devices are skipped by id; a channel that appears twice only
                // ticks its row once.
                if (info != null && device.getEqupId().equals(info.getEqupId())) {
                    channels.add(info.getAbsMode());
                }
            }
        }
        Intent intent = new Intent(fragment.getActivity(), SingDeviceManagerActivity.class);
        intent.putExtra(DEVICE_KEY, device);
        intent.putIntegerArrayListExtra(PLAYING_KEY, channels);
        intent.putExtra(REQUEST_KEY, requestCode);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing_device_manager);
        Intent intent = getIntent();
        device = (EqupInfo) intent.getSerializableExtra(DEVICE_KEY);
        requestCode = intent.getIntExtra(REQUEST_KEY, -1);
        // A missing or unreadable device closes the screen at once, before any view is touched.
        if (device == null) {
            finish();
            return;
        }
        List<Integer> playing = intent.getIntegerArrayListExtra(PLAYING_KEY);

        mTitle = findViewById(R.id.sing_device_manager_title);
        mChannelList = findViewById(R.id.sing_device_manager_list);
        mTitle.setTitle(device.getDeviceName());
        mTitle.setTitleRightText(getString(R.string.sure));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without posting, so the player's list stays as it was.
                finish();
            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChoice();
            }
        });

        // Row i (from 0) holds channel i + 1, so a 4-channel device gives rows 0 to 3 for channels
        // 1 to 4; sendChoice relies on this offset.
        List<String> names = new ArrayList<>();
        for (int channel = 1; channel <= device.getChannelSum(); channel++) {
            names.add(device.getChannelOrderName(channel));
        }
        mChannelList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mChannelList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // With playing [2, 4] on a 4-channel device, rows 1 and 3 start checked; a playing channel
        // above getChannelSum has no row and is ignored.
        for (int channel = 1; channel <= names.size(); channel++) {
            mChannelList.setItemChecked(channel - 1, playing != null && playing.contains(channel));
        }
    }

    private void sendChoice() {
        // Holds only positions whose state was ever set, so get on any other position reads false.
        SparseBooleanArray checked = mChannelList.getCheckedItemPositions();
        List<EqupInfo> chosen = new ArrayList<>();
        for (int position = 0; position < mChannelList.getCount(); position++) {
            if (checked != null && checked.get(position)) {
                int channel = position + 1;
                // Each chosen channel gets its own clone, so the entries can carry different modes
                // and channel names.
                EqupInfo info = device.clone();
                info.setMode(channel);
                info.setChannelName(device.getChannelOrderName(channel));
                chosen.add(info);
            }
        }
        // An empty choice is refused with a message and the screen stays open, so the player never
        // receives an empty list.
        if (chosen.isEmpty()) {
            ToastUtils.ToastMessage(this, getString(R.string.sing_device_manager_none));
            return;
        }
        // Posted only for a non-empty choice and before finish, with requestCode as tag so the
        // caller can match it to its own request.
        EventBus.getDefault().post(new DeviceListEvent(requestCode, SING_DEVICE_LIST, chosen));
        finish();
    }
}
