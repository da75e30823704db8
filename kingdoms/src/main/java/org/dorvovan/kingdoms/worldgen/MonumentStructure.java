/*
 * Finds one generation point per chunk, at the chunk's middle column on the world-generation
 * surface. It builds a single monument piece there with a random rotation, a chosen variant, a
 * seed for the piece and a loot roll against the configured chance. The codec carries only the
 * shared structure settings, and type() links the structure to its registered type.
 */
package org.dorvovan.kingdoms.worldgen;

import java.util.Optional;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.init.ModStructures;
import org.dorvovan.kingdoms.worldgen.MonumentPiece.Variant;

public class MonumentStructure extends Structure {
    public static final MapCodec<MonumentStructure> CODEC = simpleCodec(MonumentStructure::new);

    public MonumentStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunkPos = context.chunkPos();
        int x = chunkPos.getMiddleBlockX();
        int z = chunkPos.getMiddleBlockZ();
        // WORLD_SURFACE_WG is the heightmap available while chunks generate, so the origin sits at
        // the first occupied height of the middle column.
        int y = context.chunkGenerator().getFirstOccupiedHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        BlockPos origin = new BlockPos(x, y, z);
        WorldgenRandom random = context.random();
        Rotation rotation = Rotation.getRandom(random);
        // The arguments draw from the chunk's random in left-to-right order after the rotation, so
        // reordering them changes what a given seed builds. Because nextDouble lies in [0, 1), a
        // chance of 0 never adds loot and a chance of 1 always does.
        return Optional.of(new GenerationStub(origin, builder -> builder.addPiece(new MonumentPiece(origin, rotation,
                Variant.choose(random), random.nextLong(), random.nextDouble() < Config.monumentLootChance))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.MONUMENT.get();
    }
}
