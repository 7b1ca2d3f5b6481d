// Stand-in for Forge's CapabilityProvider: base of capability holders (entities); gathers, answers, saves and loads them.
package net.minecraftforge.common.capabilities;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private final Class<B> baseClass;
    private Map<ResourceLocation, ICapabilityProvider> caps = Map.of();
    private boolean valid = true;

    protected CapabilityProvider(Class<B> baseClass) { this.baseClass = baseClass; }

    /** Fires AttachCapabilitiesEvent (generic type = the base class) and keeps what the listeners attached. */
    @SuppressWarnings("unchecked")
    protected final void gatherCapabilities() {
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass, (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        caps = new LinkedHashMap<>(event.getCapabilities());
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (!valid) return LazyOptional.empty();
        for (ICapabilityProvider p : caps.values()) {
            LazyOptional<T> ret = p.getCapability(cap, side);
            if (ret == null) throw new IllegalStateException("Provider " + p + " returned null from getCapability for " + cap);
            if (ret.isPresent()) return ret;
        }
        return LazyOptional.empty();
    }

    /** The attached serializable capabilities by key, or null when none is attached. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected final CompoundTag serializeCaps() {
        if (caps.isEmpty()) return null;
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : caps.entrySet())
            if (e.getValue() instanceof INBTSerializable s) tag.m_128365_(e.getKey().toString(), s.serializeNBT()); // put
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected final void deserializeCaps(CompoundTag tag) {
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : caps.entrySet()) {
            Tag t = tag.m_128423_(e.getKey().toString()); // get
            if (t != null && e.getValue() instanceof INBTSerializable s) s.deserializeNBT(t);
        }
    }

    /**
     * Only sets the flag, so getCapability answers empty from then on; unlike Forge, no
     * invalidation listeners run, as this stub's AttachCapabilitiesEvent cannot register any.
     */
    public void invalidateCaps() { valid = false; }

    public void reviveCaps() { valid = true; }
}
