/*
 * Registers six menu types under "kingdoms", each built with IMenuTypeExtension.create so the
 * client can rebuild the menu from a buffer the server sends when it opens the screen. Four
 * factories read one BlockPos and pass it to the menu constructor; the other two hand the raw
 * buffer to the menu's own constructor. The server-side open call must write exactly what each
 * factory reads, in the same order, or decoding on the client fails.
 */
package org.dorvovan.kingdoms.init;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.dorvovan.kingdoms.menu.FacilityControllerMenu;
import org.dorvovan.kingdoms.menu.IndustrialMachineMenu;
import org.dorvovan.kingdoms.menu.RecyclerMenu;
import org.dorvovan.kingdoms.menu.ResearchMenu;
import org.dorvovan.kingdoms.menu.SchematicProjectorMenu;
import org.dorvovan.kingdoms.menu.StrategicMapMenu;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
        DeferredRegister.create(BuiltInRegistries.MENU, "kingdoms");

    public static final DeferredHolder<MenuType<?>, MenuType<ResearchMenu>> RESEARCH_MENU =
        MENUS.register("research_menu", () -> IMenuTypeExtension.create((containerId, inv, buf) -> {
            // Reads the block position the server wrote; it is the only extra data this menu gets
            // beyond the container id and inventory.
            BlockPos pos = buf.readBlockPos();
            return new ResearchMenu(containerId, inv, pos);
        }));

    /**
     * The constructor reference takes the container id, inventory and buffer directly, so
     * FacilityControllerMenu itself decides what to read from the buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<FacilityControllerMenu>> FACILITY_CONTROLLER_MENU =
        MENUS.register("facility_controller_menu",
            () -> IMenuTypeExtension.create(FacilityControllerMenu::new));

    /**
     * Follows the same one-BlockPos protocol as the research menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RecyclerMenu>> RECYCLER_MENU =
        MENUS.register("recycler_menu", () -> IMenuTypeExtension.create((containerId, inv, buf) -> {
            BlockPos pos = buf.readBlockPos();
            return new RecyclerMenu(containerId, inv, pos);
        }));

    public static final DeferredHolder<MenuType<?>, MenuType<SchematicProjectorMenu>> SCHEMATIC_PROJECTOR_MENU =
        MENUS.register("schematic_projector_menu", () -> IMenuTypeExtension.create((containerId, inv, buf) -> {
            BlockPos pos = buf.readBlockPos();
            return new SchematicProjectorMenu(containerId, inv, pos);
        }));

    public static final DeferredHolder<MenuType<?>, MenuType<IndustrialMachineMenu>> INDUSTRIAL_MACHINE_MENU =
        MENUS.register("industrial_machine_menu", () -> IMenuTypeExtension.create((containerId, inv, buf) -> {
            BlockPos pos = buf.readBlockPos();
            return new IndustrialMachineMenu(containerId, inv, pos);
        }));

    /**
     * Like the facility controller, the strategic map reads its own buffer contents in its
     * constructor.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<StrategicMapMenu>> STRATEGIC_MAP_MENU =
        MENUS.register("strategic_map_menu",
            () -> IMenuTypeExtension.create(StrategicMapMenu::new));
}
