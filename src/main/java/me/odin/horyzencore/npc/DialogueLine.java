package me.odin.horyzencore.npc;

import java.util.List;

/**
 * Represents a single dialogue line with the speaker name and text,
 * optional actions sent when the line is advanced, and an optional continue label.
 */
public record DialogueLine(String speaker, String text, List<String> actions, String continueLabel) {

    /**
     * A line with no actions and no continue label.
     */
    public DialogueLine(String speaker, String text) {
        this(speaker, text, List.of(), "");
    }

    /**
     * A null or blank action becomes an empty list, so the screen sends nothing for this line.
     */
    public DialogueLine(String speaker, String text, String action) {
        this(speaker, text, action != null && !action.isBlank() ? List.of(action) : List.of(), "");
    }

    public DialogueLine(String speaker, String text, String action, String continueLabel) {
        this(speaker, text, action != null && !action.isBlank() ? List.of(action) : List.of(), continueLabel);
    }

    public DialogueLine(String speaker, String text, List<String> actions) {
        this(speaker, text, actions, "");
    }

    /**
     * Null-tolerant, because the canonical constructor accepts a null list.
     */
    public boolean hasActions() {
        return actions != null && !actions.isEmpty();
    }

    /**
     * A blank label counts as none; the screen then shows Continue or Close.
     */
    public boolean hasContinueLabel() {
        return continueLabel != null && !continueLabel.isBlank();
    }
}
