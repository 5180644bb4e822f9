/*
 * Rides carts tick by tick through AbstractMinecart with the mod's mixin woven in, checking
 * speeds, positions, caps and the action bar. Each test starts a server with its own config in a
 * fresh temporary directory and builds its own tracks on its own level, since JUnit makes a new
 * instance per test. Player-ridden carts on a server-side level are set beside empty carts or
 * client-side ones, which are expected to keep vanilla movement.
 */
package com.norrara.minecartspeedfixes.cart;

import com.norrara.minecartspeedfixes.TestMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static com.norrara.minecartspeedfixes.TestMod.cart;
import static com.norrara.minecartspeedfixes.TestMod.rails;
import static com.norrara.minecartspeedfixes.TestMod.speed;
import static com.norrara.minecartspeedfixes.TestMod.tick;
import static org.junit.jupiter.api.Assertions.*;

/** Rides carts through the woven AbstractMinecart, one job a test. */
class RideTest {
    @TempDir
    Path dir;
    private final Level level = new Level(false);

    @Test
    void playerCartsAccelerateInHighSpeedModeOnPoweredRails() throws Exception {
        TestMod.startServer(dir, null);
        // A second level built with true; its ridden cart is expected to move like a vanilla one.
        Level client = new Level(true);
        rails(level, 0, 64, 0, 100, Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH);
        rails(level, 2, 64, 0, 100, Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH);
        rails(client, 0, 64, 0, 100, Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH);
        AbstractMinecart ridden = cart(level, 0, 0.5, 1.0, new Player(level));
        AbstractMinecart empty = cart(level, 2, 0.5, 1.0, null);
        AbstractMinecart onClient = cart(client, 0, 0.5, 1.0, new Player(client));

        tick(level, 10, ridden, empty);
        tick(client, 10, onClient);
        double speedAt10 = speed(ridden);
        tick(level, 10, ridden, empty);
        // minecartAccelRate per tick, with the vanilla 0.06 boost neutralized; the cart moves by its speed.
        assertEquals(speedAt10 + 10 * 0.008, speed(ridden), 1e-9);
        // More than 20 blocks in 20 ticks, so the ridden cart beats the vanilla 0.4 per tick.
        assertTrue(ridden.position().z > 20.5, "moved " + ridden.position());
        // Vanilla carts gain the 0.06 boost per tick but move at most 0.4 per tick.
        assertEquals(0.5 + 20 * 0.4, empty.position().z, 1e-9);
        // Ten ticks at 0.4 on the second level, the vanilla distance, so the mod leaves that cart
        // alone.
        assertEquals(0.5 + 10 * 0.4, onClient.position().z, 1e-9);
    }

    @Test
    void maxSpeedReplacesTheClampAndTheCapFollowsTheTrack() throws Exception {
        // boostThreshold 1.5 lies above the 1.2 cap; the 1.26 expected below keeps the full 0.06
        // boost that the first test sees neutralized.
        TestMod.startServer(dir, "[General]\nminecartMaxSpeed = 1.2\n[Acceleration]\nboostThreshold = 1.5\n");
        rails(level, 0, 64, 0, 100, Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH);
        rails(level, 2, 64, 0, 100, Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH);
        AbstractMinecart ridden = cart(level, 0, 0.5, 0.4, new Player(level));
        AbstractMinecart empty = cart(level, 2, 0.5, 0.4, null);
        // From 0.4 the empty cart gains 0.06 a tick and passes its 2.0 clamp after about 27 ticks,
        // so 40 ticks leave both carts settled.
        tick(level, 40, ridden, empty);
        // The 2.0 clamp of moveAlongTrack becomes minecartMaxSpeed for carts carrying a player.
        assertEquals(1.2 + 0.06, speed(ridden), 1e-9);
        assertEquals(2.0 + 0.06, speed(empty), 1e-9);

        // An empty string, unlike null, overwrites the earlier file, so the 1.2 and 1.5 of the
        // first part no longer apply.
        TestMod.startServer(dir, "");
        rails(level, 4, 64, 0, 10, Blocks.RAIL, RailShape.NORTH_SOUTH);
        // ASCENDING_NORTH rises to the north, so its high end meets the flat rail at y 64 and a
        // cart going +z runs downhill onto it.
        level.setBlock(new BlockPos(4, 63, 10), new BlockState(Blocks.RAIL, RailShape.ASCENDING_NORTH, false));
        // From z 9.4 at 1.0 b/t one tick carries the cart into the slope block at z 10.
        AbstractMinecart descending = cart(level, 4, 9.4, 1.0, new Player(level));
        tick(level, 1, descending);
        assertEquals(new BlockPos(4, 63, 10), descending.blockPosition());
        // On a down-slope the cap is min(minecartMaxSpeed, 2.0), not the enforced speed.
        assertEquals(2.0, descending.getMaxSpeedWithRail());
        descending.setDeltaMovement(0, 0, 0.01);
        tick(level, 1, descending);
        // Under 0.05 b/t the cart has left high-speed mode and gets the vanilla cap.
        assertEquals(0.4, descending.getMaxSpeedWithRail());
    }

    @Test
    void brakesBeforeCurvesAndUpSlopes() throws Exception {
        TestMod.startServer(dir, null);
        rails(level, 0, 64, 0, 40, Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH);
        // The first lane ends in a curve at z 40, the second in ASCENDING_SOUTH, which rises
        // toward +z and so is an up-slope.
        level.setBlock(new BlockPos(0, 64, 40), new BlockState(Blocks.RAIL, RailShape.NORTH_EAST, false));
        rails(level, 2, 64, 0, 40, Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH);
        level.setBlock(new BlockPos(2, 64, 40), new BlockState(Blocks.RAIL, RailShape.ASCENDING_SOUTH, false));
        Player toCurve = new Player(level);
        Player toSlope = new Player(level);
        AbstractMinecart curving = cart(level, 0, 0.5, 1.5, toCurve);
        AbstractMinecart climbing = cart(level, 2, 0.5, 1.5, toSlope);

        tick(level, 12, curving, climbing);
        assertTrue(speed(curving) > 1.5, "still accelerating far from the curve: " + speed(curving));
        while (curving.blockPosition().getZ() < 40) tick(level, 1, curving);
        // Braked smoothly to safeCurveSpeed, plus the powered-rail boost, and never below 90 % of it.
        assertTrue(speed(curving) <= 0.6 + 0.06 + 1e-9 && speed(curving) >= 0.54, "at the curve: " + speed(curving));
        assertTrue(toCurve.getActionBar().getString().startsWith("§cBRAKING"), toCurve.getActionBar().getString());
        // On the curve the cap is the default safeCurveSpeed of 0.6.
        assertEquals(0.6, curving.getMaxSpeedWithRail());

        while (climbing.blockPosition().getZ() < 40) tick(level, 1, climbing);
        tick(level, 1, climbing);
        assertTrue(speed(climbing) <= 0.6 + 1e-9, "on the up-slope: " + speed(climbing));
        assertTrue(toSlope.getActionBar().getString().startsWith("§cASCENDING"), toSlope.getActionBar().getString());
    }

    @Test
    void unpoweredRailsPastTheAllowanceDecayTheSpeed() throws Exception {
        TestMod.startServer(dir, null);
        // Two lanes of 300 plain rails; the second gets a powered rail every ten blocks from z 6.
        rails(level, 0, 64, 0, 300, Blocks.RAIL, RailShape.NORTH_SOUTH);
        rails(level, 2, 64, 0, 300, Blocks.RAIL, RailShape.NORTH_SOUTH);
        for (int z = 6; z < 300; z += 10) rails(level, 2, 64, z, 1, Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH);
        Player rider = new Player(level);
        AbstractMinecart decaying = cart(level, 0, 0.5, 1.0, rider);
        AbstractMinecart boosted = cart(level, 2, 0.5, 1.0, new Player(level));

        tick(level, 10, decaying, boosted);
        // 12 rails at the threshold speed, a few more as the speed grows above it.
        assertTrue(speed(decaying) > 1.0, "within the allowance: " + speed(decaying));
        tick(level, 10, decaying, boosted);
        // After 20 ticks the first cart has used up its allowance, so each further tick takes
        // exactly 0.01 off.
        double before = speed(decaying);
        tick(level, 1, decaying);
        assertEquals(before - 0.01, speed(decaying), 1e-9);
        assertTrue(rider.getActionBar().getString().startsWith("§eDECELERATING"), rider.getActionBar().getString());
        tick(level, 80, decaying);
        // Down to decelThreshold, where the cart leaves high-speed mode.
        assertEquals(0.4, speed(decaying), 1e-9);
        assertEquals(0.4, decaying.getMaxSpeedWithRail());
        // A powered rail every ten blocks resets the count.
        assertTrue(speed(boosted) > 1.1, "with powered rails: " + speed(boosted));
    }

    @Test
    void fastCartsCrossGapsAndAreSnappedBackOntoTheRail() throws Exception {
        TestMod.startServer(dir, null);
        // Three lanes, each with rails on z 0 to 9 and 11 to 30 and nothing at z 10.
        for (int x : new int[] {0, 2, 4}) {
            rails(level, x, 64, 0, 10, Blocks.RAIL, RailShape.NORTH_SOUTH);
            rails(level, x, 64, 11, 20, Blocks.RAIL, RailShape.NORTH_SOUTH);
        }
        // From z 9.0 at 1.0 b/t the track move stops at z 10.0, the edge of the empty block; 11.5
        // lies on the rail one block past it.
        AbstractMinecart rescued = cart(level, 0, 9.0, 1.0, new Player(level));
        tick(level, 1, rescued);
        // The track move ended in the gap; the cart is put on the farthest rail along its path.
        assertEquals(11.5, rescued.position().z, 1e-9);
        assertEquals(64.0625, rescued.position().y, 1e-9);

        AbstractMinecart lifted = cart(level, 2, 5.0, 1.0, new Player(level));
        AbstractMinecart empty = cart(level, 4, 5.0, 1.0, null);
        tick(level, 1, lifted, empty);
        // Both carts are put inside the empty block at z 10, where tick finds no rail there or
        // below and calls comeOffTrack.
        lifted.setPos(2.5, 64.0625, 10.2);
        empty.setPos(4.5, 64.0625, 10.2);
        double motion = lifted.getDeltaMovement().z;
        tick(level, 1, lifted, empty);
        // With rail ahead, the off-track handling is skipped: full motion, no gravity, air drag.
        assertEquals(10.2 + motion, lifted.position().z, 1e-9);
        assertEquals(64.0625, lifted.position().y, 1e-9);
        assertEquals(motion * 0.95, lifted.getDeltaMovement().z, 1e-9);
        // comeOffTrack adds 0.04 downward before moving, so the vanilla cart drops below rail
        // height.
        assertTrue(empty.position().y < 64.0625, "a vanilla cart falls: " + empty.position());
    }

    @Test
    void hudShowsTheStateOnTheActionBarEveryOtherTick() throws Exception {
        TestMod.startServer(dir, "[Miscellaneous]\nhudColorCodeAccelerating = \"b\"\nhudTextAccelerating = \"FASTER\"\n");
        rails(level, 0, 64, 0, 100, Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH);
        Player rider = new Player(level);
        AbstractMinecart cart = cart(level, 0, 0.5, 1.0, rider);
        tick(level, 1, cart);
        // 20 b/s is the 1.0 b/t start; 40 b/s is the default 2.0 maximum.
        assertEquals("§bFASTER  §f20 b/s §7→ §f40 b/s", rider.getActionBar().getString());
        // An empty message clears the bar, so the next check shows whether that tick wrote
        // anything.
        rider.displayClientMessage(Component.literal(""), true);
        tick(level, 1, cart);
        // Nothing is written on the second tick, as the HUD updates every other tick.
        assertEquals("", rider.getActionBar().getString());
        tick(level, 1, cart);
        assertEquals("§bFASTER  §f20 b/s §7→ §f40 b/s", rider.getActionBar().getString());

        TestMod.startServer(dir, "[Miscellaneous]\ndisplayMinecartSpeed = false\n");
        Player hidden = new Player(level);
        tick(level, 5, cart(level, 0, 0.5, 1.0, hidden));
        // No message was ever shown to this player, so getActionBar stays null.
        assertNull(hidden.getActionBar());
    }
}
