/*
 * Registry-driven pay type lookup. It takes the class name registered in ThirdPayTypeManager for
 * the type, instantiates and init()s it by reflection, and caches it in that singleton's shared
 * map, so all ThirdPayControl instances reuse it. A missing class is reported to
 * ThirdPayServerCallbackManager.onPayServerNotFound with the type and name; other failures just
 * return null.
 */
package com.fenlenia.lsplat.thirdpay;

import com.fenlenia.lsplat.basepay.AbsPayControl;
import com.fenlenia.lsplat.basepay.ThirdPayServerCallbackManager;
import com.fenlenia.lsplat.basepay.interfaces.IPayControl;
import com.fenlenia.lsplat.basepay.interfaces.IPayControlCallback;
import com.fenlenia.lsplat.basepay.interfaces.IPayServerCallback;

public class ThirdPayControl extends AbsPayControl {
    private static final String TAG = ThirdPayControl.class.getSimpleName();

    public ThirdPayControl(IPayControlCallback payCallback, IPayServerCallback payServerCallback) {
        super(payCallback, payServerCallback);
    }

    /**
     * A key that is present with a null value is handled like a missing one and triggers another
     * creation attempt.
     */
    @Override
    protected IPayControl getPayControlByType(int payType) {
        if (ThirdPayTypeManager.getInstance().getControlMap().containsKey(payType)) {
            IPayControl payControl = ThirdPayTypeManager.getInstance().getControlMap().get(payType);
            return payControl == null ? createPayControl(payType) : payControl;
        } else {
            return createPayControl(payType);
        }
    }

    private IPayControl createPayControl(int payType) {
        IPayControl control = null;
        // Needs an initial value because the ClassNotFoundException handler reads it.
        String className = "";
        try {
            className = ThirdPayTypeManager.getInstance().getClassNameByType(payType);
            control = (IPayControl) getInstance(Class.forName(className));
            control.init();
            // Stored only after init() succeeds, so a failure leaves no entry and the next call
            // retries.
            ThirdPayTypeManager.getInstance().getControlMap().put(payType, control);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            ThirdPayServerCallbackManager.getInstance().onPayServerNotFound(payType, className);
        } catch (Exception e) {
            e.printStackTrace();
            control = null;
        }
        return control;
    }

    private Object getInstance(Class<?> clz) {
        try {
            return clz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
