// Stand-in for Minecraft's player; it keeps the last action-bar message it was shown.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private Component actionBar;

    public Player(Level level) {
        super(level);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) this.actionBar = message;
    }

    public Component getActionBar() {
        return actionBar;
    }
}
