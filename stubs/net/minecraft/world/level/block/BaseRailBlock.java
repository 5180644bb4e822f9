// Stand-in for Minecraft's rail block; its shape is kept in the block state.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;

public class BaseRailBlock extends Block {

    public RailShape getRailDirection(BlockState state, Level level, BlockPos pos, AbstractMinecart cart) {
        return state.getShape();
    }
}
