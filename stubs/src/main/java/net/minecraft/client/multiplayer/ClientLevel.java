// Stand-in for Minecraft's ClientLevel: the client's view of one dimension; entities, blocks and time come from the server level of that dimension.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.m_46472_(), true);
        this.serverLevel = serverLevel;
    }

    /** The server level this client level mirrors. */
    public ServerLevel serverLevel() { return serverLevel; }

    @Override
    public List<Entity> entityList() { return serverLevel.entityList(); }

    @Override
    public long m_46467_() { return serverLevel.m_46467_(); } // getGameTime

    @Override
    public BlockState m_8055_(BlockPos pos) { return serverLevel.m_8055_(pos); } // getBlockState
}
