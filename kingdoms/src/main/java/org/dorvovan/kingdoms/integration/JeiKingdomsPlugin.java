/*
 * Supplies Just Enough Items with in-game info pages for Kingdoms items. JEI finds the class
 * through the @JeiPlugin annotation, asks getPluginUid for its identifier, and then calls
 * registerRecipes. registerRecipes pairs one ItemStack per item with one block of literal text.
 * Each stack is built by calling get() on a ModItems entry at that moment, so those items must
 * already be registered when JEI loads its plugins.
 */
package org.dorvovan.kingdoms.integration;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.dorvovan.kingdoms.init.ModItems;

/**
 * Just Enough Items (JEI) Plugin for Kingdoms
 * Provides item descriptions and usage information for Kingdoms items
 */
@JeiPlugin
public class JeiKingdomsPlugin implements IModPlugin {

    /**
     * JEI keys plugins by this identifier, so it must not clash with any other plugin's id.
     */
    @Override
    public ResourceLocation getPluginUid() {
        // Joins the namespace and path into the id kingdoms:jei_plugin.
        return ResourceLocation.fromNamespaceAndPath("kingdoms", "jei_plugin");
    }

    /**
     * Each addItemStackInfo call attaches one info page to the item that matches the given stack.
     * The text goes through Component.literal, so it is shown exactly as written and is not looked
     * up in language files; a translated version would need translatable components instead.
     */
    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // === STRATEGIC RESOURCES ===

        // Scrap - Basic Resource
        registration.addItemStackInfo(
                new ItemStack(ModItems.SCRAP.get()),
                Component.literal("Scrap is the basic currency of Kingdoms. Salvage it from destroyed vehicles, weapons, and machinery. Use scrap to unlock research nodes and construct facilities.")
        );

        // Technology Fragment
        registration.addItemStackInfo(
                new ItemStack(ModItems.TECH_FRAGMENT.get()),
                Component.literal("Technology Fragments are rare components salvaged from advanced machinery and military installations. Combine with Scrap to unlock advanced research nodes in the Tech Tree.")
        );

        // Prototype Weapon
        registration.addItemStackInfo(
                new ItemStack(ModItems.PROTOTYPE_WEAPON.get()),
                Component.literal("Prototype Weapons are experimental armaments. They can be used to outfit Military NPCs with superior firepower or reverse-engineered for Technology Fragments.")
        );

        // Prototype Vehicle
        registration.addItemStackInfo(
                new ItemStack(ModItems.PROTOTYPE_VEHICLE.get()),
                Component.literal("Prototype Vehicles are experimental military vehicles. Use them to deploy armored units or break them down for valuable components.")
        );

        // === BUILD PLANNER ===
        registration.addItemStackInfo(
                new ItemStack(ModItems.BUILD_PLANNER.get()),
                Component.literal("The Build Planner is a holographic projection tool. Hold it while near a Schematic Projector to see real-time construction progress, missing blocks, and structural integrity data.")
        );

        // === SCHEMATICS ===
        registration.addItemStackInfo(
                new ItemStack(ModItems.SCHEMATIC_WEAPONS_FACTORY.get()),
                Component.literal("Weapons Factory Schematic - Used in a Schematic Projector to construct a weapons manufacturing facility. Produces arms and munitions for your nation's military.")
        );

        // Schematics get one call per item, and each stack is made from that schematic's own
        // ModItems entry. A schematic item left out of this list has no JEI info page, so a new
        // schematic needs its own call here.
        registration.addItemStackInfo(
                new ItemStack(ModItems.SCHEMATIC_VEHICLE_ASSEMBLY.get()),
                Component.literal("Vehicle Assembly Plant Schematic - Used in a Schematic Projector to build a vehicle assembly plant. Manufactures military vehicles and transports.")
        );

        registration.addItemStackInfo(
                new ItemStack(ModItems.SCHEMATIC_AIRCRAFT_HANGAR.get()),
                Component.literal("Aircraft Hangar Schematic - Used in a Schematic Projector to construct an aircraft hangar. Build and maintain military aircraft for aerial superiority.")
        );

        registration.addItemStackInfo(
                new ItemStack(ModItems.SCHEMATIC_RESEARCH_LAB.get()),
                Component.literal("Research Laboratory Schematic - Used in a Schematic Projector to build a research facility. Unlock new technologies, upgrades, and schematics through the Tech Tree.")
        );

        registration.addItemStackInfo(
                new ItemStack(ModItems.SCHEMATIC_OIL_REFINERY.get()),
                Component.literal("Oil Refinery Schematic - Used in a Schematic Projector to construct an oil refinery. Processes crude oil into fuel and industrial byproducts.")
        );

        registration.addItemStackInfo(
                new ItemStack(ModItems.SCHEMATIC_RADAR_STATION.get()),
                Component.literal("Radar Station Schematic - Used in a Schematic Projector to build a radar installation. Detects incoming threats and reveals surrounding territory.")
        );

        registration.addItemStackInfo(
                new ItemStack(ModItems.SCHEMATIC_MISSILE_FACTORY.get()),
                Component.literal("Missile Factory Schematic - Used in a Schematic Projector to construct a missile manufacturing facility. Produces guided munitions and strategic warheads.")
        );

        registration.addItemStackInfo(
                new ItemStack(ModItems.SCHEMATIC_SHIPYARD.get()),
                Component.literal("Shipyard Schematic - Used in a Schematic Projector to build a naval shipyard. Construct and repair military vessels for naval operations.")
        );

        // In this method the strings only feed JEI's info pages, so changing their wording changes
        // what players read, not how the items behave.
        registration.addItemStackInfo(
                new ItemStack(ModItems.SCHEMATIC_POWER_PLANT.get()),
                Component.literal("Power Plant Schematic - Used in a Schematic Projector to construct a power generation facility. Provides energy to operate industrial complexes and defensive systems.")
        );
    }
}
