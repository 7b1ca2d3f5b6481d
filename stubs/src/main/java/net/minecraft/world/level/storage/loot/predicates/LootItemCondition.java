// Stand-in for Minecraft's LootItemCondition: a test on a loot context (JSON forms: minecraft:killed_by_player, minecraft:random_chance, minecraft:random_chance_with_looting).
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public interface LootItemCondition extends Predicate<LootContext> {
    /** Host helper: decodes one condition object. */
    static LootItemCondition fromJson(JsonObject json) {
        String type = json.get("condition").getAsString();
        return switch (type.contains(":") ? type : "minecraft:" + type) {
            case "minecraft:killed_by_player" -> ctx -> ctx.m_78936_(LootContextParams.f_81456_);
            // No enchantments here, so looting is 0 and random_chance_with_looting is its plain chance.
            case "minecraft:random_chance", "minecraft:random_chance_with_looting" -> { float chance = json.get("chance").getAsFloat(); yield ctx -> ctx.m_230907_().m_188501_() < chance; }
            default -> throw new JsonParseException("Unsupported loot condition " + type);
        };
    }
}
