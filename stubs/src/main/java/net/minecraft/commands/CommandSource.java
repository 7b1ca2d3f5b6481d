// Stand-in for Minecraft's CommandSource: where command output goes.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void m_213846_(Component message); // sendSystemMessage
    /**
     * Vanilla declares these abstract, with no default.
     */
    default boolean m_6999_() { return true; } // acceptsSuccess
    default boolean m_7028_() { return true; } // acceptsFailure
}
