/*
 * Maps a stage of the "ragon_quest" progression to Ragon's lines and the stage that follows. The
 * empty stage leads to "intro", "intro" leads to "done", and anything else gets two fallback lines
 * with the stage passed back unchanged. Two opening lines pass extra strings to DialogueLine after
 * the text, one of them with two extras ("open_class_select" and "Choose Class").
 */
package me.odin.horyzencore.npc.dialogues;

import java.util.List;

import me.odin.horyzencore.npc.DialogueLine;
import me.odin.horyzencore.npc.DialogueSequence;

public class RagonDialogues {

    public static final String QUEST_KEY = "ragon_quest";

    /**
     * stage must not be null, since a switch on a null String throws NullPointerException.
     * Matching is exact and case-sensitive, so "Intro" or " intro" lands in the default case.
     */
    public static DialogueSequence getForStage(String stage) {
        return switch (stage) {
            case "" -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Ragon, the Great", "Ah... so you've finally arrived."),
                            new DialogueLine("Ragon, the Great", "You seem a little lost. Don't worry... that is how most journeys begin."),
                            new DialogueLine("Ragon, the Great", "This land won't explain itself to you. So let me at least give you something to start with.", "give_quest_book"),
                            new DialogueLine("Ragon, the Great", "Take this book. Keep it close."),
                            new DialogueLine("Ragon, the Great", "Whenever you're unsure where to go, open it. It will help you find your way."),
                            new DialogueLine("Ragon, the Great", "And before you go any further… you need to decide who you want to be, but... §cbe careful your choice will affect your gameplay.", "open_class_select", "Choose Class")
                    ),
                    QUEST_KEY, "intro"
            );
            case "intro" -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Ragon, the Great", "Your first task is to find an key. It's hidden somewhere nearby."),
                            new DialogueLine("Ragon, the Great", "Find it and bring it to the skeleton statue down there.")
                    ),
                    QUEST_KEY, "done"
            );
            // Reached for "done" and for any unrecognised stage. Unlike the two cases above, the
            // third argument here equals the input stage.
            default -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Ragon, the Great", "Bro... my script isn't infinitely long."),
                            new DialogueLine("Ragon, the Great", "Maybe come back after next update or smth.")
                    ),
                    QUEST_KEY, stage
            );
        };
    }
}
