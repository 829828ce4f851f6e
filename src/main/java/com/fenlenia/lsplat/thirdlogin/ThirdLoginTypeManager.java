/*
 * Process-wide registry that maps login type numbers to controller class names and to created
 * controllers. The constructor seeds types 0 to 2 with the defaults, and
 * ThirdLoginClient.addNewLoginInitData can add or overwrite entries. ThirdLoginControl reads names
 * from the registry and writes created controllers into the map it returns.
 */
package com.fenlenia.lsplat.thirdlogin;

import com.fenlenia.lsplat.baselogin.interfaces.ILoginControl;

import java.util.HashMap;

public class ThirdLoginTypeManager {

    private static ThirdLoginTypeManager manager;
    private static final String TAG = ThirdLoginTypeManager.class.getSimpleName();
    public static ThirdLoginTypeManager getInstance() {
        if (manager == null) {
            synchronized (ThirdLoginTypeManager.class) {
                if (manager == null) {
                    manager = new ThirdLoginTypeManager();
                }
            }
        }
        return manager;
    }

    /**
     * Returned directly by getControlMap, so callers change this map in place; it is a plain
     * HashMap with no locking.
     */
    private HashMap<Integer, ILoginControl> controlMap = new HashMap<>();
    private HashMap<Integer, String> classNameMap = new HashMap<>();

    private ThirdLoginTypeManager() {
        addClassName(0, ThirdLoginClassConstans.GOOGLELOGIN_CLASS_NAME);
        addClassName(1, ThirdLoginClassConstans.WECHATLOGIN_CLASS_NAME);
        addClassName(2, ThirdLoginClassConstans.LINELOGIN_CLASS_NAME);
    }

    public void addClassName(int loginType, String className) {
        classNameMap.put(loginType, className);
    }

    public HashMap<Integer, ILoginControl> getControlMap() {
        return controlMap;
    }

    /**
     * Yields null, not the empty string, for a type that was never registered, because HashMap.get
     * returns null for a missing key.
     */
    public String getClassNameByType(int loginType) {
        try {
            return classNameMap.get(loginType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
