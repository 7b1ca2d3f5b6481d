/*
 * Maps each stage of the "valerea_quest" progression to Valerea's lines, the stage that follows,
 * and, for four stages, a kill requirement built with QuestRequirement.killEntity. The chain runs
 * from the empty stage to "nature_crystal", "nature_crystal_turnin", "leonidas_wait",
 * "brad_turnin", "wraithon_wait" and finally "complete", which maps to itself. Any unknown stage,
 * including "done", is sent to "leonidas_wait" rather than passed through, so an unexpected stage
 * lands in the middle of the chain. Some lines pass one extra string, or a List of them, after the
 * text.
 */
package me.odin.horyzencore.npc.dialogues;

import java.util.List;

import me.odin.horyzencore.npc.DialogueLine;
import me.odin.horyzencore.npc.DialogueSequence;
import me.odin.horyzencore.npc.QuestRequirement;

public class ValereaDialogues {

    public static final String QUEST_KEY = "valerea_quest";

    /**
     * stage must not be null, because switching on a null String throws NullPointerException.
     * Matching is exact, so only the seven listed strings pick their own case.
     */
    public static DialogueSequence getForStage(String stage) {
        return switch (stage) {
            // The opening stage uses the three-argument constructor, so it carries no
            // QuestRequirement. Its third line passes "give_lobby_fish", and the sequence sends
            // the stage on to "nature_crystal".
            case "" -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Valerea", "Welcome to the hub. The home of the Horyzen Tree... the power of all life"),
                            new DialogueLine("Valerea", "This is where your story will begin... the path ahead has a lot of twists and not every choice will feel like one. Every step you take will carve something into the world... and into you"),
                            new DialogueLine("Valerea", "Take this fish. Ancient power courses through its veins, bound to this very place. It will always return you here, no matter how far you wander. But beware… in case you lose it, the path back may be lost forever.", "give_lobby_fish"),
                            new DialogueLine("Valerea", "Don't forget to activate the Waystone, it'll always bring you back in case you lose the fish."),
                            new DialogueLine("Valerea", "Also talk to §lTeleporto§r and you will get to the overworld, but be careful. Dangerous things are located there..."),
                            new DialogueLine("Valerea", "Next time i see you i'll tell you more about this mythical place.")
                    ),
                    QUEST_KEY, "nature_crystal"
            );

            // Still no requirement. "give_eye_of_moss" rides on the fourth line rather than on the
            // last, and the next stage is the turn-in.
            case "nature_crystal" -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Valerea", "Welcome back."),
                            new DialogueLine("Valerea", "Let me tell you some more about this place... There is a force which split up in 8 elemental crystals. Please help me retrieve them before my foolish brother lays his hands on them."),
                            new DialogueLine("Valerea", "These mighty crystals hold the power to exterminate the world as we know it."),
                            new DialogueLine("Valerea", "To find the first crystal i need you to find the Mossy Temple.", "give_eye_of_moss"),
                            new DialogueLine("Valerea", "Take this. It will guide you there.")
                    ),
                    QUEST_KEY, "nature_crystal_turnin"
            );

            // The first line passes its two action strings as a List instead of a single string.
            // The requirement asks for 1 kill of "overgrown_colossus" under "legendary_monsters",
            // with a refusal text and a success text as its last two arguments. The next stage is
            // "leonidas_wait".
            case "nature_crystal_turnin" -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Valerea", "Take this as your Reward.", List.of("give_sandstone", "give_enderpearl_hint")),
                            new DialogueLine("Valerea", "From now on check the book Ragon gave you... It'll guide you."),
                            new DialogueLine("Valerea", "Come back when you are ready to fight my brother...")
                    ),
                    QUEST_KEY, "leonidas_wait",
                    QuestRequirement.killEntity(
                            "legendary_monsters",
                            "overgrown_colossus",
                            1,
                            "You need to defeat the Overgrown Colossus.",
                            "You defeated the Overgrown Colossus. Well done."
                    )
            );

            // The next stage is "brad_turnin", behind a single kill of "leonidas" under
            // "epicfight_leonidas". The refusal text is just "...", while the success text is full
            // prose. The default case also routes every unknown stage to this stage.
            case "leonidas_wait" -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Valerea", "My brother unfortunately got the Blood Horyzen Crystal, which is also the most powerful one."),
                            new DialogueLine("Valerea", "Please for the sake of everyone defeat him and obtain the Blood Crystal.")            ),
                    QUEST_KEY, "brad_turnin",
                    QuestRequirement.killEntity(
                            "epicfight_leonidas",
                            "leonidas",
                            1,
                            "...",
                            "You defeated Leonidas, one of the best in this World but... he's nothing compared to... my brother."
                    )
            );

            // Requires 1 kill of "scarlet_hunter" under "nightfall_invade" and leads to
            // "wraithon_wait". Both messages are full sentences, unlike the "..." refusals in the
            // neighbouring stages.
            case "brad_turnin" -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Valerea", "The crystals were never meant to guide or protect. They are seals, ancient bindings forged to imprison a soul… or something far beyond it."),
                            new DialogueLine("Valerea", "My brother... He tried to free it... free him. And I could not let it happen. He did not know what he already became..."),
                            new DialogueLine("Valerea", "Something even the darkest Demons would fear."),
                            new DialogueLine("Valerea", "If what lies within is released... then hope will not fade slowly. It will end. Completely. Without mercy. Without return."),
                            new DialogueLine("Valerea", "All eight crystals were never a path to power. They were a chain."),
                            new DialogueLine("Valerea", "And now... the last link is in your hands."),
                            new DialogueLine("Valerea", "But... you still need to defeat the thing my father has become...")
                            ),
                    QUEST_KEY, "wraithon_wait",
                    QuestRequirement.killEntity(
                            "nightfall_invade",
                            "scarlet_hunter",
                            1,
                            "Please defeat my brother and obtain the Blood Crystal...",
                            "You did it... You defeated my brother and obtained every crystal... Now i can tell you the truth..."
                    )
            );

            // Namespace and path are both "wraithon", and both messages are "...", so neither
            // outcome shows custom text. This is the last stage with a requirement, and it leads
            // to "complete".
            case "wraithon_wait" -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Valerea", "The wind has fallen silent... as if the world itself holds its breath."),
                            new DialogueLine("Valerea", "You have done it. Wraithon... my father... is no more. Not as the monster he became, but as the man he once was. A guardian. A king. A broken soul."),
                            new DialogueLine("Valerea", "I can feel it... The darkness that consumed him is gone. For the first time in so long... there is light again."),
                            new DialogueLine("Valerea", "Brad... my brother... His fury was only an echo of what we lost. And yet... you freed his soul too."),
                            new DialogueLine("Valerea", "The Horyzen Tree... look. Its roots breathe once more. Its light reaches deep into the earth... mending what was shattered. You did not just end a war. You gave a world back its future."),
                            new DialogueLine("Valerea", "But understand this... Peace is not an end. It is a beginning that demands courage."),
                            new DialogueLine("Valerea", "The shadows may fade... but they are never truly gone. And when they return… this world will remember. You. The one who stood unbroken, when all others fell to darkness."),
                            new DialogueLine("Valerea", "I will remain... I will watch over what we have restored."),
                            new DialogueLine("Valerea", "And you... your path does not end here. It leads beyond... into realms even I cannot see. Farewell... Bearer of the last light.")
                    ),
                    QUEST_KEY, "complete",
                    QuestRequirement.killEntity(
                            "wraithon",
                            "wraithon",
                            1,
                            "...",
                            "..."
                    )
            );

            // The terminal stage names "complete" as its own next stage and has no requirement.
            // Calling again with the returned stage therefore picks this same case with its single
            // line.
            case "complete" -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Valerea", "I will remain... watching over what we have restored.")
                    ),
                    QUEST_KEY, "complete"
            );

            // Example: a mistyped "nature_crystl", or "done" from another quest, returns the
            // one-line prompt with "leonidas_wait" as the next stage. This differs from the Ragon
            // and Necron defaults, which pass the stage through unchanged.
            default -> new DialogueSequence(
                    List.of(
                            new DialogueLine("Valerea", "Defeat Leonidas...")
                    ),
                    QUEST_KEY, "leonidas_wait"
            );
        };
    }
}
