/*
 * Mod entry point that NeoForge constructs with the mod event bus and container. It wires a
 * common-setup listener, joins the game event bus to receive server events, and registers the
 * config spec. Both handlers only write to the log.
 */
package com.norrara.minecartspeedfixes;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(TyrsMinecartSpeedFixes.MODID)
public class TyrsMinecartSpeedFixes {

    public static final String MODID = "tyrsminecartspeedfixes";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TyrsMinecartSpeedFixes(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        NeoForge.EVENT_BUS.register(this);
        // The SERVER type ties these settings to the running server rather than to the client.
        modContainer.registerConfig(ModConfig.Type.SERVER, Config.SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Tyr's Minecart Speed Fixes initialized");
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("Minecart speed modifications active on server");
        // Reads three values through get(). With placeholders, the message is only formatted when
        // debug logging is enabled, but the get() calls still run.
        LOGGER.debug("Config - Max speed: {} b/t, Boost threshold: {} b/t, Safe curve: {} b/t",
                Config.INSTANCE.minecartMaxSpeed.get(),
                Config.INSTANCE.boostThreshold.get(),
                Config.INSTANCE.safeCurveSpeed.get());
    }

}
