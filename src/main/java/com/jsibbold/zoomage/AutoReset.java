/*
 * Declares a source-only int annotation with four constants and a parser that maps any int onto
 * one of them.
 */
package com.jsibbold.zoomage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AutoReset {
    int UNDER = 0;
    int OVER = 1;
    int ALWAYS = 2;
    int NEVER = 3;

    class Parser {
        @AutoReset
        public static int fromInt(int i) {
            switch (i) {
                case UNDER:
                    return UNDER;
                case OVER:
                    return OVER;
                case ALWAYS:
                    return ALWAYS;
                case NEVER:
                    return NEVER;
                // Unknown values such as 7 or -1 fall back to UNDER.
                default:
                    return UNDER;
            }
        }
    }
}
