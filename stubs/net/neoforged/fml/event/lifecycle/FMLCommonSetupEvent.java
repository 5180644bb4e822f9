// Stand-in for NeoForge's FMLCommonSetupEvent, posted on the mod's event bus.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
