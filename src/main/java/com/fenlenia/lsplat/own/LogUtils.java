/*
 * Forwards log calls by reflection to an optional logging class, which is looked up once when this
 * class loads. When that class is absent, or any reflective call fails, every method does nothing
 * and enable() reports false. The formatting overloads build the message with String.format first,
 * and drop it if formatting throws.
 */
package com.fenlenia.lsplat.own;

import java.lang.reflect.Method;

class LogUtils {

    private static final String TAG = "hs-log-own";
    /**
     * Stays null when the lookup fails, and every method checks it before reflecting.
     */
    private static Class hsLogClass = null;

    static {
        try {
            hsLogClass = Class.forName("com.fenlenia.lsplat.hslog.HSLog");
        } catch (Exception e) {
            hsLogClass = null;
        }
    }

    public static void setLogEnable(boolean log) {
        if(hsLogClass != null) {
            try {
                Method method = hsLogClass.getMethod("setLogEnable", Boolean.class);
                method.setAccessible(true);
                method.invoke(null,log);
            } catch (Exception e) {
            }
        }
    }

    public static boolean enable() {
        boolean flag = false;
        if(hsLogClass != null) {
            try {
                Method method = hsLogClass.getMethod("enable");
                method.setAccessible(true);
                // The unboxing cast throws if the call returns null or a non-Boolean, and the
                // catch below turns that into false.
                flag = (boolean) method.invoke(null);
            } catch (Exception e) {
                flag = false;
            }
        }
        return flag;
    }

    public static void d(String msg) {
        if(hsLogClass != null) {
            try {
                Method method = hsLogClass.getMethod("d", String.class, String.class);
                method.setAccessible(true);
                // Every message goes out under the fixed TAG as the first argument.
                method.invoke(null,TAG,msg);
            } catch (Exception e) {
            }
        }
    }

    public static void d(String format, Object... args) {
        try {
            // A bad format string or mismatched arguments throws here, and the message is then
            // dropped rather than logged raw.
            String msg = String.format(format, args);
            d(msg);
        } catch (Exception e) {

        }
    }

    public static void e(String msg) {
        if(hsLogClass != null) {
            try {
                Method method = hsLogClass.getMethod("e", String.class, String.class);
                method.setAccessible(true);
                method.invoke(null,TAG,msg);
            } catch (Exception e) {
            }
        }
    }

    public static void e(String format, Object... args) {
        try {
            String msg = String.format(format, args);
            e(msg);
        } catch (Exception e) {

        }
    }
}
