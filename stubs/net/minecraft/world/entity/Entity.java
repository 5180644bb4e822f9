// Stand-in for Minecraft's entity: position, motion and passengers. The world holds no solid
// blocks, so a move is never blocked and never lands.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Entity {
    private final Level level;
    private final List<Entity> passengers = new ArrayList<>();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;

    public Entity(Level level) {
        this.level = level;
    }

    public Level level() { return level; }

    public Vec3 position() { return position; }

    public BlockPos blockPosition() { return BlockPos.containing(position); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public void move(MoverType type, Vec3 delta) {
        position = position.add(delta);
    }

    public boolean onGround() { return false; }

    public List<Entity> getPassengers() { return passengers; }

    public boolean hasPassenger(Predicate<Entity> predicate) {
        return passengers.stream().anyMatch(predicate);
    }

    /**
     * Only appends to the vehicle's passenger list, unlike Minecraft, which also records the
     * vehicle on the rider and can refuse the ride.
     */
    public void startRiding(Entity vehicle) {
        vehicle.passengers.add(this);
    }

    public void tick() {
    }
}
