/*
 * Edits the Summoning Altar mod class through Mixin's config plugin hooks: just before mixins are
 * applied to that class, its constructors lose the instructions that register the client event
 * class. The work happens in preApply, on the ClassNode that Mixin passes in. The other callbacks
 * are empty or return neutral values: no refmap, no extra mixins, and every mixin is applied.
 */
package me.odin.horyzencore.compat;

import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class HoryzenMixinPlugin implements IMixinConfigPlugin {
    private static final Logger LOGGER = LogManager.getLogger("HoryzenCore");
    /**
     * Both names use the slash-separated internal form, because they are compared against
     * ClassNode.name and Type.getInternalName().
     */
    private static final String SUMMONING_ALTAR_MOD = "net/reflex/summoningaltar/SummoningAltarMod";
    private static final String SUMMONING_ALTAR_CLIENT_EVENTS = "net/reflex/summoningaltar/client/ClientEvents";

    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }
    @Override public boolean shouldApplyMixin(String targetClassName, String mixinClassName) { return true; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    @Override public List<String> getMixins() { return null; }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // preApply is called for each mixin on each target, so this name check limits the edit to
        // the one mod class.
        if (targetClass != null && SUMMONING_ALTAR_MOD.equals(targetClass.name)) {
            stripSummoningAltarClientRegister(targetClass);
        }
    }

    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    // Removes the "aload; ldc ClientEvents.class; register(Object)" sequence from the constructors.
    private static void stripSummoningAltarClientRegister(ClassNode target) {
        int removed = 0;
        for (MethodNode method : target.methods) {
            // Only constructors are scanned; a register call in any other method stays.
            if (!"<init>".equals(method.name)) continue;
            AbstractInsnNode node = method.instructions.getFirst();
            while (node != null) {
                // next and prev are read before any removal, because the list is changed in place
                // while it is walked.
                AbstractInsnNode next = node.getNext();
                AbstractInsnNode prev = node.getPrevious();
                // Matches, for example, "aload 1; ldc ClientEvents.class; invokevirtual
                // register(Ljava/lang/Object;)V". All three are dropped together, and the stack
                // stays balanced because the call had consumed both pushed values and returned
                // nothing.
                if (node instanceof LdcInsnNode ldc
                        && ldc.cst instanceof Type type
                        && SUMMONING_ALTAR_CLIENT_EVENTS.equals(type.getInternalName())
                        && next instanceof MethodInsnNode call
                        && "register".equals(call.name)
                        && "(Ljava/lang/Object;)V".equals(call.desc)
                        && prev != null && prev.getOpcode() == Opcodes.ALOAD) {
                    // The scan resumes after the removed triple, so the deleted nodes are never
                    // visited again.
                    AbstractInsnNode after = call.getNext();
                    method.instructions.remove(prev);
                    method.instructions.remove(node);
                    method.instructions.remove(call);
                    removed++;
                    node = after;
                    continue;
                }
                node = next;
            }
        }
        // The log line is written once per class, however many matches were removed.
        if (removed > 0) {
            LOGGER.info("[HoryzenCore] Summoning Altar: removed client-only event registration from mod constructor (server crash fix)");
        }
    }
}
