// Stand-in for Minecraft's Blocks: the vanilla blocks the stand-in needs, registered into the block registry.
package net.minecraft.world.level.block;

import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block f_50016_ = register("air", new Block()); // AIR
    public static final Block f_50091_ = register("crafting_table", new CraftingTableBlock()); // CRAFTING_TABLE
    public static final Block f_50322_ = register("anvil", new AnvilBlock()); // ANVIL
    public static final Block f_50323_ = register("chipped_anvil", new AnvilBlock()); // CHIPPED_ANVIL
    public static final Block f_50324_ = register("damaged_anvil", new AnvilBlock()); // DAMAGED_ANVIL
    public static final Block f_50094_ = register("furnace", new FurnaceBlock()); // FURNACE
    public static final Block f_50201_ = register("enchanting_table", new Block()); // ENCHANTING_TABLE (its menu is not stood in)

    static { // the menu titles (vanilla's en_us.json is absent)
        Language.addBuiltIn("container.crafting", "Crafting");
        Language.addBuiltIn("container.furnace", "Furnace");
        Language.addBuiltIn("container.repair", "Repair & Name");
    }

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }

    /** Host helper: the registered block of that id; an id nobody registered (another mod's block named in a structure) gets a plain block. */
    public static Block byId(ResourceLocation id) {
        if (ForgeRegistries.BLOCKS.containsKey(id)) return ForgeRegistries.BLOCKS.getValue(id);
        // Vanilla structure loading reads an unknown block name as air; here the id becomes a new
        // plain block.
        Block block = new Block();
        ForgeRegistries.BLOCKS.register(id, block);
        return block;
    }
}
