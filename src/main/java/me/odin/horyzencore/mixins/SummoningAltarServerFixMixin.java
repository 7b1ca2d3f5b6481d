/*
 * Declares a pseudo mixin on the targeted SummoningAltarMod class that adds no members or
 * injections.
 */
package me.odin.horyzencore.mixins;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "net.reflex.summoningaltar.SummoningAltarMod", remap = false)
public abstract class SummoningAltarServerFixMixin {

    // This mixin intentionally stays empty.

}
