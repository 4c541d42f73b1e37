// Stand-in for Minecraft 1.20.1's DamageTypeTags: damage type tags (only "is fire").
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    public static final TagKey<DamageType> f_268745_ = new TagKey<>(new ResourceLocation("minecraft", "is_fire"));
}
