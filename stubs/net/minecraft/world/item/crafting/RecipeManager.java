// Stand-in for Minecraft 1.20.1's RecipeManager: recipes read from data through their serializers.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.DataResources;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();

    public void load() {
        recipes.clear();
        DataResources.load("recipes").forEach((id, json) -> {
            RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(json.get("type").getAsString()));
            if (serializer != null) {
                recipes.put(id, serializer.m_6729_(id, json));
            }
        });
    }

    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
        return Optional.ofNullable(recipes.get(id));
    }

    /** The first recipe matching the container. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Optional<Recipe<?>> m_44015_(Container container, Level level) {
        // Every recipe is tried in load order, whatever its type; Minecraft looks only at recipes
        // of a given type.
        for (Recipe recipe : recipes.values()) {
            if (recipe.m_5818_(container, level)) {
                return Optional.of(recipe);
            }
        }
        return Optional.empty();
    }
}
