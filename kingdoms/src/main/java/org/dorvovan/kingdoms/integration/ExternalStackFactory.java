/*
 * Turns factory products and NPC gun ids into item stacks for optional mods, calling TACZ builders
 * and the Superb Warfare container item through reflection so that nothing breaks when those mods
 * are absent. Successful products are cached as template stacks and handed out as copies. Failures
 * return ItemStack.EMPTY and log one warning per product id or NPC gun id.
 */
package org.dorvovan.kingdoms.integration;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

public final class ExternalStackFactory {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Shared by both warning paths; NPC gun keys carry an "npc:" prefix so they never collide with
     * a factory product id.
     */
    private static final Set<String> WARNED = new HashSet<>();
    /**
     * Keyed by product id, with "|" and the nation id appended for vehicles because the packed
     * entity carries the nation tag; for example "truck|" followed by the nation id, versus plain
     * "ak47".
     */
    private static final Map<String, ItemStack> TEMPLATE_CACHE = new ConcurrentHashMap<>();
    public static final String NATION_DATA_KEY = "KingdomsNation";

    private ExternalStackFactory() {
    }

    /**
     * Builds a TACZ gun for an NPC loadout, returning empty when TACZ is unavailable, when there
     * is no level, or when reflection or class linking fails.
     */
    public static ItemStack createTaczGun(ResourceLocation gunId, Level level) {
        if (!TacZIntegration.isAvailable() || level == null) {
            return ItemStack.EMPTY;
        }
        try {
            return taczGun(gunId, level.registryAccess());
        } catch (ReflectiveOperationException | LinkageError exception) {
            synchronized (WARNED) {
                if (WARNED.add("npc:" + gunId)) {
                    LOGGER.warn("Could not equip optional TACZ NPC loadout {}: {}",
                            gunId, exception.getClass().getSimpleName());
                }
            }
            return ItemStack.EMPTY;
        }
    }

    public static ItemStack create(ExternalFactoryProduct product, Level level,
            String nationId) {
        if (level == null) {
            return ItemStack.EMPTY;
        }
        // A null nationId becomes the text "null" in the key through string concatenation, so it
        // gets its own cache entry.
        String cacheKey = product.id()
                + (product.outputKind() == ExternalFactoryProduct.OutputKind.SUPERB_VEHICLE
                ? "|" + nationId : "");
        ItemStack cached = TEMPLATE_CACHE.get(cacheKey);
        if (cached != null) {
            // A copy is returned so that callers can change count or data without altering the
            // cached template.
            return cached.copy();
        }
        try {
            ItemStack output = switch (product.outputKind()) {
                case DIRECT_ITEM -> directItem(product.outputId(), product.outputCount());
                case TACZ_GUN -> taczGun(product.outputId(), level.registryAccess());
                case TACZ_AMMO -> taczAmmo(product.outputId(), product.outputCount());
                case SUPERB_VEHICLE ->
                        superbVehicle(product.outputId(), level, nationId);
            };
            // Empty results are not cached, so a missing item or failed build is retried on every
            // call.
            if (!output.isEmpty()) {
                TEMPLATE_CACHE.put(cacheKey, output.copy());
            }
            return output;
        } catch (ReflectiveOperationException | LinkageError exception) {
            warnOnce(product, exception);
            return ItemStack.EMPTY;
        }
    }

    /**
     * Returns empty rather than falling back to a default item when the id is not registered.
     */
    private static ItemStack directItem(ResourceLocation id, int count) {
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(BuiltInRegistries.ITEM.get(id), count);
    }

    /**
     * Runs GunItemBuilder.create().setId(gunId).build(provider) reflectively, and anything other
     * than an ItemStack from build becomes empty.
     */
    private static ItemStack taczGun(ResourceLocation gunId,
            HolderLookup.Provider provider) throws ReflectiveOperationException {
        Class<?> builderClass = Class.forName("com.tacz.guns.api.item.builder.GunItemBuilder");
        Object builder = builderClass.getMethod("create").invoke(null);
        builder = builderClass.getMethod("setId", ResourceLocation.class)
                .invoke(builder, gunId);
        Object output = builderClass.getMethod("build", HolderLookup.Provider.class)
                .invoke(builder, provider);
        return output instanceof ItemStack stack ? stack : ItemStack.EMPTY;
    }

    /**
     * Same builder chain as guns but with setCount and a no-argument build, so the stack size
     * comes from the catalog entry.
     */
    private static ItemStack taczAmmo(ResourceLocation ammoId, int count)
            throws ReflectiveOperationException {
        Class<?> builderClass = Class.forName("com.tacz.guns.api.item.builder.AmmoItemBuilder");
        Object builder = builderClass.getMethod("create").invoke(null);
        builder = builderClass.getMethod("setId", ResourceLocation.class)
                .invoke(builder, ammoId);
        builder = builderClass.getMethod("setCount", int.class).invoke(builder, count);
        Object output = builderClass.getMethod("build").invoke(builder);
        return output instanceof ItemStack stack ? stack : ItemStack.EMPTY;
    }

    /**
     * Creates the vehicle entity without adding it to the world, tags it with the nation id when
     * one is given, and passes it to the container item's static createInstance to obtain a
     * placeable stack.
     */
    private static ItemStack superbVehicle(ResourceLocation vehicleId,
            Level level, String nationId) throws ReflectiveOperationException {
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(vehicleId)) {
            return ItemStack.EMPTY;
        }
        var type = BuiltInRegistries.ENTITY_TYPE.get(vehicleId);
        Entity entity = type.create(level);
        if (entity == null) {
            return ItemStack.EMPTY;
        }
        if (nationId != null && !nationId.isEmpty()) {
            entity.getPersistentData().putString(NATION_DATA_KEY, nationId);
        }
        Class<?> containerClass = superbContainerClass();
        Method createInstance = containerClass.getMethod("createInstance", Entity.class);
        Object output = createInstance.invoke(null, entity);
        return output instanceof ItemStack stack ? stack : ItemStack.EMPTY;
    }

    /**
     * Tries one package path for the container item class and falls back to the other; a
     * ClassNotFoundException from the second reaches the caller's catch.
     */
    private static Class<?> superbContainerClass() throws ClassNotFoundException {
        try {
            return Class.forName(
                    "com.atsuishio.superbwarfare.item.container.ContainerBlockItem");
        } catch (ClassNotFoundException currentPackageMissing) {
            return Class.forName(
                    "com.atsuishio.superbwarfare.item.common.container.ContainerBlockItem");
        }
    }

    /**
     * The set update is synchronized, while the log call runs outside the lock and only for the
     * first failure per product id.
     */
    private static void warnOnce(ExternalFactoryProduct product, Throwable exception) {
        synchronized (WARNED) {
            if (!WARNED.add(product.id())) {
                return;
            }
        }
        LOGGER.warn("Could not construct optional factory product {} ({}): {}",
                product.id(), product.outputId(), exception.getClass().getSimpleName());
    }
}
