package me.odin.horyzencore.reforge;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Wires the reforge menu type, config loading, client screen, right-click opening and the
 * attribute merge for stacks carrying a reforge level.
 */
public class HoryzenReforge {

    public static final DeferredRegister<MenuType<?>> MENUS =
        DeferredRegister.create(ForgeRegistries.MENU_TYPES, "horyzencore");

    public static final RegistryObject<MenuType<ReforgeMenu>> REFORGE_MENU =
        MENUS.register("reforge", () ->
            new MenuType<>((id, inv) -> new ReforgeMenu(id, inv), FeatureFlags.f_244377_));

    /**
     * Must be called with the mod event bus during mod construction, so the deferred menu
     * registration is attached before registries are populated.
     */
    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
        modBus.addListener(HoryzenReforge::onCommonSetup);
        modBus.addListener(HoryzenReforge::onClientSetup);
        // Use MinecraftForge.EVENT_BUS for gameplay events (ItemAttributeModifierEvent, etc.)
        MinecraftForge.EVENT_BUS.register(HoryzenReforge.class);
    }

    // ── Mod-bus: common setup ─────────────────────────────────────────────────

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // Loading is queued so it runs on the main thread after parallel setup; a parse failure
        // only logs, leaving the entries empty.
        event.enqueueWork(ReforgeConfig::load);
    }

    // ── Mod-bus: client setup (registers MenuScreen) ──────────────────────────

    private static void onClientSetup(FMLClientSetupEvent event) {
        // The screen binding is client-only and is queued because it must not run from the
        // parallel setup threads.
        event.enqueueWork(() ->
            MenuScreens.m_96206_(REFORGE_MENU.get(), ReforgeScreen::new));
    }

    // ── Game-bus: right-click the trigger item to open reforge ────────────────

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack held = player.m_21120_(event.getHand());

        // Only this one item opens the menu; any other held item lets the click through untouched.
        if (held.m_41720_() != Items.f_42415_) return;

        // The check runs on the client side too, so returning here leaves the client click
        // uncancelled and only the server opens the screen.
        if (player.m_9236_().m_5776_()) return;

        if (player instanceof ServerPlayer sp) {
            NetworkHooks.openScreen(sp, new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237113_("Reforge");
                }

                @Override
                public AbstractContainerMenu m_7208_(
                        int id, Inventory inv, Player p) {
                    // The server-side menu gets a real level access at the player's position, so
                    // closing it drops the inputs through that access.
                    return new ReforgeMenu(id, inv,
                        ContainerLevelAccess.m_39289_(
                            p.m_9236_(), p.m_20183_()));
                }
            });
            // Cancelling stops the held item's normal use once the menu has opened.
            event.setCanceled(true);
        }
    }

    // ── Game-bus: apply reforge bonuses to item attribute tooltip/logic ───────

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onItemAttributes(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        int level = ReforgeMenu.getReforgeLevel(stack);
        // Stacks with no stored level, or level 0, get no config bonus.
        if (level <= 0) return;

        ReforgeConfig.ReforgeEntry entry = ReforgeConfig.findEntry(stack);
        if (entry == null) return;

        EquipmentSlot eventSlot = event.getSlotType();
        boolean validSlot = false;
        for (EquipmentSlot es : entry.getSlots()) {
            if (es == eventSlot) { validSlot = true; break; }
        }
        // The bonus applies only in the slots the entry names; ARMOR covers all four armor slots.
        if (!validSlot) return;

        List<ReforgeConfig.AttrBonus> bonuses = entry.getBonuses(level);
        for (int i = 0; i < bonuses.size(); i++) {
            ReforgeConfig.AttrBonus bonus = bonuses.get(i);
            Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(bonus.attribute);
            // Attribute ids that do not resolve in the registry are skipped instead of failing the
            // event.
            if (attr == null) continue;

            if (bonus.operation == AttributeModifier.Operation.ADDITION) {
                // Merge directly into the base attribute modifier instead of adding a new one.
                AttributeModifier baseModifier = null;
                // Only the first ADDITION modifier is taken as the base; any later ADDITION
                // modifiers stay as they are.
                for (AttributeModifier existing : event.getModifiers().get(attr)) {
                    if (existing.m_22217_() == AttributeModifier.Operation.ADDITION) {
                        baseModifier = existing;
                        break;
                    }
                }
                if (baseModifier != null) {
                    // The modifier is swapped out with the same UUID and name, so the tooltip
                    // shows one summed line, e.g. base 6 plus bonus 2 shows as 8.
                    event.removeModifier(attr, baseModifier);
                    event.addModifier(attr, new AttributeModifier(
                        baseModifier.m_22209_(),
                        baseModifier.m_22214_(),
                        baseModifier.m_22218_() + bonus.amount,
                        AttributeModifier.Operation.ADDITION));
                } else {
                    // With no base to merge into, the UUID is derived from the attribute id and
                    // bonus index, so it stays the same across events.
                    event.addModifier(attr, new AttributeModifier(
                        UUID.nameUUIDFromBytes(("horyzen_reforge_" + bonus.attribute + "_" + i).getBytes()),
                        "Horyzen Reforge",
                        bonus.amount,
                        AttributeModifier.Operation.ADDITION));
                }
            } else {
                // Multiply operations never merge; each one becomes its own modifier.
                event.addModifier(attr, new AttributeModifier(
                    UUID.nameUUIDFromBytes(("horyzen_reforge_" + bonus.attribute + "_" + i).getBytes()),
                    "Horyzen Reforge",
                    bonus.amount,
                    bonus.operation));
            }
        }
    }
}
