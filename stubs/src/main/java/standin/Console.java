// The game stand-in's console: each line is one thing a player or the server does, carried out through the same
// calls the game makes, and what the game shows is printed.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Carries out console lines against the running server. Lines starting with / go to the command
 * dispatcher. A first word naming a known verb acts on the overworld or the launcher, and any
 * other first word is taken as a player's name, whose verb runs through the player handlers here
 * or the ClientConsole screen, HUD and Jade calls. A failing line is caught in run and printed
 * rather than thrown.
 */
public final class Console {
    private Console() {
    }

    /** Runs one console line; an unreadable line or a failing verb is reported, never thrown. */
    public static void run(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        try {
            execute(trimmed);
        } catch (RuntimeException e) {
            Log.out("! " + trimmed + ": " + e);
        }
    }

    private static void execute(String line) {
        MinecraftServer server = Launcher.server();
        if (server == null) {
            Log.out("! the server is not running");
            return;
        }
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
            return;
        }
        String[] words = line.split("\\s+");
        ServerLevel level = server.overworld();
        switch (words[0]) {
            case "tick" -> {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < ticks; i++) {
                    server.tickServer();
                    ClientConsole.tick();
                }
            }
            case "summon" -> {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id(words[1]));
                Entity entity = type.create(level);
                entity.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                level.addFreshEntity(entity);
                Log.out("Summoned " + describe(entity));
            }
            case "entities" -> {
                for (Entity entity : level.getAllEntities()) {
                    Log.out(describe(entity));
                }
            }
            case "entity" -> {
                // what /data get entity shows: the entity's saved data
                Entity entity = level.getEntity(Integer.parseInt(words[1]));
                Log.out(describe(entity) + " " + entity.saveWithoutId(new CompoundTag()));
            }
            case "block" -> {
                BlockPos pos = pos(words, 1);
                BlockState state = level.getBlockState(pos);
                BlockEntity blockEntity = level.getBlockEntity(pos);
                Log.out(pos.toShortString() + ": " + BuiltInRegistries.BLOCK.getKey(state.getBlock())
                        + (blockEntity == null ? "" : " " + blockEntity.saveWithoutMetadata(level.registryAccess())));
            }
            case "energy" -> {
                // FE pushed into the block's energy capability, as another mod's cable would
                BlockPos pos = pos(words, 1);
                IEnergyStorage storage = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
                Log.out(storage == null ? "! no energy storage at " + pos.toShortString()
                        : "Pushed " + storage.receiveEnergy(Integer.parseInt(words[4]), false) + " FE into " + pos.toShortString());
            }
            case "generate" -> {
                ChunkPos chunk = new ChunkPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                List<StructurePiece> pieces;
                try {
                    pieces = Structure.load(ResourceLocation.parse(words[1])).generate(level, chunk);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                for (StructurePiece piece : pieces) {
                    Log.out("Generated " + words[1] + " in chunk " + chunk + ": " + piece.getBoundingBox());
                }
            }
            case "render" -> Log.out("Rendered frame: " + ClientConsole.renderFrame() + " vertices");
            case "save" -> {
                server.saveAll();
                Log.out("Saved the game");
            }
            case "stop" -> Launcher.stop();
            case "login" -> Launcher.login(words[1], false);
            case "logout" -> Launcher.logout(player(server, words[1]));
            default -> playerLine(server, level, player(server, words[0]), line.substring(words[0].length()).trim(), words);
        }
    }

    private static void playerLine(MinecraftServer server, ServerLevel level, ServerPlayer player, String rest, String[] words) {
        if (rest.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), rest);
            return;
        }
        String verb = words.length > 1 ? words[1] : "";
        switch (verb) {
            case "give" -> {
                ItemStack stack = stack(words, 2);
                String text = show(stack);
                player.getInventory().add(stack);
                Log.out("Gave " + text + " to " + name(player));
            }
            case "hold" -> {
                ItemStack stack = stack(words, 2);
                player.setItemInHand(InteractionHand.MAIN_HAND, stack);
                Log.out(name(player) + " holds " + show(stack));
            }
            case "inv" -> {
                List<ItemStack> items = player.getInventory().items;
                for (int slot = 0; slot < items.size(); slot++) {
                    if (!items.get(slot).isEmpty()) {
                        Log.out(name(player) + " slot " + slot + ": " + show(items.get(slot)));
                    }
                }
            }
            case "tp" -> {
                player.teleportTo(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                Log.out(name(player) + " is at " + player.blockPosition().toShortString());
            }
            case "creative", "survival" -> {
                player.setGameMode(verb.equals("creative") ? GameType.CREATIVE : GameType.SURVIVAL);
                Log.out(name(player) + " is in " + verb + " mode");
            }
            case "place" -> {
                BlockPos pos = pos(words, 2);
                Item item = item(words[5]);
                if (!(item instanceof BlockItem)) {
                    Log.out("! " + words[5] + " is not a block");
                    return;
                }
                BlockPos below = pos.below();
                // The click is aimed at the top face of the block below. When the held stack is
                // not that item, a fresh one-item stack is used, so the player needs none in the
                // inventory, whereas the game only places from the stack in the hand.
                BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(below).add(0, 0.5, 0), Direction.UP, below, false);
                ItemStack held = player.getMainHandItem();
                ItemStack stack = held.is(item) ? held : new ItemStack(item);
                InteractionResult result = useItemOn(player, level, stack, hit);
                Log.out(name(player) + " place " + words[5] + " at " + pos.toShortString() + ": " + result);
            }
            case "use" -> {
                BlockPos pos = pos(words, 2);
                BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
                InteractionResult result = useItemOn(player, level, player.getMainHandItem(), hit);
                Log.out(name(player) + " use " + pos.toShortString() + ": " + result);
            }
            case "useitem" -> {
                ItemStack stack = player.getMainHandItem();
                InteractionResultHolder<ItemStack> result = stack.use(level, player, InteractionHand.MAIN_HAND);
                if (result.getObject() != stack) {
                    player.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
                }
                Log.out(name(player) + " use item: " + result.getResult());
            }
            case "break" -> {
                BlockPos pos = pos(words, 2);
                Log.out(name(player) + " break " + pos.toShortString() + ": " + (destroyBlock(player, level, pos) ? "broken" : "refused"));
            }
            case "hit" -> {
                // a left click on a block that starts digging, without breaking it
                BlockPos pos = pos(words, 2);
                boolean canceled = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP)).isCanceled();
                Log.out(name(player) + " hit " + pos.toShortString() + ": " + (canceled ? "refused" : "digging"));
            }
            case "attack" -> {
                Entity target = level.getEntity(Integer.parseInt(words[2]));
                player.attack(target);
                Log.out(name(player) + " attacked " + describe(target));
            }
            case "interact" -> {
                // a right click on an entity, as the game's server handles it: the event, then the entity's own interact
                Entity target = level.getEntity(Integer.parseInt(words[2]));
                boolean canceled = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target)).isCanceled();
                Log.out(name(player) + " interact " + describe(target) + ": "
                        + (canceled ? InteractionResult.FAIL : target.interact(player, InteractionHand.MAIN_HAND)));
            }
            case "craft" -> {
                ItemStack crafted = stack(words, 2);
                // The event gets an empty nine-slot container as the crafting grid, whereas the
                // game passes the grid the item was crafted from.
                NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, crafted, new SimpleContainer(9)));
                if (crafted.isEmpty()) {
                    Log.out(name(player) + " crafted nothing");
                } else {
                    Log.out(name(player) + " crafted " + show(crafted));
                    player.getInventory().add(crafted);
                }
            }
            case "slot" -> {
                // a stack put into slot N of the open menu, as a player's click puts it
                Slot slot = player.containerMenu.slots.get(Integer.parseInt(words[2]));
                ItemStack stack = stack(words, 3);
                boolean placed = slot.mayPlace(stack);
                if (placed) {
                    slot.set(stack);
                }
                Log.out(name(player) + " slot " + words[2] + " " + words[3] + ": " + (placed ? "placed" : "refused"));
            }
            case "tooltip" -> Log.out("[" + name(player) + " tooltip] " + String.join(" / ", player.getMainHandItem()
                    .getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream()
                    .map(Component::getString).toList()));
            case "inventory" -> ClientConsole.openInventory();
            case "screen" -> Log.out(ClientConsole.screen());
            case "click" -> Log.out(ClientConsole.click(rest.substring(verb.length()).trim()));
            case "hover" -> ClientConsole.hover(words[2]);
            case "scroll" -> Log.out(ClientConsole.scroll(words[2], Double.parseDouble(words[3])));
            case "key" -> ClientConsole.key(words[2]);
            case "type" -> ClientConsole.type(rest.substring(verb.length()).trim());
            case "hud" -> Log.out(ClientConsole.hud());
            case "look" -> Log.out(ClientConsole.look(pos(words, 2)));
            default -> Log.out("! unknown console line: " + String.join(" ", words));
        }
    }

    /** A right click on a block, as the game's server handles it: the event, the block's own use, then the item's. */
    private static InteractionResult useItemOn(ServerPlayer player, ServerLevel level, ItemStack stack, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, hit.getBlockPos(), hit));
        if (event.isCanceled()) {
            return InteractionResult.FAIL;
        }
        BlockState state = level.getBlockState(hit.getBlockPos());
        if (!stack.isEmpty()) {
            InteractionResult itemResult = state.useItemOn(stack, level, player, InteractionHand.MAIN_HAND, hit);
            if (itemResult != InteractionResult.PASS) {
                return itemResult;
            }
        }
        InteractionResult blockResult = state.useWithoutItem(level, player, hit);
        if (blockResult != InteractionResult.PASS || stack.isEmpty()) {
            return blockResult;
        }
        return stack.useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, hit));
    }

    /** A player breaking a block, as the game's server does: the left click, the break event, then the removal. */
    private static boolean destroyBlock(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP)).isCanceled()) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        // removeBlock takes the block away with no drops and no tool wear, whereas the game's
        // survival breaking lets the block drop its loot.
        return level.removeBlock(pos, false);
    }

    private static String describe(Entity entity) {
        String text = "#" + entity.getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " at "
                + String.format(Locale.ROOT, "%.1f %.1f %.1f", entity.getX(), entity.getY(), entity.getZ());
        return entity instanceof LivingEntity living
                ? text + String.format(Locale.ROOT, " health %.1f/%.1f", living.getHealth(), living.getMaxHealth()) : text;
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    private static String name(ServerPlayer player) {
        return player.getGameProfile().getName();
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    /** An id as typed: with its namespace, or a bare path looked up in the loaded mods, then minecraft. */
    static ResourceLocation id(String text) {
        if (text.contains(":")) {
            return ResourceLocation.parse(text);
        }
        for (String mod : net.neoforged.fml.ModList.get().getModIds()) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(mod, text);
            if (BuiltInRegistries.ITEM.containsKey(id) || BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                return id;
            }
        }
        return ResourceLocation.withDefaultNamespace(text);
    }

    /** ITEM [COUNT] as typed, starting at words[at]. */
    private static ItemStack stack(String[] words, int at) {
        return new ItemStack(item(words[at]), words.length > at + 1 ? Integer.parseInt(words[at + 1]) : 1);
    }

    private static String show(ItemStack stack) {
        return stack.getCount() + " [" + stack.getHoverName().getString() + "]";
    }

    private static Item item(String text) {
        Item item = BuiltInRegistries.ITEM.get(id(text));
        if (item == null) {
            throw new IllegalArgumentException("no item " + text);
        }
        return item;
    }
}
