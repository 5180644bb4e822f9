/*
 * Calls the mod's helpers directly instead of riding: rail predicates, the allowance, brake-zone
 * and smooth-brake formulas, and the HUD's choice of message. The config is loaded once for the
 * class with boostThreshold 0.5 and normalRailBaseAllowance 8, so the numbers that depend on them
 * differ from RideTest's defaults. The HUD test drives a MinecartState by hand and advances game
 * time to open and close the HUD's timed windows.
 */
package com.norrara.minecartspeedfixes.cart;

import com.norrara.minecartspeedfixes.TestMod;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the rides rest on, with the config loaded as a server would. */
class CartRulesTest {
    private static final Set<RailShape> CORNERS =
            Set.of(RailShape.SOUTH_EAST, RailShape.SOUTH_WEST, RailShape.NORTH_WEST, RailShape.NORTH_EAST);

    @BeforeAll
    static void startServer(@TempDir Path dir) throws Exception {
        // Only two keys are given; the rest keep their defaults, among them the safeCurveSpeed of
        // 0.6 used by the brake checks.
        TestMod.startServer(dir, "[Acceleration]\nboostThreshold = 0.5\n[DecelerationAndBraking.NormalRailAllowance]\nnormalRailBaseAllowance = 8\n");
    }

    @Test
    void railHelperReadsSlopesCurvesAndBoostingRails() {
        // An ASCENDING shape rises toward the side it names, so moving away from that side is
        // downhill: ASCENDING_NORTH with +z motion.
        assertTrue(RailHelper.isGoingDownSlope(RailShape.ASCENDING_NORTH, new Vec3(0, 0, 1)));
        assertTrue(RailHelper.isGoingDownSlope(RailShape.ASCENDING_SOUTH, new Vec3(0, 0, -1)));
        assertTrue(RailHelper.isGoingDownSlope(RailShape.ASCENDING_EAST, new Vec3(-1, 0, 0)));
        assertTrue(RailHelper.isGoingDownSlope(RailShape.ASCENDING_WEST, new Vec3(1, 0, 0)));
        assertFalse(RailHelper.isGoingDownSlope(RailShape.ASCENDING_EAST, new Vec3(1, 0, 0)));
        assertFalse(RailHelper.isGoingDownSlope(RailShape.NORTH_SOUTH, new Vec3(0, 0, 1)));
        // Checked over every RailShape, so isCurve must be true for the four corners and false for
        // all others.
        for (RailShape shape : RailShape.values()) {
            assertEquals(CORNERS.contains(shape), RailHelper.isCurve(shape), shape.name());
        }
        assertTrue(RailHelper.isBoostingRail(new BlockState(Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH, true)));
        assertFalse(RailHelper.isBoostingRail(new BlockState(Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH, false)));
        // A powered activator rail does not count, nor does a powered plain rail.
        assertFalse(RailHelper.isBoostingRail(new BlockState(Blocks.ACTIVATOR_RAIL, RailShape.NORTH_SOUTH, true)));
        assertFalse(RailHelper.isBoostingRail(new BlockState(Blocks.RAIL, RailShape.NORTH_SOUTH, true)));
    }

    @Test
    void allowanceBrakeZoneAndSmoothBrakeFollowTheirFormulas() {
        // The counts fit base × speed / boostThreshold rounded up: 8 × 1.01 / 0.5 = 16.16, giving
        // 17.
        assertEquals(8, MinecartPhysics.getMaxNormalRails(0.5));
        assertEquals(16, MinecartPhysics.getMaxNormalRails(1.0));
        assertEquals(17, MinecartPhysics.getMaxNormalRails(1.01));
        assertEquals(6.0, MinecartPhysics.calculateBrakeZone(0.2));
        assertEquals(16.0, MinecartPhysics.calculateBrakeZone(1.0));
        assertEquals(30.0, MinecartPhysics.calculateBrakeZone(2.5));

        AbstractMinecart cart = new AbstractMinecart(new Level(false));
        Vec3 motion = new Vec3(0, 0.1, 1.0);
        // At the zone's far edge (16 of 16 blocks) the result is -1, yet the next line shows the
        // cart's motion set to the passed vector.
        assertEquals(-1.0, MinecartPhysics.applySmoothBrake(cart, motion, 1.0, 16.0, 16.0));
        assertEquals(1.0, cart.getDeltaMovement().z, 1e-9);
        // Halfway in, the target lies halfway between the speed and safeCurveSpeed: 0.6 + (1.0 −
        // 0.6) × 8 / 16 = 0.8; at distance 0 it is 0.6 itself.
        assertEquals(0.8, MinecartPhysics.applySmoothBrake(cart, motion, 1.0, 8.0, 16.0), 1e-9);
        assertEquals(0.6, MinecartPhysics.applySmoothBrake(cart, motion, 1.0, 0.0, 16.0), 1e-9);
        // Only the horizontal part is scaled; the y of 0.1 is kept.
        assertEquals(new Vec3(0, 0.1, 0.6).toString(), cart.getDeltaMovement().toString());
        // Never below 90 % of safeCurveSpeed: a slower cart is raised to it.
        assertEquals(0.54, MinecartPhysics.applySmoothBrake(cart, new Vec3(0, 0, 0.3), 0.3, 8.0, 16.0), 1e-9);
    }

    @Test
    void hudPicksByPriorityKeepsStickyWindowsAndCachesTheMessage() {
        Level level = new Level(false);
        AbstractMinecart cart = new AbstractMinecart(level);
        Player rider = new Player(level);
        rider.startRiding(cart);
        MinecartState state = new MinecartState();

        // Speeds show as blocks per second, 20 times blocks per tick: 1.0 gives 20 and the target
        // 2.0 gives 40.
        state.pendingAccelerating = true;
        state.pendingAccelTarget = 2.0;
        assertEquals("§aACCELERATING  §f20 b/s §7→ §f40 b/s", show(level, cart, rider, state, 1.0));
        // Accelerating is still pending, so decelerating outranks it.
        state.pendingDecelerating = true;
        assertEquals("§eDECELERATING  §f20 b/s", show(level, cart, rider, state, 1.0));
        // With all three pending, braking wins; its target of 0.6 shows as 12 b/s.
        state.pendingBrakingTarget = 0.6;
        assertEquals("§cBRAKING  §f20 b/s §7→ §f12 b/s", show(level, cart, rider, state, 1.0));
        // Pending flags are cleared here, so the following messages come only from windows still
        // open.
        state.resetPendingState();

        // The braking window lasts 40 ticks; an unchanged rounded speed resends the cached message
        // until the window runs out.
        assertEquals("§cBRAKING  §f20 b/s §7→ §f12 b/s", show(level, cart, rider, state, 1.0, 38));
        // Two more ticks make 40 since the braking update, so its window is over and the plain
        // speed line shows.
        assertEquals("§6Speed:  §f20 b/s", show(level, cart, rider, state, 1.0, 2));
        // 1.05 × 20 = 21 b/s, a new rounded speed, so the message is rebuilt.
        assertEquals("§6Speed:  §f21 b/s", show(level, cart, rider, state, 1.05));
        // The shown speed is capped at minecartMaxSpeed.
        assertEquals("§6Speed:  §f40 b/s", show(level, cart, rider, state, 2.5));
    }

    private static String show(Level level, AbstractMinecart cart, Player rider, MinecartState state, double speed) {
        return show(level, cart, rider, state, speed, 2);
    }

    /** Lets ticks pass, hands the pending state to the HUD and returns the action-bar text. */
    private static String show(Level level, AbstractMinecart cart, Player rider, MinecartState state, double speed, int ticks) {
        // Time must pass before updateState, which reads the game time to keep or close the
        // windows.
        for (int i = 0; i < ticks; i++) level.tickTime();
        MinecartHud.updateState(state, level.getGameTime());
        // The action bar read next is the rider's, which is why the rider was made a passenger of
        // the cart.
        MinecartHud.display(cart, state, speed);
        return rider.getActionBar().getString();
    }
}
