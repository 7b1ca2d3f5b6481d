/*
 * Defines the client-side boolean toggles as one Forge config spec, grouped under the interface,
 * hud, combat and internal keys. It also keeps a parallel Entry list, which the settings screen
 * walks in order to label, group and flip the visible toggles. All reads and writes go through get
 * and set. These return the given default, or do nothing, when the value throws
 * IllegalStateException or NullPointerException, so callers never see those exceptions.
 */
package me.odin.horyzencore.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class HoryzenClientConfig {
    public static final ForgeConfigSpec SPEC;

    /**
     * def is repeated here by hand, so it must match the default given to define. Otherwise the
     * screen falls back to a different value than the config file would hold.
     */
    public record Entry(String section, String label, String description, ForgeConfigSpec.BooleanValue value, boolean def) {
        public boolean get() { return HoryzenClientConfig.get(value, def); }
    }

    public static final ForgeConfigSpec.BooleanValue ELDEN_WIDGETS;
    public static final ForgeConfigSpec.BooleanValue ELDEN_BACKGROUND;
    public static final ForgeConfigSpec.BooleanValue ELDEN_CONTAINERS;
    public static final ForgeConfigSpec.BooleanValue DEATH_SCREEN;
    public static final ForgeConfigSpec.BooleanValue ITEM_NAME;
    public static final ForgeConfigSpec.BooleanValue PAUSE_BUTTON;

    public static final ForgeConfigSpec.BooleanValue DISCOVERY_BANNERS;
    public static final ForgeConfigSpec.BooleanValue SKILL_HUD;
    public static final ForgeConfigSpec.BooleanValue COIN_HUD;

    public static final ForgeConfigSpec.BooleanValue DAMAGE_NUMBERS;
    public static final ForgeConfigSpec.BooleanValue MOB_PLATES;

    // Marks the one time K to L move of the skill key.
    public static final ForgeConfigSpec.BooleanValue SKILL_KEY_MIGRATED;

    /**
     * List order is display order. SKILL_KEY_MIGRATED has no entry, so it never appears on the
     * settings screen.
     */
    public static final List<Entry> ENTRIES;

    static {
        // Each push/pop pair nests keys, so "eldenButtons" is stored under the "interface" group;
        // a missing pop would nest every later group inside it.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        List<Entry> entries = new ArrayList<>();

        b.comment("Elden Ring style for menus that are not part of HoryzenCore").push("interface");
        ELDEN_WIDGETS = b.comment("Draw vanilla buttons and sliders (title, pause, options and most mod menus) in the Elden style.").define("eldenButtons", true);
        ELDEN_BACKGROUND = b.comment("Warm dark backdrop behind menus while in a world.").define("eldenBackground", true);
        ELDEN_CONTAINERS = b.comment("Restyle vanilla inventory, chests, crafting table, furnaces, brewing stand, anvil and grindstone.").define("eldenContainers", true);
        DEATH_SCREEN = b.comment("Replace the death screen with a YOU DIED banner.").define("youDiedScreen", true);
        ITEM_NAME = b.comment("Elden style item name above the hotbar when switching items (off = vanilla).").define("heldItemName", true);
        PAUSE_BUTTON = b.comment("Show the Horyzen button in the pause menu.").define("pauseMenuButton", true);
        b.pop();

        b.comment("HUD elements").push("hud");
        DISCOVERY_BANNERS = b.comment("Large banners for discovered regions, bosses, creatures and milestones.").define("discoveryBanners", true);
        SKILL_HUD = b.comment("Skill level bar that appears after gaining skill experience.").define("skillLevelBar", true);
        COIN_HUD = b.comment("Coin counter in the bottom right corner.").define("coinCounter", true);
        b.pop();

        b.comment("Combat visuals").push("combat");
        DAMAGE_NUMBERS = b.comment("Floating damage numbers.").define("damageNumbers", true);
        MOB_PLATES = b.comment("Enemy level and health above mobs (off = vanilla name tags).").define("enemyPlates", true);
        b.pop();

        b.comment("Internal values, no need to edit").push("internal");
        SKILL_KEY_MIGRATED = b.comment("Set after the skill tree key was moved once from the old default K to L.").define("skillKeyMigratedToL", false);
        b.pop();

        // The spec is built after every define; a define added below this line would not be part
        // of SPEC.
        SPEC = b.build();

        // These section strings are UI headings and are separate from the pushed key names. The
        // screen puts exactly "Interface" in its left column and starts a new heading whenever the
        // section changes, so entries of one section must stay next to each other.
        entries.add(new Entry("Interface", "Elden menus", "Buttons and sliders in every menu", ELDEN_WIDGETS, true));
        entries.add(new Entry("Interface", "Menu backdrop", "Warm dark background behind menus", ELDEN_BACKGROUND, true));
        entries.add(new Entry("Interface", "Containers", "Inventory, chests, furnaces, anvil...", ELDEN_CONTAINERS, true));
        entries.add(new Entry("Interface", "YOU DIED", "Elden style death screen", DEATH_SCREEN, true));
        entries.add(new Entry("Interface", "Item name", "Name above the hotbar when switching", ITEM_NAME, true));
        entries.add(new Entry("Interface", "Pause button", "Horyzen button in the pause menu", PAUSE_BUTTON, true));
        entries.add(new Entry("HUD", "Discoveries", "Region, boss and milestone banners", DISCOVERY_BANNERS, true));
        entries.add(new Entry("HUD", "Skill level bar", "Shows after gaining skill experience", SKILL_HUD, true));
        entries.add(new Entry("HUD", "Coin counter", "Bottom right corner", COIN_HUD, true));
        entries.add(new Entry("Combat", "Damage numbers", "Floating numbers on hits", DAMAGE_NUMBERS, true));
        entries.add(new Entry("Combat", "Enemy plates", "Level and health above mobs", MOB_PLATES, true));
        // The list is wrapped as unmodifiable, so callers cannot change the set of toggles at
        // runtime.
        ENTRIES = Collections.unmodifiableList(entries);
    }

    private HoryzenClientConfig() {}

    /**
     * Returns def instead of throwing when the value cannot be read. For example, get(COIN_HUD,
     * true) yields true if v.get() throws IllegalStateException.
     */
    public static boolean get(ForgeConfigSpec.BooleanValue v, boolean def) {
        try { return v.get(); } catch (IllegalStateException | NullPointerException ignored) { return def; }
    }

    /**
     * The value is saved right after it is set; any IllegalStateException or NullPointerException
     * is swallowed, so a failed toggle simply keeps its old value.
     */
    public static void set(ForgeConfigSpec.BooleanValue v, boolean value) {
        try { v.set(value); v.save(); } catch (IllegalStateException | NullPointerException ignored) {}
    }

    /**
     * Each default here repeats the default given to define above.
     */
    public static boolean eldenWidgets() { return get(ELDEN_WIDGETS, true); }
    public static boolean eldenBackground() { return get(ELDEN_BACKGROUND, true); }
    public static boolean eldenContainers() { return get(ELDEN_CONTAINERS, true); }
    public static boolean deathScreen() { return get(DEATH_SCREEN, true); }
    public static boolean itemName() { return get(ITEM_NAME, true); }
    public static boolean pauseButton() { return get(PAUSE_BUTTON, true); }
    public static boolean discoveryBanners() { return get(DISCOVERY_BANNERS, true); }
    public static boolean skillHud() { return get(SKILL_HUD, true); }
    public static boolean coinHud() { return get(COIN_HUD, true); }
    public static boolean damageNumbers() { return get(DAMAGE_NUMBERS, true); }
    public static boolean mobPlates() { return get(MOB_PLATES, true); }
}
