// Stand-in for Forge's SpawnPlacementRegisterEvent: mod-bus event to set spawn placement rules of entity types.
package net.minecraftforge.event.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

/**
 * Combines only with predicates given earlier in this event, whereas Forge's AND and OR also merge
 * with the rule the type already had before the event.
 */
public class SpawnPlacementRegisterEvent extends Event {
    /** How a predicate combines with one given earlier in this event for the same type. */
    public enum Operation {
        OR,
        AND,
        REPLACE
    }

    private final Map<EntityType<?>, SpawnPlacements.SpawnPredicate<?>> given = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Entity> void register(EntityType<T> type, SpawnPlacements.Type placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        SpawnPlacements.SpawnPredicate<T> earlier = (SpawnPlacements.SpawnPredicate<T>) given.get(type);
        SpawnPlacements.SpawnPredicate<T> result = predicate;
        if (earlier != null && operation == Operation.AND) {
            result = (t, level, reason, pos, random) -> earlier.test(t, level, reason, pos, random) && predicate.test(t, level, reason, pos, random);
        } else if (earlier != null && operation == Operation.OR) {
            result = (t, level, reason, pos, random) -> earlier.test(t, level, reason, pos, random) || predicate.test(t, level, reason, pos, random);
        }
        given.put(type, result);
        SpawnPlacements.register(type, placementType, heightmap, result);
    }
}
