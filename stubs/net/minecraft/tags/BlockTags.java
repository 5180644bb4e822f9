// Stand-in for Minecraft's block tags.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import java.util.Set;

public class BlockTags {
    /**
     * Minecraft's rails tag also holds the detector rail; this set does not.
     */
    public static final TagKey<Block> RAILS =
            new TagKey<>(Set.of(Blocks.RAIL, Blocks.POWERED_RAIL, Blocks.ACTIVATOR_RAIL));
}
