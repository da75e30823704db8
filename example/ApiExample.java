// Kingdoms' public API as another mod calls it: starts the game stand-in with the mod in-process (as the README's
// start command does), creates two nations through console lines, then calls each API method and prints the answers.
import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;

import org.dorvovan.kingdoms.api.BlueprintAPI;
import org.dorvovan.kingdoms.api.EventAPI;
import org.dorvovan.kingdoms.api.FactoryAPI;
import org.dorvovan.kingdoms.api.MonumentAPI;
import org.dorvovan.kingdoms.api.NationAPI;
import org.dorvovan.kingdoms.api.ResearchAPI;
import org.dorvovan.kingdoms.api.TechnologyAPI;
import org.dorvovan.kingdoms.factory.WeaponsFactoryBlockEntity;
import org.dorvovan.kingdoms.nation.NationManager;

import standin.Console;
import standin.Launcher;

/**
 * Runs as one script and prints each API answer as "call = answer", asking some questions both
 * before and after a console command so the two answers can be compared.
 */
public class ApiExample {
    public static void main(String[] args) throws Exception {
        // createTempDirectory gives a new, empty directory on every run; everything below runs
        // against the server that Launcher.start brings up.
        Launcher.start(Files.createTempDirectory("kingdoms-api"), "--op", "Alice", "Bob");
        ServerLevel level = Launcher.server().overworld();
        ServerPlayer alice = Launcher.server().getPlayerList().getPlayerByName("Alice");
        ServerPlayer bob = Launcher.server().getPlayerList().getPlayerByName("Bob");
        // One id shared by the technology, research and blueprint calls below.
        ResourceLocation radio = ResourceLocation.fromNamespaceAndPath("example", "field_radio");

        // Both listeners are added before any console line runs, so events posted by the commands
        // or by the occupation transfer below are printed as they happen.
        NeoForge.EVENT_BUS.addListener(EventAPI.WarDeclaredEvent.class, e -> System.out.println(
                "EventAPI.WarDeclaredEvent: " + e.getDeclaringNation() + " -> " + e.getTargetNation()));
        NeoForge.EVENT_BUS.addListener(EventAPI.TerritoryCapturedEvent.class, e -> System.out.println(
                "EventAPI.TerritoryCapturedEvent: " + e.getCaptorNation() + " took " + e.getDimension() + " "
                        + e.getChunkX() + "," + e.getChunkZ() + " from " + e.getPreviousNation()));
        // Each player creates a nation before claiming. Alice's second claim is made standing in
        // chunk 2,0 (40 / 16 = 2.5, floored), and Bob's in chunk 6,0 (100 / 16 = 6.25). The
        // factory goes at 3 64 3, the position the later protection and factory queries use.
        run("Alice /nation create \"Iron Crown\"", "Alice /nation claim", "Alice tp 40 64 8", "Alice /nation claim",
                "Alice tp 0.5 64 0.5", "Alice creative", "Alice place 3 64 3 weapons_factory",
                "Alice give scrap 64", "Alice give tech_fragment 8", "Bob /nation create Harbor", "Bob tp 100 64 8", "Bob /nation claim");

        // NationAPI takes display names such as "Iron Crown", while the blueprint calls and the
        // occupation transfer use lowercase ids such as "iron_crown".
        NationAPI nations = NationAPI.getInstance();
        print("NationAPI.getNationNameForPlayer(Alice)", nations.getNationNameForPlayer(alice.getUUID()));
        // Chunk 0,0 spans blocks 0 to 15 on x and z, so it holds the factory at 3 64 3.
        print("NationAPI.getNationAtChunk(overworld, 0, 0)", nations.getNationAtChunk(Level.OVERWORLD, 0, 0));
        print("NationAPI.isPlayerInNation(Alice, Iron Crown)", nations.isPlayerInNation(alice.getUUID(), "Iron Crown"));
        // Asked again after the war declaration, so the two answers show whether war changes Bob's
        // access to Alice's land.
        print("NationAPI.isPositionProtected(Alice's land, Bob)", nations.isPositionProtected(level, new BlockPos(3, 64, 3), bob));
        print("NationAPI.areNationsAtWar(Iron Crown, Harbor)", nations.areNationsAtWar("Iron Crown", "Harbor"));
        run("Bob /nation declare-war \"Iron Crown\"");
        print("NationAPI.areNationsAtWar(Iron Crown, Harbor)", nations.areNationsAtWar("Iron Crown", "Harbor"));
        print("NationAPI.isPositionProtected(Alice's land, Bob at war)", nations.isPositionProtected(level, new BlockPos(3, 64, 3), bob));
        // what a won forward-command-post occupation calls
        NationManager.transferClaimForOccupation("harbor", "iron_crown", "minecraft:overworld", 2, 0);

        TechnologyAPI technology = TechnologyAPI.getInstance();
        technology.registerTechnology(radio, "Field Radio", 20, 2);
        print("TechnologyAPI.getTechnology(example:field_radio)", technology.getTechnology(radio));

        ResearchAPI research = ResearchAPI.getInstance();
        // Printed before and after unlockResearch, whose own answer is printed between them.
        print("ResearchAPI.isResearched(Alice, example:field_radio)", research.isResearched(alice, radio));
        print("ResearchAPI.unlockResearch(Alice, example:field_radio)", research.unlockResearch(alice, radio));
        print("ResearchAPI.isResearched(Alice, example:field_radio)", research.isResearched(alice, radio));
        print("ResearchAPI.getUnlockedResearch(Alice)", research.getUnlockedResearch(alice));
        run("Alice inv");

        BlueprintAPI blueprints = BlueprintAPI.getInstance();
        ResourceLocation truck = ResourceLocation.fromNamespaceAndPath("example", "radio_truck");
        // The next two lines ask about Alice's nation, whose member unlocked example:field_radio
        // just above, and about Bob's, for whom no unlock is called.
        blueprints.registerBlueprint(truck, "vehicles", radio);
        print("BlueprintAPI.isBlueprintUnlocked(example:radio_truck, Iron Crown)", blueprints.isBlueprintUnlocked(truck, "iron_crown"));
        print("BlueprintAPI.isBlueprintUnlocked(example:radio_truck, Harbor)", blueprints.isBlueprintUnlocked(truck, "harbor"));

        FactoryAPI factories = FactoryAPI.getInstance();
        // The queries at 3 64 3 hit the weapons_factory that Alice placed there.
        factories.registerFactoryType(ResourceLocation.fromNamespaceAndPath("example", "arms_works"), WeaponsFactoryBlockEntity.class);
        print("FactoryAPI.getFacilityIntegrity(3 64 3)", factories.getFacilityIntegrity(level, new BlockPos(3, 64, 3)));
        print("FactoryAPI.isFacilityOperational(3 64 3)", factories.isFacilityOperational(level, new BlockPos(3, 64, 3)));

        MonumentAPI monuments = MonumentAPI.getInstance();
        monuments.registerMonumentType(ResourceLocation.fromNamespaceAndPath("example", "watchtower"), 20);
        // getWeights is reached through a cast, which throws ClassCastException if getInstance
        // returns another MonumentAPI implementation.
        print("MonumentAPI weights", ((MonumentAPI.MonumentAPIImpl) monuments).getWeights());
        Launcher.stop();
    }

    /**
     * Runs each line through Console::run in order; List.of throws NullPointerException on a null
     * line.
     */
    private static void run(String... lines) {
        List.of(lines).forEach(Console::run);
    }

    /**
     * Concatenation prints a null answer as "null", so print("X", null) gives "X = null".
     */
    private static void print(String call, Object answer) {
        System.out.println(call + " = " + answer);
    }
}
