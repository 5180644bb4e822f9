package com.norrara.minecartspeedfixes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.ModLoader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

/**
 * Loads the mod as the example does, and builds tracks along +z for the tests.
 */
public class TestMod {
    public static final String CONFIG_FILE = "tyrsminecartspeedfixes-server.toml";

    public static ModContainer loadMod() throws Exception {
        return ModLoader.loadMod(TyrsMinecartSpeedFixes.MODID, Dist.CLIENT,
                TyrsMinecartSpeedFixes.class, TyrsMinecartSpeedFixesClient.class);
    }

    /** Loads the mod and starts a server whose config file holds toml, or defaults when it is null. */
    public static ModContainer startServer(Path serverConfigDir, String toml) throws Exception {
        ModContainer container = loadMod();
        if (toml != null) Files.writeString(serverConfigDir.resolve(CONFIG_FILE), toml);
        ModLoader.startServer(container, serverConfigDir);
        return container;
    }

    /** Runs the call and returns what was logged meanwhile. */
    public static String logOf(Callable<?> call) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            call.call();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    public static void rails(Level level, int x, int y, int fromZ, int count, Block block, RailShape shape) {
        for (int z = fromZ; z < fromZ + count; z++) {
            level.setBlock(new BlockPos(x, y, z), new BlockState(block, shape, true));
        }
    }

    /** A cart on the flat rail at (x, 64, z) moving along z, carrying a player when one is given. */
    public static AbstractMinecart cart(Level level, int x, double z, double speedZ, Player rider) {
        AbstractMinecart cart = new AbstractMinecart(level);
        cart.setPos(x + 0.5, 64.0625, z);
        cart.setDeltaMovement(0, 0, speedZ);
        if (rider != null) rider.startRiding(cart);
        return cart;
    }

    public static void tick(Level level, int ticks, AbstractMinecart... carts) {
        for (int i = 0; i < ticks; i++) {
            level.tickTime();
            for (AbstractMinecart cart : carts) cart.tick();
        }
    }

    public static double speed(AbstractMinecart cart) {
        return cart.getDeltaMovement().horizontalDistance();
    }
}
