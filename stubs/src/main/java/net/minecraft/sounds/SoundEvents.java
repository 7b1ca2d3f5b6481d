// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod names, registered into the sound event registry.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundEvents {
    public static final SoundEvent f_11713_ = register("item.book.page_turn"); // BOOK_PAGE_TURN
    public static final SoundEvent f_11772_ = register("block.brewing_stand.brew"); // BREWING_STAND_BREW
    public static final SoundEvent f_11887_ = register("block.enchantment_table.use"); // ENCHANTMENT_TABLE_USE
    public static final SoundEvent f_11852_ = register("entity.enderman.teleport"); // ENDERMAN_TELEPORT
    public static final SoundEvent f_11871_ = register("entity.experience_orb.pickup"); // EXPERIENCE_ORB_PICKUP
    public static final SoundEvent f_11874_ = register("item.firecharge.use"); // FIRECHARGE_USE
    public static final SoundEvent f_11983_ = register("block.glass.break"); // GLASS_BREAK
    public static final SoundEvent f_12089_ = register("entity.lightning_bolt.impact"); // LIGHTNING_BOLT_IMPACT
    public static final SoundEvent f_144205_ = register("entity.player.hurt_freeze"); // PLAYER_HURT_FREEZE
    public static final SoundEvent f_12275_ = register("entity.player.levelup"); // PLAYER_LEVELUP
    public static final SoundEvent f_12389_ = register("block.slime_block.break"); // SLIME_BLOCK_BREAK
    public static final SoundEvent f_12470_ = register("entity.slime.squish_small"); // SLIME_SQUISH_SMALL
    public static final SoundEvent f_12513_ = register("item.totem.use"); // TOTEM_USE
    public static final SoundEvent f_12514_ = register("item.trident.hit"); // TRIDENT_HIT
    public static final Holder.Reference<SoundEvent> f_12490_ = registerForHolder("ui.button.click"); // UI_BUTTON_CLICK
    public static final SoundEvent f_12496_ = register("ui.toast.challenge_complete"); // UI_TOAST_CHALLENGE_COMPLETE
    public static final SoundEvent f_12507_ = register("entity.villager.no"); // VILLAGER_NO

    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation(name);
        SoundEvent sound = SoundEvent.createVariableRangeEvent(id);
        ForgeRegistries.SOUND_EVENTS.register(id, sound);
        return sound;
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String name) {
        SoundEvent sound = register(name);
        return ForgeRegistries.SOUND_EVENTS.getHolder(sound).orElseThrow();
    }
}
