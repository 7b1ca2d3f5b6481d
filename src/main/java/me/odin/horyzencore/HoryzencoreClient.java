/*
 * During client setup, fills the static clientHandler fields of the mod's packet classes with
 * client-side callbacks. Arriving packets can then open screens, feed overlays, or copy synced
 * stats into the local player's capability. All assignments happen inside one enqueued task. A
 * packet that arrives before that task runs finds its handler still unset.
 */
package me.odin.horyzencore;

import me.odin.horyzencore.combat.DamageNumberRenderer;
import me.odin.horyzencore.combat.DamageNumberS2CPacket;
import me.odin.horyzencore.discovery.DiscoveryToastOverlay;
import me.odin.horyzencore.discovery.DiscoveryToastS2CPacket;
import me.odin.horyzencore.origin.CharacterChooseScreen;
import me.odin.horyzencore.progression.RespecScreen;
import me.odin.horyzencore.progression.RespecSystem;
import me.odin.horyzencore.quest.QuestPackets;
import me.odin.horyzencore.quest.QuestScreen;
import me.odin.horyzencore.skilltree.SkillTreeClient;
import me.odin.horyzencore.stats.HoryzenStatsSystem;
import me.odin.horyzencore.stats.StatsScreen;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = Horyzencore.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class HoryzencoreClient {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Client setup events can run off the main thread, so the handler fields are set from
        // queued main-thread work.
        event.enqueueWork(() -> {
            Horyzencore.OpenClassGuiS2CPacket.clientHandler = msg -> {
                Minecraft mc = Minecraft.m_91087_();
                // With no local player, such as at the title screen, the packet is dropped.
                if (mc.f_91074_ == null) return;
                HoryzenStatsSystem.PlayerStats stats = HoryzenStatsSystem.getStats(mc.f_91074_);
                // A reset packet forces the screen open. Otherwise it opens only while the local
                // stats show no chosen class.
                if (msg.reset || !stats.isClassChosen()) {
                    mc.m_91152_(new CharacterChooseScreen());
                }
            };

            DamageNumberS2CPacket.clientHandler = DamageNumberRenderer::accept;
            DiscoveryToastS2CPacket.clientHandler = DiscoveryToastOverlay::accept;
            QuestPackets.BoardS2C.clientHandler = QuestScreen::accept;
            RespecSystem.OpenRespecGuiS2CPacket.clientHandler =
                msg -> Minecraft.m_91087_().m_91152_(new RespecScreen(msg.base, msg.current));
            SkillTreeClient.init();

            // Unlike the other handlers, this one receives the network context and queues its own
            // work onto the main thread.
            HoryzenStatsSystem.SyncStatsS2CPacket.clientHandler = (msg, ctx) -> ctx.enqueueWork(() -> {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ == null) return;
                // When the capability is missing, no values are copied, but applyStats below still
                // runs on the unchanged local stats.
                mc.f_91074_.getCapability(HoryzenStatsSystem.PLAYER_STATS).ifPresent(s -> {
                    HoryzenStatsSystem.PlayerStats stats = (HoryzenStatsSystem.PlayerStats) s;
                    stats.setCoins(msg.coins);
                    stats.setKraft(msg.kraft);
                    stats.setStaerke(msg.staerke);
                    stats.setRuestung(msg.ruestung);
                    stats.setIntelligenz(msg.intelligenz);
                    stats.setDexterity(msg.dexterity);
                    stats.setAgility(msg.agility);
                    stats.setMind(msg.mind);
                    stats.setConstitution(msg.constitution);
                    stats.setClassChosen(msg.classChosen);
                    stats.setChosenClass(msg.chosenClass);
                });
                HoryzenStatsSystem.applyStats(mc.f_91074_);
                // The flag is only raised when a StatsScreen is the open screen, and StatsScreen
                // acts on it.
                if (mc.f_91080_ instanceof StatsScreen) {
                    StatsScreen.pendingClear = true;
                }
            });
        });
    }
}
