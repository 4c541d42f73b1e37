// Stand-in for Minecraft 1.20.1's Direction: the six block faces.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y), UP(0, 1, 0, Axis.Y), NORTH(0, 0, -1, Axis.Z), SOUTH(0, 0, 1, Axis.Z),
    WEST(-1, 0, 0, Axis.X), EAST(1, 0, 0, Axis.X);

    private final int dx;
    private final int dy;
    private final int dz;
    private final Axis axis;

    Direction(int dx, int dy, int dz, Axis axis) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.axis = axis;
    }

    public int m_122429_() {
        return dx;
    }

    public int m_122430_() {
        return dy;
    }

    public int m_122431_() {
        return dz;
    }

    public Axis m_122434_() {
        return axis;
    }

    /** Opposite direction. */
    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** Rotated clockwise around Y (seen from above). */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** Rotated counter-clockwise around Y. */
    public Direction m_122428_() {
        // Turns clockwise and then reverses, so NORTH gives EAST and then WEST; for UP or DOWN the
        // error names the clockwise rotation rather than Minecraft's own CCW message.
        return m_122427_().m_122424_();
    }

    /** The direction nearest to the vector; NORTH when no direction points along it (e.g. a zero vector). */
    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = Float.MIN_VALUE;
        for (Direction d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public enum Axis {
        X, Y, Z;
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

        private final List<Direction> faces;

        Plane(List<Direction> faces) {
            this.faces = faces;
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
