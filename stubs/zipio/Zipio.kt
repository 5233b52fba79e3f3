// Stand-in for okio's zip reading (EocdRecord, ZipEntry, ZipFiles and the "/" root of ResourceFileSystem; renamed okio internals), which cannot be had here: okio is not on the class path.
package zipio

import fileio.FsPath
import ioutil.Buffers
import java.io.IOException

class CentralDirectoryEnd(val entryCount: Long, val centralDirectoryOffset: Long, val commentByteCount: Int)

object ClasspathRoots {
    val root: FsPath = FsPath.of("/")
}

class ZipEntryRecord(
    val path: FsPath,
    val isDirectory: Boolean,
    val comment: String = "",
    val crc: Long = -1L,
    val compressedSize: Long = -1L,
    val size: Long = -1L,
    val compressionMethod: Int = -1,
    val localHeaderOffset: Long = -1L,
) {
    val children = ArrayList<FsPath>()
}

object ZipRecords {
    private const val CENTRAL_FILE_HEADER = 0x02014b50
    private const val MAX_32 = 0xffffffffL

    fun hex(value: Int): String = "0x" + Integer.toHexString(value)

    fun readEntry(source: Buffers.BufferedSource): ZipEntryRecord {
        val signature = source.readIntLittleEndian()
        if (signature != CENTRAL_FILE_HEADER) {
            throw IOException("bad zip: expected " + hex(CENTRAL_FILE_HEADER) + " but was " + hex(signature))
        }
        source.skip(4L)
        val flags = source.readShortLittleEndian().toInt() and 0xffff
        if (flags and 1 != 0) throw IOException("unsupported zip: general purpose bit flag=" + hex(flags))
        val compressionMethod = source.readShortLittleEndian().toInt() and 0xffff
        source.skip(4L)
        val crc = source.readIntLittleEndian().toLong() and MAX_32
        var compressedSize = source.readIntLittleEndian().toLong() and MAX_32
        var size = source.readIntLittleEndian().toLong() and MAX_32
        val nameSize = source.readShortLittleEndian().toInt() and 0xffff
        var extraSize = source.readShortLittleEndian().toInt() and 0xffff
        val commentSize = source.readShortLittleEndian().toInt() and 0xffff
        source.skip(8L)
        var offset = source.readIntLittleEndian().toLong() and MAX_32
        val name = source.readString(nameSize)
        if (name.contains('\u0000')) throw IOException("bad zip: filename contains 0x00")
        while (extraSize >= 4) {
            val headerId = source.readShortLittleEndian().toInt() and 0xffff
            val dataSize = source.readShortLittleEndian().toInt() and 0xffff
            extraSize -= 4 + dataSize
            if (extraSize < 0) throw IOException("bad zip: extra field overruns its size")
            var left = dataSize.toLong()
            if (headerId == 1) {
                if (size == MAX_32 && left >= 8) { size = source.readLongLittleEndian(); left -= 8 }
                if (compressedSize == MAX_32 && left >= 8) { compressedSize = source.readLongLittleEndian(); left -= 8 }
                if (offset == MAX_32 && left >= 8) { offset = source.readLongLittleEndian(); left -= 8 }
            }
            source.skip(left)
        }
        if (extraSize > 0) source.skip(extraSize.toLong())
        val comment = source.readString(commentSize)
        return ZipEntryRecord(
            FsPath.of("/$name"), name.endsWith("/"), comment, crc, compressedSize, size, compressionMethod, offset
        )
    }

    fun buildIndex(entries: List<ZipEntryRecord>): Map<FsPath, ZipEntryRecord> {
        val root = ClasspathRoots.root
        val index = LinkedHashMap<FsPath, ZipEntryRecord>()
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
