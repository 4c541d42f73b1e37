// Stand-in for Minecraft 1.20.1's VoxelShape: a block's collision shape as boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(List.of());
    public static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    /** Largest coordinate along the axis (0 when empty). */
    public double m_83297_(Direction.Axis axis) {
        double max = 0;
        for (AABB b : boxes) {
            max = Math.max(max, switch (axis) {
                case X -> b.f_82291_;
                case Y -> b.f_82292_;
                case Z -> b.f_82293_;
            });
        }
        return max;
    }

    public List<AABB> m_83299_() {
        return boxes;
    }
}
