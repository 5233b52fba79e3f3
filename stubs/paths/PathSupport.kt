// Stand-in for okio's File.toOkioPath and ResourceFileSystem's keepPath (renamed okio internals), which cannot be had here: okio is not on the class path.
package paths

import fileio.FsPath
import java.io.File

object PathSupport {
    fun toFsPath(file: File): FsPath = FsPath.of(file.path)

    fun shouldKeep(path: FsPath): Boolean = !path.name.endsWith(".class", ignoreCase = true)
}
