/*
 * Player-shaped model for the NPC; the renderer chooses the slim-arm flag.
 */
package me.odin.horyzencore.npc;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

public class HoryzenNpcModel extends PlayerModel<HoryzenNpcEntity> {
    public HoryzenNpcModel(ModelPart root, boolean slim) {
        super(root, slim);
    }
}
