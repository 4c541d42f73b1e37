// Stand-in for Minecraft 1.20.1's DifficultyInstance: the difficulty at a place; the mod only passes it along.
package net.minecraft.world;

public class DifficultyInstance {
    public DifficultyInstance(Difficulty base) {
    }
}
