/*
 * Checks the brewing mixes for the gaze potions and the effect each of those potions carries.
 * bottles fills one bottle of each form in FORMS with a potion. brew runs one
 * BrewingRecipeRegistry pass with a single ingredient and requires it to succeed and use the
 * ingredient up. assertBrewed checks that each bottle kept its form and now holds the expected
 * potion. The second test reads the effect list from the first bottle of each potion.
 */
package com.fentalin.destructive_moon.potion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.effect.ModMobEffects;
import com.fentalin.destructive_moon.item.ModItems;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import org.junit.jupiter.api.Test;

/** Issue 7, jobs "the potions" and "brewing": the mixes common setup registers, for every bottle form. */
class BloodMoonGazePotionTest {
    /**
     * assertBrewed compares bottles to forms by index, so brewing must keep bottle i in form i.
     */
    private static final Item[] FORMS = { Items.f_42589_, Items.f_42736_, Items.f_42739_ };

    /** A brewing stand's three bottles, one of each form, all holding the potion. */
    private static ItemStack[] bottles(Potion potion) {
        ItemStack[] bottles = new ItemStack[FORMS.length];
        for (int i = 0; i < FORMS.length; i++) {
            bottles[i] = PotionUtils.m_43549_(new ItemStack(FORMS[i]), potion);
        }
        return bottles;
    }

    private static ItemStack[] brew(Potion potion, Item ingredient) {
        ItemStack[] bottles = bottles(potion);
        ItemStack stack = new ItemStack(ingredient);
        // brewPotions must report that it brewed, and the next check requires the one-item
        // ingredient stack to be empty afterwards.
        assertTrue(BrewingRecipeRegistry.brewPotions(bottles, stack));
        assertTrue(stack.m_41619_());
        return bottles;
    }

    private static void assertBrewed(ItemStack[] bottles, Potion expected) {
        for (int i = 0; i < FORMS.length; i++) {
            assertSame(FORMS[i], bottles[i].m_41720_());
            assertSame(expected, PotionUtils.m_43579_(bottles[i]));
        }
    }

    @Test
    void bloodEyeRedstoneAndGlowstoneBrewTheThreeGazePotionsInEveryForm() {
        try (Scene scene = Scene.start()) {
            // The Blood Eye on the starting potion gives the gaze potion. The two other
            // ingredients then turn the gaze potion into its long and strong variants.
            ItemStack[] gaze = brew(Potions.f_43602_, ModItems.BLOOD_EYE.get());
            assertBrewed(gaze, ModPotions.BLOOD_MOON_GAZE.get());
            assertBrewed(brew(ModPotions.BLOOD_MOON_GAZE.get(), Items.f_42451_), ModPotions.LONG_BLOOD_MOON_GAZE.get());
            assertBrewed(brew(ModPotions.BLOOD_MOON_GAZE.get(), Items.f_42525_), ModPotions.STRONG_BLOOD_MOON_GAZE.get());

            ItemStack eye = new ItemStack(ModItems.BLOOD_EYE.get());
            ItemStack[] awkward = bottles(Potions.f_43605_);
            // On a different base potion the Blood Eye must not brew: every bottle stays as it was
            // and the eye keeps its count of 1.
            assertFalse(BrewingRecipeRegistry.brewPotions(awkward, eye));
            assertBrewed(awkward, Potions.f_43605_);
            assertEquals(1, eye.m_41613_());
        }
    }

    @Test
    void thePotionsGiveTheGazeForTheirDurationAndLevel() {
        try (Scene scene = Scene.start()) {
            Potion[] potions = { ModPotions.BLOOD_MOON_GAZE.get(), ModPotions.LONG_BLOOD_MOON_GAZE.get(),
                    ModPotions.STRONG_BLOOD_MOON_GAZE.get() };
            // Each row is {duration in ticks, amplifier}. The long potion lasts 9600 ticks against
            // 3600, and the strong one runs 1800 ticks at amplifier 1 against the base's 0.
            int[][] expected = { { 3600, 0 }, { 9600, 0 }, { 1800, 1 } };
            for (int i = 0; i < potions.length; i++) {
                // Only the first bottle form is read; the brewing test already checked that every
                // form holds the same potion.
                List<MobEffectInstance> effects = PotionUtils.m_43547_(bottles(potions[i])[0]);
                assertEquals(1, effects.size());
                assertSame(ModMobEffects.BLOOD_MOON_GAZE.get(), effects.get(0).m_19544_());
                assertEquals(expected[i][0], effects.get(0).m_19557_());
                assertEquals(expected[i][1], effects.get(0).m_19564_());
            }
        }
    }
}
