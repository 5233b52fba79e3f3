/*
 * Each test builds its input for real: a kotlinx.serialization serializer, a timestamp in an odd
 * zone, or jars written by JarOutputStream into a temp directory. SwitchedLambda takes a target
 * and a kind and returns the kind's result when invoked. The zip tests then overwrite chosen bytes
 * of a finished jar to reach the reader's checks, which fail with an IOException.
 */
package app.dispatch2

import O4.OffsetTimestamp
import fileio.ZipArchiveFileSystem
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.URLClassLoader
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import java.util.jar.Manifest
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import okio.Path
import okio.Path.Companion.toPath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** SwitchedLambda's kinds 12 (polymorphic descriptor), 3 (UTC calendar) and 2 (classpath zip roots). */
class SwitchedLambdaTest {
    /**
     * A new temp directory per test instance, and JUnit makes a new instance for each test, so jar
     * names never clash.
     */
    private val dir = kotlin.io.path.createTempDirectory("switched").toFile()

    /**
     * Writes a jar with a manifest and the given entries, each holding its own name as its bytes,
     * plus an optional archive comment.
     */
    private fun jar(name: String, entries: List<String>, comment: String? = null) = File(dir, name).also { f ->
        JarOutputStream(f.outputStream(), Manifest().apply { mainAttributes.putValue("Manifest-Version", "1.0") }).use { out ->
            for (e in entries) { out.putNextEntry(JarEntry(e)); out.write(e.toByteArray()); out.closeEntry() }
            // The archive comment follows the end-of-central-directory record, so a reader has to
            // search back past it to find that record.
            if (comment != null) out.setComment(comment)
        }
    }

    /**
     * A null parent means the loader sees only the given files. Kind 2 then maps each file to a
     * file system and the path of its root.
     */
    @Suppress("UNCHECKED_CAST")
    private fun roots(vararg files: File) =
        SwitchedLambda(URLClassLoader(files.map { it.toURI().toURL() }.toTypedArray(), null), 2).invoke() as List<Pair<Any, Path>>

    /**
     * Flattens a descriptor to its name, kind and annotations plus each element's name, serial
     * name and kind, so two descriptors can be compared by content.
     */
    private fun shape(d: SerialDescriptor) = listOf(d.serialName, d.kind, d.annotations) +
        (0 until d.elementsCount).map { d.getElementName(it) to d.getElementDescriptor(it).let { e -> e.serialName to e.kind } }

    @Test fun polymorphicDescriptorIsBuiltLikeTheLibrarysOwn() {
        // PolymorphicSerializer builds its descriptor lazily; kind 12 is that lazy body.
        val serializer = PolymorphicSerializer(CharSequence::class)
        // SwitchedLambda with kind 12 is passed as the initializer, so the lazy delegate invokes
        // it on first access.
        val descriptor by lazy(LazyThreadSafetyMode.PUBLICATION, SwitchedLambda(serializer, 12))
        assertEquals(shape(serializer.descriptor), shape(descriptor as SerialDescriptor))
        assertEquals("kotlinx.serialization.Polymorphic<CharSequence>", (descriptor as SerialDescriptor).serialName)
    }

    @Test fun calendarReadsTheMinuteTruncatedUtcInstantInUtc() {
        val saved = TimeZone.getDefault()
        // A default zone with its own offset and daylight time shows that the calendar ignores the
        // default.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            // +05:30:45: the 45 seconds of the offset are dropped.
            val ts = OffsetTimestamp(1_000_000_000L, SimpleTimeZone(19_845_000, "odd"))
            val cal = SwitchedLambda(ts, 3).invoke() as Calendar
            assertEquals("UTC", cal.timeZone.id)
            // The offset of 19,845,000 ms is 5 h 30 min 45 s, but only 19,800,000 ms (5 h 30 min)
            // is taken off.
            assertEquals(1_000_000_000L - 19_800_000L, cal.timeInMillis)
            // 980,200,000 ms after the epoch is 11 days plus 29,800 s, which reads 08:16:40 on the
            // UTC clock.
            assertEquals(listOf(8, 16, 40), listOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND).map(cal::get))
        } finally {
            TimeZone.setDefault(saved)
        }
    }

    @Test fun zipRootsIndexJarsPastTheirCommentBeforeDirectories() {
        val classes = File(dir, "classes").apply { mkdirs() }
        // A 300-character comment puts the end record 322 bytes before the end of the file, not
        // 22.
        val result = roots(jar("x.jar", listOf("a/b/c.txt", "a/d.class", "e.txt"), "c".repeat(300)), classes)
        // Roots keep classpath order: the jar becomes a zip file system and the directory stays
        // plain.
        assertEquals(listOf(true, false), result.map { it.first is ZipArchiveFileSystem })
        // A jar's root is "/" inside the archive, while a directory's root is its absolute path.
        assertEquals("/".toPath(), result[0].second)
        assertEquals(classes.absolutePath.toPath(), result[1].second)
        val entries = (result[0].first as ZipArchiveFileSystem).entries
        // .class files are read but left out; missing parent directories are made up.
        assertEquals(setOf("/", "/META-INF", "/META-INF/MANIFEST.MF", "/a", "/a/b", "/a/b/c.txt", "/e.txt"),
            entries.keys.map { it.toString() }.toSet())
        // /a lists only its subdirectory, because d.class was left out.
        assertEquals(listOf("/a/b".toPath()), entries.getValue("/a".toPath()).children)
    }

    @Test fun zip64CountsReplaceTheEndRecordOnes() {
        // 70,000 entries exceed the 65,535 that the end record's 16-bit count can hold.
        // JarOutputStream therefore writes zip64 records, and the reader has to take its count
        // from them.
        val entries = (roots(jar("big.jar", (0 until 70_000).map { "d/f$it" }))[0].first as ZipArchiveFileSystem).entries
        // All 70,000 files show up as children of /d, so none were lost to a truncated count.
        assertEquals(70_000, entries.getValue("/d".toPath()).children.size)
    }

    @Test fun spannedArchivesAndLateLocalHeadersAreRejected() {
        // Each case pairs the byte offset to overwrite with a phrase that the IOException message
        // must contain.
        for ((field, message) in listOf(4 to "spanned", 42 to "local file header offset")) {
            val f = jar("bad$field.jar", listOf("e.txt"))
            val bytes = f.readBytes()
            // Byte 4 of the end record is the disk number; byte 42 of the last central entry (e.txt) its local header offset.
            val at = if (field == 4) bytes.size - 22 + field else lastIndexOf(bytes, 0x02014b50) + field
            // Writes 1, 0, 0, 0x70, which little-endian gives the end record disk number 1, or
            // gives the entry an offset of 0x70000001, far past the end of the file.
            RandomAccessFile(f, "rw").use { it.seek(at.toLong()); it.write(byteArrayOf(1, 0, 0, 0x70)) }
            // Reaching fail means nothing was thrown. The message check makes sure each case trips
            // its own check and not another one.
            try { roots(f); fail(message) } catch (e: IOException) { assertTrue(e.message, e.message!!.contains(message)) }
        }
    }

    /**
     * Finds the last position of a 4-byte signature stored little-endian. The last central header
     * belongs to the final entry written, e.txt here.
     */
    private fun lastIndexOf(bytes: ByteArray, signature: Int) = (0 until bytes.size - 3).last { i ->
        (0..3).all { bytes[i + it] == (signature ushr (8 * it)).toByte() }
    }
}
