/*
 * Holds one shared instance of each of the four triggers and registers them with the vanilla
 * CriteriaTriggers registry. Code that fires one of these advancements has to call trigger on
 * these same instances, because those are the registered ones.
 */
package com.fentalin.destructive_moon.advancement;

import net.minecraft.advancements.CriteriaTriggers;

public class ModCriteriaTriggers {

    public static final BloodMoonSurvivorTrigger BLOOD_MOON_SURVIVOR = new BloodMoonSurvivorTrigger();
    public static final GazeAbyssTrigger GAZE_ABYSS = new GazeAbyssTrigger();
    public static final SuperBloodMoonKillTrigger SUPER_BLOOD_MOON_KILL = new SuperBloodMoonKillTrigger();
    public static final PurifyBloodMoonTrigger PURIFY_BLOOD_MOON = new PurifyBloodMoonTrigger();

    /**
     * Called once from the DestructiveMoon constructor. Calling it again would register the same
     * four ids a second time.
     */
    public static void register() {
        CriteriaTriggers.m_10595_(BLOOD_MOON_SURVIVOR);
        CriteriaTriggers.m_10595_(GAZE_ABYSS);
        CriteriaTriggers.m_10595_(SUPER_BLOOD_MOON_KILL);
        CriteriaTriggers.m_10595_(PURIFY_BLOOD_MOON);
    }
}
