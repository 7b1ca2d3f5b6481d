// Stand-in for the other mods' content the jobs name (KubeJS, Iron's Spellbooks, Beyond Dimensions, RealmRPG Skeletons, Block Factory's Bosses, Enchanting Infuser, Legendary Monsters, Epic Fight Leonidas, Nightfall Invade, Wraithon, FD Bosses): plain items, placeable blocks with their items, and mobs with health, under those mods' ids.
package othermods;

import java.util.List;
import java.util.Locale;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class OtherMods {
    private OtherMods() {}

    static {
        for (String id : List.of("kubejs:lobby_fish", "irons_spellbooks:decrepit_key", "beyonddimensions:matter_compress_ball",
                "beyonddimensions:stable_space_time_fragment")) {
            item(id, new Item(new Item.Properties()));
        }
        for (String id : List.of("realmrpg_skeletons:unsaved_skeleton", "block_factorys_bosses:corpse", "enchantinginfuser:enchanting_infuser",
                "enchantinginfuser:advanced_enchanting_infuser")) {
            Block block = new Block();
            ForgeRegistries.BLOCKS.register(new ResourceLocation(id), block);
            item(id, new BlockItem(block, new Item.Properties()));
        }
        for (String id : List.of("irons_spellbooks:dead_king", "legendary_monsters:overgrown_colossus", "epicfight_leonidas:leonidas",
                "nightfall_invade:scarlet_hunter", "wraithon:wraithon", "legendary_monsters:ancient_guardian", "legendary_monsters:cloud_golem",
                "fdbosses:malkuth", "nightfall_invade:arterius")) {
            ResourceLocation rl = new ResourceLocation(id);
            EntityType<Monster> type = EntityType.Builder.<Monster>m_20704_((t, level) -> new Monster(t, level, MobType.f_21640_), MobCategory.MONSTER)
                    .m_20699_(1.0F, 2.5F).m_20712_(rl.m_135815_());
            ForgeRegistries.ENTITY_TYPES.register(rl, type);
            DefaultAttributes.put(type, Monster.m_33035_().m_22268_(Attributes.f_22276_, 80).m_22265_());
            name(type.m_20675_(), rl);
        }
    }

    private static void item(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
        name(item.getDescriptionId(), new ResourceLocation(id));
    }

    /** The English name, "Lobby Fish" for kubejs:lobby_fish (the mods' en_us.json files are absent). */
    private static void name(String key, ResourceLocation id) {
        StringBuilder name = new StringBuilder();
        for (String word : id.m_135815_().split("_")) name.append(name.length() > 0 ? " " : "").append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        Language.addBuiltIn(key, name.toString());
    }
}
