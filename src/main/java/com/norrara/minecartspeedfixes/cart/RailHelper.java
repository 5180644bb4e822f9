/*
 * Classifies rails for the cart code: whether a shape is a slope or a curve, whether a motion runs
 * downhill on it, and whether a block is a powered boost rail. The methods keep no state.
 */
package com.norrara.minecartspeedfixes.cart;

import net.minecraft.world.level.block.PoweredRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.Vec3;

/**
 * Stateless helpers for querying rail properties.
 */
public class RailHelper {

    public static boolean isOnSlope(RailShape shape) {
        return shape == RailShape.ASCENDING_NORTH
                || shape == RailShape.ASCENDING_SOUTH
                || shape == RailShape.ASCENDING_EAST
                || shape == RailShape.ASCENDING_WEST;
    }

    /**
     * Downhill means moving away from the raised side; with ASCENDING_NORTH, motion.z = 0.3
     * (heading south) returns true. Non-slope shapes always return false.
     */
    public static boolean isGoingDownSlope(RailShape shape, Vec3 motion) {
        if (shape == RailShape.ASCENDING_NORTH) return motion.z > 0;
        if (shape == RailShape.ASCENDING_SOUTH) return motion.z < 0;
        if (shape == RailShape.ASCENDING_EAST) return motion.x < 0;
        if (shape == RailShape.ASCENDING_WEST) return motion.x > 0;
        return false;
    }

    /**
     * Any shape that is neither flat straight nor sloped counts, which leaves the four corner
     * shapes.
     */
    public static boolean isCurve(RailShape shape) {
        return shape != RailShape.NORTH_SOUTH
                && shape != RailShape.EAST_WEST
                && !isOnSlope(shape);
    }

    /**
     * Activator rails share the powered rail block class, so they are excluded; unpowered powered
     * rails do not boost.
     */
    public static boolean isBoostingRail(BlockState state) {
        return state.getBlock() instanceof PoweredRailBlock poweredRail
                && !poweredRail.isActivatorRail()
                && state.getValue(PoweredRailBlock.POWERED);
    }
}
