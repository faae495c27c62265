package com.miratra.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a low-level int property on the superclass of its holder, read by {@link PropBase}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE_USE)
public @interface QPropDescI {
    String key();

    int def();

    String desc() default "";

    String alternates() default "";

    boolean needsRestart() default false;

    int min() default Integer.MIN_VALUE;

    int max() default Integer.MAX_VALUE;
}
