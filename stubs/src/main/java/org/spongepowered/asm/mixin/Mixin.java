// Stand-in for Mixin's Mixin: marks a mixin class; Mixins reads it (nothing is woven).
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Mixin {
    Class<?>[] value() default { };

    String[] targets() default { };

    boolean remap() default true;
}
