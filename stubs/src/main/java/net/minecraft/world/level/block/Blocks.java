// Stand-in for Minecraft's Blocks (the vanilla blocks the mod and the flat world name, registered under minecraft: ids), which cannot be downloaded here.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Registers the listed vanilla blocks under minecraft: ids; unlike Minecraft, all but air,
 * bedrock, chest and water are plain blocks with stone's 1.5/6.0 strength, so glass, dirt or an
 * anvil breaks as stone does and has no behaviour of its own.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of()));
    public static final Block ANVIL = register("anvil");
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block BLACKSTONE = register("blackstone");
    public static final Block BLACK_CONCRETE = register("black_concrete");
    public static final Block BLAST_FURNACE = register("blast_furnace");
    public static final Block BLUE_CONCRETE = register("blue_concrete");
    public static final Block BOOKSHELF = register("bookshelf");
    public static final Block BREWING_STAND = register("brewing_stand");
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table");
    public static final Block CAULDRON = register("cauldron");
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of().strength(2.5F, 2.5F)));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone");
    public static final Block COBBLESTONE = register("cobblestone");
    public static final Block COPPER_BLOCK = register("copper_block");
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks");
    public static final Block CUT_COPPER = register("cut_copper");
    public static final Block CYAN_STAINED_GLASS = register("cyan_stained_glass");
    public static final Block DARK_PRISMARINE = register("dark_prismarine");
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks");
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles");
    public static final Block DIAMOND_BLOCK = register("diamond_block");
    public static final Block DIRT = register("dirt");
    /**
     * Fire is an ordinary block with strength 1.5 here, whereas Minecraft's fire breaks instantly.
     */
    public static final Block FIRE = register("fire");
    public static final Block GLASS = register("glass");
    public static final Block GLASS_PANE = register("glass_pane");
    public static final Block GRASS_BLOCK = register("grass_block");
    public static final Block GRAY_CONCRETE = register("gray_concrete");
    public static final Block IRON_BARS = register("iron_bars");
    public static final Block IRON_BLOCK = register("iron_block");
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor");
    public static final Block LANTERN = register("lantern");
    public static final Block LIGHTNING_ROD = register("lightning_rod");
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete");
    public static final Block LODESTONE = register("lodestone");
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks");
    public static final Block NETHERITE_BLOCK = register("netherite_block");
    public static final Block POLISHED_ANDESITE = register("polished_andesite");
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone");
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks");
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate");
    public static final Block PRISMARINE = register("prismarine");
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks");
    public static final Block QUARTZ_BLOCK = register("quartz_block");
    public static final Block REDSTONE_BLOCK = register("redstone_block");
    public static final Block REDSTONE_LAMP = register("redstone_lamp");
    public static final Block SCAFFOLDING = register("scaffolding");
    public static final Block SEA_LANTERN = register("sea_lantern");
    public static final Block SMITHING_TABLE = register("smithing_table");
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz");
    public static final Block SMOOTH_STONE = register("smooth_stone");
    public static final Block SOUL_LANTERN = register("soul_lantern");
    public static final Block STONE = register("stone");
    public static final Block STONE_BRICKS = register("stone_bricks");
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab");
    public static final Block TINTED_GLASS = register("tinted_glass");
    public static final Block WATER = register("water", new Block(BlockBehaviour.Properties.of().strength(100.0F, 100.0F).liquid()));
    public static final Block WAXED_COPPER_BLOCK = register("waxed_copper_block");
    public static final Block WHITE_CONCRETE = register("white_concrete");
    public static final Block YELLOW_CONCRETE = register("yellow_concrete");

    private static Block register(String id) {
        return register(id, new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F)));
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
