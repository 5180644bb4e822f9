// Stand-in for Minecraft's tag: here a fixed set of members.
package net.minecraft.tags;

import java.util.Set;

public record TagKey<T>(Set<T> members) {

    public boolean contains(T value) {
        return members.contains(value);
    }
}
