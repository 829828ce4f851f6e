/*
 * Forwards debug and error logging to com.fenlenia.lsplat.hslog.HSLog through reflection, so this
 * package runs whether or not that class is present. The class is looked up once, when LogUtils
 * loads. If it is absent, every method does nothing and enable reports false. Each call looks up
 * its target static method again and swallows any failure, so logging never throws into callers.
 */
package com.fenlenia.lsplat.iot;

import java.lang.reflect.Method;

class LogUtils {

    private static Class hsLogClass;
    private static final String TAG = "hs-log-iot";

    static {
        try {
            hsLogClass = Class.forName("com.fenlenia.lsplat.hslog.HSLog");
        } catch (Exception e) {
            hsLogClass = null;
        }
    }

    public static void setLogEnable(boolean enable) {
        if (hsLogClass != null) {
            try {
                // Looks up a method whose parameter is declared as Boolean; the boolean argument
                // is autoboxed to match.
                Method method = hsLogClass.getMethod("setLogEnable", Boolean.class);
                method.setAccessible(true);
                method.invoke(null, enable);
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean enable() {
        boolean enable = false;
        if (hsLogClass != null) {
            try {
                Method method = hsLogClass.getMethod("enable");
                method.setAccessible(true);
                // A null or non-Boolean return throws here and is caught, which leaves false.
                enable = (Boolean) method.invoke(null);
            } catch (Exception ignored) {
                enable = false;
            }
        }
        return enable;
    }

    public static void d(String msg) {
        if (hsLogClass != null) {
            try {
                Method method = hsLogClass.getMethod("d", String.class, String.class);
                method.setAccessible(true);
                // Invoked with a null target because the HSLog methods are called as static
                // methods; every message carries the fixed TAG.
                method.invoke(null, TAG, msg);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A format error, such as a mismatched specifier, drops the message silently; the same holds
     * for the e overload.
     */
    public static void d(String msg, Object... objects) {
        try {
            d(String.format(msg, objects));
        } catch (Exception ignored) {
        }
    }

    public static void e(String msg) {
        if (hsLogClass != null) {
            try {
                Method method = hsLogClass.getMethod("e", String.class, String.class);
                method.setAccessible(true);
                method.invoke(null, TAG, msg);
            } catch (Exception ignored) {
            }
        }
    }


    public static void e(String msg, Object... objects) {
        try {
            e(String.format(msg, objects));
        } catch (Exception ignored) {
        }
    }
}
