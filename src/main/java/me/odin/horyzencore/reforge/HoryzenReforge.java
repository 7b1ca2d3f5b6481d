package me.odin.horyzencore.reforge;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.UUID;

import me.odin.horyzencore.stats.HoryzenStatsSystem;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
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

import org.jetbrains.annotations.Nullable;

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

    // ── Upgrade and affinity, read from the item's NBT ───────────────────────

    /** NBT keys of the upgrade level (int) and the affinity id (string). */
    public static final String NBT_UPGRADE = "HoryzenUpgrade";
    public static final String NBT_AFFINITY = "HoryzenAffinity";
    /** Key the first reforge wrote; ReforgeAttributeHandler still reads it. */
    private static final String NBT_OLD_REFORGE_LEVEL = "reforge_level";

    /**
     * Each upgrade level raises scaling, element share and buildup by 5% of their base, so +10
     * gives x1.5.
     */
    private static final double UPGRADE_STEP = 0.05;
    /** Attack per stat point above the base stat, at a coefficient of 1. */
    private static final double ATTACK_PER_POINT = 0.05;
    /** Buildup per hit before upgrades; a status procs at 100. */
    private static final double BASE_BUILDUP = 25.0;

    /**
     * Chest chance of each stone; other loot tables roll at a tenth of it. Stones that are not
     * registered are skipped.
     */
    private static final String[] STONE_IDS = {
        "horyzencore:reforge_stone", "horyzencore:greater_reforge_stone", "horyzencore:masterwork_reforge_stone",
        "horyzencore:whetstone", "horyzencore:fire_stone", "horyzencore:ice_stone",
        "horyzencore:venom_stone", "horyzencore:storm_stone"
    };
    private static final double[] STONE_CHANCES = {0.15, 0.05, 0.015, 0.05, 0.02, 0.02, 0.02, 0.02};

    public enum GearType { WEAPON, RANGED, ARMOR }

    /** The kind of upgradable gear, or null for anything that is not gear. */
    @Nullable
    public static GearType classify(ItemStack stack) {
        if (stack.m_41619_()) return null;
        Item item = stack.m_41720_();
        if (item instanceof SwordItem || item instanceof AxeItem || item instanceof TridentItem) return GearType.WEAPON;
        if (item instanceof ProjectileWeaponItem) return GearType.RANGED;
        if (item instanceof ArmorItem) return GearType.ARMOR;
        return null;
    }

    /** The upgrade level, 0 for items never upgraded. */
    public static int getUpgrade(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : Math.max(0, tag.m_128451_(NBT_UPGRADE));
    }

    /** The stored affinity; STANDARD when none or an unknown id is stored. */
    public static Affinity getAffinity(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? Affinity.STANDARD : Affinity.byId(tag.m_128461_(NBT_AFFINITY));
    }

    /** Only melee weapons carry an affinity. */
    public static boolean canTakeAffinity(ItemStack stack) {
        return classify(stack) == GearType.WEAPON;
    }

    /** A scaling coefficient raised by the upgrade level. */
    public static double coefficient(double base, int upgrade) {
        return base * (1.0 + UPGRADE_STEP * Math.max(0, upgrade));
    }

    /**
     * Flat attack the player's strength, dexterity, intelligence and mind add through the
     * weapon's affinity: each point above the base stat counts, times the upgraded coefficient.
     */
    public static double scalingBonus(Player player, ItemStack stack) {
        if (!canTakeAffinity(stack)) return 0.0;
        HoryzenStatsSystem.PlayerStats s = HoryzenStatsSystem.getStats(player);
        int[] stats = {s.getStaerke(), s.getDexterity(), s.getIntelligenz(), s.getMind()};
        double[] base = getAffinity(stack).baseScaling();
        int upgrade = getUpgrade(stack);
        double bonus = 0.0;
        for (int i = 0; i < base.length; i++) {
            bonus += coefficient(base[i], upgrade) * Math.max(0, stats[i] - HoryzenStatsSystem.BASE_STAT) * ATTACK_PER_POINT;
        }
        return bonus;
    }

    /** Share of each hit added as element damage; 0 without an element. */
    public static double elementDamage(ItemStack stack) {
        if (!canTakeAffinity(stack)) return 0.0;
        return coefficient(getAffinity(stack).elementDamage, getUpgrade(stack));
    }

    /** Status buildup per hit; 0 for affinities without a status. */
    public static double buildupPerHit(ItemStack stack) {
        if (!canTakeAffinity(stack) || getAffinity(stack).status == Affinity.Status.NONE) return 0.0;
        return coefficient(BASE_BUILDUP, getUpgrade(stack));
    }

    /** True for items carrying a level from the old reforge, under either key it used. */
    public static boolean hasLegacyReforge(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && (tag.m_128451_(ReforgeMenu.NBT_REFORGE_LEVEL) > 0 || tag.m_128451_(NBT_OLD_REFORGE_LEVEL) > 0);
    }

    /** Adds reforge stones to the loot in place, one roll per stone. */
    public static void injectStones(ObjectArrayList<ItemStack> loot, RandomSource random, @Nullable ResourceLocation tableId) {
        double scale = tableId != null && tableId.m_135815_().startsWith("chests/") ? 1.0 : 0.1;
        for (int i = 0; i < STONE_IDS.length; i++) {
            Item stone = ForgeRegistries.ITEMS.getValue(new ResourceLocation(STONE_IDS[i]));
            if (stone == null || stone == Items.f_41852_) continue;
            if (random.m_188500_() < STONE_CHANCES[i] * scale) loot.add(new ItemStack(stone));
        }
    }
}
