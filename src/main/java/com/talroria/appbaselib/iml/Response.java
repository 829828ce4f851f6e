/*
 * Runtime-retained marker for methods, so it can be found through reflection while the app runs.
 */
package com.talroria.appbaselib.iml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface Response {
}
