/*
 * Helpers shared by the unit tests. They check console output, read entity ids out of the listing,
 * and resolve those ids and player names to live objects on the running server. Turrets and
 * soldiers built here get an owner but are not added to the world. order issues a tactical order
 * on behalf of the first player's nation.
 */
package org.dorvovan.kingdoms.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.dorvovan.kingdoms.init.ModEntities;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.TacticalOrder;

import standin.Launcher;

/** Lookups shared by the unit tests: console output checks and the entities behind the ids the console prints. */
final class Units {
    private Units() {
    }

    /**
     * Each line must appear somewhere as a substring; their order is not checked.
     */
    static void has(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), "missing <" + line + "> in:\n" + out);
        }
    }

    /**
     * The -1 limit keeps trailing empty pieces, so a match at the very end still counts: "x b x"
     * split on "x" gives 3 pieces, which means 2 matches.
     */
    static int count(String out, String text) {
        return out.split(Pattern.quote(text), -1).length - 1;
    }

    /** The id of the first entity in the output whose line reads "kingdoms:" + what, e.g. "turret at 3.5". */
    static int id(String out, String what) {
        // Pattern.quote makes the dot in "turret at 203.5" literal. The trailing space stops
        // "turret" from matching a longer id.
        Matcher m = Pattern.compile("#(\\d+) kingdoms:" + Pattern.quote(what) + " ").matcher(out);
        assertTrue(m.find(), "no " + what + " in:\n" + out);
        return Integer.parseInt(m.group(1));
    }

    @SuppressWarnings("unchecked")
    static <T extends Entity> T entity(int id) {
        // Unchecked cast: a wrong type fails with ClassCastException where the caller assigns the
        // result. An id not present in the overworld gives null.
        return (T) Launcher.server().overworld().getEntity(id);
    }

    static ServerPlayer player(String name) {
        return Launcher.server().getPlayerList().getPlayerByName(name);
    }

    static TurretEntity turret(UUID owner) {
        TurretEntity turret = new TurretEntity(ModEntities.TURRET.get(), Launcher.server().overworld());
        turret.setOwner(owner);
        return turret;
    }

    static MilitaryNpcEntity soldier(UUID owner) {
        MilitaryNpcEntity soldier = new MilitaryNpcEntity(ModEntities.MILITARY_NPC.get(), Launcher.server().overworld());
        soldier.setOwner(owner);
        return soldier;
    }

    /**
     * The order is issued on the first player's nation at y 64, with a random id and an issue time
     * of 0.
     */
    static void order(TacticalOrder.OrderType type, int x, int z, int squad) {
        UUID alice = player("Alice").getUUID();
        NationManager.issueTacticalOrder(NationManager.getNationForPlayer(alice).orElseThrow().getId(),
                new TacticalOrder(UUID.randomUUID(), type, "minecraft:overworld", new BlockPos(x, 64, z), squad, alice, 0L));
    }
}
