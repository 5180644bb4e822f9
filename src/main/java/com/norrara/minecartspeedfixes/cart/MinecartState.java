package com.norrara.minecartspeedfixes.cart;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Holds all state for a single minecart instance.
 */
public class MinecartState {
    public boolean inHighSpeedMode = false;
    public int consecutiveNormalRails = 0;
    public BlockPos lastRailPos = null;
    public Vec3 preMoveVelocity = Vec3.ZERO;
    /**
     * -1.0 in the target and enforced-speed fields marks "none". Only positive values count as
     * proposals in MinecartHud.updateState.
     */
    public double enforcedSpeed = -1.0;
    public double pendingBrakingTarget = -1.0;  // speed that braking aimed for
    public boolean pendingBrakingIsUpSlope = false; // was the braking for an ascending rail?
    public boolean pendingDecelerating = false;
    public boolean pendingAccelerating = false;
    public double pendingAccelTarget = -1.0;
    /**
     * -1000 makes every sticky timer start expired, since the longest window is 40 ticks.
     */
    public long lastHudTick = -1000L;
    public long lastBrakingTick = -1000L;     // when braking last happened
    public double lastBrakingTarget = -1.0;   // what target braking aimed for
    public boolean lastBrakingWasUpSlope= false;
    public long lastDecelTick = -1000L;
    public long lastAccelTick = -1000L;
    public double lastAccelTarget = -1.0;      // what target acceleration aimed for
    public String lastHudMessage = "";         // last message sent, for de-dup
    /**
     * -1 never equals a rounded speed of 0 or more, so the first display always builds a message.
     */
    public long lastHudSpeed = -1;             // last speed displayed
    public int lastHudLabel = 0;               // label of the last message, 1 braking to 4 cruising

    /**
     * Clears only the per-tick proposals. The last* fields and the HUD cache persist.
     */
    public void resetPendingState() {
        pendingBrakingTarget = -1.0;
        pendingBrakingIsUpSlope = false;
        enforcedSpeed = -1.0;
        pendingDecelerating = false;
        pendingAccelerating = false;
        pendingAccelTarget = -1.0;
    }

    /**
     * Leaves pending values, timers and the HUD cache untouched.
     */
    public void exitHighSpeedMode() {
        inHighSpeedMode = false;
        consecutiveNormalRails = 0;
        lastRailPos = null;
    }
}
