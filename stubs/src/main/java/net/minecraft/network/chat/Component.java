// Stand-in for Minecraft's Component: chat text (contents + style + siblings); literal/translatable factories and the JSON Serializer.
package net.minecraft.network.chat;

import com.google.gson.*;
import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
    Style m_7383_(); // getStyle

    ComponentContents getContents();

    List<Component> getSiblings();

    @Override
    default void visit(Style parent, BiConsumer<Style, String> out) {
        Style style = m_7383_().applyTo(parent);
        getContents().visit(style, out);
        for (Component sibling : getSiblings()) sibling.visit(style, out);
    }

    @Override
    default String getString() { return FormattedText.super.getString(); }

    default MutableComponent m_6881_() { return new MutableComponent(getContents(), new ArrayList<>(getSiblings()), m_7383_()); } // copy

    /**
     * Always yields logical order; vanilla asks the current Language, which can reorder
     * right-to-left text.
     */
    default FormattedCharSequence m_7532_() { // getVisualOrderText
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit(Style.f_131099_, (style, text) -> parts.add(FormattedCharSequence.forward(text, style)));
        return FormattedCharSequence.composite(parts);
    }

    static MutableComponent m_237113_(String text) { return MutableComponent.create(new LiteralContents(text)); } // literal

    static MutableComponent m_237115_(String key) { return m_237110_(key); } // translatable

    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, args)); } // translatable(key, args)

    /**
     * Literal empty text here; vanilla uses the shared ComponentContents.EMPTY, so identity checks
     * against it differ.
     */
    static MutableComponent m_237119_() { return m_237113_(""); } // empty

    class Serializer {
        /**
         * Plain Gson escapes characters such as <, > and & as unicode escapes; vanilla's Gson
         * disables HTML escaping, so the JSON text differs though it parses the same.
         */
        private static final Gson GSON = new Gson();

        public static String m_130703_(Component component) { return GSON.toJson(toJsonTree(component)); } // toJson

        public static MutableComponent m_130701_(String json) { // fromJson
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonNull() ? null : fromJsonTree(e);
        }

        public static JsonElement toJsonTree(Component c) {
            JsonObject o = new JsonObject();
            c.m_7383_().toJson(o);
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component s : c.getSiblings()) extra.add(toJsonTree(s));
                o.add("extra", extra);
            }
            if (c.getContents() instanceof LiteralContents l) o.addProperty("text", l.text());
            else if (c.getContents() instanceof TranslatableContents t) {
                o.addProperty("translate", t.getKey());
                if (t.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : t.getArgs()) with.add(arg instanceof Component a ? toJsonTree(a) : new JsonPrimitive(String.valueOf(arg)));
                    o.add("with", with);
                }
            } else throw new IllegalArgumentException("Don't know how to serialize " + c.getContents() + " as a Component");
            return o;
        }

        public static MutableComponent fromJsonTree(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent result = null;
                for (JsonElement part : e.getAsJsonArray()) {
                    MutableComponent c = fromJsonTree(part);
                    if (result == null) result = c; else result.m_7220_(c);
                }
                if (result == null) throw new JsonParseException("Unexpected empty array of components");
                return result;
            }
            // Only text and translate objects are read; vanilla also accepts score, selector,
            // keybind and nbt components.
            if (!e.isJsonObject()) throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) c = m_237113_(o.get("text").getAsString());
            else if (o.has("translate")) {
                List<Object> args = new ArrayList<>();
                if (o.has("with")) for (JsonElement a : o.getAsJsonArray("with")) {
                    MutableComponent arg = fromJsonTree(a);
                    boolean plain = arg.getContents() instanceof LiteralContents && arg.m_7383_().isEmpty() && arg.getSiblings().isEmpty();
                    args.add(plain ? ((LiteralContents) arg.getContents()).text() : arg);
                }
                c = m_237110_(o.get("translate").getAsString(), args.toArray());
            } else throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            if (o.has("extra")) {
                JsonArray extra = o.getAsJsonArray("extra");
                if (extra.isEmpty()) throw new JsonParseException("Unexpected empty array of components");
                for (JsonElement s : extra) c.m_7220_(fromJsonTree(s));
            }
            return c.setStyle(Style.fromJson(o));
        }
    }
}
