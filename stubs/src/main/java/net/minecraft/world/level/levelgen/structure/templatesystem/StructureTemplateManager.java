// Stand-in for Minecraft's StructureTemplateManager: templates read once from data/<ns>/structures/<path>.nbt (gzip NBT) on the classpath.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> cache = new HashMap<>();

    /**
     * Looks only on the classpath; vanilla also checks the world's generated structures folder and
     * the loaded data packs.
     */
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) { // get
        return cache.computeIfAbsent(id, key -> {
            String path = "data/" + key.m_135827_() + "/structures/" + key.m_135815_() + ".nbt";
            try (InputStream in = StructureTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) return Optional.empty();
                StructureTemplate template = new StructureTemplate();
                template.load(NbtIo.readCompressed(in));
                return Optional.of(template);
            } catch (IOException e) {
                System.err.println("Couldn't load structure " + key + ": " + e);
                return Optional.empty();
            }
        });
    }
}
