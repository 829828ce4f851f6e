/*
 * Singleton registry that holds, for each pay type number, the controller class name and the
 * created controller. Types 0 and 1 start with the defaults. ThirdPayClient can add or replace
 * names, while ThirdPayControl reads names and fills the control map.
 */
package com.fenlenia.lsplat.thirdpay;

import com.fenlenia.lsplat.basepay.interfaces.IPayControl;

import java.util.HashMap;

public class ThirdPayTypeManager {
    private static ThirdPayTypeManager manager;
    private static final String TAG = ThirdPayTypeManager.class.getSimpleName();
    public static ThirdPayTypeManager getInstance() {
        if (manager == null) {
            synchronized (ThirdPayTypeManager.class) {
                if (manager == null) {
                    manager = new ThirdPayTypeManager();
                }
            }
        }
        return manager;
    }

    /**
     * Handed out by reference through getControlMap; callers write into it directly.
     */
    private HashMap<Integer, IPayControl> controlMap = new HashMap<>();
    private HashMap<Integer, String> classNameMap = new HashMap<>();

    private ThirdPayTypeManager() {
        addClassName(0, ThirdPayClassConstants.WECHAT_PAY_CLASS_NAME);
        addClassName(1, ThirdPayClassConstants.PAYPAL_CLASS_NAME);
    }

    public void addClassName(int payType, String className) {
        classNameMap.put(payType, className);
    }

    public HashMap<Integer, IPayControl> getControlMap() {
        return controlMap;
    }

    /**
     * Returns null, not the empty string, for an unregistered type, because HashMap.get gives null
     * for a missing key.
     */
    public String getClassNameByType(int payType) {
        try {
            return classNameMap.get(payType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
