/*
 * Draws the blood shambler with the standard zombie model and animations, replacing only the
 * texture. Every instance uses the same texture.
 */
package com.fentalin.destructive_moon.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;

public class BloodShamblerRenderer extends ZombieRenderer {
    private static final ResourceLocation TEXTURE = new ResourceLocation("destructive_moon", "textures/entity/blood_shambler.png");

    public BloodShamblerRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(Zombie entity) {
        return TEXTURE;
    }
}
