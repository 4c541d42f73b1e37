/*
 * Advancement trigger with id destructive_moon:gaze_abyss. All of its behaviour comes from
 * SimpleTrigger.
 */
package com.fentalin.destructive_moon.advancement;

import net.minecraft.resources.ResourceLocation;

public class GazeAbyssTrigger extends SimpleTrigger {
    public GazeAbyssTrigger() {
        super(new ResourceLocation("destructive_moon", "gaze_abyss"));
    }
}
