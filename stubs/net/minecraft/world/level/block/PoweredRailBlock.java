// Stand-in for Minecraft's powered rail, which also serves as the activator rail.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class PoweredRailBlock extends BaseRailBlock {
    public static final BooleanProperty POWERED = new BooleanProperty("powered");
    private final boolean isActivator;

    public PoweredRailBlock(boolean isActivator) {
        this.isActivator = isActivator;
    }

    public boolean isActivatorRail() {
        return isActivator;
    }
}
