// Stand-in for Minecraft's Ingredient (items only, no tags), which cannot be downloaded here.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Matches stacks against a fixed item list read from {"item": id} entries; unlike Minecraft there
 * are no tag entries, so a {"tag": ...} entry cannot be read here.
 */
public final class Ingredient implements Predicate<ItemStack> {
    // {"item": "ns:path"} or a list of them
    public static final Codec<Ingredient> CODEC = Codec.of(ingredient -> {
        JsonArray array = new JsonArray();
        ingredient.items.forEach(item -> {
            JsonObject json = new JsonObject();
            json.addProperty("item", item.toString());
            array.add(json);
        });
        return array.size() == 1 ? array.get(0) : array;
    }, json -> {
        List<Item> items = new ArrayList<>();
        for (JsonElement element : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
            items.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(element.getAsJsonObject().get("item").getAsString())));
        }
        return new Ingredient(items);
    });
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of((buf, ingredient) -> {
        buf.writeVarInt(ingredient.items.size());
        ingredient.items.forEach(item -> buf.writeUtf(item.toString()));
    }, buf -> {
        List<Item> items = new ArrayList<>();
        for (int i = buf.readVarInt(); i > 0; i--) {
            items.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf())));
        }
        return new Ingredient(items);
    });

    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList());
    }

    // an empty ingredient matches only the empty stack
    @Override
    public boolean test(@Nullable ItemStack stack) {
        return stack != null && (items.isEmpty() ? stack.isEmpty() : items.contains(stack.getItem()));
    }
}
