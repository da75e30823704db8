// Stand-in for Minecraft's block position argument (Minecraft), which cannot be downloaded here.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

// "X Y Z": each an integer, or "~" / "~offset" relative to the source's position.
public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        boolean[] relative = new boolean[3];
        double[] value = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw reader.error("Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            // There are no '^' local coordinates, which Minecraft also accepts relative to the
            // source's facing.
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) {
                reader.skip();
                value[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
            } else {
                value[i] = reader.readInt();
            }
        }
        return source -> {
            Vec3 at = source.getPosition();
            return new BlockPos((int) Math.floor(relative[0] ? at.x + value[0] : value[0]),
                    (int) Math.floor(relative[1] ? at.y + value[1] : value[1]),
                    (int) Math.floor(relative[2] ? at.z + value[2] : value[2]));
        };
    }
}
