/*
 * Reads a client-side JSON resource into chapters, each a list of pages made of typed elements.
 * The root "chapters" array holds objects with a "pages" array, and each page is an array of
 * element objects that parse maps to an Element by the first known key it finds. A missing file,
 * any parse exception, or zero chapters yields a single error chapter instead, so load never
 * returns an empty list.
 */
package me.odin.horyzencore.book;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.odin.horyzencore.Horyzencore;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class BookContent {

    public static final ResourceLocation LOCATION =
            new ResourceLocation("horyzencore", "book/horyzen_book.json");

    /**
     * parse picks the type from which key an element object carries, not from a type field.
     */
    public enum Type {
        HEADING, TEXT, ILLUSTRATION, IMAGE, ITEMS, SPACER
    }

    /**
     * Fields a type doesn't use hold empty strings, a null image, zeros or empty lists; SPACER
     * keeps its size in height.
     */
    public record Element(
            Type type,
            String text,
            String id,
            ResourceLocation image,
            int width,
            int height,
            List<String> items,
            List<String> labels) {}

    public record Chapter(String id, String title, String icon, List<List<Element>> pages) {}

    private BookContent() {}

    public static List<Chapter> load() {
        List<Chapter> chapters = new ArrayList<>();
        // Any exception, including a missing "chapters" or "pages" array or a non-object element,
        // lands in the catch. The whole book is then dropped for the fallback, even if part of it
        // had been parsed.
        try {
            Optional<Resource> resource =
                    Minecraft.m_91087_().m_91098_().m_213713_(LOCATION);
            if (resource.isEmpty()) {
                return fallback("The book file " + LOCATION + " is missing.");
            }
            // try-with-resources closes the reader even when parsing throws.
            try (Reader reader = resource.get().m_215508_()) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                for (JsonElement ce : root.getAsJsonArray("chapters")) {
                    JsonObject c = ce.getAsJsonObject();
                    List<List<Element>> pages = new ArrayList<>();
                    for (JsonElement pe : c.getAsJsonArray("pages")) {
                        List<Element> page = new ArrayList<>();
                        for (JsonElement ee : pe.getAsJsonArray()) {
                            page.add(parse(ee.getAsJsonObject()));
                        }
                        pages.add(page);
                    }
                    // Missing id, title or icon get fixed defaults; a chapter with no pages is
                    // still kept.
                    chapters.add(new Chapter(
                            str(c, "id", "chapter"),
                            str(c, "title", "Chapter"),
                            str(c, "icon", "minecraft:book"),
                            pages));
                }
            }
        } catch (Exception e) {
            Horyzencore.LOGGER.error("Could not read {}", LOCATION, e);
            return fallback("The book could not be read: " + e.getMessage());
        }
        // A file with an empty chapters array also falls back, with its own message.
        return chapters.isEmpty() ? fallback("The book is empty.") : chapters;
    }

    /**
     * Keys are checked in a fixed order, so an object with both "heading" and "text" becomes
     * HEADING. An object with none of the keys becomes an empty TEXT element rather than an error.
     */
    private static Element parse(JsonObject o) {
        if (o.has("heading")) return simple(Type.HEADING, o.get("heading").getAsString());
        if (o.has("text")) return simple(Type.TEXT, o.get("text").getAsString());
        if (o.has("illustration"))
            return new Element(
                    Type.ILLUSTRATION,
                    "",
                    o.get("illustration").getAsString(),
                    null,
                    0,
                    0,
                    List.of(),
                    List.of());
        if (o.has("image")) {
            // The caption goes into text, and the size defaults to 160 by 90 when width or height
            // is absent.
            ResourceLocation rl =
                    ResourceLocation.m_135820_(o.get("image").getAsString());
            return new Element(
                    Type.IMAGE,
                    str(o, "caption", ""),
                    "",
                    rl,
                    o.has("width") ? o.get("width").getAsInt() : 160,
                    o.has("height") ? o.get("height").getAsInt() : 90,
                    List.of(),
                    List.of());
        }
        // Labels are optional and are not checked against the number of items.
        if (o.has("items"))
            return new Element(
                    Type.ITEMS,
                    "",
                    "",
                    null,
                    0,
                    0,
                    strings(o.getAsJsonArray("items")),
                    o.has("labels") ? strings(o.getAsJsonArray("labels")) : List.of());
        // The spacer value is stored as height, with width left at 0.
        if (o.has("spacer"))
            return new Element(
                    Type.SPACER, "", "", null, 0, o.get("spacer").getAsInt(), List.of(), List.of());
        return simple(Type.TEXT, "");
    }

    private static Element simple(Type type, String text) {
        return new Element(type, text, "", null, 0, 0, List.of(), List.of());
    }

    /**
     * Each entry goes through getAsString, so an object or array entry throws and ends in load's
     * catch.
     */
    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsString());
        return out;
    }

    /**
     * Only an absent key uses the default; a present key is read with getAsString.
     */
    private static String str(JsonObject o, String key, String def) {
        return o.has(key) ? o.get(key).getAsString() : def;
    }

    /**
     * The error chapter has one page holding a single TEXT element with the message.
     */
    private static List<Chapter> fallback(String message) {
        return List.of(new Chapter(
                "error",
                "Horyzen",
                "minecraft:book",
                List.of(List.of(simple(Type.TEXT, message)))));
    }
}
