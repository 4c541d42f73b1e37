// Stand-in for Minecraft 1.20.1's EntitySelector: common entity predicates.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public class EntitySelector {
    /** Alive entities. */
    public static final Predicate<Entity> f_20402_ = Entity::m_6084_;
}
