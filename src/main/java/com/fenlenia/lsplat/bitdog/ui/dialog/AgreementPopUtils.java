/*
 * Builds the consent popup shown before the VR, feedback and cloud-storage features, or returns
 * null when that popup is not needed. Consent is kept as three StringCache entries, each counting
 * as granted only when it equals "ass"; VR and feedback need two of them, cloud storage needs all
 * three. The popup text is three string segments whose middle, private-agreement segment is a link
 * opening WebActivity with 1. Agreeing writes the flags and runs the sure callback; cancelling, or
 * dismissing the popup any other way, runs the cancel callback. The caller is responsible for
 * showing the returned popup.
 */
package com.fenlenia.lsplat.bitdog.ui.dialog;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.PopupWindow;

import com.common.apptools.LinkTextViewUtil;
import com.common.appview.pop.AppSettingPopup;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.activity.WebActivity;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.util.HashMap;
import java.util.Map;

public class AgreementPopUtils {
    public static final int VR_POP = 921; // vr协议拼接
    public static final int FEEDBACK_POP = 504; // 意见反馈
    public static final int CLOUD_STORAGE_POP = 503; // 云存

    /**
     * 创建协议弹窗
     */
    public static AppSettingPopup createPop(Context context, int popType, Runnable sureClickListener, Runnable cancelClickListener) {
        // Returns null for a null context, an unknown pop type, or consent that is already stored,
        // so callers must check before showing.
        if (null == context) {
            return null;
        }
        if (VR_POP != popType && FEEDBACK_POP != popType && CLOUD_STORAGE_POP != popType) {
            return null;
        }
        String agree = StringCache.getInstance().queryCache("kasa", "");
        String key_1 = StringCache.getInstance().queryCache("key_other_agree_start_app1", "");
        String key_2 = StringCache.getInstance().queryCache("key_other_agree_start_app0", "");
        boolean aasAgree = "ass".equals(agree);
        boolean app1Agree = "ass".equals(key_1);
        boolean app0Agree = "ass".equals(key_2);
        // For example, a VR request when "kasa" and "key_other_agree_start_app1" both hold "ass"
        // returns null whatever "key_other_agree_start_app0" holds.
        if ((VR_POP == popType || FEEDBACK_POP == popType) && aasAgree && app1Agree) {
            // 已经同意
            return null;
        }
        // Cloud storage also requires the app0 flag, so agreeing through the VR or feedback popup
        // does not skip this one.
        if (CLOUD_STORAGE_POP == popType && aasAgree && app1Agree && app0Agree) {
            return null;
        }

        AppSettingPopup appSettingPopup = new AppSettingPopup(context);
        AppSettingPopup popup = (AppSettingPopup) appSettingPopup.createPopup();
        popup.agreement();
        Map<Integer, ClickableSpan> index_map = new HashMap<>();
        ClickableSpan spanUserAgreement1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.start(context, 2);
            }
        };
        ClickableSpan spanUserProtocol = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.start(context, 1);
            }
        };
        ClickableSpan spanUserAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.start(context, 0);
            }
        };

        // Each case splits the message into prefix, link text and suffix; key 1 in index_map lines
        // up with the middle element of split.
        String[] split = null;
        switch (popType) {
            // Not reached for the three accepted types, because the earlier check already returned
            // null for any other type.
            default:
                break;
            case VR_POP:
                split = new String[]{context.getString(R.string.fip_vr_Interncom_Agreement_Tip), context.getString(R.string.private_agreement), context.getString(R.string.fip_feedback_Agreement_Tip_end)};
                index_map.put(1, spanUserProtocol);
                break;
            case FEEDBACK_POP:
                split = new String[]{context.getString(R.string.fip_feedback_Agreement_Tip), context.getString(R.string.private_agreement), context.getString(R.string.fip_feedback_Agreement_Tip_end)};
                index_map.put(1, spanUserProtocol);
                break;
            case CLOUD_STORAGE_POP:
                split = new String[]{context.getString(R.string.fip_cloud_storage_Agreement_Tip), context.getString(R.string.private_agreement), context.getString(R.string.fip_feedback_Agreement_Tip_end)};
                index_map.put(1, spanUserProtocol);
                break;

        }
        if (null == split) {
            return null;
        }
        LinkTextViewUtil.linkText(popup.getContentTextView(), split, index_map);
        popup.setSureText(context.getString(R.string.agree_rule));
        popup.setPermissText(context.getString(R.string.no_agree));
        popup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the popup as handled before dismissing, so the dismiss listener does not
                // also run the cancel callback after the user agreed.
                popup.setClick(true);
                StringCache.getInstance().addCache("kasa", "ass");
                StringCache.getInstance().addCache("key_other_agree_start_app1", "ass");
                // Only the cloud-storage popup writes the third flag, matching the extra flag its
                // skip check requires.
                if (CLOUD_STORAGE_POP == popType) { // 云存
                    StringCache.getInstance().addCache("key_other_agree_start_app0", "ass");
                }
                popup.dismiss();
                if (null != sureClickListener) {
                    sureClickListener.run();
                }
            }
        });
        popup.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button also marks the popup as handled, so the cancel callback runs
                // once rather than again from the dismiss listener.
                popup.setClick(true);
                popup.dismiss();
                if (null != cancelClickListener) {
                    cancelClickListener.run();
                }
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A dismissal with no button pressed, such as by touching outside or pressing
                // back, is treated as a refusal and runs the cancel callback.
                if (popup.isClick()) {
                    return;
                }
                if (null != cancelClickListener) {
                    cancelClickListener.run();
                }
            }
        });

        return popup;
    }
}
