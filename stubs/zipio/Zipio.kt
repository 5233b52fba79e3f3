// Stand-in for okio's zip reading (EocdRecord, ZipEntry, ZipFiles and the "/" root of ResourceFileSystem; renamed): okio keeps them internal.
package zipio

import java.io.IOException
import okio.BufferedSource
import okio.Path
import okio.Path.Companion.toPath

class CentralDirectoryEnd(val entryCount: Long, val centralDirectoryOffset: Long, val commentByteCount: Int)

object ClasspathRoots {
    val root: Path = "/".toPath()
}

class ZipEntryRecord(
    val path: Path,
    val isDirectory: Boolean,
    val comment: String = "",
    val crc: Long = -1L,
    val compressedSize: Long = -1L,
    val size: Long = -1L,
    val compressionMethod: Int = -1,
    val localHeaderOffset: Long = -1L,
) {
    val children = ArrayList<Path>()
}

object ZipRecords {
    private const val CENTRAL_FILE_HEADER = 0x02014b50
    private const val MAX_32 = 0xffffffffL

    fun hex(value: Int): String = "0x" + Integer.toHexString(value)

    fun readEntry(source: BufferedSource): ZipEntryRecord {
        val signature = source.readIntLe()
        if (signature != CENTRAL_FILE_HEADER) {
            throw IOException("bad zip: expected " + hex(CENTRAL_FILE_HEADER) + " but was " + hex(signature))
        }
        source.skip(4L)
        val flags = source.readShortLe().toInt() and 0xffff
        if (flags and 1 != 0) throw IOException("unsupported zip: general purpose bit flag=" + hex(flags))
        val compressionMethod = source.readShortLe().toInt() and 0xffff
        // Passes over the DOS time and date, so no modification time is kept. okio reads them,
        // together with the extended timestamp field, into its entry.
        source.skip(4L)
        val crc = source.readIntLe().toLong() and MAX_32
        var compressedSize = source.readIntLe().toLong() and MAX_32
        var size = source.readIntLe().toLong() and MAX_32
        val nameSize = source.readShortLe().toInt() and 0xffff
        var extraSize = source.readShortLe().toInt() and 0xffff
        val commentSize = source.readShortLe().toInt() and 0xffff
        source.skip(8L)
        var offset = source.readIntLe().toLong() and MAX_32
        val name = source.readUtf8(nameSize.toLong())
        if (name.contains('\u0000')) throw IOException("bad zip: filename contains 0x00")
        // Takes the 64-bit size, compressed size and offset from the zip64 field only while enough
        // bytes remain. okio instead throws when that field repeats, is too short, or is missing
        // while a value equals MAX_32, and also throws when fewer than four extra bytes are left
        // over.
        while (extraSize >= 4) {
            val headerId = source.readShortLe().toInt() and 0xffff
            val dataSize = source.readShortLe().toInt() and 0xffff
            extraSize -= 4 + dataSize
            if (extraSize < 0) throw IOException("bad zip: extra field overruns its size")
            var left = dataSize.toLong()
            if (headerId == 1) {
                if (size == MAX_32 && left >= 8) { size = source.readLongLe(); left -= 8 }
                if (compressedSize == MAX_32 && left >= 8) { compressedSize = source.readLongLe(); left -= 8 }
                if (offset == MAX_32 && left >= 8) { offset = source.readLongLe(); left -= 8 }
            }
            source.skip(left)
        }
        if (extraSize > 0) source.skip(extraSize.toLong())
        val comment = source.readUtf8(commentSize.toLong())
        return ZipEntryRecord(
            "/$name".toPath(normalize = true), name.endsWith("/"), comment, crc, compressedSize, size, compressionMethod, offset
        )
    }

    fun buildIndex(entries: List<ZipEntryRecord>): Map<Path, ZipEntryRecord> {
        val root = ClasspathRoots.root
        val index = LinkedHashMap<Path, ZipEntryRecord>()
        index[root] = ZipEntryRecord(root, isDirectory = true)
        for (entry in entries.sortedBy { it.path }) {
            if (index.put(entry.path, entry) != null) continue
            var child = entry
            while (true) {
                val parentPath = child.path.parent ?: break
                val existing = index[parentPath]
                if (existing != null) {
                    existing.children.add(child.path)
                    break
                }
                val parent = ZipEntryRecord(parentPath, isDirectory = true)
                index[parentPath] = parent
                parent.children.add(child.path)
                child = parent
            }
        }
        return index
    }
}
