// Stand-in for NeoForge's mod loader, part 4: builds a mod's container, constructs its entry points
// for the physical side, registers its event subscribers and posts the setup events; when a server
// starts, it loads the mod's configs and posts ServerStartingEvent.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ModLoader {

    public static ModContainer loadMod(String modId, Dist dist, Class<?>... classes) throws ReflectiveOperationException {
        ModContainer container = new ModContainer(modId, BusBuilder.builder().build());
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId) && List.of(mod.dist()).contains(dist)) {
                // Only the first public constructor runs; a parameter that is neither IEventBus
                // nor Dist gets the container.
                Constructor<?> constructor = type.getConstructors()[0];
                constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                        .map(param -> param == IEventBus.class ? container.getEventBus() : param == Dist.class ? dist : container)
                        .toArray());
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId) && List.of(subscriber.value()).contains(dist)) {
                container.getEventBus().register(type);
            }
        }
        container.getEventBus().post(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) container.getEventBus().post(new FMLClientSetupEvent());
        return container;
    }

    /** Loads each config from serverConfigDir/[modid]-[type].toml, then posts ServerStartingEvent. */
    public static void startServer(ModContainer container, Path serverConfigDir) {
        container.getConfigs().forEach((type, spec) -> spec.load(
                serverConfigDir.resolve(container.getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml")));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
    }
}
