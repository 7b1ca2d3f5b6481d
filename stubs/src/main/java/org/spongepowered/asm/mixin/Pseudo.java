// Stand-in for Mixin's Pseudo: marks a mixin whose target may be absent.
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Pseudo { }
