/*
 * Captures everything logged while the mod loads and shuts down, then checks that output. It looks
 * for the JEI plugin, its info entries for the listed items, and the Jade server-data and
 * component registrations for the research laboratory. It then checks that IntegrationManager
 * finds no optional mods and reports each one as disabled in a fixed block of text.
 */
package org.dorvovan.kingdoms.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;
import standin.Log;

/** What loading the mod prints, so the start is made here rather than through Game (whose run() begins after it). */
class PluginLoadTest {
    @TempDir
    Path run;

    @Test
    void setupFindsNoOptionalModsAndJeiAndJadeLoadTheModsPlugins() throws Exception {
        ByteArrayOutputStream load = new ByteArrayOutputStream();
        // The log must be redirected before `start`, since the loading messages are printed during
        // it; autoflush pushes each line into the buffer.
        Log.setOut(new PrintStream(load, true, StandardCharsets.UTF_8));
        Launcher.start(run, "--op", "Alice");
        // Stopping before reading the buffer means the output includes shutdown as well as
        // loading.
        Launcher.stop();
        String out = load.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("JEI plugin kingdoms:jei_plugin\n"), out);
        // Only the scrap entry is checked for its text; for the others, the presence of the "JEI
        // info" prefix is enough.
        for (String item : List.of("scrap: Scrap is the basic currency", "tech_fragment: ", "prototype_weapon: ", "prototype_vehicle: ",
                "build_planner: ", "schematic_weapons_factory: ", "schematic_research_laboratory: ", "schematic_power_plant: ")) {
            assertTrue(out.contains("JEI info kingdoms:" + item), item);
        }
        assertTrue(out.contains("Jade server data kingdoms:research_lab for ResearchLaboratoryBlockEntity")
                && out.contains("Jade component kingdoms:research_lab for ResearchLaboratoryBlock"), out);
        assertEquals(List.of(), IntegrationManager.getAvailableIntegrations());
        // Compared exactly, including the trailing newline of the text block, so any change in
        // wording or spacing of the status report fails this assertion.
        assertEquals("""
                Kingdoms Integration Status:
                ==========================
                Military Mods:
                  - TaCZ: Disabled (TaCZ not installed)
                  - Superb Warfare: Disabled (Superb Warfare not installed)
                  - Timeless and Classics: Zero: Disabled (TCZ not installed)

                Crafting/Power Mods:
                  - Create: Both Disabled
                  - Mekanism: Mekanism: Disabled
                """, IntegrationManager.getAllIntegrationStatus());
    }
}
