/*
 * Turns an armor material into a namespaced key, preferring the name the supplier gives, then the
 * armor family cut from the item path, then an enum constant's name, and last the whole item path.
 * A supplier that throws a non-fatal error falls through to those steps, and a warning is logged
 * at most once per material class.
 */
package me.odin.horyzencore.armorset;

import com.mojang.logging.LogUtils;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class ArmorMaterialCompat {

    /**
     * A concurrent key set makes add atomic, so each material class is warned about only once,
     * even across threads.
     */
    private static final Set<Class<?>> WARNED_MATERIALS = ConcurrentHashMap.newKeySet();

    private static final String[] PIECE_NAMES = {"helmet", "chestplate", "leggings", "boots"};

    private ArmorMaterialCompat() {}

    public static String key(Object material, Supplier<String> nameSupplier, String defaultNamespace, String itemPath) {
        // Starting empty lets a failed supplier reach the fallbacks below.
        String name = "";
        try {
            name = normalize(nameSupplier.get());
        } catch (Throwable t) {
            // Fatal JVM errors are never swallowed; anything else falls back to a derived key
            if (t instanceof VirtualMachineError vm) {
                throw vm;
            }
            if (t instanceof ThreadDeath td) {
                throw td;
            }
            if (material != null && WARNED_MATERIALS.add(material.getClass())) {
                LogUtils.getLogger().warn(
                        "Could not read armor material name for {}; using a fallback key",
                        material.getClass().getName(), t);
            }
        }

        if (!name.isBlank()) {
            // A name that already has a colon is kept as it is; for example, " Iron Plate" with
            // namespace "horyzencore" becomes "horyzencore:iron_plate".
            return name.indexOf(':') >= 0 ? name : (defaultNamespace + ":" + name);
        }

        String family = itemFamily(itemPath);
        if (!family.isBlank()) {
            return defaultNamespace + ":" + family;
        }
        if (material instanceof Enum<?> enumMaterial) {
            return defaultNamespace + ":" + normalize(enumMaterial.name());
        }
        return defaultNamespace + ":" + normalize(itemPath);
    }

    /**
     * Pieces are tried in order and the first match wins: "diamond_chestplate" gives "diamond",
     * "boots_gold" gives "gold", and "armor/helmet" gives "armor" (12 - 6 - 1 = 5 chars).
     */
    public static String itemFamily(String itemPath) {
        String path = normalize(itemPath);
        for (String piece : PIECE_NAMES) {
            if (path.endsWith("_" + piece)) {
                return path.substring(0, path.length() - piece.length() - 1);
            }
            if (path.startsWith(piece + "_")) {
                return path.substring(piece.length() + 1);
            }
            if (path.endsWith("/" + piece)) {
                return path.substring(0, path.length() - piece.length() - 1);
            }
        }
        // An empty result means no piece matched, so key moves on to its next fallback.
        return "";
    }

    private static String normalize(String value) {
        // A null value becomes empty, which callers treat as "no name".
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }
}
