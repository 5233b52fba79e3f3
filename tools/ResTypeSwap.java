/*
 * Rewrites a resource apk in place. main copies each zip entry into a sibling .tmp file, and first
 * edits the entry's bytes through a little-endian ByteBuffer that wraps them, so every put lands
 * in the data that is later written out. The table entry passes through table, pack and entries,
 * and binary xml entries pass through xml; both reach value and swap for single ids. The static a
 * and b are the two type ids: main sets them before anything else runs, and swap and swapType read
 * them. Once the apk is replaced, rJava applies the same swap to hex literals in R.java files.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Swaps two type ids of the app package (0x7f) in a resource apk made by aapt 1 and in the R.java
 * files beside it. aapt 1 insists that attr is type 1, while the app's code pins anim to 0x7f01xxxx:
 * public.xml puts anim at type 2 and this moves it to type 1 (and attr to type 2).
 * Usage: java ResTypeSwap.java <apk> <type a> <type b> <R.java root>
 */
public class ResTypeSwap {
    /**
     * Type ids parsed in decimal from the second and third arguments, for example 1 and 2. They
     * stay zero until main sets them.
     */
    static int a;
    static int b;

    public static void main(String[] args) throws IOException {
        Path apk = Path.of(args[0]);
        a = Integer.parseInt(args[1]);
        b = Integer.parseInt(args[2]);
        // The new zip is built beside the apk and replaces it only after every entry is written.
        // An exception before the move leaves the apk as it was, since the ZipFile only reads it.
        Path out = Path.of(args[0] + ".tmp");
        try (ZipFile zip = new ZipFile(apk.toFile());
             ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(out))) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry in = e.nextElement();
                byte[] data;
                try (InputStream is = zip.getInputStream(in)) {
                    data = is.readAllBytes();
                }
                ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                // Only .xml entries longer than 8 bytes whose first 16-bit value matches the one
                // checked here are parsed by xml. Every other entry is copied byte for byte.
                if (in.getName().equals("resources.arsc")) {
                    table(buf);
                } else if (in.getName().endsWith(".xml") && data.length > 8 && buf.getShort(0) == 0x0003) {
                    xml(buf);
                }
                // The new entry takes only the name and method of the old one. For STORED entries,
                // ZipOutputStream needs the size, compressed size and CRC before putNextEntry, or
                // it throws a ZipException, so they are computed from the edited bytes. Deflated
                // entries are compressed again on write.
                ZipEntry entry = new ZipEntry(in.getName());
                entry.setMethod(in.getMethod());
                if (in.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    entry.setSize(data.length);
                    entry.setCompressedSize(data.length);
                    entry.setCrc(crc.getValue());
                }
                zos.putNextEntry(entry);
                zos.write(data);
                zos.closeEntry();
            }
        }
        Files.move(out, apk, StandardCopyOption.REPLACE_EXISTING);
        // R.java files are rewritten only when a fourth argument is given, and only after the apk
        // has been replaced.
        if (args.length > 3) {
            rJava(Path.of(args[3]));
        }
    }

    /** The id with types a and b swapped, for ids of the app package. */
    static int swap(int id) {
        // Only the type byte changes. With a = 1 and b = 2, 0x7f020005 has type 2 and becomes
        // 0x7f010005, while an id whose top byte is not 0x7f, such as 0x01010000, comes back
        // unchanged. Applying swap twice gives back the original id, so running the tool twice
        // with the same types undoes it.
        if ((id >>> 24) != 0x7f) {
            return id;
        }
        int type = (id >> 16) & 0xff;
        int to = type == a ? b : type == b ? a : type;
        // The mask clears the type byte, and to << 16 puts the new type in its place; the package
        // and entry bytes stay as they were.
        return (id & 0xff00ffff) | (to << 16);
    }

    static int swapType(int type) {
        // Makes the same choice as swap, but on a bare type byte. It serves the type byte of table
        // chunks and the R.java literals.
        return type == a ? b : type == b ? a : type;
    }

    /** Res_value at pos: references and attribute references (plain and dynamic) hold ids. */
    static void value(ByteBuffer buf, int pos) {
        // The byte at pos + 3 selects the kind of value and the word at pos + 4 holds its data.
        // Only the four kinds listed carry an id, so every other value keeps its data.
        int dataType = buf.get(pos + 3) & 0xff;
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            buf.putInt(pos + 4, swap(buf.getInt(pos + 4)));
        }
    }

    static void table(ByteBuffer buf) {
        // Starts after the table header, whose size is the 16-bit value at offset 2, and steps
        // from chunk to chunk by the 32-bit size at +4. Only chunks of the type tested below go to
        // pack; the rest are passed over whole.
        int pos = buf.getShort(2) & 0xffff;
        while (pos < buf.limit()) {
            int type = buf.getShort(pos) & 0xffff;
            int size = buf.getInt(pos + 4);
            if (type == 0x0200) {
                pack(buf, pos);
            }
            pos += size;
        }
    }

    static void pack(ByteBuffer buf, int start) {
        // header is the package chunk's header size and end is one past its last byte. The id at
        // +8 must be 0x7f, so other packages in the table are left alone.
        int header = buf.getShort(start + 2) & 0xffff;
        int end = start + buf.getInt(start + 4);
        if (buf.getInt(start + 8) != 0x7f) {
            return;
        }
        // Type names are looked up by id - 1: swap the two offsets of the type string pool.
        int pool = start + buf.getInt(start + 268);
        // The offset array follows the pool's own header. With a = 1 and b = 2, the words at
        // offsets and offsets + 4 trade places, so each type id still finds the name that belongs
        // to its new number.
        int offsets = pool + (buf.getShort(pool + 2) & 0xffff);
        int oa = offsets + 4 * (a - 1);
        int ob = offsets + 4 * (b - 1);
        int tmp = buf.getInt(oa);
        buf.putInt(oa, buf.getInt(ob));
        buf.putInt(ob, tmp);
        // Walks the package's child chunks. Both kinds tested here keep their type id in the byte
        // at +8, and only the second kind has entries whose values need their ids swapped.
        for (int pos = start + header; pos < end; pos += buf.getInt(pos + 4)) {
            int type = buf.getShort(pos) & 0xffff;
            if (type == 0x0202) {
                buf.put(pos + 8, (byte) swapType(buf.get(pos + 8) & 0xff));
            } else if (type == 0x0201) {
                buf.put(pos + 8, (byte) swapType(buf.get(pos + 8) & 0xff));
                entries(buf, pos);
            }
        }
    }

    static void entries(ByteBuffer buf, int start) {
        int header = buf.getShort(start + 2) & 0xffff;
        // The table of count 32-bit offsets starts right after this chunk's header, and each
        // offset is counted from entriesStart. An offset of -1 marks an absent entry, which has
        // nothing to swap.
        int count = buf.getInt(start + 12);
        int entriesStart = start + buf.getInt(start + 16);
        for (int i = 0; i < count; i++) {
            int offset = buf.getInt(start + header + 4 * i);
            if (offset == -1) {
                continue;
            }
            int entry = entriesStart + offset;
            int size = buf.getShort(entry) & 0xffff;
            int flags = buf.getShort(entry + 2) & 0xffff;
            // An entry with the low flag bit clear holds one value right after its header of size
            // bytes. With the bit set, the word at +8 is an id, the word at +12 counts the 12-byte
            // items that follow the header, and each item is an id followed by a value, so both
            // parts are swapped.
            if ((flags & 0x0001) == 0) {
                value(buf, entry + size);
                continue;
            }
            buf.putInt(entry + 8, swap(buf.getInt(entry + 8)));
            int maps = buf.getInt(entry + 12);
            for (int m = 0; m < maps; m++) {
                int map = entry + size + 12 * m;
                buf.putInt(map, swap(buf.getInt(map)));
                value(buf, map + 4);
            }
        }
    }

    static void xml(ByteBuffer buf) {
        int pos = buf.getShort(2) & 0xffff;
        while (pos < buf.limit()) {
            int type = buf.getShort(pos) & 0xffff;
            int header = buf.getShort(pos + 2) & 0xffff;
            int size = buf.getInt(pos + 4);
            if (type == 0x0180) {
                // The body of this chunk after its header is nothing but 32-bit ids, so every word
                // up to the chunk's end is swapped.
                for (int p = pos + header; p < pos + size; p += 4) {
                    buf.putInt(p, swap(buf.getInt(p)));
                }
            } else if (type == 0x0102) {
                int ext = pos + header;
                // The attribute layout comes from the chunk itself. The first attribute lies
                // attributeStart bytes past ext, each attribute takes attributeSize bytes, and its
                // value sits 12 bytes in.
                int attributeStart = buf.getShort(ext + 8) & 0xffff;
                int attributeSize = buf.getShort(ext + 10) & 0xffff;
                int attributeCount = buf.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attributeCount; i++) {
                    value(buf, ext + attributeStart + i * attributeSize + 12);
                }
            } else if (type == 0x0104) {
                // This chunk holds a single value 4 bytes past its header.
                value(buf, pos + header + 4);
            }
            pos += size;
        }
    }

    static void rJava(Path root) throws IOException {
        // Matches app-package literals and captures the type byte and the rest. For example,
        // 0x7f020005 with a = 1 and b = 2 is written back as 0x7f010005. The rest keeps the case
        // of its hex digits, while the type byte is always written in lower case.
        Pattern literal = Pattern.compile("0x7f([0-9a-fA-F]{2})([0-9a-fA-F]{4})");
        List<Path> files = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            walk.filter(p -> p.getFileName().toString().equals("R.java")).forEach(files::add);
        }
        for (Path file : files) {
            Matcher m = literal.matcher(Files.readString(file, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                int type = swapType(Integer.parseInt(m.group(1), 16));
                // The replacement holds only hex digits and x, so appendReplacement meets no $ or
                // backslash to treat specially.
                m.appendReplacement(sb, String.format("0x7f%02x%s", type, m.group(2)));
            }
            m.appendTail(sb);
            // Every R.java found is written back, even one without a match, whose text then stays
            // the same.
            Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
        }
    }
}
