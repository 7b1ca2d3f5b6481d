// Stand-in for Minecraft's MenuType: a registered kind of menu with the factory that builds its client-side instance.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraftforge.registries.ForgeRegistries;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<CraftingMenu> CRAFTING = register("crafting", CraftingMenu::new);
    public static final MenuType<AnvilMenu> ANVIL = register("anvil", AnvilMenu::new);
    public static final MenuType<FurnaceMenu> FURNACE = register("furnace", FurnaceMenu::new);
    public static final MenuType<SmithingMenu> SMITHING = register("smithing", SmithingMenu::new);
    public static final MenuType<StonecutterMenu> STONECUTTER = register("stonecutter", StonecutterMenu::new);
    public static final MenuType<BrewingStandMenu> BREWING_STAND = register("brewing_stand", BrewingStandMenu::new);

    private final MenuSupplier<T> constructor;

    /**
     * This stub ignores requiredFeatures, while Minecraft keeps it on the menu type.
     */
    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) { this.constructor = constructor; }

    private static <T extends AbstractContainerMenu> MenuType<T> register(String name, MenuSupplier<T> constructor) {
        MenuType<T> type = new MenuType<>(constructor, FeatureFlags.f_244377_);
        ForgeRegistries.MENU_TYPES.register(new ResourceLocation(name), type);
        return type;
    }

    public T create(int containerId, Inventory inventory) { return constructor.create(containerId, inventory); }

    /** Forge IForgeMenuType: the client-side menu, given the extra data the server wrote. */
    public T create(int containerId, Inventory inventory, FriendlyByteBuf extraData) { return create(containerId, inventory); }

    @Override public String toString() {
        ResourceLocation id = ForgeRegistries.MENU_TYPES.getKey(this);
        return id == null ? "MenuType" : id.toString();
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
