// Stand-in for Mixin's At: an injection point.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target({ })
public @interface At {
    String value();

    String target() default "";

    boolean remap() default true;
}
