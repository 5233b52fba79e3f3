// Stand-in for okio's ZipFileSystem made from an already read central directory (renamed): okio keeps that constructor internal.
package fileio

import okio.FileSystem
import okio.Path
import zipio.ZipEntryRecord

class ZipArchiveFileSystem(
    val zipPath: Path,
    val fileSystem: FileSystem,
    val entries: Map<Path, ZipEntryRecord>,
)
