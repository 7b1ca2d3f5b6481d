// Stand-in for Forge's IClientItemExtensions: an item's client-side render properties (custom font ...); defaults when the item gives none.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.gui.Font;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    /** Items give extensions through Item.initializeClient, which none of the mod's items override: always DEFAULT. */
    static IClientItemExtensions of(ItemStack stack) { return DEFAULT; }

    /** The font for the stack in that context, or null for the default font. */
    default Font getFont(ItemStack stack, FontContext context) { return null; }

    enum FontContext { ITEM_COUNT, TOOLTIP, SELECTED_ITEM_NAME }
}
