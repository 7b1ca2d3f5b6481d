package me.odin.horyzencore.npc;

import java.util.List;

/**
 * A dialogue sequence with an associated quest key and the quest stage
 * that is set once the dialogue is completed.
 *
 * requirement: optional condition attached to this sequence; null when there is none.
 */
public record DialogueSequence(List<DialogueLine> lines, String questKey, String nextQuestStage, QuestRequirement requirement) {

    /**
     * Form with no requirement; hasRequirement is then false.
     */
    public DialogueSequence(List<DialogueLine> lines, String questKey, String nextQuestStage) {
        this(lines, questKey, nextQuestStage, null);
    }

    public boolean hasRequirement() {
        return requirement != null;
    }
}
