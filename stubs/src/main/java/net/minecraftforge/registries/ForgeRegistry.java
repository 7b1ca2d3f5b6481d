// Stand-in for Forge's ForgeRegistry: the one registry class, answering both Forge's and vanilla's (SRG) API.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V>, DefaultedRegistry<V> {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> ALL = new LinkedHashMap<>();

    private final ResourceKey<Registry<V>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<V>> holders = new LinkedHashMap<>();

    private ForgeRegistry(ResourceKey<Registry<V>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    /** The registry of that key, made on first use; defaultKey names the value given for unknown ids (or null). */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> of(ResourceKey<? extends Registry<V>> key, ResourceLocation defaultKey) {
        return (ForgeRegistry<V>) ALL.computeIfAbsent(key, k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key, defaultKey));
    }

    /** The registry of that key if one was made, else null. */
    public static synchronized ForgeRegistry<?> byKey(ResourceKey<?> key) { return ALL.get(key); }

    /** Every registry, in the order they were made (RegisterEvent is fired in this order). */
    public static synchronized Collection<ForgeRegistry<?>> all() { return java.util.List.copyOf(ALL.values()); }

    @Override public ResourceKey<Registry<V>> getRegistryKey() { return key; }

    @Override
    public synchronized void register(ResourceLocation id, V value) {
        // There is no lock check, so entries can be added at any time, whereas Forge throws once a
        // registry is locked after registration.
        if (value == null) throw new IllegalArgumentException("Can't register null object for " + id + " in " + key);
        V old = byId.get(id);
        if (old != null) throw new IllegalArgumentException("The name " + id + " has been registered twice, for " + old + " and " + value + ".");
        ResourceLocation oldId = byValue.get(value);
        if (oldId != null) throw new IllegalArgumentException("The object " + value + " has been registered twice, using the names " + oldId + " and " + id + ".");
        byId.put(id, value);
        byValue.put(value, id);
        holders.put(id, new Holder.Reference<>(ResourceKey.m_135785_(key, id), value));
    }

    @Override public synchronized boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public synchronized V getValue(ResourceLocation id) {
        V v = byId.get(id);
        return v != null || defaultKey == null ? v : byId.get(defaultKey);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultKey;
    }

    @Override public synchronized Optional<Holder.Reference<V>> getHolder(ResourceKey<V> valueKey) { return Optional.ofNullable(holders.get(valueKey.m_135782_())); }

    @Override
    public synchronized Optional<Holder.Reference<V>> getHolder(V value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Optional.empty() : Optional.of(holders.get(id));
    }

    @Override public V m_7745_(ResourceLocation id) { return getValue(id); } // get

    @Override public ResourceLocation m_7981_(V value) { return getKey(value); } // getKey

    /**
     * This returns a copy, so ids registered later do not show in it, unlike vanilla's registry,
     * whose keySet is an unmodifiable live view.
     */
    @Override public synchronized Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet())); } // keySet

    @Override public String toString() { return "ForgeRegistry[" + key.m_135782_() + "]"; }
}
