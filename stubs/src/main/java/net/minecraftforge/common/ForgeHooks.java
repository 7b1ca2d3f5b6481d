// Stand-in for Forge's ForgeHooks: where entity events are fired, plus the host's entry points for player actions.
package net.minecraftforge.common;

import java.util.Collection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;

public class ForgeHooks {
    private ForgeHooks() { }

    // ---- fired by the entities (LivingEntity, Mob, Player, ServerPlayer) ----
    public static boolean onLivingAttack(LivingEntity entity, DamageSource src, float amount) { // false = attack cancelled
        return !MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(entity, src, amount));
    }

    public static float onLivingHurt(LivingEntity entity, DamageSource src, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(entity, src, amount);
        return MinecraftForge.EVENT_BUS.post(event) ? 0 : event.getAmount();
    }

    public static float onLivingDamage(LivingEntity entity, DamageSource src, float amount) {
        LivingDamageEvent event = new LivingDamageEvent(entity, src, amount);
        return MinecraftForge.EVENT_BUS.post(event) ? 0 : event.getAmount();
    }

    public static boolean onLivingDeath(LivingEntity entity, DamageSource src) { // true = death cancelled
        return MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity, src));
    }

    public static boolean onLivingDrops(LivingEntity entity, DamageSource source, Collection<ItemEntity> drops, int lootingLevel, boolean recentlyHit) {
        return MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(entity, source, drops, lootingLevel, recentlyHit));
    }

    public static int getExperienceDrop(LivingEntity entity, Player attackingPlayer, int originalExperience) {
        LivingExperienceDropEvent event = new LivingExperienceDropEvent(entity, attackingPlayer, originalExperience);
        return MinecraftForge.EVENT_BUS.post(event) ? 0 : event.getDroppedExperience();
    }

    public static LivingChangeTargetEvent onLivingChangeTarget(LivingEntity entity, LivingEntity originalTarget, LivingChangeTargetEvent.ILivingTargetType targetType) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(entity, originalTarget, targetType);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    public static float[] onLivingFall(LivingEntity entity, float distance, float damageMultiplier) { // null = fall damage cancelled
        LivingFallEvent event = new LivingFallEvent(entity, distance, damageMultiplier);
        return MinecraftForge.EVENT_BUS.post(event) ? null : new float[]{event.getDistance(), event.getDamageMultiplier()};
    }

    public static CriticalHitEvent getCriticalHit(Player player, Entity target, boolean vanillaCritical, float damageModifier) { // null = not critical
        CriticalHitEvent hitResult = new CriticalHitEvent(player, target, damageModifier, vanillaCritical);
        MinecraftForge.EVENT_BUS.post(hitResult);
        if (hitResult.getResult() == Event.Result.ALLOW || vanillaCritical && hitResult.getResult() == Event.Result.DEFAULT) return hitResult;
        return null;
    }

    public static boolean onTravelToDimension(Entity entity, ResourceKey<Level> dimension) { // false = travel cancelled
        return !MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(entity, dimension));
    }

    // ---- host entry points ----

    /** Host (spawner, /summon): fires MobSpawnEvent.FinalizeSpawn; false when a listener cancelled the spawn (the mob must not be added). */
    public static boolean onFinalizeSpawn(Mob mob, ServerLevel level, MobSpawnType spawnType) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), spawnType);
        // Forge's hook also runs Mob.finalizeSpawn unless the event is cancelled; this one only
        // reports whether the spawn was cancelled.
        MinecraftForge.EVENT_BUS.post(event);
        return !event.isSpawnCancelled();
    }

    /** Host (levels): the player starts seeing the entity (the stand-in: they are in the same level). */
    public static void onStartEntityTracking(Entity entity, Player player) {
        if (entity != player) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
    }

    /** Host: the player right-clicks an entity, main hand then off hand, as the client does: EntityInteract, then Entity.interact (Mob.mobInteract). */
    public static InteractionResult interactEntity(Player player, Entity target) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.m_5833_()) return InteractionResult.PASS;
            PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, target);
            // Unlike vanilla Player.interactOn, a pass from Entity.interact does not fall back to
            // the held item's interactLivingEntity.
            InteractionResult result = MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : target.m_6096_(player, hand);
            if (result.consumesAction()) return result;
        }
        return InteractionResult.PASS;
    }

    /** Host: the player right-clicks with the item in that hand: RightClickItem, then Item.use; the hand gets the resulting stack. */
    public static InteractionResult useItem(Player player, InteractionHand hand) {
        if (player instanceof net.minecraft.server.level.ServerPlayer sp && sp.f_8941_.m_9290_() == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        // Vanilla's ServerPlayerGameMode.useItem also returns PASS while the item is on cooldown,
        // and puts back a creative player's count and damage after use; neither happens here.
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        int count = stack.m_41613_();
        InteractionResultHolder<ItemStack> holder = stack.m_41720_().m_7203_(player.m_9236_(), player, hand);
        ItemStack result = holder.getObject();
        if (result == stack && result.m_41613_() == count) return holder.getResult();
        if (holder.getResult() == InteractionResult.FAIL) return holder.getResult();
        player.m_21008_(hand, result.m_41619_() ? ItemStack.f_41583_ : result);
        return holder.getResult();
    }

    /** Host: the player right-clicks a block: RightClickBlock (a cancelled event answers with its cancellation result), then the block's use: a block with a menu (the anvil) opens it on the server. */
    public static InteractionResult useItemOn(Player player, InteractionHand hand, BlockPos pos, Direction face) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, face);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        // Vanilla calls the block's use here, skipping it when a sneaking player holds an item,
        // and then falls back to the item's useOn. This stub only opens the menu from
        // getMenuProvider, which vanilla does directly only for spectators, and it ignores the
        // event's useBlock and useItem results.
        net.minecraft.world.MenuProvider menu = player.m_9236_().m_5776_() ? null : player.m_9236_().m_8055_(pos).m_60750_(player.m_9236_(), pos);
        if (menu == null || !(player instanceof net.minecraft.server.level.ServerPlayer sp)) return InteractionResult.PASS;
        sp.m_5893_(menu); // openMenu
        return InteractionResult.CONSUME;
    }
}
