// Stand-in for Minecraft's DataComponentType (its codec reduced to NBT in and out), which cannot be downloaded here.
package net.minecraft.core.component;

import java.util.function.Function;
import net.minecraft.nbt.Tag;

public final class DataComponentType<T> {
    private final String id;
    private final Function<T, Tag> write;
    private final Function<Tag, T> read;

    public DataComponentType(String id, Function<T, Tag> write, Function<Tag, T> read) {
        this.id = id;
        this.write = write;
        this.read = read;
    }

    public Tag write(T value) {
        return write.apply(value);
    }

    public T read(Tag tag) {
        return read.apply(tag);
    }

    @Override
    public String toString() {
        return id;
    }
}
