/*
 * Registers an operator-only "kingdoms monument" command tree and places a MonumentPiece into the
 * caller's level on demand. Its spawn, spawn_at and spawn_surface subcommands each offer the same
 * three variants. They differ only in how they pick the origin and rotation: the block under the
 * player with the player's facing, an explicit position, or an explicit column lowered or raised
 * to its surface. All paths end in the four-argument spawn, which builds the piece, runs its
 * postProcess and reports back to the source.
 */
package org.dorvovan.kingdoms.worldgen;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;

public final class MonumentCommands {
    private MonumentCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every subcommand inherits this gamemaster permission check because it sits on the root
        // literal.
        dispatcher.register(Commands.literal("kingdoms")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("monument")
                        .then(Commands.literal("spawn")
                                .then(spawnVariant("field_outpost", MonumentPiece.Variant.FIELD_OUTPOST))
                                .then(spawnVariant("roadside_depot", MonumentPiece.Variant.ROADSIDE_DEPOT))
                                .then(spawnVariant("radar_dome", MonumentPiece.Variant.RADAR_DOME)))
                        .then(Commands.literal("spawn_at")
                                .then(spawnVariantAt("field_outpost", MonumentPiece.Variant.FIELD_OUTPOST))
                                .then(spawnVariantAt("roadside_depot", MonumentPiece.Variant.ROADSIDE_DEPOT))
                                .then(spawnVariantAt("radar_dome", MonumentPiece.Variant.RADAR_DOME)))
                        .then(Commands.literal("spawn_surface")
                                .then(spawnSurfaceVariant("field_outpost", MonumentPiece.Variant.FIELD_OUTPOST))
                                .then(spawnSurfaceVariant("roadside_depot", MonumentPiece.Variant.ROADSIDE_DEPOT))
                                .then(spawnSurfaceVariant("radar_dome", MonumentPiece.Variant.RADAR_DOME)))));
    }

    /**
     * This takes no arguments, so it only works when the source is a player.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> spawnVariant(String name, MonumentPiece.Variant variant) {
        return Commands.literal(name)
                .executes(context -> spawn(context.getSource(), variant));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> spawnVariantAt(String name, MonumentPiece.Variant variant) {
        return Commands.literal(name)
                .then(Commands.argument("position", BlockPosArgument.blockPos())
                        .executes(context -> spawn(context.getSource(), variant,
                                BlockPosArgument.getBlockPos(context, "position"))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> spawnSurfaceVariant(String name,
            MonumentPiece.Variant variant) {
        return Commands.literal(name)
                .then(Commands.argument("position", BlockPosArgument.blockPos())
                        .executes(context -> spawnOnSurface(context.getSource(), variant,
                                BlockPosArgument.getBlockPos(context, "position"))));
    }

    private static int spawn(CommandSourceStack source, MonumentPiece.Variant variant) throws CommandSyntaxException {
        // Throws a CommandSyntaxException for non-player sources such as the console, which
        // Brigadier reports as a command failure. spawn_at and spawn_surface have no such limit.
        ServerPlayer player = source.getPlayerOrException();
        // below() puts the origin on the block the player stands on, and the rotation turns the
        // piece to match where the player faces.
        return spawn(source, variant, player.blockPosition().below(), rotationFor(player.getDirection()));
    }

    private static int spawn(CommandSourceStack source, MonumentPiece.Variant variant, BlockPos origin) {
        return spawn(source, variant, origin, Rotation.NONE);
    }

    private static int spawnOnSurface(CommandSourceStack source, MonumentPiece.Variant variant,
            BlockPos requestedPosition) {
        ServerLevel level = source.getLevel();
        // The shift floors toward negative infinity, so x = -1 gives chunk -1, and floorMod(-1,
        // 16) = 15 gives the matching local column.
        int chunkX = requestedPosition.getX() >> 4;
        int chunkZ = requestedPosition.getZ() >> 4;
        // The requested Y is discarded, and the origin takes the WORLD_SURFACE height of that
        // column instead.
        int surfaceY = level.getChunk(chunkX, chunkZ).getHeight(Heightmap.Types.WORLD_SURFACE,
                Math.floorMod(requestedPosition.getX(), 16), Math.floorMod(requestedPosition.getZ(), 16));
        return spawn(source, variant, new BlockPos(requestedPosition.getX(), surfaceY, requestedPosition.getZ()),
                Rotation.NONE);
    }

    private static int spawn(CommandSourceStack source, MonumentPiece.Variant variant, BlockPos origin,
            Rotation rotation) {
        ServerLevel level = source.getLevel();
        RandomSource random = level.getRandom();
        // A fresh seed from the level random means repeated spawns can differ in their randomised
        // details.
        MonumentPiece piece = new MonumentPiece(origin, rotation, variant, random.nextLong(), true);
        // Passing the piece's own bounding box as the writable area places the piece in this
        // single call instead of chunk by chunk.
        piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), random,
                piece.getBoundingBox(), new ChunkPos(origin), origin);
        // The true flag also broadcasts the message to other operators.
        source.sendSuccess(() -> Component.literal("Spawned " + variant.displayName() + " at "
                + origin.getX() + ", " + origin.getY() + ", " + origin.getZ()
                + ". Its supply cache restocks 15-20 minutes after being emptied."), true);
        // Brigadier treats 1 as one successful execution.
        return 1;
    }

    /**
     * NORTH, and any direction not listed, falls through to NONE, so a piece spawned by a
     * north-facing player keeps its default orientation.
     */
    private static Rotation rotationFor(Direction direction) {
        return switch (direction) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }
}
