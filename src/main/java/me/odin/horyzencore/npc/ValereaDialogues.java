/*
 * Picks this NPC's dialogue for a quest stage and returns the lines with the quest key and the
 * next stage. Here the path loops: "" leads to "intro", and "intro" leads back to "".
 */
package me.odin.horyzencore.npc;

import java.util.List;

public class ValereaDialogues {

    /**
     * Differs from RagonDialogues.QUEST_KEY, so this NPC's stage is tracked apart from Ragon's.
     */
    public static final String QUEST_KEY = "valerea_quest";

    /**
     * A null stage throws NullPointerException from the String switch.
     */
    public static DialogueSequence getForStage(String stage) {
        return switch (stage) {

            // Opening for a player with no stage yet. Its third line carries the extra string
            // "give_lobby_fish" after the text.
            case "" -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Valerea", "Welcome to the hub. The home of the Horyzen Tree... the power of all life"),
                            new DialogueLine("Valerea", "Bla bla bla more to come"),
                            new DialogueLine("Valerea", "Take this fish. Ancient power courses through its veins, bound to this very place"
                            + " It will always return you here, no matter how far you wander. But beware… should you lose it, the path back may be lost forever.",
                                    "give_lobby_fish"),
                            new DialogueLine("Valerea", "Also talk to Teleporto and you will get to the overworld, but be careful. Dangerous things are located there..."),

                            new DialogueLine("Valerea", "But before you go i have an task for you. ")

                    ), QUEST_KEY, "intro" // Next stage after starting the quest
            );

            // The next stage is "", so the call after this one replays the whole opening,
            // including the line tagged "give_lobby_fish".
            case "intro" -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Valerea", "Sorry, didn't think about more script...")
                    ), QUEST_KEY, ""
            );

            // Echoes the given stage as the next one, so any stage other than "" or "intro" stays
            // where it is and repeats these lines.
            default -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Valerea", "Bro... my script isn't infinitely long."),
                            new DialogueLine("Valerea", "Maybe come back after next update or smth.")
                    ), QUEST_KEY, stage
            );
        };
    }
}
