// Stand-in for Minecraft's block state: a block with its rail shape and its one property, POWERED.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.RailShape;

/**
 * Unlike Minecraft's, getValue ignores its property argument and always returns the powered flag.
 */
public class BlockState {
    private final Block block;
    private final RailShape shape;
    private final boolean powered;

    public BlockState(Block block, RailShape shape, boolean powered) {
        this.block = block;
        this.shape = shape;
        this.powered = powered;
    }

    public Block getBlock() { return block; }

    public RailShape getShape() { return shape; }

    public boolean is(TagKey<Block> tag) { return tag.contains(block); }

    public boolean getValue(BooleanProperty property) { return powered; }
}
