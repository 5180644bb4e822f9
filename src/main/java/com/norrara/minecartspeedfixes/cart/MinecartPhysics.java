package com.norrara.minecartspeedfixes.cart;

import com.norrara.minecartspeedfixes.Config;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.Vec3;

/**
 * All speeds are horizontal blocks per tick. Every scaling here multiplies x and z only and keeps
 * y unchanged.
 */
public class MinecartPhysics {
    private static final double VANILLA_MAX_SPEED = 0.4;

    /**
     * Calculates how many normal rails a cart can traverse before needing a boost.
     */
    public static int getMaxNormalRails(double speed) {
        double boostThreshold = Config.INSTANCE.boostThreshold.get();
        int baseAllowance = Config.INSTANCE.normalRailBaseAllowance.get();
        double scalingFactor = Config.INSTANCE.normalRailScalingFactor.get();

        // At or below the threshold the allowance is flat. Above it, the allowance grows with
        // speed.
        if (speed <= boostThreshold) return baseAllowance;

        // With base 8, threshold 0.5, speed 1.0 and factor 1.0, the result is ceil(8 * 2 * 1) = 16
        // rails.
        return (int) Math.ceil(baseAllowance * (speed / boostThreshold) * scalingFactor);
    }

    /**
     * Determines how far the cart should look for a braking zone.
     */
    public static double calculateBrakeZone(double currentSpeed) {
        double zone = currentSpeed * Config.INSTANCE.minecartDecelSpeedMultiplier.get();
        // Math.clamp throws IllegalArgumentException if the configured min lookahead is greater
        // than the max.
        return Math.clamp(
                zone,
                Config.INSTANCE.minecartDecelMinLookahead.get(),
                Config.INSTANCE.minecartDecelMaxLookahead.get()
        );
    }

    /**
     * Smoothly interpolates speed down from currentSpeed to safeCurveSpeed
     * as the cart approaches a curve.
     */
    public static double applySmoothBrake(AbstractMinecart cart, Vec3 motion, double currentSpeed,
                                          double distance, double brakeZone) {
        double safeCurveSpeed = Config.INSTANCE.safeCurveSpeed.get();

        // t goes 0.0 (far away) to 1.0 (at the junction)
        double t = Math.clamp(1.0 - (distance / brakeZone), 0.0, 1.0);

        // Smoothstep: eases in and out without jerking
        double smoothT = t * t * (3.0 - 2.0 * t);

        // With current 1.0, safe 0.4 and smoothT 0.5, the target is 1.0 - 0.6 * 0.5 = 0.7.
        double targetSpeed = currentSpeed + (safeCurveSpeed - currentSpeed) * smoothT;

        // Never brake below 90% of the safe curve speed
        targetSpeed = Math.max(targetSpeed, safeCurveSpeed * 0.9);

        // currentSpeed and brakeZone must be positive. If currentSpeed is already below 90% of the
        // safe speed, scale exceeds 1 and the cart speeds up.
        double scale = targetSpeed / currentSpeed;
        cart.setDeltaMovement(motion.x * scale, motion.y, motion.z * scale);

        // Only report a braking target if it actually slowed the cart meaningfully
        return (smoothT > 0.15) ? targetSpeed : -1.0;
    }

    /**
     * Raises horizontal speed by accelRate per call, up to the configured max. On a descending
     * slope the max is capped at 2.0 blocks per tick (40 b/s).
     */
    public static void applyLinearAcceleration(AbstractMinecart cart, Vec3 motion, double currentSpeed) {
        double configMax = Config.INSTANCE.minecartMaxSpeed.get();

        // The cart's own block is checked first, then the block below it.
        BlockPos pos = cart.blockPosition();
        BlockState state = cart.level().getBlockState(pos);
        if (!(state.getBlock() instanceof BaseRailBlock)) {
            pos = pos.below();
            state = cart.level().getBlockState(pos);
        }

        if (state.getBlock() instanceof BaseRailBlock rail) {
            RailShape shape = rail.getRailDirection(state, cart.level(), pos, cart);
            if (RailHelper.isOnSlope(shape) && RailHelper.isGoingDownSlope(shape, motion)) {
                configMax = Math.min(configMax, 2.0);
            }
        }

        // currentSpeed must be positive, otherwise the scale below divides by zero.
        if (currentSpeed >= configMax) return;
        double accelRate = Config.INSTANCE.minecartAccelRate.get();
        double newSpeed = Math.min(currentSpeed + accelRate, configMax);
        double scale = newSpeed / currentSpeed;
        cart.setDeltaMovement(motion.x * scale, motion.y, motion.z * scale);
    }

    public static double neutralizeVanillaBoost(AbstractMinecart cart, Vec3 motion, double currentSpeed) {
        // Only speeds above 0.4 are touched.
        if (currentSpeed <= VANILLA_MAX_SPEED) return currentSpeed;

        double vanillaBoost = 0.06;
        // Removes 0.06 from horizontal speed: 1.0 becomes 0.94.
        double invScale = Math.max(0.0, (currentSpeed - vanillaBoost) / currentSpeed);
        cart.setDeltaMovement(motion.x * invScale, motion.y, motion.z * invScale);

        // Returns the speed read back from the cart, not a computed one.
        return cart.getDeltaMovement().horizontalDistance();
    }

    /**
     * Slowly decays the cart's horizontal speed toward the deceleration threshold.
     */
    public static double applySlowDeceleration(AbstractMinecart cart, Vec3 motion,
                                               double currentSpeed, boolean isActuallyPowered) {
        double decelThreshold = Config.INSTANCE.decelThreshold.get();
        // Decay slightly toward threshold
        double targetSpeed = Math.max(currentSpeed - 0.01, decelThreshold);

        // With current 0.8 and threshold 0.5, the new speed is 0.79. A cart already below the
        // threshold is raised to it.
        double scale = targetSpeed / currentSpeed;
        cart.setDeltaMovement(motion.x * scale, motion.y, motion.z * scale);

        // Powered rails add the vanilla boost onto the reported target
        return targetSpeed + (isActuallyPowered ? 0.06 : 0.0);
    }
}
