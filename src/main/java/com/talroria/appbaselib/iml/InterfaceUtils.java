/*
 * Finds loaded subtypes of a class by reading, through reflection, the private classes vector of
 * the context class loader, and returns every entry assignable to parent except parent itself.
 */
package com.talroria.appbaselib.iml;

import com.talroria.appbaselib.log.KLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class InterfaceUtils {

    static List<Class> findSubClass(Class parent) throws Exception{
        List<Class> list = new ArrayList<>();

        ClassLoader pathClassLoader = Thread.currentThread().getContextClassLoader();
        Class BaseDexClassLoaderClass = pathClassLoader != null ? pathClassLoader.getClass() : null;
        // walk up to java.lang.ClassLoader, which holds the "classes" field
        while (BaseDexClassLoaderClass != ClassLoader.class){
            BaseDexClassLoaderClass = BaseDexClassLoaderClass.getSuperclass();
        }
        // Only classes already recorded in this vector are seen; a missing field or denied access
        // reaches the caller as an exception.
        Field pathListField = BaseDexClassLoaderClass.getDeclaredField("classes");
        pathListField.setAccessible(true);
        Vector<Class> classes = (Vector<Class>) pathListField.get(pathClassLoader);

        for (int i = 0; i < classes.size(); i++) {
            Class clz = classes.get(i);
            // isAssignableFrom matches both subclasses and interface implementers.
            if (parent.isAssignableFrom(clz) && !parent.equals(clz)){
                KLog.d("find class " + clz.getSimpleName());
                list.add(clz);
            }
        }
        return list;
    }
}
