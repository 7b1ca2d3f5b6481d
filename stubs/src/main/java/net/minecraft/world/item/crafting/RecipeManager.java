// Stand-in for Minecraft's RecipeManager: the shaped crafting and smelting recipes of every data/<ns>/recipes/*.json on the classpath, matched against a crafting grid or a furnace input.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class RecipeManager {
    /** One recipe: its type, pattern size, the ids each cell takes (row by row; none for a blank cell), result and cook time. */
    public record Recipe(String type, int width, int height, List<Set<ResourceLocation>> cells, ItemStack result, int cookingTime) {}

    private static List<Recipe> recipes;

    private static synchronized List<Recipe> recipes() {
        if (recipes != null) return recipes;
        recipes = new ArrayList<>();
        for (String file : MinecraftServer.dataFiles()) {
            String[] parts = file.split("/");
            // Only files directly under recipes are read; vanilla also loads recipes from its
            // subfolders.
            if (parts.length != 3 || !parts[1].equals("recipes") || !parts[2].endsWith(".json")) continue;
            try (var in = RecipeManager.class.getClassLoader().getResourceAsStream("data/" + file)) {
                Recipe recipe = read(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                if (recipe != null) recipes.add(recipe);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return recipes;
    }

    private static Recipe read(JsonObject json) {
        String type = json.get("type").getAsString();
        if (type.equals("minecraft:smelting")) {
            int time = json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200;
            return new Recipe(type, 1, 1, List.of(ingredient(json.get("ingredient"))), result(json.get("result")), time);
        }
        // Every other type, shapeless included, is dropped here, while vanilla loads them all.
        if (!type.equals("minecraft:crafting_shaped")) return null;
        List<Set<ResourceLocation>> cells = new ArrayList<>();
        JsonObject key = json.getAsJsonObject("key");
        int height = json.getAsJsonArray("pattern").size(), width = 0;
        // Blank rows and columns at the pattern's edges are kept and must land on empty cells;
        // vanilla trims them first.
        for (JsonElement row : json.getAsJsonArray("pattern")) {
            width = row.getAsString().length();
            for (char c : row.getAsString().toCharArray()) cells.add(c == ' ' ? Set.of() : ingredient(key.get(String.valueOf(c))));
        }
        return new Recipe(type, width, height, cells, result(json.get("result")), 0);
    }

    /** An ingredient: {"item": id}, {"tag": id} or a list of those. */
    private static Set<ResourceLocation> ingredient(JsonElement json) {
        Set<ResourceLocation> ids = new HashSet<>();
        if (json.isJsonArray()) json.getAsJsonArray().forEach(e -> ids.addAll(ingredient(e)));
        else if (json.getAsJsonObject().has("tag")) ids.addAll(TagLoader.members("items", new ResourceLocation(json.getAsJsonObject().get("tag").getAsString())));
        else ids.add(new ResourceLocation(json.getAsJsonObject().get("item").getAsString()));
        return ids;
    }

    /** A result: {"item": id, "count": n} (crafting) or an id (smelting, as 1.20.1 writes it). */
    private static ItemStack result(JsonElement json) {
        String id = json.isJsonPrimitive() ? json.getAsString() : json.getAsJsonObject().get("item").getAsString();
        int count = json.isJsonObject() && json.getAsJsonObject().has("count") ? json.getAsJsonObject().get("count").getAsInt() : 1;
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)), count);
    }

    /** Host (vanilla getRecipeFor CRAFTING, then assemble): what the size x size grid crafts by a shaped recipe, placed anywhere in it and maybe mirrored; EMPTY if nothing. */
    public static ItemStack craft(Container grid, int size) {
        for (Recipe r : recipes()) {
            if (!r.type().equals("minecraft:crafting_shaped") || r.width() > size || r.height() > size) continue;
            for (int dx = 0; dx <= size - r.width(); dx++)
                for (int dy = 0; dy <= size - r.height(); dy++)
                    if (matches(r, grid, size, dx, dy, false) || matches(r, grid, size, dx, dy, true)) return r.result().m_41777_();
        }
        return ItemStack.f_41583_;
    }

    private static boolean matches(Recipe r, Container grid, int size, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                int px = x - dx, py = y - dy;
                boolean inside = px >= 0 && py >= 0 && px < r.width() && py < r.height();
                Set<ResourceLocation> wanted = inside ? r.cells().get((mirrored ? r.width() - 1 - px : px) + py * r.width()) : Set.of();
                ItemStack stack = grid.m_8020_(x + y * size);
                if (stack.m_41619_() != wanted.isEmpty() || !stack.m_41619_() && !wanted.contains(ForgeRegistries.ITEMS.getKey(stack.m_41720_()))) return false;
            }
        }
        return true;
    }

    /** Host (vanilla getRecipeFor SMELTING): the smelting recipe whose ingredient takes the stack, or null. */
    public static Recipe smelting(ItemStack input) {
        if (input.m_41619_()) return null;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(input.m_41720_());
        for (Recipe r : recipes()) if (r.type().equals("minecraft:smelting") && r.cells().get(0).contains(id)) return r;
        return null;
    }
}
