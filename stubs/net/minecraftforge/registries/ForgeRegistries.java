// Stand-in for Forge's ForgeRegistries: the registries by key; any registry key gets its registry on first use.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;

public final class ForgeRegistries {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    public static final IForgeRegistry<Block> BLOCKS = get(Registries.BLOCK);
    public static final IForgeRegistry<Item> ITEMS = get(Registries.ITEM);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = get(Registries.ENTITY_TYPE);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = get(Registries.MOB_EFFECT);
    public static final IForgeRegistry<Potion> POTIONS = get(Registries.POTION);
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = get(Registries.RECIPE_SERIALIZER);

    private ForgeRegistries() {
    }

    /** The registry of the key, created empty on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> IForgeRegistry<V> get(ResourceKey<? extends Registry<V>> key) {
        return (IForgeRegistry<V>) REGISTRIES.computeIfAbsent(key, k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key));
    }

    /** Every registry, in creation order. */
    public static synchronized List<IForgeRegistry<?>> all() {
        return new ArrayList<>(REGISTRIES.values());
    }

    /** Removes the entries of every namespace but "minecraft" (the loader calls this before a new load). */
    public static synchronized void clearModEntries() {
        REGISTRIES.values().forEach(ForgeRegistry::clearModEntries);
    }
}
