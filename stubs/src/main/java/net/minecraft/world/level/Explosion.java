// Stand-in for Minecraft's Explosion, which cannot be downloaded here.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final Vec3 center;
    private final float radius;

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
    }

    @Nullable
    public Entity getDirectSourceEntity() {
        return source;
    }

    /** The living entity behind the blast: the source itself, or the owner of the projectile that set it off. */
    @Nullable
    public LivingEntity getIndirectSourceEntity() {
        Entity cause = source instanceof Projectile projectile ? projectile.getOwner() : source;
        return cause instanceof LivingEntity living ? living : null;
    }

    /** The breakable blocks in the sphere and the entities within twice the radius go through ExplosionEvent.Detonate; those left are hurt and (with breakBlocks) removed. */
    public void explode(boolean breakBlocks) {
        // Minecraft casts rays that block resistance weakens; here each non-air block centered
        // within the radius and under the resistance cutoff counts.
        List<BlockPos> blocks = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos middle = BlockPos.containing(center.x, center.y, center.z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = middle.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir() && state.getBlock().getExplosionResistance() < 1200.0F
                            && Vec3.atCenterOf(pos).distanceTo(center) <= radius) {
                        blocks.add(pos);
                    }
                }
            }
        }
        double reach = radius * 2.0D;
        List<Entity> entities = new ArrayList<>(level.getEntities(source, new AABB(center.x - reach, center.y - reach, center.z - reach,
                center.x + reach, center.y + reach, center.z + reach), e -> e.position().distanceTo(center) <= reach));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities, blocks));
        for (Entity entity : entities) {
            Vec3 away = entity.position().subtract(center);
            double impact = 1.0D - away.length() / reach;
            // Unlike Minecraft, damage and push here ignore how much of the entity the blast can
            // see.
            entity.hurt(level.damageSources().explosion(this), (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D));
            if (away.lengthSqr() > 0) {
                entity.setDeltaMovement(entity.getDeltaMovement().add(away.normalize().scale(impact)));
            }
        }
        if (breakBlocks) {
            for (BlockPos pos : blocks) {
                // Minecraft can drop broken blocks as items; here they just vanish.
                level.removeBlock(pos, false);
            }
        }
    }
}
