// Stand-in for Mixin's IMixinInfo: describes a mixin to a config plugin.
package org.spongepowered.asm.mixin.extensibility;

/**
 * Declares no methods, unlike Mixin's IMixinInfo, which has getName and others.
 */
public interface IMixinInfo { }
