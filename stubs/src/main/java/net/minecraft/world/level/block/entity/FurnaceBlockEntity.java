// Stand-in for Minecraft's FurnaceBlockEntity: a furnace's input, fuel and output; each tick it burns fuel and cooks the input by its smelting recipe, as vanilla's AbstractFurnaceBlockEntity does.
package net.minecraft.world.level.block.entity;

import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.registries.ForgeRegistries;

public class FurnaceBlockEntity extends BlockEntity {
    /**
     * Only these three items burn, for these fixed times; vanilla's fuel table covers many more
     * items, and any other fuel here reads as 0 ticks and is never used up.
     */
    private static final Map<String, Integer> BURN_TIMES = Map.of("minecraft:coal", 1600, "minecraft:oak_planks", 300, "minecraft:stick", 100);
    private int litTime, litDuration, cookingProgress, cookingTotalTime;

    /** Input 0, fuel 1, output 2. */
    public final SimpleContainer items = new SimpleContainer(3) {
        @Override public void m_6836_(int slot, ItemStack stack) { // setItem: another input starts cooking from the beginning
            boolean same = !stack.m_41619_() && ItemStack.m_150942_(stack, m_8020_(slot));
            super.m_6836_(slot, stack);
            if (slot == 0 && !same) {
                cookingTotalTime = cookTime();
                cookingProgress = 0;
            }
        }
    };

    /** litTime, litDuration, cookingProgress, cookingTotalTime, as the furnace menu shows them. */
    public final ContainerData dataAccess = new ContainerData() {
        @Override public int get(int index) { return new int[]{litTime, litDuration, cookingProgress, cookingTotalTime}[index]; }

        @Override public void set(int index, int value) {
            switch (index) {
                case 0 -> litTime = value;
                case 1 -> litDuration = value;
                case 2 -> cookingProgress = value;
                default -> cookingTotalTime = value;
            }
        }

        @Override public int getCount() { return 4; }
    };

    private int cookTime() {
        RecipeManager.Recipe recipe = RecipeManager.smelting(items.m_8020_(0));
        return recipe == null ? 200 : recipe.cookingTime();
    }

    @Override public void tick() { // vanilla serverTick
        if (litTime > 0) litTime--;
        ItemStack input = items.m_8020_(0), fuel = items.m_8020_(1);
        RecipeManager.Recipe recipe = RecipeManager.smelting(input);
        if (litTime > 0 || recipe != null && !fuel.m_41619_()) {
            if (litTime <= 0 && canBurn(recipe)) {
                litTime = litDuration = BURN_TIMES.getOrDefault(String.valueOf(ForgeRegistries.ITEMS.getKey(fuel.m_41720_())), 0);
                if (litTime > 0) fuel.m_41774_(1);
            }
            if (litTime > 0 && canBurn(recipe)) {
                if (++cookingProgress == cookingTotalTime) {
                    cookingProgress = 0;
                    cookingTotalTime = cookTime();
                    ItemStack output = items.m_8020_(2);
                    if (output.m_41619_()) items.m_6836_(2, recipe.result().m_41777_());
                    else output.grow(recipe.result().m_41613_());
                    input.m_41774_(1);
                }
            } else {
                cookingProgress = 0;
            }
        } else if (cookingProgress > 0) {
            cookingProgress = Math.max(0, cookingProgress - 2);
        }
    }

    private boolean canBurn(RecipeManager.Recipe recipe) {
        if (recipe == null) return false;
        ItemStack output = items.m_8020_(2), result = recipe.result();
        if (output.m_41619_()) return true;
        return ItemStack.m_150942_(output, result) && output.m_41613_() + result.m_41613_() <= Math.min(items.getMaxStackSize(), output.m_41741_());
    }

    /**
     * Writes Items and Data0 to Data3 rather than vanilla's BurnTime, CookTime and CookTimeTotal,
     * and keeps no record of used recipes, so vanilla furnace data does not load here.
     */
    @Override public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (int i = 0; i < 3; i++) list.add(items.m_8020_(i).save(new CompoundTag()));
        tag.m_128365_("Items", list);
        for (int i = 0; i < 4; i++) tag.m_128405_("Data" + i, dataAccess.get(i));
        return tag;
    }

    @Override public void load(CompoundTag tag) {
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) items.m_6836_(i, ItemStack.of(list.m_128728_(i)));
        for (int i = 0; i < 4; i++) dataAccess.set(i, tag.m_128451_("Data" + i));
    }
}
