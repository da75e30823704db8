// Stand-in for Minecraft's Player, which cannot be downloaded here.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import standin.Log;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        setYRot(yRot);
        inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return getAbilities().instabuild;
    }

    // the console line "[Name] text", or "[Name action bar] text"
    public void displayClientMessage(Component message, boolean actionBar) {
        Log.out("[" + gameProfile.getName() + (actionBar ? " action bar] " : "] ") + message.getString());
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        // Every slot other than MAINHAND, armour slots included, maps to the offhand here;
        // Minecraft keeps separate armour slots.
        return slot == EquipmentSlot.MAINHAND ? getInventory().getSelected() : getInventory().offhand.get(0);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            getInventory().items.set(getInventory().selected, stack);
        } else {
            getInventory().offhand.set(0, stack);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Any creative player (instabuild) is immune to every damage source in this stub;
        // Minecraft checks the invulnerable ability instead and still lets sources that bypass
        // invulnerability, such as the void, through.
        return !getAbilities().instabuild && super.hurt(source, amount);
    }

    // a dead player stays in the world
    @Override
    protected void tickDeath() {
    }

    // closes a menu the player can no longer use
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    // hits with the attack damage attribute
    public void attack(Entity target) {
        // Only the attribute value is dealt; Minecraft also adds enchantment damage, critical
        // hits, knockback and sweeping, and scales by the attack cooldown.
        target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    // thrown from the eyes, forward (or scattered when dropped on death)
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (!throwRandomly) {
            Vec3 look = getLookAngle();
            // No random spread is added here; Minecraft's forward throw scatters the direction
            // slightly.
            item.setDeltaMovement(look.x * 0.3, look.y * 0.3 + 0.1, look.z * 0.3);
        }
        level().addFreshEntity(item);
        return item;
    }
}
