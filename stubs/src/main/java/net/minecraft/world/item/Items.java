// Stand-in for Minecraft's Items: the vanilla items the mod names or its configs refer to, registered into the item registry (AIR is its default).
package net.minecraft.world.item;

import java.util.Locale;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_41852_ = register("air", "Air", new Item(new Item.Properties())); // AIR
    public static final Item ARROW = register("arrow", null, new Item(new Item.Properties()));
    public static final Item f_42127_ = register("barrier", "Barrier", new Item(new Item.Properties())); // BARRIER
    public static final Item f_42517_ = register("book", "Book", new Item(new Item.Properties())); // BOOK
    public static final Item f_42415_ = register("diamond", "Diamond", new Item(new Item.Properties())); // DIAMOND
    public static final Item f_42473_ = armor("diamond", ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE); // DIAMOND_CHESTPLATE
    public static final Item f_42690_ = register("enchanted_book", "Enchanted Book", new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON))); // ENCHANTED_BOOK
    public static final Item f_42587_ = register("gold_nugget", "Gold Nugget", new Item(new Item.Properties())); // GOLD_NUGGET
    public static final Item f_42383_ = register("iron_sword", "Iron Sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties())); // IRON_SWORD
    public static final Item f_42739_ = register("lingering_potion", "Lingering Potion", new Item(new Item.Properties().m_41487_(1))); // LINGERING_POTION
    /**
     * Vanilla's nether star, experience bottle and enchanted golden apple always glint. Registered
     * here as plain items, they glint only when enchanted.
     */
    public static final Item f_42686_ = register("nether_star", "Nether Star", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON))); // NETHER_STAR
    public static final Item f_42589_ = register("potion", "Potion", new Item(new Item.Properties().m_41487_(1))); // POTION
    public static final Item f_42736_ = register("splash_potion", "Splash Potion", new Item(new Item.Properties().m_41487_(1))); // SPLASH_POTION

    static {
        String[][] swords = {{"wooden", "WOOD"}, {"stone", "STONE"}, {"golden", "GOLD"}, {"diamond", "DIAMOND"}, {"netherite", "NETHERITE"}};
        for (String[] s : swords) register(s[0] + "_sword", null, new SwordItem(Tiers.valueOf(s[1]), 3, -2.4F, new Item.Properties()));
        String[][] axes = {{"wooden", "WOOD", "6", "-3.2"}, {"stone", "STONE", "7", "-3.2"}, {"iron", "IRON", "6", "-3.1"},
                {"golden", "GOLD", "6", "-3.0"}, {"diamond", "DIAMOND", "5", "-3.0"}, {"netherite", "NETHERITE", "5", "-3.0"}};
        for (String[] a : axes) register(a[0] + "_axe", null, new AxeItem(Tiers.valueOf(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3]), new Item.Properties()));
        register("trident", null, new TridentItem(new Item.Properties().durability(250)));
        for (ArmorItem.Type type : ArmorItem.Type.values()) {
            armor("leather", ArmorMaterials.LEATHER, type);
            armor("chainmail", ArmorMaterials.CHAIN, type);
            armor("iron", ArmorMaterials.IRON, type);
            armor("golden", ArmorMaterials.GOLD, type);
            if (type != ArmorItem.Type.CHESTPLATE) armor("diamond", ArmorMaterials.DIAMOND, type);
            // Vanilla makes netherite gear fire resistant, and these properties have no such
            // setting.
            armor("netherite", ArmorMaterials.NETHERITE, type);
        }
        register("turtle_helmet", "Turtle Shell", new ArmorItem(ArmorMaterials.TURTLE, ArmorItem.Type.HELMET, new Item.Properties()));
        register("bow", null, new BowItem(new Item.Properties().durability(384)));
        register("shield", null, new Item(new Item.Properties().durability(336)));
        register("ender_pearl", null, new Item(new Item.Properties().m_41487_(16)));
        register("writable_book", "Book and Quill", new Item(new Item.Properties().m_41487_(1)));
        register("golden_apple", null, new Item(new Item.Properties().m_41497_(Rarity.RARE)));
        register("experience_bottle", "Bottle o' Enchanting", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
        for (String head : new String[]{"zombie_head", "skeleton_skull", "creeper_head", "wither_skeleton_skull"}) {
            register(head, null, new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
        }
        register("anvil", null, new BlockItem(Blocks.f_50322_, new Item.Properties()));
        register("crafting_table", null, new BlockItem(Blocks.f_50091_, new Item.Properties()));
        register("furnace", null, new BlockItem(Blocks.f_50094_, new Item.Properties()));
        register("enchanting_table", null, new BlockItem(Blocks.f_50201_, new Item.Properties()));
        // Apple, bread and the other foods here get no food properties, so unlike in vanilla they
        // cannot be eaten.
        for (String plain : new String[]{"stone", "chest", "note_block", "iron_ingot", "gold_ingot", "netherite_ingot",
                "emerald", "compass", "clock", "bone", "string", "gunpowder", "blaze_rod", "blaze_powder", "spider_eye", "leather",
                "prismarine_shard", "poisonous_potato", "apple", "bread", "coal", "stick", "rotten_flesh", "sandstone", "paper",
                "oak_planks", "cobblestone", "raw_iron"}) {
            register(plain, null, new Item(new Item.Properties()));
        }
        // the items the stand-in's loot tables (data/minecraft/loot_tables) name
        for (String plain : new String[]{"carrot", "potato", "copper_ingot", "glowstone_dust", "sugar", "redstone", "glass_bottle", "cod",
                "prismarine_crystals", "sculk_catalyst", "poppy", "porkchop", "beef", "feather", "chicken", "mutton", "name_tag", "wheat",
                "melon_seeds", "pumpkin_seeds", "beetroot_seeds"}) {
            register(plain, null, new Item(new Item.Properties()));
        }
        for (String single : new String[]{"saddle", "golden_horse_armor", "iron_horse_armor", "diamond_horse_armor", "music_disc_13", "music_disc_cat",
                "music_disc_otherside"}) {
            // Vanilla music discs are record items of rare rarity. Here they are common plain
            // items, so their names show in the default colour.
            register(single, null, new Item(new Item.Properties().m_41487_(1)));
        }
        register("bucket", null, new Item(new Item.Properties().m_41487_(16)));
        register("enchanted_golden_apple", null, new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
        for (String mob : new String[]{"zombie", "husk", "drowned", "zombie_villager", "skeleton", "stray", "wither_skeleton", "creeper",
                "spider", "cave_spider", "enderman", "blaze", "piglin", "piglin_brute", "witch", "slime", "phantom", "guardian", "warden",
                "wither", "ender_dragon", "iron_golem", "villager", "pig", "cow", "sheep", "chicken", "turtle"}) {
            ResourceLocation typeId = new ResourceLocation(mob);
            register(mob + "_spawn_egg", null, new SpawnEggItem(() -> ForgeRegistries.ENTITY_TYPES.getValue(typeId), new Item.Properties()));
        }
    }

    static { // vanilla en_us strings for the tooltip lines ItemStack builds and the inventory title
        String[][] strings = {{"item.modifiers.mainhand", "When in Main Hand:"}, {"item.modifiers.offhand", "When in Off Hand:"},
                {"item.modifiers.head", "When on Head:"}, {"item.modifiers.chest", "When on Body:"}, {"item.modifiers.legs", "When on Legs:"},
                {"item.modifiers.feet", "When on Feet:"}, {"attribute.name.generic.max_health", "Max Health"},
                {"attribute.name.generic.attack_damage", "Attack Damage"}, {"attribute.name.generic.attack_speed", "Attack Speed"},
                {"attribute.name.generic.armor", "Armor"}, {"attribute.name.generic.armor_toughness", "Armor Toughness"},
                {"attribute.name.generic.knockback_resistance", "Knockback Resistance"}, {"attribute.name.generic.movement_speed", "Speed"},
                {"attribute.name.generic.luck", "Luck"}, {"attribute.name.generic.follow_range", "Mob Follow Range"},
                {"container.inventory", "Inventory"}};
        for (String[] s : strings) Language.addBuiltIn(s[0], s[1]);
    }

    private static Item armor(String prefix, ArmorMaterials material, ArmorItem.Type type) {
        String english = prefix.equals("leather") ? "Leather " + new String[]{"Cap", "Tunic", "Pants", "Boots"}[type.ordinal()] : null;
        return register(prefix + "_" + type.getName(), english, new ArmorItem(material, type, new Item.Properties()));
    }

    private static Item register(String name, String english, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(name), item);
        Language.addBuiltIn(item.getDescriptionId(), english != null ? english : titleCase(name)); // vanilla's en_us.json is absent
        return item;
    }

    /**
     * Title-casing the path can differ from vanilla's English names. Porkchop, beef, chicken,
     * mutton and cod lack vanilla's "Raw" prefix, and music_disc_13 becomes "Music Disc 13" where
     * vanilla says "Music Disc".
     */
    private static String titleCase(String path) {
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("_")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return sb.toString();
    }
}
