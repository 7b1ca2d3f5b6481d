// Stand-in for Forge's NetworkEvent: holds the Context a SimpleChannel message handler receives.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;
import org.slf4j.Logger;
import com.mojang.logging.LogUtils;

public class NetworkEvent extends Event {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The sending player for a message to the server, else null. */
        public ServerPlayer getSender() { return sender; }

        public void setPacketHandled(boolean handled) { packetHandled = handled; }

        // Already on the receiving side's main thread: the work runs at once; a failure is logged as the game's task queue does.
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            try {
                runnable.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task on {}", direction == NetworkDirection.PLAY_TO_SERVER ? "Server" : "Client", e);
                return CompletableFuture.failedFuture(e);
            }
        }
    }
}
