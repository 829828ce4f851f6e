/*
 * Handles commands 2098 and 2099 by starting a payment through ThirdPayControl and reporting each
 * outcome on EventBus. worked passes the payload to pay with type 0 for 2098 and type 1 for 2099.
 * ThirdPayControl answers through the callback methods, each of which maps the type back to its
 * command and posts a PayResultEvent. The codes are 0 for success, 30006 for an error, 30004 for a
 * cancel and 20009 when no pay server is found. init must run before worked, because the control
 * object is created there.
 */
package com.fenlenia.lsplat.third.jpay;

import android.util.Log;

import com.fenlenia.lsplat.basepay.interfaces.IPayControlCallback;
import com.fenlenia.lsplat.basepay.interfaces.IPayServerCallback;
import com.fenlenia.lsplat.thirdpay.ThirdPayControl;
import com.fenlenia.lsplat.work.Work;
import com.fenlenia.lsplat.work.mode.event.PayResultEvent;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.EventBus;

public class ThirdPayWork extends Work implements IPayControlCallback, IPayServerCallback {

    private ThirdPayControl thirdPayControl;
    private PayResultEvent payResultEvent;

    @Override
    public void init() {
        super.init();
        // This object serves as both callbacks, so every payment outcome returns to the methods
        // below.
        thirdPayControl = new ThirdPayControl(this, this);
    }

    @Override
    public boolean isMyCmd(int i) {
        // Only these two commands are claimed here; any other is decided by the parent class.
        if ((i == 2098) || (i == 2099)) {
            return true;
        }
        return super.isMyCmd(i);
    }

    @Override
    public Result worked(int i, String s, int flag) {

        switch (i) {
            case 2099:
                thirdPayControl.pay(1, s);

                break;
            case 2098:
                thirdPayControl.pay(0, s);
                break;
        }

        // After the payment starts, the parent's worked still runs and its Result is returned.
        return super.worked(i, s, flag);
    }

    @Override
    public void onThirdPaySuccess(int payType) {
        payResultEvent = new PayResultEvent();
        // Type 1 maps to 2099 and type 0 to 2098, the command PayActivity checks for.
        if (payType == 1) {
            payResultEvent.setCmd(2099);
        } else if (payType == 0) {
            payResultEvent.setCmd(2098);
        }


        payResultEvent.setResultCode(0);
        EventBus.getDefault().post(payResultEvent);
    }

    @Override
    public void onThirdPayError(int payType, int errorCode, String errorMsg) {
        payResultEvent = new PayResultEvent();
        if (payType == 1) {
            payResultEvent.setCmd(2099);
        } else if (payType == 0) {
            payResultEvent.setCmd(2098);
        }
        // The message travels on so that PayActivity can forward it with its own 30006 result.
        payResultEvent.setErrMsg(errorMsg);
        payResultEvent.setResultCode(30006);
        EventBus.getDefault().post(payResultEvent);
    }

    @Override
    public void onThirdPayCancel(int payType) {
        Log.e("PayActivity12", "支付取消返回");
        payResultEvent = new PayResultEvent();
        if (payType == 1) {
            payResultEvent.setCmd(2099);
        } else if (payType == 0) {
            payResultEvent.setCmd(2098);
        }
        payResultEvent.setResultCode(30004);
        EventBus.getDefault().post(payResultEvent);
    }

    @Override
    public void onPayServerNotFound(int payType, String message) {
        payResultEvent = new PayResultEvent();
        if (payType == 1) {
            payResultEvent.setCmd(2099);
        } else if (payType == 0) {
            payResultEvent.setCmd(2098);
        }
        payResultEvent.setResultCode(20009);
        EventBus.getDefault().post(payResultEvent);
    }

}
