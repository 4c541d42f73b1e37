// Stand-in for Minecraft 1.20.1's DamageSource: a damage type with its causing entities.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** The entity responsible. */
    @Nullable
    public Entity m_7639_() {
        return causingEntity;
    }

    /** The entity that dealt the damage directly. */
    @Nullable
    public Entity m_7640_() {
        return directEntity;
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.tags().contains(tag);
    }

    @Override
    public String toString() {
        return "DamageSource(" + type.msgId() + ")";
    }
}
