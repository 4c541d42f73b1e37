// Stand-in for Minecraft 1.20.1's DeserializationContext: context of the advancement being read.
package net.minecraft.advancements.critereon;

import net.minecraft.resources.ResourceLocation;

public record DeserializationContext(ResourceLocation id) {
}
