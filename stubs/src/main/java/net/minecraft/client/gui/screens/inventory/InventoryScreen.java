// Stand-in for Minecraft's InventoryScreen: the player's own inventory (InventoryMenu), with the player model drawn as a recorded line.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixins;

public class InventoryScreen extends TexturedContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        // Literal title here, while vanilla uses the translatable container.crafting key.
        super(player.f_36095_, player.m_150109_(), Component.m_237113_("Crafting"), "inventory");
        f_97728_ = 97;
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) { // renderLabels
        if (Mixins.head(this, InventoryScreen.class, "renderLabels", g, mouseX, mouseY)) return;
        g.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) { // renderBg
        super.m_7286_(g, partialTick, mouseX, mouseY);
        m_274545_(g, f_97735_ + 51, f_97736_ + 75, 30, f_97735_ + 51 - mouseX, f_97736_ + 75 - 50 - mouseY, f_96541_.f_91074_);
    }

    public static void m_274545_(GuiGraphics g, int x, int y, int scale, float lookX, float lookY, LivingEntity entity) { // renderEntityInInventoryFollowsMouse
        float pitch = (float) Math.atan(lookY / 40.0F);
        m_280432_(g, x, y, scale, new Quaternionf().rotateZ((float) Math.PI), new Quaternionf().rotateX(pitch * 20.0F * ((float) Math.PI / 180F)), entity);
    }

    public static void m_280432_(GuiGraphics g, int x, int y, int scale, Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) { // renderEntityInInventory
        // This stub only records the entity, position and scale, ignoring both rotations, whereas
        // vanilla draws the posed model.
        g.recordEntity(entity, x, y, scale);
    }
}
