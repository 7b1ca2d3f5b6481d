/*
 * Checks the mod's mixin setup in three ways. The first test follows the resource chain: mods.toml
 * names horyzencore.mixins.json, and that file's package and plugin entries are checked. Its mixin
 * lists are compared with the class files compiled into the package, and each listed class is read
 * with ASM to find its single target. The second test renders the pause menu and a bare slider
 * with the ELDEN_WIDGETS option on and then off, and compares the recorded draw lines. The third
 * test runs HoryzenMixinPlugin.preApply on class trees built with ASM. The shared LOADER serves
 * every resource and class lookup.
 */
package me.odin.horyzencore.mixins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.compat.HoryzenMixinPlugin;
import me.odin.horyzencore.config.HoryzenClientConfig;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

class MixinConfigTest {
    /**
     * Lookups go through this loader with initialize set to false, so mixin and target classes are
     * found without running their static initializers.
     */
    private static final ClassLoader LOADER = MixinConfigTest.class.getClassLoader();

    /** Job 48: mixins: mods.toml joins horyzencore.mixins.json, which names every mixin of the package and the plugin; each loads and names its target. */
    @Test
    void mixins() throws Exception {
        // The (?s) flag in the next regex lets the dot match line breaks, so the [[mixins]] block
        // may sit anywhere in the file.
        String modsToml = new String(LOADER.getResourceAsStream("META-INF/mods.toml").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(modsToml.matches("(?s).*\\[\\[mixins]]\\s*config\\s*=\\s*\"horyzencore.mixins.json\".*"), modsToml);
        JsonObject cfg;
        try (InputStream in = LOADER.getResourceAsStream("horyzencore.mixins.json")) {
            cfg = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        assertEquals("me.odin.horyzencore.mixins", cfg.get("package").getAsString());
        // The plugin class only has to load and implement IMixinConfigPlugin; it is not
        // instantiated here.
        assertTrue(IMixinConfigPlugin.class.isAssignableFrom(Class.forName(cfg.get("plugin").getAsString(), false, LOADER)));
        // The drawing mixins target client classes, so they are listed for the client only.
        assertEquals(List.of("EldenButtonMixin", "EldenContainerLabelsMixin", "EldenFancyMenuButtonMixin", "EldenInventoryLabelsMixin",
            "EldenSliderMixin"), names(cfg, "client"));
        // The common and client lists are merged, because the package comparison below covers both
        // sides.
        List<String> listed = new ArrayList<>(names(cfg, "mixins"));
        listed.addAll(names(cfg, "client"));
        // Every mixin class of the package is listed once.
        assertEquals(classFilesOfPackage(), new TreeSet<>(listed));
        // A TreeSet drops duplicates, so a name listed twice, in one array or in both, makes the
        // set smaller than the list and fails this check.
        assertEquals(listed.size(), new TreeSet<>(listed).size());
        for (String name : listed) {
            Class<?> mixin = Class.forName("me.odin.horyzencore.mixins." + name, false, LOADER);
            // Only annotations are needed, so the class is read without method bodies.
            ClassNode node = read(mixin);
            AnnotationNode at = annotation(node, "Lorg/spongepowered/asm/mixin/Mixin;");
            assertNotNull(at, name);
            List<String> targets = new ArrayList<>();
            // ASM stores annotation values as a flat list of name then value, hence the step of 2;
            // "value" holds class literals as Type objects, while "targets" holds class names as
            // strings.
            for (int i = 0; i < at.values.size(); i += 2) {
                if (at.values.get(i).equals("value")) for (Object t : (List<?>) at.values.get(i + 1)) targets.add(((Type) t).getClassName());
                if (at.values.get(i).equals("targets")) for (Object t : (List<?>) at.values.get(i + 1)) targets.add((String) t);
            }
            // Exactly one target is required, whichever of the two attributes names it.
            assertEquals(1, targets.size(), name);
            // A target of another mod may be absent only when the mixin is @Pseudo; a vanilla target loads.
            if (annotation(node, "Lorg/spongepowered/asm/mixin/Pseudo;") == null) Class.forName(targets.get(0), false, LOADER);
        }
    }

    /**
     * Jobs 48 and 43: the loader adds horyzencore.mixins.json and its plugin lets the client mixins apply, so vanilla
     * buttons (the pause menu's) and sliders get the Elden body while the option is on, and vanilla's look when off.
     */
    @Test
    void eldenWidgetsThroughTheGame() {
        // The Elden output is captured first, while the option still has its default of on.
        String elden = TestGame.run("close", "key ESCAPE", "screen");
        String slider = slider();
        // Switching the option off mid-test changes shared config, so the finally block below
        // restores it and closes the screen for later tests.
        HoryzenClientConfig.set(HoryzenClientConfig.ELDEN_WIDGETS, false);
        try {
            String vanilla = TestGame.run("screen");
            // With the option off, the button is drawn from vanilla's widgets texture at the same
            // bounds the Elden fill uses.
            assertTrue(vanilla.contains("blit minecraft:textures/gui/widgets.png 325,128 204x20"), vanilla);
            String plain = slider();
            assertTrue(plain.startsWith("fill 10,10,110,30 #000000\n"), plain);
        } finally {
            HoryzenClientConfig.set(HoryzenClientConfig.ELDEN_WIDGETS, true);
            TestGame.run("close");
        }
        // These checks come after the finally block, so a failure here still leaves the option
        // restored.
        assertTrue(elden.contains("fill 325,128,529,148 #c8100e0b") && !elden.contains("widgets.png"), elden);
        assertTrue(elden.contains("text 391,134 #ffffff \"Back to Game\""), elden);
        assertTrue(slider.startsWith("fill 10,10,110,30 #c8100e0b") && slider.contains("\"Volume\""), slider);
    }

    /** What a half-way slider draws. */
    private static String slider() {
        // A fresh GuiGraphics records only this slider's draw calls, so the fill can be checked as
        // the very first line.
        GuiGraphics g = new GuiGraphics(TestGame.client());
        // An empty anonymous subclass is enough because AbstractSliderButton is abstract; 0.5 puts
        // the handle half-way, and it renders with the mouse at 0,0 and partial tick 0.
        new AbstractSliderButton(10, 10, 100, 20, Component.m_237113_("Volume"), 0.5) { }.m_88315_(g, 0, 0, 0);
        return String.join("\n", g.recorded());
    }

    /** Job 48: the plugin's preApply drops Summoning Altar's client-only event registration from its constructors, and nothing else. */
    @Test
    void pluginStripsSummoningAltarClientRegister() {
        HoryzenMixinPlugin plugin = new HoryzenMixinPlugin();
        // Built as an ASM tree in memory, so the plugin is tested without the Summoning Altar mod
        // installed.
        ClassNode altar = altarLike("net/reflex/summoningaltar/SummoningAltarMod");
        plugin.preApply("net.reflex.summoningaltar.SummoningAltarMod", altar, "me.odin.horyzencore.mixins.SummoningAltarServerFixMixin", null);
        // Before the call the constructor has 9 instructions: ALOAD, the super call, 3 for the
        // ClientEvents register, 3 for CommonEvents, and RETURN. Removing the ClientEvents triple
        // leaves the 6 listed here.
        assertEquals(List.of("ALOAD", "<init>", "ALOAD", "LDC net/reflex/summoningaltar/CommonEvents", "register", "RETURN"),
                code(altar.methods.get(0)));
        // The later method holds two 3-instruction register calls plus RETURN, 7 in all, the same
        // count as when it was built.
        assertEquals(7, altar.methods.get(1).instructions.size()); // a register call outside the constructor stays
        // Any other target class, and a missing one, pass through untouched.
        ClassNode other = altarLike("net/reflex/summoningaltar/OtherMod");
        plugin.preApply("net.reflex.summoningaltar.OtherMod", other, "x", null);
        // A null class node under an unknown name must not throw.
        plugin.preApply("none", null, "x", null);
        // The other class's constructor keeps all 9 instructions, because its name does not match
        // the altar target.
        assertEquals(9, other.methods.get(0).instructions.size());
        assertTrue(plugin.shouldApplyMixin("net.reflex.summoningaltar.SummoningAltarMod", "me.odin.horyzencore.mixins.SummoningAltarServerFixMixin"));
    }

    /** A constructor registering ClientEvents then CommonEvents on a bus, and a method registering ClientEvents. */
    private static ClassNode altarLike(String name) {
        ClassNode c = new ClassNode();
        c.name = name;
        MethodNode init = new MethodNode(Opcodes.ACC_PUBLIC, "<init>", "(Ljava/lang/Object;)V", null, null);
        init.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        init.instructions.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V"));
        // ClientEvents is registered before CommonEvents, so removing only the first pair shows
        // the plugin matches by class and not by position.
        for (String events : List.of("client/ClientEvents", "CommonEvents")) register(init, events);
        init.instructions.add(new InsnNode(Opcodes.RETURN));
        MethodNode later = new MethodNode(Opcodes.ACC_PUBLIC, "later", "(Ljava/lang/Object;)V", null, null);
        register(later, "client/ClientEvents");
        register(later, "client/ClientEvents");
        later.instructions.add(new InsnNode(Opcodes.RETURN));
        c.methods.add(init);
        c.methods.add(later);
        return c;
    }

    private static void register(MethodNode m, String events) {
        // Slot 1 is the constructor's Object parameter, which stands in for the event bus the
        // register call receives.
        m.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
        m.instructions.add(new LdcInsnNode(Type.getObjectType("net/reflex/summoningaltar/" + events)));
        m.instructions.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "net/minecraftforge/eventbus/api/IEventBus", "register", "(Ljava/lang/Object;)V", true));
    }

    private static List<String> code(MethodNode m) {
        List<String> out = new ArrayList<>();
        for (var insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            // Only four kinds of instruction are ever built, so any node that is not a var, method
            // or LDC node can only be the RETURN.
            out.add(insn instanceof VarInsnNode ? "ALOAD" : insn instanceof MethodInsnNode call ? call.name
                    : insn instanceof LdcInsnNode ldc ? "LDC " + ((Type) ldc.cst).getInternalName() : "RETURN");
        }
        return out;
    }

    private static List<String> names(JsonObject cfg, String side) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : cfg.getAsJsonArray(side)) out.add(e.getAsString());
        return out;
    }

    private static Set<String> classFilesOfPackage() throws IOException, URISyntaxException {
        // Files.list needs a real directory, so this expects the mixins to be compiled as class
        // files on disk rather than packed in a jar.
        Path dir = Path.of(ResultSlotLockMixin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("me/odin/horyzencore/mixins");
        Set<String> out = new TreeSet<>();
        try (Stream<Path> files = Files.list(dir)) {
            // Names holding $ are nested or anonymous classes, which are not listed as mixins;
            // substring drops the 6-character ".class", so EldenSliderMixin.class becomes
            // EldenSliderMixin.
            files.map(f -> f.getFileName().toString()).filter(f -> f.endsWith(".class") && !f.contains("$"))
                    .forEach(f -> out.add(f.substring(0, f.length() - 6)));
        }
        return out;
    }

    private static ClassNode read(Class<?> c) throws IOException {
        try (InputStream in = LOADER.getResourceAsStream(c.getName().replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            return node;
        }
    }

    private static AnnotationNode annotation(ClassNode node, String desc) {
        // Both the invisible and visible lists are searched, so the annotation is found whatever
        // its retention; ASM leaves a list null when the class has no such annotations.
        List<AnnotationNode> all = new ArrayList<>();
        if (node.invisibleAnnotations != null) all.addAll(node.invisibleAnnotations);
        if (node.visibleAnnotations != null) all.addAll(node.visibleAnnotations);
        return all.stream().filter(a -> a.desc.equals(desc)).findFirst().orElse(null);
    }
}
