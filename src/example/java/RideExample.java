// The start: plays NeoForge and a single-player game (a physical client with an integrated server).
// It loads the mod, starts the server with the world's SERVER config, opens the mod's config screen
// and rides a cart with a player over a test track, printing each tick.

import com.norrara.minecartspeedfixes.TyrsMinecartSpeedFixes;
import com.norrara.minecartspeedfixes.TyrsMinecartSpeedFixesClient;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import java.nio.file.Path;

public class RideExample {

    public static void main(String[] args) throws Exception {
        ModContainer container = ModLoader.loadMod(TyrsMinecartSpeedFixes.MODID, Dist.CLIENT,
                TyrsMinecartSpeedFixes.class, TyrsMinecartSpeedFixesClient.class);
        Path serverConfig = Path.of("run", "world", "serverconfig");
        ModLoader.startServer(container, serverConfig);
        System.out.println("Server config: " + serverConfig.resolve("tyrsminecartspeedfixes-server.toml"));

        Screen screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(container, new Screen());
        System.out.println("Config screen opened: " + screen.getClass().getSimpleName() + " for mod "
                + ((ConfigurationScreen) screen).getModContainer().getModId());

        Level level = new Level(false);
        // East on powered rails, then a corner to the south.
        BlockPos pos = line(level, new BlockPos(0, 64, 0), 1, 0, 70, Blocks.POWERED_RAIL, RailShape.EAST_WEST);
        level.setBlock(pos, new BlockState(Blocks.RAIL, RailShape.SOUTH_WEST, false));
        pos = line(level, pos.offset(0, 0, 1), 0, 1, 30, Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH);
        // An up-slope to a powered plateau, and a down-slope back.
        level.setBlock(pos, new BlockState(Blocks.RAIL, RailShape.ASCENDING_SOUTH, false));
        pos = line(level, pos.offset(0, 1, 1), 0, 1, 20, Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH);
        level.setBlock(pos.below(), new BlockState(Blocks.RAIL, RailShape.ASCENDING_NORTH, false));
        // Powered rails with a one-block gap, then a long unpowered stretch to the end of the rail.
        pos = line(level, pos.offset(0, -1, 1), 0, 1, 20, Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH);
        pos = line(level, pos.offset(0, 0, 1), 0, 1, 15, Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH);
        line(level, pos, 0, 1, 120, Blocks.RAIL, RailShape.NORTH_SOUTH);

        AbstractMinecart cart = new AbstractMinecart(level);
        cart.setPos(0.5, 64.0625, 0.5);
        cart.setDeltaMovement(0.4, 0, 0);
        Player player = new Player(level);
        player.startRiding(cart);
        for (int tick = 1; cart.position().y > 63 && cart.getDeltaMovement().horizontalDistance() > 0.001; tick++) {
            level.tickTime();
            cart.tick();
            String hud = player.getActionBar() == null ? "" : player.getActionBar().getString().replaceAll("§.", "");
            System.out.printf("tick %4d  pos %-26s %5.1f b/s  | %s%n", tick, cart.position(),
                    cart.getDeltaMovement().horizontalDistance() * 20.0, hud);
        }
    }

    /** Places count rails from start in steps of (dx, dz) and returns the position after them. */
    private static BlockPos line(Level level, BlockPos start, int dx, int dz, int count, Block block, RailShape shape) {
        BlockPos pos = start;
        for (int i = 0; i < count; i++, pos = pos.offset(dx, 0, dz)) {
            level.setBlock(pos, new BlockState(block, shape, true));
        }
        return pos;
    }
}
