/*
 * Maps an integer kind to one of many unrelated jobs, run on a single untyped receiver whenever
 * the function is invoked. The receiver is cast to whatever type the chosen branch needs, so a
 * mismatched pair of receiver and kind fails at the cast with a ClassCastException. Most branches
 * are one-line lookups, constructions or side effects. The largest branch scans the classpath: it
 * pairs each plain file directory with the system file system and opens each jar found through its
 * manifest as a read-only zip file system by parsing its end record, optional zip64 records and
 * central directory. No state is kept between calls apart from the two fields set at construction.
 */
package app.dispatch2

import actions.TargetAction

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import app.dispatch.FunctionDispatcher
import app.tasks.DispatchRunnable
import app.web.WebViewController
import O4.OffsetTimestamp

import cells.ResultCell
import components.Component
import components.DatabaseComponent
import connections.Connection
import content.ContentSource
import core.Container
import core.DatabaseOpener
import descriptors.BuiltDescriptor
import descriptors.ContextualDescriptor
import endpoints.Endpoint
import fileio.ZipArchiveFileSystem
import handlers.PolymorphicHandler
import inject.InstanceProvider
import lists.ScrollHelper
import lists.ScrollingAdapter
import paths.PathSupport
import resources.ResourcesContext
import resources.WrappedResources
import screens.ScreenController
import serialutil.DescriptorSupport
import settings.SettingsModel
import sources.SourceItem
import sqlite.DatabaseHolder
import sqlite.NativeOpenHelper
import sqlite.SupportHelper
import sqlwrap.DatabaseAccessor
import state.LazyValue
import storage.TemplateStorage
import store.FileStore
import tls.SessionInfo
import widgets.PostingView
import widgets.ViewAction
import zipio.CentralDirectoryEnd
import zipio.ClasspathRoots
import zipio.ZipEntryRecord
import zipio.ZipRecords

import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor

import okio.FileSystem
import okio.Path
import okio.Path.Companion.toOkioPath
import okio.buffer

import java.io.File
import java.io.IOException
import java.net.URI
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.LinkedHashSet

import ru.syronix.kinoscreen.ui.activities.result.ResultActivity

/** Function0 that runs one of several actions on [receiver], selected by [kind]. */
class SwitchedLambda(
    @JvmField val receiver: Any?,
    @JvmField val kind: Int,
) : Function0<Any?> {

    /**
     * The result type depends on the kind, and several branches return Unit because they exist
     * only for their side effects; any kind not matched above 25 falls to the scrolling-adapter
     * branch.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> (receiver as Array<*>).iterator()
            1 -> (receiver as Iterable<*>).iterator()
            2 -> {
                val loader = receiver as ClassLoader
                val result = ArrayList<Pair<Any, Path>>()
                // Loading the empty resource name yields the classpath roots; only those with the
                // file protocol become directory roots, and the rest are dropped.
                for (url in Collections.list(loader.getResources(""))) {
                    val dir = if (url.protocol != "file") {
                        null
                    } else {
                        Pair(FileSystem.SYSTEM, File(url.toURI()).toOkioPath(normalize = true))
                    }
                    if (dir != null) result.add(dir)
                }
                val additions = ArrayList<Pair<Any, Path>>()
                // Jars are found through their manifest entries; each URL looks like
                // jar:file:/a/b.jar!/META-INF/MANIFEST.MF.
                for (url in Collections.list(loader.getResources("META-INF/MANIFEST.MF"))) {
                    val location = url.toString()
                    if (!location.startsWith("jar:file:")) continue
                    // The last bang separates the jar location from the entry path inside it, and
                    // a URL without one is skipped.
                    val suffixStart = location.lastIndexOf("!")
                    if (suffixStart == -1) continue
                    // Cutting from index 4 drops the jar: prefix and stops at the bang, so the
                    // example above becomes file:/a/b.jar, which File can take as a URI.
                    val zipPath = File(URI.create(location.substring(4, suffixStart))).toOkioPath(normalize = true)
                    val fileSystem = FileSystem.SYSTEM
                    // The handle stays open only while the archive index is built, and the
                    // returned zip file system is given the path rather than this handle.
                    val zipFileSystem = fileSystem.openReadOnly(zipPath).use { fileHandle ->
                        var scanOffset = fileHandle.size() - 22
                        if (scanOffset < 0L) {
                            throw IOException("not a zip: size=" + fileHandle.size())
                        }
                        // The comment length is an unsigned 16-bit value, so searching back at
                        // most 65536 bytes past the last possible start reaches a record followed
                        // by the longest comment.
                        val stopOffset = Math.max(scanOffset - 65536L, 0L)
                        // Scan backwards for the end of central directory signature.
                        var source = fileHandle.source(scanOffset).buffer()
                        while (true) {
                            try {
                                // Each step opens a new buffered source one byte earlier, because
                                // a buffered okio source cannot move backwards; the read source is
                                // closed before moving on, and is also closed on failure.
                                if (source.readIntLe() == 101010256) break
                            } catch (e: Throwable) {
                                source.close()
                                throw e
                            }
                            source.close()
                            scanOffset += -1L
                            if (scanOffset < stopOffset) {
                                throw IOException("not a zip: end of central directory signature not found")
                            }
                            source = fileHandle.source(scanOffset).buffer()
                        }
                        val commentByteCount: Int
                        var directory: CentralDirectoryEnd
                        try {
                            // Fields are read little-endian and masked with 0xffff so that 16-bit
                            // counts above 32767 are not read as negative.
                            val diskNumber = source.readShortLe().toInt() and 0xffff
                            val diskWithCentralDir = source.readShortLe().toInt() and 0xffff
                            val entryCount = (source.readShortLe().toInt() and 0xffff).toLong()
                            val totalEntryCount = (source.readShortLe().toInt() and 0xffff).toLong()
                            // A mismatch between this disk's entry count and the total, or any
                            // disk number other than zero, means the archive spans several files,
                            // which is rejected.
                            if (entryCount != totalEntryCount || diskNumber != 0 || diskWithCentralDir != 0) {
                                throw IOException("unsupported zip: spanned")
                            }
                            // The 4 bytes skipped sit between the entry counts and the central
                            // directory offset and are not used here.
                            source.skip(4L)
                            val centralDirectoryOffset = source.readIntLe().toLong() and 0xffffffffL
                            commentByteCount = source.readShortLe().toInt() and 0xffff
                            directory = CentralDirectoryEnd(entryCount, centralDirectoryOffset, commentByteCount)
                            // Reading the comment consumes it so that a truncated comment fails
                            // here rather than passing unnoticed.
                            source.readUtf8(commentByteCount.toLong())
                        } finally {
                            source.close()
                        }
                        // A zip64 locator, if present, sits just before the end record.
                        val zip64LocatorOffset = scanOffset - 20
                        if (zip64LocatorOffset > 0L) {
                            fileHandle.source(zip64LocatorOffset).buffer().use { locator ->
                                if (locator.readIntLe() == 117853008) {
                                    val diskWithZip64Record = locator.readIntLe()
                                    val zip64RecordOffset = locator.readLongLe()
                                    // A disk count other than one or a record on another disk is
                                    // again treated as a spanned archive.
                                    if (locator.readIntLe() != 1 || diskWithZip64Record != 0) {
                                        throw IOException("unsupported zip: spanned")
                                    }
                                    fileHandle.source(zip64RecordOffset).buffer().use { zip64 ->
                                        val signature = zip64.readIntLe()
                                        if (signature != 101075792) {
                                            throw IOException(
                                                "bad zip: expected " + ZipRecords.hex(101075792) +
                                                    " but was " + ZipRecords.hex(signature)
                                            )
                                        }
                                        // The 12 bytes skipped after the signature and the 8 bytes
                                        // skipped after the entry counts are not needed to locate
                                        // the central directory.
                                        zip64.skip(12L)
                                        val diskNumber = zip64.readIntLe()
                                        val diskWithCentralDir = zip64.readIntLe()
                                        val entryCount = zip64.readLongLe()
                                        if (entryCount != zip64.readLongLe() || diskNumber != 0 || diskWithCentralDir != 0) {
                                            throw IOException("unsupported zip: spanned")
                                        }
                                        zip64.skip(8L)
                                        val centralDirectoryOffset = zip64.readLongLe()
                                        // The comment length is still taken from the ordinary end
                                        // record, since the zip64 record does not replace it.
                                        directory = CentralDirectoryEnd(entryCount, centralDirectoryOffset, commentByteCount)
                                    }
                                }
                            }
                        }
                        val centralDirectoryOffset = directory.centralDirectoryOffset
                        val entries = ArrayList<ZipEntryRecord>()
                        fileHandle.source(centralDirectoryOffset).buffer().use { central ->
                            var index = 0L
                            val entryCount = directory.entryCount
                            // Every one of the declared entries is read in order, even those that
                            // are then filtered out, because central directory records lie back to
                            // back and each one must be read to reach the next.
                            while (index < entryCount) {
                                val entry = ZipRecords.readEntry(central)
                                // Local headers must come before the central directory; an offset
                                // at or past it marks the archive as malformed.
                                if (entry.localHeaderOffset >= centralDirectoryOffset) {
                                    throw IOException("bad zip: local file header offset >= central directory offset")
                                }
                                if (PathSupport.shouldKeep(entry.path)) {
                                    entries.add(entry)
                                }
                                index += 1L
                            }
                        }
                        ZipArchiveFileSystem(zipPath, fileSystem, ZipRecords.buildIndex(entries))
                    }
                    additions.add(Pair(zipFileSystem, ClasspathRoots.root))
                }
                // Jar roots come first in the returned list, followed by the plain directories,
                // both in the order the class loader reported them.
                additions + result
            }
            3 -> {
                // The calendar uses OffsetTimestamp.UTC_ZONE rather than the device default.
                val instance = Calendar.getInstance(OffsetTimestamp.UTC_ZONE)
                // An OffsetTimestamp with utcMillis 0 yields a calendar at midnight on the first
                // day of the epoch in that zone.
                instance.timeInMillis = (receiver as OffsetTimestamp).utcMillis
                instance
            }
            4 -> {
                val activity = receiver as ResultActivity
                // Only the flag is set; the branch shows nothing on screen by itself.
                activity.adShown = true
                Unit
            }
            // The result has one empty slot for each source item, for example three nulls for
            // three items.
            5 -> arrayOfNulls<ResultCell>((receiver as Array<SourceItem>).size)
            6 -> {
                val manager = receiver as WorkManagerCore
                val database = manager.workDatabase
                // The transaction runs first, and scheduling reads the same database afterwards,
                // so the order of these two steps matters.
                database.runInTransaction(DispatchRunnable(database, manager))
                WorkScheduling.schedule(manager.configuration, manager.workDatabase, manager.schedulers)
                Unit
            }
            // Kind 7 returns the receiver itself, unchanged.
            7 -> receiver
            8 -> {
                val file = (receiver as FileStore).produceFile.invoke() as File
                val absolutePath = file.absolutePath
                // The shared set is guarded by a single lock, so checking for the path and adding
                // it happen as one step across threads; a second store on the same absolute path
                // throws instead of being added.
                synchronized(FileStore.activeFilesLock) {
                    val activeFiles = FileStore.activeFiles
                    if (activeFiles.contains(absolutePath)) {
                        throw IllegalStateException(
                            "There are multiple DataStores active for the same file: " + file +
                                ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled)."
                        )
                    }
                    activeFiles.add(absolutePath)
                }
                file
            }
            // The factory can only produce a bare ViewModel, which works because the key is
            // requested with ViewModel::class.java; an existing model under that key is returned
            // instead of a new one.
            9 -> ViewModelProvider(receiver as ViewModelStoreOwner, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(object : ViewModel() {})!!
            }).get("androidx.lifecycle.internal.SavedStateHandlesVM", ViewModel::class.java)
            10 -> TargetAction(receiver as WebViewController, 1)
            11 -> ((receiver as InstanceProvider).get() as Component).instance
            12 -> {
                val polymorphicKind = PolymorphicKind.OPEN
                val handler = receiver as PolymorphicHandler
                val descriptor = com.unity3d.scar.adapter.common.h_2.c(
                    "kotlinx.serialization.Polymorphic",
                    polymorphicKind,
                    arrayOf<SerialDescriptor>(),
                    FunctionDispatcher(handler, 20)
                )
                // The polymorphic descriptor is built with no element descriptors, and the
                // handler's base class is attached to it as context.
                ContextualDescriptor(descriptor, handler.baseClass)
            }
            13 -> WrappedResources(ResourcesContext.superResources(receiver as ResourcesContext))
            14 -> {
                val descriptor = receiver as BuiltDescriptor
                // The descriptor is passed together with its own parts.
                DescriptorSupport.fold(descriptor, descriptor.parts)
            }
            15 -> {
                (receiver as ScreenController).update()
                Unit
            }
            16 -> {
                val accessor = (receiver as DatabaseComponent).accessor as DatabaseAccessor
                val opener = accessor.opener as DatabaseOpener
                // The lock on the opener covers opening the writable database, raising the open
                // count and recording the calling thread, so concurrent callers cannot interleave
                // these updates.
                val database = synchronized(opener) {
                    opener.database = (opener.openHelper as SQLiteOpenHelper).writableDatabase
                    opener.openCount++
                    (opener.threads as LinkedHashSet<Thread>).add(Thread.currentThread())
                    (opener.database as SQLiteDatabase?)!!
                }
                accessor.wrap(database)
            }
            17 -> ((receiver as Container).content as ContentSource).load()
            18 -> {
                val success = receiver as PostingView
                success.post(ViewAction(success, 3))
                Unit
            }
            19 -> {
                val endpoint = receiver as Endpoint
                // With prefix a, label b and suffix c the result is a#b#c; an empty label drops
                // its part entirely, giving a#c, so the middle separator is always present.
                val builder = StringBuilder().append(endpoint.prefix)
                val label = endpoint.label
                return (builder
                    .append(if (label.length > 0) "#".plus(label) else "")
                    .append('#')
                    .append(endpoint.suffix).toString())
            }
            20 -> {
                try {
                    // If the platform lacks the algorithm, the failure is reported to the
                    // storage's error sink and null is returned instead of a digest.
                    MessageDigest.getInstance("MD5")
                } catch (e: NoSuchAlgorithmException) {
                    (receiver as TemplateStorage).errorSink.report(IllegalStateException("Storage cannot work with templates!", e))
                    null
                }
            }
            21 -> (receiver as LazyValue).compute()
            22 -> {
                val chain = receiver as SessionInfo
                (chain.certificates() as Iterable<Certificate>).map { it as X509Certificate }
            }
            23 -> (receiver as SettingsModel).value
            24 -> {
                val writer = receiver as Connection
                try {
                    // A send that fails with an IOException is passed to fail instead of
                    // propagating, so this branch always returns Unit.
                    writer.frames.send(2, 0, false)
                } catch (e: IOException) {
                    writer.fail(2, 2, e)
                }
                Unit
            }
            25 -> {
                val h = receiver as SupportHelper
                val helper: SQLiteOpenHelper
                // The database file goes under the no-backup directory only when a name exists and
                // that option is set; otherwise the name is passed as given, and a null name stays
                // null.
                if (h.name != null && h.useNoBackupDirectory) {
                    val context = h.context
                    val noBackupFilesDir = context.noBackupFilesDir
                    val databaseName = h.name
                    val absolutePath = File(noBackupFilesDir, databaseName).absolutePath
                    helper = NativeOpenHelper(h.context, absolutePath, DatabaseHolder(), h.callback, h.allowDataLoss)
                } else {
                    helper = NativeOpenHelper(h.context, h.name, DatabaseHolder(), h.callback, h.allowDataLoss)
                }
                // Write-ahead logging follows the holder's setting no matter which path was
                // chosen.
                helper.setWriteAheadLoggingEnabled(h.writeAheadLoggingEnabled)
                return helper
            }
            else -> {
                val adapter = receiver as ScrollingAdapter
                val recyclerView = adapter.recyclerView
                // Without an attached RecyclerView there is nothing to scroll, so the branch
                // returns null instead of a helper.
                return if (recyclerView == null) null else ScrollHelper(recyclerView, adapter)
            }
        }
    }
}
