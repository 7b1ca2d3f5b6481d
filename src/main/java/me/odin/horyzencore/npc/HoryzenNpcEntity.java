/*
 * Defines a stationary, player-shaped NPC. Callers set its display name, texture path, optional
 * skin owner and optional dialogue id. All four are saved to and restored from NBT, and the skin
 * owner and dialogue id also live in synced entity data. On the server its tick keeps its motion
 * pinned and, when the level's m_46467_ counter is a multiple of 5, turns it toward the nearest
 * player within 8 blocks. A main-hand interaction either opens the lootbox shop menu, or looks up
 * a dialogue sequence for the player's quest stage and opens plain dialogue or a requirement check
 * through DialogueSessions.
 */
package me.odin.horyzencore.npc;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import me.odin.horyzencore.lootbox.HoryzenLootboxShop;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class HoryzenNpcEntity extends Mob {

    private static final String TAG_NPC_NAME = "NpcName";
    private static final String TAG_TEXTURE = "NpcTexture";
    private static final String TAG_SKIN_UUID = "SkinOwnerUUID";
    private static final String TAG_DIALOGUE_ID = "DialogueId";
    /**
     * Holds the player UUID whose skin the renderer fetches; when empty, the renderer falls back
     * to the texture path.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_SKIN_UUID =
            SynchedEntityData.m_135353_(HoryzenNpcEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Synced so the client's interaction sees the same dialogue id as the server. Empty means the
     * NPC is inert: interaction returns PASS and nothing is written to NBT for it.
     */
    private static final EntityDataAccessor<String> DATA_DIALOGUE_ID =
            SynchedEntityData.m_135353_(HoryzenNpcEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Used as the speaker name in dialogue and confirm screens, and copied into m_6593_ by
     * setNpcName.
     */
    private String npcName = "NPC";
    /**
     * The renderer resolves this in the horyzencore namespace, so the default becomes
     * horyzencore:textures/entity/npc/guardian.png; it is used only while no skin owner is set.
     */
    private String texturePath = "textures/entity/npc/guardian.png";

    public HoryzenNpcEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.m_21557_(true);
        this.m_21530_();
        this.m_20331_(true);
        this.m_20340_(true);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both synced entries must be defined here before any getter or setter touches them; the
        // defaults give a new NPC no skin owner and no dialogue.
        this.f_19804_.m_135372_(DATA_SKIN_UUID, Optional.empty());
        this.f_19804_.m_135372_(DATA_DIALOGUE_ID, "");
    }

    /**
     * Feeds EntityAttributeCreationEvent in NpcRegistry, with base values 20, 0 and 16 for the
     * three attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22277_, 16.0D);
    }

    @Override
    protected void m_8099_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only when the level's f_46443_ flag is false, the same condition
        // the interaction checks before its ServerPlayer-only code.
        if (this.m_9236_().f_46443_) return;

        // Motion is forced back to Vec3.f_82478_ on every pass; comparing first means the setter
        // runs only when the value actually differs.
        if (!this.m_20184_().equals(Vec3.f_82478_)) {
            this.m_20256_(Vec3.f_82478_);
        }

        // Facing is refreshed only on every fifth counter value, and only toward a player within 8
        // blocks that passes both the m_6084_ and the negated m_5833_ checks.
        if (this.m_9236_().m_46467_() % 5 == 0) {
            Player nearest = this.m_9236_().m_45930_(this, 8.0D);
            if (nearest != null && nearest.m_6084_() && !nearest.m_5833_()) {
                double dx = nearest.m_20185_() - this.m_20185_();
                double dz = nearest.m_20189_() - this.m_20189_();
                // atan2 gives the heading in degrees and subtracting 90 turns it into the yaw used
                // here: a player along +z (dx 0, dz 5) gives 90 − 90 = 0, and one along +x (dx 5,
                // dz 0) gives −90. The same value goes to all three rotation setters so they stay
                // in step.
                float targetYaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
                this.m_146922_(targetYaw);
                this.m_5616_(targetYaw);
                this.m_5618_(targetYaw);
            }
        }
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        String dialogueId = getDialogueId();
        if (dialogueId == null) return InteractionResult.PASS;

        // The id "dennis" bypasses the dialogue registry and quest stages: the server sends the
        // lootbox shop menu, and both sides return SUCCESS.
        if ("dennis".equals(dialogueId)) {
            if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer sp) {
                HoryzenLootboxShop.sendDennisMenu(sp);
            }
            return InteractionResult.SUCCESS;
        }

        if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {
            // The quest stage is read under dialogueId + "_quest", e.g. "guard_quest" for id
            // "guard", and a missing stage falls back to "default", so the registry is always
            // queried with a non-null stage.
            String questStage = PlayerQuestData.getQuestStage(player, dialogueId + "_quest");
            if (questStage == null) questStage = "default";

            DialogueSequence seq = DialogueRegistry.get(dialogueId, questStage, serverPlayer);
            // No sequence for this id and stage means the click is passed on rather than consumed.
            if (seq == null) return InteractionResult.PASS;

            // A gated sequence never shows its own lines here. An unmet requirement shows only the
            // reject message as one line, with an empty quest key and next stage, so no quest
            // progress is attached. A met one opens the confirm screen with dialogueId and
            // questStage, labelled "[ Confirm ]" for KILL_ENTITY and "[ Hand over ]" for every
            // other type.
            if (seq.hasRequirement()) {
                QuestRequirement req = seq.requirement();
                if (!RequirementChecker.isFulfilled(serverPlayer, req)) {
                    DialogueSessions.openDialogue(serverPlayer, this,
                            List.of(new DialogueLine(npcName, req.getRejectMessage())), "", "");
                } else {
                    String confirmText = (req.getType() == QuestRequirement.Type.KILL_ENTITY)
                            ? "[ Confirm ]" : "[ Hand over ]";
                    DialogueSessions.openRequirementConfirm(serverPlayer, this, npcName, req.getConfirmMessage(),
                                    dialogueId, questStage, confirmText);
                }
                return InteractionResult.m_19078_(false);
            }

            // Ungated sequences pass their own quest key and next stage along with their lines.
            DialogueSessions.openDialogue(serverPlayer, this, seq.lines(), seq.questKey(), seq.nextQuestStage());
        }

        // Reached on the server after plain dialogue opens, and on the client for every id except
        // "dennis", since the client skips the whole server block and never consults the registry.
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    @Override
    public boolean m_6673_(DamageSource source) { return true; }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) { return false; }

    @Override
    public MobType m_6336_() { return MobType.f_21640_; }

    @Override
    public boolean m_21525_() { return true; }

    public void setNpcName(String name) {
        this.npcName = name;
        // The literal component keeps the visible name in step with npcName; loading from NBT goes
        // through this setter so a restored NPC gets both.
        this.m_6593_(Component.m_237113_(name));
        this.m_20340_(true);
    }

    public String getNpcName() { return npcName; }

    public void setTexturePath(String path) {
        // Kept in a plain field rather than synced entity data, unlike the skin owner and dialogue
        // id.
        this.texturePath = path;
    }

    public String getTexturePath() { return texturePath; }

    public void setSkinOwnerUUID(UUID uuid) {
        // A null UUID is stored as an empty Optional, and the getter maps that back to null.
        this.f_19804_.m_135381_(DATA_SKIN_UUID, Optional.ofNullable(uuid));
    }

    public UUID getSkinOwnerUUID() {
        return this.f_19804_.m_135370_(DATA_SKIN_UUID).orElse(null);
    }

    public void setDialogueId(String id) {
        // null and "" are stored the same way and getDialogueId returns null for both, so callers
        // only need to test for null.
        this.f_19804_.m_135381_(DATA_DIALOGUE_ID, id == null ? "" : id);
    }

    public String getDialogueId() {
        String id = this.f_19804_.m_135370_(DATA_DIALOGUE_ID);
        return id.isEmpty() ? null : id;
    }

    /**
     * True when an NPC carrying the persistent boolean tag {@code key}, as the lobby NPCs are
     * tagged, stands within {@code range} blocks of the player in the player's level.
     */
    public static boolean isNearNpc(ServerPlayer player, String key, double range) {
        // The search box is the player's box grown by range. The exact test then compares m_20280_
        // with range squared, e.g. 25 for range 5, which drops NPCs in the box corners. Only NPCs
        // whose persistent data has key set to true are counted.
        return !player.m_9236_().m_6443_(HoryzenNpcEntity.class, player.m_20191_().m_82400_(range),
                npc -> npc.getPersistentData().m_128471_(key) && npc.m_20280_(player) <= range * range).isEmpty();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Name and texture are always written, but skin owner and dialogue id only when set, so an
        // absent tag on load means unset.
        tag.m_128359_(TAG_NPC_NAME, npcName);
        tag.m_128359_(TAG_TEXTURE, texturePath);
        UUID uuid = getSkinOwnerUUID();
        if (uuid != null) tag.m_128362_(TAG_SKIN_UUID, uuid);
        String dialogueId = getDialogueId();
        if (dialogueId != null) tag.m_128359_(TAG_DIALOGUE_ID, dialogueId);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Each tag is optional and a missing one leaves the current value. The name goes through
        // setNpcName to refresh the visible name, and the UUID and dialogue id go through their
        // setters so they reach synced data.
        if (tag.m_128441_(TAG_NPC_NAME)) setNpcName(tag.m_128461_(TAG_NPC_NAME));
        if (tag.m_128441_(TAG_TEXTURE)) texturePath = tag.m_128461_(TAG_TEXTURE);
        if (tag.m_128403_(TAG_SKIN_UUID)) setSkinOwnerUUID(tag.m_128342_(TAG_SKIN_UUID));
        if (tag.m_128441_(TAG_DIALOGUE_ID)) setDialogueId(tag.m_128461_(TAG_DIALOGUE_ID));
    }
}
