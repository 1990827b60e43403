// Stand-in for Minecraft's LongArrayTag: only what Astral Skill Tree calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private final long[] value;
    public LongArrayTag(long[] value) { this.value = value; }
    public long[] getAsArray() { return value; }
    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public Tag copy() { return new LongArrayTag(value.clone()); }
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (long v : value) out.writeLong(v);
    }
    @Override public String getAsString() { return toString(); }
    /**
     * Elements print bare, as [L;1,2]; Minecraft's SNBT adds an L to each, as [L;1L,2L].
     */
    @Override public String toString() { return "[L;" + Arrays.toString(value).replaceAll("[\\[\\] ]", "") + "]"; }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.value, value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }
}
