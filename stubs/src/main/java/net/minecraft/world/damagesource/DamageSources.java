// Stand-in for Minecraft's DamageSources, which cannot be downloaded here.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;

public class DamageSources {
    public DamageSource generic() {
        return new DamageSource("generic", null);
    }

    public DamageSource magic() {
        return new DamageSource("magic", null);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob", mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player);
    }

    public DamageSource explosion(Explosion explosion) {
        // Only the direct source entity is kept here, and a null explosion throws; the game's
        // explosion source also records the indirect source.
        return new DamageSource("explosion", explosion.getDirectSourceEntity());
    }
}
