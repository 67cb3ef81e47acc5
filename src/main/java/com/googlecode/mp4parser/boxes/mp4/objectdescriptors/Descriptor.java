package com.googlecode.mp4parser.boxes.mp4.objectdescriptors;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Descriptor {
    int[] tags();

    // Defaults to -1 when no object type indication is given; RUNTIME retention lets this
    // annotation be read by reflection.
    int objectTypeIndication() default -1;
}
