// Stand-in for Minecraft's MultiPackResourceManager: resources of one pack type read from the classpath (<assets|data>/<ns>/<path>).
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;

    public MultiPackResourceManager(PackType type) { this.type = type; }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) { // getResource
        // Unlike vanilla, which searches a stack of packs, this stub looks only on the classpath.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = MultiPackResourceManager.class.getClassLoader();
        URL url = loader.getResource(type.directory + "/" + location.m_135827_() + "/" + location.m_135815_());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }
}
