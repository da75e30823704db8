/*
 * Defines a recycling recipe: an ingredient tested against input slot 0, a fixed primary output,
 * optional chance-based extra outputs, and efficiency, processing time and energy cost values
 * clamped in the constructor. The nested Serializer supplies a map codec with defaults and a
 * network stream codec; both build through the constructor, so its clamps apply to loaded and
 * received recipes alike. assemble and getResultItem give unscaled copies of the primary output,
 * while processInput scales counts by efficiency and input stack size and rolls each extra output.
 * getType and getSerializer resolve through ModRecipes entries.
 */
package org.dorvovan.kingdoms.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.dorvovan.kingdoms.init.ModRecipes;

/**
 * Works on a generic RecipeInput but reads only slot 0, so any further slots have no effect on
 * matching.
 */
public class RecyclerRecipe implements Recipe<RecipeInput> {

    private final ResourceLocation id;
    private final Ingredient input;
    private final ItemStack primaryOutput;
    private final List<AdditionalOutput> additionalOutputs;
    /**
     * Always within 0.1 to 2.0 after construction; processInput multiplies every output count by
     * it.
     */
    private final float efficiency;
    private final int processingTime;
    private final int energyCost;

    public RecyclerRecipe(ResourceLocation id, Ingredient input, ItemStack primaryOutput,
            List<AdditionalOutput> additionalOutputs, float efficiency, int processingTime, int energyCost) {
        this.id = id;
        this.input = input;
        this.primaryOutput = primaryOutput;
        this.additionalOutputs = additionalOutputs;
        // For example 5.0 becomes 2.0 and 0.0 becomes 0.1.
        this.efficiency = Math.max(0.1f, Math.min(2.0f, efficiency)); // Clamp between 0.1 and 2.0
        // Zero or negative processing times become 1; a negative energy cost becomes 0 on the next
        // line.
        this.processingTime = Math.max(1, processingTime);
        this.energyCost = Math.max(0, energyCost);
    }

    @Override
    public boolean matches(RecipeInput input, Level level) {
        // The level argument is never read, which lets assemble pass null here.
        return this.input.test(input.getItem(0));
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        // Mismatched input yields an empty stack instead of an output.
        if (!matches(input, null))
            return ItemStack.EMPTY;

        // Return an unscaled copy of the primary output
        return primaryOutput.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // No grid-size restriction applies to this recipe.
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // A copy is returned so callers can change the stack without altering the stored output.
        return primaryOutput.copy();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.RECYCLER_TYPE.get();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.RECYCLER_SERIALIZER.get();
    }

    public ResourceLocation getId() {
        return id;
    }

    public Ingredient getInput() {
        return input;
    }

    public ItemStack getPrimaryOutput() {
        // Returns the stored stack itself, unlike getResultItem, so changes to it alter the
        // recipe.
        return primaryOutput;
    }

    public List<AdditionalOutput> getAdditionalOutputs() {
        return additionalOutputs;
    }

    public float getEfficiency() {
        return efficiency;
    }

    public int getProcessingTime() {
        return processingTime;
    }

    public int getEnergyCost() {
        return energyCost;
    }

    /**
     * Apply the recycler's efficiency to the output amount
     */
    public List<ItemStack> processInput(ItemStack inputStack) {
        List<ItemStack> results = new ArrayList<>();

        // Primary output with efficiency scaling
        ItemStack primary = primaryOutput.copy();
        // Each extra input item adds ten percent: primary count 4, efficiency 0.5 and input count
        // 3 give 4 * 0.5 * 1.2 = 2.4, truncated to 2.
        int primaryCount = (int) (primary.getCount() * efficiency * (1.0f + (inputStack.getCount() - 1) * 0.1f));
        // Truncation can reach 0, e.g. count 1 at efficiency 0.5 with a single input gives 0.5 to
        // 0, raised to 1 here.
        primaryCount = Math.max(1, primaryCount); // At least 1 item
        primary.setCount(primaryCount);
        results.add(primary);

        // Additional outputs with their own probability
        for (AdditionalOutput output : additionalOutputs) {
            // Each extra output is rolled independently, so any number of them can appear;
            // probability 1.0 always passes because Math.random is below 1.
            if (Math.random() <= output.probability()) {
                ItemStack additional = output.item().copy();
                // Input stack size does not scale these: count 3 at efficiency 0.5 gives 1.5 to 1,
                // and results of 0 are raised to 1.
                int additionalCount = (int) (additional.getCount() * efficiency);
                additionalCount = Math.max(1, additionalCount);
                additional.setCount(additionalCount);
                results.add(additional);
            }
        }

        return results;
    }

    public record AdditionalOutput(ItemStack item, float probability) {
        public AdditionalOutput {
            // The compact constructor clamps every instance, including those decoded from data or
            // the network.
            probability = Math.max(0.0f, Math.min(1.0f, probability)); // Clamp 0-1
        }
    }

    public static class Type implements RecipeType<RecyclerRecipe> {
        public static final Type INSTANCE = new Type();

        @Override
        public String toString() {
            // Only the string form is defined here; the instance is not referenced elsewhere in
            // this class.
            return "kingdoms:recycler";
        }
    }

    public static class Serializer implements RecipeSerializer<RecyclerRecipe> {
        public static final Serializer INSTANCE = new Serializer();

        /**
         * A missing probability defaults to 1.0, so that output is always produced.
         */
        private static final Codec<AdditionalOutput> ADDITIONAL_OUTPUT_CODEC = RecordCodecBuilder.create(
                instance -> instance.group(
                        ItemStack.CODEC.fieldOf("item").forGetter(AdditionalOutput::item),
                        Codec.FLOAT.fieldOf("probability").orElse(1.0f).forGetter(AdditionalOutput::probability))
                        .apply(instance, AdditionalOutput::new));

        /**
         * Writes the item then the raw probability; decoding goes through the record constructor
         * and clamps again.
         */
        private static final net.minecraft.network.codec.StreamCodec<RegistryFriendlyByteBuf, AdditionalOutput> ADDITIONAL_OUTPUT_STREAM_CODEC = net.minecraft.network.codec.StreamCodec
                .composite(
                        ItemStack.STREAM_CODEC, AdditionalOutput::item,
                        ByteBufCodecs.FLOAT, AdditionalOutput::probability,
                        AdditionalOutput::new);

        /**
         * The id field is required; missing fields default to no extra outputs, efficiency 0.5,
         * processing time 200 and energy cost 1000, and all values then pass through the
         * constructor's clamps.
         */
        private static final MapCodec<RecyclerRecipe> CODEC = RecordCodecBuilder.mapCodec(
                instance -> instance.group(
                        ResourceLocation.CODEC.fieldOf("id").forGetter(recipe -> recipe.id),
                        Ingredient.CODEC.fieldOf("input").forGetter(RecyclerRecipe::getInput),
                        ItemStack.CODEC.fieldOf("primaryOutput").forGetter(RecyclerRecipe::getPrimaryOutput),
                        ADDITIONAL_OUTPUT_CODEC.listOf().fieldOf("additionalOutputs").orElse(List.of())
                                .forGetter(RecyclerRecipe::getAdditionalOutputs),
                        Codec.FLOAT.fieldOf("efficiency").orElse(0.5f).forGetter(RecyclerRecipe::getEfficiency),
                        Codec.INT.fieldOf("processingTime").orElse(200).forGetter(RecyclerRecipe::getProcessingTime),
                        Codec.INT.fieldOf("energyCost").orElse(1000).forGetter(RecyclerRecipe::getEnergyCost))
                        .apply(instance, RecyclerRecipe::new));

        /**
         * Encoder and decoder must list fields in the same order, since the buffer has no field
         * names; changing one side alone corrupts every recipe after it.
         */
        private static final net.minecraft.network.codec.StreamCodec<RegistryFriendlyByteBuf, RecyclerRecipe> STREAM_CODEC = net.minecraft.network.codec.StreamCodec
                .of(
                        (buf, recipe) -> {
                            ResourceLocation.STREAM_CODEC.encode(buf, recipe.id);
                            Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.input);
                            ItemStack.STREAM_CODEC.encode(buf, recipe.primaryOutput);
                            ADDITIONAL_OUTPUT_STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf,
                                    recipe.additionalOutputs);
                            ByteBufCodecs.FLOAT.encode(buf, recipe.efficiency);
                            // VAR_INT keeps small counts compact; negative values encode at full
                            // length but are still accepted and clamped on decode.
                            ByteBufCodecs.VAR_INT.encode(buf, recipe.processingTime);
                            ByteBufCodecs.VAR_INT.encode(buf, recipe.energyCost);
                        },
                        buf -> new RecyclerRecipe(
                                ResourceLocation.STREAM_CODEC.decode(buf),
                                Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                                ItemStack.STREAM_CODEC.decode(buf),
                                ADDITIONAL_OUTPUT_STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf),
                                ByteBufCodecs.FLOAT.decode(buf),
                                ByteBufCodecs.VAR_INT.decode(buf),
                                ByteBufCodecs.VAR_INT.decode(buf)));

        @Override
        public MapCodec<RecyclerRecipe> codec() {
            return CODEC;
        }

        @Override
        public net.minecraft.network.codec.StreamCodec<RegistryFriendlyByteBuf, RecyclerRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
