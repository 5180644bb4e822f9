/*
 * Client-only companion entry point that makes the mod's config editable from the in-game mod
 * list, using NeoForge's generic configuration screen.
 */
package com.norrara.minecartspeedfixes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * dist = CLIENT keeps this class from loading on a dedicated server, and the subscriber annotation
 * registers its static handler automatically.
 */
@Mod(value = TyrsMinecartSpeedFixes.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = TyrsMinecartSpeedFixes.MODID, value = Dist.CLIENT)
public class TyrsMinecartSpeedFixesClient {

    public TyrsMinecartSpeedFixesClient(ModContainer container) {
        // Register the config screen factory so users can tweak settings in-game
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // The constructor runs before client setup, so the screen factory is already registered by
        // the time this logs.
        TyrsMinecartSpeedFixes.LOGGER.debug("Client-side config screen registered");
    }

}
