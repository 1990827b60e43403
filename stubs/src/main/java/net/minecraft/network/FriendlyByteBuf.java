// Stand-in for Minecraft's FriendlyByteBuf: only what Astral Skill Tree calls, over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet bytes: VarInts (7 bits a byte, high bit = more), UTF-8 strings prefixed by their byte length with the
 * game's length limits, resource locations as strings, NBT as a root compound (0 for none), and the plain reads
 * and writes of the netty buffer beneath.
 */
public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private static final int MAX_NBT_BYTES = 2097152;
    /**
     * The buffer is wrapped here, unlike Minecraft's FriendlyByteBuf, which extends ByteBuf
     * itself, so only the methods in this class exist and a netty ByteBuf method must go through
     * unwrap().
     */
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }
    public FriendlyByteBuf() { this(Unpooled.buffer()); }

    public ByteBuf unwrap() { return source; }

    // ---- VarInt / VarLong
    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    // ---- strings
    /** writeUtf(text, maxLength) */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int maxBytes = maxLength * 3;
        if (bytes.length > maxBytes) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }
    public FriendlyByteBuf writeUtf(String text, int maxLength) { return m_130072_(text, maxLength); }
    public FriendlyByteBuf writeUtf(String text) { return m_130072_(text, MAX_STRING_LENGTH); }

    /** readUtf(maxLength) */
    public String m_130136_(int maxLength) {
        int maxBytes = maxLength * 3;
        int length = m_130242_();
        if (length > maxBytes) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (length > source.readableBytes()) throw new IndexOutOfBoundsException("Not enough bytes for a string of " + length + " bytes");
        String text = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.readerIndex(source.readerIndex() + length);
        if (text.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }
    public String readUtf(int maxLength) { return m_130136_(maxLength); }
    public String readUtf() { return m_130136_(MAX_STRING_LENGTH); }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation id) { return writeUtf(id.toString()); }
    /** readResourceLocation */
    public ResourceLocation m_130281_() { return new ResourceLocation(readUtf(MAX_STRING_LENGTH)); }

    // ---- NBT
    /** writeNbt: the compound, or a single 0 byte for null. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) { source.writeByte(Tag.TAG_END); return this; }
        try (ByteBufOutputStream out = new ByteBufOutputStream(source)) {
            NbtIo.write(tag, out);
        } catch (IOException e) {
            // A write failure throws UncheckedIOException here, where Minecraft throws netty's
            // EncoderException.
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** readNbt: null when a 0 byte was written. */
    public CompoundTag m_130260_() {
        int start = source.readerIndex();
        if (source.readByte() == Tag.TAG_END) return null;
        source.readerIndex(start);
        try (ByteBufInputStream in = new ByteBufInputStream(source)) {
            CompoundTag tag = NbtIo.read(in);
            // The 2097152 limit is checked here on the bytes consumed, and only after the whole
            // tag is read. Minecraft's NbtAccounter counts estimated allocation while reading and
            // stops partway through.
            if (source.readerIndex() - start > MAX_NBT_BYTES) throw new IllegalStateException("Tried to read NBT tag that was too big; tried to allocate: " + (source.readerIndex() - start) + " bytes where max allowed: " + MAX_NBT_BYTES);
            return tag;
        } catch (IOException e) {
            // A read failure throws IllegalStateException here, where Minecraft throws netty's
            // EncoderException.
            throw new IllegalStateException(e);
        }
    }

    // ---- plain netty reads and writes
    public FriendlyByteBuf writeBoolean(boolean value) { source.writeBoolean(value); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeByte(int value) { source.writeByte(value); return this; }
    public byte readByte() { return source.readByte(); }
    public short readUnsignedByte() { return source.readUnsignedByte(); }
    public FriendlyByteBuf writeShort(int value) { source.writeShort(value); return this; }
    public short readShort() { return source.readShort(); }
    public FriendlyByteBuf writeInt(int value) { source.writeInt(value); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long value) { source.writeLong(value); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeFloat(float value) { source.writeFloat(value); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeDouble(double value) { source.writeDouble(value); return this; }
    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf writeBytes(byte[] bytes) { source.writeBytes(bytes); return this; }
    public FriendlyByteBuf readBytes(byte[] into) { source.readBytes(into); return this; }
    public int readableBytes() { return source.readableBytes(); }
    public boolean isReadable() { return source.isReadable(); }
    public int readerIndex() { return source.readerIndex(); }
    public int writerIndex() { return source.writerIndex(); }
    public boolean release() { return source.release(); }
}
