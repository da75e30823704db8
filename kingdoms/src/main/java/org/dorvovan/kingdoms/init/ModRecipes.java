/*
 * Registers the recycler recipe type and its serializer in two separate registers, both under the
 * id kingdoms:recycler. Each supplier returns an INSTANCE singleton from RecyclerRecipe. Both
 * registers must be attached before recipes of this type can load.
 */
package org.dorvovan.kingdoms.init;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.dorvovan.kingdoms.recipe.RecyclerRecipe;

public class ModRecipes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
        DeferredRegister.create(BuiltInRegistries.RECIPE_TYPE, "kingdoms");
    
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
        DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "kingdoms");
    
    /**
     * Reusing the name "recycler" for the serializer is allowed because the type and serializer
     * live in different registries.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<RecyclerRecipe>> RECYCLER_TYPE =
        RECIPE_TYPES.register("recycler", () -> RecyclerRecipe.Type.INSTANCE);
        
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RecyclerRecipe>> RECYCLER_SERIALIZER =
        RECIPE_SERIALIZERS.register("recycler", () -> RecyclerRecipe.Serializer.INSTANCE);
}
