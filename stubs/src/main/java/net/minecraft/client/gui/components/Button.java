// Stand-in for Minecraft's Button: a button running its OnPress; built with Button.builder.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractButton {
    public static final CreateNarration f_252438_ = Supplier::get; // DEFAULT_NARRATION
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration) {
        super(x, y, width, height, message);
        // The narration argument is dropped; Minecraft keeps it for narration.
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); } // builder

    @Override
    public void m_5691_() { onPress.m_93750_(this); } // onPress

    public interface OnPress {
        void m_93750_(Button button); // onPress
    }

    public interface CreateNarration {
        MutableComponent m_253695_(Supplier<MutableComponent> defaultNarration); // createNarrationMessage
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) { // bounds
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() { return new Button(x, y, width, height, message, onPress, f_252438_); } // build
    }
}
