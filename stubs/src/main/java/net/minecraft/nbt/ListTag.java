// Stand-in for Minecraft's ListTag: only what Astral Skill Tree calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all have one type. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {}

    public byte getElementType() { return type; }
    @Override public byte getId() { return TAG_LIST; }

    private void accept(Tag tag) {
        if (tag == null || tag.getId() == TAG_END) throw new UnsupportedOperationException("Trying to add tag of type " + (tag == null ? "null" : "0") + " to list");
        if (type == TAG_END) type = tag.getId();
        else if (type != tag.getId()) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }

    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int index, Tag tag) { accept(tag); return list.set(index, tag); }
    @Override public void add(int index, Tag tag) { accept(tag); list.add(index, tag); }
    @Override public Tag remove(int index) { Tag removed = list.remove(index); if (list.isEmpty()) type = TAG_END; return removed; }
    @Override public void clear() { list.clear(); type = TAG_END; }

    /** getCompound(i): the compound at an index, or an empty one. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }
    public CompoundTag getCompound(int index) { return m_128728_(index); }
    public String getString(int index) {
        if (index < 0 || index >= list.size()) return "";
        Tag t = list.get(index);
        return t instanceof StringTag ? t.getAsString() : t.toString();
    }
    public int getInt(int index) { return index >= 0 && index < list.size() && list.get(index) instanceof IntTag t ? t.getAsInt() : 0; }
    public double getDouble(int index) { return index >= 0 && index < list.size() && list.get(index) instanceof DoubleTag t ? t.getAsDouble() : 0D; }
    public float getFloat(int index) { return index >= 0 && index < list.size() && list.get(index) instanceof FloatTag t ? t.getAsFloat() : 0F; }

    @Override public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.copy());
        return copy;
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    static ListTag readPayload(DataInput in, int depth) throws IOException {
        byte type = in.readByte();
        int size = in.readInt();
        if (type == TAG_END && size > 0) throw new IOException("Missing type on ListTag");
        ListTag tag = new ListTag();
        for (int i = 0; i < size; i++) tag.add(Tag.read(type, in, depth + 1));
        return tag;
    }

    @Override public String getAsString() { return toString(); }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) { if (i > 0) b.append(','); b.append(list.get(i)); }
        return b.append(']').toString();
    }
    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
}
