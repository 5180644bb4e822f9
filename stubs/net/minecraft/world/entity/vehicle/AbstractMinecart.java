// Stand-in for Minecraft's minecart: a plain cart that follows the rails block by block, so that a
// fast cart skips no corner or slope. The mod's mixin is woven into this class when it loads.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.PoweredRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.Vec3;

public class AbstractMinecart extends Entity {
    /** Height of a cart on a flat rail above the bottom of the rail's block. */
    private static final double RAIL_HEIGHT = 0.0625;
    private static final double SLOPE_PULL = 0.0078125;
    private boolean onRails;

    public AbstractMinecart(Level level) {
        super(level);
    }

    @Override
    public void tick() {
        BlockPos pos = blockPosition();
        if (!(level().getBlockState(pos).getBlock() instanceof BaseRailBlock)) pos = pos.below();
        BlockState state = level().getBlockState(pos);
        onRails = state.getBlock() instanceof BaseRailBlock;
        if (onRails) {
            moveAlongTrack(pos, state);
        } else {
            comeOffTrack();
        }
    }

    protected void moveAlongTrack(BlockPos pos, BlockState state) {
        RailShape shape = shapeAt(pos);
        int[][] exits = exits(shape);
        Vec3 motion = getDeltaMovement();
        if (isSlope(shape)) {
            motion = motion.add(new Vec3(exits[0][0] * SLOPE_PULL, 0, exits[0][1] * SLOPE_PULL));
        }
        // The cart leaves by the exit that lies most along its motion.
        int exit = motion.x * exits[1][0] + motion.z * exits[1][1] > motion.x * exits[0][0] + motion.z * exits[0][1] ? 1 : 0;
        double speed = Math.min(2.0, motion.horizontalDistance());
        double distance = Math.min(speed, getMaxSpeedWithRail());
        while (true) {
            int dx = exits[exit][0];
            int dz = exits[exit][1];
            setDeltaMovement(dx * speed, 0, dz * speed);
            Vec3 toExit = exitPoint(pos, shape, exit).subtract(position());
            double step = Math.min(distance, toExit.length());
            Vec3 moved = position().add(toExit.normalize().scale(step));
            setPos(moved.x, moved.y, moved.z);
            distance -= step;
            if (distance <= 1.0E-9) break;
            BlockPos next = pos.offset(dx, isSlope(shape) && exit == 1 ? 1 : 0, dz);
            if (shapeAt(next) == null) next = next.below();
            RailShape nextShape = shapeAt(next);
            int entry = nextShape == null ? -1 : indexOf(exits(nextShape), -dx, -dz);
            if (entry < 0) {
                // The rail ends: the rest of the way is not followed.
                move(MoverType.SELF, new Vec3(dx * distance, 0, dz * distance));
                break;
            }
            pos = next;
            shape = nextShape;
            exits = exits(shape);
            exit = 1 - entry;
        }
        if (state.getBlock() instanceof PoweredRailBlock powered && !powered.isActivatorRail()
                && state.getValue(PoweredRailBlock.POWERED)) {
            Vec3 current = getDeltaMovement();
            double horizontal = current.horizontalDistance();
            if (horizontal > 0.01) {
                setDeltaMovement(current.add(new Vec3(current.x / horizontal * 0.06, 0, current.z / horizontal * 0.06)));
            }
        }
    }

    protected void comeOffTrack() {
        setDeltaMovement(getDeltaMovement().add(new Vec3(0, -0.04, 0)));
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(getDragAir()));
    }

    public double getMaxSpeedWithRail() {
        return 0.4;
    }

    public double getDragAir() {
        return 0.95;
    }

    /**
     * The point on the rail in the block holding (x, y, z), or in the block below it; null where
     * neither holds a rail.
     */
    public Vec3 getPos(double x, double y, double z) {
        BlockPos pos = BlockPos.containing(new Vec3(x, y, z));
        if (shapeAt(pos) == null) pos = pos.below();
        RailShape shape = shapeAt(pos);
        if (shape == null) return null;
        Vec3 start = exitPoint(pos, shape, 0);
        Vec3 along = exitPoint(pos, shape, 1).subtract(start);
        double t = ((x - start.x) * along.x + (z - start.z) * along.z) / along.horizontalDistanceSqr();
        return start.add(along.scale(Math.clamp(t, 0.0, 1.0)));
    }

    private RailShape shapeAt(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        return state.getBlock() instanceof BaseRailBlock rail ? rail.getRailDirection(state, level(), pos, this) : null;
    }

    private static boolean isSlope(RailShape shape) {
        return shape.name().startsWith("ASCENDING");
    }

    /** The two sides a rail connects, as x/z steps; a slope's second side is its high one. */
    private static int[][] exits(RailShape shape) {
        int[] north = {0, -1}, south = {0, 1}, east = {1, 0}, west = {-1, 0};
        return switch (shape) {
            case NORTH_SOUTH, ASCENDING_SOUTH -> new int[][] {north, south};
            case ASCENDING_NORTH -> new int[][] {south, north};
            case EAST_WEST, ASCENDING_EAST -> new int[][] {west, east};
            case ASCENDING_WEST -> new int[][] {east, west};
            case SOUTH_EAST -> new int[][] {south, east};
            case SOUTH_WEST -> new int[][] {south, west};
            case NORTH_WEST -> new int[][] {north, west};
            case NORTH_EAST -> new int[][] {north, east};
        };
    }

    private static int indexOf(int[][] exits, int dx, int dz) {
        for (int i = 0; i < exits.length; i++) {
            if (exits[i][0] == dx && exits[i][1] == dz) return i;
        }
        return -1;
    }

    /** The middle of the block's side that the exit crosses, at the height of the rail there. */
    private static Vec3 exitPoint(BlockPos pos, RailShape shape, int exit) {
        int[] side = exits(shape)[exit];
        double rise = isSlope(shape) && exit == 1 ? 1.0 : 0.0;
        return new Vec3(pos.getX() + 0.5 + side[0] * 0.5, pos.getY() + RAIL_HEIGHT + rise, pos.getZ() + 0.5 + side[1] * 0.5);
    }
}
