// Stand-in for Minecraft's ByteArrayTag: only what Astral Skill Tree calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private final byte[] value;
    public ByteArrayTag(byte[] value) { this.value = value; }
    public byte[] getAsArray() { return value; }
    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public Tag copy() { return new ByteArrayTag(value.clone()); }
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (byte v : value) out.writeByte(v);
    }
    @Override public String getAsString() { return toString(); }
    /**
     * Elements print bare, as [B;1,2]; Minecraft's SNBT adds a B to each, as [B;1B,2B].
     */
    @Override public String toString() { return "[B;" + Arrays.toString(value).replaceAll("[\\[\\] ]", "") + "]"; }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.value, value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }
}
