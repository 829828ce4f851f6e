/*
 * Edits the parameters of the last entry in the device's stream list from a bottom sheet. On
 * creation, initViews wires the rows and then bindData fills them from the streams and
 * StreamEnable it holds. Every user change builds one cmd_set_param JSON request and executes it
 * at once. Stream fields are sent with the stream's index, and codec fields are sent with an
 * enable flag. The sheet never applies a change to its own data. It waits for the fragment to pass
 * fresh lists to notifyData, which rebinds the views, so the screen shows only what the device
 * reports. The binding flag separates these programmatic updates from user input.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.common.appview.pop.BaseCustomPopup;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.btv.player.bean.DeviceStream;
import com.fenlenia.lsplat.btv.player.bean.FrameRate;
import com.fenlenia.lsplat.btv.player.bean.StreamEnable;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Bottom sheet of the preview's "customize" stream: resolution, picture quality, frame rate,
 * coding type and its "+" variant of the lowest of the device's three streams (the one the
 * customize entry stands for). Each change is sent to the device at once, with cmd 1002 for a
 * camera (IPC) and 4004 for a recorder channel, as the fragment's own 1001/4003 request asked;
 * the fragment shows its progress dialog meanwhile and hands the device's answer back through
 * notifyData.
 */
public class CustomizeParamsPopup extends BaseCustomPopup {
    /**
     * Used only to show its progress dialog once a request was accepted.
     */
    private final BaseFragment fragment;
    private final EqupInfo equpInfo;
    /**
     * Chooses which label names the edited stream; it is fixed for the popup's life.
     */
    private final boolean superHigh;
    /**
     * Replaced wholesale by notifyData. The last element is the stream this sheet edits.
     */
    private List<DeviceStream> streams;
    /**
     * Holds the codec choices (the available types, the current index, and whether the "+" variant
     * is supported and turned on).
     */
    private StreamEnable enable;

    private TextView streamName;
    private TextView resolutionText;
    private TextView qualityText;
    private TextView rateText;
    private SeekBar rateBar;
    private View codeTypeRow;
    private TextView codeTypeText;
    private View codePlusRow;
    private Switch codePlusSwitch;
    private TextView codePlusLabel;
    /** Set while the views are filled from data, so the switch does not send it back. */
    private boolean binding;

    public CustomizeParamsPopup(BaseFragment fragment, EqupInfo equpInfo, List<DeviceStream> streams,
                                StreamEnable enable, boolean superHigh) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.equpInfo = equpInfo;
        this.streams = streams;
        this.enable = enable;
        this.superHigh = superHigh;
    }

    @Override
    protected void initAttributes() {
        // Full width and as tall as its content. Tapping outside closes it, and the screen behind
        // is not dimmed.
        setContentView(R.layout.pop_customize_params, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_expand_anim_up)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(false);
    }

    @Override
    protected void initViews(View view) {
        streamName = (TextView) getView(R.id.customize_stream_name);
        resolutionText = (TextView) getView(R.id.customize_resolution);
        qualityText = (TextView) getView(R.id.customize_quality);
        rateText = (TextView) getView(R.id.customize_rate_text);
        rateBar = (SeekBar) getView(R.id.customize_rate_bar);
        codeTypeRow = getView(R.id.customize_code_type_row);
        codeTypeText = (TextView) getView(R.id.customize_code_type);
        codePlusRow = getView(R.id.customize_code_plus_row);
        codePlusLabel = (TextView) getView(R.id.customize_code_plus_label);
        codePlusSwitch = (Switch) getView(R.id.customize_code_plus);

        getView(R.id.customize_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getView(R.id.customize_resolution_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceStream stream = currentStream();
                // Without a resolution list there is nothing to choose from, so the row ignores
                // taps.
                if (stream == null || stream.getResolution() == null || stream.getResolution().isEmpty()) {
                    return;
                }
                // The device receives the chosen position in its own resolution list as
                // now_resolution, not the resolution text.
                choose(R.string.customize_resolution, stream.getResolution().toArray(new String[0]),
                        stream.getNow_resolution(), new Choice() {
                            @Override
                            public void chosen(int index) {
                                sendStreamValue("now_resolution", index);
                            }
                        });
            }
        });
        getView(R.id.customize_quality_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceStream stream = currentStream();
                if (stream == null) {
                    return;
                }
                // The quality choices come from the app's quality_array. The chosen index is sent
                // as quality, so the array's order must match the device's quality numbering.
                choose(R.string.customize_quality, mContext.getResources().getStringArray(R.array.quality_array),
                        stream.getQuality(), new Choice() {
                            @Override
                            public void chosen(int index) {
                                sendStreamValue("quality", index);
                            }
                        });
            }
        });
        codeTypeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is hidden in this case anyway; the check also covers a tap arriving as
                // notifyData swaps in data without codec types.
                if (enable == null || enable.getExist_code_type() == null || enable.getExist_code_type().isEmpty()) {
                    return;
                }
                choose(R.string.customize_code_type, enable.getExist_code_type().toArray(new String[0]),
                        enable.getNow_code_type(), new Choice() {
                            @Override
                            public void chosen(int index) {
                                sendEnableValue("now_code_type", index);
                            }
                        });
            }
        });
        codePlusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!binding) {
                    // isopen is sent as a boolean, which is why sendEnableValue takes an Object.
                    sendEnableValue("isopen", isChecked);
                }
            }
        });
        rateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // While dragging, only the label changes; nothing is sent until the finger
                    // lifts. Position 0 is shown as 1, matching the value that will be sent.
                    rateText.setText(rateLabel(Math.max(1, progress), seekBar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The lowest rate a stream runs at is 1 frame per second.
                sendStreamValue("now_rate", Math.max(1, seekBar.getProgress()));
            }
        });
        // Runs after all listeners are attached. Any listener that fires during binding is held
        // off by the binding flag or by fromUser.
        bindData();
    }

    /**
     * Shows the device's parameters after a change was answered (or read again).
     */
    public void notifyData(List<DeviceStream> streams, StreamEnable enable) {
        // The lists replace the old ones even before the views exist. initViews binds whatever is
        // held at that point.
        this.streams = streams;
        this.enable = enable;
        // Without a content view the widgets are still null, so binding waits for initViews.
        if (getContentView() != null) {
            bindData();
        }
    }

    /** The stream this sheet edits: the last (lowest) one, or null without streams. */
    private DeviceStream currentStream() {
        return streams == null || streams.isEmpty() ? null : streams.get(streams.size() - 1);
    }

    private int streamIndex() {
        // The index sent as "stream" matches currentStream: with 3 streams it is 2. An empty or
        // null list gives 0.
        return streams == null ? 0 : Math.max(0, streams.size() - 1);
    }

    private void bindData() {
        // setChecked on the switch fires its listener. This flag turns that call into a display
        // update instead of a request.
        binding = true;
        // With a fourth, higher stream on the device, the three are labelled one step up, so the
        // lowest reads as standard definition instead of fluent.
        streamName.setText(superHigh ? R.string.customize_stream_sd : R.string.customize_stream_fluent);
        DeviceStream stream = currentStream();
        if (stream != null) {
            // An index outside the list, or a missing list, shows an empty label instead of
            // throwing.
            resolutionText.setText(itemAt(stream.getResolution() == null ? null
                    : stream.getResolution().toArray(new String[0]), stream.getNow_resolution()));
            qualityText.setText(itemAt(mContext.getResources().getStringArray(R.array.quality_array), stream.getQuality()));
            FrameRate rate = stream.getFrame_rate();
            int total = rate == null ? 0 : rate.getTotle_rate();
            int now = rate == null ? 0 : rate.getNow_rate();
            // The bar's maximum is kept at 1 or more. When the device reports no total rate, the
            // bar is disabled, but the label still reads "0/0".
            rateBar.setMax(Math.max(1, total));
            rateBar.setProgress(now);
            rateBar.setEnabled(total > 0);
            rateText.setText(rateLabel(now, total));
        }
        if (enable != null && enable.getExist_code_type() != null && !enable.getExist_code_type().isEmpty()) {
            codeTypeRow.setVisibility(View.VISIBLE);
            String type = itemAt(enable.getExist_code_type().toArray(new String[0]), enable.getNow_code_type());
            codeTypeText.setText(type);
            // The "+" row appears only when the device says the current type supports it. Its
            // switch is still set below, so it is correct if the row shows later.
            codePlusRow.setVisibility(enable.isIssupport() ? View.VISIBLE : View.GONE);
            // The "+" variant is named after the type in use, e.g. "H.265+".
            codePlusLabel.setText(type + "+");
            codePlusSwitch.setChecked(enable.isIsopen());
        } else {
            codeTypeRow.setVisibility(View.GONE);
            codePlusRow.setVisibility(View.GONE);
        }
        binding = false;
    }

    private static String rateLabel(int now, int total) {
        return now + "/" + total;
    }

    /** The entry at index, or "" when there is none. */
    private static String itemAt(String[] items, int index) {
        // Rejects negative and too-large indexes alike, so device values outside the list never
        // throw.
        return items != null && index >= 0 && index < items.length ? items[index] : "";
    }

    private interface Choice {
        void chosen(int index);
    }

    /**
     * Opens a single-choice dialog with the current value pre-selected. Picking any entry,
     * including the one already checked, closes the dialog and sends that index. Cancel sends
     * nothing.
     */
    private void choose(int titleId, String[] items, int checked, final Choice choice) {
        new AlertDialog.Builder(mContext)
                .setTitle(titleId)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        choice.chosen(which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void sendStreamValue(String key, int value) {
        try {
            JSONObject json = baseRequest();
            // Names the edited stream by its position in the list, the same one currentStream
            // reads.
            json.put("stream", streamIndex());
            json.put(key, value);
            send(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendEnableValue(String key, Object value) {
        try {
            JSONObject json = baseRequest();
            // Codec changes carry enable=true and no stream index; the code type and its "+"
            // switch belong to the channel as a whole.
            json.put("enable", true);
            json.put(key, value);
            send(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The set_param request for this device: channel 0 of a camera, or the channel the fragment
     * asked 4003 about (the device's mode) on a recorder.
     */
    private JSONObject baseRequest() throws JSONException {
        // A camera always uses channel 0; on a recorder, the device's mode value gives the
        // channel.
        int channel = equpInfo.isIPC() ? 0 : equpInfo.getMode();
        JSONObject json = new JSONObject();
        json.put("cmd", "cmd_set_param");
        json.put("cmd_type", "channel_info");
        json.put("device_id", equpInfo.getEqupId());
        json.put("dev_username", equpInfo.getLocalUser());
        json.put("dev_passwd", equpInfo.getLocalPwd());
        // The channel is written under both keys, channel_id and channel, with the same value.
        json.put("channel_id", channel);
        json.put("channel", channel);
        return json;
    }

    private void send(JSONObject json) {
        // Cameras are set with 1002 and recorders with 4004. The reply arrives through the
        // fragment, which then calls notifyData.
        int cmd = equpInfo.isIPC() ? 1002 : 4004;
        Result result = BitdogInterface.getInstance().exec(cmd, json.toString(), 1);
        // The progress dialog appears only when exec returns a result with code 0. A null or
        // non-zero result leaves the screen as it was, and the controls still show the user's new
        // choice until the next rebind.
        if (result != null && result.getExecResult() == 0) {
            fragment.showProgressDialog();
        }
    }
}
