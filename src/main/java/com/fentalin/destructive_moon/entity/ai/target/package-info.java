/**
 * Makes parameters and return values in this package non-null by default, unless they are marked
 * otherwise.
 */
@ParametersAreNonnullByDefault
@MethodsReturnNonnullByDefault
package com.fentalin.destructive_moon.entity.ai.target;

import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.MethodsReturnNonnullByDefault;
