/*
 * Holds one province of a nation and converts it to and from an NBT compound. A province is a
 * square area of chunks around a center block in one dimension, plus its governor, garrison
 * assignment and occupation state. The setters clamp or normalise their input: a negative radius
 * or time becomes zero, a null posture becomes GUARD, and a null occupier becomes empty. load goes
 * through those same setters, so saved values get the same cleanup. contains and
 * distanceSquaredChunks both work on chunk coordinates, which they get by shifting block
 * coordinates right by four.
 */
package org.dorvovan.kingdoms.nation;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

public class NationProvince {
    public enum GarrisonPosture {
        GUARD,
        PATROL;

        /**
         * Falls back to GUARD when the name matches no constant, for example the empty string read
         * from a tag that lacks the key.
         */
        public static GarrisonPosture parse(String value) {
            try {
                return valueOf(value);
            } catch (IllegalArgumentException exception) {
                return GUARD;
            }
        }
    }

    private final String id;
    private String name;
    private final String dimension;
    private int centerX;
    private int centerY;
    private int centerZ;
    private int radiusChunks;
    private boolean capital;
    private boolean commandCenterActive;
    private @Nullable UUID governorUUID;
    /**
     * Bit n-1 marks squad n as assigned, for squads 1 to 3; squads 1 and 3 together give binary
     * 101, which is 5.
     */
    private int garrisonSquadMask;
    private GarrisonPosture garrisonPosture = GarrisonPosture.GUARD;
    private boolean garrisonDeployed;
    private long lastGarrisonOrderAt;
    /**
     * An empty string means the province is not occupied; isOccupied tests exactly that.
     */
    private String occupyingNationId = "";
    private long occupiedAt;

    public NationProvince(
        String id,
        String name,
        String dimension,
        int centerX,
        int centerY,
        int centerZ,
        int radiusChunks,
        boolean capital,
        boolean commandCenterActive
    ) {
        this.id = id;
        this.name = name;
        this.dimension = dimension;
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
        this.radiusChunks = Math.max(0, radiusChunks);
        this.capital = capital;
        this.commandCenterActive = commandCenterActive;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDimension() { return dimension; }
    public int getCenterX() { return centerX; }
    public int getCenterY() { return centerY; }
    public int getCenterZ() { return centerZ; }
    public int getRadiusChunks() { return radiusChunks; }
    public boolean isCapital() { return capital; }
    public boolean isCommandCenterActive() { return commandCenterActive; }
    public @Nullable UUID getGovernorUUID() { return governorUUID; }
    public int getGarrisonSquadMask() { return garrisonSquadMask; }
    public GarrisonPosture getGarrisonPosture() { return garrisonPosture; }
    public boolean isGarrisonDeployed() { return garrisonDeployed; }
    public long getLastGarrisonOrderAt() { return lastGarrisonOrderAt; }
    public String getOccupyingNationId() { return occupyingNationId; }
    public long getOccupiedAt() { return occupiedAt; }
    public boolean isOccupied() { return !occupyingNationId.isEmpty(); }

    public boolean hasGarrisonSquad(int squad) {
        // Squads outside 1..3 return false before any shift; squad 2 tests bit 1, which has the
        // value 2.
        return squad >= 1 && squad <= 3 && (garrisonSquadMask & (1 << (squad - 1))) != 0;
    }

    public void setName(String name) { this.name = name; }
    public void setGovernorUUID(@Nullable UUID governorUUID) { this.governorUUID = governorUUID; }
    public void setCommandCenterActive(boolean active) { this.commandCenterActive = active; }

    public void setGarrisonSquad(int squad, boolean assigned) {
        // Out-of-range squads are ignored, so this method only ever sets or clears the low three
        // bits.
        if (squad < 1 || squad > 3) return;
        int flag = 1 << (squad - 1);
        garrisonSquadMask = assigned ? (garrisonSquadMask | flag) : (garrisonSquadMask & ~flag);
    }

    public void setGarrisonPosture(GarrisonPosture posture) {
        garrisonPosture = posture == null ? GarrisonPosture.GUARD : posture;
    }

    public void setGarrisonDeployment(boolean deployed, long orderedAt) {
        garrisonDeployed = deployed;
        lastGarrisonOrderAt = Math.max(0L, orderedAt);
    }

    public void setOccupation(String occupyingNationId, long occupiedAt) {
        this.occupyingNationId = occupyingNationId == null ? "" : occupyingNationId;
        // occupiedAt is forced to 0 whenever there is no occupier, so both fields agree after
        // clearing.
        this.occupiedAt = this.occupyingNationId.isEmpty() ? 0L : Math.max(0L, occupiedAt);
    }

    public void clearOccupation() {
        setOccupation("", 0L);
    }

    /**
     * Moves the center and radius. Because it ORs with the current value, the capital flag can be
     * turned on here but never off, and the command center is marked active on every call.
     */
    public void updateAnchor(int x, int y, int z, int radiusChunks, boolean capital) {
        this.centerX = x;
        this.centerY = y;
        this.centerZ = z;
        this.radiusChunks = Math.max(0, radiusChunks);
        this.capital = this.capital || capital;
        this.commandCenterActive = true;
    }

    public boolean contains(String dimension, int blockX, int blockZ) {
        if (!this.dimension.equals(dimension)) return false;
        // An arithmetic shift floors for negative values: block -1 gives chunk -1, and block 15
        // gives chunk 0.
        int chunkX = blockX >> 4;
        int chunkZ = blockZ >> 4;
        // This is a square test on both axes: radius 2 around center chunk 0 covers chunks -2 to 2
        // on X and on Z.
        return Math.abs(chunkX - (centerX >> 4)) <= radiusChunks
            && Math.abs(chunkZ - (centerZ >> 4)) <= radiusChunks;
    }

    /**
     * Unlike contains, this ignores dimension and radius. The squares are taken in long; for
     * example, block (32, 0) against center (0, 0) gives dx 2, dz 0, and a result of 4.
     */
    public long distanceSquaredChunks(int blockX, int blockZ) {
        long dx = (blockX >> 4) - (centerX >> 4);
        long dz = (blockZ >> 4) - (centerZ >> 4);
        return dx * dx + dz * dz;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Id", id);
        tag.putString("Name", name);
        tag.putString("Dimension", dimension);
        tag.putInt("CenterX", centerX);
        tag.putInt("CenterY", centerY);
        tag.putInt("CenterZ", centerZ);
        tag.putInt("RadiusChunks", radiusChunks);
        tag.putBoolean("Capital", capital);
        tag.putBoolean("CommandCenterActive", commandCenterActive);
        // Written only when set; load checks hasUUID, so a missing key leaves the governor null.
        if (governorUUID != null) tag.putUUID("Governor", governorUUID);
        tag.putInt("GarrisonSquadMask", garrisonSquadMask);
        tag.putString("GarrisonPosture", garrisonPosture.name());
        tag.putBoolean("GarrisonDeployed", garrisonDeployed);
        tag.putLong("LastGarrisonOrderAt", lastGarrisonOrderAt);
        tag.putString("OccupyingNation", occupyingNationId);
        tag.putLong("OccupiedAt", occupiedAt);
        return tag;
    }

    public static NationProvince load(CompoundTag tag) {
        NationProvince province = new NationProvince(
            tag.getString("Id"),
            tag.getString("Name"),
            tag.getString("Dimension"),
            tag.getInt("CenterX"),
            tag.getInt("CenterY"),
            tag.getInt("CenterZ"),
            tag.getInt("RadiusChunks"),
            tag.getBoolean("Capital"),
            tag.getBoolean("CommandCenterActive")
        );
        if (tag.hasUUID("Governor")) province.setGovernorUUID(tag.getUUID("Governor"));
        // Masking with 7 keeps only the bits for squads 1 to 3, and each squad is then applied
        // through setGarrisonSquad.
        int squadMask = tag.getInt("GarrisonSquadMask") & 7;
        for (int squad = 1; squad <= 3; squad++) {
            province.setGarrisonSquad(squad, (squadMask & (1 << (squad - 1))) != 0);
        }
        // Missing keys read as empty strings, zero or false here, which parse and setOccupation
        // turn into GUARD and unoccupied.
        province.setGarrisonPosture(GarrisonPosture.parse(tag.getString("GarrisonPosture")));
        province.setGarrisonDeployment(tag.getBoolean("GarrisonDeployed"), tag.getLong("LastGarrisonOrderAt"));
        province.setOccupation(tag.getString("OccupyingNation"), tag.getLong("OccupiedAt"));
        return province;
    }
}
