// Stand-in for Mixin's Redirect: replaces one call inside a target method.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Redirect {
    String[] method() default { };

    At at();

    int require() default -1;
}
