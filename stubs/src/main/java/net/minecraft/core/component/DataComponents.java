// Stand-in for Minecraft's DataComponents (the component types the mod uses), which cannot be downloaded here.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.component.CustomData;

public class DataComponents {
    /**
     * Kept in a map rather than a registry; vanilla registers component types in
     * BuiltInRegistries.DATA_COMPONENT_TYPE.
     */
    private static final Map<String, DataComponentType<?>> BY_ID = new LinkedHashMap<>();
    public static final DataComponentType<CustomData> CUSTOM_DATA =
            register("minecraft:custom_data", CustomData::copyTag, tag -> CustomData.of((CompoundTag) tag));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String id, Function<T, Tag> write, Function<Tag, T> read) {
        DataComponentType<T> type = new DataComponentType<>(id, write, read);
        BY_ID.put(id, type);
        return type;
    }

    public static DataComponentType<?> byId(String id) {
        return BY_ID.get(id);
    }
}
