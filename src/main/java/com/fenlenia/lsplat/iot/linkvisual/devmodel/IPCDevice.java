/*
 * Wraps one camera's iotId and tracks whether its LinkVisual panel answers. The constructor either
 * fails at once (empty id) or sends one asynchronous property read, whose answer later sets the
 * valid flag.
 */
package com.fenlenia.lsplat.iot.linkvisual.devmodel;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iotx.linkvisual.IPCManager;

import org.json.JSONObject;

/**
 * One camera of DevManager, over its LinkVisual panel. Building it reads the camera's properties
 * once; the optional callback gets the panel's answer as it came (on the SDK's thread). The device
 * is valid while it has an iotId and that read has not failed (answered other than code 200); an
 * invalid device is rebuilt by DevManager.
 */
public class IPCDevice {

    private final Context context;
    private final String iotId;
    /**
     * Volatile because the answer callback writes it on the SDK's thread while isValid may be read
     * on another.
     */
    private volatile boolean valid;

    public IPCDevice(Context context, String iotId) {
        this(context, iotId, null);
    }

    public IPCDevice(Context context, String iotId, final IPanelCallback callback) {
        this.context = context;
        this.iotId = iotId;
        // TextUtils.isEmpty treats null and "" alike, so both give an invalid device.
        this.valid = !TextUtils.isEmpty(iotId);
        if (!valid) {
            if (callback != null) {
                // Here the callback runs synchronously, before the constructor returns, unlike the
                // panel answer below.
                callback.onComplete(false, "no iotId");
            }
            return;
        }
        // Until this answer arrives valid stays true, so a freshly built device reads as valid
        // even if the read later fails.
        IPCManager.getInstance().getDevice(iotId).getProperties(new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object result) {
                // Both the SDK's success flag and a code of 200 in the answer are needed to stay
                // valid.
                valid = success && isOk(result);
                if (callback != null) {
                    callback.onComplete(success, result);
                }
            }
        });
    }

    private static boolean isOk(Object result) {
        if (result == null) {
            return false;
        }
        try {
            // String.valueOf lets any result object be parsed as text; {"code":200} gives true,
            // {"code":404} gives false, and text that is not JSON is caught and gives false.
            return new JSONObject(String.valueOf(result)).optInt("code") == 200;
        } catch (Exception e) {
            return false;
        }
    }

    public String getIotId() {
        return iotId;
    }

    public Context getContext() {
        return context;
    }

    /** False once the first read of the camera's panel has failed, or when there is no iotId. */
    public boolean isValid() {
        return valid;
    }
}
