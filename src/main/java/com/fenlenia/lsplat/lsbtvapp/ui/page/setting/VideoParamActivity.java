/*
 * Shows and edits the video encoding settings of one device stream (main, sub, or an optional
 * third) and sends them to the device. The three stream beans and the device id arrive as intent
 * extras. settingView fills the rows from the chosen bean, and the pickers, input dialogs, seek
 * bar and smart switch store changes in the shared params map, mostly only when they differ from
 * the bean. On submit, showTipPop asks for confirmation, getSubmitData adds typed bitrate and
 * I-frame changes, setttingOtherParam fills every still-missing key from the bean, and
 * updateSettingOnly sends the map under a per-stream property name. The map is cleared when the
 * user switches to a different stream, so each submission carries one stream's settings.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.bean.SubStreamEncode;
import com.aliyun.iot.ilop.herospeed.page.bean.ThirdStreamEncode;
import com.aliyun.iot.ilop.herospeed.page.bean.VideoStreamEncode;
import com.aliyun.iot.ilop.herospeed.pop.DeviceSettingPop;
import com.aliyun.iot.ilop.herospeed.pop.InputInfoPop;
import com.common.appview.pop.TipPop;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoParamActivity extends BaseActivity {

    /**
     * Action codes passed to showPopAction and showInputPop so the shared OK handlers know which
     * row a selection or typed value belongs to; they only need to be distinct from each other.
     */
    private static final int STREAMTYPE_ACTION = 0x01;//选择码流类型
    private static final int STREAMENCODE_ACTION = 0x02;//选择码流编码类型
    private static final int STREAMRESO_ACTION = 0x03;//选择码流分辨率类型
    private static final int BITRATETYPE_ACTION = 0x04;//选择固定比特率类型
    private static final int BITAATION_ACTION = 0x05;//选择比特率类型
    private static final int IFRAMEINTER_ACTION = 0x06;//选择I帧间隔

    private TitleView mTitleView;
    private RelativeLayout streamType;
    private RelativeLayout streamEncode;
    private TextView streamTypeCon;
    private TextView streamEncodeCon;
    private RelativeLayout resolution;
    private TextView resolutionCon;
    private RelativeLayout fixedrate;
    private TextView fixedCon;
    private RelativeLayout bitrate;
    private TextView bitrateCon;
    private RelativeLayout iframe;
    private TextView iframeCon;
    private View frameRateLayout;
    private SeekBar frameRate;
    private TextView frameRateRight;
    private DeviceSettingPop sourcePop;
    /**
     * Labels for the stream-type picker; the index of a label equals the stream index kept in
     * currentStreamSelect (0 main, 1 sub, 2 third), and the third label is added only when the
     * supportFluent extra is true.
     */
    private List<String> streams = new ArrayList<>();
    /**
     * Bitrate-type labels in the order of their device codes: index 0 is variable and index 1 is
     * fixed, so a picked position is sent unchanged as BitrateTypeN.
     */
    private List<String> bitRateType = new ArrayList<>();
    private LinearLayout submitLin;//提交界面
    private VideoStreamEncode mainStream;
    private SubStreamEncode subStream;
    private ThirdStreamEncode thirdStream;
    /**
     * Pending property values for the current stream, keyed by device property names ending in the
     * stream number 1, 2 or 3. At submit, keys the user never changed are filled from the bean
     * before the whole map is sent.
     */
    private Map<String, Object> params = new HashMap<>();
    /**
     * Stream index that picks which bean is read, which key suffix is written and which property
     * wrapper updateSettingOnly uses.
     */
    private int currentStreamSelect = 0; //默认主码流
    private String iotId = "";
    private InputInfoPop inputInfoPop;//比特率、I帧间隔
    private TextView samrtTitle;//主码流编码类型为264或者265的时候显示
    private ToggleButton smart_switch;//H264/H265的时候才显示
    private FrameLayout smartFra;//H264/H265的时候才显示
    private TipPop mTipPop;//提交提示弹出框
    private boolean isSupportFluent = false;//是否支持第三码流

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_param);
        // Views must be found before settingView writes into them.
        initView();
        initPop();
        // Loads the beans and picker lists; settingView(0) below reads mainStream, so this has to
        // come first.
        getStreamData();
        // Starts on the main stream, matching the default value 0 of currentStreamSelect.
        settingView(0);
    }

    /**
     * Creates one DeviceSettingPop that every picker reuses; showPopAction replaces its list,
     * preselection and OK listener on each use.
     */
    private void initPop() {
        if (sourcePop == null) {
            sourcePop = (DeviceSettingPop) new DeviceSettingPop(this).createPopup();
        }
    }

    /**
     * Chooses between two confirmation texts. The restart text is used only when params holds a
     * smart-encoding flag for the current stream that differs from the bean. Example: the main
     * bean has smart encoding on (1) and the user turns the switch off, so SmartEncodeEnable1 is 0
     * and 1 != 0 picks the restart prompt; turning it back on stores 1 and gives the plain prompt.
     */
    private void showTipPop() {
        boolean isRestart = false;
        if (currentStreamSelect == 0) {
            // No key means the switch was not touched for this stream since the last clear, so no
            // restart is needed.
            if (!params.containsKey("SmartEncodeEnable1")) {
                isRestart = false;
            } else {
                //这里的SmartEncodeEnable1已判断过是否存在，因此无需再判断
                if ((mainStream.isSmartEncodeEnable1() ? 1 : 0) == (int) params.get("SmartEncodeEnable1"))
                    isRestart = false;
                else
                    isRestart = true;
            }
        } else if (currentStreamSelect == 1) {
            if (!params.containsKey("SmartEncodeEnable2")) {
                isRestart = false;
            } else {
                //这里的SmartEncodeEnable2已判断过是否存在，因此无需再判断
                if ((subStream.isSmartEncodeEnable2() ? 1 : 0) == (int) params.get("SmartEncodeEnable2"))
                    isRestart = false;
                else
                    isRestart = true;
            }
        } else if (currentStreamSelect == 2) {
            if (!params.containsKey("SmartEncodeEnable3")) {
                isRestart = false;
            } else {
                //这里的SmartEncodeEnable3已判断过是否存在，因此无需再判断
                if ((thirdStream.isSmartEncodeEnable3() ? 1 : 0) == (int) params.get("SmartEncodeEnable3"))
                    isRestart = false;
                else
                    isRestart = true;
            }
        }

        // Both branches build the same popup and differ only in text; confirming shows progress
        // and starts the submit chain.
        if (isRestart) {
            mTipPop = (TipPop) new TipPop(this).createPopup();
            mTipPop.setContentText(getString(R.string.alarm_area_sure_restart)).sureTextOnClickListener(v -> {
                mTipPop.dismiss();
                // The progress dialog is dismissed in the setProperties callback inside
                // updateSettingOnly.
                showProgressDialog();
                getSubmitData();
            }).cancelTextOnClickListener(v -> {
                mTipPop.dismiss();
            });
            mTipPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } else {
            mTipPop = (TipPop) new TipPop(this).createPopup();
            mTipPop.setContentText(getString(R.string.alarm_area_sure)).sureTextOnClickListener(v -> {
                mTipPop.dismiss();
                showProgressDialog();
                getSubmitData();
            }).cancelTextOnClickListener(v -> {
                mTipPop.dismiss();
            });
            mTipPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 展示输入的配置项
     * I帧间隔/比特率
     */
    private void showInputPop(String ori, int action) {
        // A fresh dialog is built on every call and prefilled with the row's current text.
        inputInfoPop = (InputInfoPop) new InputInfoPop(this).createPopup();
        inputInfoPop.setDefaultEdittext(ori);
        // Both callers pass one of these two actions, so the keyboard is always numeric here.
        if (action == IFRAMEINTER_ACTION || action == BITAATION_ACTION) {
            inputInfoPop.getEditTextView().setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        }
        inputInfoPop.sureTextOnClickListener(v -> {
            // The dialog closes before validation, so an invalid value only shows a toast and the
            // user has to reopen the row to try again.
            inputInfoPop.dismiss();
            if (action == BITAATION_ACTION) {
                //比特率范围：32-16384
                String rateString = inputInfoPop.getEdtText();
                int rate = 0;
                try {
                    // Empty or non-numeric text, such as "" or "abc", throws here and reaches the
                    // range toast; so do numbers too large for an int.
                    rate = Integer.parseInt(rateString);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.video_param_setting_nofit) + ": 32 - 16384", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Keeps 32 to 16384 inclusive: 32 and 16384 pass, while 20 or 20000 show the toast
                // and leave the row unchanged.
                if (rateString.equals("") || rate < 32 || rate > 16384) {
                    Toast.makeText(this, getString(R.string.video_param_setting_nofit) + ": 32 - " + (16384), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the row text changes; getSubmitData reads this text back later and compares
                // it with the bean to decide whether to store BitRateN.
                bitrateCon.setText(inputInfoPop.getEdtText());
            } else if (action == IFRAMEINTER_ACTION) {
                //I帧间隔范围1-400
                String frameString = inputInfoPop.getEdtText();
                int temp = 0;
                try {
                    // Same parsing as for the bitrate; empty or non-numeric text goes to the
                    // toast.
                    temp = Integer.parseInt(frameString);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.video_param_setting_nofit) + ": 1 - 400", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Keeps 1 to 400 inclusive, so 0 or 401 are rejected.
                if (frameString.equals("") || temp < 1 || temp > 400) {
                    Toast.makeText(this, getString(R.string.video_param_setting_nofit) + ": 1 - 400", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Read back by getSubmitData and compared with the bean's I-frame interval.
                iframeCon.setText(inputInfoPop.getEdtText());
            }
        }).cancelTextOnClickListener(v -> inputInfoPop.dismiss());
        inputInfoPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Linear search for the first exact match. It returns 0 when nothing matches or the list is
     * empty, so a picker then preselects its first entry. Example: "H265" in [H264, H265] gives 1,
     * and "X" gives 0.
     */
    private int getPositionFromContent(String content, List<String> types) {
        int position = 0;
        for (int i = 0; i < types.size(); i++) {
            if (content.equals(types.get(i))) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Maps a codec name to the numeric code the device uses, the reverse of getEncodeType: "H264"
     * gives 2 and "MJPEG" gives 4. Unknown names give 0, the same code as JPEG.
     */
    private int getEncodeTypePos(String encodeType) {
        if (encodeType.equals("JPEG")) {
            return 0;
        } else if (encodeType.equals("MJPEG4")) {
            return 1;
        } else if (encodeType.equals("H264")) {
            return 2;
        } else if (encodeType.equals("H265")) {
            return 3;
        } else if (encodeType.equals("MJPEG")) {
            return 4;
        }
        return 0;
    }

    /**
     * @param action 选择的动作
     */
    private void showPopAction(View view, int action, List<String> lists, int selectPosition) {
        // The shared popup is reconfigured on every call, and the new listener captures this
        // call's action and list.
        sourcePop.settingContent(lists);
        sourcePop.setChoosePosition(selectPosition);
        sourcePop.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means nothing was chosen; the popup closes and nothing changes.
                int pos = sourcePop.getChooseResult();
                sourcePop.dismiss();
                if (pos == -1) {
                    return;
                }
                if (action == STREAMTYPE_ACTION) {
                    //选择码流类型
                    if (pos == currentStreamSelect) {
                        return;
                    }
                    // settingView takes the new index as an argument, so it can run before the
                    // field changes.
                    settingView(pos);
                    currentStreamSelect = pos;
                    // Drops the old stream's pending edits so they are not sent under the new
                    // stream's property. Clearing after settingView also drops any entry that the
                    // switch listener writes when settingView changes the switch's checked state.
                    params.clear();
                } else if (action == STREAMENCODE_ACTION) {
                    //选择视频编码类型
                    String str = "";
                    int videoEncodingType = 0;
                    String ipcCode = "";

                    // The supported-codec string is split on ':' just as in the streamEncode click
                    // handler, so pos indexes the same list. Example: "H264:H265" with pos 1 gives
                    // "H265". Without ':' the whole string is the one option.
                    if (currentStreamSelect == 0) {
                        videoEncodingType = mainStream.getVideoEncodingType1();
                        str = mainStream.getEncodingSupport1();
                        if (str.contains(":")) {
                            str = str.split(":")[pos];
                        }
                        // H.264 and H.265 show the smart-encoding row, titled for example "H265+".
                        if (str.equals("H264") || str.equals("H265")) {
                            smartFra.setVisibility(View.VISIBLE);
                            samrtTitle.setText(str + "+");
                        } else {
                            smartFra.setVisibility(View.GONE);
                        }
                        // MJPEG on the main stream shows a fixed 1920x1080 resolution and hides
                        // the rate rows; any other codec restores the bean's resolution.
                        if (str.equals("MJPEG")) {
                            resolution.setVisibility(View.VISIBLE);
                            fixedrate.setVisibility(View.GONE);
                            bitrate.setVisibility(View.GONE);
                            iframe.setVisibility(View.GONE);
                            resolutionCon.setText("1920x1080");
                        } else {
                            resolutionCon.setText(mainStream.getResolution1());
                            fixedrate.setVisibility(View.VISIBLE);
                            bitrate.setVisibility(View.VISIBLE);
                            iframe.setVisibility(View.VISIBLE);
                        }
                        // Runs last in this branch, so the switch state decides the final
                        // visibility of the fixedrate and iframe rows.
                        checkSmartSwitch();
                        ipcCode = "VideoEncodingType1";
                    } else if (currentStreamSelect == 1) {
                        // Sub and third streams never show the smart-encoding row; their
                        // frame-rate row stays visible.
                        smartFra.setVisibility(View.GONE);
                        frameRateLayout.setVisibility(View.VISIBLE);
                        videoEncodingType = subStream.getVideoEncodingType2();
                        str = subStream.getEncodingSupport2();
                        if (str.contains(":")) {
                            str = str.split(":")[pos];
                        }
                        if (str.equals("MJPEG")) {
                            fixedrate.setVisibility(View.GONE);
                            bitrate.setVisibility(View.GONE);
                            iframe.setVisibility(View.GONE);
                        } else {
                            fixedrate.setVisibility(View.VISIBLE);
                            bitrate.setVisibility(View.VISIBLE);
                            iframe.setVisibility(View.VISIBLE);
                        }
                        checkSmartSwitch();
                        ipcCode = "VideoEncodingType2";
                    } else if (currentStreamSelect == 2) {
                        smartFra.setVisibility(View.GONE);
                        frameRateLayout.setVisibility(View.VISIBLE);
                        videoEncodingType = thirdStream.getVideoEncodingType3();
                        str = thirdStream.getEncodingSupport3();
                        if (str.contains(":")) {
                            str = str.split(":")[pos];
                        }
                        if (str.equals("MJPEG")) {
                            fixedrate.setVisibility(View.GONE);
                            bitrate.setVisibility(View.GONE);
                            iframe.setVisibility(View.GONE);
                        } else {
                            fixedrate.setVisibility(View.VISIBLE);
                            bitrate.setVisibility(View.VISIBLE);
                            iframe.setVisibility(View.VISIBLE);
                        }
                        checkSmartSwitch();
                        ipcCode = "VideoEncodingType3";
                    }

                    // The row shows the chosen codec whether or not the choice is stored below.
                    streamEncodeCon.setText(str);

                    if (mainStream.isSmartEncodeEnable1()) {
                        fixedrate.setVisibility(View.GONE);
                        iframe.setVisibility(View.GONE);
                    }

                    // The choice is recorded only when it differs from the device's current codec.
                    // Picking the original codec again drops any earlier pick of another codec from
                    // params.
                    if (str.equals(getEncodeType(videoEncodingType))) {
                        params.remove(ipcCode);
                        return;
                    }
                    // Stored as the numeric code, for example "H265" becomes 3, matching the int
                    // type of the bean's VideoEncodingType value.
                    params.put(ipcCode, getEncodeTypePos(str));

                } else if (action == STREAMRESO_ACTION) {
                    //选择分辨率类型
                    String resolotion = "";
                    String resocode = "";
                    // index is where the device's current resolution sits in the supported list,
                    // and pos is compared with it to decide whether this is a change. With one
                    // option and no ':', index stays 0.
                    int index = 0;

                    if (currentStreamSelect == 0) {
                        if (mainStream.getResolutionSupport1().contains(":")) {
                            // Example: support "1920x1080:1280x720" with current 1920x1080 gives
                            // index 0; picking pos 1 selects "1280x720".
                            index = getPositionFromContent(mainStream.getResolution1(), Arrays.asList(mainStream.getResolutionSupport1().split(":")));
                            resolotion = getContentFromList(pos, mainStream.getResolutionSupport1());
                        } else {
                            resolotion = mainStream.getResolutionSupport1();
                        }
                        resocode = "Resolution1";
                    } else if (currentStreamSelect == 1) {
                        if (subStream.getResolutionSupport2().contains(":")) {
                            index = getPositionFromContent(subStream.getResolution2(), Arrays.asList(subStream.getResolutionSupport2().split(":")));
                            resolotion = getContentFromList(pos, subStream.getResolutionSupport2());
                        } else {
                            resolotion = subStream.getResolutionSupport2();
                        }
                        resocode = "Resolution2";
                    } else if (currentStreamSelect == 2) {
                        if (thirdStream.getResolutionSupport3().contains(":")) {
                            index = getPositionFromContent(thirdStream.getResolution3(), Arrays.asList(thirdStream.getResolutionSupport3().split(":")));
                            resolotion = getContentFromList(pos, thirdStream.getResolutionSupport3());
                        } else {
                            resolotion = thirdStream.getResolutionSupport3();
                        }
                        resocode = "Resolution3";
                    }
                    // The row shows the pick even when it matches the current value.
                    resolutionCon.setText(resolotion);

                    if (pos == index) {
                        params.remove(resocode);
                        return;
                    }

                    // Unlike the codec code, the resolution is stored as its text, for example
                    // "1280x720".
                    params.put(resocode, resolotion);

                } else if (action == BITRATETYPE_ACTION) {
                    //选择固定比特率类型
                    int compareData = 0;
                    String typeCode = "";
                    if (currentStreamSelect == 0) {
                        compareData = mainStream.getBitrateType1();
                        typeCode = "BitrateType1";
                    } else if (currentStreamSelect == 1) {
                        compareData = subStream.getBitrateType2();
                        typeCode = "BitrateType2";
                    } else if (currentStreamSelect == 2) {
                        compareData = thirdStream.getBitrateType3();
                        typeCode = "BitrateType3";
                    }
                    // The label comes straight from bitRateType, so pos must lie within its two
                    // entries.
                    fixedCon.setText(bitRateType.get(pos));
                    if (pos == compareData) {
                        return;
                    }
                    // Stores the position itself as the device code.
                    params.put(typeCode, pos);
                }


            }
        });
        // Shows the configured popup centered in the window of the tapped row.
        sourcePop.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void getStreamData() {
        // Added in device-code order (variable, then fixed), which the bitrate-type branch relies
        // on.
        bitRateType.add(getResources().getString(R.string.alarm_video_setting_variable));
        bitRateType.add(getResources().getString(R.string.alarm_video_setting_fixbit));

        Intent intent = getIntent();
        // The beans are read from serialized intent extras; code that reads them later expects
        // them to be present.
        mainStream = (VideoStreamEncode) intent.getSerializableExtra("mainStream");
        subStream = (SubStreamEncode) intent.getSerializableExtra("subStream");
        thirdStream = (ThirdStreamEncode) intent.getSerializableExtra("thirdStream");

        isSupportFluent = intent.getBooleanExtra("supportFluent", false);
        // The third stream label is listed only when the device reports support for it, so the
        // picker offers index 2 only in that case.
        if (isSupportFluent) {
            streams.add(getResources().getString(R.string.alarm_video_setting_maintype));
            streams.add(getResources().getString(R.string.alarm_video_setting_substream));
            streams.add(getResources().getString(R.string.alarm_video_setting_thirdstream));
        } else {
            streams.add(getResources().getString(R.string.alarm_video_setting_maintype));
            streams.add(getResources().getString(R.string.alarm_video_setting_substream));
        }
        // Device id used by updateSettingOnly to look up the device.
        iotId = intent.getStringExtra("iotId");
    }

    /**
     * Returns the pos-th ':'-separated entry of str. It returns "" for null or empty input, a
     * negative pos, or a pos past the end, and returns the whole string when there is no ':'.
     * Example: ("a:b:c", 2) gives "c", and ("a:b", 5) gives "".
     */
    private String getContentFromList(int pos, String str) {
        if (str == null || str.equals("") || pos < 0) {
            return "";
        }

        if (!str.contains(":")) {
            return str;
        }
        List<String> strings = Arrays.asList(str.split(":"));
        if (pos < strings.size()) {
            return strings.get(pos);
        }
        return "";
    }

    /**
     * Fills every row from the bean of stream pos and sets row visibility from its codec and smart
     * flag. The seek bar range and position also come from the bean.
     */
    private void settingView(int pos) {
        // The frame-rate row is visible for every stream.
        frameRateLayout.setVisibility(View.VISIBLE);
        if (pos == 0) {
            streamTypeCon.setText(getResources().getString(R.string.alarm_video_setting_maintype));
            streamEncodeCon.setText(getEncodeType(mainStream.getVideoEncodingType1()));
            // As in the codec picker, MJPEG on the main stream shows a fixed 1920x1080 resolution
            // with the rate rows hidden.
            if (getEncodeType(mainStream.getVideoEncodingType1()).equals("MJPEG")) {
                resolutionCon.setText("1920x1080");
                resolution.setVisibility(View.VISIBLE);
                fixedrate.setVisibility(View.GONE);
                bitrate.setVisibility(View.GONE);
                iframe.setVisibility(View.GONE);
            } else {
                resolutionCon.setText(mainStream.getResolution1());
                fixedrate.setVisibility(View.VISIBLE);
                bitrate.setVisibility(View.VISIBLE);
                iframe.setVisibility(View.VISIBLE);
            }
            // Numeric bean values become text here, and getSubmitData later parses that text back.
            bitrateCon.setText(mainStream.getBitRate1() + "");
            // Bitrate type 0 shows the variable label, and any other value shows the fixed label.
            if (mainStream.getBitrateType1() == 0) {
                fixedCon.setText(getResources().getString(R.string.alarm_video_setting_variable));
            } else {
                fixedCon.setText(getResources().getString(R.string.alarm_video_setting_fixbit));
            }
            iframeCon.setText(mainStream.getIFrameInterval1() + "");
            // Seek bar maximum is the bean's maximum frame rate and its progress is the current
            // rate, for example max 25 with progress 15, shown as "15fps".
            frameRate.setMax(mainStream.getMaxFrameRate1());
            frameRate.setProgress(mainStream.getCurrentFrameRate1());
            frameRateRight.setText(mainStream.getCurrentFrameRate1() + "fps");
            // Only the main branch sets the switch. For the other streams it keeps its earlier
            // state, and the check after the branches still acts on it.
            smart_switch.setChecked(mainStream.isSmartEncodeEnable1());
            if (mainStream.isSmartEncodeEnable1()) {
                fixedrate.setVisibility(View.GONE);
                iframe.setVisibility(View.GONE);
            }
            // Smart-encoding row only for H.264 and H.265 on the main stream, titled with the
            // codec name plus "+".
            if (getEncodeType(mainStream.getVideoEncodingType1()).equals("H264") || getEncodeType(mainStream.getVideoEncodingType1()).equals("H265")) {
                smartFra.setVisibility(View.VISIBLE);
                samrtTitle.setText(getEncodeType(mainStream.getVideoEncodingType1()) + "+");
            } else {
                smartFra.setVisibility(View.GONE);
            }
        } else if (pos == 1) {
            streamTypeCon.setText(getResources().getString(R.string.alarm_video_setting_substream));
            streamEncodeCon.setText(getEncodeType(subStream.getVideoEncodingType2()));
            resolutionCon.setText(subStream.getResolution2());
            bitrateCon.setText(subStream.getBitRate2() + "");
            if (getEncodeType(subStream.getVideoEncodingType2()).equals("MJPEG")) {
                fixedrate.setVisibility(View.GONE);
                bitrate.setVisibility(View.GONE);
                iframe.setVisibility(View.GONE);
            } else {
                fixedrate.setVisibility(View.VISIBLE);
                bitrate.setVisibility(View.VISIBLE);
                iframe.setVisibility(View.VISIBLE);
            }
            // Sub and third streams always show the resolution row, MJPEG included.
            resolution.setVisibility(View.VISIBLE);
            if (subStream.getBitrateType2() == 0) {
                fixedCon.setText(getResources().getString(R.string.alarm_video_setting_variable));
            } else {
                fixedCon.setText(getResources().getString(R.string.alarm_video_setting_fixbit));
            }
            iframeCon.setText(subStream.getIFrameInterval2() + "");
            frameRate.setMax(subStream.getMaxFrameRate2());
            frameRate.setProgress(subStream.getCurrentFrameRate2());
            frameRateRight.setText(subStream.getCurrentFrameRate2() + "fps");
            if (subStream.isSmartEncodeEnable2()) {
                fixedrate.setVisibility(View.GONE);
                iframe.setVisibility(View.GONE);
            }
            smartFra.setVisibility(View.GONE);
        } else if (pos == 2) {
            streamTypeCon.setText(getResources().getString(R.string.alarm_video_setting_thirdstream));
            streamEncodeCon.setText(getEncodeType(thirdStream.getVideoEncodingType3()));
            resolutionCon.setText(thirdStream.getResolution3());
            bitrateCon.setText(thirdStream.getBitRate3() + "");
            if (getEncodeType(thirdStream.getVideoEncodingType3()).equals("MJPEG")) {
                fixedrate.setVisibility(View.GONE);
                bitrate.setVisibility(View.GONE);
                iframe.setVisibility(View.GONE);
            } else {
                fixedrate.setVisibility(View.VISIBLE);
                bitrate.setVisibility(View.VISIBLE);
                iframe.setVisibility(View.VISIBLE);
            }
            resolution.setVisibility(View.VISIBLE);
            if (thirdStream.getBitrateType3() == 0) {
                fixedCon.setText(getResources().getString(R.string.alarm_video_setting_variable));
            } else {
                fixedCon.setText(getResources().getString(R.string.alarm_video_setting_fixbit));
            }
            iframeCon.setText(thirdStream.getIFrameInterval3() + "");
            frameRate.setMax(thirdStream.getMaxFrameRate3());
            frameRate.setProgress(thirdStream.getCurrentFrameRate3());
            frameRateRight.setText(thirdStream.getCurrentFrameRate3() + "fps");
            if (thirdStream.isSmartEncodeEnable3()) {
                fixedrate.setVisibility(View.GONE);
                iframe.setVisibility(View.GONE);
            }
            smartFra.setVisibility(View.GONE);
        }
        // Runs after the branches, so a checked switch hides the fixedrate and iframe rows
        // whatever the branch set.
        if (smart_switch.isChecked()) {
            fixedrate.setVisibility(View.GONE);
            iframe.setVisibility(View.GONE);
        }
    }

    /**
     * Adds typed bitrate and I-frame values that differ from the bean. Empty text is skipped.
     * Example: bean bitrate 2048 and row "4096" store BitRate1 = 4096, while a row still reading
     * "2048" stores nothing. The row text comes from bean ints or validated input, which parseInt
     * can read.
     */
    private void getSubmitData() {
        String bitrate = bitrateCon.getText().toString();
        String iframe = iframeCon.getText().toString();
        if (currentStreamSelect == 0) {
            if (!bitrate.equals("")) {
                if (Integer.parseInt(bitrate) != mainStream.getBitRate1())
                    params.put("BitRate1", Integer.parseInt(bitrate));
            }

            if (!iframe.equals("")) {
                if (Integer.parseInt(iframe) != mainStream.getIFrameInterval1())
                    params.put("IFrameInterval1", Integer.parseInt(iframe));
            }
        } else if (currentStreamSelect == 1) {
            if (!bitrate.equals("")) {
                if (Integer.parseInt(bitrate) != subStream.getBitRate2())
                    params.put("BitRate2", Integer.parseInt(bitrate));
            }

            if (!iframe.equals("")) {
                if (Integer.parseInt(iframe) != subStream.getIFrameInterval2())
                    params.put("IFrameInterval2", Integer.parseInt(iframe));
            }
        } else if (currentStreamSelect == 2) {
            if (!bitrate.equals("")) {
                if (Integer.parseInt(bitrate) != thirdStream.getBitRate3())
                    params.put("BitRate3", Integer.parseInt(bitrate));
            }
            if (!iframe.equals("")) {
                if (Integer.parseInt(iframe) != thirdStream.getIFrameInterval3())
                    params.put("IFrameInterval3", Integer.parseInt(iframe));
            }
        }

        // Fills the remaining keys and sends, in that order.
        setttingOtherParam(currentStreamSelect);
    }

    /**
     * Adds from the bean of stream posNow every key the user did not set, so the device always
     * gets a full property set for that stream, and existing keys keep the user's values. The
     * smart flag turns from boolean into 1 or 0, and the maximum frame rate and the supported
     * codec and resolution strings are echoed unchanged. It ends by sending the map.
     */
    private void setttingOtherParam(int posNow) {
        if (posNow == 0) {
            if (!params.containsKey("VideoEncodingType1")) {
                params.put("VideoEncodingType1", mainStream.getVideoEncodingType1());
            }
            if (!params.containsKey("Resolution1")) {
                params.put("Resolution1", mainStream.getResolution1());
            }
            if (!params.containsKey("CurrentFrameRate1")) {
                params.put("CurrentFrameRate1", mainStream.getCurrentFrameRate1());
            }
            if (!params.containsKey("MaxFrameRate1")) {
                params.put("MaxFrameRate1", mainStream.getMaxFrameRate1());
            }
            if (!params.containsKey("BitRate1")) {
                params.put("BitRate1", mainStream.getBitRate1());
            }
            if (!params.containsKey("BitrateType1")) {
                params.put("BitrateType1", mainStream.getBitrateType1());
            }
            if (!params.containsKey("IFrameInterval1")) {
                params.put("IFrameInterval1", mainStream.getIFrameInterval1());
            }
            // A key here may come from the switch listener; otherwise the bean's boolean becomes 1
            // or 0 to match what the listener stores.
            if (!params.containsKey("SmartEncodeEnable1")) {
                if (mainStream.isSmartEncodeEnable1()) {
                    params.put("SmartEncodeEnable1", 1);
                } else {
                    params.put("SmartEncodeEnable1", 0);
                }
            }
            // Supported-option strings are never edited here and are sent back as read from the
            // bean.
            if (!params.containsKey("EncodingSupport1")) {
                params.put("EncodingSupport1", mainStream.getEncodingSupport1());
            }
            if (!params.containsKey("ResolutionSupport1")) {
                params.put("ResolutionSupport1", mainStream.getResolutionSupport1());
            }
        } else if (posNow == 1) {
            if (!params.containsKey("VideoEncodingType2")) {
                params.put("VideoEncodingType2", subStream.getVideoEncodingType2());
            }
            if (!params.containsKey("Resolution2")) {
                params.put("Resolution2", subStream.getResolution2());
            }
            if (!params.containsKey("CurrentFrameRate2")) {
                params.put("CurrentFrameRate2", subStream.getCurrentFrameRate2());
            }
            if (!params.containsKey("MaxFrameRate2")) {
                params.put("MaxFrameRate2", subStream.getMaxFrameRate2());
            }
            if (!params.containsKey("BitRate2")) {
                params.put("BitRate2", subStream.getBitRate2());
            }
            if (!params.containsKey("BitrateType2")) {
                params.put("BitrateType2", subStream.getBitrateType2());
            }
            if (!params.containsKey("IFrameInterval2")) {
                params.put("IFrameInterval2", subStream.getIFrameInterval2());
            }
            if (!params.containsKey("SmartEncodeEnable2")) {
                if (subStream.isSmartEncodeEnable2()) {
                    params.put("SmartEncodeEnable2", 1);
                } else {
                    params.put("SmartEncodeEnable2", 0);
                }
            }
            if (!params.containsKey("EncodingSupport2")) {
                params.put("EncodingSupport2", subStream.getEncodingSupport2());
            }
            if (!params.containsKey("ResolutionSupport2")) {
                params.put("ResolutionSupport2", subStream.getResolutionSupport2());
            }
        } else if (posNow == 2) {
            if (!params.containsKey("VideoEncodingType3")) {
                params.put("VideoEncodingType3", thirdStream.getVideoEncodingType3());
            }
            if (!params.containsKey("Resolution3")) {
                params.put("Resolution3", thirdStream.getResolution3());
            }
            if (!params.containsKey("CurrentFrameRate3")) {
                params.put("CurrentFrameRate3", thirdStream.getCurrentFrameRate3());
            }
            if (!params.containsKey("MaxFrameRate3")) {
                params.put("MaxFrameRate3", thirdStream.getMaxFrameRate3());
            }
            if (!params.containsKey("BitRate3")) {
                params.put("BitRate3", thirdStream.getBitRate3());
            }
            if (!params.containsKey("BitrateType3")) {
                params.put("BitrateType3", thirdStream.getBitrateType3());
            }
            if (!params.containsKey("IFrameInterval3")) {
                params.put("IFrameInterval3", thirdStream.getIFrameInterval3());
            }
            if (!params.containsKey("SmartEncodeEnable3")) {
                if (thirdStream.isSmartEncodeEnable3()) {
                    params.put("SmartEncodeEnable3", 1);
                } else {
                    params.put("SmartEncodeEnable3", 0);
                }
            }
            if (!params.containsKey("EncodingSupport3")) {
                params.put("EncodingSupport3", thirdStream.getEncodingSupport3());
            }
            if (!params.containsKey("ResolutionSupport3")) {
                params.put("ResolutionSupport3", thirdStream.getResolutionSupport3());
            }
        }
        // Sends the now-complete map for the current stream.
        updateSettingOnly(iotId, params);
    }

    /**
     * Wraps params under MainStreamProperty, SubStreamProperty or ThirdStreamProperty according to
     * currentStreamSelect and sets it on the device. The callback treats a response code of 200 as
     * success (toast, then close) and shows the response message for any other code.
     */
    public void updateSettingOnly(String iotId, Map<String, Object> params) {
        JSONObject items = new JSONObject();
        if (currentStreamSelect == 0) {
            // The map is put as it is, and fastjson writes it as a nested object under the
            // stream's property name.
            items.put("MainStreamProperty", params);
        } else if (currentStreamSelect == 1) {
            items.put("SubStreamProperty", params);
        } else if (currentStreamSelect == 2) {
            items.put("ThirdStreamProperty", params);
        }
        // The device is looked up by the id from the intent; toast and finish work in the callback
        // is posted with runOnUiThread.
        IPCManager.getInstance().getDevice(iotId).setProperties(items, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                if (b) {
                    if (o != null && !"".equals(String.valueOf(o))) {
                        // The result object is read through its string form as JSON.
                        JSONObject jsonObject = JSONObject.parseObject(String.valueOf(o));
                        if (jsonObject.containsKey("code")) {
                            int statuscode = jsonObject.getInteger("code");
                            // Any code other than 200 counts as failure: the device's message is
                            // toasted if present, and the progress dialog is closed.
                            if (statuscode != 200) {
                                //如果提交失败，吐司报出返回的message信息
                                if (jsonObject.containsKey("message")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast(VideoParamActivity.this, jsonObject.getString("message"));
                                        }
                                    });
                                }
                                dismissProgressDialog();
                                return;
                            } else {
                                Log.d("updateSettingOnly", "updateSettingOnly success");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        showToast(VideoParamActivity.this, R.string.video_param_setting_success);
                                        // Closes the page after success; pending params go with
                                        // the activity.
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // A failed call only closes the progress dialog, so the user stays on the page
                    // with edits intact.
                    dismissProgressDialog();
                }
            }
        });
    }


    /**
     * Shows the fixedrate and iframe rows when the switch is off and hides them when it is on; the
     * bitrate row is left alone.
     */
    private void checkSmartSwitch() {
        if (smart_switch.isChecked()) {
            fixedrate.setVisibility(View.GONE);
            iframe.setVisibility(View.GONE);
        } else {
            fixedrate.setVisibility(View.VISIBLE);
            iframe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds all views and attaches every listener; settingView and the pickers depend on the
     * fields set here.
     */
    private void initView() {
        mTitleView = findViewById(R.id.videoParamTitle);
        mTitleView.setTitle(getResources().getString(R.string.device_setting_videoencode));
        mTitleView.setRightImgVisibility(View.GONE);
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        streamTypeCon = findViewById(R.id.streamTypeCon);
        streamEncodeCon = findViewById(R.id.streamEncodeCon);
        resolutionCon = findViewById(R.id.resolutionCon);
        bitrateCon = findViewById(R.id.bitrateCon);
        fixedCon = findViewById(R.id.fixedCon);
        iframeCon = findViewById(R.id.iframeCon);

        frameRateLayout = findViewById(R.id.frameRate);
        frameRate = findViewById(R.id.frameRateCon);
        frameRateRight = findViewById(R.id.frameRateRight);

        submitLin = findViewById(R.id.submitLin);

        samrtTitle = findViewById(R.id.samrtTitle);
        smart_switch = findViewById(R.id.smart_switch);
        smartFra = findViewById(R.id.smartFra);
        // The switch always stores 1 or 0 under the current stream's key, even when it equals the
        // bean; showTipPop compares this value with the bean to pick the restart prompt.
        smart_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (currentStreamSelect == 0) {
                    params.put("SmartEncodeEnable1", isChecked ? 1 : 0);
                } else if (currentStreamSelect == 1) {
                    params.put("SmartEncodeEnable2", isChecked ? 1 : 0);
                } else if (currentStreamSelect == 3) {
                    params.put("SmartEncodeEnable3", isChecked ? 1 : 0);
                }
                // Checked hides the fixedrate and iframe rows, as in checkSmartSwitch.
                if (isChecked) {
                    fixedrate.setVisibility(View.GONE);
                    iframe.setVisibility(View.GONE);
                } else {
                    fixedrate.setVisibility(View.VISIBLE);
                    iframe.setVisibility(View.VISIBLE);
                }
            }
        });

        // Submit always goes through the confirmation popup first.
        submitLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipPop();
            }
        });
        //获取编码帧率视图
        frameRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label, and 0 is shown as 1fps, so the lowest rate
                // offered is 1.
                if (fromUser) {
                    if (progress == 0) {
                        progress = 1;
                    }
                    frameRateRight.setText(progress + "fps");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Read on release and clamped to at least 1, so a drag to 0 stores 1.
                int progress = seekBar.getProgress();
                if (progress == 0) {
                    progress = 1;
                }
                // A rate is stored only when it differs from the bean's current rate for this
                // stream.
                if (currentStreamSelect == 0) {
                    if (progress != mainStream.getCurrentFrameRate1()) {
                        params.put("CurrentFrameRate1", progress);
                    }
                } else if (currentStreamSelect == 1) {
                    if (progress != subStream.getCurrentFrameRate2()) {
                        params.put("CurrentFrameRate2", progress);
                    }
                } else if (currentStreamSelect == 2) {
                    if (progress != thirdStream.getCurrentFrameRate3()) {
                        params.put("CurrentFrameRate3", progress);
                    }
                }
            }
        });

        //码流类型
        streamType = findViewById(R.id.streamType);
        streamType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preselects the current stream by matching the row label against streams.
                showPopAction(streamType, STREAMTYPE_ACTION, streams, getPositionFromContent(streamTypeCon.getText().toString(), streams));
            }
        });
        //码流编码类型
        streamEncode = findViewById(R.id.streamEncode);
        streamEncode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the codec list with the same ':' split as the OK handler so positions
                // match. A null or empty supported string returns without opening the picker.
                List<String> encodes = new ArrayList<>();
                int pos = 0;
                if (currentStreamSelect == 0) {
                    if (mainStream.getEncodingSupport1() == null || mainStream.getEncodingSupport1().equals(""))
                        return;
                    if (mainStream.getEncodingSupport1().contains(":")) {
                        encodes = Arrays.asList(mainStream.getEncodingSupport1().split(":"));
                    } else {
                        encodes.add(mainStream.getEncodingSupport1());
                    }
                    // Preselects the codec shown in the row; if no entry matches, the first one is
                    // preselected.
                    pos = getPositionFromContent(streamEncodeCon.getText().toString(), encodes);
                } else if (currentStreamSelect == 1) {
                    if (subStream.getEncodingSupport2() == null || subStream.getEncodingSupport2().equals(""))
                        return;
                    if (subStream.getEncodingSupport2().contains(":")) {
                        encodes = Arrays.asList(subStream.getEncodingSupport2().split(":"));
                    } else {
                        encodes.add(subStream.getEncodingSupport2());
                    }
                    pos = getPositionFromContent(streamEncodeCon.getText().toString(), encodes);
                } else if (currentStreamSelect == 2) {
                    if (thirdStream.getEncodingSupport3() == null || thirdStream.getEncodingSupport3().equals(""))
                        return;
                    if (thirdStream.getEncodingSupport3().contains(":")) {
                        encodes = Arrays.asList(thirdStream.getEncodingSupport3().split(":"));
                    } else {
                        encodes.add(thirdStream.getEncodingSupport3());
                    }
                    pos = getPositionFromContent(streamEncodeCon.getText().toString(), encodes);
                }
                showPopAction(streamEncode, STREAMENCODE_ACTION, encodes, pos);
            }
        });
        //分辨率
        resolution = findViewById(R.id.resolution);
        resolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> resolutions = new ArrayList<>();
                int pos = 0;
                if (currentStreamSelect == 0) {
                    // MJPEG on the main stream has a fixed 1920x1080 resolution, so the picker
                    // does not open.
                    if (streamEncodeCon.getText().toString().equals("MJPEG"))
                        return;
                    if (mainStream.getResolutionSupport1() == null || mainStream.getResolutionSupport1().equals("")) {
                        // An empty supported string still opens the picker with one blank option.
                        resolutions.add("");
                    } else {
                        if (mainStream.getResolutionSupport1().contains(":")) {
                            resolutions = Arrays.asList(mainStream.getResolutionSupport1().split(":"));
                        } else {
                            resolutions.add(mainStream.getResolutionSupport1());
                        }
                    }
                    // Preselects the resolution shown in the row, matched by exact text.
                    pos = getPositionFromContent(resolutionCon.getText().toString(), resolutions);
                } else if (currentStreamSelect == 1) {
                    if (subStream.getResolutionSupport2() == null || subStream.getResolutionSupport2().equals("")) {
                        resolutions.add("");
                    } else {
                        if (subStream.getResolutionSupport2().contains(":")) {
                            resolutions = Arrays.asList(subStream.getResolutionSupport2().split(":"));
                        } else {
                            resolutions.add(subStream.getResolutionSupport2());
                        }
                    }
                    pos = getPositionFromContent(resolutionCon.getText().toString(), resolutions);
                } else if (currentStreamSelect == 2) {
                    if (thirdStream.getResolutionSupport3() == null || thirdStream.getResolutionSupport3().equals("")) {
                        resolutions.add("");
                    } else {
                        if (thirdStream.getResolutionSupport3().contains(":")) {
                            resolutions = Arrays.asList(thirdStream.getResolutionSupport3().split(":"));
                        } else {
                            resolutions.add(thirdStream.getResolutionSupport3());
                        }
                    }
                    pos = getPositionFromContent(resolutionCon.getText().toString(), resolutions);
                }
                showPopAction(resolution, STREAMRESO_ACTION, resolutions, pos);
            }
        });
        //固定比特率
        fixedrate = findViewById(R.id.fixedrate);
        fixedrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the shown label back into its index so the picker preselects it.
                int pos = getPositionFromContent(fixedCon.getText().toString(), bitRateType);
                showPopAction(fixedrate, BITRATETYPE_ACTION, bitRateType, pos);
            }
        });
        //比特率
        bitrate = findViewById(R.id.bitrate);
        bitrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current bitrate text becomes the dialog's default value.
                showInputPop(bitrateCon.getText().toString(), BITAATION_ACTION);
            }
        });
        //I帧间隔
        iframe = findViewById(R.id.iframe);
        iframe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current I-frame interval text becomes the dialog's default value.
                showInputPop(iframeCon.getText().toString(), IFRAMEINTER_ACTION);
            }
        });

    }

    /**
     * Maps the device's numeric codec code to a name: 0 JPEG, 1 MJPEG4, 2 H264, 3 H265, 4 MJPEG;
     * any other value gives "H264". Used for display and to compare a picked name with the
     * device's current codec.
     */
    private String getEncodeType(int index) {
        String type = "H264";
        if (index == 0) {
            type = "JPEG";
        } else if (index == 1) {
            type = "MJPEG4";
        } else if (index == 2) {
            type = "H264";
        } else if (index == 3) {
            type = "H265";
        } else if (index == 4) {
            type = "MJPEG";
        }
        return type;
    }
}
