/*
 * Chooses Necron's dialogue for a stage stored under "necron_quest". Until the caller reports the
 * boss kill, every stage gets a single "..." line. After the kill, the empty stage gets the full
 * briefing paired with "done", and any other stage falls back to the single "..." line.
 */
package me.odin.horyzencore.npc.dialogues;

import java.util.List;

import me.odin.horyzencore.npc.DialogueLine;
import me.odin.horyzencore.npc.DialogueSequence;

public class NecronDialogues {

    public static final String QUEST_KEY = "necron_quest";
    public static final String PLAYER_KILL_FLAG = "killed_enraged_dead_king";

    /**
     * hasKilledBoss is tested before stage, so the briefing is reachable only when it is true. A
     * null stage throws NullPointerException only after the kill, because switching on a null
     * String throws and the early return skips the switch.
     */
    public static DialogueSequence getForStage(String stage, boolean hasKilledBoss) {

        // If the boss hasn't been killed yet, everything is just dots
        if (!hasKilledBoss) {
            return new DialogueSequence(
                    List.of(
                            new DialogueLine("Necron", "...")
                    ),
                    QUEST_KEY, stage
            );
        }

        return switch (stage) {
            // This is the only case whose third argument differs from the incoming stage, moving
            // it from the empty string to "done".
            case "" -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Necron", "Greetings Wanderer..."),
                            new DialogueLine("Necron", "If heard about your latest adventure. It seems, there still is a slight chance of peace in this world."),
                            new DialogueLine("Necron", "Unfortunately its not over yet... I need your help, one last time."),
                            new DialogueLine("Necron", "You defeated Moron, the Dead King, but I can still feel a presence..."),
                            new DialogueLine("Necron", "His presence. Its weak, but still somewhere out there."),
                            new DialogueLine("Necron", "I want you to find out whats going on. The last thing I can remember about was something like a Church. It looked like its somewhere out there in a Plains looking Forest."),
                            new DialogueLine("Necron",   "Please, we rely on you. Its worth the effort. The reward will pay off... Best regards.")
                    ),

                    QUEST_KEY, "done"
            );

            // Catches "done" and every unknown stage, passing the incoming stage through unchanged
            // as the third argument together with the lone "..." line.
            default -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Necron", "...")
                    ),
                    QUEST_KEY, stage
            );
        };
    }
}
