/*
 * Shows and changes a device's picture and sound properties, driven by asynchronous reads.
 * onCreate registers mOnCallListener and shows the progress dialog, and onResume starts a read
 * whose answers come back through that listener. Structured values are parsed into the stream and
 * audio fields; simple ones are held by SharePreferenceManager and read back by refreshUi. Each
 * user change goes through setProperty, which shows the dialog again until the next read ends with
 * KEY_DOWNLOAD_OVER. The listener is removed in onDestroy, and openVideoParam passes on the parsed
 * stream values.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.hs.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.hs.ipcview.manager.SharePreferenceManager;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.bean.AudioProperty;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.aliyun.iot.ilop.herospeed.page.bean.SubStreamEncode;
import com.aliyun.iot.ilop.herospeed.page.bean.ThirdStreamEncode;
import com.aliyun.iot.ilop.herospeed.page.bean.VideoStreamEncode;
import com.aliyun.iot.ilop.herospeed.pop.DeviceSettingPop;
import com.common.appview.titleview.TitleView;
import com.minovel.bitpark.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picture and sound settings of an IoT camera or recorder channel (started by SettingsActivity with
 * the "device" extra, a HomeBean.DeviceBean). The device's properties are read with
 * SettingsCtrl.getProperties and arrive through SharePreferenceManager; a change is written with
 * SettingsCtrl.updateSettings, which reads the properties again once the device took it:
 * ImageFlipState (0 normal, 1 flipped), DayNightMode (0 day, 1 night, 2 automatic), MicSwitch
 * (1 on; shown only when the device reports it) and the volumes of AudioProperty. The stream
 * properties (MainStreamProperty, SubStreamProperty, ThirdStreamProperty) are handed to
 * VideoParamActivity, which edits them.
 */
public class ImageAndVoiceActivity extends BaseActivity {

    /**
     * Never null after onCreate. Its iotId filters the values the listener accepts.
     */
    private HomeBean.DeviceBean device;

    private SwitchCompat flipSwitch;
    private TextView dayNightValue;
    private View micRow;
    private SwitchCompat micSwitch;
    private View audioRows;
    private SeekBar inputVolume;
    private SeekBar outputVolume;
    /**
     * Created on the first tap of the day/night row and reused after that; dismissed in onDestroy
     * if it is still showing.
     */
    private DeviceSettingPop modePop;

    /**
     * Parsed from the last read and null until the device reports them. openVideoParam needs
     * mainStream and subStream, while thirdStream is optional.
     */
    private VideoStreamEncode mainStream;
    private SubStreamEncode subStream;
    private ThirdStreamEncode thirdStream;
    /**
     * The last AudioProperty read. While it is null the volume rows stay hidden and setVolume does
     * nothing.
     */
    private AudioProperty audio;
    /** Whether the device reported MicSwitch in its last read. */
    private boolean micSupported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_and_voice);
        device = (HomeBean.DeviceBean) getIntent().getSerializableExtra("device");
        if (device == null) {
            finish();
            return;
        }
        initView();
        // Registered before onResume starts the first read, so no answer of that read is missed.
        SharePreferenceManager.getInstance().registerOnCallSetListener(mOnCallListener);
        // Closed by the end of the read (onCallSet("")).
        showProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every return, so the values edited in VideoParamActivity show here too.
        if (device != null) {
            SettingsCtrl.getInstance().getProperties(device.iotId);
        }
    }

    private void initView() {
        TitleView title = findViewById(R.id.image_and_voice_title);
        title.setTitle(R.string.video_voice_title);
        title.setRightImgVisibility(View.GONE);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.image_and_voice_video_param).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoParam();
            }
        });

        flipSwitch = findViewById(R.id.image_and_voice_flip_switch);
        flipSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already toggled when the click listener runs, so isChecked is the
                // state the user just picked. refreshUi later sets it to whatever the device
                // reports.
                setProperty("ImageFlipState", flipSwitch.isChecked() ? 1 : 0);
            }
        });

        dayNightValue = findViewById(R.id.image_and_voice_day_night_value);
        findViewById(R.id.image_and_voice_day_night).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModePop(v);
            }
        });

        micRow = findViewById(R.id.image_and_voice_mic);
        micSwitch = findViewById(R.id.image_and_voice_mic_switch);
        micSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProperty("MicSwitch", micSwitch.isChecked() ? 1 : 0);
            }
        });

        audioRows = findViewById(R.id.image_and_voice_audio);
        inputVolume = findViewById(R.id.image_and_voice_input_volume);
        outputVolume = findViewById(R.id.image_and_voice_output_volume);
        // Only releasing the thumb sends a value, so one drag makes one write rather than one per
        // step.
        SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // One listener serves both bars; comparing the bar decides which volume changes.
                setVolume(seekBar == inputVolume, seekBar.getProgress());
            }
        };
        inputVolume.setOnSeekBarChangeListener(volumeListener);
        outputVolume.setOnSeekBarChangeListener(volumeListener);
        refreshUi();
    }

    /**
     * A position in this list is the DayNightMode value, and refreshUi and showModePop both rely
     * on this order.
     */
    private List<String> modeNames() {
        return Arrays.asList(getString(R.string.image_and_voice_mode_day),
                getString(R.string.image_and_voice_mode_night),
                getString(R.string.image_and_voice_mode_auto));
    }

    private void showModePop(View anchor) {
        if (modePop == null) {
            modePop = (DeviceSettingPop) new DeviceSettingPop(this).createPopup();
        }
        // Read when the popup opens, so the OK check compares against the mode shown at that
        // moment.
        final int current = SharePreferenceManager.getInstance().getDayNightMode();
        modePop.settingContent(modeNames());
        modePop.setChoosePosition(current);
        modePop.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int chosen = modePop.getChooseResult();
                modePop.dismiss();
                // A negative result means nothing was chosen, and choosing the current mode sends
                // nothing. For example, current 2 and chosen 0 writes DayNightMode=0.
                if (chosen >= 0 && chosen != current) {
                    setProperty("DayNightMode", chosen);
                }
            }
        });
        modePop.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    private void openVideoParam() {
        // Both streams must have been read. thirdStream may be null, and supportFluent tells
        // VideoParamActivity whether it exists.
        if (mainStream == null || subStream == null) {
            showToast(this, R.string.image_and_voice_not_read);
            return;
        }
        Intent intent = new Intent(this, VideoParamActivity.class);
        intent.putExtra("mainStream", mainStream);
        intent.putExtra("subStream", subStream);
        intent.putExtra("thirdStream", thirdStream);
        intent.putExtra("supportFluent", thirdStream != null);
        intent.putExtra("iotId", device.iotId);
        startActivity(intent);
    }

    /**
     * Each change is sent as a one-entry map. The dialog shown here is closed by the end of the
     * read that follows the write.
     */
    private void setProperty(String name, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(name, value);
        showProgressDialog();
        SettingsCtrl.getInstance().updateSettings(device.iotId, map);
    }

    /** AudioProperty is one structured value: it is written whole, with the new volume in it. */
    private void setVolume(boolean input, int volume) {
        // Without a read AudioProperty there are no other fields to send alongside the new volume.
        if (audio == null) {
            return;
        }
        Map<String, Object> value = new HashMap<>();
        // For example, the input bar released at 70 with a stored output of 50 sends
        // AudioInputVolume 70 and AudioOutputVolume 50.
        value.put("AudioInputVolume", input ? volume : audio.getAudioInputVolume());
        value.put("AudioOutputVolume", input ? audio.getAudioOutputVolume() : volume);
        value.put("CurrentAudioIn", audio.getCurrentAudioIn());
        value.put("CurrentAudioOut", audio.getCurrentAudioOut());
        // String fields the device left out are left out of the map rather than sent as null.
        putIfSet(value, "AudioInputModel", audio.getAudioInputModel());
        putIfSet(value, "AudioOutputModel", audio.getAudioOutputModel());
        putIfSet(value, "AudioEncode", audio.getAudioEncode());
        putIfSet(value, "AudioEncodeSupport", audio.getAudioEncodeSupport());
        setProperty("AudioProperty", value);
    }

    private static void putIfSet(Map<String, Object> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /** Shows the values last read from the device. */
    private void refreshUi() {
        SharePreferenceManager prefs = SharePreferenceManager.getInstance();
        // Only 1 shows the switch on; any other value shows it off.
        flipSwitch.setChecked(prefs.getImageFlip() == 1);
        List<String> modes = modeNames();
        int mode = prefs.getDayNightMode();
        // A mode outside the list, such as -1 or 3, shows an empty text instead of failing.
        dayNightValue.setText(mode >= 0 && mode < modes.size() ? modes.get(mode) : "");
        micRow.setVisibility(micSupported ? View.VISIBLE : View.GONE);
        micSwitch.setChecked(prefs.getMicSwitch());
        audioRows.setVisibility(audio != null ? View.VISIBLE : View.GONE);
        if (audio != null) {
            inputVolume.setProgress(audio.getAudioInputVolume());
            outputVolume.setProgress(audio.getAudioOutputVolume());
        }
    }

    @Override
    protected void onDestroy() {
        // Removed first, so later reads no longer call back into this activity.
        SharePreferenceManager.getInstance().unRegisterOnCallSetListener(mOnCallListener);
        if (modePop != null && modePop.isShowing()) {
            modePop.dismiss();
        }
        super.onDestroy();
    }

    /** Called on the SDK's thread: values are kept here, views are touched on the UI thread. */
    private final SharePreferenceManager.OnCallSetListener mOnCallListener = new SharePreferenceManager.OnCallSetListener() {
        @Override
        public void onCallSet(final String key) {
            // Any notice for the MicSwitch key marks the switch as supported.
            if ("MicSwitch".equals(key)) {
                micSupported = true;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity may be gone by the time the posted block runs; in that case no
                    // view is touched.
                    if (!activityExist()) {
                        return;
                    }
                    // Only the end-of-read notice closes the dialog; every other notice just
                    // refreshes the shown values.
                    if (SharePreferenceManager.KEY_DOWNLOAD_OVER.equals(key)) {
                        dismissProgressDialog();
                    }
                    refreshUi();
                }
            });
        }

        @Override
        public void onCallSetValue(String key, String iotId, String value) {
            // Answers for another device, or without a value, are dropped.
            if (device == null || !device.iotId.equals(iotId) || value == null) {
                return;
            }
            try {
                switch (key) {
                    case "MainStreamProperty":
                        mainStream = JSON.parseObject(value, VideoStreamEncode.class);
                        break;
                    case "SubStreamProperty":
                        subStream = JSON.parseObject(value, SubStreamEncode.class);
                        break;
                    case "ThirdStreamProperty":
                        thirdStream = JSON.parseObject(value, ThirdStreamEncode.class);
                        break;
                    case "AudioProperty":
                        audio = JSON.parseObject(value, AudioProperty.class);
                        break;
                    case "MicSwitch":
                        // "-1": the device has no microphone switch.
                        micSupported = false;
                        break;
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        // This screen does not use array values.
        @Override
        public void onCallSetArrayValue(String key, String iotId, Object[] value) {
        }
    };
}
