/*
 * Spawn egg for the Ruin King that refuses to spawn when Config.ruinKingEnabled is false, and
 * otherwise behaves as the NeoForge deferred spawn egg it extends.
 */
package org.dorvovan.kingdoms.item;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;

import org.dorvovan.kingdoms.Config;

public class RuinKingSpawnEggItem extends DeferredSpawnEggItem {

    public RuinKingSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type,
                                int backgroundColor, int highlightColor,
                                Item.Properties props) {
        super(type, backgroundColor, highlightColor, props);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!Config.ruinKingEnabled) {
            // getPlayer may return null, so the disabled message is sent only when a player is
            // present.
            if (context.getPlayer() != null) {
                context.getPlayer().displayClientMessage(
                    Component.translatable("chat.kingdoms.boss_disabled"), true);
            }
            // FAIL stops the use before the parent can spawn anything; the check runs on both
            // client and server.
            return InteractionResult.FAIL;
        }
        return super.useOn(context);
    }
}
