/*
 * Registers five entity types in the vanilla entity-type registry under the "kingdoms" namespace,
 * through one deferred register. Each holder's supplier builds its type with EntityType.Builder
 * from a constructor reference, a mob category and a hitbox size, and some add extra settings. The
 * types exist only after the registry event runs the suppliers.
 */
package org.dorvovan.kingdoms.init;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;
import org.dorvovan.kingdoms.entity.TurretEntity;
import org.dorvovan.kingdoms.entity.boss.RuinKingEntity;
import org.dorvovan.kingdoms.entity.projectile.GasterBlasterEntity;
import org.dorvovan.kingdoms.entity.projectile.SpectralSwordEntity;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "kingdoms");

    /**
     * MONSTER places this entity in the hostile spawn-cap category. sized gives the hitbox width
     * and height in blocks, and the name passed to build matches the registry path.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MilitaryNpcEntity>> MILITARY_NPC =
            ENTITIES.register("military_npc", () -> EntityType.Builder
                    .of(MilitaryNpcEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .build("military_npc"));

    /**
     * MISC keeps the turret out of the creature and monster spawn-cap categories.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TurretEntity>> TURRET =
            ENTITIES.register("turret", () -> EntityType.Builder
                    .of(TurretEntity::new, MobCategory.MISC)
                    .sized(0.8f, 1.2f)
                    .build("turret"));

    /**
     * This is the largest hitbox here, 1.1 by 3.4 blocks, and fireImmune means fire and lava do
     * not damage it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RuinKingEntity>> RUIN_KING =
            ENTITIES.register("ruin_king", () -> EntityType.Builder
                    .of(RuinKingEntity::new, MobCategory.MONSTER)
                    .sized(1.1f, 3.4f)
                    .fireImmune()
                    .build("ruin_king"));

    /**
     * clientTrackingRange is in chunks, so clients within 10 chunks get updates for this
     * projectile. The military NPC, turret and ruin king keep the builder's default range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GasterBlasterEntity>> GASTER_BLASTER =
            ENTITIES.register("gaster_blaster", () -> EntityType.Builder
                    .of(GasterBlasterEntity::new, MobCategory.MISC)
                    .sized(0.9f, 0.9f)
                    .clientTrackingRange(10)
                    .build("gaster_blaster"));

    /**
     * This has the same category and tracking range as the gaster blaster, with a flat hitbox of
     * 0.5 by 0.3 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpectralSwordEntity>> SPECTRAL_SWORD =
            ENTITIES.register("spectral_sword", () -> EntityType.Builder
                    .of(SpectralSwordEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.3f)
                    .clientTrackingRange(10)
                    .build("spectral_sword"));
}
