/*
 * Forwards log switching and debug/error messages to a separately packaged logger class, which is
 * looked up once by name when this class loads. Each call finds the target static method
 * reflectively and invokes it with a fixed tag. Any failure is swallowed, so logging never throws
 * to callers.
 */
package com.fenlenia.lsplat.core.sapi.log;

import java.lang.reflect.Method;

// Delegates to the optional hslog module via reflection; does nothing if it is absent.
public final class HSLog {
    private static final String TAG = "hs-player";

    /**
     * Stays null when the logger class cannot be loaded; every method then does nothing, and
     * enable() reports false.
     */
    private static Class hsLogClass = null;

    static {
        try {
            hsLogClass = Class.forName("com.fenlenia.lsplat.hslog.HSLog");
        } catch (Exception e) {
            hsLogClass = null;
        }
    }

    public static void setLogEnable(boolean enable){
        if (hsLogClass != null){
            try {
                Method method = hsLogClass.getDeclaredMethod("setLogEnable", Boolean.class);
                method.setAccessible(true);
                method.invoke(null, enable);
            } catch (Exception e) {
            }
        }
    }

    public static boolean enable() {
        if (hsLogClass != null) {
            try {
                Method method = hsLogClass.getDeclaredMethod("enable");
                method.setAccessible(true);
                // The reflective result is unboxed to boolean; a null or non-boolean result lands
                // in the catch and yields false.
                return (boolean) method.invoke(null);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static void d(String message) {
        if (hsLogClass != null){
            try {
                Method method = hsLogClass.getDeclaredMethod("d", String.class, String.class);
                method.setAccessible(true);
                method.invoke(null, TAG,message);
            } catch (Exception e) {
            }
        }
    }

    public static void d(String message, Object ...args) {
        try {
            // A format string that does not match its arguments throws here and is swallowed, so
            // nothing is logged.
            d(String.format(message, args));
        } catch (Exception e) {
        }
    }

    public static void e(String message) {
        if (hsLogClass != null){
            try {
                Method method = hsLogClass.getDeclaredMethod("e", String.class, String.class);
                method.setAccessible(true);
                method.invoke(null, TAG,message);
            } catch (Exception e) {
            }
        }
    }

    public static void e(String message, Object ...args) {
        try {
            e(String.format(message, args));
        } catch (Exception e) {
        }
    }

}
