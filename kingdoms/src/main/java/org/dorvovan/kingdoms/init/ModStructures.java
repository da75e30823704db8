/*
 * Registers the monument structure type and its piece type. World generation uses them to decode
 * structure definitions and to rebuild saved pieces when chunks load. Each goes through its own
 * deferred register, and both must be attached.
 */
package org.dorvovan.kingdoms.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.dorvovan.kingdoms.worldgen.MonumentPiece;
import org.dorvovan.kingdoms.worldgen.MonumentStructure;

public class ModStructures {

    // ── Structure types ───────────────────────────────────────────────────────

    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
        DeferredRegister.create(Registries.STRUCTURE_TYPE, "kingdoms");

    /**
     * The outer lambda is the register's supplier. The inner lambda is the StructureType itself,
     * whose single method returns MonumentStructure.CODEC.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<MonumentStructure>> MONUMENT =
        STRUCTURE_TYPES.register("monument", () -> () -> MonumentStructure.CODEC);

    // ── Structure piece types ─────────────────────────────────────────────────

    public static final DeferredRegister<StructurePieceType> PIECE_TYPES =
        DeferredRegister.create(Registries.STRUCTURE_PIECE, "kingdoms");

    /**
     * MonumentPiece::new fits StructurePieceType's load method, so the piece constructor takes the
     * serialization context and the saved CompoundTag.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> MONUMENT_PIECE =
        PIECE_TYPES.register("monument_piece", () -> MonumentPiece::new);
}
