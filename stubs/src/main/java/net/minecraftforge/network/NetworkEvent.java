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

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The sending player for a message to the server, else null. */
        public ServerPlayer getSender() { return sender; }

        public void setPacketHandled(boolean handled) { } // in-process: nothing waits on it

        // On the server the work runs at once; on the client it waits for the client's next tick, as a packet
        // reaches the main thread only after the current frame. A failure is logged as the game's task queue does.
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            Runnable work = () -> {
                try {
                    runnable.run();
                    done.complete(null);
                } catch (RuntimeException e) {
                    LOGGER.error("Error executing task on {}", direction == NetworkDirection.PLAY_TO_SERVER ? "Server" : "Client", e);
                    done.completeExceptionally(e);
                }
            };
            if (direction == NetworkDirection.PLAY_TO_CLIENT) net.minecraft.client.Minecraft.m_91087_().m_6937_(work); // getInstance, tell
            else work.run();
            return done;
        }
    }
}
