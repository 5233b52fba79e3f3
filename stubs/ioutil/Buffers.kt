// Stand-in for okio's Okio.buffer / BufferedSource (renamed okio internals), which cannot be had here: okio is not on the class path.
package ioutil

import java.io.BufferedInputStream
import java.io.Closeable
import java.io.EOFException
import java.io.InputStream

object Buffers {
    fun buffer(source: InputStream): BufferedSource = BufferedSource(BufferedInputStream(source))

    class BufferedSource(private val input: InputStream) : Closeable {
        private fun readFully(count: Int): ByteArray {
            val bytes = ByteArray(count)
            var done = 0
            while (done < count) {
                val n = input.read(bytes, done, count - done)
                if (n == -1) throw EOFException()
                done += n
            }
            return bytes
        }

        private fun readLittleEndian(count: Int): Long {
            val bytes = readFully(count)
            var value = 0L
            for (i in count - 1 downTo 0) value = (value shl 8) or (bytes[i].toLong() and 0xff)
            return value
        }

        fun readShortLittleEndian(): Short = readLittleEndian(2).toShort()
        fun readIntLittleEndian(): Int = readLittleEndian(4).toInt()
        fun readLongLittleEndian(): Long = readLittleEndian(8)
        fun readString(byteCount: Int): String = String(readFully(byteCount), Charsets.UTF_8)

        fun skip(byteCount: Long) {
            var left = byteCount
            while (left > 0) {
                val n = input.skip(left)
                if (n <= 0) {
                    if (input.read() == -1) throw EOFException()
                    left--
                } else {
                    left -= n
                }
            }
        }

        override fun close() = input.close()
    }
}
