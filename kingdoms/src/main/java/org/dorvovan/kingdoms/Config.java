/*
 * Defines the mod's tunable settings as NeoForge config entries and mirrors them into plain static
 * fields for fast reads. Every entry is added to one shared builder with a default and, for
 * numbers, an allowed range; SPEC is then built from that builder. The onLoad listener, subscribed
 * on the mod bus, copies each entry's current value into its matching lowercase field whenever a
 * config event reaches it. Until that first event, the lowercase fields keep Java defaults (0,
 * false, 0.0), not the configured defaults.
 */
package org.dorvovan.kingdoms;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber(modid = "kingdoms", bus = EventBusSubscriber.Bus.MOD)
public class Config {
    /**
     * Shared builder; each define call on it adds an entry and returns a handle whose get() reads
     * the entry's current value.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Chunk radius, default 3, limited to 0..16; as with every defineInRange entry, the spec
     * treats a file value outside its bounds as invalid and corrects it to the default.
     */
    public static final ModConfigSpec.IntValue COMMAND_CENTER_TERRITORY_RADIUS = BUILDER.comment("Territory radius in chunks claimed by a Command Center.")
            .defineInRange("commandCenterTerritoryRadius", 3, 0, 16);

    /**
     * Both grid ranges are block distances with the same 16..256 bounds and default 96, but they
     * are separate entries, so Command Center and Supply Depot reach can be tuned independently.
     */
    public static final ModConfigSpec.IntValue COMMAND_CENTER_GRID_RANGE = BUILDER.comment("Maximum block distance at which a claimed factory can draw power from its Command Center.")
            .defineInRange("commandCenterGridRange", 96, 16, 256);

    public static final ModConfigSpec.IntValue SUPPLY_DEPOT_GRID_RANGE = BUILDER.comment("Maximum block distance at which a claimed factory can draw power from a charged Supply Depot.")
            .defineInRange("supplyDepotGridRange", 96, 16, 256);

    public static final ModConfigSpec.IntValue SUPPLY_DEPOT_LOGISTICS_RANGE = BUILDER.comment("Block radius in which Supply Depots repair, rearm, and recharge friendly units and vehicles.")
            .defineInRange("supplyDepotLogisticsRange", 48, 8, 128);

    /**
     * Energy credited per Refined Fuel item, 100..100,000; at the default rate, 64 items amount to
     * 64 × 4000 = 256,000 FE.
     */
    public static final ModConfigSpec.IntValue SUPPLY_DEPOT_FUEL_ENERGY = BUILDER.comment("FE added to a Supply Depot by one Refined Fuel item.")
            .defineInRange("supplyDepotFuelEnergy", 4000, 100, 100_000);

    public static final ModConfigSpec.IntValue RADAR_DETECTION_RANGE = BUILDER.comment("Horizontal block range scanned by a powered Radar Station. Only loaded entities are scanned.")
            .defineInRange("radarDetectionRange", 128, 16, 256);

    /**
     * Charged per two-second sweep as described, so the default 500 FE averages out to 250 FE per
     * second of scanning.
     */
    public static final ModConfigSpec.IntValue RADAR_SCAN_ENERGY = BUILDER.comment("FE consumed by a Radar Station for each two-second contact sweep.")
            .defineInRange("radarScanEnergy", 500, 1, 10_000);

    public static final ModConfigSpec.IntValue MONUMENT_EFFECT_RANGE = BUILDER.comment("Block range in which a powered Monument Core improves its controlling nation's radar coverage.")
            .defineInRange("monumentEffectRange", 128, 16, 256);

    public static final ModConfigSpec.IntValue MONUMENT_RADAR_BONUS = BUILDER.comment("Additional radar detection range granted by a powered Monument Core.")
            .defineInRange("monumentRadarBonus", 64, 1, 256);

    /**
     * Unlike the radar cost, this draw and the Forward Command Post draw below are described per
     * second, so 1000 FE here compares directly with 750 FE there.
     */
    public static final ModConfigSpec.IntValue MONUMENT_POWER_DRAW = BUILDER.comment("FE consumed by a Monument Core every second while it projects its signal bonus.")
            .defineInRange("monumentPowerDraw", 1000, 1, 20_000);

    /**
     * Seconds of uncontested occupation, 10..600; with the default power draw below, one full
     * capture as described consumes 90 × 750 = 67,500 FE.
     */
    public static final ModConfigSpec.IntValue FORWARD_POST_CAPTURE_SECONDS = BUILDER.comment("Uncontested seconds required for a Forward Command Post to occupy an enemy chunk.")
            .defineInRange("forwardPostCaptureSeconds", 90, 10, 600);

    public static final ModConfigSpec.IntValue FORWARD_POST_POWER_DRAW = BUILDER.comment("FE consumed each second while a Forward Command Post advances occupation.")
            .defineInRange("forwardPostPowerDraw", 750, 1, 20_000);

    public static final ModConfigSpec.IntValue FORWARD_POST_PRESENCE_RADIUS = BUILDER.comment("Block radius in which military forces contest a Forward Command Post.")
            .defineInRange("forwardPostPresenceRadius", 12, 4, 32);

    /**
     * Threshold for accumulated campaign score; with the defaults, reaching 100 takes 100 / 10 =
     * 10 chunk occupations, or 4 Monument Core captures at 25 each.
     */
    public static final ModConfigSpec.IntValue WAR_VICTORY_SCORE = BUILDER.comment("Campaign score required before the enemy Command Center can be destroyed.")
            .defineInRange("warVictoryScore", 100, 10, 10_000);

    public static final ModConfigSpec.IntValue WAR_SCORE_OCCUPATION = BUILDER.comment("Campaign score awarded for occupying one enemy chunk.")
            .defineInRange("warScoreOccupation", 10, 1, 1000);

    public static final ModConfigSpec.IntValue WAR_SCORE_MONUMENT = BUILDER.comment("Campaign score awarded for taking a Monument Core from an enemy.")
            .defineInRange("warScoreMonument", 25, 1, 1000);

    public static final ModConfigSpec.IntValue WAR_SCORE_INFRASTRUCTURE = BUILDER.comment("Base campaign score awarded for destroying strategic enemy infrastructure.")
            .defineInRange("warScoreInfrastructure", 5, 1, 1000);

    /**
     * Ceasefire length in minutes; the 10,080 upper bound equals 7 × 24 × 60, one week.
     */
    public static final ModConfigSpec.IntValue POST_WAR_CEASEFIRE_MINUTES = BUILDER.comment("Minutes before the same pair of nations may declare war again after resolution.")
            .defineInRange("postWarCeasefireMinutes", 30, 1, 10_080);

    public static final ModConfigSpec.IntValue STRATEGIC_MAP_RADIUS_CHUNKS = BUILDER.comment("Chunk radius displayed by the Strategic Command Map. Facility intelligence is limited to loaded chunks.")
            .defineInRange("strategicMapRadiusChunks", 12, 4, 32);

    public static final ModConfigSpec.IntValue MIN_NATION_NAME_LENGTH = BUILDER.comment("Minimum nation name length.")
            .defineInRange("minNationNameLength", 3, 1, 16);

    public static final ModConfigSpec.IntValue MAX_NATION_NAME_LENGTH = BUILDER.comment("Maximum nation name length.")
            .defineInRange("maxNationNameLength", 32, 4, 64);

    public static final ModConfigSpec.IntValue CLAIM_COOLDOWN_SECONDS = BUILDER.comment("Cooldown between chunk claims per nation.")
            .defineInRange("claimCooldownSeconds", 0, 0, 3600);

    /**
     * Plain boolean entries use define without a range, so the spec accepts only true or false for
     * them.
     */
    public static final ModConfigSpec.BooleanValue PROTECT_TERRITORY = BUILDER.comment("Whether nation territory should be protected from non-members.")
            .define("protectTerritory", true);

    public static final ModConfigSpec.BooleanValue ALLOW_WAR_BREAKING = BUILDER.comment("Whether nations at war can break blocks in enemy territory.")
            .define("allowWarBreaking", true);

    /**
     * Percent scale, 1..1000, so by this description the default 100 leaves costs at their base
     * values, and 250 would turn a 40-scrap cost into 100.
     */
    public static final ModConfigSpec.IntValue RESEARCH_SCRAP_COST_MULTIPLIER = BUILDER.comment("Global multiplier (in percent) for research scrap costs.")
            .defineInRange("researchScrapCostMultiplier", 100, 1, 1000);

    public static final ModConfigSpec.IntValue RESEARCH_FRAGMENT_COST_MULTIPLIER = BUILDER.comment("Global multiplier (in percent) for research fragment costs.")
            .defineInRange("researchFragmentCostMultiplier", 100, 1, 1000);

    /**
     * comment() takes several strings, and each becomes its own comment line above this key in the
     * file.
     */
    public static final ModConfigSpec.BooleanValue FACTORIES_REQUIRE_INTEGRITY = BUILDER.comment(
            "When true, factories require the correct multiblock structure and high structural integrity to operate.",
            "When false, factories run as standalone machines and only require energy."
    ).define("factoriesRequireIntegrity", true);

    /**
     * The only floating-point entry; its 0.0..1.0 range matches a probability, and it is cached
     * into a double field below.
     */
    public static final ModConfigSpec.DoubleValue MONUMENT_LOOT_CHANCE = BUILDER.comment("Chance (0.0-1.0) for a Monument to contain a loot chest.")
            .defineInRange("monumentLootChance", 0.75, 0.0, 1.0);

    public static final ModConfigSpec.BooleanValue RUIN_KING_ENABLED = BUILDER.comment("Whether the Ruin King boss is enabled. When false, its spawn egg does nothing and existing bosses become passive.")
            .define("ruinKingEnabled", true);

    /**
     * Built after every entry is declared, so that all of them are part of the finished spec.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Each field mirrors the entry whose name is the same in upper snake case, and is written only
     * by onLoad.
     */
    public static int commandCenterTerritoryRadius;
    public static int commandCenterGridRange;
    public static int supplyDepotGridRange;
    public static int supplyDepotLogisticsRange;
    public static int supplyDepotFuelEnergy;
    public static int radarDetectionRange;
    public static int radarScanEnergy;
    public static int monumentEffectRange;
    public static int monumentRadarBonus;
    public static int monumentPowerDraw;
    public static int forwardPostCaptureSeconds;
    public static int forwardPostPowerDraw;
    public static int forwardPostPresenceRadius;
    public static int warVictoryScore;
    public static int warScoreOccupation;
    public static int warScoreMonument;
    public static int warScoreInfrastructure;
    public static int postWarCeasefireMinutes;
    public static int strategicMapRadiusChunks;
    public static int minNationNameLength;
    public static int maxNationNameLength;
    public static int claimCooldownSeconds;
    public static boolean protectTerritory;
    public static boolean allowWarBreaking;
    public static int researchScrapCostMultiplier;
    public static int researchFragmentCostMultiplier;
    public static boolean factoriesRequireIntegrity;
    public static double monumentLootChance;
    public static boolean ruinKingEnabled;

    /**
     * Copies every entry into its cached field in one pass; any new entry must also be assigned
     * here, otherwise its field never leaves its Java default. The copy is unconditional, so it
     * repeats identically on each config event this listener receives.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        commandCenterTerritoryRadius = COMMAND_CENTER_TERRITORY_RADIUS.get();
        commandCenterGridRange = COMMAND_CENTER_GRID_RANGE.get();
        supplyDepotGridRange = SUPPLY_DEPOT_GRID_RANGE.get();
        supplyDepotLogisticsRange = SUPPLY_DEPOT_LOGISTICS_RANGE.get();
        supplyDepotFuelEnergy = SUPPLY_DEPOT_FUEL_ENERGY.get();
        radarDetectionRange = RADAR_DETECTION_RANGE.get();
        radarScanEnergy = RADAR_SCAN_ENERGY.get();
        monumentEffectRange = MONUMENT_EFFECT_RANGE.get();
        monumentRadarBonus = MONUMENT_RADAR_BONUS.get();
        monumentPowerDraw = MONUMENT_POWER_DRAW.get();
        forwardPostCaptureSeconds = FORWARD_POST_CAPTURE_SECONDS.get();
        forwardPostPowerDraw = FORWARD_POST_POWER_DRAW.get();
        forwardPostPresenceRadius = FORWARD_POST_PRESENCE_RADIUS.get();
        warVictoryScore = WAR_VICTORY_SCORE.get();
        warScoreOccupation = WAR_SCORE_OCCUPATION.get();
        warScoreMonument = WAR_SCORE_MONUMENT.get();
        warScoreInfrastructure = WAR_SCORE_INFRASTRUCTURE.get();
        postWarCeasefireMinutes = POST_WAR_CEASEFIRE_MINUTES.get();
        strategicMapRadiusChunks = STRATEGIC_MAP_RADIUS_CHUNKS.get();
        minNationNameLength = MIN_NATION_NAME_LENGTH.get();
        maxNationNameLength = MAX_NATION_NAME_LENGTH.get();
        claimCooldownSeconds = CLAIM_COOLDOWN_SECONDS.get();
        protectTerritory = PROTECT_TERRITORY.get();
        allowWarBreaking = ALLOW_WAR_BREAKING.get();
        researchScrapCostMultiplier = RESEARCH_SCRAP_COST_MULTIPLIER.get();
        researchFragmentCostMultiplier = RESEARCH_FRAGMENT_COST_MULTIPLIER.get();
        factoriesRequireIntegrity = FACTORIES_REQUIRE_INTEGRITY.get();
        monumentLootChance = MONUMENT_LOOT_CHANCE.get();
        ruinKingEnabled = RUIN_KING_ENABLED.get();
    }
}
