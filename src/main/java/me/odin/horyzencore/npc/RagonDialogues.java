/*
 * Maps a quest stage string to the NPC's scripted lines. Each result bundles those lines with the
 * quest key and the stage to move to next, so successive calls walk from "" to "intro" to "done".
 */
package me.odin.horyzencore.npc;

import java.util.List;

public class RagonDialogues {

    /**
     * Every sequence below uses this key, so all stages of this NPC are tracked under one quest.
     */
    public static final String QUEST_KEY = "ragon_quest";

    /**
     * Builds a new sequence on each call. A null stage throws NullPointerException, because a
     * String switch cannot match null.
     */
    public static DialogueSequence getForStage(String stage) {
        return switch (stage) {

            // The empty stage is the start, before the quest has begun. Two lines here carry extra
            // strings after their text: "give_quest_book", and "open_class_select" with "Choose
            // Class".
            case "" -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Ragon, the Great", "Ah... so you've finally arrived."),
                            new DialogueLine("Ragon, the Great", "You seem a little lost. Don't worry... that is how most journeys begin."),
                            new DialogueLine("Ragon, the Great", "This land won't explain itself to you. So let me at least give you something to start with.",
                                    "give_quest_book"),
                            new DialogueLine("Ragon, the Great", "Take this book. Keep it close."),
                            new DialogueLine("Ragon, the Great", "Whenever you're unsure where to go, open it. It will help you find your way."),
                            new DialogueLine("Ragon, the Great", "And before you go any further… you need to decide who you want to be, but... §cbe careful your choice will affect your gameplay.",
                                    "open_class_select", "Choose Class")

                    ), QUEST_KEY, "intro" // Next stage after starting the quest
            );

            // This leads to "done", which has no case of its own, so the next call with that stage
            // falls into the default branch.
            case "intro" -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Ragon, the Great", "Your first task is to find an key. It's hidden somewhere nearby."),
                            new DialogueLine("Ragon, the Great", "Find it and bring it to the skeleton statue down there.")
                    ), QUEST_KEY, "done"
            );

            // Hands the incoming stage back as the next stage, so progress stays put. For example,
            // "done" maps to "done", and these two lines repeat on every later visit.
            default -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Ragon, the Great", "Bro... my script isn't infinitely long."),
                            new DialogueLine("Ragon, the Great", "Maybe come back after next update or smth.")
                    ), QUEST_KEY, stage
            );
        };
    }
}
