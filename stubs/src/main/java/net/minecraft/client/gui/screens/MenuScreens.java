// Stand-in for Minecraft's MenuScreens: screen factories by menu type; openScreenFor opens the client screen for a menu the server opened.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.FurnaceScreen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        // Only these four menu types get a screen, whereas Minecraft registers one for every
        // vanilla menu type.
        m_96206_(MenuType.CRAFTING, CraftingScreen::new);
        m_96206_(MenuType.ANVIL, AnvilScreen::new);
        m_96206_(MenuType.FURNACE, FurnaceScreen::new);
        m_96206_(MenuType.BREWING_STAND, BrewingStandScreen::new);
    }

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> factory) { // register
        if (SCREENS.put(type, factory) != null) throw new IllegalStateException("Duplicate registration for " + type);
    }

    /** Called by NetworkHooks.openScreen on the client side: builds the registered screen, makes the menu the player's open one, shows it. */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> void openScreenFor(MenuType<M> type, M menu, Component title) {
        ScreenConstructor<AbstractContainerMenu, ?> factory = (ScreenConstructor<AbstractContainerMenu, ?>) SCREENS.get(type);
        Minecraft mc = Minecraft.m_91087_();
        if (factory == null) {
            mc.hostOutput("log", "Failed to create screen for menu type: " + type);
            return;
        }
        mc.f_91074_.f_36096_ = menu;
        mc.m_91152_(factory.m_96214_(menu, mc.f_91074_.m_150109_(), title));
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U m_96214_(T menu, Inventory inventory, Component title); // create
    }
}
