// Stand-in for Minecraft's NbtIo: only what Astral Skill Tree and the host call.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Reads and writes a root CompoundTag: plain (DataOutput) or gzip-compressed (save files). */
public final class NbtIo {
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        // Root type 0 gives null in this stub; Minecraft's NbtIo throws an IOException, because
        // that root is no compound.
        if (type == Tag.TAG_END) return null;
        in.readUTF();
        Tag tag = Tag.read(type, in, 0);
        if (!(tag instanceof CompoundTag compound)) throw new IOException("Root tag must be a named compound tag");
        return compound;
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        write(tag, data);
        data.close();
    }

    public static CompoundTag readCompressed(InputStream in) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            return read(data);
        }
    }

    /** Writes the file through a temporary file, so a crash never leaves half a save. */
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        // Creates missing parent folders and writes through a .tmp sibling; Minecraft's NbtIo
        // opens the target file directly and creates no folders.
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try (OutputStream out = Files.newOutputStream(temp)) { writeCompressed(tag, out); }
        Files.move(temp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
    public static void writeCompressed(CompoundTag tag, File file) throws IOException { writeCompressed(tag, file.toPath()); }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) { return readCompressed(in); }
    }
    public static CompoundTag readCompressed(File file) throws IOException { return readCompressed(file.toPath()); }

    /** Uncompressed file variants. */
    public static void write(CompoundTag tag, Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) { write(tag, out); }
    }
    public static CompoundTag read(Path file) throws IOException {
        if (!Files.exists(file)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) { return read(in); }
    }

    private NbtIo() {}
}
