package me.odin.horyzencore.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.util.PlayerData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

class FirstJoinTest {
    /** Job 32: first join: teleport to the void start, adventure mode, start commands (the guard skill on the first login only), inventory wiped once. */
    @Test
    void firstJoin() {
        // Dev's first join ran when the game started: both copies of the joined flag are set.
        ServerPlayer dev = TestGame.player();
        MinecraftServer server = TestGame.get().server;
        assertTrue(PlayerData.persisted(dev).m_128471_("horyzencore:first_join_done"));
        // The flag is set in the player's data and in the world's join record.
        assertTrue(FirstJoinHandler.WorldJoinData.get(server.m_129783_()).hasPlayerJoined(dev.m_20148_()));

        // A newcomer joins the same world.
        List<String> ran = TestGame.recordOtherModsCommands();
        // This is the UUID that offline logins use, so the rejoin below is the same player.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Newcomer".getBytes(StandardCharsets.UTF_8)), "Newcomer");
        // The checks below run with no tick in between, so the first-join work has already
        // happened by the time placeNewPlayer returns.
        ServerPlayer p = server.m_6846_().placeNewPlayer(profile);
        try {
            assertEquals(VoidStructurePlacer.HORYZEN_VOID, p.m_9236_().m_46472_());
            assertEquals(6.294, p.m_20185_(), 1e-9);
            assertEquals(72.0, p.m_20186_(), 1e-9);
            assertEquals(6.31, p.m_20189_(), 1e-9);
            assertEquals(GameType.ADVENTURE, p.f_8941_.m_9290_());
            assertTrue(ran.containsAll(List.of("epicfight mode Newcomer epicfight", "epicfight skill add Newcomer guard epicfight:guard",
                    "bdtools network create Newcomer 100000000 9999")), ran.toString());
            assertTrue(PlayerData.persisted(p).m_128471_("horyzencore:epicfight_guard_given"));

            // Whatever it carried in is wiped on the tenth tick, and only then.
            p.m_150109_().m_36054_(new ItemStack(Items.f_42589_));
            TestGame.run("tick 9");
            assertFalse(p.m_150109_().isEmpty());
            TestGame.run("tick 1");
            assertTrue(p.m_150109_().isEmpty());
            p.m_150109_().m_36054_(new ItemStack(Items.f_42589_));
            // Twenty more ticks leave a new item alone: the wipe runs only once.
            TestGame.run("tick 20");
            assertFalse(p.m_150109_().isEmpty());

            // The next login is no first join: no teleport, no network, no wipe.
            p.m_8999_(server.m_129783_(), 0.5, 64, 0.5, 0, 0);
            server.m_6846_().remove(p);
            // The list is cleared so it holds only the rejoin's commands.
            ran.clear();
            p = server.m_6846_().placeNewPlayer(profile);
            TestGame.run("tick 20");
            assertEquals(server.m_129783_(), p.m_9236_());
            assertFalse(p.m_150109_().isEmpty());
            // Only the mode command runs on every login; the skill and network commands run on the
            // first join only.
            assertEquals(List.of("epicfight mode Newcomer epicfight"), ran);
        } finally {
            // The newcomer is removed so later tests see only Dev.
            server.m_6846_().remove(p);
        }
    }

    /** The start answers /horyzencoins get and `screen` prints the open screen's drawing. */
    @Test
    void startAnswersCoinsAndScreen() {
        String coins = TestGame.run("/horyzencoins set Dev 77", "/horyzencoins get Dev");
        assertTrue(coins.contains("Dev has 77 coins."), coins);
        try {
            String screen = TestGame.run("type e", "screen");
            assertTrue(screen.contains("screen net.minecraft.client.gui.screens.inventory.InventoryScreen"), screen);
            // More than the header line means the screen's drawing was printed.
            assertTrue(screen.lines().count() > 1, screen);
        } finally {
            TestGame.run("close");
        }
    }
}
