package com.norrara.minecartspeedfixes.cart;

import com.norrara.minecartspeedfixes.TyrsMinecartSpeedFixes;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.Vec3;

public class MinecartRailScanner {

    /**
     * Scans forward along motion direction to find how far away a curve or an ascending slope is.
     * Returns distance in blocks, or -1.0 if none found within maxDist.
     */
    public static double findCurveDistance(AbstractMinecart cart, Vec3 motion, double maxDist) {
        // dir keeps the vertical part of motion, so the probe points tilt with the cart's climb or
        // fall.
        Vec3 dir = motion.normalize();
        BlockPos lastPos = null;

        // Samples every half block. The lastPos check skips a sample that lands in the block just
        // checked.
        for (double d = 0.5; d <= maxDist; d += 0.5) {
            BlockPos checkPos = BlockPos.containing(cart.position().add(dir.scale(d)));
            if (checkPos.equals(lastPos)) continue;
            lastPos = checkPos;

            // findRailAt also looks one block above and below, so rails on slopes are found.
            BlockState state = findRailAt(cart, checkPos);
            if (state == null) continue;

            // findRailAt only returns BaseRailBlock states, so this cast always holds.
            BaseRailBlock rail = (BaseRailBlock) state.getBlock();
            RailShape shape = rail.getRailDirection(state, cart.level(), checkPos, cart);

            // The result is the probe distance along dir, in half-block steps, not a count of
            // blocks.
            if (RailHelper.isCurve(shape)) return d;
            // A descending slope does not stop the scan. Only a curve or a climb does.
            if (RailHelper.isOnSlope(shape) && !RailHelper.isGoingDownSlope(shape, motion)) return d;
        }
        return -1.0;
    }

    /**
     * Traverses from one position to another and counts normal (non-boosting) rails.
     */
    public static void traceRailPath(AbstractMinecart cart, BlockPos from, BlockPos to, MinecartState state) {
        // Walks the straight line between the two block centres, not the rail shape itself.
        Vec3 start = Vec3.atCenterOf(from);
        Vec3 end = Vec3.atCenterOf(to);
        Vec3 diff = end.subtract(start);
        double dist = diff.length();

        // The same or almost the same position counts nothing.
        if (dist < 0.1) return;

        Vec3 dir = diff.normalize();
        // Starts at from, so the origin block is never counted. The destination is counted once
        // the line enters it.
        BlockPos lastInTrace = from;

        // Steps of 0.3 sample each entered block at least once along the line.
        for (double d = 0.3; d <= dist; d += 0.3) {
            BlockPos checkPos = BlockPos.containing(start.add(dir.scale(d)));
            if (checkPos.equals(lastInTrace)) continue;

            BlockState railState = findRailAt(cart, checkPos);
            if (railState == null) continue;

            BaseRailBlock rail = (BaseRailBlock) railState.getBlock();
            RailShape shape = rail.getRailDirection(railState, cart.level(), checkPos, cart);
            // The slope is judged against the trace direction, not the cart's motion.
            boolean isDown = RailHelper.isOnSlope(shape) && RailHelper.isGoingDownSlope(shape, dir);

            if (!RailHelper.isBoostingRail(railState) && !isDown) {
                state.consecutiveNormalRails++;
            } else {
                // Boosting rails and downward slopes reset the count
                state.consecutiveNormalRails = 0;
            }
            // Only rail blocks advance the marker, so each rail along the line is counted once.
            lastInTrace = checkPos;
        }
    }

    /**
     * Attempts to rescue a high-speed cart that has lifted off the rails.
     * Strategy:
     * 1. Determine travel direction based on current velocity.
     * 2. Scan from the last rail along that direction, checking each block and the ones below and above it.
     * 3. If a rail is found within snapping distance, force the cart position to it.
     * 4. Reset vertical velocity to prevent bouncing.
     *
     * @return true if the cart was successfully rescued.
     */
    public static boolean tryRescueToRail(AbstractMinecart cart, MinecartState state, boolean onRails) {
        // A rescue needs a recorded last rail to scan from.
        if (state.lastRailPos == null) return false;

        BlockPos pos = cart.blockPosition();

        // A cart in or directly over a rail needs no rescue.
        if (cart.level().getBlockState(pos).is(BlockTags.RAILS) ||
                cart.level().getBlockState(pos.below()).is(BlockTags.RAILS)) {
            return false;
        }

        Vec3 motion = cart.getDeltaMovement();
        // A nearly stationary cart has no direction to scan along.
        if (motion.horizontalDistanceSqr() < 1.0E-6) return false;

        Vec3 dir = motion.normalize();
        Vec3 start = Vec3.atCenterOf(state.lastRailPos);
        double distToCart = cart.position().distanceTo(start);
        BlockPos rescueRail = null;

        // Scan from last rail toward cart's current position
        for (double d = 0.5; d <= distToCart + 1.5; d += 0.5) {
            BlockPos p = BlockPos.containing(start.add(dir.scale(d)));

            // Try this block first
            BlockPos found = null;
            // Checks the block itself, then below, then above.
            if (cart.level().getBlockState(p).is(BlockTags.RAILS)) {
                found = p;
            } else if (cart.level().getBlockState(p.below()).is(BlockTags.RAILS)) {
                found = p.below();
            } else if (cart.level().getBlockState(p.above()).is(BlockTags.RAILS)) {
                found = p.above();
            }

            // The farthest rail found so far wins. The scan stops at the first railless step past
            // 1.0 after any rail, so rails beyond a gap are ignored.
            if (found != null) {
                rescueRail = found.immutable();
            } else if (d > 1.0 && rescueRail != null) {
                break; // Gap too wide
            }
        }

        if (rescueRail == null) return false;

        double d2 = cart.position().distanceToSqr(rescueRail.getX() + 0.5, rescueRail.getY() + 0.5, rescueRail.getZ() + 0.5);
        // The squared distance must be under 4.0, so the cart is moved less than 2 blocks.
        if (d2 >= 4.0) return false;

        Vec3 snapped = cart.getPos(rescueRail.getX() + 0.5, rescueRail.getY() + 0.5, rescueRail.getZ() + 0.5);
        // A null result leaves the cart where it was and reports failure.
        if (snapped == null) return false;

        cart.setPos(snapped.x, snapped.y, snapped.z);
        // Zeroing only the vertical velocity keeps horizontal speed through the snap.
        cart.setDeltaMovement(cart.getDeltaMovement().multiply(1, 0, 1));

        TyrsMinecartSpeedFixes.LOGGER.debug("Rescued cart at {} (was {} blocks off track)",
                rescueRail, Math.sqrt(d2));

        BlockState rescuedState = cart.level().getBlockState(rescueRail);
        if (rescuedState.getBlock() instanceof BaseRailBlock rail) {
            RailShape rescuedShape = rail.getRailDirection(rescuedState, cart.level(), rescueRail, cart);
            if (RailHelper.isOnSlope(rescuedShape) && RailHelper.isGoingDownSlope(rescuedShape, dir)) {
                // On a descending slope the speed from before the move is restored if it was
                // higher, and never lowered. Then a normal acceleration step is applied.
                double preSpeed = state.preMoveVelocity.horizontalDistance();
                double currentSpeed = cart.getDeltaMovement().horizontalDistance();
                if (preSpeed > currentSpeed) {
                    double scale = preSpeed / currentSpeed;
                    cart.setDeltaMovement(cart.getDeltaMovement().x * scale, 0, cart.getDeltaMovement().z * scale);
                    currentSpeed = preSpeed;
                }
                MinecartPhysics.applyLinearAcceleration(cart, cart.getDeltaMovement(), currentSpeed);
            }
        }

        return true;
    }

    /**
     * Returns true if any rail exists within 3 blocks ahead
     * of the cart.
     */
    public static boolean hasRailAhead(AbstractMinecart cart, Vec3 motion) {
        if (motion.horizontalDistanceSqr() < 1.0E-6) return false;
        Vec3 dir = motion.normalize();

        // Six samples, from 0.5 to 3.0 blocks ahead, each also checking the blocks below and
        // above.
        for (double d = 0.5; d <= 3.0; d += 0.5) {
            BlockPos p = BlockPos.containing(cart.position().add(dir.scale(d)));
            if (cart.level().getBlockState(p).is(BlockTags.RAILS) ||
                    cart.level().getBlockState(p.below()).is(BlockTags.RAILS) ||
                    cart.level().getBlockState(p.above()).is(BlockTags.RAILS)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the block itself, then above, then below. Returns null when none of the three is a
     * BaseRailBlock.
     */
    private static BlockState findRailAt(AbstractMinecart cart, BlockPos pos) {
        BlockState state = cart.level().getBlockState(pos);
        if (state.getBlock() instanceof BaseRailBlock) return state;
        state = cart.level().getBlockState(pos.above());
        if (state.getBlock() instanceof BaseRailBlock) return state;
        state = cart.level().getBlockState(pos.below());
        if (state.getBlock() instanceof BaseRailBlock) return state;
        return null;
    }
}
