/* Stand-in for the Aliyun IoT start page's LocateHandler (not served by any registry): delivers the
 * results of a LocateTask to its OnLocationListener on the main thread. */
package com.aliyun.iot.ilop.startpage.list.main.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.iot.aep.sdk.IoTSmart;

import java.lang.ref.WeakReference;

public class LocateHandler extends Handler {

    static final int MSG_CONTINUED = 1;
    static final int MSG_SUCCESS = 2;
    static final int MSG_FAIL = 3;

    public interface OnLocationListener {

        void onFailLocate();

        /** Progress: the region code found so far. */
        void onContinuedLocate(String regionCode);

        void onSuccessLocate(IoTSmart.Country country);
    }

    private final WeakReference<OnLocationListener> listener;

    public LocateHandler(OnLocationListener listener) {
        super(Looper.getMainLooper());
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        OnLocationListener target = listener.get();
        if (target == null) {
            return;
        }
        switch (msg.what) {
            case MSG_CONTINUED:
                target.onContinuedLocate((String) msg.obj);
                break;
            case MSG_SUCCESS:
                target.onSuccessLocate((IoTSmart.Country) msg.obj);
                break;
            case MSG_FAIL:
                target.onFailLocate();
                break;
            default:
                break;
        }
    }
}
