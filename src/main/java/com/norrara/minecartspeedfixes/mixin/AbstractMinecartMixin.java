/*
 * Lets player-ridden minecarts run above the usual speed limits on the server, and brakes them for
 * curves, up-slopes and long unpowered stretches. Each track step, the head of moveAlongTrack
 * updates high-speed mode, classifies the rail and picks one of three branches: decelerate, brake
 * or accelerate. That branch stores a speed cap and pending flags in the cart's MinecartState.
 * getMaxSpeedWithRail reads that state to raise the rail speed limit, and the tail of
 * moveAlongTrack clamps horizontal speed to the stored cap and updates the HUD. Every hook returns
 * at once on the client side.
 */
package com.norrara.minecartspeedfixes.mixin;

import com.norrara.minecartspeedfixes.Config;
import com.norrara.minecartspeedfixes.cart.MinecartHud;
import com.norrara.minecartspeedfixes.cart.MinecartPhysics;
import com.norrara.minecartspeedfixes.cart.MinecartRailScanner;
import com.norrara.minecartspeedfixes.cart.MinecartState;
import com.norrara.minecartspeedfixes.cart.RailHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractMinecart.class)
public abstract class AbstractMinecartMixin {

    /**
     * Shadowed so glueToRail can mark the cart as back on rails after a successful rescue.
     */
    @Shadow
    private boolean onRails;

    @Unique
    private static final double VANILLA_MAX_SPEED = 0.4;

    /**
     * Per-cart state shared by every hook. The head of moveAlongTrack writes it each step, and the
     * other hooks read it.
     */
    @Unique
    private final MinecartState minecartspeedfixes$state = new MinecartState();

    /**
     * Overrides the returned limit only for a server-side cart with a player passenger in
     * high-speed mode, and only when a rail is found. Curves return safeCurveSpeed and downhill
     * slopes return the configured max capped at 2.0. Other rails return enforcedSpeed when it is
     * positive, otherwise the configured max.
     */
    @Inject(method = "getMaxSpeedWithRail", at = @At("RETURN"), cancellable = true, remap = false)
    private void minecartspeedfixes$getMaxSpeedWithRail(CallbackInfoReturnable<Double> cir) {
        AbstractMinecart cart = (AbstractMinecart) (Object) this;
        if (cart.level().isClientSide) return;

        if (!cart.hasPassenger(p -> p instanceof Player)) return;
        if (!minecartspeedfixes$state.inHighSpeedMode) return;

        BlockPos pos = cart.blockPosition();
        BlockState state = cart.level().getBlockState(pos);

        // The cart's block position may not hold the rail, so the block below is tried. If neither
        // is a rail, the original return value stands.
        if (!(state.getBlock() instanceof BaseRailBlock)) {
            pos = pos.below();
            state = cart.level().getBlockState(pos);
        }

        if (state.getBlock() instanceof BaseRailBlock rail) {
            RailShape shape = rail.getRailDirection(state, cart.level(), pos, cart);

            if (RailHelper.isCurve(shape)) {
                // Cap speed in curves at the configured safe curve speed
                cir.setReturnValue(Config.INSTANCE.safeCurveSpeed.get());
            } else if (RailHelper.isOnSlope(shape) && RailHelper.isGoingDownSlope(shape, cart.getDeltaMovement())) {
                double configMax = Config.INSTANCE.minecartMaxSpeed.get();
                // With a configured max of 3.0 this returns 2.0; with 1.5 it returns 1.5.
                cir.setReturnValue(Math.min(configMax, 2.0)); // never above 2.0 on a downward slope
            } else {
                if (minecartspeedfixes$state.enforcedSpeed > 0.0) {
                    cir.setReturnValue(minecartspeedfixes$state.enforcedSpeed);
                } else {
                    cir.setReturnValue(Config.INSTANCE.minecartMaxSpeed.get());
                }
            }
        }
    }

    @Inject(method = "moveAlongTrack", at = @At("HEAD"))
    private void minecartspeedfixes$onMoveAlongTrack(BlockPos pos, BlockState state, CallbackInfo ci) {
        AbstractMinecart cart = (AbstractMinecart) (Object) this;
        if (cart.level().isClientSide) return;

        minecartspeedfixes$state.preMoveVelocity = cart.getDeltaMovement();
        // Runs before any early return, so a step that exits early never keeps the previous step's
        // pending values.
        minecartspeedfixes$state.resetPendingState();

        if (!cart.hasPassenger(p -> p instanceof Player)) {
            minecartspeedfixes$state.exitHighSpeedMode();
            return;
        }

        Vec3 motion = cart.getDeltaMovement();
        double currentSpeed = motion.horizontalDistance();
        double boostThreshold = Config.INSTANCE.boostThreshold.get();

        // Below 0.05 blocks per tick the cart is treated as stopped and leaves high-speed mode.
        if (currentSpeed < 0.05) {
            minecartspeedfixes$state.exitHighSpeedMode();
            return;
        }

        // Mode is entered only at boostThreshold but left only below 0.05 or without a player. A
        // cart that has slowed below the threshold therefore stays in mode.
        if (currentSpeed >= boostThreshold) {
            minecartspeedfixes$state.inHighSpeedMode = true;
        }

        if (!minecartspeedfixes$state.inHighSpeedMode) return;

        // Mode has already been updated here; non-rail blocks skip every speed change.
        if (!(state.getBlock() instanceof BaseRailBlock rail)) return;
        RailShape shape = rail.getRailDirection(state, cart.level(), pos, cart);

        boolean onCurve = RailHelper.isCurve(shape);
        boolean onUpSlope = RailHelper.isOnSlope(shape) && !RailHelper.isGoingDownSlope(shape, motion);
        boolean onDownSlope = RailHelper.isOnSlope(shape) && RailHelper.isGoingDownSlope(shape, motion);
        boolean isActuallyPowered = RailHelper.isBoostingRail(state);

        // Powered rails and downhill slopes reset the unpowered-rail count. Otherwise the count
        // changes only when the block position differs from the last rail. The scanner is given
        // both positions to update the count, and a first rail simply adds one.
        if (isActuallyPowered || onDownSlope) {
            minecartspeedfixes$state.consecutiveNormalRails = 0;
        } else {
            if (!pos.equals(minecartspeedfixes$state.lastRailPos)) {
                if (minecartspeedfixes$state.lastRailPos != null) {
                    MinecartRailScanner.traceRailPath(cart, minecartspeedfixes$state.lastRailPos, pos, minecartspeedfixes$state);
                } else {
                    minecartspeedfixes$state.consecutiveNormalRails++;
                }
            }
        }
        minecartspeedfixes$state.lastRailPos = pos;

        // The scan reaches 4 blocks past the brake zone, but only a curve inside the zone triggers
        // braking, and a negative distance means none was found. With a zone of 10, a curve at 12
        // is seen but not yet braked for.
        double brakeZone = MinecartPhysics.calculateBrakeZone(currentSpeed);
        double lookAhead = brakeZone + 4.0;
        double distanceToCurve = MinecartRailScanner.findCurveDistance(cart, motion, lookAhead);
        boolean approachingCurve = !onDownSlope && distanceToCurve >= 0.0 && distanceToCurve < brakeZone;

        int maxNormalRails = MinecartPhysics.getMaxNormalRails(currentSpeed);
        boolean isOverRailLimit = minecartspeedfixes$state.consecutiveNormalRails > maxNormalRails;

        // Kept so the acceleration checks below use the speed the cart entered with, not the speed
        // after the powered-rail boost is removed.
        double preNeutralizeSpeed = currentSpeed;
		if (isActuallyPowered && currentSpeed > VANILLA_MAX_SPEED) {
			currentSpeed = MinecartPhysics.neutralizeVanillaBoost(cart, motion, currentSpeed);
			// Re-read because neutralizeVanillaBoost changed the cart's delta movement.
			motion = cart.getDeltaMovement();
		}

		// The branches are tried in priority order: rail limit, then curve and slope braking, then
		// acceleration. Downhill slopes never decelerate or brake.
		if (isOverRailLimit && !onDownSlope) {
			double decelThreshold = Config.INSTANCE.decelThreshold.get();
			// give some room to decelerate
			double targetSpeedBeforeBoost = Math.max(currentSpeed - 0.01, decelThreshold);
			double targetSpeed = MinecartPhysics.applySlowDeceleration(cart, motion, currentSpeed, isActuallyPowered);
			minecartspeedfixes$state.enforcedSpeed = targetSpeed;
			minecartspeedfixes$state.pendingDecelerating = true;

			// With decelThreshold 0.5, a speed of 0.6 gives 0.59 and stays in mode, while 0.505
			// gives 0.5 and leaves it.
			if (targetSpeedBeforeBoost <= decelThreshold) {
				minecartspeedfixes$state.exitHighSpeedMode();
			}
		} else if ((onCurve || onUpSlope || approachingCurve) && !onDownSlope) {
			// On the curve or up-slope itself the distance is 0; otherwise the real distance to
			// the curve ahead is used.
			double actualDist = (onCurve || onUpSlope) ? 0.0 : distanceToCurve;
			double target = MinecartPhysics.applySmoothBrake(cart, motion, currentSpeed, actualDist, brakeZone);
			// A non-positive target leaves the cap and pending braking fields unchanged.
			if (target > 0.0) {
				minecartspeedfixes$state.pendingBrakingTarget = target;
				minecartspeedfixes$state.pendingBrakingIsUpSlope = onUpSlope;
				minecartspeedfixes$state.enforcedSpeed = target + (isActuallyPowered ? 0.06 : 0.0);
			}
		} else {
			// Level track entered at or below 0.4 gets no extra acceleration and no cap from this
			// branch.
			if (onDownSlope || preNeutralizeSpeed > VANILLA_MAX_SPEED) {
				MinecartPhysics.applyLinearAcceleration(cart, motion, currentSpeed);
				double postAccelSpeed = cart.getDeltaMovement().horizontalDistance();
				// Anchor the speed cap just above the post-acceleration speed,
				// leaving room for the powered rail boost plus a small margin.
				double vanillaBoostOffset = isActuallyPowered ? 0.06 : 0.0;
				// For example, a post-acceleration speed of 1.2 on a powered rail gives a cap of
				// 1.265.
				minecartspeedfixes$state.enforcedSpeed = postAccelSpeed + vanillaBoostOffset + 0.005;
			}

			double configMax = Config.INSTANCE.minecartMaxSpeed.get();
			// The gap is converted from blocks per tick to blocks per second at 20 ticks per
			// second. With a max of 2.0, an entry speed of 1.9 sets the flags, while 1.995 does
			// not, since it is not below 1.994.
			double remainingBps = (configMax - preNeutralizeSpeed) * 20.0;
			if (preNeutralizeSpeed < configMax * 0.997 && remainingBps >= 1.0) {
				minecartspeedfixes$state.pendingAccelerating = true;
				minecartspeedfixes$state.pendingAccelTarget = configMax;
			}
		}
    }

    /**
     * In high-speed mode, a rail ahead cancels the off-track handling and moves the cart by its
     * current motion instead. Air drag is applied only while it is not on the ground.
     */
    @Inject(method = "comeOffTrack", at = @At("HEAD"), cancellable = true)
    private void minecartspeedfixes$onComeOffTrack(CallbackInfo ci) {
        AbstractMinecart cart = (AbstractMinecart) (Object) this;
        if (cart.level().isClientSide) return;
        if (!minecartspeedfixes$state.inHighSpeedMode) return;

        Vec3 motion = cart.getDeltaMovement();
        if (MinecartRailScanner.hasRailAhead(cart, motion)) {
            ci.cancel();
            cart.move(MoverType.SELF, motion);

            if (!cart.onGround()) {
                cart.setDeltaMovement(motion.scale(cart.getDragAir()));
            }
        }
    }

    /**
     * Snaps the cart back to the rail first, then scales x and z down to enforcedSpeed and keeps
     * y. For example, a speed of 1.5 with a cap of 1.2 is scaled by 0.8. The 1e-6 tolerance avoids
     * rescaling speeds already at the cap.
     */
    @Inject(method = "moveAlongTrack", at = @At("TAIL"))
    private void minecartspeedfixes$afterMoveAlongTrack(BlockPos pos, BlockState state, CallbackInfo ci) {
        AbstractMinecart cart = (AbstractMinecart) (Object) this;
        if (cart.level().isClientSide) return;

        minecartspeedfixes$glueToRail(cart);

        if (!cart.hasPassenger(p -> p instanceof Player)) return;

        Vec3 motion = cart.getDeltaMovement();
        double finalSpeed = motion.horizontalDistance();

        if (minecartspeedfixes$state.enforcedSpeed > 0.0 && finalSpeed > minecartspeedfixes$state.enforcedSpeed + 1e-6) {
            double scale = minecartspeedfixes$state.enforcedSpeed / finalSpeed;
			cart.setDeltaMovement(motion.x * scale, motion.y, motion.z * scale);
            finalSpeed = minecartspeedfixes$state.enforcedSpeed;
        }

        MinecartHud.updateState(minecartspeedfixes$state, cart.level().getGameTime());
        MinecartHud.display(cart, minecartspeedfixes$state, finalSpeed);
    }

    /**
     * The rescue is repeated after the whole tick, so carts moved off rail elsewhere in the tick
     * are also caught.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void minecartspeedfixes$afterTick(CallbackInfo ci) {
        AbstractMinecart cart = (AbstractMinecart) (Object) this;
        if (cart.level().isClientSide) return;

        minecartspeedfixes$glueToRail(cart);
    }

    /**
     * For player-ridden carts, the first 2.0 literal in moveAlongTrack becomes the configured max
     * speed. Other carts keep 2.0.
     */
    @ModifyConstant(method = "moveAlongTrack", constant = @Constant(doubleValue = 2.0, ordinal = 0))
    private double minecartspeedfixes$modifyMaxSpeedClamp(double original) {
        AbstractMinecart cart = (AbstractMinecart) (Object) this;
        return cart.hasPassenger(p -> p instanceof Player)
            ? Config.INSTANCE.minecartMaxSpeed.get()
            : original;
    }

	@Unique
    private void minecartspeedfixes$glueToRail(AbstractMinecart cart) {
        if (!minecartspeedfixes$state.inHighSpeedMode) return;
		// onRails is only ever set to true here, never cleared.
		if (MinecartRailScanner.tryRescueToRail(cart, minecartspeedfixes$state, onRails)) onRails = true;
    }
}
