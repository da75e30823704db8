/*
 * Drives one nation's capture of the chunk that holds this post. The post is bound once to the
 * placing player's nation, and each second the server tick checks the chunk's claimed owner and
 * war status, counts nearby forces and draws power. From these it moves captureSeconds up or down
 * and sets an OccupationState. When progress reaches the configured length and NationManager
 * agrees to transfer the claim, the post becomes OCCUPIED, nation data is synced to everyone, and
 * players of both nations are told. Every change of state goes through setDefender or updateState,
 * which skip writes that change nothing and send a block update to clients.
 */
package org.dorvovan.kingdoms.block.entity;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;
import org.dorvovan.kingdoms.entity.TurretEntity;
import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.NationSync;
import org.dorvovan.kingdoms.nation.SupplyNetworkService;

public class ForwardCommandPostBlockEntity extends BlockEntity {
    /**
     * An empty attacker means the post is unbound, and bindToPlayer fills this field once.
     */
    private String attackingNation = "";
    private String attackingNationName = "";
    private String defendingNation = "";
    private String defendingNationName = "";
    private OccupationState occupationState = OccupationState.IDLE;
    /**
     * The tick keeps this between 0 and Config.forwardPostCaptureSeconds, adding or removing one
     * for each run of the tick.
     */
    private int captureSeconds;
    /**
     * Makes sure the start of an assault is announced only once per engagement, and it is reset
     * when the defender changes or when capture restarts after an occupation.
     */
    private boolean assaultAnnounced;

    public ForwardCommandPostBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FORWARD_COMMAND_POST.get(), pos, state);
    }

    public String getAttackingNation() {
        return attackingNation;
    }

    public String getAttackingNationName() {
        return attackingNationName;
    }

    public String getDefendingNationName() {
        return defendingNationName;
    }

    public String getDefendingNation() {
        return defendingNation;
    }

    public OccupationState getOccupationState() {
        return occupationState;
    }

    public int getCaptureSeconds() {
        return captureSeconds;
    }

    public int getCapturePercent() {
        // Converts progress to a percentage: 45 of 120 seconds gives 4500 / 120 = 37. Math.max(1,
        // ...) avoids division by zero when the config is 0, and the result is capped at 100.
        return Math.min(100, captureSeconds * 100 / Math.max(1, Config.forwardPostCaptureSeconds));
    }

    public void bindToPlayer(ServerPlayer player) {
        // Once the post is bound, later calls are ignored, and a player with no nation leaves it
        // unbound.
        if (!attackingNation.isEmpty()) {
            return;
        }
        NationManager.getNationForPlayer(player.getUUID()).ifPresent(nation -> {
            attackingNation = nation.getId();
            attackingNationName = nation.getName();
            markForSync();
        });
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ForwardCommandPostBlockEntity post) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // The tick runs once every 20 game ticks, so each run counts as one capture second.
        if (level.getGameTime() % 20 != 0) {
            return;
        }

        if (post.attackingNation.isEmpty()) {
            // An unbound post loses one second of progress per run until it reaches 0.
            post.updateState(OccupationState.IDLE, Math.max(0, post.captureSeconds - 1));
            return;
        }

        String dimension = level.dimension().location().toString();
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        // An unclaimed chunk yields an empty owner string.
        String claimedOwner = NationManager.getNationOwnerOfChunk(dimension, chunkX, chunkZ).orElse("");

        // If the attacker already owns the chunk, the post stays OCCUPIED and its progress is held
        // at full.
        if (claimedOwner.equals(post.attackingNation)) {
            post.updateState(OccupationState.OCCUPIED, Config.forwardPostCaptureSeconds);
            return;
        }
        if (claimedOwner.isEmpty()) {
            post.setDefender("", "");
            post.updateState(OccupationState.IDLE, Math.max(0, post.captureSeconds - 1));
            return;
        }

        Nation attacker = NationManager.getNation(post.attackingNation).orElse(null);
        Nation defender = NationManager.getNation(claimedOwner).orElse(null);
        // If either nation is missing or the two are not at war, progress decays, and the
        // defender's name falls back to its id when that nation can't be found.
        if (attacker == null || defender == null || attacker.getDiplomacy(defender.getId()) != Nation.DiplomacyStatus.AT_WAR) {
            post.setDefender(claimedOwner, defender == null ? claimedOwner : defender.getName());
            post.updateState(OccupationState.IDLE, Math.max(0, post.captureSeconds - 1));
            return;
        }
        // Capture starts over when a different nation now holds the chunk, or when the post had
        // been OCCUPIED and the chunk has since gone to another nation.
        if (!Objects.equals(post.defendingNation, defender.getId()) || post.occupationState == OccupationState.OCCUPIED) {
            post.setDefender(defender.getId(), defender.getName());
            post.captureSeconds = 0;
            post.assaultAnnounced = false;
        }

        ForceBalance balance = post.countForces(serverLevel, pos, attacker.getId(), defender.getId());
        // Attackers must strictly outnumber defenders. A 2-to-2 standoff becomes CONTESTED, an
        // empty area becomes IDLE, and in both cases progress decays.
        if (balance.attackers <= balance.defenders) {
            OccupationState stalledState = balance.attackers <= 0 && balance.defenders <= 0 ? OccupationState.IDLE : OccupationState.CONTESTED;
            post.updateState(stalledState, Math.max(0, post.captureSeconds - 1));
            return;
        }

        // Power is requested only once the attackers are ahead, and anything less than the full
        // draw counts as unsupplied.
        int allocated = SupplyNetworkService.requestNationPower(serverLevel, pos, attacker.getId(), Config.forwardPostPowerDraw);
        if (allocated < Config.forwardPostPowerDraw) {
            post.updateState(OccupationState.UNSUPPLIED, Math.max(0, post.captureSeconds - 1));
            return;
        }

        int nextProgress = Math.min(Config.forwardPostCaptureSeconds, post.captureSeconds + 1);
        post.updateState(OccupationState.CAPTURING, nextProgress);
        if (!post.assaultAnnounced) {
            post.assaultAnnounced = true;
            broadcastToNations(serverLevel, attacker.getId(), defender.getId(), Component.translatable("chat.kingdoms.occupation_started", attacker.getName(), chunkX, chunkZ));
        }
        // The tick runs only on multiples of 20, so this local progress message goes out on every
        // fifth run, once per 100 ticks.
        if (level.getGameTime() % 100 == 0) {
            post.broadcastLocalProgress(serverLevel, pos);
        }

        // Ownership passes only when the transfer returns true. Otherwise progress stays full and
        // the post stays CAPTURING, so the transfer is tried again on the next run.
        if (post.captureSeconds >= Config.forwardPostCaptureSeconds
                && NationManager.transferClaimForOccupation(attacker.getId(), defender.getId(), dimension, chunkX, chunkZ)) {
            // On later runs the claimed owner equals the attacker, so the earlier branch keeps the
            // post OCCUPIED.
            post.occupationState = OccupationState.OCCUPIED;
            post.markForSync();
            NationSync.syncAll(serverLevel.getServer());
            broadcastToNations(serverLevel, attacker.getId(), defender.getId(), Component.translatable("chat.kingdoms.occupation_complete", attacker.getName(), chunkX, chunkZ, defender.getName()));
        }
    }

    private ForceBalance countForces(ServerLevel level, BlockPos pos, String attackerId, String defenderId) {
        int radius = Config.forwardPostPresenceRadius;
        // The search box reaches the presence radius horizontally and 8 blocks vertically in each
        // direction around the post's block.
        AABB area = new AABB(pos).inflate(radius, 8.0, radius);
        int attackers = 0;
        int defenders = 0;

        // Players who belong to neither nation are not counted on either side.
        for (ServerPlayer player : level.getPlayers(candidate -> candidate.isAlive() && area.contains(candidate.position()))) {
            String nationId = NationManager.getNationForPlayer(player.getUUID()).map(Nation::getId).orElse("");
            if (attackerId.equals(nationId)) {
                attackers++;
            } else if (defenderId.equals(nationId)) {
                defenders++;
            }
        }
        // NPCs and turrets count toward the nation of their owning player.
        for (MilitaryNpcEntity mob : level.getEntitiesOfClass(MilitaryNpcEntity.class, area, candidate -> candidate.isAlive())) {
            String nationId = nationOf(mob.getOwner());
            if (attackerId.equals(nationId)) {
                attackers++;
            } else if (defenderId.equals(nationId)) {
                defenders++;
            }
        }
        for (TurretEntity turret : level.getEntitiesOfClass(TurretEntity.class, area, candidate -> candidate.isAlive())) {
            String nationId = nationOf(turret.getOwner());
            if (attackerId.equals(nationId)) {
                attackers++;
            } else if (defenderId.equals(nationId)) {
                defenders++;
            }
        }

        return new ForceBalance(attackers, defenders);
    }

    /**
     * A null or nationless owner maps to an empty id, which never equals the attacker or the
     * defender, because both are non-empty at this point.
     */
    private static String nationOf(UUID owner) {
        return owner == null ? "" : NationManager.getNationForPlayer(owner).map(Nation::getId).orElse("");
    }

    private void broadcastLocalProgress(ServerLevel level, BlockPos pos) {
        // The message reaches players up to 8 blocks beyond the presence radius, and it is shown
        // in the action bar because the overlay flag is true.
        int radius = Config.forwardPostPresenceRadius + 8;
        Component progress = Component.translatable("chat.kingdoms.occupation_progress", getCapturePercent());
        for (ServerPlayer player : level.getPlayers(candidate -> candidate.blockPosition().closerThan(pos, radius))) {
            player.displayClientMessage(progress, true);
        }
    }

    private static void broadcastToNations(ServerLevel level, String firstNationId, String secondNationId, Component message) {
        // Every online player on the server is checked, not just those in this level.
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            String nationId = NationManager.getNationForPlayer(player.getUUID()).map(Nation::getId).orElse("");
            if (firstNationId.equals(nationId) || secondNationId.equals(nationId)) {
                player.displayClientMessage(message, false);
            }
        }
    }

    private void setDefender(String nationId, String nationName) {
        // Setting the same defender again returns early, so no block update is sent.
        if (Objects.equals(defendingNation, nationId) && Objects.equals(defendingNationName, nationName)) {
            return;
        }
        defendingNation = nationId;
        defendingNationName = nationName;
        markForSync();
    }

    private void updateState(OccupationState newState, int newProgress) {
        if (occupationState == newState && captureSeconds == newProgress) {
            return;
        }
        occupationState = newState;
        captureSeconds = newProgress;
        markForSync();
    }

    /**
     * Marks the post dirty for saving, and on the server also sends the block update that carries
     * getUpdateTag to clients.
     */
    private void markForSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("AttackingNation", attackingNation);
        tag.putString("AttackingNationName", attackingNationName);
        tag.putString("DefendingNation", defendingNation);
        tag.putString("DefendingNationName", defendingNationName);
        tag.putString("OccupationState", occupationState.name());
        tag.putInt("CaptureSeconds", captureSeconds);
        tag.putBoolean("AssaultAnnounced", assaultAnnounced);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        attackingNation = tag.getString("AttackingNation");
        attackingNationName = tag.getString("AttackingNationName");
        defendingNation = tag.getString("DefendingNation");
        defendingNationName = tag.getString("DefendingNationName");
        try {
            // A state name that is missing or unknown falls back to IDLE instead of failing the
            // load.
            occupationState = OccupationState.valueOf(tag.getString("OccupationState"));
        } catch (IllegalArgumentException ignored) {
            occupationState = OccupationState.IDLE;
        }
        captureSeconds = tag.getInt("CaptureSeconds");
        assaultAnnounced = tag.getBoolean("AssaultAnnounced");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is built from a fresh tag that holds only this class's saved fields.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * IDLE means no capture is under way, UNSUPPLIED means the power draw fell short, CAPTURING
     * means progress is rising, CONTESTED means defenders match or outnumber the attackers, and
     * OCCUPIED means the attacker owns the chunk.
     */
    public enum OccupationState {
        IDLE,
        UNSUPPLIED,
        CAPTURING,
        CONTESTED,
        OCCUPIED
    }

    /**
     * Holds the two head-counts from countForces, which include players, NPCs and turrets
     * together.
     */
    private record ForceBalance(int attackers, int defenders) {
    }
}
