// Stand-in for Minecraft's LootTable (vanilla loot-table JSON read from the classpath), which cannot be downloaded here.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    private final JsonArray pools;

    private LootTable(JsonArray pools) {
        this.pools = pools;
    }

    /** The table under that key; an empty one when the file is absent, as the game does. */
    public static LootTable load(ResourceKey<LootTable> key) {
        ResourceLocation id = key.location();
        String path = "data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
        try (InputStream in = LootTable.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return new LootTable(new JsonArray());
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new LootTable(json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Each pool rolls its rolls times, each roll picks one entry by weight. */
    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> stacks = new ArrayList<>();
        for (JsonElement poolElement : pools) {
            JsonObject pool = poolElement.getAsJsonObject();
            JsonArray entries = pool.getAsJsonArray("entries");
            int totalWeight = 0;
            for (JsonElement entry : entries) {
                totalWeight += weight(entry.getAsJsonObject());
            }
            // Pool conditions and bonus_rolls, and entry conditions and quality, which the game
            // applies, are all ignored here.
            for (int roll = number(pool.get("rolls"), random); roll > 0 && totalWeight > 0; roll--) {
                int pick = random.nextInt(totalWeight);
                for (JsonElement entryElement : entries) {
                    JsonObject entry = entryElement.getAsJsonObject();
                    pick -= weight(entry);
                    if (pick < 0) {
                        ItemStack stack = create(entry, random);
                        if (!stack.isEmpty()) {
                            stacks.add(stack);
                        }
                        break;
                    }
                }
            }
        }
        return stacks;
    }

    /** Puts the rolled stacks into random empty slots of the container. */
    public void fill(Container container, RandomSource random) {
        List<Integer> empty = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).isEmpty()) {
                empty.add(slot);
            }
        }
        for (ItemStack stack : getRandomItems(random)) {
            if (empty.isEmpty()) {
                return;
            }
            // The game shuffles the rolled stacks and may split them over spare empty slots; here
            // each stack goes whole into one random empty slot, and once no slot is left the
            // remaining stacks are dropped.
            container.setItem(empty.remove(random.nextInt(empty.size())), stack);
        }
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static ItemStack create(JsonObject entry, RandomSource random) {
        // Only minecraft:item entries give items here; tag, loot_table and composite entries,
        // which the game expands, give nothing but still count their weight.
        if (!"minecraft:item".equals(entry.get("type").getAsString())) {
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()));
        if (item == null) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(item);
        if (entry.has("functions")) {
            for (JsonElement function : entry.getAsJsonArray("functions")) {
                JsonObject f = function.getAsJsonObject();
                // Of all item functions only set_count is applied, and any conditions on it are
                // not checked.
                if ("minecraft:set_count".equals(f.get("function").getAsString())) {
                    stack.setCount(number(f.get("count"), random));
                }
            }
        }
        return stack;
    }

    /** A constant number, or {"type": "minecraft:uniform", "min", "max"} drawn inclusively. */
    private static int number(JsonElement value, RandomSource random) {
        if (value.isJsonPrimitive()) {
            return (int) value.getAsFloat();
        }
        JsonObject range = value.getAsJsonObject();
        int min = (int) range.get("min").getAsFloat();
        int max = (int) range.get("max").getAsFloat();
        return min + random.nextInt(max - min + 1);
    }
}
