// Stand-in for ResourceFileSystem's keepPath (renamed): okio keeps it internal.
package paths

import okio.Path

object PathSupport {
    fun shouldKeep(path: Path): Boolean = !path.name.endsWith(".class", ignoreCase = true)
}
