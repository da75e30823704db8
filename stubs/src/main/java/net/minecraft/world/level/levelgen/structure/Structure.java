// Stand-in for Minecraft's Structure, which cannot be downloaded here.
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final Structure.StructureSettings settings;

    protected Structure(Structure.StructureSettings settings) {
        this.settings = settings;
    }

    public static <S extends Structure> MapCodec<S> simpleCodec(Function<Structure.StructureSettings, S> factory) {
        return MapCodec.of((structure, json) -> StructureSettings.CODEC.encode(structure.settings, json),
                json -> factory.apply(StructureSettings.CODEC.decode(json)));
    }

    protected abstract Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context);

    public abstract StructureType<?> type();

    /** The structure that data/<ns>/worldgen/structure/<path>.json on the classpath describes, through its type's codec. */
    public static Structure load(ResourceLocation id) throws IOException {
        String path = "data/" + id.getNamespace() + "/worldgen/structure/" + id.getPath() + ".json";
        try (InputStream in = Structure.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IOException("No structure " + path);
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(json.get("type").getAsString()));
            return type.codec().decode(json);
        }
    }

    /** Runs the generation point for the chunk and places every piece in the level, as world generation does; the pieces placed. */
    public List<StructurePiece> generate(ServerLevel level, ChunkPos chunkPos) {
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        // The game seeds WorldgenRandom from the world seed and chunk, and it rejects a point
        // whose biome is not among the settings' biomes; this stub seeds from the packed chunk
        // position alone and checks no biome.
        Optional<GenerationStub> stub = findGenerationPoint(new GenerationContext(generator, new RandomState(),
                new WorldgenRandom(chunkPos.toLong()), chunkPos, level));
        if (stub.isEmpty()) {
            return List.of();
        }
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        for (StructurePiece piece : builder.pieces()) {
            // The game places each piece chunk by chunk, clipped to that chunk's box; here each
            // piece is placed at once, limited only by its own bounding box.
            piece.postProcess(level, level.structureManager(), generator, level.getRandom(), piece.getBoundingBox(), chunkPos, stub.get().position());
        }
        return builder.pieces();
    }

    public record StructureSettings(String biomes, String step) {
        public static final MapCodec<StructureSettings> CODEC = MapCodec.of((settings, json) -> {
            json.addProperty("biomes", settings.biomes);
            json.addProperty("step", settings.step);
        }, json -> new StructureSettings(Codec.STRING.optionalFieldOf("biomes", "").decode(json),
                Codec.STRING.optionalFieldOf("step", "surface_structures").decode(json)));
    }

    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, WorldgenRandom random, ChunkPos chunkPos,
            LevelHeightAccessor heightAccessor) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
