// Stand-in for Forge's ClientPlayerNetworkEvent: the client player logging in, out, or being replaced (respawn).
package net.minecraftforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /**
     * The player is dropped, though Forge's event returns it through getPlayer.
     */
    protected ClientPlayerNetworkEvent(LocalPlayer player) { }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player) { super(player); }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(LocalPlayer player) { super(player); }
    }

    public static class Clone extends ClientPlayerNetworkEvent {
        public Clone(LocalPlayer newPlayer) { super(newPlayer); }
    }
}
