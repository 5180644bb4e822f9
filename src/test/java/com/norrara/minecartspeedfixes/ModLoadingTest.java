/*
 * Checks loading in three ordered steps that share the static Config: loading for the client and
 * for a dedicated server, starting a server that writes and then corrects the SERVER config file,
 * and building the config screen. The @Order values keep this sequence because step 2 loads the
 * config that step 1 expects to be absent.
 */
package com.norrara.minecartspeedfixes;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** Runs in a JVM of its own (see the pom), so the first test sees the config not yet loaded. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ModLoadingTest {

    @Test
    @Order(1)
    void loadingRegistersSetupConfigAndClientEntryPoint() throws Exception {
        // A one-slot array lets the lambda hand the container out, since a lambda may only capture
        // effectively final locals.
        ModContainer[] loaded = new ModContainer[1];
        // Only text written to System.err during the call is captured, so both startup messages
        // must reach stderr to be found.
        String log = TestMod.logOf(() -> loaded[0] = TestMod.loadMod());
        assertTrue(log.contains("Tyr's Minecart Speed Fixes initialized"), log);
        assertTrue(log.contains("Client-side config screen registered"), log);
        // assertSame, not assertEquals: the SERVER slot must hold the very Config.SPEC object.
        assertSame(Config.SPEC, loaded[0].getConfigs().get(ModConfig.Type.SERVER));
        assertTrue(loaded[0].getCustomExtension(IConfigScreenFactory.class).isPresent());
        // The SERVER config is loaded only when a server starts.
        assertThrows(IllegalStateException.class, () -> Config.INSTANCE.minecartMaxSpeed.get());

        // The same two classes are loaded for a dedicated server: the SERVER config is still
        // registered, but no config-screen factory is expected.
        ModContainer server = ModLoader.loadMod(TyrsMinecartSpeedFixes.MODID, Dist.DEDICATED_SERVER,
                TyrsMinecartSpeedFixes.class, TyrsMinecartSpeedFixesClient.class);
        assertSame(Config.SPEC, server.getConfigs().get(ModConfig.Type.SERVER));
        assertTrue(server.getCustomExtension(IConfigScreenFactory.class).isEmpty());
    }

    @Test
    @Order(2)
    void serverStartWritesDefaultsAndCorrectsEditedValues(@TempDir Path dir) throws Exception {
        // A null toml writes no file first, so the server starts from defaults and writes them
        // out.
        String log = TestMod.logOf(() -> TestMod.startServer(dir, null));
        assertTrue(log.contains("Minecart speed modifications active on server"), log);
        assertTrue(log.contains("Max speed: 2.0 b/t, Boost threshold: 1.0 b/t, Safe curve: 0.6 b/t"), log);
        String written = Files.readString(dir.resolve(TestMod.CONFIG_FILE));
        for (String section : new String[] {"[General]", "[Acceleration]", "[DecelerationAndBraking]",
                "[DecelerationAndBraking.NormalRailAllowance]", "[Miscellaneous]"}) {
            assertTrue(written.contains(section), section);
        }
        assertTrue(written.contains("#Default is 12 blocks."));

        // Three edits are tried at once: 1.5 is kept, 9.0 is expected back as 4.0 rather than the
        // default 1.0, and the wrong-typed "many" falls back to its default 12.
        Files.writeString(dir.resolve(TestMod.CONFIG_FILE), written
                .replace("minecartMaxSpeed = 2.0", "minecartMaxSpeed = 1.5")
                .replace("boostThreshold = 1.0", "boostThreshold = 9.0")
                .replace("normalRailBaseAllowance = 12", "normalRailBaseAllowance = \"many\""));
        TestMod.startServer(dir, null);
        assertEquals(1.5, Config.INSTANCE.minecartMaxSpeed.get());
        assertEquals(4.0, Config.INSTANCE.boostThreshold.get());
        assertEquals(12, Config.INSTANCE.normalRailBaseAllowance.get());
        // The corrections are expected in the file on disk too, not only in the loaded values.
        String corrected = Files.readString(dir.resolve(TestMod.CONFIG_FILE));
        assertTrue(corrected.contains("boostThreshold = 4.0") && corrected.contains("normalRailBaseAllowance = 12"));
    }

    @Test
    @Order(3)
    void configScreenOpensForTheModAndEveryKeyHasALabel() throws Exception {
        ModContainer container = TestMod.loadMod();
        Screen screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, new Screen());
        ConfigurationScreen configScreen = assertInstanceOf(ConfigurationScreen.class, screen);
        assertSame(container, configScreen.getModContainer());

        // Paths are relative to the working directory, so this test must run from the project
        // root; the regex takes the argument of each .translation("...") call.
        Set<String> keys = keysIn(Files.readString(Path.of("src/main/java/com/norrara/minecartspeedfixes/Config.java")),
                "\\.translation\\(\"([^\"]+)\"\\)");
        // Every quoted string directly followed by a colon counts as a label key.
        Set<String> labels = keysIn(Files.readString(Path.of("src/main/resources/assets/tyrsminecartspeedfixes/lang/en_us.json")),
                "\"([^\"]+)\":");
        // Sets drop duplicates, so 25 is the count of distinct keys.
        assertEquals(25, keys.size());
        // Set equality catches both a key without a label and a label without a key.
        assertEquals(keys, labels);
    }

    private static Set<String> keysIn(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.results().map(result -> result.group(1)).collect(Collectors.toSet());
    }
}
