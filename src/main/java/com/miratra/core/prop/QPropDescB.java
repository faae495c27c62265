package com.miratra.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a low-level boolean property on the superclass of its holder, read by {@link PropBase}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE_USE)
public @interface QPropDescB {
    String key();

    boolean def();

    String desc() default "";

    String[] alternates() default {};

    boolean needsRestart() default false;
}
