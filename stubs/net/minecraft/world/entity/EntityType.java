// Stand-in for Minecraft 1.20.1's EntityType: a kind of entity with its factory, category and size.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Builder.m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    public static final EntityType<Player> f_20532_ = vanilla("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final String builderId;

    EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String builderId) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.builderId = builderId;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_(name);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** Registry id of the type. */
    @Nullable
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return ForgeRegistries.ENTITY_TYPES.getKey(type);
    }

    /** New entity of this type, not yet added to the level. */
    @Nullable
    public T m_20615_(Level level) {
        // Null here only when the type has no factory; the game also returns null when the type's
        // required feature flags are not enabled in the level.
        return factory == null ? null : factory.create(this, level);
    }

    public MobCategory m_20674_() {
        return category;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    /** Translation key, "entity.namespace.path". */
    public String m_20675_() {
        ResourceLocation id = m_20613_(this);
        return id == null ? "entity." + builderId : "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override
    public String toString() {
        ResourceLocation id = m_20613_(this);
        return String.valueOf(id == null ? builderId : id);
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** A type without a factory (players are made by the server). */
        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, width, height, id);
        }
    }
}
