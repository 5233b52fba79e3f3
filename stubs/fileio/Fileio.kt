// Stand-in for okio's Path, FileSystem.SYSTEM / FileHandle and ZipFileSystem (renamed okio internals), which cannot be had here: okio is not on the class path.
package fileio

import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import zipio.ZipEntryRecord

class FsPath private constructor(private val text: String) : Comparable<FsPath> {
    val name: String get() = text.substring(text.lastIndexOf('/') + 1)

    val parent: FsPath?
        get() {
            if (text == "/" || !text.contains('/')) return null
            val cut = text.lastIndexOf('/')
            return FsPath(if (cut == 0) "/" else text.substring(0, cut))
        }

    operator fun div(child: String): FsPath = of(if (text.endsWith("/")) text + child else "$text/$child")

    fun toFile(): File = File(text)

    override fun compareTo(other: FsPath) = text.compareTo(other.text)
    override fun equals(other: Any?) = other is FsPath && other.text == text
    override fun hashCode() = text.hashCode()
    override fun toString() = text

    companion object {
        fun of(text: String): FsPath {
            val absolute = text.startsWith("/")
            val parts = ArrayList<String>()
            for (part in text.split('/')) {
                when (part) {
                    "", "." -> {}
                    ".." -> if (parts.isNotEmpty() && parts.last() != "..") parts.removeAt(parts.size - 1) else if (!absolute) parts.add(part)
                    else -> parts.add(part)
                }
            }
            val joined = parts.joinToString("/")
            return FsPath(if (absolute) "/$joined" else joined.ifEmpty { "." })
        }
    }
}

class FileSystems {
    fun openReadOnly(file: FsPath): Handle = Handle(RandomAccessFile(file.toFile(), "r"))

    class Handle(private val file: RandomAccessFile) : Closeable {
        fun size(): Long = file.length()

        fun sourceAt(offset: Long): InputStream = object : InputStream() {
            private var position = offset

            override fun read(): Int {
                val one = ByteArray(1)
                return if (read(one, 0, 1) == -1) -1 else one[0].toInt() and 0xff
            }

            override fun read(b: ByteArray, off: Int, len: Int): Int {
                if (len == 0) return 0
                val n = file.channel.read(ByteBuffer.wrap(b, off, len), position)
                if (n > 0) position += n
                return if (n <= 0) -1 else n
            }
        }

        override fun close() = file.close()
    }

    companion object {
        val system = FileSystems()
    }
}

class ZipArchiveFileSystem(
    val zipPath: FsPath,
    val fileSystem: FileSystems,
    val entries: Map<FsPath, ZipEntryRecord>,
)
