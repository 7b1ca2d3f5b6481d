// Stand-in for Mixin's Mixins: reads a mixin config and lets the host call the HEAD @Inject handlers of present targets (no class-file weaving).
package org.spongepowered.asm.mixin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Mixins {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String CALLBACK_INFO = "Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfo;";
    /**
     * Listed only so that their use gets logged; none of them is applied, whereas Mixin applies
     * all of them.
     */
    private static final Set<String> INJECTORS = Set.of("Lorg/spongepowered/asm/mixin/injection/Redirect;",
        "Lorg/spongepowered/asm/mixin/injection/ModifyArg;", "Lorg/spongepowered/asm/mixin/injection/ModifyArgs;",
        "Lorg/spongepowered/asm/mixin/injection/ModifyVariable;", "Lorg/spongepowered/asm/mixin/injection/ModifyConstant;",
        "Lorg/spongepowered/asm/mixin/gen/Accessor;", "Lorg/spongepowered/asm/mixin/gen/Invoker;", "Lorg/spongepowered/asm/mixin/Overwrite;");

    /** A HEAD callback: the handler copied as a static method taking the target object first. */
    private record Handler(String mixin, MethodHandle handle, boolean cancellable) { }

    private static final Set<String> CONFIGS = new HashSet<>();
    /** Handlers by "target class name#official method name". */
    private static final Map<String, List<Handler>> HEAD = new ConcurrentHashMap<>();

    private Mixins() { }

    /** Adds a mixin config from the classpath: its plugin is loaded and asked, then each present target gets the mixin's HEAD injectors. */
    public static synchronized void addConfiguration(String configFile) {
        if (!CONFIGS.add(configFile)) return;
        ClassLoader loader = Mixins.class.getClassLoader();
        JsonObject config;
        try (InputStream in = loader.getResourceAsStream(configFile)) {
            if (in == null) throw new IllegalArgumentException("Mixin config " + configFile + " not found on the classpath");
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String pkg = config.get("package").getAsString();
        List<String> mixins = new ArrayList<>(names(config.getAsJsonArray("mixins")));
        // Only the mixins and client arrays are read; this stub ignores the server array, which
        // Mixin applies on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) mixins.addAll(names(config.getAsJsonArray("client")));
        IMixinConfigPlugin plugin = null;
        if (config.has("plugin")) {
            try {
                plugin = (IMixinConfigPlugin) Class.forName(config.get("plugin").getAsString(), true, loader).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin config " + configFile + ": cannot load its plugin", e);
            }
            plugin.onLoad(pkg);
            List<String> extra = plugin.getMixins();
            if (extra != null) mixins.addAll(extra);
        }
        LOGGER.info("Mixin config {}: {} mixins", configFile, mixins.size());
        for (String name : mixins) apply(loader, pkg + "." + name, plugin);
    }

    private static void apply(ClassLoader loader, String mixinName, IMixinConfigPlugin plugin) {
        ClassNode mixin = read(loader, mixinName.replace('.', '/'));
        if (mixin == null) throw new IllegalStateException("Mixin class " + mixinName + " not found");
        AnnotationNode at = annotation(mixin.invisibleAnnotations, MIXIN);
        if (at == null) throw new IllegalStateException(mixinName + " has no @Mixin");
        List<String> targets = new ArrayList<>();
        for (int i = 0; i < at.values.size(); i += 2) {
            Object v = at.values.get(i + 1);
            if (at.values.get(i).equals("value")) for (Object t : (List<?>) v) targets.add(((Type) t).getClassName());
            if (at.values.get(i).equals("targets")) for (Object t : (List<?>) v) targets.add(((String) t).replace('/', '.'));
        }
        for (String targetName : targets) {
            ClassNode target = read(loader, targetName.replace('.', '/'));
            if (target == null) {
                LOGGER.info("Mixin {}: target {} is not on the classpath, skipped", mixinName, targetName);
                continue;
            }
            if (plugin != null && !plugin.shouldApplyMixin(targetName, mixinName)) continue;
            IMixinInfo info = new IMixinInfo() {
                @Override public String toString() { return mixinName; }
            };
            // The ClassNode passed to preApply and postApply is a fresh parse that nothing reads
            // afterwards, so a plugin's changes to it have no effect, unlike Mixin, where changes
            // made in preApply reach the loaded class.
            if (plugin != null) plugin.preApply(targetName, target, mixinName, info);
            inject(loader, mixin, targetName);
            if (plugin != null) plugin.postApply(targetName, target, mixinName, info);
        }
    }

    // Registers the mixin's @Inject(at = @At("HEAD")) handlers for the target; other injectors are only logged.
    private static void inject(ClassLoader loader, ClassNode mixin, String targetName) {
        String targetInternal = targetName.replace('.', '/');
        ClassNode hidden = new ClassNode();
        hidden.visit(mixin.version, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_SUPER,
            targetInternal + "$Mixin$" + mixin.name.substring(mixin.name.lastIndexOf('/') + 1), null, "java/lang/Object", null);
        List<String[]> handlers = new ArrayList<>(); // { handler, descriptor, official target method, cancellable }
        for (MethodNode m : mixin.methods) {
            AnnotationNode inject = annotation(m.invisibleAnnotations, INJECT);
            if (inject == null) {
                if (m.invisibleAnnotations != null) for (AnnotationNode a : m.invisibleAnnotations) if (INJECTORS.contains(a.desc))
                    LOGGER.info("Mixin {}: {} {} on {} is not applied by the stand-in", mixin.name, a.desc, m.name, targetName);
                continue;
            }
            List<String> methods = new ArrayList<>();
            boolean cancellable = false;
            Object point = null;
            for (int i = 0; i < inject.values.size(); i += 2) {
                Object v = inject.values.get(i + 1);
                switch ((String) inject.values.get(i)) {
                    case "method" -> { for (Object s : (List<?>) v) methods.add((String) s); }
                    case "cancellable" -> cancellable = (Boolean) v;
                    case "at" -> {
                        List<Object> at = ((AnnotationNode) ((List<?>) v).get(0)).values;
                        point = at.get(at.indexOf("value") + 1);
                    }
                    default -> { }
                }
            }
            // Mixin also handles other injection points such as TAIL and RETURN, static handlers,
            // and handlers ending in CallbackInfoReturnable; this stub only logs them and skips
            // them.
            if (!"HEAD".equals(point) || (m.access & Opcodes.ACC_STATIC) != 0 || !m.desc.endsWith(CALLBACK_INFO + ")V")) {
                LOGGER.info("Mixin {}: @Inject {} at {} on {} is not applied by the stand-in (HEAD only)", mixin.name, m.name, point, targetName);
                continue;
            }
            hidden.methods.add(asStatic(m, mixin.name, targetInternal));
            for (String method : methods) handlers.add(new String[] { m.name, "(L" + targetInternal + ";" + m.desc.substring(1), method, String.valueOf(cancellable) });
        }
        if (handlers.isEmpty()) return;
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        hidden.accept(writer);
        try {
            Class<?> targetClass = Class.forName(targetName, false, loader);
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(targetClass, MethodHandles.lookup())
                .defineHiddenClass(writer.toByteArray(), true, MethodHandles.Lookup.ClassOption.NESTMATE);
            for (String[] h : handlers) {
                MethodHandle handle = lookup.findStatic(lookup.lookupClass(), h[0], methodType(h[1], loader));
                HEAD.computeIfAbsent(targetName + "#" + h[2], k -> new CopyOnWriteArrayList<>())
                    .add(new Handler(mixin.name.replace('/', '.'), handle, Boolean.parseBoolean(h[3])));
                LOGGER.info("Mixin {}: @Inject {} at HEAD of {}.{}", mixin.name.replace('/', '.'), h[0], targetName, h[2]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin " + mixin.name + " cannot be applied to " + targetName, e);
        }
    }

    /**
     * The handler as a static method whose first parameter is the target object: the code keeps its local slots (slot 0 was
     * `this`), and every reference to the mixin class (owners of shadowed and inherited members, casts, frames) names the target.
     */
    private static MethodNode asStatic(MethodNode m, String mixin, String target) {
        MethodNode copy = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, m.name, "(L" + target + ";" + m.desc.substring(1), null,
            m.exceptions.toArray(new String[0]));
        m.accept(copy);
        copy.access = Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC;
        copy.visibleAnnotations = copy.invisibleAnnotations = null;
        copy.visibleParameterAnnotations = copy.invisibleParameterAnnotations = null;
        copy.localVariables = null;
        String mixinDesc = "L" + mixin + ";", targetDesc = "L" + target + ";";
        for (AbstractInsnNode insn : copy.instructions) {
            if (insn instanceof FieldInsnNode f) {
                if (f.owner.equals(mixin)) f.owner = target;
                f.desc = f.desc.replace(mixinDesc, targetDesc);
            } else if (insn instanceof MethodInsnNode call) {
                if (call.owner.equals(mixin)) call.owner = target;
                call.desc = call.desc.replace(mixinDesc, targetDesc);
            } else if (insn instanceof TypeInsnNode t && t.desc.equals(mixin)) {
                t.desc = target;
            } else if (insn instanceof FrameNode frame) {
                if (frame.local != null) frame.local.replaceAll(o -> mixin.equals(o) ? target : o);
                if (frame.stack != null) frame.stack.replaceAll(o -> mixin.equals(o) ? target : o);
            }
        }
        return copy;
    }

    private static java.lang.invoke.MethodType methodType(String desc, ClassLoader loader) {
        return java.lang.invoke.MethodType.fromMethodDescriptorString(desc, loader);
    }

    /**
     * Host: called at the start of a target method (under its official name) of {@code owner}; runs the HEAD handlers
     * injected there, each with its own CallbackInfo. True when one cancelled, so the method returns at once.
     */
    public static boolean head(Object self, Class<?> owner, String method, Object... args) {
        List<Handler> handlers = HEAD.get(owner.getName() + "#" + method);
        if (handlers == null) return false;
        boolean cancelled = false;
        for (Handler h : handlers) {
            CallbackInfo ci = new CallbackInfo(method, h.cancellable);
            Object[] all = new Object[args.length + 2];
            all[0] = self;
            System.arraycopy(args, 0, all, 1, args.length);
            all[all.length - 1] = ci;
            try {
                h.handle.invokeWithArguments(all);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new IllegalStateException("Mixin handler of " + h.mixin + " failed", t);
            }
            if (ci.isCancelled()) {
                cancelled = true;
                break;
            }
        }
        return cancelled;
    }

    private static List<String> names(JsonArray array) {
        List<String> out = new ArrayList<>();
        if (array != null) for (JsonElement e : array) out.add(e.getAsString());
        return out;
    }

    private static byte[] bytes(ClassLoader loader, String internalName) {
        try (InputStream in = loader.getResourceAsStream(internalName + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static ClassNode read(ClassLoader loader, String internalName) {
        byte[] b = bytes(loader, internalName);
        if (b == null) return null;
        ClassNode node = new ClassNode();
        new ClassReader(b).accept(node, 0);
        return node;
    }

    private static AnnotationNode annotation(List<AnnotationNode> list, String desc) {
        if (list != null) for (AnnotationNode a : list) if (a.desc.equals(desc)) return a;
        return null;
    }
}
