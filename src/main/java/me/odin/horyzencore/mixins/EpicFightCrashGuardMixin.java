/*
 * Redirects each Optional.ifPresent call in the targeted EntityEvents.updateEvent and checks
 * anything its consumer throws with isSafeToSkip. Matching throws go to logSkipped and are
 * dropped. All others are rethrown unchanged via sneakyThrow. @Pseudo and require = 0 let the game
 * load without that class or call.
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
public class EpicFightCrashGuardMixin {
    /**
     * Time of the last warning in System.currentTimeMillis units; shared by all skips to throttle
     * logging.
     */
    private static long lastLog = 0L;

    @Redirect(
            method = "updateEvent",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Optional;ifPresent(Ljava/util/function/Consumer;)V"
            ),
            require = 0
    )
    private static void horyzencore$guardEpicFightPatchTick(Optional<?> optional, @SuppressWarnings("rawtypes") Consumer consumer) {
        // The outer try also catches throws from ifPresent itself, outside the consumer, and sends
        // them through the same check.
        try {
            optional.ifPresent(value -> {
                try {
                    ((Consumer) consumer).accept(value);
                } catch (Throwable t1) {
                    if (isSafeToSkip(t1)) {
                        logSkipped(t1);
                        return;
                    }

                    sneakyThrow(t1);
                }
            });
        } catch (Throwable t) {
            if (isSafeToSkip(t)) {
                logSkipped(t);
                return;
            }

            sneakyThrow(t);
        }
    }

    /**
     * Flags accumulate over the whole cause chain, so the exception type and the class names may
     * come from different links. For example, a NoSuchElementException wrapping a cause with
     * frames from reascer.wom and EntityEvents returns true. An NPE whose frames show only mimic
     * classes returns false.
     */
    private static boolean isSafeToSkip(Throwable throwable) {
        boolean isNpe = false;
        boolean isOptionalCrash = false;
        boolean hasEpicFight = false;
        boolean hasMimic = false;
        boolean hasWom = false;
        boolean hasScorpionClaw = false;

        for (Throwable current = throwable; current != null; current = current.getCause()) {
            if (current instanceof NullPointerException) isNpe = true;
            if (current instanceof NoSuchElementException) isOptionalCrash = true;

            for (StackTraceElement el : current.getStackTrace()) {
                String cls = el.getClassName();
                if (cls.contains("yesman.epicfight.events.EntityEvents")) hasEpicFight = true;
                if (cls.contains("org.merlin204.mimic.entity")) hasMimic = true;
                if (cls.contains("reascer.wom")) hasWom = true;
                if (cls.contains("net.mcreator.dungeonsandcombat.procedures.ScorpionClaw")
                    || cls.contains("net.mcreator.dungeonsandcombat.potion.ScorpionClawEffectMobEffect")
                    || cls.contains("net.mcreator.dungeonsandcombat.item.ScorpionClawItem")) hasScorpionClaw = true;
            }
        }

        if (isOptionalCrash && hasWom && hasEpicFight) return true;
        if (isNpe && hasMimic && hasEpicFight) return true;
        if (isNpe && hasScorpionClaw && hasEpicFight) return true;
        return isNpe && hasScorpionClaw && hasMimic;
    }

    private static void logSkipped(Throwable t) {
        long now = System.currentTimeMillis();
        // Warns at most once per 5000 ms and drops the rest silently; with the last warning at
        // time 0, skips at 3000 and 6000 ms log only the second.
        if (now - lastLog > 5000) {
            lastLog = now;
            Horyzencore.LOGGER.warn("[HoryzenCore] Skipped EpicFight compatibility ticking crash: {}", t.toString());
        }
    }

    /**
     * Casting to the erased type parameter lets a checked Throwable leave a lambda and methods
     * that declare none.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
