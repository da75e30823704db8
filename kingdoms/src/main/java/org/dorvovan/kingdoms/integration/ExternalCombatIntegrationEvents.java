/*
 * Reacts to vehicles from the Superb Warfare integration leaving a server level and to players
 * right-clicking them. When a vehicle leaves with zero or less health, it alerts any surviving
 * crew, then drops scrap (and tech fragments for large wrecks) once, marked by a persistent-data
 * flag. On interaction, an unowned vehicle is claimed for the player's nation if they have the
 * facilities permission, and a vehicle owned by a nation not friendly to the player's is locked to
 * them.
 */
package org.dorvovan.kingdoms.integration;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;

@EventBusSubscriber(modid = "kingdoms")
public final class ExternalCombatIntegrationEvents {
    /**
     * Boolean key in the vehicle's persistent data; it is written only when salvage is actually
     * dropped, and a later leave event with it set returns before evacuating crew or dropping
     * anything.
     */
    private static final String SALVAGED_KEY = "KingdomsSalvageDropped";

    private ExternalCombatIntegrationEvents() {
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        Entity entity = event.getEntity();
        // Leave events also fire for unloading and other removals, so only a vehicle whose health
        // reads zero or less is treated as wrecked.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !SuperbWarfareIntegration.isVehicle(entity)
                || entity.getPersistentData().getBoolean(SALVAGED_KEY)
                || !isDestroyed(entity)) {
            return;
        }
        // Crew are alerted before the scrap check, so a vehicle with no salvage value still
        // releases its soldiers.
        evacuateSurvivingCrew(level, entity);

        int scrap = SuperbWarfareIntegration.getSalvageValue(entity);
        if (scrap <= 0) {
            return;
        }
        entity.getPersistentData().putBoolean(SALVAGED_KEY, true);
        drop(level, entity, new ItemStack(ModItems.SCRAP.get(), scrap));
        // Example: a salvage value of 40 drops 40 scrap plus 2 tech fragments, while 20 drops only
        // the 20 scrap.
        if (scrap >= 32) {
            drop(level, entity, new ItemStack(ModItems.TECH_FRAGMENT.get(), 2));
        }
    }

    /**
     * Notifies each living soldier tied to the wreck exactly once: first those riding it, then
     * those within 12 blocks of its block position whose assigned vehicle UUID matches.
     */
    private static void evacuateSurvivingCrew(ServerLevel level, Entity vehicle) {
        HashSet<UUID> handled = new HashSet<>();
        // Iterates over a copy of the passenger list so that changes to it during
        // onVehicleDestroyed do not disturb the loop.
        for (Entity passenger : List.copyOf(vehicle.getPassengers())) {
            if (passenger instanceof MilitaryNpcEntity soldier && soldier.isAlive()) {
                soldier.onVehicleDestroyed(vehicle.blockPosition());
                handled.add(soldier.getUUID());
            }
        }
        List<MilitaryNpcEntity> nearby = level.getEntitiesOfClass(MilitaryNpcEntity.class,
                new AABB(vehicle.blockPosition()).inflate(12.0),
                candidate -> candidate.isAlive() && vehicle.getUUID().equals(candidate.getAssignedVehicleUUID()));
        for (MilitaryNpcEntity soldier : nearby) {
            // add returns false for a UUID already handled as a passenger, which skips soldiers
            // who were both riding and assigned.
            if (handled.add(soldier.getUUID())) {
                soldier.onVehicleDestroyed(vehicle.blockPosition());
            }
        }
    }

    @SubscribeEvent
    public static void onVehicleInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !SuperbWarfareIntegration.isVehicle(event.getTarget())) {
            return;
        }

        // A player without a nation gets an empty id, which the branches below treat as
        // unaffiliated.
        String playerNation = NationManager.getNationForPlayer(player.getUUID())
                .map(Nation::getId)
                .orElse("");
        String vehicleNation = SuperbWarfareIntegration.getVehicleNation(event.getTarget());
        // Three cases: an unowned vehicle and a player with a nation leads to commissioning; an
        // owned vehicle leads to the friendliness check; an unowned vehicle with an unaffiliated
        // player falls through with the interaction allowed.
        if (vehicleNation.isEmpty() && !playerNation.isEmpty()) {
            // Cancelling here stops both the claim and the normal interaction, so the vehicle
            // stays unowned.
            if (!NationManager.hasPermission(player.getUUID(), Nation.Permission.MANAGE_FACILITIES)) {
                event.setCanceled(true);
                player.displayClientMessage(Component.literal(
                        "Soldier rank or higher is required to commission military vehicles."), true);
                return;
            }
            SuperbWarfareIntegration.setVehicleNation(event.getTarget(), playerNation);
            player.displayClientMessage(Component.literal(
                    "Vehicle commissioned into your nation's motor pool."), true);
        } else if (!vehicleNation.isEmpty()
                && !NationManager.areNationsFriendly(playerNation, vehicleNation)) {
            event.setCanceled(true);
            player.displayClientMessage(Component.literal(
                    "Vehicle access denied: foreign military property."), true);
        }
    }

    /**
     * Spawns the stack half a block above the source's position with the default pickup delay.
     */
    private static void drop(ServerLevel level, Entity source, ItemStack stack) {
        ItemEntity drop = new ItemEntity(level, source.getX(), source.getY() + 0.5,
                source.getZ(), stack);
        drop.setDefaultPickUpDelay();
        level.addFreshEntity(drop);
    }

    /**
     * Health is read reflectively through a public getHealth method; a vehicle class without one
     * counts as not destroyed and is never salvaged.
     */
    private static boolean isDestroyed(Entity entity) {
        try {
            return ((Number) entity.getClass().getMethod("getHealth")
                    .invoke(entity)).floatValue() <= 0.0F;
        } catch (ReflectiveOperationException exception) {
            return false;
        }
    }
}
