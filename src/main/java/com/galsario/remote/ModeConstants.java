/*
 * Groups int constants with two annotation types kept only in source, so the annotations are not
 * written to class files. Interface fields are implicitly public static final. The _ALT values
 * repeat VALUE_ONE and VALUE_TWO.
 */
package com.galsario.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ModeConstants {

    int VALUE_ZERO = 0;
    int VALUE_ONE = 1;
    int VALUE_TWO = 2;
    int VALUE_THREE = 3;
    int VALUE_FOUR = 4;

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceRetainedAnnotationA {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceRetainedAnnotationB {
    }

    int VALUE_ONE_ALT = 1;
    int VALUE_TWO_ALT = 2;
}
