package com.norrara.minecartspeedfixes.cart;

import com.norrara.minecartspeedfixes.Config;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;

public class MinecartHud {

    /**
     * Shows the cart's current speed and state to its player passengers.
     */
    public static void display(AbstractMinecart cart, MinecartState state, double currentSpeed) {
        if (!Config.INSTANCE.displayMinecartSpeed.get()) return;
        // Below 0.01 blocks per tick (0.2 b/s) nothing is shown, and the cached message is left as
        // it was.
        if (currentSpeed < 0.01) return;

        long time = cart.level().getGameTime();
        // Sends at most once every 2 game ticks. Game time starts far ahead of the initial
        // lastHudTick of -1000, so the first call always passes.
        if (time - state.lastHudTick < 2) return;
        state.lastHudTick = time;

        long ticksSinceBraking = time - state.lastBrakingTick;
        long ticksSinceDecel = time - state.lastDecelTick;
        long ticksSinceAccel = time - state.lastAccelTick;

        // === STICKY TIMERS ===
        // These are the minimum duration for each message after a "pulse" is received.
        boolean brakingActive     = ticksSinceBraking >= 0 && ticksSinceBraking < 40;
        // The >= 0 checks treat an anchor tick later than the current time as inactive. Braking
        // holds for 40 ticks, deceleration for 10 and the acceleration linger for 20.
        boolean deceleratingActive = ticksSinceDecel >= 0 && ticksSinceDecel < 10;
        boolean acceleratingLinger = ticksSinceAccel >= 0 && ticksSinceAccel < 20;

        // Speeds are in blocks per tick, and 20 ticks make a second: 0.4 becomes 8 b/s. The shown
        // value is capped at the configured max.
        long currentBps = Math.round(currentSpeed * 20.0);
        long maxBps = Math.round(Config.INSTANCE.minecartMaxSpeed.get() * 20.0);
        if (currentBps > maxBps) currentBps = maxBps;

        // The label that the priority below picks; a sticky window running out changes it.
        int hudLabel = brakingActive ? 1 : deceleratingActive ? 2
                : (state.pendingAccelerating || acceleratingLinger) ? 3 : 4;

        // Same speed and no state change: resend the cached message
        if (currentBps == state.lastHudSpeed && hudLabel == state.lastHudLabel && !state.lastHudMessage.isEmpty()) {
            // updateState clears the cache on each pulse, and a changed label rebuilds it.
            Component msg = Component.literal(state.lastHudMessage);
            cart.getPassengers().forEach(p -> {
                if (p instanceof Player player) {
                    player.displayClientMessage(msg, true);
                }
            });
            return;
        }
        state.lastHudSpeed = currentBps;
        state.lastHudLabel = hudLabel;

        String messageText;

        // === MESSAGE SELECTION PRIORITY ===

        // 1. BRAKING (Logic)
        if (brakingActive) {
            // The target is converted to b/s the same way as the current speed, but it is not
            // capped at the max.
            long targetBps = Math.round(state.lastBrakingTarget * 20.0);
            // "§" plus a configured code forms a Minecraft formatting code. The later §f and §7
            // switch to white and gray.
            String color = "§" + Config.INSTANCE.hudColorCodeBraking.get();
            String label = state.lastBrakingWasUpSlope
                    ? Config.INSTANCE.hudTextAscending.get()
                    : Config.INSTANCE.hudTextBraking.get();
            messageText = color + label + "  §f" + currentBps + " b/s §7→ §f" + targetBps + " b/s";
        }
        // 2. DECELERATING (Air Resistance)
        else if (deceleratingActive) {
            String color = "§" + Config.INSTANCE.hudColorCodeDecelerating.get();
            String label = Config.INSTANCE.hudTextDecelerating.get();
            messageText = color + label + "  §f" + currentBps + " b/s";
        }
        // 3. ACCELERATING (Physics Boost)
        // If pendingAccelerating is true OR we are in the linger window
        else if (state.pendingAccelerating || acceleratingLinger) {
            long targetBps = Math.round(state.lastAccelTarget * 20.0);
            String color = "§" + Config.INSTANCE.hudColorCodeAccelerating.get();
            String label = Config.INSTANCE.hudTextAccelerating.get();
            messageText = color + label + "  §f" + currentBps + " b/s §7→ §f" + targetBps + " b/s";
        }
        // 4. CRUISING (Default / No Rail Power)
        else {
            String color = "§" + Config.INSTANCE.hudColorCodeCruising.get();
            String label = Config.INSTANCE.hudTextCruising.get();
            messageText = color + label + "  §f" + currentBps + " b/s";
        }

        // Stored so the next call with the same rounded speed and label can resend it without rebuilding.
        state.lastHudMessage = messageText;

        // Panel display logic
        Component msg = Component.literal(messageText);
        // Passing true shows the message on the action bar rather than in chat. Passengers that
        // are not players are skipped.
        cart.getPassengers().forEach(p -> {
            if (p instanceof Player player) {
                player.displayClientMessage(msg, true);
            }
        });
    }

    /**
     * Transfers pending values into persistent state to keep messages active.
     */
    public static void updateState(MinecartState state, long gameTime) {
        // Each pending pulse moves its anchor tick to gameTime, so display measures its sticky
        // windows from the latest pulse.
        boolean stateChanged = false;

        // If a value was proposed this tick, we reset the "anchor" time and target
        if (state.pendingBrakingTarget > 0) {
            state.lastBrakingTick = gameTime;
            state.lastBrakingTarget = state.pendingBrakingTarget;
            state.lastBrakingWasUpSlope = state.pendingBrakingIsUpSlope;
            stateChanged = true;
        }

        if (state.pendingDecelerating) {
            state.lastDecelTick = gameTime;
            stateChanged = true;
        }

        // The linger anchor only moves when a positive target is proposed. A flag without a target
        // still counts in display for this tick only.
        if (state.pendingAccelerating && state.pendingAccelTarget > 0) {
            state.lastAccelTick = gameTime;
            state.lastAccelTarget = state.pendingAccelTarget;
            stateChanged = true;
        }

        // Invalidate the cached message so the next display rebuilds it
        if (stateChanged) {
            // An empty message fails the cache check in display and forces a rebuild.
            state.lastHudMessage = "";
        }
    }
}
