/*
 * Every decoder callback ends either in handleResult or in a toast. handleResult in turn ends
 * either in one EventBus post or in a toast, so each decoded result gives the user one outcome.
 * parseDeviceId does the parsing on its own and touches no Android state.
 */
package com.aliyun.iot.ilop.herospeed.page.device.scan;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.scan.manager.OnDecodeOverListener;
import com.aliyun.iot.ilop.herospeed.eventmsg.EventConstants;
import com.aliyun.iot.ilop.herospeed.eventmsg.EventResult;
import com.minovel.bitpark.R;

import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/**
 * The add-device step of the scan page: it reads a device id out of a scanned code and posts it on
 * EventBus as EventConstants.ADDDEVICE_QR_RESULT, which the home tab answers by asking for the
 * device's account and binding it. A scan page passes it to its decoder as the listener (or calls
 * handleResult with the text); a code that holds no device id only shows a toast.
 * <p>
 * Codes read: "...device_id=ID[&...]", "ID;user;password" (the first field) and a bare serial of
 * letters, digits, '-', '_' and ':'. Codes for sharing a device (THING_SHARE) are refused here.
 */
public class AddDeviceScanPlugin implements OnDecodeOverListener {
    private static final String DEVICE_ID_KEY = "device_id=";
    /**
     * Four to 64 characters from letters, digits, '_', ':' and '-'; the whole candidate must
     * match.
     */
    private static final Pattern SERIAL = Pattern.compile("[A-Za-z0-9_:\\-]{4,64}");

    private final Context appContext;

    public AddDeviceScanPlugin(Context context) {
        // The application context is kept, so the plugin does not hold on to the screen that made
        // it.
        appContext = context.getApplicationContext();
    }

    /**
     * Posts the device id found in result and answers true, or shows why there is none and answers
     * false.
     */
    public boolean handleResult(String result) {
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(result.trim())) {
            toast(R.string.scan_error);
            return false;
        }
        // Checked on the raw text before any parsing, so a share code is refused even if it also
        // holds a device id.
        if (result.contains("THING_SHARE")) {
            toast(R.string.device_id_error);
            return false;
        }
        String deviceId = parseDeviceId(result.trim());
        if (deviceId == null) {
            toast(R.string.device_id_error);
            return false;
        }
        EventBus.getDefault().post(EventResult.getResult(EventConstants.ADDDEVICE_QR_RESULT, EventResult.RESULT_SUCCESS, deviceId));
        return true;
    }

    /**
     * The device id in a scanned text, or null when it holds none.
     */
    static String parseDeviceId(String text) {
        String candidate;
        // device_id= is looked for first, so a text holding both it and ';' is read by the key.
        // Example: "a?device_id=AB12-34&k=v" gives "AB12-34".
        int key = text.indexOf(DEVICE_ID_KEY);
        if (key >= 0) {
            candidate = text.substring(key + DEVICE_ID_KEY.length());
            int end = candidate.indexOf('&');
            if (end >= 0) {
                candidate = candidate.substring(0, end);
            }
        } else if (text.contains(";")) {
            // Example: "SN1234;admin;secret" gives "SN1234". A text starting with ';' gives an
            // empty candidate, which fails the pattern.
            candidate = text.substring(0, text.indexOf(';'));
        } else {
            candidate = text;
        }
        candidate = candidate.trim();
        // Example: "ab" is too short and gives null, as does any candidate with a space or '/'
        // left in it.
        return SERIAL.matcher(candidate).matches() ? candidate : null;
    }

    private void toast(int messageId) {
        Toast.makeText(appContext, messageId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDecodeSucessFormPic(String result) {
        // The answer of handleResult is not needed here, because the toast or the post has already
        // reported the outcome.
        handleResult(result);
    }

    @Override
    public void onDecodeSucess(String result) {
        handleResult(result);
    }

    @Override
    public void onDecodeFailFromPic() {
        toast(R.string.image_recognition_failed);
    }

    @Override
    public void onDecodeFail() {
        toast(R.string.scan_error);
    }
}
