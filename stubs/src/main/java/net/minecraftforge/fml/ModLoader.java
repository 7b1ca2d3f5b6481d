// Stand-in for Forge's ModLoader: finds the mod by its META-INF/mods.toml, adds its mixin configs, constructs it, wires its subscribers and runs the lifecycle.
package net.minecraftforge.fml;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.IModBusEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixins;

public class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private record LoadedMod(String modId, IEventBus bus) { }

    /** A class annotated with @Mod (modid set) or @Mod.EventBusSubscriber (annotation values as read by ASM). */
    private record Found(String className, String desc, Map<String, Object> values) { }

    private static final List<LoadedMod> MODS = new ArrayList<>();

    /** Host: loads every mod on the classpath and runs the lifecycle up to client setup; afterRegistries runs once the registries are filled, before common setup (e.g. attribute creation). */
    public static void loadMods(Dist dist, Runnable afterRegistries) {
        FMLEnvironment.dist = dist;
        try {
            // Mods are constructed in the order the class loader lists mods.toml files, one file
            // at a time; Forge orders mods by their declared dependencies.
            Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                List<Found> found = scan(url);
                for (String config : mixinConfigs(url)) Mixins.addConfiguration(config);
                for (String modId : modIds(url)) construct(modId, found);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        java.util.Objects.requireNonNull(ForgeRegistries.ITEMS); // makes Forge's registries before they are listed
        List<ForgeRegistry<?>> registries = new ArrayList<>(ForgeRegistry.all());
        registries.sort(Comparator.comparingInt((ForgeRegistry<?> r) -> registryOrder(r.getRegistryKey().m_135782_().toString()))
            .thenComparing(r -> r.getRegistryKey().m_135782_().toString()));
        for (ForgeRegistry<?> r : registries) postModEvent(new RegisterEvent(r));
        afterRegistries.run();
        postModEvent(new FMLCommonSetupEvent());
        // Loading ends at client setup; Forge goes on to the inter-mod message events and
        // FMLLoadCompleteEvent.
        if (dist == Dist.CLIENT) postModEvent(new FMLClientSetupEvent());
    }

    // Forge fires blocks first, then items, then the other registries by name.
    private static int registryOrder(String id) {
        return id.equals("minecraft:block") ? 0 : id.equals("minecraft:item") ? 1 : 2;
    }

    /** Posts a mod-bus event to every mod's bus; work a ParallelDispatchEvent's listeners enqueued runs afterwards. */
    public static void postModEvent(Event event) {
        if (!(event instanceof IModBusEvent)) throw new IllegalArgumentException("Not a mod bus event: " + event.getClass().getName());
        if (!(event instanceof RegisterEvent)) LOGGER.info("Firing {}", event.getClass().getSimpleName());
        // Each mod gets the event in turn on the calling thread; Forge dispatches a
        // ParallelDispatchEvent such as common setup to mods concurrently on worker threads.
        for (LoadedMod mod : MODS) {
            ModLoadingContext.setActive(mod.modId, mod.bus);
            mod.bus.post(event);
        }
        if (event instanceof ParallelDispatchEvent p) p.runEnqueuedWork();
    }

    private static void construct(String modId, List<Found> found) {
        Found main = found.stream().filter(f -> f.desc.equals(MOD_DESC) && modId.equals(f.values.get("value"))).findFirst()
            .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class found for the mod named in mods.toml"));
        EventBus bus = new EventBus(IModBusEvent.class);
        MODS.add(new LoadedMod(modId, bus));
        ModList.get().add(modId);
        ModLoadingContext.setActive(modId, bus);
        LOGGER.info("Loading mod {} ({})", modId, main.className);
        try {
            // No FMLConstructModEvent is fired after construction, unlike Forge.
            Class.forName(main.className, true, ModLoader.class.getClassLoader()).getDeclaredConstructor().newInstance();
            for (Found f : found) {
                if (!f.desc.equals(SUBSCRIBER_DESC)) continue;
                String target = (String) f.values.getOrDefault("modid", "");
                if (!target.isEmpty() && !target.equals(modId)) continue;
                @SuppressWarnings("unchecked")
                List<String> dists = (List<String>) f.values.getOrDefault("value", List.of("CLIENT", "DEDICATED_SERVER"));
                if (!dists.contains(FMLEnvironment.dist.name())) continue;
                boolean modBus = "MOD".equals(f.values.get("bus"));
                LOGGER.info("Registering {} on the {} bus", f.className, modBus ? "mod" : "game");
                (modBus ? bus : MinecraftForge.EVENT_BUS).register(Class.forName(f.className, true, ModLoader.class.getClassLoader()));
            }
        } catch (ReflectiveOperationException e) {
            // The first failure stops loading with this exception; Forge collects mod loading
            // errors and reports them together.
            throw new IllegalStateException("Failed to load mod " + modId, e instanceof java.lang.reflect.InvocationTargetException i ? i.getCause() : e);
        }
    }

    // Plain reader of the [[mods]] modId entries.
    private static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        boolean inMods = false;
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                String l = line.trim();
                // Lines are matched as text rather than parsed as TOML, as Forge does, so a modId
                // given in an inline table or split across lines is missed; modId = "examplemod" #
                // x gives examplemod.
                if (l.startsWith("[")) inMods = l.equals("[[mods]]");
                else if (inMods && l.startsWith("modId") && l.contains("=")) ids.add(l.substring(l.indexOf('=') + 1).trim().replaceAll("^[\"']|[\"'].*$", ""));
            }
        }
        return ids;
    }

    // Plain reader of the [[mixins]] config entries; Forge's mixin bootstrap adds them before the mods are constructed.
    private static List<String> mixinConfigs(URL toml) throws IOException {
        List<String> configs = new ArrayList<>();
        boolean inMixins = false;
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                String l = line.trim();
                if (l.startsWith("[")) inMixins = l.equals("[[mixins]]");
                else if (inMixins && l.startsWith("config") && l.contains("=")) configs.add(l.substring(l.indexOf('=') + 1).trim().replaceAll("^[\"']|[\"'].*$", ""));
            }
        }
        return configs;
    }

    // The class files of the classpath entry (directory or jar) holding this mods.toml.
    private static List<Found> scan(URL toml) throws IOException {
        List<Found> out = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = new JarFile(Paths.get(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI()).toFile())) {
                for (JarEntry e : Collections.list(jar.entries()))
                    if (e.getName().endsWith(".class")) try (InputStream in = jar.getInputStream(e)) { read(in.readAllBytes(), out); }
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        } else {
            Path root;
            try {
                root = Paths.get(toml.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) read(Files.readAllBytes(p), out);
            }
        }
        out.sort(Comparator.comparing(Found::className));
        return out;
    }

    private static void read(byte[] bytes, List<Found> out) {
        ClassReader reader = new ClassReader(bytes);
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (!desc.equals(MOD_DESC) && !desc.equals(SUBSCRIBER_DESC)) return null;
                Map<String, Object> values = new HashMap<>();
                out.add(new Found(className, desc, values));
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override public void visit(String name, Object value) { values.put(name, value); }

                    @Override public void visitEnum(String name, String d, String value) { values.put(name, value); }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        List<Object> list = new ArrayList<>();
                        values.put(name, list);
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override public void visit(String n, Object value) { list.add(value); }

                            @Override public void visitEnum(String n, String d, String value) { list.add(value); }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
