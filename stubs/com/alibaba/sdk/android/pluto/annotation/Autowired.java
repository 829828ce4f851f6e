/* Stand-in for the Alibaba Pluto container's Autowired (not served by any registry): marks a field
   that the SDK's service container fills. Kept at run time so it can be read by reflection; no
   injector runs in this stand-in. */
package com.alibaba.sdk.android.pluto.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Autowired {
}
