/*
 * Redirects each Optional.ifPresent call in the targeted EntityEvents.updateEvent. It drops only
 * NoSuchElementExceptions whose cause chain holds a frame from
 * reascer.wom.gameasset.ReuseableEvents, and logs a warning for each. Any other throw passes
 * through unchanged.
 */
package me.odin.horyzencore.mixins;

import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Consumer;

import me.odin.horyzencore.Horyzencore;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "yesman.epicfight.events.EntityEvents", remap = false)
public class WomTickCrashGuardMixin {

    @Redirect(
            method = "updateEvent",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Optional;ifPresent(Ljava/util/function/Consumer;)V"
            ),
            require = 0
    )
    private static void horyzencore$guardEpicFightPatchTick(Optional<?> optional, Consumer<?> consumer) {
        // Inner and outer catches log different messages, telling a throw from the consumer apart
        // from one raised by ifPresent itself.
        try {
            optional.ifPresent(value -> {
                try {
                    @SuppressWarnings("unchecked")
                    Consumer<Object> safeConsumer = (Consumer<Object>) consumer;
                    safeConsumer.accept(value);
                } catch (NoSuchElementException e1) {
                    if (isWomCrash(e1)) {
                        Horyzencore.LOGGER.warn("[HoryzenCore] Skipped broken WOM/EpicFight player animation tick.");
                        return;
                    }
                    // Rethrowing the same instance keeps its stack trace; the outer catch then
                    // checks it again and rethrows it.
                    throw e1;
                }
            });
        } catch (NoSuchElementException e) {
            if (isWomCrash(e)) {
                Horyzencore.LOGGER.warn("[HoryzenCore] Skipped broken WOM/EpicFight optional tick.");
                return;
            }
            throw e;
        }
    }

    /**
     * Returns on the first matching frame anywhere in the chain, so a wrapped cause also counts;
     * class names match by substring.
     */
    private static boolean isWomCrash(Throwable throwable) {
        for (Throwable current = throwable; current != null; current = current.getCause()) {
            for (StackTraceElement el : current.getStackTrace()) {
                if (el.getClassName().contains("reascer.wom.gameasset.ReuseableEvents")) {
                    return true;
                }
            }
        }

        return false;
    }
}
