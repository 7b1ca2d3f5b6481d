// Stand-in for Minecraft's RegistryAccess: finds a registry by its key (BUILTIN sees every ForgeRegistry).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.ForgeRegistry;

public interface RegistryAccess {
    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key); // registryOrThrow

    interface Frozen extends RegistryAccess { }

    Frozen BUILTIN = new Frozen() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) { // registryOrThrow
            ForgeRegistry<?> r = ForgeRegistry.byKey(key);
            if (r == null) throw new IllegalStateException("Missing registry: " + key);
            return (Registry<E>) r;
        }
    };
}
