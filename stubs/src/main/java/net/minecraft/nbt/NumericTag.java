// Stand-in for Minecraft's numeric NBT tag, which cannot be downloaded here.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final Number data;

    protected NumericTag(Number data) {
        this.data = data;
    }

    public Number getAsNumber() {
        return data;
    }

    public byte getAsByte() {
        return data.byteValue();
    }

    /**
     * Number.intValue truncates toward zero, so a float or double -1.5 gives -1 here, where
     * Minecraft floors it to -2.
     */
    public int getAsInt() {
        return data.intValue();
    }

    public long getAsLong() {
        return data.longValue();
    }

    public float getAsFloat() {
        return data.floatValue();
    }

    public double getAsDouble() {
        return data.doubleValue();
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return data + switch (getId()) {
            case TAG_BYTE -> "b";
            case TAG_SHORT -> "s";
            case TAG_LONG -> "L";
            case TAG_FLOAT -> "f";
            case TAG_DOUBLE -> "d";
            default -> "";
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag t && t.getId() == getId() && t.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }
}
