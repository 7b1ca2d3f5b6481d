// Stand-in for Minecraft's SynchedEntityData: per-entity typed values defined once, then read and written.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    // defineId: ids continue after the highest id of the nearest superclass that defined any, as vanilla.
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ENTITY_ID_POOL.containsKey(clazz)) {
            id = ENTITY_ID_POOL.get(clazz) + 1;
        } else {
            int parent = 0;
            for (Class<?> c = clazz; c != Entity.class && c != null; ) {
                c = c.getSuperclass();
                if (ENTITY_ID_POOL.containsKey(c)) { parent = ENTITY_ID_POOL.get(c) + 1; break; }
            }
            id = parent;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ENTITY_ID_POOL.put(clazz, id);
        return new EntityDataAccessor<>(id);
    }

    /**
     * Checks only for a duplicate id, while Minecraft's define also rejects ids above 254 and
     * unregistered serializers.
     */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) { // define
        if (values.containsKey(key.getId())) throw new IllegalArgumentException("Duplicate id value for " + key.getId() + "!");
        values.put(key.getId(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) { // get
        if (!values.containsKey(key.getId())) throw new IllegalArgumentException("Unknown data id " + key.getId() + " for " + entity.getClass().getName());
        return (T) values.get(key.getId());
    }

    /**
     * Only stores the value: unlike Minecraft, no dirty flag is set and the entity's
     * onSyncedDataUpdated is never called, even when the value changes.
     */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { // set
        m_135370_(key);
        values.put(key.getId(), value);
    }
}
