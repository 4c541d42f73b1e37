// Stand-in for Minecraft 1.20.1's Tuple: a pair (the mod names it only as a type).
package net.minecraft.util;

public class Tuple<A, B> {
}
