// Stand-in for Minecraft's block registry, holding only the blocks a track needs.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block();
    public static final BaseRailBlock RAIL = new BaseRailBlock();
    public static final PoweredRailBlock POWERED_RAIL = new PoweredRailBlock(false);
    public static final PoweredRailBlock ACTIVATOR_RAIL = new PoweredRailBlock(true);
}
