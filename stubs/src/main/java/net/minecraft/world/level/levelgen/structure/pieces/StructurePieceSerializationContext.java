// Stand-in for Minecraft's StructurePieceSerializationContext, which cannot be downloaded here.
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceSerializationContext {
}
